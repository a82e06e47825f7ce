/*
 * Models one review or reply on a lecture post, built either from a server JSON record or from
 * explicit values. Both constructors pass through the thirteen-argument one, which pulls the first
 * URL out of the comment text into a separate url field. The JSON constructor also reads an
 * optional emoticon, follow and reply ids, and tagged users and classes, each stored as two
 * parallel lists of items and character ranges. content() joins the author name, optional reply
 * name and comment into one styled, clickable text. Reviews are equal when their review ids match.
 */
package com.wellanex.onthego.objects;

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
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LectureReview implements Serializable, ContainerReview.ReviewProtocol {

    private static final long serialVersionUID = 4002119374830159262L;

    private int reviewId;
    private int lectureId;
    private int userId;
    private String userName;
    private String profileImage;
    private int replyUserId;
    private String replyUserName;
    private String comment;
    private Emoticon emoticon;
    private String date;
    private String photoDir;
    private String soundDir;

    /**
     * Not read from JSON, so it starts false and changes only through setLooping.
     */
    private boolean looping;

    // url
    private String url;

    // like
    private boolean userLikedPost;
    private int likeCount;

    // follow
    private boolean isFollowing;

    // reply id of top comment
    private int topReplyId;

    private int actualReplyId;

    // tagging
    private ArrayList<User> taggedUsers;
    /**
     * Parallel to taggedUsers: index i in both lists describes the same tag, and content() reads
     * them by that shared index.
     */
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<OTGClass> taggedClasses;
    /**
     * Parallel to taggedClasses in the same way as taggedUserRanges is to taggedUsers.
     */
    private ArrayList<MSRange> taggedClassRanges;

    /**
     * Delegates first so the URL is already removed from the comment before tags are parsed;
     * check_like equal to 1 means the current user liked this review, and any other value means
     * not liked.
     */
    public LectureReview(JSONObject jsonObject) {
        this(
                JsonUtils.getJSONInt(jsonObject, "lec_review_id"),
                JsonUtils.getJSONInt(jsonObject, "lec_post_id"),
                JsonUtils.getJSONInt(jsonObject, "user_id"),
                JsonUtils.getJSONString(jsonObject, "name"),
                JsonUtils.getJSONString(jsonObject, "profile_image_dir"),
                JsonUtils.getJSONInt(jsonObject, "reply_user_id"),
                JsonUtils.getJSONString(jsonObject, "reply_user_name"),
                JsonUtils.getJSONString(jsonObject, "comment"),
                Utils.getDateString(JsonUtils.getJSONString(jsonObject, "date")),
                JsonUtils.getJSONString(jsonObject, "photo_dir"),
                JsonUtils.getJSONString(jsonObject, "sound_dir"),
                JsonUtils.getJSONInt(jsonObject, "check_like") == 1,
                JsonUtils.getJSONInt(jsonObject, "like_count"));

        // When the emoticon flag is 0 no Emoticon is built and getEmoticon returns null.
        if (JsonUtils.getJSONInt(jsonObject, "emoticon") != 0) {
            emoticon = new Emoticon(
                    JsonUtils.getJSONInt(jsonObject, "emoticon_id"),
                    JsonUtils.getJSONInt(jsonObject, "number"),
                    JsonUtils.getJSONString(jsonObject, "emoticon_name"),
                    JsonUtils.getJSONString(jsonObject, "path"));
        }

        // Only the value 1 counts as following; any other number gives false.
        isFollowing = JsonUtils.getJSONInt(jsonObject, "is_following") == 1;
        topReplyId = JsonUtils.getJSONInt(jsonObject, "top_reply_id");
        actualReplyId = JsonUtils.getJSONInt(jsonObject, "actual_reply_id");

        // Created before parsing so content() can loop over them even when the review has no tags.
        taggedUsers = new ArrayList<>();
        taggedUserRanges = new ArrayList<>();
        taggedClasses = new ArrayList<>();
        taggedClassRanges = new ArrayList<>();

        // An empty id string skips tag parsing entirely, leaving both user lists empty.
        if (!JsonUtils.getJSONString(jsonObject, "tagged_user_ids").equals("")) {
            String[] userIds = JsonUtils.getJSONString(jsonObject, "tagged_user_ids").split(",");
            // Ids are comma-separated, while ranges are pipe-separated "start,length" pairs; for
            // example ids "12,40" with ranges "0,5|10,4" give user 12 at 0 to 5 and user 40 at 10
            // to 14.
            String[] userRanges = JsonUtils.getJSONString(jsonObject, "tagged_user_ranges").split("\\|");
            for (int i = 0; i < userIds.length; i++) {
                User user = new User();
                user.setId(Integer.parseInt(userIds[i]));
                taggedUsers.add(user);
                String[] range = userRanges[i].split(",");
                // The upper bound is start plus length, so the pair "10,4" becomes the range 10 to
                // 14.
                MSRange r = new MSRange(Integer.parseInt(range[0]), Integer.parseInt(range[0]) + Integer.parseInt(range[1]));
                taggedUserRanges.add(r);
            }
        }

        if (!JsonUtils.getJSONString(jsonObject, "tagged_class_ids").equals("")) {
            String[] classIds = JsonUtils.getJSONString(jsonObject, "tagged_class_ids").split(",");
            String[] classRanges = JsonUtils.getJSONString(jsonObject, "tagged_class_ranges").split("\\|");

            for (int i = 0; i < classIds.length; i++) {
                // Each tagged class is built from a JSON object holding only its id, stored as a
                // string.
                JSONObject json = new JSONObject();
                JsonUtils.putDataToJson(json, "id", classIds[i]);
                OTGClass otgc = new OTGClass(json);

                taggedClasses.add(otgc);

                String[] range = classRanges[i].split(",");
                // Same start-plus-length rule as for user ranges.
                MSRange r = new MSRange(Integer.parseInt(range[0]), Integer.parseInt(range[0]) + Integer.parseInt(range[1]));
                taggedClassRanges.add(r);
            }


        }

    }

    /**
     * Copies all values, then removes the URL from the comment; tag lists and the emoticon are set
     * only by the JSON constructor.
     */
    public LectureReview(int reviewId, int lectureId, int userId, String userName, String profileImage, int replyUserId, String replyUserName, String comment, String date, String photoDir, String soundDir, boolean userLikedPost, int likeCount) {
        super();
        this.reviewId = reviewId;
        this.lectureId = lectureId;
        this.userId = userId;
        this.userName = userName;
        this.profileImage = profileImage;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.comment = comment;
        this.date = date;
        this.photoDir = photoDir;
        this.soundDir = soundDir;
        this.userLikedPost = userLikedPost;
        this.likeCount = likeCount;

        // extract url
        url = "";
        // A null or empty result means no URL was found, and url stays "".
        String u = Utils.findUrl(this.comment);
        if (u != null && !u.equals("")) {
            // Quoting makes characters such as dots or question marks in the URL match literally
            // in the regex below.
            String pattern = Pattern.quote(u);

            // remove the url (with an adjacent line break) from the comment
            this.comment = this.comment.replaceFirst("" + "((\r|\n)" + pattern + ")|(" + pattern + "(\r|\n))|" + pattern, "");

            url = (u.startsWith("http") ? "" : "http://") + u;
        }

    }

    public int getReviewId() {
        return reviewId;
    }

    public int getLectureId() {
        return lectureId;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String getProfileImage() {
        return this.profileImage;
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
    public Emoticon getEmoticon() {
        return emoticon;
    }

    public String getDate() {
        return date;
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
    public String getUrl() {
        return url;
    }

    /**
     * Return user's name plus comment
     *
     * @return styled text with clickable user name, reply user name and tags
     */
    @Override
    public CharSequence content(final Context context) {
        // The author name is bold, black and clickable across its full length.
        SpannableString ss1 = new SpannableString(userName);
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // clickable span
        ss1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the author's profile by passing userId under the "user_id" extra.
                Intent intent = new Intent(context, MeActivity.class);
                intent.putExtra("user_id", userId);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
            }
        }, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // black color
        ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Stays empty when there is no reply target, so the concatenation below adds nothing for
        // it.
        SpannableString ss2 = new SpannableString("");

        // Requires replyUserName to be non-null; an empty name means the review is not a reply.
        if (!replyUserName.equals("")) {
            // The trailing space separates the name from the comment, and the spans below stop at
            // the name's length, so the space is neither clickable nor colored.
            ss2 = new SpannableString(this.replyUserName + " ");

            // clickable span
            ss2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, MeActivity.class);
                    intent.putExtra("user_id", replyUserId);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            }, 0, replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // blue color
            ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The comment has already had its URL removed, and every tag range indexes into this text,
        // so each range must lie within its length.
        final SpannableString ss3 = new SpannableString(comment);

        // The i-th user is paired with the i-th range, so the two lists must have equal size.
        for (int i = 0; i < taggedUsers.size(); i++) {
            final User u = taggedUsers.get(i);
            MSRange r = taggedUserRanges.get(i);
            ss3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, MeActivity.class);
                    // Opens the tagged user's profile, using the id parsed from tagged_user_ids.
                    intent.putExtra("user_id", u.getId());
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            }, r.getLower(), r.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), r.getLower(), r.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Class tags get the same styling as user tags, but clicking one opens the class detail
        // screen.
        for (int i = 0; i < taggedClasses.size(); i++) {
            final OTGClass clazz = taggedClasses.get(i);
            MSRange r = taggedClassRanges.get(i);

            ss3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    // Passes the whole OTGClass, which holds only an id, under the "class" extra.
                    intent.putExtra("class", clazz);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            }, r.getLower(), r.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), r.getLower(), r.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For example, author "A", reply name "B" and comment "hi" give "A B hi"; with no reply
        // name the result is "A hi".
        return TextUtils.concat(ss1, " ", ss2, ss3);
    }

    @Override
    public String dateString() {
        // Returns the same string as getDate, which the JSON constructor has already formatted
        // with Utils.getDateString.
        return date;
    }

    @Override
    public boolean isUserLikedPost() {
        return userLikedPost;
    }

    /**
     * Only changes the local copy; nothing here sends the new like state to the server.
     */
    public void setUserLikedPost(boolean userLikedPost) {
        this.userLikedPost = userLikedPost;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Local only, like setUserLikedPost; callers must keep it in step with userLikedPost
     * themselves.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getTopReplyId() {
        return topReplyId;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * Changes only the in-memory flag read from is_following.
     */
    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getActualReplyId() {
        return actualReplyId;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    public ArrayList<User> getTaggedUsers() {
        return taggedUsers;
    }

    public ArrayList<MSRange> getTaggedUserRanges() {
        return taggedUserRanges;
    }

    public ArrayList<OTGClass> getTaggedClasses() {
        return taggedClasses;
    }

    public ArrayList<MSRange> getTaggedClassRanges() {
        return taggedClassRanges;
    }

    @Override
    public void setLooping(boolean b) {
        looping = b;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class check means a subclass instance never equals a LectureReview.
        if (obj == null || obj.getClass() != LectureReview.class) {
            return false;
        }
        // Identity rests only on the review id; reviews with the same id are equal even if their
        // text or like state differs.
        return ((LectureReview) obj).getReviewId() == this.getReviewId();
    }

    @Override
    public int hashCode() {
        // Uses the same review id as equals, so equal reviews hash alike in sets and maps.
        return getReviewId();
    }
}
