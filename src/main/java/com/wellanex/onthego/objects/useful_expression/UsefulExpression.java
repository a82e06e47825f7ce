/*
 * Models one useful expression read from JSON and loads its replies from the server. loadComments
 * fetches comments, human translations and AI translations in one request and builds one mixed
 * list. Each item gets a link back to this expression. The list is sorted by the user's language
 * preferences and handed to OnCommentsLoaded, which gets null on failure or on an unexpected
 * result code. The nested interfaces supply the callbacks used by the reply classes and the
 * Language key the sort relies on. Equality is by id.
 */
package com.wellanex.onthego.objects.useful_expression;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsefulExpression implements Serializable {

    static final private String TAG = "UsefulExpression";

    static final private long serialVersionUID = -4637523820056458426L;

    private int id;

    private int userId;
    private String name;
    private String profileImage;

    private String sentence;
    private String translation;
    private String level;
    private int commentCount;

    public UsefulExpression(JSONObject json) {
        this.id = JsonUtils.getJSONInt(json, "id");
        this.userId = JsonUtils.getJSONInt(json, "user_id");
        this.name = JsonUtils.getJSONString(json, "name");
        this.profileImage = JsonUtils.getJSONString(json, "profile_image");
        this.sentence = JsonUtils.getJSONString(json, "sentence");
        this.translation = JsonUtils.getJSONString(json, "translation");
        this.level = JsonUtils.getJSONString(json, "level");
        this.commentCount = JsonUtils.getJSONInt(json, "comment_count");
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

    public String getProfileImage() {
        return profileImage;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTranslation() {
        return translation;
    }

    public String getLevel() {
        return level;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Two expressions are equal when their ids match, whatever their other fields hold.
     */
    public boolean equals(Object object1) {
        return object1 instanceof UsefulExpression && (((UsefulExpression) object1).id == id);
    }

    /**
     * Sends a GET with this expression's id. The callback gets null on HTTP failure or when the
     * result code is not "35"/"00", and the sorted mixed list otherwise.
     */
    public void loadComments(final Context context, final @NonNull OnCommentsLoaded onCommentsLoaded) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams args = Macros.createParams(context);
        args.put("useful_expression_id", String.valueOf(id));
        client.get(context, "https://api-server.example:5000/get_useful_expression_reply", args, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                throwable.printStackTrace();
                if (response != null) {
                    Log.e(TAG, response.toString());
                }
                onCommentsLoaded.onLoaded(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode;
                // The result code is a pair: the first element must be "35" and the second "00" to
                // count as success.
                if ((resultCode = JsonUtils.getResultCode(response))[0].equals("35") && resultCode[1].equals("00")) {
                    JSONObject jsonData = JsonUtils.getJsonObject(response, "data");
                    // A raw list holding three kinds of item, so readers must check each element's
                    // type before casting.
                    ArrayList comments = new ArrayList();

                    JSONArray jsonArray;
                    JSONObject json;
                    UsefulExpressionComment comment;
                    UsefulExpressionTranslation translation;
                    UsefulExpressionAITranslation aiTranslation;

                    // Items are appended in a fixed order: comments, then human translations, then
                    // AI translations. The stable sort below keeps this order among items it ranks
                    // equal.
                    jsonArray = JsonUtils.getJSONArray(jsonData, "comment");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                        comment = new UsefulExpressionComment(json);
                        comment.setExpression(UsefulExpression.this);
                        comments.add(comment);
                    }

                    jsonArray = JsonUtils.getJSONArray(jsonData, "translation");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                        translation = new UsefulExpressionTranslation(json);
                        translation.setExpression(UsefulExpression.this);
                        comments.add(translation);
                    }

                    jsonArray = JsonUtils.getJSONArray(jsonData, "ai_translation");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                        aiTranslation = new UsefulExpressionAITranslation(json);
                        aiTranslation.setExpression(UsefulExpression.this);
                        comments.add(aiTranslation);
                    }

                    // Preference order: the base language first, "English" second, then the user's
                    // extra languages in stored order. An extra language already present is
                    // skipped; for example, base "Korean" with extras ["English", "Japanese"]
                    // gives [Korean, English, Japanese].
                    final List languages = new ArrayList(Arrays.asList(new UserPref(context).getBaseLanguage(), "English"));
                    JSONArray addLanguages = new UserPref(context).getLanguages();
                    for (int i = 0; i < addLanguages.length(); i++) {
                        try {
                            String language = addLanguages.getString(i);
                            if (!languages.contains(language)) {
                                languages.add(language);
                            }
                        } catch (Exception e) {
                            // An unreadable entry is printed and skipped; the rest of the
                            // languages are still added.
                            e.printStackTrace();
                        }
                    }
                    // If the comparator throws, the exception is printed and the list is still
                    // delivered, in whatever order the sort left it.
                    try {
                        // Group by language preference; within a language, translations go after
                        // comments, which are ordered by like count and then date
                        Collections.sort(comments, new Comparator() {
                            @Override
                            public int compare(Object c0, Object c1) {
                                // Every element is cast to Language, so each item type put in the
                                // list must implement it.
                                String l0 = ((Language) c0).getLanguage();
                                String l1 = ((Language) c1).getLanguage();
                                if (l0.equals(l1)) {
                                    boolean t0 = c0.getClass() == UsefulExpressionTranslation.class || c0.getClass() == UsefulExpressionAITranslation.class;
                                    boolean t1 = c1.getClass() == UsefulExpressionTranslation.class || c1.getClass() == UsefulExpressionAITranslation.class;
                                    // Within one language, a comment ranks before a translation,
                                    // since 0 - 1 = -1. Two translations compare equal, so human
                                    // translations stay ahead of AI ones by insertion order.
                                    if (t0 || t1) return (t0 ? 1 : 0) - (t1 ? 1 : 0);
                                    UsefulExpressionComment comment0 = (UsefulExpressionComment) c0;
                                    UsefulExpressionComment comment1 = (UsefulExpressionComment) c1;
                                    // Equal like counts fall back to ascending string order of the
                                    // formatted date.
                                    if (comment0.getLikeCount() == comment1.getLikeCount()) {
                                        return comment0.getDate().compareTo(comment1.getDate());
                                    } else {
                                        // A higher like count comes first; for example, 5 likes
                                        // against 2 gives 2 - 5 = -3, so the 5-like comment sorts
                                        // ahead.
                                        return comment1.getLikeCount() - comment0.getLikeCount();
                                    }
                                } else {
                                    // A language not in the preference list takes index
                                    // languages.size(), so it goes after all preferred ones. Two
                                    // such languages tie and keep insertion order; for example,
                                    // with three preferences, an unknown l0 against "English" at
                                    // index 1 gives 3 - 1 = 2, so the English item comes first.
                                    int i0 = languages.indexOf(l0), i1 = languages.indexOf(l1);
                                    return (i0 < 0 ? languages.size() : i0) - (i1 < 0 ? languages.size() : i1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onCommentsLoaded.onLoaded(comments);

                } else {
                    onCommentsLoaded.onLoaded(null);
                }
            }
        });
    }

    public interface OnCommentsLoaded {
        /**
         * Null means the load failed; otherwise the list holds the sorted comment and translation
         * items.
         */
        void onLoaded(@Nullable ArrayList comments);
    }

    public interface OnRequestDone {
        /**
         * true means the request failed or the server did not confirm it.
         */
        void onDone(boolean error);
    }

    /**
     * Sort key used by loadComments to group replies by language.
     */
    public interface Language {
        String getLanguage();
    }

}
