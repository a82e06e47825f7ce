/*
 * Builds async-http RequestParams pre-filled with the access token read from UserPref, and holds a
 * static launched flag.
 */
package com.wellanex.onthego.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class Macros {
    public static boolean mLaunched = false;


    public static RequestParams createParams(Context context){
        RequestParams params = new RequestParams();
        params.put("access_token", new UserPref(context).getToken());
        return params;
    }
}
