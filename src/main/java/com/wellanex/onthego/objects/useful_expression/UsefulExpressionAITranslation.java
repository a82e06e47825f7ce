/*
 * Represents an AI-produced translation of a useful expression, parsed entirely by its parent
 * class, with its own like toggle. like() picks the like or unlike endpoint from the current liked
 * state and sends this item's id. It changes the inherited liked and likeCount fields only after
 * the server's result code confirms the change.
 */
package com.wellanex.onthego.objects.useful_expression;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UsefulExpressionAITranslation extends UsefulExpressionTranslation {

    public UsefulExpressionAITranslation(JSONObject response) {
        super(response);
    }

    public void like(final Context context, final UsefulExpression.OnRequestDone completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams args = Macros.createParams(context);
        args.put("useful_expression_ai_translation_id", String.valueOf(this.id));
        // The endpoint is chosen from liked before the request is sent, so a second call made
        // before the response arrives sends the same action again.
        client.get(context, "https://api-server.example:5000/" + (liked ? "set_useful_expression_ai_translation_unlike" : "set_useful_expression_ai_translation_like"),
                args, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        throwable.printStackTrace();
                        if (response != null)
                            Log.e("ExpressionTranslation", response.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String[] resultCode;
                        // With a second code of "00", "46" confirms an unlike and "45" confirms a
                        // like. Any other first code leaves the state unchanged but still reports
                        // success to completion.
                        if ((resultCode = JsonUtils.getResultCode(response))[1].equals("00")) {
                            if (resultCode[0].equals("46")) {
                                liked = false;
                                likeCount--;
                            } else if (resultCode[0].equals("45")) {
                                liked = true;
                                likeCount++;
                            }
                            completion.onDone(false);
                        }
                    }
                });
    }

}
