package com.renmelia.etpushsdk;

import android.app.Application;

/**
 * The Application that an app names (or subclasses) in its manifest, so that
 * ETPush can take the application context from it.
 */
public class PushEnabledApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * @return the application the host created
	 */
	public static PushEnabledApplication instance() {
		return instance;
	}

	private static PushEnabledApplication instance;
}
