package com.wellanex.onthego.utils.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellanex.onthego.utils.FileCache;

/**
 * Receives the daily alarm that Application sets up and empties the cache of video frames
 * (FileCache), which otherwise only grows. Needs a manifest receiver entry.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new FileCache(context).clear();
    }
}
