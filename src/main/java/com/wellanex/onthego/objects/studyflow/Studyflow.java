/*
 * Models a study flow record read from or sent to a JSON web service, and wraps each server call
 * that reads or changes one. The JSON constructor copies the flat server fields and derives three
 * linked views from them: a Topic, a GlassPad and a Notebook, which share the title, owner and
 * image. loadSentence later fills the pad and notebook from the topic's expressions. Instance
 * methods send requests through OTGHttpClient and update fields such as id, added, rate and
 * allLoaded inside the response handlers before calling the listener, so callers should read those
 * fields only after the callback. Static methods fetch lists of flows and build each entry with
 * the JSON constructor, and instances travel between Android components as a Parcelable.
 */
package com.wellanex.onthego.objects.studyflow;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Answer;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Studyflow implements Parcelable {
    private final static String TAG = "Studyflow";

    /**
     * -1 marks a flow that has never been saved. save relies on it to choose a create request over
     * an edit, and the create response replaces it. An id of 0 is treated as the daily archive by
     * isDailyArchive and by the JSON constructor.
     */
    private int id = -1;
    private int userId;
    private String username;
    private String userProfile;
    private String title;
    private String profileImage;
    private String comment;
    private String theme;
    private String language;
    private boolean isPublic;
    private int level;
    /**
     * Stored as an int. The JSON constructor uses it as an ordinal into Topic.LingoType, and
     * loadSentence appends each answer to its expression only when it is 0.
     */
    private int type;
    /**
     * Seeded from the list JSON and set again by loadMetaData, add and remove.
     */
    private boolean added;

    /**
     * Becomes true after a successful add and is otherwise only read from loadMetaData. remove
     * leaves it as it is.
     */
    private boolean prevAdded;
    /**
     * Both stay 0 until loadMetaData or setRate succeeds. Neither is written to a Parcel, so a
     * copy rebuilt through CREATOR has them back at 0.
     */
    private float avgRate;
    private float rate;

    /**
     * True only after loadMetaData has succeeded. Before that, avgRate, rate, added and prevAdded
     * hold defaults or values from the list JSON.
     */
    private boolean metadataAvailable = false;

    /**
     * Set by loadSentence once the pad and notebook hold sentences, and cleared by a successful
     * edit. Callers can use it to tell whether those views still match what the server holds.
     */
    private boolean allLoaded;

    /**
     * Three views of the same flow, built in the JSON constructor. Only lingo fetches expressions;
     * loadSentence copies the result into pad and notebook.
     */
    private Topic lingo;
    private GlassPad pad;
    private Notebook notebook;

    /**
     * Filled from the shared_users string and sent back as a plain id list by save. isShared,
     * isSharedToMe and sharedTarget read it.
     */
    private ArrayList<User> sharedUsers;

    /**
     * Filled from the shared_classes string. isSharedToMe and sharedTarget match it against the
     * class cache with contains.
     */
    private ArrayList<OTGClass> sharedClasses;

    /**
     * The flow's expressions. The list is empty until loadSentence or setSentences runs, and it is
     * the source for both save and obsceneCheck.
     */
    private ArrayList<Expression> sentences;

    /**
     * Callback for loadFlows. On failure all three collections are null and error is true.
     */
    public interface StudyflowLoaded {
        void onLoaded(ArrayList<Studyflow> flows, ArrayList<Studyflow> recommendations,
                      HashMap<String, ArrayList<Studyflow>> flowsForTheme, boolean error);
    }

    /**
     * Callback for the search and list loaders. flows is null whenever error is true, and
     * searchFlows with an empty key delivers an empty list.
     */
    public interface StudyflowSearched {
        void onLoaded(ArrayList<Studyflow> flows, boolean error);
    }

    /**
     * Callback for single-flow requests. success false with error false means the server answered
     * with a refusing code, or delete was called by someone other than the owner. error true means
     * the request failed, or (in obsceneCheck and loadSentence) the answer was unusable.
     */
    public interface StudyflowProcessListener {
        void onDone(final boolean success, final boolean error);
    }

    /**
     * Builds an unsaved flow for the editor, so id stays -1. Strings start empty rather than null
     * because save calls equals and startsWith on them. lingo, pad and notebook stay null, so
     * loadSentence and loadGlassSentences need a flow from the JSON constructor or a Parcel.
     */
    public Studyflow() {
        this.userId = 0;
        this.username = "";
        this.userProfile = "";
        this.title = "";
        this.profileImage = "";
        this.comment = "";
        this.theme = "";
        this.language = "";
        this.isPublic = false;
        this.level = 1;
        this.sharedUsers = new ArrayList<>();
        this.sharedClasses = new ArrayList<>();
        this.sentences = new ArrayList<>();
        this.prevAdded = false;
        this.allLoaded = false;
    }

    /**
     * Reads one flow object as the list endpoints return it. Metadata, ratings and sentences are
     * not part of it; the instance methods load those later.
     */
    public Studyflow(JSONObject jsonObject) {
        this.id = JsonUtils.getJSONInt(jsonObject, "id");
        this.userId = JsonUtils.getJSONInt(jsonObject, "user_id");
        this.username = JsonUtils.getJSONString(jsonObject, "username");
        this.userProfile = JsonUtils.getJSONString(jsonObject, "user_profile");
        this.title = JsonUtils.getJSONString(jsonObject, "title");
        this.profileImage = JsonUtils.getJSONString(jsonObject, "profile_image");
        this.comment = JsonUtils.getJSONString(jsonObject, "description");
        this.theme = JsonUtils.getJSONString(jsonObject, "theme");
        this.language = JsonUtils.getJSONString(jsonObject, "language");
        // is_public and is_added arrive as integers, and only exactly 1 counts as true.
        this.isPublic = JsonUtils.getJSONInt(jsonObject, "is_public") == 1;
        this.level = JsonUtils.getJSONInt(jsonObject, "level");
        this.type = JsonUtils.getJSONInt(jsonObject, "type");

        this.lingo = new Topic();

        // Each view gets its own server id from lingo_id, pad_id or notebook_id. Title, owner and
        // image are copied from the flow itself.
        this.lingo.setId(JsonUtils.getJSONInt(jsonObject, "lingo_id"));
        this.lingo.setTopic(this.title);
        this.lingo.setOrganization(this.username);
        this.lingo.setProfileImage(this.profileImage);
        this.lingo.setOwnerId(this.userId);
        // type must be a valid LingoType ordinal. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException here and aborts construction.
        this.lingo.setType(Topic.LingoType.values()[this.type]);
        this.lingo.setLanguage(this.language);
        // id 0 marks the daily archive, whose topic and pad titles are shown in upper case. For
        // example, a title "daily phrases" becomes "DAILY PHRASES".
        this.lingo.setDailyArchive(this.id == 0);
        this.lingo.setInOrder(true);

        //Using Daily Archive
        if (this.lingo.isDailyArchive()) {
            this.lingo.setTopic(this.lingo.getTopic().toUpperCase());
        }

        // The pad gets the same title, owner and image as the topic, plus the theme, which the
        // topic does not receive.
        this.pad = new GlassPad(this.title, GlassPad.BackgroundColor.Clear);

        this.pad.setId(JsonUtils.getJSONInt(jsonObject, "pad_id"));
        this.pad.setTitle(this.title);
        this.pad.setUserId(this.userId);
        this.pad.setUsername(this.username);
        this.pad.setTheme(this.theme);
        this.pad.setProfileImage(this.profileImage);
        this.pad.setDailyArchive(this.id == 0);

        //Using Daily Archive
        if (this.pad.isDailyArchive()) {
            this.pad.setTitle(this.pad.getTitle().toUpperCase());
        }

        this.notebook = new Notebook();

        this.notebook.setId(JsonUtils.getJSONInt(jsonObject, "notebook_id"));
        this.notebook.setUserId(this.userId);
        this.notebook.setUsername(this.username);
        this.notebook.setProfileImage(this.profileImage);
        this.notebook.setTitle(this.title);

        //Using Daily Archive
        if (this.notebook.isDailyArchive()) {
            this.notebook.setTitle(this.notebook.getTitle().toUpperCase());
        }

        this.sharedUsers = new ArrayList<>();

        // shared_users is one string of entries separated by '|'. Each entry is an integer id, a
        // comma, then a display name. Splitting with a limit of 2 keeps any further commas inside
        // the name, so "5,first|9,second, part" gives user 5 "first" and user 9 "second, part". An
        // empty string yields no users, while an id that is not an integer makes parseInt throw
        // out of the constructor.
        String sharedUsersString = JsonUtils.getJSONString(jsonObject, "shared_users");

        if (!sharedUsersString.equals("")) {
            // '|' is a regex metacharacter, so it is escaped for split.
            for (String userPairString : sharedUsersString.split("\\|")) {
                String[] userPair = userPairString.split(",", 2);

                User user = new User();
                user.setId(Integer.parseInt(userPair[0]));
                user.setName(userPair[1]);

                this.sharedUsers.add(user);
            }
        }

        this.sharedClasses = new ArrayList<>();

        // shared_classes uses the same "id,name|id,name" format. Each pair is wrapped in a small
        // JSON object so that OTGClass can be built through its JSON constructor.
        String sharedClassesString = JsonUtils.getJSONString(jsonObject, "shared_classes");

        if (!sharedClassesString.equals("")) {
            for (String classPairString : sharedClassesString.split("\\|")) {
                String[] classPair = classPairString.split(",", 2);

                JSONObject classInfo = new JSONObject();
                JsonUtils.putDataToJson(classInfo, "id", Integer.parseInt(classPair[0]));
                JsonUtils.putDataToJson(classInfo, "name", classPair[1]);

                OTGClass otgClass = new OTGClass(classInfo);

                this.sharedClasses.add(otgClass);
            }
        }

        this.sentences = new ArrayList<>();

        // is_added seeds added before metadata is loaded, and the other three flags start false.
        this.added = JsonUtils.getJSONInt(jsonObject, "is_added") == 1;

        this.prevAdded = false;

        this.metadataAvailable = false;

        this.allLoaded = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to either method must
     * be mirrored in the other, or every later field is read from the wrong position. lingo,
     * notebook and the three lists travel as Serializable; the pad travels as a Parcelable.
     */
    protected Studyflow(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        username = in.readString();
        userProfile = in.readString();
        title = in.readString();
        profileImage = in.readString();
        comment = in.readString();
        theme = in.readString();
        language = in.readString();
        isPublic = in.readInt() == 1;
        level = in.readInt();
        type = in.readInt();
        lingo = (Topic) in.readSerializable();
        pad = in.readParcelable(GlassPad.class.getClassLoader());
        notebook = (Notebook) in.readSerializable();
        // The unchecked casts rely on writeToParcel having written these fields as ArrayList
        // instances.
        sharedUsers = (ArrayList) in.readSerializable();
        sharedClasses = (ArrayList) in.readSerializable();
        sentences = (ArrayList) in.readSerializable();
        added = in.readInt() == 1;
        prevAdded = in.readInt() == 1;
        metadataAvailable = in.readInt() == 1;
        allLoaded = in.readInt() == 1;
    }

    /**
     * Required by the Parcelable contract, so Android can rebuild flows stored in Intents and
     * Bundles.
     */
    public static final Creator<Studyflow> CREATOR = new Creator<Studyflow>() {
        @Override
        public Studyflow createFromParcel(Parcel in) {
            return new Studyflow(in);
        }

        @Override
        public Studyflow[] newArray(int size) {
            return new Studyflow[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract that the Parcel constructor reads back. avgRate and
        // rate are not written.
        parcel.writeInt(this.id);
        parcel.writeInt(this.userId);
        parcel.writeString(this.username);
        parcel.writeString(this.userProfile);
        parcel.writeString(this.title);
        parcel.writeString(this.profileImage);
        parcel.writeString(this.comment);
        parcel.writeString(this.theme);
        parcel.writeString(this.language);
        parcel.writeInt((this.isPublic ? 1 : 0));
        parcel.writeInt(this.level);
        parcel.writeInt(this.type);
        parcel.writeSerializable(this.lingo);
        parcel.writeParcelable(this.pad, i);
        parcel.writeSerializable(this.notebook);
        parcel.writeSerializable(this.sharedUsers);
        parcel.writeSerializable(this.sharedClasses);
        parcel.writeSerializable(this.sentences);
        parcel.writeInt(this.added ? 1 : 0);
        parcel.writeInt(this.prevAdded ? 1 : 0);
        parcel.writeInt(this.metadataAvailable ? 1 : 0);
        parcel.writeInt(this.allLoaded ? 1 : 0);
    }

    /**
     * Two flows are equal when their ids match, so a list lookup finds a reloaded copy of the same
     * flow. All unsaved flows share id -1 and therefore compare equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Studyflow)) {
            return false;
        }

        return ((Studyflow) o).getId() == this.id;
    }

    /**
     * Compares the flow's owner with the user id stored in the app preferences. delete refuses any
     * flow for which this is false.
     */
    public boolean isMyFlow(Context context) {
        UserPref userPref = new UserPref(context);
        return this.userId == userPref.getUserId();
    }

    /**
     * True when the flow lists at least one user or one class. The lists may name users other than
     * the current one.
     */
    public boolean isShared() {
        return this.sharedUsers.size() > 0 || this.sharedClasses.size() > 0;
    }

    /**
     * Checks whether the current user is listed in sharedUsers, or whether any class in the class
     * cache appears in sharedClasses. The cache is read before the isShared shortcut, so a flow
     * with no sharing still pays for that lookup. Class matching depends on OTGClass equality
     * through contains.
     */
    public boolean isSharedToMe(Context context) {
        UserPref userPref = new UserPref(context);
        int userId = userPref.getUserId();

        ClassCacheManager ccm = new ClassCacheManager(context);
        ArrayList<OTGClass> classes = ccm.getallCachedClasses();

        if (!this.isShared()) {
            return false;
        }

        // Either loop can set the flag. The class loop still runs after a user has already
        // matched.
        boolean flag = false;

        for (User user: this.sharedUsers) {
            if (user.getId() == userId) {
                flag = true;
                break;
            }
        }

        for (OTGClass classForStudyflow: classes) {
            if (this.sharedClasses.contains(classForStudyflow)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public boolean isDailyArchive() {
        return this.id == 0;
    }

    /**
     * Returns a label for how the flow reached the current user, or an empty string when it was
     * not shared to them. A direct listing gives "By " plus the listed name of the matching user;
     * otherwise the result is "Via " plus the first matching cached class's name. For example,
     * with current user 9 listed as "second", the label is "By second".
     */
    public String sharedTarget(Context context) {
        if (!isSharedToMe(context)) {
            return "";
        }

        UserPref userPref = new UserPref(context);
        int userId = userPref.getUserId();

        ClassCacheManager ccm = new ClassCacheManager(context);
        ArrayList<OTGClass> classes = ccm.getallCachedClasses();

        // The direct-user loop runs first, so a flow shared both ways reports "By", not "Via".
        for (User user: this.sharedUsers) {
            if (user.getId() == userId) {
                return "By " + user.getName();
            }
        }

        for (OTGClass classForStudyflow: classes) {
            if (this.sharedClasses.contains(classForStudyflow)) {
                return "Via " + classForStudyflow.getName();
            }
        }

        // isSharedToMe has just found a match, so this line is reached only if the cache or lists
        // changed between the two reads.
        return "";
    }

    /**
     * Flattens the expressions into one JSON array of strings and posts it to the sentence filter
     * endpoint. For each expression the array holds its text, its native form, then the English
     * and native text of every answer. The listener gets success true only for code "00" with data
     * equal to 1. Any other code reports error true, just as a transport failure does.
     */
    public void obsceneCheck(Context context, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        JSONArray sentences = new JSONArray();

        // A failure while reading one expression is logged and skipped, and any strings already
        // added for that expression stay in the array.
        for (Expression expression: this.sentences) {
            try {
                sentences.put(expression.getExpression());
                sentences.put(expression.getNativeExpression());

                for (Answer answer: expression.getAnswers()) {
                    sentences.put(answer.getEnglish());
                    sentences.put(answer.getNativeAnswer());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent as a JSON string inside the form parameters from Macros.createParams, which every
        // request in this class starts from.
        params.put("sentences", sentences.toString());

        otgHttpClient.post(
                context,
                "https://api.learning-service.example:5000/lingo/filter_sentences",
                params,
                new OTGJsonHttpResponseHandler() {
                    // Request failures land here. errorResponse is null when no JSON body came
                    // back, hence the check before logging.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        super.onSuccess(statusCode, headers, response);

                        // getResultCode returns a string array, and its second element is the code
                        // every handler here tests. "00" is the success value.
                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            boolean data = JsonUtils.getJSONInt(response, "data") == 1;

                            completion.onDone(data, false);
                        }
                        else {
                            completion.onDone(false, true);
                        }
                    }
                }
        );
    }

    /* Getters & Setters */
    public int getId() {
        return id;
    }

    /**
     * Changing the id redirects every later request, and switches save between create (-1) and
     * edit (anything else).
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Topic getLingo() {
        return lingo;
    }

    public GlassPad getPad() {
        return pad;
    }

    public Notebook getNotebook() {
        return notebook;
    }

    public ArrayList<Expression> getSentences() {
        return sentences;
    }

    /**
     * Replaces the list that save and obsceneCheck read. The pad and notebook are not rebuilt from
     * it.
     */
    public void setSentences(ArrayList<Expression> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<User> getSharedUsers() {
        return sharedUsers;
    }

    public void setSharedUsers(ArrayList<User> sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    public ArrayList<OTGClass> getSharedClasses() {
        return sharedClasses;
    }

    public void setSharedClasses(ArrayList<OTGClass> sharedClasses) {
        this.sharedClasses = sharedClasses;
    }

    public float getAvgRate() {
        return avgRate;
    }

    public float getRate() {
        return rate;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isPrevAdded() {
        return prevAdded;
    }

    public boolean isMetadataAvailable() {
        return metadataAvailable;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    /* Wrapper methods */
    public void add(Context context, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.post(
                context,
                "https://api.learning-service.example:5000/study_flow/add/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00") || errorCode[1].equals("01")) {
                            Studyflow.this.added = true;
                            Studyflow.this.prevAdded = true;

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Sends a DELETE to the same path that add posts to. Only "00" counts as success and clears
     * added. prevAdded is kept, so a flow removed after being added still reads as previously
     * added.
     */
    public void remove(Context context, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.delete(
                "https://api.learning-service.example:5000/study_flow/add/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            Studyflow.this.added = false;

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Sends the user's rating as a string parameter. On "00" the local rate takes the sent value
     * and avgRate takes the server's new average from data. For example, sending 4 with data 3.5
     * leaves rate 4.0 and avgRate 3.5.
     */
    public void setRate(Context context, final int rate, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("rate", String.valueOf(rate));

        otgHttpClient.put(
                context,
                "https://api.learning-service.example:5000/study_flow/rate/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            Studyflow.this.rate = rate;
                            Studyflow.this.avgRate = (float) JsonUtils.getJSONFloat(response, "data");

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Deletes the flow on the server. Only the owner may do this: for anyone else the listener is
     * called at once with (false, false) and no request is sent. Local fields are not changed on
     * success, so callers must drop the instance themselves.
     */
    public void delete(Context context, final StudyflowProcessListener completion) {
        if (!isMyFlow(context)) {
            completion.onDone(false, false);

            return;
        }

        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.delete(
                "https://api.learning-service.example:5000/study_flow/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Creates or updates the flow in one request, sending every editable field, its expressions
     * and its sharing lists. A flow with id -1 is posted as new and takes its id and image from
     * the response. Any other id goes through edit with the same parameters.
     */
    public void save(Context context, final StudyflowProcessListener completion) {
        // An empty or null theme is replaced with a default before sending, and the change stays
        // on the instance.
        if (this.theme == null || this.theme.equals("")) {
            this.theme = "Everyday Expression";
        }

        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("title", this.title);
        params.put("theme", this.theme);
        params.put("is_public", this.isPublic ? "1" : "0");
        params.put("description", this.comment);
        params.put("type", String.valueOf(this.type));
        params.put("level", String.valueOf(this.level));

        // Only a local image is uploaded. A value starting with "http" is left out of the request,
        // as is an empty one. An encoding failure is logged, the image is skipped and the rest of
        // the flow still saves.
        if (!this.profileImage.equals("") && !this.profileImage.startsWith("http")) {
            try {
                params.put("profile_image", Utils.imageToBase64(this.profileImage, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each expression is sent as its dictionaryRepresentation. One that throws is left out of
        // the array.
        JSONArray expressions = new JSONArray();

        for (Expression expression: this.getSentences()) {
            try {
                expressions.put(expression.dictionaryRepresentation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("expressions", expressions.toString());

        // Only ids are sent for shared users and classes. The names parsed in the JSON constructor
        // are used only for display.
        JSONArray sharedUsers = new JSONArray();

        for (User user: this.sharedUsers) {
            try {
                sharedUsers.put(user.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("shared_users", sharedUsers.toString());

        JSONArray sharedClasses = new JSONArray();

        for (OTGClass otgClass: this.sharedClasses) {
            try {
                sharedClasses.put(otgClass.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("shared_classes", sharedClasses.toString());

        // The parameters are fully built before this branch, so create and edit send the same
        // payload.
        if (this.id != -1) {
            edit(context, params, completion);

            return;
        }

        otgHttpClient.post(
                context,
                "https://api.learning-service.example:5000/study_flow",
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            JSONObject data = JsonUtils.getJsonObject(response, "data");

                            // The new id replaces -1, so a second save on this instance becomes an
                            // edit.
                            Studyflow.this.id = JsonUtils.getJSONInt(data, "id");
                            // The server's image value replaces the local path. If it starts with
                            // "http", the next save skips the upload.
                            Studyflow.this.profileImage = JsonUtils.getJSONString(data, "profile_image");

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * PUTs already prepared parameters to the flow's own path. On "00" it refreshes profileImage
     * and clears allLoaded, because the saved expressions may now differ from what the pad and
     * notebook hold.
     */
    private void edit(Context context, RequestParams params, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();

        otgHttpClient.put(
                context,
                "https://api.learning-service.example:5000/study_flow/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            JSONObject data = JsonUtils.getJsonObject(response, "data");

                            Studyflow.this.profileImage = JsonUtils.getJSONString(data, "profile_image");
                            Studyflow.this.allLoaded = false;

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Asks the topic to fetch its expressions, then rebuilds the flow's sentences and the pad and
     * notebook contents from them. Notebook sentences are numbered from 1 in list order. A null
     * list from the topic reports (false, true) and leaves every view as it was.
     */
    public void loadSentence(Context context, final StudyflowProcessListener completion) {
        this.lingo.loadExpressions(context, new Expression.OnExpressionLoaded() {
            @Override
            public void loaded(List<Expression> expressions) {
                if (expressions == null) {
                    completion.onDone(false, true);

                    return;
                }

                // The topic and the flow each get their own copy, so later changes to one list do
                // not appear in the other.
                Studyflow.this.lingo.setExpressions(new ArrayList<>(expressions));
                Studyflow.this.sentences = new ArrayList<>(expressions);

                ArrayList<GlassNote> notes = new ArrayList<>();
                ArrayList<MySentence> sentences = new ArrayList<>();
                int sentenceId = 1;

                for (Expression expression: expressions) {
                    String original = expression.getExpression();
                    String translated = expression.getNativeExpression();

                    // For type 0, each sentence is shown with its first answer appended, and the
                    // separator depends on the ending. After '.', '!' or '?' a space is added;
                    // after one of those followed by a space, nothing is added; otherwise ". " is
                    // inserted. So "How are you?" with answer "Fine" gives "How are you? Fine",
                    // and "Hello" with "World" gives "Hello. World". Each expression needs at
                    // least one answer, or get(0) throws.
                    if (Studyflow.this.type == 0) {
                        if (original.endsWith(".")) {
                            original += " " + expression.getAnswers().get(0).getEnglish();
                        }
                        else if (original.endsWith(". ")) {
                            original += expression.getAnswers().get(0).getEnglish();
                        }
                        else if (original.endsWith("!")) {
                            original += " " + expression.getAnswers().get(0).getEnglish();
                        }
                        else if (original.endsWith("! ")) {
                            original += expression.getAnswers().get(0).getEnglish();
                        }
                        else if (original.endsWith("?")) {
                            original += " " + expression.getAnswers().get(0).getEnglish();
                        }
                        else if (original.endsWith("? ")) {
                            original += expression.getAnswers().get(0).getEnglish();
                        }
                        else {
                            original += ". " + expression.getAnswers().get(0).getEnglish();
                        }

                        // The native text gets the same treatment, using the first answer's native
                        // form.
                        if (translated.endsWith(".")) {
                            translated += " " + expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else if (translated.endsWith(". ")) {
                            translated += expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else if (translated.endsWith("!")) {
                            translated += " " + expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else if (translated.endsWith("! ")) {
                            translated += expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else if (translated.endsWith("?")) {
                            translated += " " + expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else if (translated.endsWith("? ")) {
                            translated += expression.getAnswers().get(0).getNativeAnswer();
                        }
                        else {
                            translated += ". " + expression.getAnswers().get(0).getNativeAnswer();
                        }
                    }

                    // Pad notes and notebook sentences receive the same text pair. For types other
                    // than 0 it is the expression exactly as fetched.
                    GlassNote glassNote = new GlassNote();
                    glassNote.setNote(original);
                    glassNote.setTranslation(translated);

                    notes.add(glassNote);

                    MySentence mySentence = new MySentence();
                    mySentence.setId(sentenceId++);
                    mySentence.setOriginal(original);
                    mySentence.setTranslated(translated);

                    sentences.add(mySentence);
                }

                // The pad and notebook are replaced only after every expression is processed, and
                // allLoaded is set last, just before the listener runs.
                Studyflow.this.notebook.setSentences(sentences);
                Studyflow.this.pad.setNotes(notes);
                Studyflow.this.allLoaded = true;

                completion.onDone(true, false);
            }
        });
    }

    /**
     * Fetches the per-user values missing from the list response: average rating, the user's own
     * rating and the two added flags. On "00" it sets metadataAvailable and overwrites all four
     * fields; on any other code nothing changes.
     */
    public void loadMetaData(Context context, final StudyflowProcessListener completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/meta/" + this.id,
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            Studyflow.this.metadataAvailable = true;

                            JSONObject data = JsonUtils.getJsonObject(response, "data");

                            Studyflow.this.avgRate = (float) JsonUtils.getJSONFloat(data, "average_rate");
                            Studyflow.this.rate = (float) JsonUtils.getJSONFloat(data, "rate");
                            Studyflow.this.added = JsonUtils.getJSONInt(data, "is_added") == 1;
                            Studyflow.this.prevAdded = JsonUtils.getJSONInt(data, "is_prev_added") == 1;

                            completion.onDone(true, false);
                        }
                        else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the flow's pad notes from a separate endpoint and replaces the pad's notes with
     * them, in response order. Unlike loadSentence, it does not touch sentences, the notebook or
     * allLoaded.
     */
    public void loadGlassSentences(Context context, final StudyflowProcessListener completion) {
        final WeakReference<Studyflow> weakSelf = new WeakReference<>(this);

        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("flow_id", String.valueOf(this.id));

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/glass_sentences",
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        completion.onDone(false, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            JSONArray data = JsonUtils.getJSONArray(response, "data");
                            ArrayList<GlassNote> notes = new ArrayList<>();

                            for (int i = 0; i < data.length(); ++i) {
                                JSONObject object = JsonUtils.getJSONObjectFromArray(data, i);
                                GlassNote note = new GlassNote(object);

                                // Each note's file_url is stored as its male file URL. This is in
                                // addition to whatever the GlassNote JSON constructor reads from
                                // the same object.
                                note.setMaleFileUrl(JsonUtils.getJSONString(object, "file_url"));

                                notes.add(note);
                            }

                            weakSelf.get().pad.setNotes(notes);

                            completion.onDone(true, false);
                        } else {
                            completion.onDone(false, false);
                        }
                    }
                }
        );
    }

    /**
     * Loads the flow's comments in response order and passes them to a Comment.CommentLoaded
     * listener. comments is null whenever error is true, including for a non-"00" code.
     */
    public void loadComments(Context context, final Comment.CommentLoaded completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("flow_id", String.valueOf(this.id));

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/comment",
                params,
                new OTGJsonHttpResponseHandler() {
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

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            JSONArray data = JsonUtils.getJSONArray(response, "data");
                            ArrayList<Comment> comments = new ArrayList<>();

                            for (int i = 0; i < data.length(); ++i) {
                                comments.add(new Comment(JsonUtils.getJSONObjectFromArray(data, i)));
                            }

                            completion.onLoaded(comments, false);
                        } else {
                            completion.onLoaded(null, true);
                        }
                    }
                }
        );
    }

    /* Static methods */
    public static void loadFlows(Context context, final StudyflowLoaded completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow",
                params,
                new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();

                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        // On any failure all three arguments are null, so callers must check error
                        // before using them.
                        completion.onLoaded(null, null, null, true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            JSONObject themedFlows = JsonUtils.getJsonObject(response, "themed_flows");
                            HashMap<String, ArrayList<Studyflow>> flowsForTheme = new HashMap<>();

                            // The map is filled by walking the object's keys, but HashMap does not
                            // keep that order, so callers that need a fixed theme order must sort
                            // the keys.
                            Iterator<String> themeIterator = themedFlows.keys();

                            while (themeIterator.hasNext()) {
                                String theme = themeIterator.next();
                                JSONArray flowsInTheme = JsonUtils.getJSONArray(themedFlows, theme);
                                ArrayList<Studyflow> flows = new ArrayList<>();

                                for (int i = 0; i < flowsInTheme.length(); ++i) {
                                    flows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(flowsInTheme, i)));
                                }

                                flowsForTheme.put(theme, flows);
                            }

                            ArrayList<Studyflow> originalFlows = new ArrayList<>();

                            JSONArray mainFlows = JsonUtils.getJSONArray(response, "data");

                            for (int i = 0; i < mainFlows.length(); ++i) {
                                originalFlows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(mainFlows, i)));
                            }

                            ArrayList<Studyflow> recommendations = new ArrayList<>();

                            JSONArray recommendationsData = JsonUtils.getJSONArray(response, "recommendations");

                            for (int i = 0; i < recommendationsData.length(); ++i) {
                                recommendations.add(new Studyflow(JsonUtils.getJSONObjectFromArray(recommendationsData, i)));
                            }

                            completion.onLoaded(originalFlows, recommendations, flowsForTheme, false);
                        }
                        else {
                            completion.onLoaded(null, null, null, true);
                        }
                    }
                }
        );
    }

    /**
     * An empty key answers at once with an empty list and no error, without sending a request.
     * Otherwise the key is sent as search_key and each result becomes a flow.
     */
    public static void searchFlows(Context context, String key, final StudyflowSearched completion) {
        if (key.equals("")) {
            completion.onLoaded(new ArrayList<Studyflow>(), false);

            return;
        }

        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("search_key", key);

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/search",
                params,
                new OTGJsonHttpResponseHandler() {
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

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            ArrayList<Studyflow> flows = new ArrayList<>();

                            JSONArray data = JsonUtils.getJSONArray(response, "data");

                            for (int i = 0; i < data.length(); ++i) {
                                flows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(data, i)));
                            }

                            completion.onLoaded(flows, false);
                        }
                        else {
                            completion.onLoaded(null, true);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the current user's flows from the repetition endpoint. numOfPosts and limitPosts are
     * sent as strings under num_of_posts and limit_posts. Results and failures are reported as in
     * searchFlows.
     */
    public static void loadMyFlows(Context context, int numOfPosts, int limitPosts, final StudyflowSearched completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        params.put("num_of_posts", String.valueOf(numOfPosts));
        params.put("limit_posts", String.valueOf(limitPosts));

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/my_repetition",
                params,
                new OTGJsonHttpResponseHandler() {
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

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            ArrayList<Studyflow> flows = new ArrayList<>();

                            JSONArray data = JsonUtils.getJSONArray(response, "data");

                            for (int i = 0; i < data.length(); ++i) {
                                flows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(data, i)));
                            }

                            completion.onLoaded(flows, false);
                        }
                        else {
                            completion.onLoaded(null, true);
                        }
                    }
                }
        );
    }

    /**
     * Lists the flows for one class, with the class id as the last path segment. Results and
     * failures are reported as in searchFlows.
     */
    public static void loadFlowsForClass(Context context, int classId, final StudyflowSearched completion) {
        OTGHttpClient otgHttpClient = new OTGHttpClient();
        RequestParams params = com.wellanex.onthego.utils.Macros.createParams(context);

        otgHttpClient.get(
                context,
                "https://api.learning-service.example:5000/study_flow/class/" + classId,
                params,
                new OTGJsonHttpResponseHandler() {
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

                        String[] errorCode = JsonUtils.getResultCode(response);

                        if (errorCode[1].equals("00")) {
                            ArrayList<Studyflow> flows = new ArrayList<>();

                            JSONArray data = JsonUtils.getJSONArray(response, "data");

                            for (int i = 0; i < data.length(); ++i) {
                                flows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(data, i)));
                            }

                            completion.onLoaded(flows, false);
                        }
                        else {
                            completion.onLoaded(null, true);
                        }
                    }
                }
        );
    }
}
