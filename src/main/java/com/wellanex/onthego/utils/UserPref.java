/*
 * Keeps the signed-in user's profile, access token and many one-time UI flags in one private
 * SharedPreferences file, with a getter and a setter for each key. setUserData and tokenChecked
 * copy fields from a server JSON response into the file, turn 0/1 integers into booleans, and map
 * comma-separated theme names to indexes in a fixed theme table. clearUserData wipes the file but
 * writes back the push key, theme list and languages. A static USER_ID mirrors the stored user id
 * for the whole process and is reloaded after login and after clearing. Most setters write through
 * one shared editor and commit synchronously, while transferUserData and removeTransferedData copy
 * this file into, or wipe, the "Auth" preferences of another installed package.
 */
package com.wellanex.onthego.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellanex.onthego.utils.api.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance opens the same named file in private mode, so a value committed through one
 * instance is visible to getters on any other in the same app.
 */
public class UserPref {

    /**
     * Read side of the file. Each getter passes its own default for a missing key, so defaults
     * differ by key: "Not Specified" for gender, 1 for obscene_check, 3 for the notebook repeat
     * count, -1 for the guide start index and true for seen_tab_change_info.
     */
    private SharedPreferences mPref;
    /**
     * Created once in the constructor and shared by every setter. Each setter ends with commit or
     * apply, so no edit is left pending for a later call; a new setter that skips this step would
     * only be saved when some other setter commits.
     */
    private SharedPreferences.Editor mEditor;

    // shared pref key
    private final String LOGGED_IN = "Logged_In";
    /**
     * The file name. The same name in MODE_PRIVATE gives every instance the same backing store.
     */
    private final String PREFS_NAME = "UserSharedPreference";
    /**
     * Process-wide copy of user_id that is read without an instance. -1 is the not-yet-loaded
     * marker tested in the constructor, and 0 means no user id is stored.
     */
    public static int USER_ID = -1;
    /**
     * Fixed theme table. A theme's position here is the index saved in theme_array, so reordering
     * or inserting entries changes what already stored indexes mean. For example "Art" is 2,
     * "Music" is 14 and "Other" is 27.
     */
    private static final String[] acceptableThemes = {
            "Animal",
            "Appearance",
            "Art",
            "Bank & Money",
            "Entertainment",
            "Everyday Expression",
            "Food & Restaurant",
            "Clothing",
            "Gadget & Machine",
            "Grammar",
            "Health Care",
            "Law",
            "Leisure Life",
            "Mass Media",
            "Music",
            "Nature",
            "People",
            "Police & Military",
            "Shopping",
            "Social Life",
            "Sports",
            "Studies",
            "Transportation",
            "Travel",
            "Vocabulary",
            "Weather & Climate",
            "Welfare",
            "Other",
    };

    // Constructor
    public UserPref(Context context) {
        // mPref must be set before the USER_ID check below, because getUserId reads through it.
        this.mPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // USER_ID is static and is filled only while it is -1. getUserId returns 0 when no id is
        // stored. So the first UserPref built in a process sets the value, and later setUserData
        // or clearUserData calls refresh it.
        if (USER_ID == -1) {
            USER_ID = getUserId();
        }
        // Only the setters use the editor, so it can be taken after the id has been read.
        this.mEditor = this.mPref.edit();
    }

    /**
     * Committed on its own. Because setUserData calls this first, the logged-in flag is on disk
     * before the profile fields that it commits afterwards.
     */
    public void setLoggedIn (boolean status){
        this.mEditor.putBoolean(LOGGED_IN, status);
        this.mEditor.commit();
    }

    /**
     * False until setUserData runs, and false again after clearUserData removes every key.
     */
    public boolean getLoggedIn() {
        return this.mPref.getBoolean(LOGGED_IN, false);
    }

    /**
     * Stores a login response, copying each field under a key of the same name. Integer flags
     * become booleans by comparing with 1, so 0, 2 or any other value reads back as false. Every
     * put after setLoggedIn goes out in the single commit at the end, and USER_ID is reloaded only
     * after that commit, because a read before it would still return the old id.
     */
    public void setUserData (JSONObject response){
        setLoggedIn(true);
        this.mEditor.putInt("user_id", JsonUtils.getJSONInt(response, "user_id"));
        this.mEditor.putString("access_token", JsonUtils.getJSONString(response, "access_token"));
        this.mEditor.putString("name", JsonUtils.getJSONString(response, "name"));
        this.mEditor.putString("email", JsonUtils.getJSONString(response, "email"));
        this.mEditor.putString("facebook_id", JsonUtils.getJSONString(response, "facebook_id"));
        this.mEditor.putBoolean("is_instructor", JsonUtils.getJSONInt(response, "is_instructor") == 1);
        this.mEditor.putString("instructor_initial", JsonUtils.getJSONString(response, "instructor_initial"));
        this.mEditor.putString("profile_image_dir", JsonUtils.getJSONString(response, "profile_image_dir"));
        this.mEditor.putInt("question_points", JsonUtils.getJSONInt(response, "question_points"));
        this.mEditor.putInt("expression_points", JsonUtils.getJSONInt(response, "expression_points"));
        this.mEditor.putString("instructor_theme", JsonUtils.getJSONString(response, "instructor_theme"));
        this.mEditor.putString("instructor_type", JsonUtils.getJSONString(response, "instructor_type"));
        this.mEditor.putString("base_language", JsonUtils.getJSONString(response, "base_language"));
        this.mEditor.putString("gender", JsonUtils.getJSONString(response, "gender"));
        this.mEditor.putString("city", JsonUtils.getJSONString(response, "city"));
        this.mEditor.putString("country", JsonUtils.getJSONString(response, "country"));
        this.mEditor.putInt("obscene_check", JsonUtils.getJSONInt(response, "obscene_check"));
        this.mEditor.putString("location", JsonUtils.getJSONString(response, "location"));
        this.mEditor.putString("organization", JsonUtils.getJSONString(response, "organization"));
        this.mEditor.putInt("user_type", JsonUtils.getJSONInt(response, "user_type"));
        this.mEditor.putBoolean("should_see_notebook_update", JsonUtils.getJSONInt(response, "should_see_notebook_update") == 1);
        this.mEditor.putBoolean("add_share_notebook_info_seen", JsonUtils.getJSONInt(response, "add_share_notebook_info_seen") == 1);
        this.mEditor.putBoolean("new_school_exists", JsonUtils.getJSONInt(response, "new_school_exists") == 1);
        this.mEditor.putString("class_recommendation_check", JsonUtils.getJSONString(response, "class_recommendation_check"));
        this.mEditor.putBoolean("school_seen_info", JsonUtils.getJSONInt(response, "school_seen_info") == 1);

        // The theme string becomes indexes into acceptableThemes: split on exactly comma plus
        // space, look up each name, and drop any name not in the table. "Art, Music, Golf" gives 2
        // and 14. "Art,Music" has no space, so it stays one token and matches nothing.
        String theme = JsonUtils.getJSONString(response, "theme");

        String[] themelist = theme.split(", ");
        ArrayList<String> newThemelist = new ArrayList<String>();
        List<String> originThemes = Arrays.asList(acceptableThemes);
        for ( String index: themelist ) {
            int seq = originThemes.indexOf(index);
            // indexOf returns -1 for a name that is not in the table, and this test drops it.
            if ( seq < acceptableThemes.length && seq >= 0 ) {
                newThemelist.add("" + seq);
            }
        }

        // The set removes repeated names and loses their order. The original text is still saved
        // under theme just below.
        Set<String> set = new HashSet<String>();
        set.addAll(newThemelist);
        this.mEditor.putStringSet("theme_array", set);

        this.mEditor.putString("theme", JsonUtils.getJSONString(response, "theme"));
        this.mEditor.putBoolean("checked_create_lecture", JsonUtils.getJSONInt(response, "checked_create_lecture") == 1);
        this.mEditor.putBoolean("checked_instructor_page", JsonUtils.getJSONInt(response, "checked_instructor_page") == 1);
        this.mEditor.putBoolean("gdpr_agreed", JsonUtils.getJSONInt(response, "gdpr_agreed") == 1);
        this.mEditor.putBoolean("seen_tab_change_info", JsonUtils.getJSONInt(response, "seen_tab_change_info") == 1);
        this.mEditor.commit();
        USER_ID = getUserId();
    }

    /**
     * Reads the three values that must survive a logout before clear wipes every key, then writes
     * each back with its own commit. Afterwards USER_ID becomes 0, because user_id is gone and
     * getUserId falls back to 0.
     */
    public void clearUserData (){
        String push_key = this.getPushKey();
        // Both getters return null when nothing parseable is stored. The null checks below then
        // skip the restore, since both setters call toString on the array they are given.
        JSONArray themes = this.getAcceptableThemes();
        JSONArray languages = this.getLanguages();
        this.mEditor.clear();
        this.mEditor.commit();
        USER_ID = getUserId();
        if ( push_key != null ) {
            this.setPushKey( push_key );
        }
        if ( themes != null ) {
            this.setAcceptableThemes( themes );
        }
        if ( languages != null ) {
            this.setLanguages( languages );
        }
    }

    /**
     * Copies every String, Boolean and Integer entry of this file into the "Auth" preferences of
     * another package, which it reaches through createPackageContext. Long values such as
     * LastRegisteredTime and ClassCachedTime, and the theme_array string set, are not copied. Keys
     * already in the target are overwritten but not removed first. Any failure, including that
     * package not being installed, is printed and swallowed, so the caller cannot tell whether the
     * copy happened.
     */
    public void transferUserData(Context context) {
        try {
            Context otherContext = context.createPackageContext("me.schoool.glassnotes", Context.CONTEXT_RESTRICTED);

            SharedPreferences.Editor authPrefs = otherContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS).edit();
            // getAll returns the current entries. The instanceof chain picks the put method that
            // matches each value's type.
            Map<String, ?> prefs = this.mPref.getAll();
            for ( Map.Entry<String, ?> entry : prefs.entrySet() ) {
                if ( entry.getValue() instanceof String ) {
                    authPrefs.putString(entry.getKey(), (String) entry.getValue());
                } else if ( entry.getValue() instanceof Boolean ) {
                    authPrefs.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if ( entry.getValue() instanceof Integer ) {
                    authPrefs.putInt(entry.getKey(), (Integer) entry.getValue());
                }
            }

            // Nothing reaches the other package's file until this commit.
            authPrefs.commit();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every key in the other package's "Auth" file, not only the keys transferUserData
     * copied. As above, a failure is printed and ignored.
     */
    public void removeTransferedData(Context context) {
        try {
            Context otherContext = context.createPackageContext("me.schoool.glassnotes", Context.CONTEXT_RESTRICTED);

            SharedPreferences.Editor authPrefs = otherContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS).edit();
            authPrefs.clear();
            authPrefs.commit();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the stored theme_array strings back into integers and keeps only those below the
     * length of the stored theme list. For a stored {"2", "27"} and a 20-entry list the result is
     * [2]. The result follows HashSet iteration order, not the order in which the themes were
     * chosen.
     */
    public  ArrayList<Integer> getPreselectedTheme() {
        ArrayList<Integer> results = new ArrayList<Integer>();
        JSONArray themes = this.getAcceptableThemes();

        ArrayList<String> themeList = new ArrayList<String>(mPref.getStringSet("theme_array", new HashSet<String>()));
        for (String index : themeList) {
            if (Integer.parseInt( index ) < themes.length()) {
                results.add(Integer.parseInt(index));
            }
        }
        return results;
    }

    /**
     * Saves the indexes as decimal strings in a set, so [3, 3, 5] is stored as {"3", "5"} and
     * order is lost. It replaces the whole theme_array, including one written by setUserData.
     */
    public void setPreselectedTheme(ArrayList<Integer> selectedTheme) {
        ArrayList<String> sThemelist = new ArrayList<String>();
        for (Integer theme: selectedTheme) {
            sThemelist.add(theme + "");
        }

        Set<String> set = new HashSet<String>();
        set.addAll(sThemelist);
        this.mEditor.putStringSet("theme_array", set);

        this.mEditor.commit();
    }

    /**
     * Only the raw string is replaced. theme_array is not recomputed here, so callers that change
     * the selection also call setPreselectedTheme.
     */
    public void setTheme(String theme){
        this.mEditor.putString("theme", theme);
        this.mEditor.commit();
    }

    public String getTheme(){
        String theme = this.mPref.getString("theme", "");
        return theme;
    }

    /**
     * Saved under appVersion; getPropertyVersion returns 0 until it is set.
     */
    public void setPropertyVersion(int version){
        this.mEditor.putInt("appVersion", version);
        this.mEditor.commit();
    }

    public int getPropertyVersion(){
        int version = this.mPref.getInt("appVersion", 0);
        return version;
    }

    /**
     * The push key is one of the three values clearUserData writes back after wiping, so it
     * outlives a logout.
     */
    public void setPushKey (String key){
        this.mEditor.putString("push_key", key);
        this.mEditor.commit();
    }

    public String getPushKey () {
        return mPref.getString("push_key", "");
    }

    /**
     * 0 when no user has been stored, which is also the value USER_ID takes after clearUserData.
     */
    public int getUserId(){
        int user_id = this.mPref.getInt("user_id", 0);
        return user_id;
    }

    public String getFacebookId(){
        String facebook_id = mPref.getString("facebook_id","");
        return facebook_id;
    }

    public void setIsInstructor(boolean is_instructor) {
        this.mEditor.putBoolean("is_instructor", is_instructor);
        this.mEditor.commit();
    }

    public boolean getIsInstructor() {
        boolean is_instructor = this.mPref.getBoolean("is_instructor", false);
        return is_instructor;
    }

    public void setUserName (String name){
        this.mEditor.putString("name", name);
        this.mEditor.commit();
    }

    public String getUserName(){
        String name = mPref.getString("name","");
        return name;
    }

    public void setProfileImage(String profile_image_dir){
        this.mEditor.putString("profile_image_dir", profile_image_dir);
        this.mEditor.commit();
    }

    public String getProfileImage(){
        String profile_image_dir = mPref.getString("profile_image_dir","");
        return profile_image_dir;
    }

    public String getEmail(){
        String email = mPref.getString("email","");
        return email;
    }


    public void setBaseLanguage(String base_language){
        this.mEditor.putString("base_language", base_language);
        this.mEditor.commit();
    }

    public String getBaseLanguage(){
        String base_language = mPref.getString("base_language","");
        return base_language;
    }


    public void setInstructorTheme(String instructor_theme){
        this.mEditor.putString("instructor_theme", instructor_theme);
        this.mEditor.commit();
    }

    public String getInstructorTheme(){
        String instructor_theme = mPref.getString("instructor_theme","");
        return instructor_theme;
    }

    public void setInstructorType(String instructor_type){
        this.mEditor.putString("instructor_type", instructor_type);
        this.mEditor.commit();
    }

    public String getInstructorType(){
        String intructor_type = mPref.getString("instructor_type","");
        return intructor_type;
    }

    public void setInstructorInitial (String instructor_initial){
        this.mEditor.putString("instructor_initial", instructor_initial);
        this.mEditor.commit();
    }

    public String getInstructorInitial(){
        String instructor_initial = mPref.getString("instructor_initial","");
        return instructor_initial;
    }

    public void setGender(String gender){
        this.mEditor.putString("gender", gender);
        this.mEditor.commit();
    }

    /**
     * Unlike the other text getters, the fallback is "Not Specified" rather than an empty string.
     */
    public String getGender(){
        String gender = mPref.getString("gender","Not Specified");
        return gender;
    }

    /**
     * Same access_token key that setUserData and tokenChecked write. getToken returns an empty
     * string when none is stored.
     */
    public void setToken (String token){
        this.mEditor.putString("access_token", token);
        this.mEditor.commit();
    }

    public String getToken () {
        return mPref.getString("access_token", "");
    }

    public void setLectureInfo(boolean checked) {
        this.mEditor.putBoolean("lecture_info", checked);
        this.mEditor.commit();
    }

    public boolean getLectureInfo(){
        return this.mPref.getBoolean("lecture_info", false);
    }

    public void setShareInfo(boolean checked) {
        this.mEditor.putBoolean("share_info_1", checked);
        this.mEditor.commit();
    }

    public boolean getShareInfo(){
        return this.mPref.getBoolean("share_info_1", false);
    }

    /**
     * The array is kept as its JSON text. Its length bounds the indexes getPreselectedTheme
     * returns, and clearUserData keeps it across a wipe.
     */
    public void setAcceptableThemes ( JSONArray data ) {
        this.mEditor.putString("theme_list", data.toString());
        this.mEditor.commit();
    }

    /**
     * Returns null when the key is missing, because the empty default fails to parse, and also
     * when the text is not a JSON array. Callers must handle null.
     */
    public JSONArray getAcceptableThemes() {
        JSONArray data = null;
        try {
            String strData = this.mPref.getString("theme_list", "");
            data = new JSONArray(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes to instructor_theme, the same key used by setInstructorTheme and by both login
     * handlers. A JSON array stored here is therefore replaced by a plain string from those calls,
     * and the other way round.
     */
    public void setInstructorThemes ( JSONArray data ) {
        this.mEditor.putString("instructor_theme", data.toString());
        this.mEditor.commit();
    }

    /**
     * Parses instructor_theme as an array. If the key holds plain text written by
     * setInstructorTheme, the parse fails and null is returned.
     */
    public JSONArray getInstructorThemes() {
        JSONArray data = null;
        try {
            String strData = this.mPref.getString("instructor_theme", "");
            data = new JSONArray(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public void setDefaultIndex ( int index ) {
        this.mEditor.putInt("default_index", index);
        this.mEditor.commit();
    }

    public int getDefaultIndex() {
        int defaultIndex = this.mPref.getInt("default_index", 0);
        return defaultIndex;
    }

    /**
     * The third value clearUserData keeps, stored as JSON text like the theme list.
     */
    public void setLanguages ( JSONArray data ) {
        this.mEditor.putString("languages", data.toString());
        this.mEditor.commit();
    }

    /**
     * Null when the key is missing or its text is not an array, the same as getAcceptableThemes.
     */
    public JSONArray getLanguages() {
        JSONArray data = null;
        try {
            String strData = this.mPref.getString("languages", "");
            data = new JSONArray(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public void setCity ( String city ) {
        this.mEditor.putString("city", city);
        this.mEditor.commit();
    }

    public String getCity ( ) {
        return this.mPref.getString("city", "");
    }

    public void setCountry ( String country ) {
        this.mEditor.putString("country", country);
        this.mEditor.commit();
    }

    public String getCountry () {
        return this.mPref.getString("country", "");
    }

    public String getLocation() { return this.mPref.getString("location", "");}

    public void setLocation( String location ) {
        this.mEditor.putString("location", location);
        this.mEditor.commit();
    }

    public String getOrganization() { return this.mPref.getString("organization", "");}

    public void setOrganization (String organization) {
        this.mEditor.putString("organization", organization);
        this.mEditor.commit();
    }

    /**
     * Kept as a long, so transferUserData does not copy it. getLastRegisteredTime returns 0 until
     * it is set.
     */
    public void setLastRegisteredTime ( long time ) {
        this.mEditor.putLong("LastRegisteredTime", time);
        this.mEditor.commit();
    }

    public long getLastRegisteredTime () {
        return this.mPref.getLong("LastRegisteredTime", 0);
    }

    /**
     * The stored key is HowToUseShown3. Changing the literal would make every user read false
     * again, because false is the default.
     */
    public void setHowToUseShown ( boolean shown ) {
        this.mEditor.putBoolean("HowToUseShown3", shown);
        this.mEditor.commit();
    }

    public boolean getHowToUseShown () {
        return this.mPref.getBoolean("HowToUseShown3", false);
    }

    /**
     * checked_create_lecture is also overwritten from the server by setUserData and tokenChecked,
     * so a local value holds only until the next response.
     */
    public void setCheckedCreateLectureInfo (boolean checked) {
        this.mEditor.putBoolean("checked_create_lecture", checked);
        this.mEditor.commit();
    }

    public boolean getCheckedCreateLectureInfo () {
        return this.mPref.getBoolean("checked_create_lecture", false);
    }

    /**
     * Like checked_create_lecture, this key is refreshed from every login or token-check response.
     */
    public void setCheckedInstructorPageInfo (boolean checked) {
        this.mEditor.putBoolean("checked_instructor_page", checked);
        this.mEditor.commit();
    }

    public boolean getCheckedInstructorPageInfo () {
        return this.mPref.getBoolean("checked_instructor_page", false);
    }

    public boolean isEmailPrivate () {
        return this.mPref.getBoolean("emailPrivate", false);
    }

    public void setEmailPrivate (boolean emailPrivate) {
        this.mEditor.putBoolean("emailPrivate", emailPrivate);
        this.mEditor.commit();
    }

    public void setActivityPoints ( int points ) {
        this.mEditor.putInt("ActivityPoints", points);
        this.mEditor.commit();
    }

    public int getActivityPoints () {
        return this.mPref.getInt("ActivityPoints", 0);
    }

    public void setTotalPosts ( int totalPosts ) {
        this.mEditor.putInt("TotalPosts", totalPosts);
        this.mEditor.commit();
    }

    public int getTotalPosts () {
        return this.mPref.getInt("TotalPosts", 0);
    }

    /**
     * Negative counts are clamped, so setUnreadNoti(-3) stores 0. tokenChecked writes this key
     * directly and skips the clamp.
     */
    public void setUnreadNoti ( int count ) {
        if ( count < 0 )
            count = 0;
        this.mEditor.putInt("UnreadNoti", count);
        this.mEditor.commit();
    }

    public int getUnreadNoti () {
        return this.mPref.getInt("UnreadNoti", 0);
    }

    /**
     * Same clamp as setUnreadNoti: a decrement below zero is stored as 0.
     */
    public void setBadgeCount ( int count ) {
        if ( count < 0 )
            count = 0;
        this.mEditor.putInt("BadgeCount", count);
        this.mEditor.commit();
    }

    public int getBadgeCount () {
        return this.mPref.getInt("BadgeCount", 0);
    }

    /**
     * Uses apply instead of commit. The disk write happens in the background, but getBio on any
     * instance sees the new value at once.
     */
    public void setBio ( String bio ) {
        this.mEditor.putString("bio", bio);
        this.mEditor.apply();
    }

    public String getBio () {
        return this.mPref.getString("bio", "");
    }

    public void setExpressionUsers ( JSONArray data ) {
        this.mEditor.putString("expression_users", data.toString());
        this.mEditor.commit();
    }

    /**
     * Unlike the other array getters, this never returns null. A missing key parses the "[]"
     * default, and bad text falls through to a fresh empty array.
     */
    public JSONArray getExpressionUsers () {
        String strData = this.mPref.getString("expression_users", "[]");

        try {
            JSONArray data = new JSONArray( strData );
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }

    /**
     * tokenChecked also writes eng_level from its response; setUserData does not.
     */
    public String getLevel () {
        return this.mPref.getString("eng_level", "");
    }

    public void setLevel ( String level ) {
        this.mEditor.putString("eng_level", level);
        this.mEditor.commit();
    }

    public boolean getLingoAccepted () {
        return this.mPref.getBoolean("lingo_accepted", false);
    }

    public void setLingoAccepted ( boolean lingoAccepted ) {
        this.mEditor.putBoolean("lingo_accepted", lingoAccepted);
        this.mEditor.commit();
    }

    public void setValidateFunction ( String function ) {
        this.mEditor.putString("validate_function", function);
        this.mEditor.commit();
    }

    public String getValidateFunction () {
        return this.mPref.getString("validate_function", "");
    }

    public void setValidateRules ( String rules ) {
        this.mEditor.putString("validate_rules", rules);
        this.mEditor.commit();
    }

    public String getValidateRules () {
        return this.mPref.getString("validate_rules", "");
    }

    /**
     * getObsceneCheck falls back to 1 when nothing is stored. Both login handlers overwrite the
     * value from the response.
     */
    public void setObsceneCheck ( int obsence_check ) {
        this.mEditor.putInt("obscene_check", obsence_check);
        this.mEditor.commit();
    }

    public int getObsceneCheck () {
        return this.mPref.getInt("obscene_check", 1);
    }

    /**
     * Kept as an int, 1 or 0, rather than a boolean. isGlassInfoSeen is true only when the stored
     * value is 1.
     */
    public void setGlassInfoSeen (boolean glassInfoSeen) {
        this.mEditor.putInt("glass_info_seen", glassInfoSeen ? 1 : 0);
        this.mEditor.commit();
    }

    public boolean isGlassInfoSeen() {
        return this.mPref.getInt("glass_info_seen", 0) == 1;
    }

    /**
     * Each seen flag below pairs a getter and a setter on one literal key with a false default. A
     * typo in either literal splits the flag into two keys, so it would never read back as set.
     */
    public void setLocationMessageSeen(boolean isSeen) {
        this.mEditor.putBoolean("LocationMessageSeen", isSeen);
        this.mEditor.commit();
    }

    public boolean isLocationMessageSeen() {
        return this.mPref.getBoolean("LocationMessageSeen", false);
    }

    public boolean isSeenLingoInformation() {
        return this.mPref.getBoolean("seen_lingo_information", false);
    }

    public void setSeenLingoInformation(boolean isSeen) {
        this.mEditor.putBoolean("seen_lingo_information", isSeen);
        this.mEditor.commit();
    }

    /**
     * The key literal is seenGlassSwipeInstruction2, and both methods must keep it identical.
     */
    public boolean isSeenGlassSwipeInstruction() {
        return this.mPref.getBoolean("seenGlassSwipeInstruction2", false);
    }

    public void setSeenGlassSwipeInstruction(boolean isSeen) {
        this.mEditor.putBoolean("seenGlassSwipeInstruction2", isSeen);
        this.mEditor.commit();
    }

    public boolean isSeenGlassTouchInstruction() {
        return this.mPref.getBoolean("seenGlassTouchInstruction", false);
    }

    public void setSeenGlassTouchInstruction(boolean isSeen) {
        this.mEditor.putBoolean("seenGlassTouchInstruction", isSeen);
        this.mEditor.commit();
    }

    public boolean isSeenGlassSwipableInstruction() {
        return this.mPref.getBoolean("seenGlassSwipableInstruction", false);
    }

    public void setSeenGlassSwipableInstruction(boolean isSeen) {
        this.mEditor.putBoolean("seenGlassSwipableInstruction", isSeen);
        this.mEditor.commit();
    }

    public boolean isSeenGlassAccuracyInformation() {
        return this.mPref.getBoolean("seenGlassAccuracyInformation", false);
    }

    public void setSeenGlassAccuracyInformation(boolean isSeen) {
        this.mEditor.putBoolean("seenGlassAccuracyInformation", isSeen);
        this.mEditor.commit();
    }

    public boolean isEnglishWarningSeen() {
        return this.mPref.getBoolean("seenEnglishWarning", false);
    }

    public void setEnglishWarningSeen(boolean isSeen) {
        this.mEditor.putBoolean("seenEnglishWarning", isSeen);
        this.mEditor.commit();
    }

    public boolean isAddShareTitleInfoSeen() {
        return this.mPref.getBoolean("addShareTitleInfoSeen", false);
    }

    public void setAddShareTitleInfoSeen(boolean isSeen) {
        this.mEditor.putBoolean("addShareTitleInfoSeen", isSeen);
        this.mEditor.commit();
    }

    /**
     * The key literal is notebookTutorialSeen2. A different spelling would read false for
     * everyone.
     */
    public boolean isNotebookTutorialSeen() {
        return this.mPref.getBoolean("notebookTutorialSeen2", false);
    }

    public void setNotebookTutorialSeen(boolean isSeen) {
        this.mEditor.putBoolean("notebookTutorialSeen2", isSeen);
        this.mEditor.commit();
    }

    /**
     * Null means no saved order: a missing key, an empty string, or text that is not an array of
     * integers. A list [3, 1, 2] saved by setNotebookOrder is stored as "[3,1,2]" and reads back
     * as [3, 1, 2].
     */
    public ArrayList<Integer> getNotebookOrder() {
        String data_str = this.mPref.getString("notebookOrder", "");
        // Checked first so the empty default is never handed to the JSON parser.
        if ( data_str.equals("") ) return null;

        try {
            JSONArray data_json = new JSONArray(data_str);
            ArrayList<Integer> data = new ArrayList<Integer>();
            for ( int i = 0; i < data_json.length(); i++ ) {
                // getInt throws on a non-numeric element. The catch below then turns the whole
                // read into null rather than returning a partial list.
                data.add( data_json.getInt(i) );
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * null removes the key, so getNotebookOrder returns null afterwards. Otherwise the list is
     * written as JSON text.
     */
    public void setNotebookOrder(ArrayList<Integer> data) {

        if ( data == null ) {
            this.mEditor.remove("notebookOrder");
            this.mEditor.commit();
        } else {

            try {
                JSONArray data_json = new JSONArray(data);
                this.mEditor.putString("notebookOrder", data_json.toString());
                this.mEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isChatAvailable() {
        return this.mPref.getBoolean("chatAvailable", false);
    }

    public void setChatAvailable(boolean data) {
        this.mEditor.putBoolean("chatAvailable", data);
        this.mEditor.commit();
    }

    /**
     * Refreshes the profile from a token-check response using the same key mapping as setUserData.
     * It leaves user_id, email, one other id string, the point totals and the logged-in flag as
     * they were, and does not reload USER_ID. It also writes UnreadNoti and eng_level. Every put
     * goes out in the single commit at the end.
     */
    public void tokenChecked ( JSONObject response ) {
        this.mEditor.putString("access_token", JsonUtils.getJSONString(response, "access_token"));
        this.mEditor.putString("name", JsonUtils.getJSONString(response, "name"));
        this.mEditor.putBoolean("is_instructor", JsonUtils.getJSONInt(response, "is_instructor") == 1);
        this.mEditor.putString("instructor_initial", JsonUtils.getJSONString(response, "instructor_initial"));
        this.mEditor.putString("profile_image_dir", JsonUtils.getJSONString(response, "profile_image_dir"));
        this.mEditor.putString("instructor_theme", JsonUtils.getJSONString(response, "instructor_theme"));
        this.mEditor.putString("instructor_type", JsonUtils.getJSONString(response, "instructor_type"));
        this.mEditor.putString("base_language", JsonUtils.getJSONString(response, "base_language"));
        this.mEditor.putString("gender", JsonUtils.getJSONString(response, "gender"));
        this.mEditor.putString("city", JsonUtils.getJSONString(response, "city"));
        this.mEditor.putString("country", JsonUtils.getJSONString(response, "country"));
        this.mEditor.putInt("obscene_check", JsonUtils.getJSONInt(response, "obscene_check"));
        this.mEditor.putString("location", JsonUtils.getJSONString(response, "location"));
        this.mEditor.putString("organization", JsonUtils.getJSONString(response, "organization"));
        this.mEditor.putInt("user_type", JsonUtils.getJSONInt(response, "user_type"));
        this.mEditor.putBoolean("should_see_notebook_update", JsonUtils.getJSONInt(response, "should_see_notebook_update") == 1);
        this.mEditor.putBoolean("add_share_notebook_info_seen", JsonUtils.getJSONInt(response, "add_share_notebook_info_seen") == 1);
        this.mEditor.putBoolean("new_school_exists", JsonUtils.getJSONInt(response, "new_school_exists") == 1);
        this.mEditor.putString("class_recommendation_check", JsonUtils.getJSONString(response, "class_recommendation_check"));
        this.mEditor.putBoolean("school_seen_info", JsonUtils.getJSONInt(response, "school_seen_info") == 1);

        // Same name-to-index mapping as in setUserData. Names not found in acceptableThemes are
        // dropped, and repeats collapse in the set.
        String theme = JsonUtils.getJSONString(response, "theme");

        String[] themelist = theme.split(", ");
        ArrayList<String> newThemelist = new ArrayList<String>();
        List<String> originThemes = Arrays.asList(acceptableThemes);
        for ( String index: themelist ) {
            int seq = originThemes.indexOf(index);
            if ( seq < acceptableThemes.length && seq >= 0 ) {
                newThemelist.add("" + seq);
            }
        }

        Set<String> set = new HashSet<String>();
        set.addAll(newThemelist);
        this.mEditor.putStringSet("theme_array", set);

        this.mEditor.putString("theme", JsonUtils.getJSONString(response, "theme"));
        this.mEditor.putBoolean("checked_create_lecture", JsonUtils.getJSONInt(response, "checked_create_lecture") == 1);
        this.mEditor.putBoolean("checked_instructor_page", JsonUtils.getJSONInt(response, "checked_instructor_page") == 1);
        // The response field is unread_noti_count, but the value is stored under UnreadNoti, the
        // key getUnreadNoti reads.
        this.mEditor.putInt("UnreadNoti", JsonUtils.getJSONInt(response, "unread_noti_count"));
        this.mEditor.putString("eng_level", JsonUtils.getJSONString(response, "eng_level"));
        this.mEditor.putBoolean("gdpr_agreed", JsonUtils.getJSONInt(response, "gdpr_agreed") == 1);
        this.mEditor.putBoolean("seen_tab_change_info", JsonUtils.getJSONInt(response, "seen_tab_change_info") == 1);
        this.mEditor.commit();
    }

    /**
     * Also refreshed from the server by both login handlers, where only a response value of 1
     * gives true.
     */
    public boolean isGdprAgreed() {
        return this.mPref.getBoolean("gdpr_agreed", false);
    }

    public void setGdprAgreed(boolean isAgreed) {
        this.mEditor.putBoolean("gdpr_agreed", isAgreed);
        this.mEditor.commit();
    }


    public int getPanoWaveSeenCount() {
        return this.mPref.getInt("PanoWaveSeen", 0);
    }

    public void setPanoWaveSeenCount( int count ) {
        this.mEditor.putInt("PanoWaveSeen", count);
        this.mEditor.commit();
    }

    public void setGuideStartIndex( int startIndex ) {
        this.mEditor.putInt("GuideStartIndex", startIndex);
        this.mEditor.commit();
    }

    /**
     * Returns -1 when unset, so "no index stored" cannot be confused with a stored index of 0.
     */
    public int getGuideStartIndex() {
        return this.mPref.getInt("GuideStartIndex", -1);
    }

    public void setLastUsefulExpressionId( int id ) {
        this.mEditor.putInt("LastUsefulExpressionId", id);
        this.mEditor.commit();
    }

    public int getLastUsefulExpressionId() {
        return this.mPref.getInt("LastUsefulExpressionId", 0);
    }

    public boolean isQuickLinkOpened() {
        return this.mPref.getBoolean("QuickLinkOpened", false);
    }

    public void setQuickLinkOpened(boolean opened) {
        this.mEditor.putBoolean("QuickLinkOpened", opened);
        this.mEditor.commit();
    }


    public void setHasUpdate(boolean hasUpdate) {
        this.mEditor.putBoolean("HasUpdate", hasUpdate);
        this.mEditor.commit();
    }

    /**
     * Reads the HasUpdate key that setHasUpdate writes.
     */
    public boolean isHashUpdate() {
        return this.mPref.getBoolean("HasUpdate", false);
    }

    /**
     * user_type comes from the login responses. This getter returns 0 when nothing is stored.
     */
    public int getUserType() {
        return this.mPref.getInt("user_type", 0);
    }

    public void setUserType(int type) {
        this.mEditor.putInt("user_type", type);
        this.mEditor.commit();
    }

    public boolean isNotebookRepeatInfoSeen() {
        return this.mPref.getBoolean("NotebookRepeatInfoSeen", false);
    }

    public void setNotebookRepeatInfoSeen(boolean data) {
        this.mEditor.putBoolean("NotebookRepeatInfoSeen", data);
        this.mEditor.commit();
    }

    /**
     * Returns 3 when no repeat count has been set.
     */
    public int getNotebookDefaultRepeat() {
        return this.mPref.getInt("NotebookDefaultRepeatCount", 3);
    }

    public void setNotebookDefaultRepeat(int repeat) {
        this.mEditor.putInt("NotebookDefaultRepeatCount", repeat);
        this.mEditor.commit();
    }

    public boolean isStudyflowHomeBlinkShown() {
        return this.mPref.getBoolean("studyflowHomeBlinkShown", false);
    }

    public void setStudyflowHomeBlinkShown(boolean data) {
        this.mEditor.putBoolean("studyflowHomeBlinkShown", data);
        this.mEditor.commit();
    }

    public boolean isStudyflowOverlaySeen() {
        return this.mPref.getBoolean("studyflowOverlaySeen", false);
    }

    public void setStudyflowOverlaySeen(boolean seen) {
        this.mEditor.putBoolean("studyflowOverlaySeen", seen);
        this.mEditor.commit();
    }

    public boolean isStudyflowInitialAlertSeen() {
        return this.mPref.getBoolean("studyflowInitialAlertSeen", false);
    }

    public void setStudyflowInitialAlertSeen(boolean seen) {
        this.mEditor.putBoolean("studyflowInitialAlertSeen", seen);
        this.mEditor.commit();
    }

    public boolean isStudyflowNotebookInitialInfoSeen() {
        return this.mPref.getBoolean("studyflowNotebookInitialInfoSeen", false);
    }

    public void setStudyflowNotebookInitialInfoSeen(boolean seen) {
        this.mEditor.putBoolean("studyflowNotebookInitialInfoSeen", seen);
        this.mEditor.commit();
    }

    public boolean isStudyflowNotebookTitleAlertSeen() {
        return this.mPref.getBoolean("studyflowNotebookTitleAlertSeen", false);
    }

    public void setStudyflowNotebookTitleAlertSeen(boolean seen) {
        this.mEditor.putBoolean("studyflowNotebookTitleAlertSeen", seen);
        this.mEditor.commit();
    }

    public boolean isStudyflowLingoTitleAlertSeen() {
        return this.mPref.getBoolean("studyflowLingoTitleAlertSeen", false);
    }

    public void setStudyflowLingoTitleAlertSeen(boolean seen) {
        this.mEditor.putBoolean("studyflowLingoTitleAlertSeen", seen);
        this.mEditor.commit();
    }

    public boolean isStudyflowGlassTitleAlertSeen() {
        return this.mPref.getBoolean("studyflowGlassTitleAlertSeen", false);
    }

    public void setStudyflowGlassTitleAlertSeen(boolean seen) {
        this.mEditor.putBoolean("studyflowGlassTitleAlertSeen", seen);
        this.mEditor.commit();
    }

    /**
     * Overwritten from the server on every setUserData and tokenChecked, so a local value lasts
     * only until the next response.
     */
    public boolean isShouldSeeNotebookUpdate() {
        return this.mPref.getBoolean("should_see_notebook_update", false);
    }

    public void setShouldSeeNotebookUpdate(boolean data) {
        this.mEditor.putBoolean("should_see_notebook_update", data);
        this.mEditor.commit();
    }


    public boolean isUsefulExpressionTapInfoShown() {
        return this.mPref.getBoolean("UsefulExpressionTapInfoShown", false);
    }

    public void setUsefulExpressionTapInfoShown(boolean data) {
        this.mEditor.putBoolean("UsefulExpressionTapInfoShown", data);
        this.mEditor.commit();
    }

    public boolean isLingoMainAlertSeen() {
        return this.mPref.getBoolean("LingoMainAlertSeen", false);
    }

    public void setLingoMainAlertSeen(boolean data) {
        this.mEditor.putBoolean("LingoMainAlertSeen", data);
        this.mEditor.commit();
    }

    public boolean isNotebookMainAlertSeen() {
        return this.mPref.getBoolean("NotebookMainAlertSeen", false);
    }

    public void setNotebookMainAlertSeen(boolean data) {
        this.mEditor.putBoolean("NotebookMainAlertSeen", data);
        this.mEditor.commit();
    }

    public boolean isGlassMainAlertSeen() {
        return this.mPref.getBoolean("GlassMainAlertSeen", false);
    }

    public void setGlassMainAlertSeen(boolean data) {
        this.mEditor.putBoolean("GlassMainAlertSeen", data);
        this.mEditor.commit();
    }

    public boolean isStudyflowRecommendationThemeSeen() {
        return this.mPref.getBoolean("StudyflowRecommendationThemeSeen", false);
    }

    public void setStudyflowRecommendationThemeSeen(boolean data) {
        this.mEditor.putBoolean("StudyflowRecommendationThemeSeen", data);
        this.mEditor.commit();
    }

    /**
     * A stored 0 is treated as unset, so a value saved from new Date(0) reads back as null.
     */
    public Date getClassCachedTime() {
        long time = this.mPref.getLong("ClassCachedTime", 0);
        if ( time == 0 ) return null;

        return new Date( time );
    }

    /**
     * data must be non-null, because getTime is called on it before anything is written.
     */
    public void setClassCachedTime(Date data) {
        this.mEditor.putLong("ClassCachedTime", data.getTime());
        this.mEditor.commit();
    }

    public boolean isUsefulExpressionNotebookTapSeen() {
        return this.mPref.getBoolean("usefulExpressionNotebookTapSeen", false);
    }

    public void setUsefulExpressionNotebookTapSeen(boolean data) {
        this.mEditor.putBoolean("usefulExpressionNotebookTapSeen", data);
        this.mEditor.commit();
    }

    public boolean isUsefulExpressionToggleSentenceSeen() {
        return this.mPref.getBoolean("usefulExpressionToggleSentenceSeen", false);
    }

    public void setUsefulExpressionToggleSentenceSeen(boolean data) {
        this.mEditor.putBoolean("usefulExpressionToggleSentenceSeen", data);
        this.mEditor.commit();
    }

    public boolean isUsefulExpressionGetStartedSeen() {
        return this.mPref.getBoolean("usefulExpressionGetStartedSeen", false);
    }

    public void setUsefulExpressionGetStartedSeen(boolean data) {
        this.mEditor.putBoolean("usefulExpressionGetStartedSeen", data);
        this.mEditor.commit();
    }


    /**
     * Saved under AppLaunchCount; the getter returns 0 until it is first set.
     */
    public int getLaunchCount() {
        return this.mPref.getInt("AppLaunchCount", 0);
    }

    public void setLaunchCount(int data) {
        this.mEditor.putInt("AppLaunchCount", data);
        this.mEditor.commit();
    }

    /**
     * Also written from the server by both login handlers, where only a response value of 1 gives
     * true.
     */
    public boolean isAddShareNotebookInfoSeen() {
        return this.mPref.getBoolean("add_share_notebook_info_seen", false);
    }

    public void setAddShareNotebookInfoSeen(boolean data) {
        this.mEditor.putBoolean("add_share_notebook_info_seen", data);
        this.mEditor.commit();
    }

    /**
     * Defaults to true, unlike the other seen flags, so the notice counts as seen until
     * setUserData or tokenChecked stores the server's value.
     */
    public boolean isClassTabChangeSeen() {
        return this.mPref.getBoolean("seen_tab_change_info", true);
    }

    public void setClassTabChangeSeen(boolean data) {
        this.mEditor.putBoolean("seen_tab_change_info", data);
        this.mEditor.commit();
    }

    /**
     * new_school_exists is also refreshed from each login and token-check response.
     */
    public void setNewSchoolExists(boolean data) {
        this.mEditor.putBoolean("new_school_exists", data);
        this.mEditor.commit();
    }

    public boolean isNewSchoolExists() {
        return this.mPref.getBoolean("new_school_exists", false);
    }

    public void setClassInitialInfoSeen(boolean data) {
        this.mEditor.putBoolean("class_initial_info_seen", data);
        this.mEditor.commit();
    }

    public boolean isClassInitialInfoSeen() {
        return this.mPref.getBoolean("class_initial_info_seen", false);
    }

    /**
     * A null date throws inside format. The exception is caught and printed, and the key is left
     * unchanged.
     */
    public void setClassRecommendationCheck(Date date) {
        // The 'Z' is literal text in the pattern; the time is written in UTC, as the server writes
        // this key, and classRecommendationCheck parses with the same pattern and zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        df.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            String updated_at = df.format(date);

            this.mEditor.putString("class_recommendation_check", updated_at);
            this.mEditor.commit();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the value written by setClassRecommendationCheck or copied from a login response. A
     * missing key gives an empty string that fails to parse, and then the current time is
     * returned. The same happens for any text not in this exact pattern, such as a timestamp
     * without milliseconds.
     */
    public Date classRecommendationCheck(){
        String updated_at = this.mPref.getString("class_recommendation_check", "");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        df.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            Date updatedAt = df.parse(updated_at);
            return updatedAt;
        } catch ( Exception e ) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * school_seen_info is also set from both login responses, where only a value of 1 reads as
     * true.
     */
    public boolean isSchoolSeenInfo() {
        return this.mPref.getBoolean("school_seen_info", false);
    }

    public void setSchoolSeenInfo(boolean data) {
        this.mEditor.putBoolean("school_seen_info", data);
        this.mEditor.commit();
    }

    public boolean isLingoFinderSeenInfo() {
        return this.mPref.getBoolean("lingo_finder_seen", false);
    }

    public void setLingoFinderSeenInfo(boolean data) {
        this.mEditor.putBoolean("lingo_finder_seen", data);
        this.mEditor.commit();
    }

    /**
     * Saved under InitialSharePostGuideSeen and false until set.
     */
    public boolean initialSharePostGuideSeen() {
        return this.mPref.getBoolean("InitialSharePostGuideSeen", false);
    }

    public void setInitialSharePostGuideSeen(boolean data) {
        this.mEditor.putBoolean("InitialSharePostGuideSeen", data);
        this.mEditor.commit();
    }

    public boolean isLingoFinderAlertSeen() {
        return this.mPref.getBoolean("LingoFinderAlertSeen", false);
    }

    public void setLingoFinderAlertSeen(boolean data) {
        this.mEditor.putBoolean("LingoFinderAlertSeen", data);
        this.mEditor.commit();
    }

    /**
     * One of three tutorial flags, for notebook, glass and lingo. Each uses its own key and reads
     * false until it is set.
     */
    public boolean isStudyflowNotebookTutorialSeen() {
        return this.mPref.getBoolean("StudyflowNotebookTutorialSeen", false);
    }

    public void setStudyflowNotebookTutorialSeen(boolean data) {
        this.mEditor.putBoolean("StudyflowNotebookTutorialSeen", data);
        this.mEditor.commit();
    }

    public boolean isStudyflowGlassTutorialSeen() {
        return this.mPref.getBoolean("StudyflowGlassTutorialSeen", false);
    }

    public void setStudyflowGlassTutorialSeen(boolean data) {
        this.mEditor.putBoolean("StudyflowGlassTutorialSeen", data);
        this.mEditor.commit();
    }

    public boolean isStudyflowLingoTutorialSeen() {
        return this.mPref.getBoolean("StudyflowLingoTutorialSeen", false);
    }

    public void setStudyflowLingoTutorialSeen(boolean data) {
        this.mEditor.putBoolean("StudyflowLingoTutorialSeen", data);
        this.mEditor.commit();
    }
}
