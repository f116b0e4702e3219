package com.renmelia.etpushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;

/**
 * Receives GCM callbacks and turns each incoming message into a tray notification that opens the
 * app when tapped.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "ET GCM Receiver Service";	

    public GCMIntentService() {
        this(ETPush.pushManager().gcmSenderID());
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }

    /**
     * Method called on device registered
     *
     * @param context
     * @param registrationId reg id
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	ETPush.pushManager().registerDeviceToken(registrationId);
    }

    /**
     * Method called on device unregistered
     *
     * @param context
     * @param registrationId reg id
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	ETPush.pushManager().unregisterDeviceToken();
    }

    /**
     * Method called on registration error. An error
     * has occurred during device registration.
     *
     * @param context
     * @param errorId error message
     */
    @Override
    protected void onError(Context context, String errorId) {
    	Log.e(TAG, "Got an error!");
    	Log.e(TAG, context.toString() + errorId);
    }

    /**
     * Method called on broadcast receive.
     *
     * @param context
     * @param intent  The received intent
     */
    @Override
    protected void onReceive(Context context, Intent intent) {
    	Log.d(TAG, "GCM On Receive");
    }

    /**
     * Method called on message receive
     * This method create a notification in the application
     * tray using the intent and payload sent via GCM.
     *
     * @param context
     * @param intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	
        Log.i(TAG, "Hello from ExactTarget! Message received.");
        
        PendingIntent pIntent = null;

        Intent notificationIntent = null;
        
        // A registered recipient class takes precedence; otherwise the tap opens the app's launch
        // activity.
        if (ETPush.pushManager().notificationRecipientClass() != null) {
        	notificationIntent = new Intent(this, ETPush.pushManager().notificationRecipientClass());
        } else {
        	notificationIntent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Bundle extras = intent.getExtras();
        Resources res = getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setAutoCancel(true);
        
        // The host app must define a string resource named app_name, since its value becomes the
        // notification title.
        int appNameId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        
        String appName = res.getString(appNameId);
        builder.setContentTitle(appName);
        
        // Only payloads carrying this push id extra get alert text, sound and a message id; other
        // pushes show just the title.
        if (extras.get("com.urbanairship.push.PUSH_ID") != null) {
        	Log.d(TAG, "Push came through UA");
        	if (extras.getString("com.urbanairship.push.ALERT") != null) {
	        	builder.setTicker(extras.getString("com.urbanairship.push.ALERT"));
	        	builder.setContentText(extras.getString("com.urbanairship.push.ALERT"));
        	}
	        // Any non-null sound value selects the default notification sound; the value itself is
	        // ignored.
	        if (extras.getString("sound") != null) {
	        	builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
	        }
	        // The _m value is handed to analytics as the message id.
	        if (extras.getString("_m") != null) {
	        	ETAnalytics.engine().setMessageID(extras.getString("_m"));
	        }
        } else {
        	Log.d(TAG, "Push came through ET/GCM");
        }
        Notification notification = builder.build();
        
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current second (0 to 59), so a second message arriving in the same second
        // of a later minute replaces the earlier one.
        notificationManager.notify(Calendar.getInstance().get(Calendar.SECOND), notification);
    }
 
}
