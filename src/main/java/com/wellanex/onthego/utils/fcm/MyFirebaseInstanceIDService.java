/*
 * Whenever Firebase reports a refreshed registration token, reads the current token from
 * FirebaseInstanceId and stores it as the push key through UserPref.
 */
package com.wellanex.onthego.utils.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.wellanex.onthego.utils.UserPref;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        UserPref pref = new UserPref(MyFirebaseInstanceIDService.this);
        pref.setPushKey(refreshedToken);
    }
}
