/*
 * Models one user reply on a useful expression and the server calls that act on it. The
 * constructor reads the fields from JSON, and loadComments then links the reply to its expression
 * through setExpression. like, delete, edit and the static create each send one request and report
 * through OnRequestDone, where true means error. getLanguage returns the author's base language,
 * which UsefulExpression uses to group replies when sorting.
 */
package com.wellanex.onthego.objects.useful_expression;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.json.JSONObject;

public class UsefulExpressionComment implements Serializable, UsefulExpression.Language {

    static final private String TAG = "UsefulExpressionComment";

    static final private long serialVersionUID = -6970473091422053028L;

    /**
     * Not read from JSON; it stays null until setExpression is called.
     */
    private UsefulExpression expression;

    private int id;
    private int userId;
    private String name;
    private String profileImage;
    private int replyUserId;
    private String replyUserName;
    /**
     * Taken from the author's "base_language" field; used as the sort key in UsefulExpression.
     */
    private String language;
    private String comment;
    private String photoDir;
    private String soundDir;
    private String date;
    private int likeCount;
    private boolean liked;
    private boolean looping;

    public UsefulExpressionComment(JSONObject json) {
        this.id = JsonUtils.getJSONInt(json, "id");
        this.userId = JsonUtils.getJSONInt(json, "user_id");
        this.name = JsonUtils.getJSONString(json, "name");
        this.profileImage = JsonUtils.getJSONString(json, "profile_image_dir");
        this.replyUserId = JsonUtils.getJSONInt(json, "reply_user_id");
        this.replyUserName = JsonUtils.getJSONString(json, "reply_user_name");
        this.language = JsonUtils.getJSONString(json, "base_language");
        this.comment = JsonUtils.getJSONString(json, "comment");
        this.photoDir = JsonUtils.getJSONString(json, "photo_dir");
        this.soundDir = JsonUtils.getJSONString(json, "sound_dir");
        this.date = Utils.getDateString(JsonUtils.getJSONString(json, "date"));
        this.likeCount = JsonUtils.getJSONInt(json, "like_count");
        // Only a value of exactly 1 counts as liked; any other value, including 0, reads as not
        // liked.
        this.liked = JsonUtils.getJSONInt(json, "check_like") == 1;
        this.looping = false;
    }

    public void setExpression(UsefulExpression expression) {
        this.expression = expression;
    }

    public UsefulExpression getExpression() {
        return expression;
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

    public int getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getLanguage() {
        return language;
    }

    public String getComment() {
        return comment;
    }

    public String getPhotoDir() {
        return photoDir;
    }

    public String getSoundDir() {
        return soundDir;
    }

    public String getDate() {
        return date;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Toggles the like on this comment. The endpoint is chosen from the current liked state, and
     * the local state changes only after a confirming response. HTTP failure or a second code
     * other than "00" reports an error.
     */
    public void like(final Context context, final UsefulExpression.OnRequestDone completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams args = Macros.createParams(context);
        args.put("comment_id", String.valueOf(this.id));
        client.get(context, "https://api-server.example:5000/" + (liked ? "set_useful_expression_comment_unlike" : "set_useful_expression_comment_like"),
                args, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        throwable.printStackTrace();
                        if (response != null)
                            Log.e("UsefulExpressionComment", response.toString());
                        completion.onDone(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String[] resultCode;
                        if ((resultCode = JsonUtils.getResultCode(response))[1].equals("00")) {
                            // "38" confirms an unlike and "37" a like. Any other first code with
                            // "00" leaves liked and likeCount as they were but still reports
                            // success.
                            if (resultCode[0].equals("38")) {
                                liked = false;
                                likeCount--;
                            } else if (resultCode[0].equals("37")) {
                                liked = true;
                                likeCount++;
                            }
                            completion.onDone(false);
                        } else
                            completion.onDone(true);
                    }
                });
    }

    /**
     * Asks the server to delete this comment; success needs the exact pair "43"/"00". This object
     * is not changed, so removing it from any shown list is left to the caller.
     */
    public void delete(final Context context, final UsefulExpression.OnRequestDone completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams args = Macros.createParams(context);
        args.put("comment_id", String.valueOf(this.id));
        client.get(context, "https://api-server.example:5000/delete_useful_expression_comment",
                args, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        throwable.printStackTrace();
                        if (response != null)
                            Log.e("UsefulExpressionComment", response.toString());
                        completion.onDone(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String[] resultCode;
                        if ((resultCode = JsonUtils.getResultCode(response))[0].equals("43") && resultCode[1].equals("00"))
                            completion.onDone(false);
                        else {
                            // A non-confirming reply also triggers Utils.networkError before the
                            // error is reported, while an HTTP failure only reports it.
                            Utils.networkError(context);
                            completion.onDone(true);
                        }
                    }
                });
    }

    /**
     * Posts the new text and, optionally, a new sound for this comment. Success depends only on
     * the second result code being "00". The local comment, soundDir and date fields are not
     * updated here.
     */
    public void edit(final Context context, String comment, String soundPath, final UsefulExpression.OnRequestDone completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams args = Macros.createParams(context);
        args.put("comment_id", String.valueOf(this.id));
        args.put("comment", comment);
        // The sound parameter is only sent when a non-empty path is given; the file is sent as
        // Base64 from Utils.fileToBase64.
        if (soundPath != null && !soundPath.equals(""))
            args.put("sound", Utils.fileToBase64(soundPath));
        client.post(context, "https://api-server.example:5000/edit_useful_expression_comment",
                args, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        completion.onDone(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (JsonUtils.getResultCode(response)[1].equals("00")) {
                            completion.onDone(false);
                        } else {
                            completion.onDone(true);
                        }
                    }
                });
    }

    /**
     * Static, since the comment does not exist yet. It sends the target post id, reply-to user,
     * text and optional photo and sound, then reports only success or error; no new comment object
     * is returned.
     */
    static public void create(Context context, int postId, int replyUserId, String replyUserName,
                              String comment, String photoPath, String soundPath, final UsefulExpression.OnRequestDone completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams args = Macros.createParams(context);
        args.put("post_id", postId);
        args.put("reply_user_id", replyUserId);
        args.put("reply_user_name", replyUserName);
        args.put("comment", comment);
        // Photo and sound are each added only for a non-empty path, so text-only comments send
        // neither parameter.
        if (photoPath != null && !photoPath.equals(""))
            args.put("photo", Utils.imageToBase64(photoPath, 0));
        if (soundPath != null && !soundPath.equals(""))
            args.put("sound", Utils.fileToBase64(soundPath));
        client.post(context, "https://api-server.example:5000/add_useful_expression_comments", args, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                completion.onDone(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    completion.onDone(false);
                } else {
                    completion.onDone(true);
                }
            }
        });
    }

}
