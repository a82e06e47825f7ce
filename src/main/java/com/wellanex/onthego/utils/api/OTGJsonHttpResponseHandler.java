/*
 * Checks the dotted result code in each successful JSON reply. "00.00" relaunches MainActivity as
 * a fresh task with an update-message extra, and a code whose second part is "98" forces a logout.
 * The Context is static and shared by all instances, so setContext must run before a response
 * reaches onSuccess.
 */
package com.wellanex.onthego.utils.api;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellanex.onthego.MainActivity;
import com.wellanex.onthego.utils.Utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class OTGJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        String[] result_code = JsonUtils.getResultCode(response);
        // A code without a dot, or a missing one, yields fewer than two parts and is ignored.
        if (result_code.length < 2) return;

        if (result_code[0].equals("00") && result_code[1].equals("00")) { // Need to update the app
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ShowMessage", "ShowUpdateMessage");
            mContext.startActivity(intent);
        } else if (result_code[1].equals("98")) {
            Utils.forceLogout(mContext);
        }
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

    }
}
