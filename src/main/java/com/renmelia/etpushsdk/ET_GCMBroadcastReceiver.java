package com.renmelia.etpushsdk;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * This subclass adds nothing; all handling comes from GCMBroadcastReceiver.
 */
public class ET_GCMBroadcastReceiver extends GCMBroadcastReceiver {
}
