/*
 * Holds one comment built from a server JSON object and turns it into display text. The
 * constructor copies the fields and keeps the text as received in backupComment. It then finds the
 * first URL in the text that does not directly follow an '@', cuts it out of comment along with
 * one adjacent line break, and stores it with a scheme in url. content() joins the username, the
 * optional reply-to name and the stripped text into one styled CharSequence whose names open a
 * profile when clicked. getLikeCount and isUserLikedPost return fixed values.
 */
package com.wellanex.onthego.objects.studyflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Comment implements ContainerReview.ReviewProtocol, Serializable {

    private int id;
    private int userId;
    private String username;
    private String profileImage;
    private String comment;
    /**
     * Text exactly as received, before any URL is cut out of comment.
     */
    private String backupComment;
    private String photoDir;
    private String soundDir;
    /**
     * Not read from JSON; the constructor always sets it to 0.75.
     */
    private float photoRatio;
    private String date;
    private Emoticon emoticon;
    private boolean looping;
    private int replyingTo;
    private String replyingToName;
    private int topReplyingTo;
    private int actualReplyingTo;

    /**
     * The extracted link with a scheme prefix, or an empty string when no usable URL was found.
     */
    private String url;

    public Comment() {
    }

    public Comment(JSONObject json) {
        this.id = JsonUtils.getJSONInt(json, "id");
        this.userId = JsonUtils.getJSONInt(json, "user_id");
        this.username = JsonUtils.getJSONString(json, "username");
        this.profileImage = JsonUtils.getJSONString(json, "profile_image_dir");
        this.comment = JsonUtils.getJSONString(json, "comment");
        // Copied before URL removal, so the unstripped text stays available after comment is
        // changed below.
        this.backupComment = comment;
        this.photoDir = JsonUtils.getJSONString(json, "photo_dir");
        this.soundDir = JsonUtils.getJSONString(json, "sound_dir");
        this.photoRatio = 0.75f;
        this.date = Utils.getDateString(JsonUtils.getJSONString(json, "date"));
        // The emoticon is only built when the "emoticon" field is nonzero; otherwise it stays
        // null, so getEmoticon can return null.
        if (JsonUtils.getJSONInt(json, "emoticon") != 0)
            this.emoticon = new Emoticon(JsonUtils.getJSONInt(json, "emoticon_id"),
                    JsonUtils.getJSONInt(json, "number"), JsonUtils.getJSONString(json, "emoticon_name"),
                    JsonUtils.getJSONString(json, "path"));
        this.replyingTo = JsonUtils.getJSONInt(json, "reply_user_id");
        this.replyingToName = JsonUtils.getJSONString(json, "reply_user_name");
        this.topReplyingTo = JsonUtils.getJSONInt(json, "top_reply_id");
        this.actualReplyingTo = JsonUtils.getJSONInt(json, "actual_reply_id");

        // Set before any early return, so a comment without a usable URL leaves url as "" rather
        // than null.
        this.url = "";
        String url = Utils.findUrl(comment);
        if (url == null || url.equals("")) return;
        // pos is an index into the full comment and is kept that way through the loop below.
        int pos = comment.indexOf(url);
        // Skip URLs directly preceded by '@' (mentions)
        while (pos != 0 && pos < comment.length() && (comment.charAt(pos - 1) == '@')) {
            // Each pass searches only the text after the current match, then maps the new hit back
            // to a full-string index with indexOf from searchFrom; for example, a 5-character
            // match at pos 1 makes searchFrom 6.
            int searchFrom = pos + url.length();
            url = Utils.findUrl(comment.substring(searchFrom));
            if (url == null || url.equals("")) return;
            pos = comment.indexOf(url, searchFrom);
        }
        if (url == null || url.equals("")) return;
        // Quoting makes characters such as '.' or '?' in the URL match literally.
        String quotedUrl = Pattern.quote(url);
        // The alternatives remove the URL with one CR or LF before it, or one after it, or on its
        // own, so a link on its own line leaves no blank line behind.
        String removeUrlPattern = "((\r|\n)" + quotedUrl + ")|(" + quotedUrl + "(\r|\n))|" + quotedUrl;
        Pattern urlPattern = Pattern.compile(removeUrlPattern);
        Matcher matcher = urlPattern.matcher(comment);
        // Starting at pos - 1 lets a preceding line break be matched and skips earlier
        // '@'-prefixed copies of the same text; Math.max keeps the start at 0 when the URL begins
        // the text. Only the first match is removed.
        if (matcher.find(Math.max(pos - 1, 0)))
            this.comment = comment.substring(0, matcher.start()) + comment.substring(matcher.end());
        this.url = (url.startsWith("http") ? "" : "http://") + url;
    }

    public int getReviewId() {
        return this.id;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public String getProfileImage() {
        return this.profileImage;
    }

    /**
     * Builds the display line: a bold, black, clickable username, a space, an optional clickable
     * reply-to name in blue, then the stripped comment text. Both clickable parts open MeActivity
     * with the matching user id in the "user_id" extra.
     */
    public CharSequence content(final Context context) {
        SpannableString ss1 = new SpannableString(username);
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, MeActivity.class);
                intent.putExtra("user_id", userId);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Suppresses the underline ClickableSpan would otherwise draw.
                ds.setUnderlineText(false);
            }
        }, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss2 = new SpannableString("");
        // A non-null replyingToName is required here; an empty one leaves ss2 empty, so no second
        // name is shown.
        if (!replyingToName.equals("")) {
            // The trailing space separates the name from the comment text, but the spans cover
            // only the name itself.
            ss2 = new SpannableString(replyingToName + " ");
            ss2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, MeActivity.class);
                    intent.putExtra("user_id", replyingTo);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, replyingToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, replyingToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return TextUtils.concat(ss1, " ", ss2, new SpannableString(comment));
    }

    public String getComment() {
        return this.comment;
    }

    public String getBackupComment() {
        return this.backupComment;
    }

    public String getPhotoDir() {
        return this.photoDir;
    }

    public String getSoundDir() {
        return this.soundDir;
    }

    public Emoticon getEmoticon() {
        return this.emoticon;
    }

    public float getPhotoRatio() {
        return this.photoRatio;
    }

    /**
     * Always 0; this type holds no like count.
     */
    public int getLikeCount() {
        return 0;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Returns the same formatted date as getDate.
     */
    public String dateString() {
        return this.date;
    }

    public boolean isUserLikedPost() {
        return false;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getReplyingTo() {
        return replyingTo;
    }

    public String getReplyingToName() {
        return replyingToName;
    }

    public int getTopReplyingTo() {
        return topReplyingTo;
    }

    public int getActualReplyingTo() {
        return actualReplyingTo;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Callback for a batch load of comments, with a flag telling whether the load succeeded.
     */
    public interface CommentLoaded {
        void onLoaded(ArrayList<Comment> comments, boolean success);
    }
}
