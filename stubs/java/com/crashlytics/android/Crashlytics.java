// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics crash reporting), which no
// package registry serves. Crash reporting is a remote service: this keeps only the calls the app
// makes and writes each report to the device log instead of sending it.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /** The kit handed to Fabric.with at start-up. */
    public Crashlytics() {
    }

    /** Records a breadcrumb message. */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Records a caught (non-fatal) exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
