package com.renmelia.etpushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hears the ET request broadcasts, as an app listens for them. */
class Broadcasts extends BroadcastReceiver {

	private final List<String> heard = new CopyOnWriteArrayList<String>();

	Broadcasts(Context context) {
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"ETRequestStarted", "ETRequestComplete", "ETRequestFailed", "ETRequestNoData"}) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		heard.add(intent.getAction());
	}

	/** Idles the main looper until the action is heard or the time is up; returns and forgets what was heard. */
	List<String> await(String action, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (!heard.contains(action) && System.currentTimeMillis() < end);
		List<String> all = new ArrayList<String>(heard);
		heard.clear();
		return all;
	}

	List<String> await(String action) throws InterruptedException {
		return await(action, 10000);
	}
}
