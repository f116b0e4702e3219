package com.renmelia.etpushsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.urbanairship.push.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ETPushTest extends SdkTest {

	@Test
	public void startAndConfigureStoreTheCredentials() {
		assertSame(app, PushEnabledApplication.instance());
		assertEquals("app-1", data.getEtAppID());
		assertEquals("client-1", data.getClientID());
		assertEquals("secret-1", data.getClientSecret());
		assertTrue(data.getTagsSet().contains("All"));
		assertEquals(PushManager.shared().getAPID(), data.getProviderToken());
	}

	@Test
	public void tagsReachBothTagSets() {
		push.addTag("sports");
		assertTrue(data.getTagsSet().contains("sports"));
		assertTrue(PushManager.shared().getTags().contains("sports"));
		push.removeTag("sports");
		assertFalse(data.getTagsSet().contains("sports"));
		assertFalse(PushManager.shared().getTags().contains("sports"));
	}

	@Test
	public void updateETSendsTheDeviceData() throws Exception {
		push.addTag("news");
		push.addAtributeNamedValue("level", "5");
		push.setEmailAddress("owner@example.com");
		Broadcasts heard = new Broadcasts(app);
		push.updateET();
		assertEquals(asList("ETRequestStarted", "ETRequestComplete"), heard.await("ETRequestComplete"));

		JSONObject sent = server.received(data.getDeviceID());
		assertEquals("app-1", sent.getString("etappid"));
		assertEquals(PushManager.shared().getAPID(), sent.getString("provider_token"));
		assertEquals("Android", sent.getString("platform"));
		assertTrue(sent.getJSONArray("tags").toString().contains("\"news\""));
		assertEquals("level", sent.getJSONArray("attributes").getJSONObject(0).getString("key"));
		assertEquals("owner@example.com", sent.getString("email"));
		push.removeTag("news");
		push.removeAttributeNamed("level");
	}

	@Test
	public void unregisterSendsNoDeviceToken() throws Exception {
		Broadcasts heard = new Broadcasts(app);
		push.registerDeviceToken("token-1");
		heard.await("ETRequestComplete");
		assertEquals("token-1", server.received(data.getDeviceID()).getString("device_token"));
		push.unregisterDeviceToken();
		assertEquals(asList("ETRequestStarted", "ETRequestComplete"), heard.await("ETRequestComplete"));
		assertFalse(server.received(data.getDeviceID()).has("device_token"));
	}

	@Test
	public void refusedTokenOrRegistrationBroadcastsFailure() throws Exception {
		JSONObject before = server.received(data.getDeviceID());
		Broadcasts heard = new Broadcasts(app);
		new ETDataConnector().sendUpdate(app, "{\"clientId\":\"client-1\"}", data.etDataToJSON());
		assertEquals(asList("ETRequestStarted", "ETRequestFailed"), heard.await("ETRequestFailed"));
		new ETDataConnector().sendUpdate(app, data.etClientAuthToJSON(), "{\"deviceid\":\"" + data.getDeviceID() + "\"}");
		assertEquals(asList("ETRequestStarted", "ETRequestFailed"), heard.await("ETRequestFailed"));
		assertSame(before, server.received(data.getDeviceID()));
	}

	@Test
	public void missingDataIsNotSent() throws Exception {
		data.setClientSecret("");
		assertFalse(data.sendToET(app));
		push.configureSDKWithAppIdAndClientIdAndClientSecret(null, "client-1", "secret-1");
		assertFalse(data.sendToET(app));

		Broadcasts heard = new Broadcasts(app);
		new ETDataConnector().sendUpdate(app, data.etClientAuthToJSON(), "");
		assertEquals(asList("ETRequestNoData"), heard.await("ETRequestNoData"));
	}

	@Test
	public void nothingIsSentOffline() throws Exception {
		JSONObject before = server.received(data.getDeviceID());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Broadcasts heard = new Broadcasts(app);
		assertTrue(data.sendToET(app));
		assertEquals(Collections.emptyList(), heard.await("ETRequestStarted", 500));
		assertSame(before, server.received(data.getDeviceID()));
	}

	@Test
	public void attributesAndTagsIgnoreNullAndEmpty() throws Exception {
		push.addAtributeNamedValue("plan", "gold");
		push.addAtributeNamedValue("", "x");
		push.addAtributeNamedValue("y", null);
		push.addTag("");
		JSONObject json = new JSONObject(data.etDataToJSON());
		assertEquals(1, json.getJSONArray("attributes").length());
		assertFalse(json.getJSONArray("tags").toString().contains("\"\""));
		push.removeAttributeNamed("plan");
		assertFalse(new JSONObject(data.etDataToJSON()).has("attributes"));
	}

	@Test
	public void profileFollowsTheJsonRules() throws Exception {
		data.setDeviceAlias("kitchen");
		data.setPhone("");
		data.setBadgeCount(3);
		data.setTimeZone("Europe/Paris");
		data.setDaylightSavingsTime(false);
		data.setQuietStart("22:00");
		data.setQuietEnd(null);
		JSONObject json = new JSONObject(data.etDataToJSON());
		assertEquals("kitchen", json.getString("device_alias"));
		assertFalse(json.has("phone"));
		assertEquals(3, json.getInt("badge"));
		assertEquals("Europe/Paris", json.getString("timezone"));
		assertFalse(json.getBoolean("dst"));
		assertFalse(json.has("quiettime"));

		data.setQuietEnd("07:00");
		JSONObject quiet = new JSONObject(data.etDataToJSON()).getJSONObject("quiettime");
		assertEquals("22:00", quiet.getString("begin"));
		assertEquals("07:00", quiet.getString("end"));
		data.setQuietStart(null);
	}

	@Test
	public void enableAndDisablePush() {
		push.enablePush();
		assertTrue(ETPush.pushEnabled);
		assertTrue(PushManager.isPushEnabled());
		push.disablePush();
		assertFalse(ETPush.pushEnabled);
		assertFalse(PushManager.isPushEnabled());
	}
}
