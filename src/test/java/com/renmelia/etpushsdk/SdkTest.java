package com.renmelia.etpushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Configures the SDK as an app does. The host makes a new Application for every test, and
 * ETPush keeps the context of the first one it met, so each test starts from a new ETPush.
 */
abstract class SdkTest {

	final Application app = RuntimeEnvironment.getApplication();
	ETApiServer server;
	ETPush push;
	ETData data;

	@Before
	public void configure() throws Exception {
		Field pushManager = ETPush.class.getDeclaredField("pushManager");
		pushManager.setAccessible(true);
		pushManager.set(null, null);
		server = ETApiServer.start();
		push = ETPush.pushManager();
		push.configureSDKWithAppIdAndClientIdAndClientSecret("app-1", "client-1", "secret-1");
		push.setGcmSenderID("sender-1");
		data = ETData.sharedETData(app);
	}

	/** Delivers a GCM broadcast (none: one already sent) and starts the service that ET_GCMBroadcastReceiver asked for, as the system does. */
	static void deliver(Application app, Intent gcm) {
		if (gcm != null) {
			app.sendBroadcast(gcm.setPackage(app.getPackageName()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}
}
