/*
 * Models a lingo topic, which is a titled set of expressions with an owner, a level, tags and
 * lists of users and classes it is shared with, and wraps every server call made about it. Server
 * rows become objects through the JSON constructor, which delegates to the full positional
 * constructor and then unpacks the pipe-separated sharing strings. Instance methods either send
 * the topic's own fields (save, edit) or act on its id (rate, favorite, delete, reviews, unshare).
 * When the result code is "00", some of them update a local field such as id, rate, isFavorite or
 * reviewCount before calling the listener. Static loaders fetch lists of topics, and loadTopics
 * shows cached topics first and caches fresh results when there is no search key.
 */
package com.wellanex.onthego.objects.lingo;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.LingoTopicCacheManager;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Serializable {
    /**
     * Pins the serialization version so that topics serialized by one build can still be read by
     * another build while the fields stay compatible.
     */
    private static final long serialVersionUID = -3864593243829180604L;
    /**
     * Defaults to -1 in the no-argument constructor and is replaced by the server's topic_id after
     * a successful save; every id-based URL below formats this value into its path.
     */
    private int id;
    private int ownerId;
    private String profileImage;
    private String topic;
    private String organization;
    private String theme;
    private int level;
    private String language;
    private boolean isPublic;
    /**
     * Crosses the wire as the enum ordinal: the JSON constructor indexes values() with it and
     * save/edit send type.ordinal().
     */
    private LingoType type;
    private boolean isDailyArchive;
    private boolean isFavorite;
    /**
     * Read with optDouble and a default of 0, so a row without a rate gives 0.0; setRate changes
     * it only after the server accepts the new value.
     */
    private float rate;
    /**
     * Has no setter and no constructor parameter; only the JSON constructor fills it, so topics
     * built any other way keep 0.
     */
    private int flowId;
    private int reviewCount;
    private boolean inOrder;

    /**
     * Built from a comma-separated string by the positional constructor and sent back as a JSON
     * array of strings by save and edit.
     */
    private ArrayList<String> tags;

    /**
     * No constructor fills this list, so callers must call setExpressions before obsceneCheck,
     * save or edit, because each of them iterates it.
     */
    private ArrayList<Expression> expressions;

    /**
     * Holds users built from only an id and a name; save and edit send just the ids back to the
     * server.
     */
    private ArrayList<User> sharedUsers;
    private ArrayList<OTGClass> sharedClasses;

    private static final String TAG = "Lingo Topic";

    /**
     * Base URL that every request in this class appends its endpoint path to, for example
     * "lingo/42/rate".
     */
    private static final String API_HOST = "https://api.lingo-server.example:5000/";

    /**
     * Declaration order is part of the wire format, because the server's integer type is used as
     * an index into values(): 0 is Conversation and 1 is Repetition. Reordering or inserting
     * constants would change the meaning of stored topics.
     */
    public enum LingoType {
        Conversation,
        Repetition;
    }

    /**
     * Prepares a new, unsaved topic: id -1, private, Conversation type, and empty tag and sharing
     * lists that save can iterate without null checks. Theme is left null, and save replaces that
     * with its default.
     */
    public Topic() {
        id = -1;
        isPublic = false;
        tags = new ArrayList<>();
        type = LingoType.Conversation;
        sharedUsers = new ArrayList<>();
        sharedClasses = new ArrayList<>();
    }

    /**
     * Sets only identity, display and favorite fields, marks the topic as in order, and creates
     * empty sharing lists so that isShared can run.
     */
    public Topic(int id, int ownerId, String profileImage, String topic, String organization, String language,
                 boolean favorite) {
        this.id = id;
        this.ownerId = ownerId;
        this.profileImage = profileImage;
        this.topic = topic;
        this.organization = organization;
        this.language = language;
        isFavorite = favorite;
        inOrder = true;

        sharedUsers = new ArrayList<>();
        sharedClasses = new ArrayList<>();
    }

    public Topic(int id, int ownerId, String profileImage, String topic, String organization, String theme, String language, boolean isPublic, int type, boolean isDailyArchive,
                 boolean isFavorite, float rate, String tags, int reviewCount, int level, boolean inOrder) {
        this.id = id;
        this.ownerId = ownerId;
        this.profileImage = profileImage;
        this.topic = topic;
        this.organization = organization;
        this.theme = theme;
        this.level = level;
        this.language = language;
        this.isPublic = isPublic;
        // Maps the integer type onto the enum by position, so 1 gives Repetition; an index outside
        // 0..1 throws ArrayIndexOutOfBoundsException.
        this.type = LingoType.values()[type];
        this.isDailyArchive = isDailyArchive;
        this.isFavorite = isFavorite;
        this.rate = rate;

        this.inOrder = inOrder;

        this.tags = new ArrayList<>();
        // An empty string yields no tags. Otherwise split drops trailing empty pieces but keeps
        // surrounding spaces, so "a,b," becomes ["a","b"] and "a, b" becomes ["a"," b"].
        if (!tags.equals("")) {
            String[] tagList = tags.split(",");
            for (String tag : tagList)
                this.tags.add(tag);
        }
        this.reviewCount = reviewCount;

        sharedUsers = new ArrayList<>();
        sharedClasses = new ArrayList<>();
    }

    /**
     * Reads each column through JsonUtils, treats integer flags as true only when they equal 1,
     * and takes the language from "base_language". The sharing lists and flowId are filled after
     * delegation because the positional constructor has no parameters for them.
     */
    public Topic(JSONObject topic) {
        this(JsonUtils.getJSONInt(topic, "id"), JsonUtils.getJSONInt(topic, "owner_id"), JsonUtils.getJSONString(topic, "profile_image"),
                JsonUtils.getJSONString(topic, "topic"), JsonUtils.getJSONString(topic, "organization"),
                JsonUtils.getJSONString(topic, "theme"), JsonUtils.getJSONString(topic, "base_language"),
                JsonUtils.getJSONInt(topic, "is_public") == 1, JsonUtils.getJSONInt(topic, "type"),
                JsonUtils.getJSONInt(topic, "is_my_daily_archive") == 1, JsonUtils.getJSONInt(topic, "is_favorite") == 1,
                (float) topic.optDouble("rate", 0), JsonUtils.getJSONString(topic, "tags"), JsonUtils.getJSONInt(topic, "review_count"),
                JsonUtils.getJSONInt(topic, "level"), JsonUtils.getJSONInt(topic, "in_order") == 1);

        // Shared users arrive as "id,name|id,name|..."
        String sharedUsersString = JsonUtils.getJSONString(topic, "shared_users");
        // An empty field leaves the list that the delegated constructor created empty. A value
        // such as "7,Ann|9,Bo" gives two users with ids 7 and 9.
        if (!sharedUsersString.equals("")) {
            String[] users = sharedUsersString.split("\\|");
            for (int i = 0; i < users.length; i++) {
                // The limit of 2 splits only at the first comma, so "7,Lee, Jr." gives id 7 and
                // the name "Lee, Jr.". An entry without a comma makes user[1] throw, and a
                // non-numeric id makes parseInt throw NumberFormatException.
                String[] user = users[i].split(",", 2);

                User usr = new User();
                usr.setId(Integer.parseInt(user[0]));
                usr.setName(user[1]);
                sharedUsers.add(usr);
            }
        }

        // Uses the same "id,name|id,name" format as the users field, but each entry is wrapped in
        // a small JSONObject with id and name so it can go through OTGClass's JSON constructor.
        String sharedClassesString = JsonUtils.getJSONString(topic, "shared_classes");
        if (!sharedClassesString.equals("")) {
            String[] classes = sharedClassesString.split("\\|");
            for (int i = 0; i < classes.length; i++) {
                String[] c = classes[i].split(",", 2);
                JSONObject obj = new JSONObject();
                JsonUtils.putDataToJson(obj, "id", Integer.parseInt(c[0]));
                JsonUtils.putDataToJson(obj, "name", c[1]);

                OTGClass otgc = new OTGClass(obj);
                sharedClasses.add(otgc);
            }
        }

        flowId = JsonUtils.getJSONInt(topic, "flow_id");
    }

    /**
     * Compares ids only, so two copies of the same server topic with different local edits are
     * equal, and so are any two unsaved topics that both still have id -1.
     */
    public boolean equals(Object otherTopic) {
        return otherTopic instanceof Topic && ((Topic) otherTopic).id == id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization() {
        return this.organization;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return this.theme;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Maps 0, 1 and 2 to Basic, Intermediate and Advanced; any other value, for example 5 or -1,
     * also shows as Basic.
     */
    public String getLevelString() {
        String retval = "";
        switch (level) {
            case 0:
                retval = "Basic";
                break;
            case 1:
                retval = "Intermediate";
                break;
            case 2:
                retval = "Advanced";
                break;
            default:
                retval = "Basic";
                break;
        }

        return retval;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public LingoType getType() {
        return type;
    }

    public void setType(LingoType type) {
        this.type = type;
    }

    public boolean isDailyArchive() {
        return this.isDailyArchive;
    }

    public void setDailyArchive(boolean dailyArchive) {
        this.isDailyArchive = dailyArchive;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public float getRate() {
        return this.rate;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public boolean isInOrder() {
        return inOrder;
    }

    public void setInOrder(boolean inOrder) {
        this.inOrder = inOrder;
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

    /**
     * Compares the topic's owner with the user id stored in preferences. Any exception while
     * reading the preferences is printed and the method returns false, so the topic is then
     * treated as someone else's.
     */
    public boolean isMyNotebook(Context context) {
        try {
            UserPref pref = new UserPref(context);
            int userId = pref.getUserId();

            return ownerId == userId;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A single shared user or a single shared class is enough to count the topic as shared.
     */
    public boolean isShared() {
        return sharedUsers.size() > 0 || sharedClasses.size() > 0;
    }

    public int getFlowId() {
        return flowId;
    }

    /**
     * Flattens every expression into one JSON array in a fixed order: its text, its native text,
     * then the English and native text of each answer. One expression with two answers therefore
     * adds six entries. If an exception is thrown partway through an expression, the entries
     * already added stay and the rest of that expression is skipped.
     */
    public void obsceneCheck(final Context context, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        JSONArray sentences = new JSONArray();
        for (Expression expression : expressions) {
            try {
                sentences.put(expression.getExpression());
                sentences.put(expression.getNativeExpression());
                for (Answer answer : expression.getAnswers()) {
                    sentences.put(answer.getEnglish());
                    sentences.put(answer.getNativeAnswer());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("sentences", sentences.toString());

        // Reuses OnTopicProcessListener with a different meaning: here the first flag reports
        // whether the text is obscene, not whether the call succeeded.
        client.post(context, API_HOST + "lingo/filter_sentences", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                // A transport failure reports "not obscene" but sets failed, so callers must check
                // the second flag before trusting the first.
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                super.onSuccess(statusCode, headers, response);

                // Only the second element of the result-code array decides the branch, and "00"
                // leads to the success path here as in every other handler in this class.
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    // The server's data field equal to 1 marks the sentences as obscene; any other
                    // value counts as acceptable.
                    boolean isObscene = JsonUtils.getJSONInt(response, "data") == 1;
                    completion.onDone(isObscene, false);
                }
                else
                    completion.onDone(false, true);
            }
        });
    }

    /**
     * Posts the new rating to the topic's rate endpoint and copies it into the local field only
     * after a "00" result, so a rejected or failed request leaves the old rate in place.
     */
    public void setRate(final Context context, final float r, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("rate", String.valueOf(r));

        // Locale.US keeps the formatted id in ASCII digits whatever the device language is, so the
        // path always matches what the server expects.
        client.post(context, API_HOST + String.format(Locale.US, "lingo/%d/rate", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    rate = r;
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    public ArrayList<Expression> getExpressions() {
        return expressions;
    }

    public void setExpressions(ArrayList<Expression> expressions) {
        this.expressions = expressions;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void loadExpressions(Context context, Expression.OnExpressionLoaded completion) {
        Expression.loadExpressions(context, this.id, completion);
    }

    /**
     * Sends the flag as "1" or "0" in a PUT to the topic's favorite endpoint; the local isFavorite
     * follows only after a "00" result.
     */
    public void setFavorite(final Context context, final boolean favorite, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("is_favorite", favorite ? "1" : "0");

        client.put(context, API_HOST + String.format(Locale.US, "lingo/%d/favorite", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    isFavorite = favorite;
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * Creates the topic on the server with one POST that carries its fields, photo, tags,
     * expressions, related topic ids and sharing ids, all lists as JSON-array strings. On a "00"
     * result the instance takes the server's topic_id and profile_image, so later id-based calls
     * on the same object reach the new server copy.
     */
    public void save(final Context context, ArrayList<Integer> relatedTopics, final OnTopicProcessListener completion) {
        // Both null and empty themes are replaced before sending, and the replacement is also
        // stored on the object.
        if (theme == null || theme.equals("")) {
            theme = "Everyday Expression";
        }

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("title", this.topic);
        params.put("theme", theme);
        params.put("is_public", isPublic ? "1" : "0");
        params.put("level", String.valueOf(level));
        params.put("type", type.ordinal());
        // Always encodes profileImage here; edit skips encoding for images that are already
        // remote.
        params.put("photo", Utils.imageToBase64(profileImage, 1));

        JSONArray tagsArray = new JSONArray();
        for (String tag : tags) {
            try {
                tagsArray.put(tag);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        params.put("tags", tagsArray.toString());

        // Each expression is sent through its own dictionaryRepresentation, and an expression that
        // throws is printed and left out of the array.
        JSONArray expressionsArray = new JSONArray();
        for (Expression expression : getExpressions()) {
            try {
                expressionsArray.put(expression.dictionaryRepresentation());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("expressions", expressionsArray.toString());

        JSONArray relatedTopicsArray = new JSONArray();
        // relatedTopics is iterated without a null check here, so save needs at least an empty
        // list; edit accepts null.
        for (int rt : relatedTopics) {
            try {
                relatedTopicsArray.put(rt);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("related_topics", relatedTopicsArray.toString());

        // Only the ids of shared users and classes are sent; the names the constructor parsed stay
        // local.
        JSONArray sharedUsersArray = new JSONArray();
        for (User user : sharedUsers) {
            try {
                sharedUsersArray.put(user.getId());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_users", sharedUsersArray.toString());

        JSONArray sharedClassesArray = new JSONArray();
        for (OTGClass otgc : sharedClasses) {
            try {
                sharedClassesArray.put(otgc.getId());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_classes", sharedClassesArray.toString());

        client.post(context, API_HOST + "lingo", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    // Overwriting id is what turns a local -1 topic into a server-backed one;
                    // until this runs, the id-based methods would format -1 into their paths.
                    Topic.this.id = JsonUtils.getJSONInt(data, "topic_id");
                    Topic.this.profileImage = JsonUtils.getJSONString(data, "profile_image");

                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * Updates the existing topic with a PUT to "lingo/{id}", building the same fields as save. It
     * leaves out the photo when profileImage starts with "http" and leaves out related_topics when
     * relatedTopics is null. No local field changes on success. profileImage must not be null
     * here, because startsWith is called on it.
     */
    public void edit(final Context context, ArrayList<Integer> relatedTopics, final OnTopicProcessListener completion) {
        if (theme == null || theme.equals("")) {
            theme = "Everyday Expression";
        }

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("title", this.topic);
        params.put("theme", theme);
        params.put("is_public", isPublic ? "1" : "0");
        params.put("level", String.valueOf(level));
        params.put("type", type.ordinal());
        // Only a local image needs uploading; remote ones are already stored
        if (!profileImage.startsWith("http"))
            params.put("photo", Utils.imageToBase64(profileImage, 1));

        JSONArray tagsArray = new JSONArray();
        for (String tag : tags) {
            try {
                tagsArray.put(tag);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("tags", tagsArray.toString());

        JSONArray expressionsArray = new JSONArray();
        for (Expression expression : getExpressions()) {
            try {
                expressionsArray.put(expression.dictionaryRepresentation());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("expressions", expressionsArray.toString());

        // A null list omits the related_topics parameter entirely, while an empty list sends "[]".
        if (relatedTopics != null) {
            JSONArray relatedTopicsArray = new JSONArray();
            for (int rt : relatedTopics) {
                try {
                    relatedTopicsArray.put(rt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("related_topics", relatedTopicsArray.toString());
        }

        JSONArray sharedUsersArray = new JSONArray();
        for (User user : sharedUsers) {
            try {
                sharedUsersArray.put(user.getId());
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        params.put("shared_users", sharedUsersArray.toString());

        JSONArray sharedClassesArray = new JSONArray();
        for (OTGClass otgc : sharedClasses) {
            try {
                sharedClassesArray.put(otgc.getId());
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        params.put("shared_classes", sharedClassesArray.toString());

        client.put(context, API_HOST + String.format(Locale.US, "lingo/%d", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * Sends a DELETE for "lingo/{id}" with the common request params and changes no local field on
     * success; only the listener learns of the result.
     */
    public void delete(final Context context, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.delete(API_HOST + String.format(Locale.US, "lingo/%d", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * Returns the related topics as a list of topics parsed from the response. Both a transport
     * failure and a non-"00" result give null, while a successful reply with no rows gives an
     * empty list, so null is the only error signal.
     */
    public void loadRelated(Context context, final OnTopicLoaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.get(context, API_HOST + String.format(Locale.US, "lingo/%d/related", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.loaded(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Topic> topics = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        // Each row goes through the JSON constructor, so the related topics carry
                        // their sharing lists and flowId like any other loaded topic.
                        Topic t = new Topic(JsonUtils.getJSONObjectFromArray(array, i));
                        topics.add(t);
                    }

                    completion.loaded(topics);
                }
                else
                    completion.loaded(null);
            }
        });
    }

    /**
     * Fetches the reviews for this topic from "lingo/{id}/review". The listener gets the list and
     * false on "00", null and true on a transport failure, and null and false when the server
     * refuses.
     */
    public void loadReviews(Context context, final Review.OnReviewLoaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.get(context, API_HOST + String.format(Locale.US, "lingo/%d/review", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Review> reviews = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        Review r = new Review(JsonUtils.getJSONObjectFromArray(array, i));
                        reviews.add(r);
                    }

                    completion.onDone(reviews, false);
                }
                else
                    completion.onDone(null, false);
            }
        });
    }

    /**
     * Posts one review text to the same path that loadReviews reads. On "00" it increments the
     * local reviewCount, so a count shown on screen stays in step without reloading the topic.
     */
    public void addReview(final Context context, String review, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("review", review);

        client.post(context, API_HOST + String.format(Locale.US, "lingo/%d/review", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    reviewCount++;
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * Sends a DELETE to "lingo/share/{id}/", with a trailing slash unlike the other paths, and
     * leaves the local sharedUsers and sharedClasses lists as they are.
     */
    public void unshare(final Context context, final OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.delete(API_HOST + String.format(Locale.US, "lingo/share/%d/", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else
                    completion.onDone(false, false);
            }
        });
    }

    /**
     * The listener can be called twice: once right away with cached topics when the search key is
     * empty and the cache has any, then again with the server result, or with null on failure.
     * searchKey must not be null, because equals is called on it.
     */
    public static void loadTopics(final Context context, final String searchKey, final OnTopicLoaded onTopicLoaded) {
        final LingoTopicCacheManager manager = new LingoTopicCacheManager(context);
        final ArrayList<Topic> cachedTopics = manager.getAllCachedTopics();

        // Show cached topics right away, then refresh from the server
        if (cachedTopics.size() > 0 && searchKey.equals(""))
            onTopicLoaded.loaded(cachedTopics);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("search_key", searchKey);

        String url = API_HOST;
        // An empty key loads the full list from get_lingo_topics; any other key uses lingo/search,
        // and search_key is sent in both cases.
        url += (searchKey.equals("")) ? "get_lingo_topics" : "lingo/search";

        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                onTopicLoaded.loaded(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Topic> topics = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        Topic t = new Topic(JsonUtils.getJSONObjectFromArray(array, i));
                        topics.add(t);
                    }

                    onTopicLoaded.loaded(topics);

                    // Only unfiltered results replace the cache, so a search never overwrites the
                    // full list that the next unfiltered call shows first. The cache is written
                    // after the listener has been called.
                    if (searchKey.equals("")) {
                        manager.storeAllTopics(topics);
                    }
                }
                else
                    onTopicLoaded.loaded(null);
            }
        });
    }

    /**
     * Loads a single topic by id and wraps it in a one-element list so that it can use the same
     * OnTopicLoaded listener as the list loaders; null signals a failure or a refused request.
     */
    public static void loadTopic(Context context, int topicId, final OnTopicLoaded onTopicLoaded) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.get(context, API_HOST + String.format(Locale.US, "lingo/%d", topicId), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                onTopicLoaded.loaded(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    Topic topic = new Topic(data);

                    ArrayList<Topic> topics = new ArrayList<>();
                    topics.add(topic);
                    onTopicLoaded.loaded(topics);
                }
                else
                    onTopicLoaded.loaded(null);
            }
        });
    }

    /**
     * Expects data to hold two arrays, "own" and "favorite", and returns them as two separate
     * lists. A transport failure passes nulls with failed set to true; a refused request passes
     * nulls with failed set to false.
     */
    public static void loadFavorites(Context context, final OnFavoriteTopicsLoaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        client.get(context, API_HOST + "lingo/favorite", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onLoaded(null, null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    JSONArray ownTopicsArray = JsonUtils.getJSONArray(data, "own");
                    ArrayList<Topic> ownTopics = new ArrayList<>();

                    for (int i = 0; i < ownTopicsArray.length(); i++) {
                        Topic topic = new Topic(JsonUtils.getJSONObjectFromArray(ownTopicsArray, i));
                        ownTopics.add(topic);
                    }

                    JSONArray favoriteTopicsArray = JsonUtils.getJSONArray(data, "favorite");
                    ArrayList<Topic> favoriteTopics = new ArrayList<>();

                    for (int i = 0; i < favoriteTopicsArray.length(); i++) {
                        Topic topic = new Topic(JsonUtils.getJSONObjectFromArray(favoriteTopicsArray, i));
                        // Rows in the favorite array are marked as favorites locally, whatever
                        // their own is_favorite column says.
                        topic.isFavorite = true;
                        favoriteTopics.add(topic);
                    }

                    completion.onLoaded(ownTopics, favoriteTopics, false);
                }
                else
                    completion.onLoaded(null, null, false);
            }
        });
    }

    /**
     * Sends a free-text question and maps the result code onto the listener: "00" returns the
     * answer string from data, "01" returns null with no failure, and "02" returns a fixed apology
     * text that can be shown to the user as it is.
     */
    public static void getWikiAnswer(Context context, String question, final OnWikiAnswerListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);

        params.put("question", question);

        client.get(context, API_HOST + "lingo/wiki_answer", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                t.printStackTrace();

                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());

                completion.onDone(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    String answer = JsonUtils.getJSONString(response, "data");
                    completion.onDone(answer, false);
                }
                else if (resultCode[1].equals("01")) {
                    // Code "01" gives a null answer without the failure flag, so callers can tell
                    // it apart from a network error, which sets failed.
                    completion.onDone(null, false);
                }
                else if (resultCode[1].equals("02")) {
                    completion.onDone("Sorry, I can't find a proper answer to your question at the moment.", false);
                }

            }
        });
    }

    /**
     * Both lists are null whenever failed is true and also when the server refuses the request;
     * they are filled only on a "00" result.
     */
    public interface OnFavoriteTopicsLoaded {
        void onLoaded(List<Topic> ownTopics, List<Topic> favoriteTopics, boolean failed);
    }

    /**
     * success is true only after a "00" result and failed is true for transport errors, so both
     * flags false means the server answered but refused. obsceneCheck instead uses the first flag
     * for "obscene".
     */
    public interface OnTopicProcessListener {
        void onDone(boolean success, boolean failed);
    }

    /**
     * A null list means an error, while an empty list means the request succeeded with no matching
     * topics.
     */
    public interface OnTopicLoaded {
        void loaded(List<Topic> topics);
    }

    /**
     * answer can be null without failed being set, when the server has no answer for the question.
     */
    public interface OnWikiAnswerListener {
        void onDone(String answer, boolean failed);
    }
}
