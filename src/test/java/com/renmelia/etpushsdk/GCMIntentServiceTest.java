package com.renmelia.etpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends SdkTest {

	@Test
	public void registrationSendsTheTokenToET() throws Exception {
		Broadcasts heard = new Broadcasts(app);
		push.registerForRemoteNotifications();
		deliver(app, null);
		heard.await("ETRequestComplete");
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals(regId, server.received(data.getDeviceID()).getString("device_token"));

		push.unregisterDeviceToken();
		heard.await("ETRequestComplete");
		push.registerForRemoteNotifications();
		assertNull(shadowOf(app).getNextStartedService());
		heard.await("ETRequestComplete");
		assertEquals(regId, server.received(data.getDeviceID()).getString("device_token"));

		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		heard.await("ETRequestComplete");
		assertFalse(server.received(data.getDeviceID()).has("device_token"));
	}

	@Test
	public void registrationErrorIsLogged() {
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ET GCM Receiver Service")) {
			logged |= item.msg.endsWith("SERVICE_NOT_AVAILABLE");
		}
		assertTrue(logged);
	}

	@Test
	public void receiverStartsTheSdkServiceInAHostApp() {
		Context host = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.host";
			}
		};
		new ET_GCMBroadcastReceiver().onReceive(host, new Intent("com.google.android.c2dm.intent.RECEIVE"));
		assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pushShowsANotification() {
		push.setNotificationRecipientClass(Activity.class);
		deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("com.urbanairship.push.PUSH_ID", "push-1")
				.putExtra("com.urbanairship.push.ALERT", "Sale today")
				.putExtra("sound", "default")
				.putExtra("_m", "message-1"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("ET Push SDK", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Sale today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Sale today", shown.tickerText.toString());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.sound);
		assertEquals(Activity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("message-1", ETAnalytics.engine().getMessageID());

		manager.cancelAll();
		deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Sale today"));
		shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("ET Push SDK", shown.extras.getString(Notification.EXTRA_TITLE));
		assertNull(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		ETAnalytics.engine().setMessageID("");
	}

	@Test
	public void timeInAppIsSentWithTheMessageIdOnce() throws Exception {
		Activity first = Robolectric.buildActivity(Activity.class).create().start().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().start().get();
		ETAnalytics.engine().setMessageID("message-2");
		Broadcasts heard = new Broadcasts(app);
		ETAnalytics.engine().activityStarted(first);
		Thread.sleep(1100);
		ETAnalytics.engine().activityStarted(second);
		ETAnalytics.engine().activityStopped(first);
		ETAnalytics.engine().activityStopped(second);
		heard.await("ETRequestComplete");
		JSONObject sent = server.received(data.getDeviceID());
		assertEquals(1, sent.getInt("seconds_in_app"));
		assertEquals("message-2", sent.getString("message_id"));

		ETAnalytics.engine().activityStarted(first);
		ETAnalytics.engine().activityStopped(first);
		heard.await("ETRequestComplete");
		assertFalse(server.received(data.getDeviceID()).has("message_id"));
	}
}
