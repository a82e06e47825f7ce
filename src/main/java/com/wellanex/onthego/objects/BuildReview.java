/*
 * Holds one reply to a Build post, parsed from a JSON object, and serves it through the
 * ContainerReview.ReviewProtocol interface. content builds the row text as a bold, clickable,
 * black author name, then an optional clickable colored name of the user being replied to, then
 * the comment. Each name opens MeActivity for that user's id. Like count, like flag and the
 * looping flag are the only fields changed after construction.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BuildReview implements Serializable, ContainerReview.ReviewProtocol {
    private static final long serialVersionUID = -8114403459056109575L;

    public static final String KEY_BUILD_REVIEW_REPLY_USER_ID = "reply_user_id";
    public static final String KEY_BUILD_REVIEW_REPLY_USER_NAME = "reply_user_name";
    public static final String KEY_BUILD_REVIEW_CHECK_LIKE = "check_like";

    private int buildReplyId;
    private int userId;
    private String userName;
    private String profileImageDir;
    private int buildId;
    private int replyUserId;
    private String replyUserName;
    private String comment;
    private String photoDir;
    private String soundDir;
    private int emoticon;
    private int likeCount;
    private boolean checkLike;
    private String date;
    private boolean looping;

    /**
     * Most keys are literal strings; the build id key is shared with Build, so both read the same
     * field.
     */
    public BuildReview(JSONObject object) {
        buildReplyId = JsonUtils.getJSONInt(object, "build_reply_id");
        userId = JsonUtils.getJSONInt(object, "user_id");
        userName = JsonUtils.getJSONString(object, "name");
        profileImageDir = JsonUtils.getJSONString(object, "profile_image_dir");
        buildId = JsonUtils.getJSONInt(object, Build.KEY_BUILD_ID);
        replyUserId = JsonUtils.getJSONInt(object, KEY_BUILD_REVIEW_REPLY_USER_ID);
        replyUserName = JsonUtils.getJSONString(object, KEY_BUILD_REVIEW_REPLY_USER_NAME);
        comment = JsonUtils.getJSONString(object, "comment");
        photoDir = JsonUtils.getJSONString(object, "photo_dir");
        soundDir = JsonUtils.getJSONString(object, "sound_dir");
        emoticon = JsonUtils.getJSONInt(object, "emoticon");
        likeCount = JsonUtils.getJSONInt(object, "like_count");
        // The like flag is true only for the value 1.
        checkLike = JsonUtils.getJSONInt(object, KEY_BUILD_REVIEW_CHECK_LIKE) == 1;
        // The date is converted once here through Utils.getDateString, so dateString and getDate
        // both return the converted text.
        date = Utils.getDateString(JsonUtils.getJSONString(object, "date"));
        // Starts false; only setLooping changes it.
        looping = false;
    }

    public int getBuildReplyId() {
        return buildReplyId;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImageDir() {
        return profileImageDir;
    }

    public int getBuildId() {
        return buildId;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String getPhotoDir() {
        return photoDir;
    }

    @Override
    public String getSoundDir() {
        return soundDir;
    }

    @Override
    public String getProfileImage() {
        // Same value as getProfileImageDir, exposed under the interface's name.
        return profileImageDir;
    }

    @Override
    public CharSequence content(final Context context) {
        // The author name's spans cover its whole length: bold, clickable and black, with the
        // underline suppressed so the link reads as plain bold text.
        SpannableString userSp = new SpannableString(userName);
        userSp.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // The handler captures the context passed to content, so the span launches from
                // whichever context rendered the row.
                Intent intent = new Intent(context, MeActivity.class);
                // Passes the author's id under the user_id key; the reply span below does the same
                // with replyUserId.
                intent.putExtra("user_id", userId);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userSp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString replySp = new SpannableString("");
        // An empty reply name leaves replySp empty, giving author, one space, then comment.
        // Otherwise the name gets a trailing space that stays outside its link and color spans.
        if(!replyUserName.equals("")) {
            replySp = new SpannableString(replyUserName + " ");
            replySp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MeActivity.class);
                    intent.putExtra("user_id", replyUserId);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replySp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Example: author "ab", reply name "cd" and comment "ok" give "ab cd ok"; with no reply
        // name the result is "ab ok".
        return TextUtils.concat(userSp, " ", replySp, comment);
    }

    @Override
    public String dateString() {
        return date;
    }

    @Override
    public boolean isUserLikedPost() {
        return checkLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public Emoticon getEmoticon() {
        return null;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setCheckLike(boolean checkLike) {
        this.checkLike = checkLike;
    }

    public boolean isCheckLike() {
        return checkLike;
    }

    public String getDate() {
        return date;
    }
}
