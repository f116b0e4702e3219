package com.renmelia.etpushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, kept out of the plain test run: an app's part and the device's part,
 * in the Robolectric host against the ET API stand-in. It prints what happens and asserts nothing.
 * Run it with: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ETApiServer.start();
		Broadcasts heard = new Broadcasts(app);

		// The app's part.
		ETPush push = ETPush.pushManager();
		push.configureSDKWithAppIdAndClientIdAndClientSecret("example-app", "example-client", "example-secret");
		push.setGcmSenderID("123456789");
		push.addTag("news");
		push.addAtributeNamedValue("plan", "gold");
		push.setEmailAddress("owner@example.com");
		push.setNotificationRecipientClass(Activity.class);
		push.registerForRemoteNotifications();
		// The device's part: GCM's answer reaches GCMIntentService.
		SdkTest.deliver(app, null);
		System.out.println("Registered, heard: " + heard.await("ETRequestComplete"));

		SdkTest.deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("com.urbanairship.push.PUSH_ID", "push-1")
				.putExtra("com.urbanairship.push.ALERT", "Half price today")
				.putExtra("sound", "default")
				.putExtra("_m", "message-1"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
					+ ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		Activity activity = Robolectric.buildActivity(Activity.class).create().start().get();
		ETAnalytics.engine().activityStarted(activity);
		Thread.sleep(2000);
		ETAnalytics.engine().activityStopped(activity);
		System.out.println("Time in app sent, heard: " + heard.await("ETRequestComplete"));

		push.unregisterDeviceToken();
		System.out.println("Unregistered, heard: " + heard.await("ETRequestComplete"));
	}
}
