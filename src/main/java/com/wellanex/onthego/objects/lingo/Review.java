/*
 * Holds one review read from a server JSON object (id, text, author id and name, and a timestamp)
 * and can send an edited text back. The constructor parses the date as a UTC timestamp with
 * milliseconds. edit updates the local text only after the server reports success, and it reports
 * the outcome through OnReviewProcessListener.
 */
package com.wellanex.onthego.objects.lingo;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Review implements Serializable {

    public interface OnReviewLoaded {
        void onDone(ArrayList<Review> reviews, boolean success);
    }
    public interface OnReviewProcessListener {
        /**
         * In edit, error is true only when the request itself fails; a server rejection gives
         * (false, false).
         */
        void onDone(boolean success, boolean error);
    }

    private int id;
    private String review;
    private int userId;
    private String userName;
    private Date date;

    public Review(JSONObject json) {
        this.id = JsonUtils.getJSONInt(json, "id");
        this.review = JsonUtils.getJSONString(json, "review");
        this.userId = JsonUtils.getJSONInt(json, "user_id");
        this.userName = JsonUtils.getJSONString(json, "name");

        String dateStr = JsonUtils.getJSONString(json, "date");
        // Parses a literal Z suffix and reads the time in UTC, so the stored Date does not depend
        // on the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An empty or unparsable date falls back to the current time, so date is never null.
        if (!dateStr.equals("")) {
            try {
                this.date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                this.date = new Date();
            }
        } else {
            this.date = new Date();
        }
    }

    public int getId() {
        return id;
    }

    public String getReview() {
        return review;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Date getDate() {
        return date;
    }

    /**
     * exp_id goes into the URL path and this review's id into the form. review is final so that
     * the callback can store it once the server accepts the change.
     */
    public void edit(Context context, final String review, int exp_id, final OnReviewProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("review", review);
        params.put("review_id", String.valueOf(id));
        String rest = String.format(Locale.US, "lingo/%d/review", exp_id);
        String url = "https://api-balancer.example:5000/" + rest;

        // Sent as an HTTP PUT, unlike the posts and gets in Expression; the local text stays
        // unchanged on failure or rejection.
        client.put(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    Review.this.review = review;
                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("", errorResponse.toString());
                }
                completion.onDone(false, true);
            }
        });
    }
}
