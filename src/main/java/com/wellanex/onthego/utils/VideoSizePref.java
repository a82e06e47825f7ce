package com.wellanex.onthego.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the height/width ratio of each post's video, keyed by post id, so a list row can be
 * sized before its video is prepared. The Application sets the context once in onCreate.
 */
public class VideoSizePref {
    private static final String PREFS_NAME = "VideoSizePreference";
    private static final String KEY_PREFIX = "ratio_";

    private static VideoSizePref instance;

    private SharedPreferences mPref;

    private VideoSizePref() {
    }

    public static synchronized VideoSizePref getInstance() {
        if (instance == null) {
            instance = new VideoSizePref();
        }
        return instance;
    }

    public void setContext(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored ratio for id, or 0 when none is stored (or no context was set).
     */
    public float getRatio(int id) {
        if (mPref == null) {
            return 0;
        }
        return mPref.getFloat(KEY_PREFIX + id, 0);
    }

    public void setVideoSize(int id, float ratio) {
        if (mPref == null) {
            return;
        }
        mPref.edit().putFloat(KEY_PREFIX + id, ratio).apply();
    }
}
