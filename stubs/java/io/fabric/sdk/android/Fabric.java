// Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK that starts Crashlytics), which no
// package registry serves. Nothing is started: the kits it is given only log locally.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric();
                Log.d("Fabric", "initialized with " + kits.length + " kit(s), reports stay on the device log");
            }
            return singleton;
        }
    }
}
