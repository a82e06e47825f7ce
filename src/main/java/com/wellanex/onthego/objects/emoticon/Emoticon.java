/*
 * Represents one emoticon (id, number, name, image path) plus a local favorite flag, and sends it
 * to the server as a reply, review or comment on shares, lectures and study flows. Each network
 * method builds parameters, fires an asynchronous request, and reports through OnEmoticonAdded or
 * OnEmoticonAddedAsReply from inside the response handler. Favorites live in CacheStore as a JSON
 * array and are re-applied by id to freshly built emoticons, because toJSON leaves the flag out.
 * loadAllEmoticonForGenre serves a cached list first, then replaces it only when the server's list
 * differs.
 */
package com.wellanex.onthego.objects.emoticon;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.LectureReview;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.studyflow.Comment;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.EmoticonCacheManager;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Emoticon implements Serializable {

    //Private properties
    private int id;
    private int number;
    private String name;
    private String path;
    /**
     * Local state only: neither read from JSON nor written by toJSON, so loaders set it afterwards
     * from the stored favorites.
     */
    private boolean favorite;

    /**
     * Every emoticon starts as non-favorite; loaders flip the flag after matching against stored
     * favorites.
     */
    public Emoticon(int id, int number, String name, String path) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.path = path;
        favorite = false;
    }

    /**
     * Reads the same four keys toJSON writes, so a toJSON result round-trips except for favorite.
     */
    public Emoticon(JSONObject object) {
        this(JsonUtils.getJSONInt(object, "id"),
                JsonUtils.getJSONInt(object, "number"),
                JsonUtils.getJSONString(object, "name"),
                JsonUtils.getJSONString(object, "path"));
    }

    /*
    Public getters
      */
    public int getId() { return id; }
    public int getNumber() { return number; }
    public String getName() { return name; }
    public String getPath() { return path; }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isFavorite() { return favorite; }

    /**
     * Updates storage first, choosing remove or add from the current flag, then flips it; e.g. a
     * favorite emoticon is removed from the Favorites array and becomes non-favorite. Each call
     * opens a new CacheStore.
     */
    public void toggleFavorite(Context context) {
        CacheStore store = new CacheStore(context);
        if (favorite) store.removeFavorite(this);
        else store.addFavorite(this);
        favorite = !favorite;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Emoticon) {
            return ((Emoticon) object).getId() == id;
        } else {
            return false;
        }
    }

    /*
    Network Requests
     */
    public interface OnEmoticonAdded {
        /**
         * The flag's meaning depends on the caller: addToShare and addToLecture pass false from
         * onSuccess and true on failure, while editShareReview, editLectureReview and both
         * studyflow methods pass true from onSuccess and false on failure.
         */
        public void onAdded(boolean isError);
    }

    /**
     * Names the share and its owner alongside this emoticon's id; the connect timeout comes from
     * Constants.CONNECTION_TIMEOUT.
     */
    public void addToShare(final Context context, Share share, final OnEmoticonAdded onEmoticonAdded) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(share.getShareId()));
        params.put("post_owner_id", String.valueOf(share.getUserId()));
        params.put("emoticon", String.valueOf(getId()));
        client.post(context, "https://api.example:5000/add_share_reply", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any JSON success response counts, whatever its result code.
                onEmoticonAdded.onAdded(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onEmoticonAdded.onAdded(true);
            }
        });
    }
    
    /**
     * addReplyToShareReview passes false with the new reply id on success and true with -1
     * otherwise; addReplyToLectureReview passes true with the id on success and false with -1
     * otherwise.
     */
    public interface OnEmoticonAddedAsReply {
        public void onAdded(boolean isError, int replyId);
    }
    /**
     * Uses the same add_share_reply endpoint as addToShare, adding replying_to with the review
     * author's id and the thread ids chosen below.
     */
    public void addReplyToShareReview(
            final Context context,
            Share share,
            ShareReview shareReview,
            final OnEmoticonAddedAsReply completion
    ) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(share.getShareId()));
        params.put("post_owner_id", String.valueOf(share.getUserId()));
        params.put("emoticon", String.valueOf(getId()));
        params.put("replying_to", String.valueOf(shareReview.getUserId()));
        // A getTopReplyingTo of -1 marks a top-level review, which becomes the thread top with
        // actual_reply_id -1; otherwise the thread id goes in top_reply_id and the review's own id
        // in actual_reply_id. Example: review 42 under thread 7 sends 7 and 42, while a top-level
        // review 42 sends 42 and -1.
        if (shareReview.getTopReplyingTo() == -1) {
            params.put("top_reply_id", String.valueOf(shareReview.getReviewId()));
            params.put("actual_reply_id", "-1");
        } else {
            params.put("top_reply_id", String.valueOf(shareReview.getTopReplyingTo()));
            params.put("actual_reply_id", String.valueOf(shareReview.getReviewId()));
        }
        client.post(context, "https://api.example:5000/add_share_reply", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A second result-code element of "00" means success, and reply_id is then read
                // from the data object.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    int replyId = JsonUtils.getJSONInt(data, "reply_id");
                    completion.onAdded(false, replyId);
                } else {
                    completion.onAdded(true, -1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                completion.onAdded(true, -1);
            }
        });
    }

    /**
     * Switches an existing share reply, found by reply_id, to this emoticon; no connect timeout is
     * set, so the client default applies.
     */
    public void editShareReview(Context context, ShareReview review, final OnEmoticonAdded onEmoticonAdded) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("reply_id", String.valueOf(review.getReviewId()));
        params.put("emoticon", String.valueOf(getId()));
        client.post(context, "https://api.example:5000/edit_share_reply", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onEmoticonAdded.onAdded(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onEmoticonAdded.onAdded(false);
            }
        });
    }

    /**
     * Sends only the lecture id and emoticon to the v1.2 add_lecture_review endpoint; as in
     * addToShare, any JSON success counts.
     */
    public void addToLecture(final Context context, Lecture lecture, final OnEmoticonAdded onEmoticonAdded) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lec_post_id", String.valueOf(lecture.getLectureId()));
        params.put("emoticon", String.valueOf(getId()));
        client.post(context, "https://api.example:5000/v1.2/add_lecture_review", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onEmoticonAdded.onAdded(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onEmoticonAdded.onAdded(true);
            }
        });
    }

    /**
     * Mirrors addReplyToShareReview for lectures, using getTopReplyId to pick the thread ids and
     * reading lec_review_id from the response.
     */
    public void addReplyToLectureReview(
            final Context context,
            Lecture lecture,
            LectureReview lectureReview,
            final OnEmoticonAddedAsReply completion
    ) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams params = Macros.createParams(context);
        params.put("lec_post_id", String.valueOf(lecture.getLectureId()));
        params.put("emoticon", String.valueOf(getId()));
        params.put("replying_to", String.valueOf(lectureReview.getUserId()));
        if (lectureReview.getTopReplyId() == -1) {
            params.put("top_reply_id", String.valueOf(lectureReview.getReviewId()));
            params.put("actual_reply_id", "-1");
        } else {
            params.put("top_reply_id", String.valueOf(lectureReview.getTopReplyId()));
            params.put("actual_reply_id", String.valueOf(lectureReview.getReviewId()));
        }
        client.post(context, "https://api.example:5000/v1.2/add_lecture_review", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    int lectureReplyId = JsonUtils.getJSONInt(data, "lec_review_id");
                    // Passes true with the new id here and false with -1 below, the reverse of
                    // addReplyToShareReview.
                    completion.onAdded(true, lectureReplyId);
                } else {
                    completion.onAdded(false, -1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                completion.onAdded(false, -1);
            }
        });
    }

    public void editLectureReview(Context context, LectureReview review, final OnEmoticonAdded onEmoticonAdded) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lec_review_id", String.valueOf(review.getReviewId()));
        params.put("emoticon", String.valueOf(getId()));
        client.post(context, "https://api.example:5000/v1.2/edit_lecture_review", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                onEmoticonAdded.onAdded(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onEmoticonAdded.onAdded(false);
            }
        });
    }

    /**
     * Posts the emoticon as a comment on the flow given by flow_id; any JSON success reports true.
     */
    public void addEmoticonToStudyflow(Context context, Studyflow studyflow, final OnEmoticonAdded completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("flow_id", String.valueOf(studyflow.getId()));
        params.put("emoticon", String.valueOf(getId()));
        client.post(context, "https://api.example:5000/study_flow/comment", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                completion.onAdded(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                completion.onAdded(false);
            }
        });
    }

    /**
     * Sends a PUT through OTGHttpClient to the path addEmoticonToStudyflow posts to, identifying
     * the comment by comment_id taken from getReviewId.
     */
    public void editEmoticonForStudyflow(Context context, Comment comment, final OnEmoticonAdded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("comment_id", String.valueOf(comment.getReviewId()));
        params.put("emoticon", String.valueOf(getId()));
        client.put(context, "https://api.example:5000/study_flow/comment", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                completion.onAdded(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                completion.onAdded(false);
            }
        });
    }

    /*
    JSON and Cache
     */
    public JSONObject toJSON() {
        // Writes the four stored fields but not favorite; a failing put is logged and the partly
        // filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("number", number);
            object.put("name", name);
            object.put("path", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    //Get all Emoticon for a genre
    public static void loadAllEmoticonForGenre(final Context context, final Genre genre, final OnEmoticonLoaded onEmoticonLoaded) {
        // This cache comes from EmoticonCacheManager, a separate store from CacheStore; a
        // non-empty cache is set on the genre and delivered at once, before any network reply.
        final EmoticonCacheManager cacheManager = new EmoticonCacheManager(context);
        final ArrayList<Emoticon> cache = cacheManager.getAllCachedEmoticons(genre);

        if (cache.size() > 0) {
            genre.setEmoticons(cache);
            onEmoticonLoaded.onLoaded(cache);
        }

        // The request is sent even after a cache hit, and its parameters are a plain RequestParams
        // with only genre_id rather than Macros.createParams.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("genre_id", String.valueOf(genre.getId()));
        client.get(context, "https://api.example:5000/get_emoticon", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                // Success needs both a first element of "52" and a second of "00"; any other
                // response leaves the genre and callback untouched. No failure handler is
                // overridden here, so a failed request reports nothing.
                if (resultCode[0].equals("52") && resultCode[1].equals("00")) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Emoticon> emoticons = new ArrayList<>();
                    ArrayList<Emoticon> favorites = loadAllFavorites(context);
                    for (int i=0; i<jsonArray.length(); i++) {
                        Emoticon emoticon = new Emoticon(JsonUtils.getJSONObjectFromArray(jsonArray, i));
                        if (favorites.contains(emoticon)) emoticon.favorite = true;
                        emoticons.add(emoticon);
                    }
                    // onLoaded may run zero, one or two times: once from cache, and again only if
                    // the server list differs. Example: with 5 cached emoticons and the same 5
                    // returned with the same favorite flags, there is no second call and no cache
                    // write; an empty cache and an empty server list give no call at all.
                    if (!sameContent(emoticons, cache)) {
                        genre.setEmoticons(emoticons);
                        onEmoticonLoaded.onLoaded(emoticons);
                        cacheManager.storeAllEmoticons(genre);
                    }
                }
            }
        });
    }

    public interface OnEmoticonLoaded {
        public void onLoaded(ArrayList<Emoticon> emoticons);
    }

    /**
     * Compares field by field and in order, including favorite, unlike equals, which checks ids
     * only; String.valueOf lets null names or paths compare without throwing. The same items in
     * another order count as different.
     */
    private static boolean sameContent(ArrayList<Emoticon> a, ArrayList<Emoticon> b) {
        if (a.size() != b.size()) return false;
        for (int i=0; i<a.size(); i++) {
            Emoticon x = a.get(i);
            Emoticon y = b.get(i);
            if (x.id != y.id || x.number != y.number || x.favorite != y.favorite
                    || !String.valueOf(x.name).equals(String.valueOf(y.name))
                    || !String.valueOf(x.path).equals(String.valueOf(y.path))) return false;
        }
        return true;
    }

    /**
     * Builds the favorites from CacheStore's JSON and marks each one as favorite; if parsing
     * fails, the emoticons collected before the error are returned, which may be none.
     */
    public static ArrayList<Emoticon> loadAllFavorites(Context context) {
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(new CacheStore(context).getFavoritesJSON());
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Emoticon emoticon = new Emoticon(jsonObject);
                emoticon.favorite = true;
                emoticons.add(emoticon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emoticons;
    }
}
