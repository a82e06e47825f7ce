/*
 * Models an instructor built from a JSON object, then fills in more profile details through an
 * asynchronous GET request. The constructor reads the summary fields. loadProfile sends the
 * instructor id along with the shared parameters from Macros.createParams. The inner response
 * handler writes straight into this object's fields, replacing email, organization, location,
 * homepage and the theme list, and then notifies the listener. Organization, homepage and themes
 * stay unset or empty until a profile response succeeds, and a listener is only told if it is set
 * by the time that response arrives.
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

public class Instructor implements Serializable {
    private int userId;
    private String username;
    private String email;
    private int facebookId;
    private boolean isInstructor;
    private String instructorInitial;
    private String profileImageDir;
    private int quePoints;
    private int expPoints;
    private boolean isFollowing;

    private String instructorTheme;
    private String baseLng;
    private String profile;
    private String organization;
    private String location;
    private String homepage;
    private InstructorProfileLoadedListener profileLoadedListener;

    /**
     * Joins each loaded theme's customTheme with ", " and puts no separator before the first, so
     * themes A and B give "A, B"; an empty list gives an empty string.
     */
    public String theme() {
        String str = "";
        for (Theme theme: themeList) {
            if (!str.equals("")) {
                str += ", ";
            }
            str += theme.customTheme;
        }

        return str;
    }
    /**
     * Created empty in the constructor and refilled only by a successful profile response.
     */
    private ArrayList<Theme> themeList;

    private static final String TAG = "Instructor";
    private static final long serialVersionUID = 4350370957007252327L;
    /**
     * Reads summary fields only; organization and homepage stay null until loadProfile succeeds.
     * An integer flag counts as true only when its field equals 1.
     */
    public Instructor(JSONObject obj) {
        userId = JsonUtils.getJSONInt(obj, "instructor_id");
        username = JsonUtils.getJSONString(obj, "name");
        email = JsonUtils.getJSONString(obj, "email");
        themeList = new ArrayList<>();
        facebookId = JsonUtils.getJSONInt(obj, "facebook_id");
        isInstructor = (JsonUtils.getJSONInt(obj, "is_instructor") == 1);
        instructorInitial = JsonUtils.getJSONString(obj, "instructor_initial");
        profileImageDir = JsonUtils.getJSONString(obj, "profile_image_dir");
        quePoints = JsonUtils.getJSONInt(obj, "question_points");
        expPoints = JsonUtils.getJSONInt(obj, "expression_points");
        isFollowing = (JsonUtils.getJSONInt(obj, "check_added") == 1);
        instructorTheme = JsonUtils.getJSONString(obj, "instructor_type");
        baseLng = JsonUtils.getJSONString(obj, "base_language");
        profile = JsonUtils.getJSONString(obj, "instructor_profile");
        location = JsonUtils.getJSONString(obj, "location");
    }

    /**
     * Returns as soon as the request is sent; fields change later in the handler, so callers
     * should wait for loaded() before reading profile data.
     */
    public void loadProfile(Context context) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("instructor_id", String.valueOf(userId));
        httpClient.get("https://api-balancer.example:5000/v1.2/get_instructor_profile", params, new InstructorResponseHandler());
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public int getFacebookId() {
        return facebookId;
    }

    public boolean isInstructor() {
        return isInstructor;
    }

    public String getInstructorInitial() {
        return instructorInitial;
    }

    public String getProfileImageDir() {
        return profileImageDir;
    }

    public int getQuePoints() {
        return quePoints;
    }

    public int getExpPoints() {
        return expPoints;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public String getInstructorTheme() {
        return instructorTheme;
    }

    public String getBaseLng() {
        return baseLng;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }

    public String getOrganization() {
        return organization;
    }

    public String getLocation() {
        return location;
    }

    public String getHomepage() {
        return homepage;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops
     * notification.
     */
    public void setProfileLoadedListener(InstructorProfileLoadedListener listener) {
        this.profileLoadedListener = listener;
    }

    /**
     * Non-static so its callbacks can write the enclosing instructor's fields directly.
     */
    class InstructorResponseHandler extends OTGJsonHttpResponseHandler {
        private static final String PROFILE = "23";
        private static final String SUCCESS = "00";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
            // Failure only logs; no field changes and loaded() is never called.
            throwable.printStackTrace();
            if (obj != null) {
                Log.e(TAG, obj.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            // Data is applied only when the second result-code element equals SUCCESS and the
            // first equals PROFILE; any other pair leaves the object and the listener untouched.
            String[] result = JsonUtils.getResultCode(obj);
            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(PROFILE)) {
                    JSONObject data = JsonUtils.getJsonObject(obj, "data");
                    email = JsonUtils.getJSONString(data, "email");
                    organization = JsonUtils.getJSONString(data, "organization");
                    location = JsonUtils.getJSONString(data, "location");
                    homepage = JsonUtils.getJSONString(data, "homepage");

                    JSONArray themeArr = JsonUtils.getJSONArray(data, "theme");
                    // Clearing first makes a repeat load replace themes instead of appending
                    // duplicates; an entry that fails to parse is logged and skipped, so the rest
                    // still load.
                    themeList.clear();
                    for (int i = 0; i < themeArr.length(); i++) {
                        try {
                            JSONObject themeJson = themeArr.getJSONObject(i);
                            Theme theme = new Theme(themeJson);
                            themeList.add(theme);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (profileLoadedListener != null) {
                        profileLoadedListener.loaded();
                    }
                }
            }
        }
    }

    public interface InstructorProfileLoadedListener {
        void loaded();
    }
}
