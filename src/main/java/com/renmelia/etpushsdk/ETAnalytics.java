package com.renmelia.etpushsdk;

import android.app.Activity;
import android.util.Log;

import java.util.Date;

/**
 * This class handles the application analytic data such as tracking and 
 *  counting when the app is foregrounded and backgrounded so analytics
 *  can be sent to ET.
 */
public class ETAnalytics {
	
	/**
	 * Constructor
	 */
	private ETAnalytics() {
		this.lastOpen = 0;
	}
	
	/**
	 * Returns the instance of ETAnalytics
	 * @return ETAnalytics
	 */
	public synchronized static ETAnalytics engine() {
		if (engine != null) {
			return engine;
		}
		engine = new ETAnalytics();
		
		return engine;
	}
	
	/**
	 * This method is called anytime an Activity is started
	 * @param activity
	 */
	public void activityStarted(Activity activity) {
		// The clock starts only when the first activity starts, so moving between this app's
		// activities keeps one session running.
		if (this.numberOfActivities == 0) {
			this.lastOpen = new Date().getTime();
		}
		this.numberOfActivities++;
	}
	
	/**
	 * This method is called anytime an Activity is stopped
	 * @param activity
	 */
	public void activityStopped(Activity activity) {
		this.numberOfActivities--;
		// Zero means no activity is still started. The elapsed time is cut to whole seconds, so
		// 90500 ms is sent as 90.
		if (this.numberOfActivities == 0) {
			int timeInApp = (int)((new Date().getTime() - this.lastOpen) / 1000);
			Log.d(TAG, "Total time in app was " + timeInApp + " seconds");
			ETPush.pushManager().sendAppAnalytics(timeInApp, this.messageID);
		}
	}

	/**
	 * Returns the message ID
	 * @return String
	 */
	public synchronized String getMessageID() {
		return this.messageID;
	}

	/**
	 * Sets the message ID
	 * @param messageID
	 */
	public synchronized void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	/*
	 * Private variables
	 */
	private static final String TAG = "[ET] Analytics";
	private String messageID;
	private static ETAnalytics engine; 
	private int numberOfActivities = 0;
	private long lastOpen;
}
