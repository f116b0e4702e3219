/*
 * Stand-in for Urban Airship's push library and service: an APID made once, the
 * tag set, and push switched on and off.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	private static PushManager shared;
	private static boolean pushEnabled;
	private final String apid = UUID.randomUUID().toString();
	private Set<String> tags = new HashSet<String>();

	public static synchronized PushManager shared() {
		if (shared == null) {
			shared = new PushManager();
		}
		return shared;
	}

	public static void enablePush() {
		pushEnabled = true;
	}

	public static void disablePush() {
		pushEnabled = false;
	}

	public static boolean isPushEnabled() {
		return pushEnabled;
	}

	public String getAPID() {
		return apid;
	}

	public synchronized Set<String> getTags() {
		return new HashSet<String>(tags);
	}

	public synchronized void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}
}
