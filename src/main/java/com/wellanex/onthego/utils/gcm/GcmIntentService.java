/*
 * An IntentService whose work runs on a worker thread named "GcmIntentService". onHandleIntent and
 * sendNotification have empty bodies, so incoming intents produce no notification. Two static
 * setters record one TabActivity and one MessageActivity that all instances share.
 */
package com.wellanex.onthego.utils.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.message.MessageActivity;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	/**
	 * Static, so the reference is shared by every instance and kept until a setter call replaces
	 * it.
	 */
	private static TabActivity mTabActivity;
	private static MessageActivity mMessageActivity;

	private NotificationManager mNotificationManager;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static void setTabActivity(TabActivity activity) {
		mTabActivity = activity;
	}

	public static void setMessageActivity(MessageActivity messageActivity) {
		mMessageActivity = messageActivity;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	private void sendNotification(Bundle bundle) {
	}
}
