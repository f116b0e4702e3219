package com.renmelia.etpushsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ETData class handles all the data in the ET Push
 *  Notifications SDK.
 */
public class ETData {

	/**
	 * Private constructor to properly populate all the required values.
	 * Should be accessed using the methods marked as synchronized.
	 * @param context
	 */
	private ETData(Context context) {
		// The tag set must exist before any addTag call. The constructor runs from sharedETData
		// before any caller can reach the instance.
		this.tagsSet = new HashSet<String>();
		this.setPlatform("Android");
		this.setPlatformVersion(Build.VERSION.RELEASE);
		this.deviceID = uniqueDeviceIdentifier(context);
	}
	
	/**
	 * Sends all the required data and seconds in app to ET Data Connector
	 * @param context
	 * @return Boolean
	 */
	public synchronized Boolean sendToET(Context context){
		this.setProviderToken(PushManager.shared().getAPID());
		// The provider token is refreshed on every send, before the check. The send is refused
		// unless the app ID, device ID, client ID and client secret are all non-empty. An empty
		// device token is allowed, which is how unregistering goes out.
		if ((etAppID == null || "".equals(etAppID)) ||
				(deviceID == null || "".equals(deviceID)) ||
				(clientID == null || "".equals(clientID)) ||
				(clientSecret == null || "".equals(clientSecret))) {
			
			Log.d("ETData:sendToET","Required data missing");
			return false;
		}
		// A return of true only means the data was passed to the connector. The request itself
		// runs in the background and reports through broadcasts.
		new ETDataConnector().sendUpdate(context, this.etClientAuthToJSON(), this.etDataToJSON());
		return true;
	}
	
	/**
	 * Returns the singleton instance of ETData
	 * @return ETData
	 */
	public synchronized static ETData sharedETData(Context context) {
		// The context is used only on the first call, to build the device ID. Contexts passed on
		// later calls are ignored.
		if( etData != null) {
			return etData;
		}
		etData = new ETData(context);
		
		return etData;
	}
	
	/**
	 * Adds a tag to the list.  This list will be sent to ET.
	 * @param tag
	 */
	public synchronized void addTag(String tag) {
		// Null and empty tags are ignored. Because this is a set, adding the same tag twice keeps
		// one copy.
		if(!(tag == null || "".equals(tag))) {
			this.tagsSet.add(tag);
		}
	}

	/**
	 * Removes a tag from the list.  Changes will be sent to ET.
	 * @param tag
	 */
	public synchronized void removeTag(String tag) {
		if(!(tag == null || "".equals(tag))) {
			this.tagsSet.remove(tag);
		}
	}
	
	/**
	 * Adds a key/value pair to the Map.  This will be sent to ET.
	 * @param keyName
	 * @param keyValue
	 */
	public synchronized void addAttribute(String keyName, String keyValue) {
		// Both key and value must be non-empty. Adding an existing key replaces its value.
		if (keyName == null || keyValue == null ||
			("".equals(keyName) || "".equals(keyValue))) {
			return;
		}
		this.attributes.put(keyName, keyValue);
	}

	/**
	 * Removes a key/value pair from the Map.  This change will be
	 * sent to ET.
	 * @param keyName
	 */
	public synchronized void removeAttribute(String keyName) {
		if (!(keyName == null || "".equals(keyName))) {
			this.attributes.remove(keyName);
		}
	}

	/**
	 * Creates a JSON String out of all the values that aren't null
	 * @return device data as a JSON string
	 */
	public synchronized String etDataToJSON() {
		// Null or empty fields are left out of the JSON rather than sent as empty strings.
		try {
			JSONObject jsonData = new JSONObject();
			if (this.deviceID != null && !"".equals(this.deviceID))
				jsonData.put("deviceid", this.deviceID);
			if (this.etAppID != null && !"".equals(this.etAppID))
				jsonData.put("etappid", this.etAppID);
			if (this.deviceToken != null && !"".equals(this.deviceToken))
				jsonData.put("device_token", this.deviceToken);
			if (this.providerToken != null && !"".equals(this.providerToken))
				jsonData.put("provider_token", this.providerToken);
			if (this.deviceAlias != null && !"".equals(this.deviceAlias))
				jsonData.put("device_alias", this.deviceAlias);
			if (this.platform != null && !"".equals(this.platform))
				jsonData.put("platform", this.platform);
			if (this.platformVersion != null && !"".equals(this.platformVersion))
				jsonData.put("platform_version", this.platformVersion);
			if (this.email != null && !"".equals(this.email))
				jsonData.put("email", this.email);
			if (this.phone != null && !"".equals(this.phone))
				jsonData.put("phone", this.phone);
			// badgeCount starts at 0, so "badge": 0 is sent unless a negative count is set.
			if (this.badgeCount > -1)
				jsonData.put("badge", this.badgeCount);
			if (this.timeZone != null && !"".equals(this.timeZone))
				jsonData.put("timezone", this.timeZone);
			// Any non-null value is sent, so false is sent too. Only null leaves dst out.
			if( this.daylightSavingsTime != null)
				jsonData.put("dst", this.daylightSavingsTime);
			// Quiet time is sent only when both ends are non-empty. One end on its own is dropped.
			if (!(this.quietStart == null || "".equals(this.quietStart)) &&
					!(this.quietEnd == null || "".equals(this.quietEnd))) {
				HashMap<String, String> qt = new HashMap<String, String>();
				qt.put("begin", this.quietStart);
				qt.put("end", this.quietEnd);
				jsonData.put("quiettime", new JSONObject(qt));
			}
			// The message ID is sent once and then cleared
			if (ETAnalytics.engine().getMessageID() != null &&
					!"".equals(ETAnalytics.engine().getMessageID())) {
				jsonData.put("message_id", ETAnalytics.engine().getMessageID());
				ETAnalytics.engine().setMessageID("");
			}
			// Zero seconds is left out.
			if (this.secondsInApp > 0)
				jsonData.put("seconds_in_app", this.secondsInApp);
			if (!(this.tagsSet == null || this.tagsSet.isEmpty())) {
				// The array follows HashSet iteration order, not the order in which tags were
				// added.
				JSONArray tags = new JSONArray(this.tagsSet);
				jsonData.put("tags", tags);
			}
			if (!(this.attributes == null || this.attributes.isEmpty())) {
				Set<Map.Entry<String, String>> entries = this.attributes.entrySet();
				JSONArray attribs = new JSONArray();
				// Each attribute becomes an object such as {"key": k, "value": v} inside the
				// "attributes" array.
				for (Map.Entry<String, String> entry : entries) {
					JSONObject attrib = new JSONObject();
					attrib.put("key", entry.getKey());
					attrib.put("value", entry.getValue());
					attribs.put(attrib);
				}
				jsonData.put("attributes", attribs);
			}
			
			return jsonData.toString();
        } catch (Exception e) {
        	// On any JSON error this returns null. sendUpdate treats null as missing data and
        	// broadcasts ETRequestNoData.
        	e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Creates a JSON String out of the Client Authentication data
	 * @return client auth data as a JSON string
	 */
	public synchronized String etClientAuthToJSON() {
		try {
			JSONObject jsonData = new JSONObject();
			// sendToET has already required both values to be non-empty, so both keys are normally
			// present.
			if (this.clientID != null && !"".equals(this.clientID))
				jsonData.put("clientId", this.clientID);
			if (this.clientSecret != null && !"".equals(this.clientSecret))
				jsonData.put("clientSecret", this.clientSecret);
			
			return jsonData.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns a id based on the app's package name and device id that is
	 * MD5 hashed.
	 * @param context
	 * @return MD5 hash representation of the device/package id
	 * @see Settings.Secure#ANDROID_ID
	 */
	public synchronized String uniqueDeviceIdentifier(Context context) {
		// If anything fails, this returns "". sendToET then refuses to send because the device ID
		// is empty.
		String androidID = "";
		String hashedID = "";
		try {
			androidID = Settings.Secure.getString(context.getContentResolver(),
																Settings.Secure.ANDROID_ID);
			// The package name is appended, so two apps on the same device hash to different IDs.
			androidID = androidID + "-" +
				context.getApplicationContext().getPackageName();
			hashedID = md5(androidID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashedID;
	}
	
	public synchronized String md5(String id) {
		String idHash = "";
		try {
			MessageDigest idDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			byte[] idBytes = id.getBytes();
			idDigest.update(idBytes, 0, idBytes.length);
			// Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
			// whose first byte is 0x0a gives 31 hex digits instead of 32.
			idHash = new BigInteger(1, idDigest.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idHash;
	}
	
	/**
	 * @return the deviceID
	 */
	public synchronized String getDeviceID() {
		return deviceID;
	}
	/**
	 * This should really never be called since the SDK will generate
	 * this value at instantiation.
	 * @param deviceID the deviceID to set
	 */
	public synchronized void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	/**
	 * @return the clientID
	 */
	public synchronized String getClientID() {
		return clientID;
	}
	/**
	 * Called by ETPush during the configuration phase.
	 * @param clientID the clientID to set
	 */
	public synchronized void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
	/**
	 * @return the clientSecret
	 */
	public synchronized String getClientSecret() {
		return this.clientSecret;
	}

	/**
	 * Called by ETPush during the configuration phase.
	 * @param clientSecret the clientSecret to set
	 */
	public synchronized void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	
	/**
	 * @return the platform
	 */
	public synchronized String getPlatform() {
		return this.platform;
	}
	/**
	 * This should be called at instantiation of the object.
	 * @param platform the platform to set
	 */
	public synchronized void setPlatform(String platform) {
		this.platform = platform;
	}
	/**
	 * @return the platformVersion
	 */
	public synchronized String getPlatformVersion() {
		return this.platformVersion;
	}
	/**
	 * This should be called at instantiation of the object.
	 * @param platformVersion the platformVersion to set
	 */
	public synchronized void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}
	/**
	 * @return the etAppID
	 */
	public synchronized String getEtAppID() {
		return this.etAppID;
	}
	/**
	 * Called by ETPush during the configuration phase.
	 * @param etAppID the etAppID to set
	 */
	public synchronized void setEtAppID(String etAppID) {
		this.etAppID = etAppID;
	}
	/**
	 * @return the deviceToken
	 */
	public synchronized String getDeviceToken() {
		return this.deviceToken;
	}
	/**
	 * Called by ETPush when the device token is registered or unregistered.
	 * @param deviceToken the deviceToken to set
	 */
	public synchronized void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	/**
	 * @return the deviceAlias
	 */
	public synchronized String getDeviceAlias() {
		return this.deviceAlias;
	}
	/**
	 * @param deviceAlias the deviceAlias to set
	 */
	public synchronized void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}
	/**
	 * @return the email
	 */
	public synchronized String getEmail() {
		return this.email;
	}
	/**
	 * @param email the email to set
	 */
	public synchronized void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the phone
	 */
	public synchronized String getPhone() {
		return this.phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public synchronized void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the badgeCount
	 */
	public synchronized int getBadgeCount() {
		return this.badgeCount;
	}
	/**
	 * @param badgeCount the badgeCount to set
	 */
	public synchronized void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}
	/**
	 * @return the timeZone
	 */
	public synchronized String getTimeZone() {
		return this.timeZone;
	}
	/**
	 * @param timeZone the timeZone to set
	 */
	public synchronized void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	/**
	 * @return the quietStart
	 */
	public synchronized String getQuietStart() {
		return this.quietStart;
	}
	/**
	 * Only sent when quietEnd is set as well.
	 * @param quietStart the quietStart to set
	 * @see #setDaylightSavingsTime(Boolean daylightSavingsTime)
	 */
	public synchronized void setQuietStart(String quietStart) {
		this.quietStart = quietStart;
	}
	/**
	 * @return the quietEnd
	 */
	public synchronized String getQuietEnd() {
		return this.quietEnd;
	}
	/**
	 * Only sent when quietStart is set as well.
	 * @param quietEnd the quietEnd to set
	 * @see #setDaylightSavingsTime(Boolean daylightSavingsTime)
	 */
	public synchronized void setQuietEnd(String quietEnd) {
		this.quietEnd = quietEnd;
	}
	/**
	 * @return the tagsSet
	 */
	public synchronized HashSet<String> getTagsSet() {
		// This returns the live set. Tags added through it skip the null and empty check in
		// addTag.
		return this.tagsSet;
	}
	/**
	 * This should not be called directly.  Use
	 * ETPush.addTag().
	 * @param tagsSet the tagsSet to set
	 */
	public synchronized void setTagsSet(HashSet<String> tagsSet) {
		this.tagsSet = tagsSet;
	}
	/**
	 * @return the attributes
	 */
	public synchronized HashMap<String, String> getAttributes() {
		return this.attributes;
	}
	/**
	 * This should not be called directly.  Use
	 * ETPush.addAtributeNamedValue().
	 * @param attributes the attributes to set
	 */
	public synchronized void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
	
	public Boolean getDaylightSavingsTime() {
		return daylightSavingsTime;
	}

	/**
	 * Null leaves "dst" out of the JSON, but false is still sent.
	 */
	public void setDaylightSavingsTime(Boolean daylightSavingsTime) {
		this.daylightSavingsTime = daylightSavingsTime;
	}
	
	/**
	 * @return the providerToken
	 */
	public synchronized String getProviderToken() {
		return this.providerToken;
	}
	
	/**
	 * This should not be called directly.  It will be set
	 * internally when ET data is sent.
	 * @param providerToken the providerToken to set
	 */
	public synchronized void setProviderToken(String providerToken) {
		this.providerToken = providerToken;
	}
	
	/**
	 * @return the secondsInApp
	 */
	public synchronized int getSecondsInApp() {
		return this.secondsInApp;
	}

	/**
	 * This should not be called directly.  It will be called internally when
	 * the app is backgrounded.
	 * @param secondsInApp the secondsInApp to set
	 */
	public synchronized void setSecondsInApp(int secondsInApp) {
		this.secondsInApp = secondsInApp;
	}

	/**
	 * @return the messageID
	 */
	public synchronized String getMessageID() {
		return messageID;
	}

	/**
	 * This should not be called directly.  It is called by ETPush
	 * when the app analytics are sent.
	 * @param messageID
	 */
	public synchronized void setMessageID(String messageID) {
		// The JSON reads the message ID from ETAnalytics, not from this field.
		this.messageID = messageID;
	}

	/**
	 * Private local variables
	 */
	private static ETData etData;
	private final String TAG = "[ET] Data";
	private String platform;
	private String platformVersion;
	private String deviceID;
	private String clientID;
	private String clientSecret;
	private String etAppID;
	private String deviceToken;
	private String providerToken;
	private String deviceAlias;
	private String email;
	private String phone;
	private int badgeCount;
	private String timeZone;
	private String quietStart;
	private String quietEnd;
	private Boolean daylightSavingsTime;
	private HashSet<String> tagsSet;
	/**
	 * If setAttributes stores null, the JSON builder skips the "attributes" array.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private int secondsInApp;
	private String messageID;
	
}
