/*
 * Holds one reply on a share post as read from server JSON, and turns it into clickable styled
 * text for display. The constructor decodes the tagged users and classes and the character ranges
 * they occupy in the comment. It then pulls the first link not preceded by '@' out of the comment
 * into url, shifting the tag ranges to match the shortened text. content combines the author name,
 * the reply target and the comment, adding spans for tags and email addresses. togglePinned asks
 * the server to flip the pin state and changes pinned only once the server confirms.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShareReview implements Serializable, ContainerReview.ReviewProtocol {

    /**
     * success is true only when the server accepted the pin change. failed is true only when the
     * request itself failed. (false, false) means the server answered with a code other than "00".
     */
    public interface ShareReviewProcessListener {
        void onDone(boolean success, boolean failed);
    }

    private static final long serialVersionUID = 4059429223617311901L;

    private int shareId;
    private int reviewId;
    private int userId;
    private boolean isUserInstructor;

    private String username;
    private String profileImage;
    private String photoDir;
    private String soundDir;

    private String comment;
    /**
     * The comment as received, with any extracted link still in it; the backup range lists give
     * positions in this text.
     */
    private String backupComment;

    private int likeCount;
    private int replyingTo;
    private String replyingToName;
    private int topReplyingTo;
    private int actualReplyingTo;

    private String date;
    private boolean userLikedPost;

    private boolean isFollowing;

    private boolean pinned;

    /**
     * Parallel to taggedUserRanges: the user at index i belongs to the range at index i, and
     * content relies on this pairing.
     */
    private ArrayList<User> taggedUsers;
    private ArrayList<MSRange> taggedUserRanges;

    /**
     * Parallel to taggedClassRanges in the same way as the user lists.
     */
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<MSRange> taggedClassRanges;

    /**
     * Range positions from before link removal, matching backupComment rather than comment.
     */
    private ArrayList<MSRange> backupTaggedUserRanges;
    private ArrayList<MSRange> backupTaggedClassRanges;

    /**
     * Stays empty unless a link is extracted from the comment.
     */
    private String url;

    /**
     * Stays null unless the emoticon flag in the JSON is non-zero.
     */
    private Emoticon emoticon;

    /**
     * Only stored and returned here, for the review interface.
     */
    private boolean looping;

    public ShareReview(JSONObject object) {

        super();

        shareId = JsonUtils.getJSONInt(object, "share_post_id");
        reviewId = JsonUtils.getJSONInt(object, "reply_id");
        userId = JsonUtils.getJSONInt(object, "user_id");
        isUserInstructor = JsonUtils.getJSONInt(object, "is_instructor") == 1;

        username = JsonUtils.getJSONString(object, "name");
        profileImage = JsonUtils.getJSONString(object, "profile_image_dir");
        photoDir = JsonUtils.getJSONString(object, "photo_dir");
        soundDir = JsonUtils.getJSONString(object, "sound_dir");

        comment = JsonUtils.getJSONString(object, "comment");
        backupComment = comment;

        likeCount = JsonUtils.getJSONInt(object, "like_count");
        replyingTo = JsonUtils.getJSONInt(object, "reply_user_id");
        replyingToName = JsonUtils.getJSONString(object, "reply_user_name");
        topReplyingTo = JsonUtils.getJSONInt(object, "top_reply_id");
        actualReplyingTo = JsonUtils.getJSONInt(object, "actual_reply_id");

        date = Utils.getDateString(JsonUtils.getJSONString(object, "date"));
        userLikedPost = JsonUtils.getJSONInt(object, "check_like") == 1;
        isFollowing = JsonUtils.getJSONInt(object, "is_following") == 1;
        pinned = JsonUtils.getJSONInt(object, "pinned") == 1;

        taggedUsers = new ArrayList<>();
        taggedUserRanges = new ArrayList<>();
        taggedClasses = new ArrayList<>();
        taggedClassRanges = new ArrayList<>();

        // Ids are comma-separated, while ranges are '|'-separated "start,length" pairs at matching
        // positions; there must be at least as many range entries as ids.
        if (!JsonUtils.getJSONString(object, "tagged_user_ids").equals("")) {
            String[] userIds = JsonUtils.getJSONString(object, "tagged_user_ids").split(",");
            String[] userRanges = JsonUtils.getJSONString(object, "tagged_user_ranges").split("\\|");

            for (int userId = 0; userId < userIds.length; userId++) {
                User user = new User();
                user.setId(Integer.parseInt(userIds[userId]));

                taggedUsers.add(user);

                String[] nums = userRanges[userId].split(",");

                // Each pair becomes the half-open span [start, start+length). For example, ids
                // "5,9" with ranges "0,4|10,3" give user 5 at 0-4 and user 9 at 10-13.
                taggedUserRanges.add(new MSRange(Integer.parseInt(nums[0]), Integer.parseInt(nums[0]) + Integer.parseInt(nums[1])));
            }
        }

        // Copied before the link removal below shifts the live list. The shift builds new MSRange
        // objects instead of changing existing ones, so the backup keeps the original positions.
        backupTaggedUserRanges = new ArrayList<>(taggedUserRanges);

        if (!JsonUtils.getJSONString(object, "tagged_class_ids").equals("")) {

            String[] classIds = JsonUtils.getJSONString(object, "tagged_class_ids").split(",");
            String[] classRanges = JsonUtils.getJSONString(object, "tagged_class_ranges").split("\\|");

            for (int classId = 0; classId < classIds.length; classId++) {
                // Each tagged class is built from a JSON object that holds only its id.
                JSONObject classObject = new JSONObject();
                JsonUtils.putDataToJson(classObject, "id", classIds[classId]);

                taggedClasses.add(new OTGClass(classObject));

                String[] nums = classRanges[classId].split(",");

                taggedClassRanges.add(new MSRange(Integer.parseInt(nums[0]), Integer.parseInt(nums[0]) + Integer.parseInt(nums[1])));
            }
        }

        backupTaggedClassRanges = new ArrayList<>(taggedClassRanges);

        url = "";

        // The first link found, if any, is taken out of the comment and stored in url.
        String foundUrl = Utils.findUrl(comment);
        if (foundUrl != null && !foundUrl.equals("")) {
            int startIndex = comment.indexOf(foundUrl);
            // Skip urls directly preceded by '@'
            while (startIndex != 0 && startIndex < comment.length() && comment.charAt(startIndex - 1) == '@') {
                String newContent = comment.substring(startIndex + foundUrl.length());
                foundUrl = Utils.findUrl(newContent);

                if (foundUrl == null || foundUrl.equals("")) {
                    break;
                } else {
                    // Converts the index within the remaining text back to an index in the full
                    // comment. For example, in "@a.com see b.com", if findUrl returns "b.com" in "
                    // see b.com" at index 5, the result is 16 - 10 + 5 = 11.
                    startIndex = comment.length() - newContent.length() + newContent.indexOf(foundUrl);
                }
            }

            if (foundUrl != null && !foundUrl.equals("")) {
                String quotedUrl = Pattern.quote(foundUrl);
                // The alternatives match the link with one CR or LF before it, the link with one
                // after it, or the bare link, so a single line break next to the link is removed
                // with it.
                String regex = "((\r|\n)" + quotedUrl + ")|(" + quotedUrl + "(\r|\n))|" + quotedUrl;
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(comment);

                // Starting one character before the link lets the first alternative include a
                // preceding line break.
                if (matcher.find(Math.max(startIndex - 1, 0))) {
                    int removed = matcher.end() - matcher.start();

                    ArrayList<MSRange> newRanges = new ArrayList<>();
                    for (MSRange range : taggedUserRanges) {
                        // Only tags that start after the link move left by the removed length. For
                        // example, in "hi x.com\n@bob" the match is "x.com\n" (6 characters), so a
                        // tag at 9-13 becomes 3-7 in "hi @bob".
                        if (range.getLower() > startIndex) {
                            int lower = range.getLower();
                            int upper = range.getUpper();
                            range = new MSRange(lower - removed, upper - removed);
                        }

                        newRanges.add(range);
                    }

                    taggedUserRanges = new ArrayList<>(newRanges);

                    newRanges = new ArrayList<>();
                    for (MSRange range : taggedClassRanges) {
                        if (range.getLower() > startIndex) {
                            int lower = range.getLower();
                            int upper = range.getUpper();
                            range = new MSRange(lower - removed, upper - removed);
                        }

                        newRanges.add(range);
                    }

                    taggedClassRanges = new ArrayList<>(newRanges);

                    // Cuts exactly the stretch counted in removed, at the chosen link; other
                    // copies of the link (such as a skipped '@' one) stay in place.
                    comment = comment.substring(0, matcher.start()) + comment.substring(matcher.end());
                }

                url = (foundUrl.startsWith("http") ? "" : "http://") + foundUrl;
            }
        }

        // The emoticon flag only decides whether one is built; its details come from the separate
        // id, number, name and path fields.
        if (JsonUtils.getJSONInt(object, "emoticon") != 0) {
            emoticon = new Emoticon(JsonUtils.getJSONInt(object, "emoticon_id"), JsonUtils.getJSONInt(object, "number"), JsonUtils.getJSONString(object, "emoticon_name"), JsonUtils.getJSONString(object, "path"));
        }
    }

    public int getShareId() {
        return shareId;
    }

    public int getReviewId() {
        return reviewId;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    public boolean isUserInstructor() {
        return isUserInstructor;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String getProfileImage() {
        return profileImage;
    }

    @Override
    public String getPhotoDir() {
        return photoDir;
    }

    @Override
    public String getSoundDir() {
        return soundDir;
    }

    public String getComment() {
        return comment;
    }

    public String getBackupComment() {
        return backupComment;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Emoticon getEmoticon() {
        return emoticon;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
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

    public String getDate() {
        return date;
    }

    @Override
    public String dateString() {
        return date;
    }

    public boolean isPinned() {
        return pinned;
    }

    public ArrayList<User> getTaggedUsers() {
        return taggedUsers;
    }

    public ArrayList<MSRange> getTaggedUserRanges() {
        return taggedUserRanges;
    }

    public ArrayList<MSRange> getBackupTaggedUserRanges() {
        return backupTaggedUserRanges;
    }

    public ArrayList<OTGClass> getTaggedClasses() {
        return taggedClasses;
    }

    public ArrayList<MSRange> getTaggedClassRanges() {
        return taggedClassRanges;
    }

    public ArrayList<MSRange> getBackupTaggedClassRanges() {
        return backupTaggedClassRanges;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public CharSequence content(final Context context) {

        // The author name is bold and black, and opens that user's profile when tapped.
        SpannableString name = new SpannableString(username);
        name.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(context, MeActivity.class);

                intent.putExtra("user_id", userId);

                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setSpan(new ForegroundColorSpan(Color.BLACK), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString replyTo = new SpannableString("");
        // When there is a reply target, its name plus a trailing space is shown in blue and opens
        // that user's profile.
        if (!replyingToName.equals("")) {
            replyTo = new SpannableString(replyingToName + " ");
            replyTo.setSpan(new ClickableSpan() {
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
            }, 0, replyingToName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyTo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, replyingToName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString content = new SpannableString(comment);
        // Uses the shifted ranges, which index into the comment after link removal; setSpan throws
        // if a range falls outside the comment text.
        for (int userIndex = 0; userIndex < taggedUsers.size(); userIndex++) {
            final User user = taggedUsers.get(userIndex);
            MSRange range = taggedUserRanges.get(userIndex);

            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Intent intent = new Intent(context, MeActivity.class);

                    intent.putExtra("user_id", user.getId());

                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Tapping a tagged class opens its detail screen, passing the id-only OTGClass built in
        // the constructor.
        for (int classIndex = 0; classIndex < taggedClasses.size(); classIndex++) {
            final OTGClass otgClass = taggedClasses.get(classIndex);
            MSRange range = taggedClassRanges.get(classIndex);

            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Intent intent = new Intent(context, ClassDetailActivity.class);

                    intent.putExtra("class", otgClass);

                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Email addresses are found in the comment text after the tag spans are added, so their
        // spans can overlap tags; tapping one opens an email chooser.
        Pattern emailPattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
        Matcher emailMatcher = emailPattern.matcher(content);

        while (emailMatcher.find()) {
            final String email = emailMatcher.group();

            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",email, null));
                    context.startActivity(Intent.createChooser(Email, "Send email..."));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, emailMatcher.start(), emailMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), emailMatcher.start(), emailMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For example, author "Ann", reply target "Bob" and comment "hi" give "Ann Bob hi".
        return TextUtils.concat(name, " ", replyTo, content);
    }

    public void setUserLikedPost(boolean userLikedPost) {
        this.userLikedPost = userLikedPost;
    }

    @Override
    public boolean isUserLikedPost() {
        return userLikedPost;
    }

    public void setFollowing(boolean following) {
        this.isFollowing = following;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void togglePinned(final Context context, final ShareReviewProcessListener completion) {
        AsyncHttpClient asyncHttpClient = new OTGHttpClient();

        RequestParams params = Macros.createParams(context);
        params.put("share_id", String.valueOf(shareId));
        params.put("review_id", String.valueOf(reviewId));
        // Sends the requested new state, so "1" is sent when the reply is not pinned and "0" when
        // it is.
        params.put("pinned", pinned ? "0" : "1");

        asyncHttpClient.get(context, "https://service.example:5000/" + "v1.5/pin_share_reply", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();

                if (errorResponse != null)
                Log.e("Share", errorResponse.toString());

                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] payload = JsonUtils.getResultCode(response);
                // Only a second result code of "00" flips the local flag, so pinned stays in step
                // with the server even if the call fails.
                if (payload[1].equals("00")) {
                    pinned = !pinned;

                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }
        });
    }
}
