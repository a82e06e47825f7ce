// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance ids), which no package
// registry serves in a build on the android.support libraries. There is no Firebase backend: the
// token is an id generated on the device, the same for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
