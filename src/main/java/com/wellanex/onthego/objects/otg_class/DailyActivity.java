/*
 * Models a dated activity entry with its user and status, and loads a list of these from the
 * class's daily_activity endpoint. loadDailyActivity sends the start and end bounds with the
 * request. When the result code passes, it turns each element of the response's data array into a
 * DailyActivity and hands the list to the ActivityLoaded callback. Each request ends in exactly
 * one callback: a list with error false, null with error false when the code is not "00", or null
 * with error true when the HTTP request fails.
 */
package com.wellanex.onthego.objects.otg_class;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyActivity {
    private User user;
    private int status;
    private Date date;

    private static final String TAG = "Daily Activity";

    /**
     * The User is built from the same JSON object as the entry, so user fields sit beside status
     * and date in each data element. The UTC zone is set before parsing, and the pattern's Z reads
     * the string's numeric offset. A date that fails to parse is replaced with the current time
     * rather than failing construction.
     */
    public DailyActivity(JSONObject json) {
        user = new User(json);
        status = JsonUtils.getJSONInt(json, "status");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = dateFormat.parse(JsonUtils.getJSONString(json, "date"));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
    }

    public User getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public Date getDate() {
        return date;
    }

    public static void loadDailyActivity(final Context context, final OTGClass otgClass, Date startDate,
                                         Date endDate, final ActivityLoaded completion) {
        // No zone is set on this format, so both bounds are written in the device's default zone,
        // and Z appends that zone's offset, for example +0900.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("start_date", dateFormat.format(startDate));
        params.put("end_date", dateFormat.format(endDate));
        // Locale.US keeps the class id in ASCII digits whatever the device locale is.
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/%d/daily_activity", otgClass.getId());
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a second result-code element of "00" counts as success. Anything else
                // reports null with error false, which callers can tell apart from a transport
                // failure.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    ArrayList<DailyActivity> activities = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(data, i);
                        DailyActivity activity = new DailyActivity(object);
                        activities.add(activity);
                    }
                    completion.onLoaded(activities, false);
                } else {
                    completion.onLoaded(null, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                e.printStackTrace();
                if (response != null)
                    Log.e(TAG, response.toString());
                // A failed HTTP request always reports no list with error true.
                completion.onLoaded(null, true);
            }
        });
    }

    public interface ActivityLoaded {
        void onLoaded(ArrayList<DailyActivity> activities, boolean error);
    }
}
