/*
 * A WakefulBroadcastReceiver whose onReceive body is empty, so every broadcast it receives is
 * dropped.
 */
package com.wellanex.onthego.utils.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
