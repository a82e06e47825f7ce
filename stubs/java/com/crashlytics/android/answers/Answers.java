// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers analytics), which no package
// registry serves. Analytics is a remote service: events are written to the device log, not sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
