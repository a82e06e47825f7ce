/*
 * Models a school that the app reads from the server's JSON, edits locally, passes between Android
 * components as a Parcelable, and syncs back over HTTP. Fields are filled either from a server
 * JSON object or with blank defaults for a new school owned by the current user. upload creates or
 * updates the record on the server, and its success handler writes the server id back into the
 * object. toggleAdd flips the user's membership, and loadSchools builds a list of schools from a
 * search. Every network call reports through one of the two callback interfaces.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class School implements Parcelable{

    /**
     * Callback for toggleAdd and upload: failed is true when the request fails, and for upload
     * also when the second result code is not "00".
     */
    public interface SchoolProcessedListener {
        void onDone(boolean failed);
    }
    /**
     * Callback for loadSchools; whenever failed is true, schools is null.
     */
    public interface SchoolLoadListener {
        void onLoaded(boolean failed, ArrayList<School> schools);
    }

    /**
     * A value of -1 marks a school the server has not stored yet, which makes upload POST a new
     * record instead of PUT to an existing one.
     */
    private int id;
    private int userId;
    private String name;
    private String city;
    private String country;
    private String website;

    /**
     * The server timestamp, or the time the object was built when that timestamp is missing or
     * cannot be parsed.
     */
    private Date date;

    /**
     * True when the current user is a member, which sets whether toggleAdd sends a DELETE or a
     * POST.
     */
    private boolean added;

    public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            return new School(source);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. The date is not in the parcel, so the copy gets the current time.
     */
    protected School(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.name = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.website = in.readString();
        this.added = in.readByte() != 0;

        this.date = new Date();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.website);
        // The boolean travels as byte 1 or 0 and is read back as "not zero".
        dest.writeByte(this.added ? (byte) 1 : (byte) 0);
    }

    public School(JSONObject object) {

        id = JsonUtils.getJSONInt(object, "id");
        userId = JsonUtils.getJSONInt(object, "user_id");
        name = JsonUtils.getJSONString(object, "name");
        city = JsonUtils.getJSONString(object, "city");
        country = JsonUtils.getJSONString(object, "country");
        website = JsonUtils.getJSONString(object, "website");
        // The trailing Z is matched as a literal character, not read as a zone, so the timestamp
        // is interpreted in UTC explicitly.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A missing or differently shaped date string is printed and replaced by the current time,
        // so this constructor never leaves date null.
        try {
            date = formatter.parse(JsonUtils.getJSONString(object, "date"));
        } catch (Exception e) {

            e.printStackTrace();
            date = new Date();
        }

        // Only an is_added value of 1 counts as true; 0 or any other value gives false.
        added = JsonUtils.getJSONInt(object, "is_added") == 1;
    }

    /**
     * A blank school owned by the current user, with id -1, so the first upload creates it on the
     * server.
     */
    public School() {

        id = -1;
        userId = UserPref.USER_ID;
        name = "";
        city = "";
        country = "";
        website = "";

        date = new Date();
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Date getDate() {
        return date;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isMine() {
        // Compares against UserPref.USER_ID at call time, not against the user who was current
        // when the object was built.
        return userId == UserPref.USER_ID;
    }

    public boolean isAvailable() {

        // The website is optional. For example, name "A", city "B", country "" gives false.
        return (!this.name.equals("") && !this.city.equals("") && !this.country.equals(""));
    }

    public void toggleAdd(final Context context, final SchoolProcessedListener completion) {
        AsyncHttpClient asyncHttpClient = new OTGHttpClient();

        final WeakReference<School> weakSelf = new WeakReference<>(this);

        final OTGJsonHttpResponseHandler handler = new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] payload = JsonUtils.getResultCode(response);
                // Membership follows the server's answer: only a first code of "03" sets added,
                // and any other code clears it. onDone(false) is reported in both cases.
                weakSelf.get().added = payload[0].equals("03");
                completion.onDone(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                completion.onDone(true);
            }
        };

        RequestParams params = Macros.createParams(context);

        // A school that is already added is removed with DELETE, and otherwise joined with POST,
        // both on school/member/{id}; for example id 12 gives school/member/12.
        if (this.added) {
            asyncHttpClient.delete("https://service.example:5000/" + String.format(Locale.US, "school/member/%d", this.id), params, handler);
        } else {
            asyncHttpClient.post("https://service.example:5000/" + String.format(Locale.US, "school/member/%d", this.id), params, handler);
        }
    }

    public void upload(final Context context, final SchoolProcessedListener completion) {

        AsyncHttpClient asyncHttpClient = new OTGHttpClient();

        final WeakReference<School> weakSelf = new WeakReference<>(this);

        final OTGJsonHttpResponseHandler handler = new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] payload = JsonUtils.getResultCode(response);
                // Only a second code of "00" counts as success.
                if (payload[1].equals("00")) {
                    // The id returned in data replaces the current one, so a later upload on this
                    // object becomes a PUT. For example, if the POST returns 57, the next upload
                    // goes to school/57.
                    weakSelf.get().id = JsonUtils.getJSONInt(response, "data");

                    completion.onDone(false);
                } else {
                    completion.onDone(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                completion.onDone(true);
            }
        };

        RequestParams params = Macros.createParams(context);

        // The four editable fields are added on top of the base params from Macros.createParams.
        params.put("name",  name);
        params.put("city",  city);
        params.put("country",  country);
        params.put("website",  website);

        if (this.id == -1) {
            asyncHttpClient.post("https://service.example:5000/" + "school", params, handler);
        } else {
            asyncHttpClient.put("https://service.example:5000/" + "school/" + id, params, handler);
        }
    }

    /**
     * org is sent under the key "location". numOfPosts and limitPosts are passed through
     * unchanged.
     */
    public static void loadSchools(Context context, String key, String org, String city, String country, int numOfPosts, int limitPosts, final SchoolLoadListener completion) {
        AsyncHttpClient asyncHttpClient = new OTGHttpClient();

        RequestParams params = Macros.createParams(context);
        params.put("search_key", key);
        params.put("location", org);
        params.put("city", city);
        params.put("country", country);
        params.put("num_of_posts", numOfPosts);
        params.put("limit_posts", limitPosts);

        asyncHttpClient.get("https://service.example:5000/" + "school", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] payload = JsonUtils.getResultCode(response);
                // Any second code other than "00" reports failure with a null list, even though
                // the HTTP call itself succeeded.
                if (payload[1].equals("00")) {

                    JSONArray schools = JsonUtils.getJSONArray(response, "data");

                    ArrayList<School> itemsToLoad = new ArrayList<>();

                    // Elements are converted in server order, and an empty data array yields an
                    // empty list with failed false.
                    for (int i = 0; i < schools.length(); i++) {

                        JSONObject school = JsonUtils.getJSONObjectFromArray(schools, i);

                        itemsToLoad.add(new School(school));
                    }

                    completion.onLoaded(false, itemsToLoad);
                } else {
                    completion.onLoaded(true, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                completion.onLoaded(true, null);
            }
        });
    }
}
