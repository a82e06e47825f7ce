/*
 * Holds a per-day status for a class and loads a list of them from the class's month_activity
 * endpoint. loadMonthlyActivity sends a date-only start and the device's whole-hour UTC offset. On
 * a "00" result code, each element of the data array is parsed by the JSON constructor. The
 * ActivityLoaded callback then gets the list, null with error false for any other code, or null
 * with error true when the HTTP request fails.
 */
package com.wellanex.onthego.objects.otg_class;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyActivity {
    private int status;
    private Date date;

    public static final String TAG = "Monthly Activity";

    /**
     * The date-only string is parsed in the device's default zone, so the stored Date is local
     * midnight of that day. An unparseable value falls back to the current time.
     */
    public MonthlyActivity(JSONObject json) {
        status = JsonUtils.getJSONInt(json, "status");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            date = dateFormat.parse(JsonUtils.getJSONString(json, "date"));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
    }

    public int getStatus() {
        return status;
    }

    public Date getDate() {
        return date;
    }

    public static void loadMonthlyActivity(final Context context, final OTGClass otgClass, final Date startDate,
                                           final ActivityLoaded completion) {
        // The start date is formatted as a calendar day in the default zone, so the time of day in
        // startDate is dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("start_date", dateFormat.format(startDate));
        // getTimezoneOffset returns minutes behind UTC for startDate, so it is negated and divided
        // by 60. A +0900 zone gives -540, which becomes 9. Integer division truncates half-hour
        // zones: +0530 gives -330, which becomes 5.
        params.put("offset", String.valueOf(-startDate.getTimezoneOffset() / 60));
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/%d/month_activity", otgClass.getId());
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success depends only on the second element of the result code being "00". Other
                // values report null with error false.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    ArrayList<MonthlyActivity> dailyActivities = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(data, i);
                        dailyActivities.add(new MonthlyActivity(object));
                    }
                    completion.onLoaded(dailyActivities, false);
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
                // HTTP failures report null with error true, after logging any JSON body that came
                // back.
                completion.onLoaded(null, true);
            }
        });
    }

    public interface ActivityLoaded {
        void onLoaded(ArrayList<MonthlyActivity> activities, boolean error);
    }
}
