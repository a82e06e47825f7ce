/*
 * Holds one Build post parsed from a JSON object (id, content, theme, difficulty, like and reply
 * counts, and two 0/1 flags) and renders its text with a fixed closing invitation appended. Static
 * fields hold the user name, profile URL and a Context shared by all instances, and getContent
 * reads that context for its colors. Equality and hashing use only the build id.
 */
package com.wellanex.onthego.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.api.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Build implements Serializable {
    private static final long serialVersionUID = 456153992064008401L;

    public static final String KEY_BUILD_ID = "build_id";
    public static final String KEY_BUILD_CONTENT = "content";
    public static final String KEY_BUILD_THEME = "theme";
    public static final String KEY_BUILD_DIFFICULTY = "difficulty";
    public static final String KEY_BUILD_LIKE_COUNT = "like_count";
    public static final String KEY_BUILD_REPLY_COUNT = "reply_count";
    public static final String KEY_BUILD_CHECK_LIKE = "check_like";
    public static final String KEY_BUILD_CHECK_NOTEBOOK = "check_notebook";

    private int buildId;
    private String content;
    private String theme;
    private String difficulty;
    private int likeCount;
    private int replyCount;
    private boolean checkLike;
    private boolean checkNotebook;
    /**
     * Must be assigned before getContent runs, since the color lookups use it rather than the
     * activity argument.
     */
    public static Context context;

    /**
     * Its 70-character length is hard-coded into getContent's span offsets.
     */
    private static final String endString = "How do you say this in your language? Please join us to Build English.";
    private static String userName;
    private static String profileUrl;

    public Build(JSONObject object) {
        buildId = JsonUtils.getJSONInt(object, KEY_BUILD_ID);
        content = JsonUtils.getJSONString(object, KEY_BUILD_CONTENT);
        theme = JsonUtils.getJSONString(object, KEY_BUILD_THEME);
        difficulty = JsonUtils.getJSONString(object, KEY_BUILD_DIFFICULTY);
        likeCount = JsonUtils.getJSONInt(object, KEY_BUILD_LIKE_COUNT);
        replyCount = JsonUtils.getJSONInt(object, KEY_BUILD_REPLY_COUNT);
        // Only the value 1 counts as set; any other number reads as false.
        checkLike = JsonUtils.getJSONInt(object, KEY_BUILD_CHECK_LIKE) == 1;
        checkNotebook = JsonUtils.getJSONInt(object, KEY_BUILD_CHECK_NOTEBOOK) == 1;
    }

    public static void setUserName(String userName) {
        Build.userName = userName;
    }

    public static void setProfileUrl(String profileUrl) {
        Build.profileUrl = profileUrl;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getProfileUrl() {
        return profileUrl;
    }

    public static void setEndString(String s) {

    }

    public static String getEndString() {
        return endString;
    }

    public int getBuildId() {
        return buildId;
    }

    /**
     * The text is content, two newlines, then endString, so endString starts at content.length() +
     * 2. For content of length 10: text length 82, italic over 12..82, gray over 12..67, clickable
     * blue over 67..82, which is " Build English." including its leading space.
     */
    public Spannable getContent(Activity activity) {
        SpannableString sp = new SpannableString(content + "\n\n" + endString);

        //edit end string
        sp.setSpan(new TypefaceSpan("HelveticaNeueLightItalic.ttf"), content.length() + 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //button: the closing words of the 70-character end string
        final Activity a = activity;
        // Opens TutorialActivity with a fixed url extra; the underline is turned off so only the
        // blue color marks the link.
        sp.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(a, TutorialActivity.class);
                intent.putExtra("url", "https://goo.gl/z3Xo9y");
                a.startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, content.length() + 70 - 13, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Blue and gray cover adjoining ranges split at content.length() + 57, so the closing
        // words stand apart from the rest of the end string.
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.info_blue)), content.length() + 70 - 13, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.build_gray)), content.length() + 2, content.length() + 70 - 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public String getRawContent() {
        return content;
    }

    public String getTheme() {
        return theme;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setCheckLike(boolean checkLike) {
        this.checkLike = checkLike;
    }

    public boolean isCheckLike() {
        return checkLike;
    }

    public void setCheckNotebook(boolean checkNotebook) {
        this.checkNotebook = checkNotebook;
    }

    public boolean isCheckNotebook() {
        return checkNotebook;
    }

    @Override
    public boolean equals(Object object) {
        // Requires an exact class match, so a subclass instance never equals a Build even with the
        // same id.
        if(object != null && object.getClass() == Build.class) {
            return ((Build)object).getBuildId() == buildId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only buildId.
        return buildId;
    }
}
