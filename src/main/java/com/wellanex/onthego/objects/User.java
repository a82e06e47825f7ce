/*
 * Models a user built from a server JSON record and wraps three asynchronous calls made through
 * AsyncHttpClient. The JSON constructor fills each field from a fixed key through JsonUtils.
 * follow and exclude send this user's id and report back through UserInteractionFinished. The
 * static loadRecommendedFriends turns each element of the response's data array into a User.
 * Identity rests on id alone: equals and hashCode both use it, so two instances with the same id
 * count as the same user in lists and hashed collections.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {
    private static final String TAG = "User Object";
    private int id;
    private String name;
    private String profileImage;
    private String language;
    private String location;
    private int activityPoints;

    /**
     * Leaves id and activityPoints at 0 and the strings null; only id, name and activityPoints can
     * be set afterwards.
     */
    public User() {

    }

    /**
     * Maps server keys onto fields, e.g. base_language into language and profile_image_dir into
     * profileImage; nothing is checked here, so values for absent keys are whatever JsonUtils
     * returns.
     */
    public User(JSONObject object) {
        this.id = JsonUtils.getJSONInt(object, "user_id");
        this.name = JsonUtils.getJSONString(object, "name");
        this.profileImage = JsonUtils.getJSONString(object, "profile_image_dir");
        this.language = JsonUtils.getJSONString(object, "base_language");
        this.location = JsonUtils.getJSONString(object, "location");
        this.activityPoints = JsonUtils.getJSONInt(object, "activity_points");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocation() {
        return location;
    }

    public int getActivityPoints() {
        return activityPoints;
    }

    public void setActivityPoints(int activityPoints) {this.activityPoints = activityPoints; }


    @Override
    public int hashCode() {
        // Returns the id itself, matching equals, e.g. two Users with id 17 both hash to 17.
        return id;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof User) {
            return ((User) object).getId() == id;
        } else {
            return false;
        }
    }

    /**
     * follow and exclude call onDone from both their success and JSON-failure handlers without
     * passing an outcome, so callers cannot tell the cases apart.
     */
    public interface UserInteractionFinished {
        void onDone();
    }

    /**
     * Adds this user's id as follower_id to the parameters from Macros.createParams; the GET runs
     * asynchronously, so this method returns before completion fires.
     */
    public void follow(final Context context, final UserInteractionFinished completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("follower_id", String.valueOf(id));
        client.get(context, "https://api.example:5000/follow_user", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onDone();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Both branches call onDone, so the result code's second element does not change
                // what the caller sees.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    completion.onDone();
                } else {
                    completion.onDone();
                }
            }
        });
    }

    /**
     * Same flow as follow, sending the id as exclude_id to exclude_friend.
     */
    public void exclude(final Context context, final UserInteractionFinished completion) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("exclude_id", String.valueOf(id));
        client.get(context, "https://api.example:5000/exclude_friend", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onDone();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    completion.onDone();
                } else {
                    completion.onDone();
                }
            }
        });
    }

    /**
     * Receives either a list with isError false, or null with isError true, so check isError
     * before using the list.
     */
    public interface UsersLoaded {
        public void onLoaded(ArrayList<User> users, boolean isError);
    }

    /**
     * numPeople goes under num_of_posts; limit_posts is added only when limitPosts is non-zero.
     * Example: (10, 0) sends num_of_posts=10 alone, while (10, 3) also sends limit_posts=3.
     */
    public static void loadRecommendedFriends(final Context context, int numPeople, int limitPosts, final UsersLoaded completion) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(numPeople));
        if (limitPosts != 0) params.put("limit_posts", String.valueOf(limitPosts));

        client.get(context, "https://api.example:5000/friend_recommendation", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a second result-code element of "00" counts as success; anything else
                // reports null with isError true, just as a failure does.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");

                    ArrayList<User> users = new ArrayList<>();
                    // Keeps the server's order; an empty data array yields an empty list with
                    // isError false.
                    for (int i=0; i<jsonArray.length(); i++) {
                        users.add(new User(JsonUtils.getJSONObjectFromArray(jsonArray, i)));
                    }

                    completion.onLoaded(users, false);
                } else {
                    completion.onLoaded(null, true);
                }
            }
        });
    }

}
