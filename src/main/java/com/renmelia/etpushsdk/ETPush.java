package com.renmelia.etpushsdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.urbanairship.push.PushManager;

import java.util.Set;

/**
 * The ET Push Notifications SDK's interface object to take care
 *  of all GCM and ET Data Connector messages.
 */

public class ETPush {
	
	/**
	 * Constructs the singleton object for use.  Stores local copy
	 * of the application context.
	 */
	private ETPush() {
		// The application context is captured once, on the first call to pushManager().
		this.c = PushEnabledApplication.instance().getApplicationContext();
	}
	
	/**
	 * Singleton pattern.
	 * @return ETPush
	 */
	public synchronized static ETPush pushManager() {
		if (pushManager != null) {
			return pushManager;
		}
		pushManager = new ETPush();
		
		return pushManager;
	}
	
	/**
	 * Stores the ET app id and client credentials and adds the "All" tag.
	 * Ex:  ETPush.pushManager().configureSDKWithAppIdAndClientIdAndClientSecret(appID, clientID, clientSecret);
	 * @param etAppId
	 * @param clientId
	 * @param clientSecret
	 */
	public void configureSDKWithAppIdAndClientIdAndClientSecret(
			String etAppId, String clientId, String clientSecret) {
		 
		//Save values to singleton
		ETData.sharedETData(c).setEtAppID(etAppId);
		// Every sharedETData(c) call returns the same instance. These setters update that one
		// shared object.
		ETData.sharedETData(c).setClientID(clientId);
		ETData.sharedETData(c).setClientSecret(clientSecret);
		// "All" goes only into the ET tag set here, not into the UrbanAirship tags.
		ETData.sharedETData(c).addTag("All");
		// The provider token is also re-read on every sendToET, so this value gets overwritten at
		// send time.
		ETData.sharedETData(c).setProviderToken(PushManager.shared().getAPID());
	}
	
	/**
	 * Kicks off all the necessary GCM registration code and device identification.
	 * If the device is already registered, ET Data Connector is notified of the
	 * registrationID using the registerDeviceToken(String registrationID) method.
	 * Use the unregisterDeviceToken() method to unregister from ET Data Connector.
	 */
	public void registerForRemoteNotifications() {
		GCMRegistrar.checkDevice(c);
		GCMRegistrar.checkManifest(c);
		final String regId = GCMRegistrar.getRegistrationId(c);
		Log.d(TAG, "Existing RegID is: " + regId);
		// An empty ID means the device is not registered yet. registerDeviceToken is not called
		// here in that case.
		if (regId.equals("")) {
			// setGcmSenderID must have been called before this.
			GCMRegistrar.register(c, this.gcmSenderID);
		} else {
			Log.d(TAG, "Already registered. ID: " + regId);
			registerDeviceToken(regId);
		}
	}
	
	/**
	 * This method is called by the ETAnalytics foreground/background counters
	 *  to aggregate and send analytic data to ET
	 * @param secondsInApp
	 * @param messageID
	 */
	public void sendAppAnalytics(int secondsInApp, String messageID) {
		Log.d(TAG, "Sending application analytics to ET");
		ETData.sharedETData(c).setSecondsInApp(secondsInApp);
		// sendToET takes the message ID from ETAnalytics, not from this field.
		ETData.sharedETData(c).setMessageID(messageID);
		ETData.sharedETData(c).sendToET(c);
	}
	
	/**
	 * Manually enable the Push Notification features of UrbanAirship.
	 */
	public void enablePush() {
		// pushEnabled is static and reflects only the last enablePush or disablePush call.
		pushEnabled = true;
		PushManager.enablePush();
	}

	/**
	 * Manually disable the Push Notification features of UrbanAirship.
	 */
	public void disablePush() {
		pushEnabled = false;
		PushManager.disablePush();
	}
	
	/**
	 * Sets the activity class to call with the notification message
	 */
	public synchronized void setNotificationRecipientClass(Class<?> cls) {
		this.recipientClass = cls;
	}
	
	/**
	 * Gets the activity class to call with the notification message
	 */
	public synchronized Class<?> notificationRecipientClass() {
		return this.recipientClass;
	}
	
	/**
	 * Send all data to ET data connector
	 */
	public synchronized void updateET() {
		ETData.sharedETData(c).sendToET(c);
	}
	
	/**
	 * Adds a key/value attribute that will be sent to ET.
	 * Null or empty keys and values are ignored.
	 */
	public synchronized void addAtributeNamedValue(String attribute, String value){
		ETData.sharedETData(c).addAttribute(attribute, value);
	}

	/**
	 * Removes a key/value pair by key.  Null or empty keys
	 * are ignored.
	 */
	public synchronized void removeAttributeNamed(String attribute) {
		ETData.sharedETData(c).removeAttribute(attribute);
	}

	/**
	 * Adds a tag to the tag set.  Regardless of which tag added it
	 * adds the addition to both the ET and UrbanAirship tag sets.
	 * @param tag
	 * @see PushManager
	 */
	public synchronized void addTag(String tag) {
		ETData.sharedETData(c).addTag(tag);
		
		// Null or empty tags reach the UrbanAirship set even though ETData ignores them.
		Set<String> tags = PushManager.shared().getTags();
		if (!tags.contains(tag)) { 
			tags.add(tag);
		}
		// The changed set is written back on every call, even when the tag was already present.
		PushManager.shared().setTags(tags);
	}

	/**
	 * Removes a tag from the tag set.  Regardless of which tag is
	 * removed it removes it from both the ET and Urban Airship tag sets.
	 * @param tag
	 */
	public synchronized void removeTag(String tag) {
		ETData.sharedETData(c).removeTag(tag);
		
		Set<String> tags = PushManager.shared().getTags();
		if (tags.contains(tag)) {
			tags.remove(tag);
		}
		PushManager.shared().setTags(tags);
	}
	
	/**
	 * Sets the device token and sends it and all the stored data to ET Data Connector
	 * @param deviceToken
	 */
	public synchronized void registerDeviceToken(String deviceToken) {
		ETData.sharedETData(c).setDeviceToken(deviceToken);

		ETData.sharedETData(c).sendToET(c);
	}

	/**
	 * Removes the device token and sends it and all the stored data to ET Data Connector
	 */
	public synchronized void unregisterDeviceToken() {
		// An empty token is left out of the JSON, so the update goes out without device_token.
		ETData.sharedETData(c).setDeviceToken("");
		
		ETData.sharedETData(c).sendToET(c);
	}
	
	/**
	 * Sets the email address for the device owner
	 * @param email
	 */
	public synchronized void setEmailAddress(String email) {
		ETData.sharedETData(c).setEmail(email);
	}
	
	/**
	 * @return the gcmSenderID
	 */
	public String gcmSenderID() {
		return this.gcmSenderID;
	}
	
	/**
	 * Set the gcmSenderID
	 * @param gcmSenderID
	 */
	public void setGcmSenderID(String gcmSenderID) {
		this.gcmSenderID = gcmSenderID;
	}
	
	private static ETPush pushManager;
	private static final String TAG = "ETPushSDK";
	private SdkMode sdkMode;
	public static boolean pushEnabled = false;
	public final static boolean enableUA = true;
	private Context c;
	private String gcmSenderID;
	private Class<?> recipientClass;
}
