/*
 * Share models one feed post. It is built from a server JSON row, carried between Android
 * components as a Parcel, and exposes the post's actions: like, save to notebook, follow the
 * author, report and delete. Each action sends a GET request and changes local fields only once
 * the server answers with success. A static half runs background uploads of new or edited posts.
 * uploadShare tells the registered listeners, flags ShareUploadCache, posts the request, and
 * reports the result through the same listener list. A shared progress counter can be polled
 * through getUploadingProgress. Equality uses only the share id, while exactlyEquals and
 * diffCounts also compare content.
 */
package com.wellanex.onthego.objects;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.VideoSizePref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ShareUploadCache;
import com.wellanex.onthego.utils.ui.OreientalCharacterStyleSpan;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class Share implements Parcelable {

    /**
     * Server id of the post. equals and hashCode use it, and it keys the VideoSizePref ratio
     * lookup, so the JSON constructor sets it before reading the video.
     */
    private int shareId;
    private int userId;
    private String profileImage;
    private String username;
    private String hashtag;
    private String title;
    private String translatedTitle;
    private String comment;
    private String url;
    /**
     * Link preview card. The JSON constructor fills it from the preview fields when a link exists,
     * and loadPreview may replace it later with a crawled result.
     */
    private SourceContent preview;

    /**
     * The item this post reshares. Each of these four is non-null only when its id in the JSON is
     * nonzero, and even then only a few of its fields are filled.
     */
    private Share sharedShare;
    private Lecture sharedLecture;
    private Studyflow sharedFlow;
    private Topic sharedTopic;

    private boolean pano;
    /**
     * Photo URLs in display order, at most five from JSON, cut off at the first empty slot.
     */
    private ArrayList<String> photos;
    private String video;
    private String youtubeId;
    /**
     * YouTube playback position kept with the post so playback can resume. The JSON constructor
     * resets it to 0.
     */
    private float currentYoutubeTime;
    private String sound;
    /**
     * Width-to-height style ratio cached per shareId in VideoSizePref. It is looked up only when a
     * video is present, so it stays 0 otherwise.
     */
    private float videoRatio;
    private int likeCount;
    private int reviewCount;
    private boolean userLikedPost;
    private boolean userAddedNotebook;
    private boolean isFollowing;
    private boolean isUserInstructor;
    private String date;
    /**
     * Set only by uploadShare from the request JSON, not by the JSON constructor, so feed posts
     * keep 0.
     */
    private int edittingShareId;
    private boolean isPublic;
    private boolean soundForLecture;
    /**
     * Not in the server JSON. It changes only through setLooping and survives only by being
     * written to the parcel.
     */
    private boolean looping;

    /**
     * Ids of other kinds of reshared items. A nonzero value in any of them makes isShared return
     * true.
     */
    private int sharedNotebookId;
    private int sharedGlassId;
    private int sharedLingoCommentId;
    private int sharedFlowCommentId;

    /**
     * Consulted by isJoinedToClass only when the post belongs to at least one class.
     */
    private boolean classJoined;
    private ArrayList<OTGClass> classes;
    private ArrayList<User> taggedUsers;
    /**
     * Parallel to taggedUsers by index. Each range is stored as start and start plus length of the
     * tagged text.
     */
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<MSRange> taggedClassRanges;

    /**
     * Looked up by position in SharePostType.values(), so reordering that enum changes how stored
     * numbers map.
     */
    private Constants.SharePostType postType;

    private static final long serialVersionUID = -5451136369758544955L;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read and corrupts the object.
     */
    protected Share(Parcel in) {
        shareId = in.readInt();
        userId = in.readInt();
        profileImage = in.readString();
        username = in.readString();
        hashtag = in.readString();
        title = in.readString();
        translatedTitle = in.readString();
        comment = in.readString();
        url = in.readString();
        preview = (SourceContent) in.readSerializable();
        // Nested Share is read recursively. Null is written when there is no reshared post, and
        // readParcelable then returns null.
        sharedShare = in.readParcelable(Share.class.getClassLoader());
        sharedFlow = in.readParcelable(Studyflow.class.getClassLoader());

        pano = in.readByte() != 0;
        // photos is read twice, first as a string list and again below as a serializable list.
        // Both reads must stay because writeToParcel writes both, and the later read is the value
        // kept.
        photos = in.createStringArrayList();
        youtubeId = in.readString();
        currentYoutubeTime = in.readFloat();
        sound = in.readString();
        video = in.readString();
        videoRatio = in.readFloat();
        likeCount = in.readInt();
        reviewCount = in.readInt();
        userLikedPost = in.readByte() != 0;
        userAddedNotebook = in.readByte() != 0;
        isFollowing = in.readByte() != 0;
        isUserInstructor = in.readByte() != 0;
        date = in.readString();
        edittingShareId = in.readInt();
        isPublic = in.readByte() != 0;
        soundForLecture = in.readByte() != 0;
        looping = in.readByte() != 0;
        sharedNotebookId = in.readInt();
        sharedGlassId = in.readInt();
        sharedLingoCommentId = in.readInt();
        sharedFlowCommentId = in.readInt();
        classJoined = in.readByte() != 0;
        photos = (ArrayList<String>) in.readSerializable();
        classes = (ArrayList<OTGClass>) in.readSerializable();
        taggedUsers = (ArrayList<User>) in.readSerializable();
        taggedUserRanges = (ArrayList<MSRange>) in.readSerializable();
        taggedClasses = (ArrayList<OTGClass>) in.readSerializable();
        taggedClassRanges = (ArrayList<MSRange>) in.readSerializable();
        postType = (Constants.SharePostType) in.readSerializable();
        // Lecture and Topic go through readValue and writeValue, which store a type marker, so
        // null values round-trip as null.
        sharedLecture = (Lecture) in.readValue(Lecture.class.getClassLoader());
        sharedTopic = (Topic) in.readValue(Topic.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in lockstep with the Parcel constructor above.
        dest.writeInt(shareId);
        dest.writeInt(userId);
        dest.writeString(profileImage);
        dest.writeString(username);
        dest.writeString(hashtag);
        dest.writeString(title);
        dest.writeString(translatedTitle);
        dest.writeString(comment);
        dest.writeString(url);
        dest.writeSerializable(preview);
        dest.writeParcelable(sharedShare, flags);
        dest.writeParcelable(sharedFlow, flags);

        dest.writeByte((byte) (pano ? 1 : 0));
        // First copy of photos. It is paired with createStringArrayList in the reader.
        dest.writeStringList(photos);
        dest.writeString(youtubeId);
        dest.writeFloat(currentYoutubeTime);
        dest.writeString(sound);
        dest.writeString(video);
        dest.writeFloat(videoRatio);
        dest.writeInt(likeCount);
        dest.writeInt(reviewCount);
        dest.writeByte((byte) (userLikedPost ? 1 : 0));
        dest.writeByte((byte) (userAddedNotebook ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeByte((byte) (isUserInstructor ? 1 : 0));
        dest.writeString(date);
        dest.writeInt(edittingShareId);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeByte((byte) (soundForLecture ? 1 : 0));
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeInt(sharedNotebookId);
        dest.writeInt(sharedGlassId);
        dest.writeInt(sharedLingoCommentId);
        dest.writeInt(sharedFlowCommentId);
        dest.writeByte((byte) (classJoined ? 1 : 0));
        // Second copy of photos, matching the reader's readSerializable that overwrites the first.
        dest.writeSerializable(photos);
        dest.writeSerializable(classes);
        dest.writeSerializable(taggedUsers);
        dest.writeSerializable(taggedUserRanges);
        dest.writeSerializable(taggedClasses);
        dest.writeSerializable(taggedClassRanges);
        dest.writeSerializable(postType);
        dest.writeValue(sharedLecture);
        dest.writeValue(sharedTopic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Share objects from a Parcel through this field, for example when one is put
     * in an Intent or Bundle.
     */
    public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel in) {
            return new Share(in);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };

    /**
     * Static, so every Share and every upload shares one listener set. A listener stays referenced
     * here until removeCallback is called.
     */
    private  static ArrayList<ShareUploadingListener> callbacks = new ArrayList<ShareUploadingListener>();
    /**
     * The contains check keeps a listener from being registered twice, so it is notified once per
     * event.
     */
    public static void addCallback(ShareUploadingListener callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }
    public static void removeCallback(ShareUploadingListener callback) {
        callbacks.remove(callback);
    }
    /**
     * uploaingShare fires at the start with a Share built from the upload JSON. onUploadingDone
     * reports the outcome, with a null type on success and REUPLOAD or EDIT on failure.
     */
    public interface ShareUploadingListener {
        void uploaingShare(Share share);
        void onUploadingDone(boolean succeed, Constants.ShareAddType type);
    }

    /**
     * 0 means no upload is running and 1 marks a started upload. The value then follows byte
     * progress as a percent and goes back to 0 when the server responds.
     */
    private static int uploadingProgress = 0;
    public static int getUploadingProgress() {
        return uploadingProgress;
    }
    /**
     * Starts an upload. object describes the post for the listeners, params is the multipart body,
     * and url picks the add or edit endpoint, which also decides the failure type reported.
     */
    public static void uploadShare(JSONObject object, RequestParams params, String url) {
        uploadingProgress = 1;
        // A placeholder Share built from the same JSON the caller uploads, so listeners can show
        // the pending post right away.
        Share share = new Share(object);
        share.edittingShareId = JsonUtils.getJSONInt(object, "edittingShareId");
        // Listeners are called while iterating the static list, so a listener must not add or
        // remove callbacks from inside these calls.
        for (ShareUploadingListener callback: callbacks) {
            if (callback != null)
                callback.uploaingShare(share);
        }
        // Marks the cached upload as in progress before any network work. Every failure path below
        // clears the mark, and success clears the whole cache.
        try {
            ShareUploadCache cache = new ShareUploadCache(Application.getContext());
            cache.setCacheUploading(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no connected network the request is never sent, and listeners get a failure at
        // once.
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            // Posting to the add endpoint is reported as REUPLOAD and any other endpoint as EDIT.
            // The same rule is repeated in both failure handlers.
            Constants.ShareAddType type = url.equals("https://api-balancer.example:5000/add_share_post") ? Constants.ShareAddType.REUPLOAD : Constants.ShareAddType.EDIT;
            for (ShareUploadingListener callback: callbacks) {
                if (callback != null)
                    callback.onUploadingDone(false, type);
            }
            try {
                ShareUploadCache cache = new ShareUploadCache(Application.getContext());
                cache.setCacheUploading(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Application.getContext(), url, params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Converts bytes to a percent. For example, 512000 of 2048000 bytes gives 0.25
                    // × 100, so 25.
                    uploadingProgress = (int) (bytesWritten * 1.0 / totalSize * 100);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    throwable.printStackTrace();
                    uploadingProgress = 0;
                    Constants.ShareAddType type = url.equals("https://api-balancer.example:5000/add_share_post") ? Constants.ShareAddType.REUPLOAD : Constants.ShareAddType.EDIT;
                    for (ShareUploadingListener callback: callbacks) {
                        if (callback != null)
                            callback.onUploadingDone(false, type);
                    }
                    try {
                        ShareUploadCache cache = new ShareUploadCache(Application.getContext());
                        cache.setCacheUploading(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    if (errorResponse != null)
                        Log.e("Share", errorResponse.toString());
                    uploadingProgress = 0;
                    Constants.ShareAddType type = url.equals("https://api-balancer.example:5000/add_share_post") ? Constants.ShareAddType.REUPLOAD : Constants.ShareAddType.EDIT;
                    for (ShareUploadingListener callback: callbacks) {
                        if (callback != null)
                            callback.onUploadingDone(false, type);
                    }
                    try {
                        ShareUploadCache cache = new ShareUploadCache(Application.getContext());
                        cache.setCacheUploading(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // getResultCode returns a two-part code, and a second part of "00" counts as
                    // success. Anything else becomes a synthetic exception carrying both parts.
                    String[] resultCode = JsonUtils.getResultCode(response);
                    if (!resultCode[1].equals("00")) {
                        onFailure(statusCode, headers, new Exception("refused: " + resultCode[0] + "." + resultCode[1]), response);
                        return;
                    }
                    // Success is reported with a null type.
                    for (ShareUploadingListener callback: callbacks) {
                        if (callback != null)
                            callback.onUploadingDone(true, null);
                    }
                    // Drops the in-memory upload bundle and the saved file of the same name in the
                    // app files dir, so the finished upload's data does not outlive it.
                    ShareAddDetailActivity.setUploadingBundle(null);
                    uploadingProgress = 0;

                    String filePath = Application.getContext().getFilesDir() + File.separator + "shareUploadingBundle";
                    try {
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Refusals returned earlier, so this check is true whenever it is reached, and
                    // the cache is cleared instead of just unflagged.
                    if (resultCode[1].equals("00")) {
                        try {
                            ShareUploadCache cache = new ShareUploadCache(Application.getContext());
                            cache.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    // Advances the progress by one every 100 ms while an upload runs, holding at 99.
    private static void updateUploadingProgress() {
        // Stops the repeating loop once an upload has ended and progress is back to 0.
        if (uploadingProgress == 0)
            return;
        // Caps at 99 so the simulated bar cannot show completion before the server answers.
        if (uploadingProgress != 99)
            uploadingProgress++;

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUploadingProgress();
            }
        }, 100);
    }

    /**
     * Leaves every field at its default, with null strings and lists. Methods that dereference
     * title, comment, photos, video or classes therefore need a JSON- or parcel-built instance.
     */
    public Share() {}
    /**
     * Maps one API row onto the fields. Many getJSONString results are dereferenced with equals or
     * split without a null check.
     */
    public Share(JSONObject share) {
        setShareId(JsonUtils.getJSONInt(share, "share_post_id"));
        userId = JsonUtils.getJSONInt(share, "user_id");
        profileImage = JsonUtils.getJSONString(share, "profile_image_dir");
        isUserInstructor = (JsonUtils.getJSONInt(share, "is_instructor")) == 1;
        username = JsonUtils.getJSONString(share, "name");
        // The numeric post_type is used as an enum index, and a number outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        postType = Constants.SharePostType.values()[JsonUtils.getJSONInt(share, "post_type")];
        hashtag = JsonUtils.getJSONString(share, "theme");

        title = JsonUtils.getJSONString(share, "title");
        translatedTitle = JsonUtils.getJSONString(share, "translated_title");
        comment = JsonUtils.getJSONString(share, "comment");

        classJoined = JsonUtils.getJSONInt(share, "class_joined") == 1;
        url = JsonUtils.getJSONString(share, "link");
        // Builds a preview card only for a non-empty link. The canonical URL keeps just the host
        // part, and the image list is left empty when no preview image was sent.
        if (url != null && !url.equals("")) {
            preview = new SourceContent();
            preview.setCannonicalUrl(Uri.parse(url).getHost());
            preview.setTitle(JsonUtils.getJSONString(share, "preview_title"));
            ArrayList<String> images = new ArrayList<>();
            String image = JsonUtils.getJSONString(share, "preview_image");
            if (!image.equals("")) {
                images.add(image);
            }
            preview.setImages(images);
        }

        // Reshared post stub carrying only id, title, comment and author, enough to render a
        // nested card.
        int sharedShareId = JsonUtils.getJSONInt(share, "shared_share_id");
        if (sharedShareId != 0) {
            sharedShare = new Share();

            sharedShare.setShareId(JsonUtils.getJSONInt(share, "shared_share_id"));
            sharedShare.title = JsonUtils.getJSONString(share, "shared_title");
            sharedShare.comment = JsonUtils.getJSONString(share, "shared_comment");
            sharedShare.userId = JsonUtils.getJSONInt(share, "shared_share_user_id");
            sharedShare.username = JsonUtils.getJSONString(share, "shared_share_user_name");
        }

        int lingoId = JsonUtils.getJSONInt(share, "shared_lingo_id");
        if (lingoId != 0) {
            sharedTopic = new Topic();

            sharedTopic.setId(JsonUtils.getJSONInt(share, "shared_lingo_id"));
            sharedTopic.setTopic(JsonUtils.getJSONString(share, "shared_lingo_topic"));
            sharedTopic.setProfileImage(JsonUtils.getJSONString(share, "shared_lingo_profile"));
            sharedTopic.setOwnerId(JsonUtils.getJSONInt(share, "shared_lingo_user_id"));
            sharedTopic.setOrganization(JsonUtils.getJSONString(share, "shared_lingo_username"));
        }

        int lectureId = JsonUtils.getJSONInt(share, "shared_lecture_id");
        if (lectureId != 0) {
            sharedLecture = new Lecture();

            sharedLecture.setLectureId(JsonUtils.getJSONInt(share, "shared_lecture_id"));
            sharedLecture.setTitle(JsonUtils.getJSONString(share, "shared_lecture_title"));
            sharedLecture.setInstructorName(JsonUtils.getJSONString(share, "shared_lecture_user_name"));
        }

        int sharedFlowId = JsonUtils.getJSONInt(share, "shared_flow_id");
        if (sharedFlowId != 0) {
            sharedFlow = new Studyflow();

            sharedFlow.setId(JsonUtils.getJSONInt(share, "shared_flow_id"));
            sharedFlow.setTitle(JsonUtils.getJSONString(share, "shared_flow_title"));
            sharedFlow.setUsername(JsonUtils.getJSONString(share, "shared_flow_username"));
        }

        pano = (JsonUtils.getJSONInt(share, "is_pano")) == 1;
        photos = new ArrayList<>();
        // Reads photo slots in order and stops at the first empty one. If slots one and two are
        // set, three is empty and five is set, the post gets 2 photos.
        for (String key: new String[]{"photo_dir", "photo_dir_second", "photo_dir_third", "photo_dir_fourth", "photo_dir_fifth"}) {
            String url = JsonUtils.getJSONString(share, key);
            if (url == null || url.equals(""))
                break;
            photos.add(url);
        }
        sound = JsonUtils.getJSONString(share, "sound_dir");
        video = JsonUtils.getJSONString(share, "video");
        // Runs only for posts with a video. It relies on shareId having been set at the top of the
        // constructor, since the ratio is keyed by it.
        if (!video.equals("")) {
            Application.getProxy().isCached(video);
            videoRatio = VideoSizePref.getInstance().getRatio(shareId);
        }
        youtubeId = JsonUtils.getJSONString(share, "youtube_id");
        currentYoutubeTime = 0;
        taggedUsers = new ArrayList<>();
        taggedUserRanges = new ArrayList<>();
        taggedClasses = new ArrayList<>();
        taggedClassRanges = new ArrayList<>();
        // ids are comma-separated and ranges are pipe-separated "start,length" pairs in the same
        // order. Ids "7,9" with ranges "0,5|10,4" give user 7 at (0,5) and user 9 at (10,14).
        // Fewer ranges than ids, or non-numeric parts, throw.
        if (!(JsonUtils.getJSONString(share, "tagged_user_ids")).equals("")) {
            String[] ids = (JsonUtils.getJSONString(share, "tagged_user_ids")).split(",");
            String[] ranges = (JsonUtils.getJSONString(share, "tagged_user_ranges")).split("\\|");
            for (int idx = 0; idx < ids.length; idx++) {
                User user = new User();
                user.setId(Integer.parseInt(ids[idx]));
                taggedUsers.add(user);
                String[] rangeParts = ranges[idx].split(",");
                taggedUserRanges.add(new MSRange(Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[0]) + Integer.parseInt(rangeParts[1])));
            }
        }
        if (!(JsonUtils.getJSONString(share, "tagged_class_ids")).equals("")) {
            String[] ids = (JsonUtils.getJSONString(share, "tagged_class_ids")).split(",");
            String[] ranges = (JsonUtils.getJSONString(share, "tagged_class_ranges")).split("\\|");
            for (int idx = 0; idx < ids.length; idx++) {
                // Each tagged class is built from a JSON object holding only its id string, so
                // other OTGClass fields stay unset.
                JSONObject object = new JSONObject();
                JsonUtils.putDataToJson(object, "id", ids[idx]);
                taggedClasses.add(new OTGClass(object));
                String[] rangeParts = ranges[idx].split(",");
                taggedClassRanges.add(new MSRange(Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[0]) + Integer.parseInt(rangeParts[1])));
            }
        }

        likeCount = JsonUtils.getJSONInt(share, "like_count");
        reviewCount= JsonUtils.getJSONInt(share, "reply_count");
        userLikedPost = (JsonUtils.getJSONInt(share, "check_like")) == 1;
        userAddedNotebook = (JsonUtils.getJSONInt(share, "check_notebook")) == 1;
        isFollowing = (JsonUtils.getJSONInt(share, "is_following")) == 1;
        date = Utils.getDateString((JsonUtils.getJSONString(share, "date")));
        isPublic = (JsonUtils.getJSONInt(share, "is_public")) == 1;
        soundForLecture = (JsonUtils.getJSONInt(share, "sound_for_lecture")) == 1;

        // Class ids and names are comma lists paired by index. names needs at least as many
        // entries as ids, or the lookup throws.
        String classIds = JsonUtils.getJSONString(share, "class_ids");
        classes = new ArrayList<OTGClass>();
        if (!classIds.equals("")) {
            String[] ids = classIds.split(",");
            String[] names = JsonUtils.getJSONString(share, "class_names").split(",");
            for (int idx = 0; idx < ids.length; idx++) {
                JSONObject object = new JSONObject();
                // JSONObject.put declares a checked JSONException, so it is caught and logged
                // here.
                try {
                    object.put("id", ids[idx]);
                    object.put("name", names[idx]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OTGClass cls = new OTGClass(object);
                classes.add(cls);
            }
        }

        sharedNotebookId = JsonUtils.getJSONInt(share, "shared_notebook_id");
        sharedGlassId = JsonUtils.getJSONInt(share, "shared_glass_id");
        sharedLingoCommentId = JsonUtils.getJSONInt(share, "shared_lingo_comment_id");
        sharedFlowCommentId = JsonUtils.getJSONInt(share, "shared_flow_comment_id");
    }
    /**
     * Crawls url asynchronously. preview is replaced only when the callback flag is false and the
     * final URL is non-empty. Nothing is notified, so callers must read getPreview again after the
     * crawl finishes.
     */
    public void loadPreview() {
        TextCrawler textCrawler = new TextCrawler();
        textCrawler.makePreview(new LinkPreviewCallback() {
            @Override
            public void onPre() {

            }

            @Override
            public void onPos(SourceContent sourceContent, boolean b) {
                if (b || sourceContent.getFinalUrl().equals("")) {
                    return;
                }
                preview = sourceContent;
            }
        }, url);
    }

    public int getShareId() {
        return shareId;
    }
    public void setShareId(int shareId) {
        this.shareId = shareId;
    }
    public int getUserId() {
        return userId;
    }
    public boolean isUserInstructor() {
        return isUserInstructor;
    }
    public String getProfileImage() {
        return profileImage;
    }
    public String getUsername() {
        return username;
    }
    public Constants.SharePostType getPostType() {
        return postType;
    }
    public String getHashtag() {
        return hashtag;
    }
    public String getTitle() {
        return title;
    }
    public String getTranslatedTitle() {
        return translatedTitle;
    }
    public String getComment() {
        return comment;
    }
    /**
     * A post with an empty title shows only the comment. Otherwise the comment gets a grey block
     * of header, title and translation, and a blue span over characters 0–19 covers the two
     * leading newlines plus the 17-character header, stopping before the header's trailing
     * newline.
     */
    public CharSequence getContent() {
        if (title.equals(""))
            return comment;
        SpannableString commentPart = new SpannableString(comment);
        SpannableString notebookPart = new SpannableString("\n\nNOTEBOOK SENTENCE\n" + title + " " + translatedTitle);
        notebookPart.setSpan(new ForegroundColorSpan(Color.parseColor("#FF878787")), 0, notebookPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notebookPart.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notebookPart.setSpan(new OreientalCharacterStyleSpan(0), 0, notebookPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(commentPart, notebookPart);
    }
    public String getUrl() {
        return url;
    }
    public Share getSharedShare() {
        return sharedShare;
    }
    public Topic getSharedTopic() { return sharedTopic; }
    public Lecture getSharedLecture() {
        return sharedLecture;
    }
    public Studyflow getSharedFlow() {
        return sharedFlow;
    }
    public boolean isPano() {
        return pano;
    }
    public ArrayList<String> getPhotos() {
        return photos;
    }
    public String getVideo() {
        return video;
    }
    public float getVideoRatio() { return videoRatio; }
    public String getYoutubeId() {
        return youtubeId;
    }
    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }
    public float getCurrentYoutubeTime() {
        return currentYoutubeTime;
    }
    public void setCurrentYoutubeTime(float currentYoutubeTime) {
        this.currentYoutubeTime = currentYoutubeTime;
    }
    public String getSound() {
        return sound;
    }
    public int getLikeCount() {
        return likeCount;
    }
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
    public int getReviewCount() {
        return reviewCount;
    }
    public void setUserLikedPost(boolean userLikedPost) {
        this.userLikedPost = userLikedPost;
    }
    public boolean isUserLikedPost() {
        return userLikedPost;
    }
    public void setUserAddedNotebook(boolean userAddedNotebook) {
        this.userAddedNotebook = userAddedNotebook;
    }
    public boolean isUserAddedNotebook() {
        return userAddedNotebook;
    }
    public void setFollowing(boolean following) {
        isFollowing = following;
    }
    public boolean isFollowing() {
        return isFollowing;
    }
    public int getSharedFlowCommentId() {
        return sharedFlowCommentId;
    }
    public String getDate() {
        return date;
    }
    public SourceContent getPreview() {
        return preview;
    }
    public void setPreview(SourceContent preview) {
        this.preview = preview;
    }
    public int getEdittingShareId() {
        return edittingShareId;
    }
    public ArrayList<OTGClass> getClasses() {
        return classes;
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
    public boolean isPublic() {
        return isPublic;
    }
    public boolean isSoundForLecture() {
        return soundForLecture;
    }
    public boolean isLooping() {
        return looping;
    }
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getSharedNotebookId() {
        return sharedNotebookId;
    }
    public int getSharedGlassId() {
        return sharedGlassId;
    }
    public int getSharedLingoCommentId() {
        return sharedLingoCommentId;
    }
    /**
     * Considers only the four numeric shared ids. sharedShare, sharedTopic, sharedLecture and
     * sharedFlow do not affect the result.
     */
    public boolean isShared() {
        return sharedNotebookId != 0 || sharedGlassId != 0 || sharedLingoCommentId != 0 || sharedFlowCommentId != 0;
    }
    /**
     * Text-only posts, with no photos and an empty video, allow 20 lines, and posts with photos or
     * video allow 11. Sound and YouTube are not counted as media here.
     */
    public int getMaxCommentLines() {
        if (photos.size() == 0 && video.equals(""))
            return 20;
        return 11;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match, so an instance of a subclass is never equal to a Share. Identity is
        // the id alone.
        if (obj.getClass() == Share.class) {
            return ((Share) obj).getShareId() == shareId;
        } else {
            return false;
        }
    }
    @Override
    public int hashCode() {
        // Returns the id, consistent with equals.
        return shareId;
    }
    /**
     * Same id plus matching content. photos is compared in order, and classes only by count, so
     * swapping one class for another still compares equal.
     */
    public boolean exactlyEquals(Object obj) {
        if (!equals(obj))
            return false;
        Share share = (Share) obj;
        if (!title.equals(share.title) ||
                !comment.equals(share.comment) ||
                !photos.equals(share.photos) ||
                !video.equals(share.video) ||
                likeCount != share.likeCount||
                reviewCount != share.reviewCount ||
                !sound.equals(share.sound) ||
                !url.equals(share.url) ||
                isPublic != share.isPublic ||
                classes.size() != share.classes.size())
            return false;
        return true;
    }
    // Same as exactlyEquals, but ignores like and review counts.
    public boolean diffCounts(Object obj) {
        // Unlike exactlyEquals, a change in likeCount or reviewCount alone still returns true.
        if (!equals(obj))
            return false;
        Share share = (Share) obj;
        if (!title.equals(share.title) ||
                !comment.equals(share.comment) ||
                !photos.equals(share.photos) ||
                !video.equals(share.video) ||
                !sound.equals(share.sound) ||
                !url.equals(share.url) ||
                isPublic != share.isPublic ||
                classes.size() != share.classes.size())
            return false;
        return true;
    }

    public boolean isJoinedToClass(Context context) {

        // A post in no class counts as joined. Otherwise the server's class_joined flag decides.
        if (classes.size() == 0)
            return true;
        return classJoined;
    }
    public interface ShareLoadListener {
        void onDone(ArrayList<Share> shares, boolean ended);
    }
    /**
     * networkStatus is true only when a request itself failed. It is false when the server
     * answered with a refusal or a local check stopped the action before any request.
     */
    public interface ShareProcessListener {
        void onDone(boolean succeed, boolean networkStatus);
    }

    /**
     * The endpoint depends on the current userLikedPost. Local count and flag change only after
     * the server confirms, so a failed call leaves them unchanged.
     */
    public void toggleLike(Context context, final ShareProcessListener completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        // Analytics event sent before the request, whatever the request's outcome.
        Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like")
            .putCustomAttribute("id", shareId));

        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(shareId));
        String url = (userLikedPost) ? "https://api-balancer.example:5000/set_share_unlike" : "https://api-balancer.example:5000/set_share_like";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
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

                String[] resultCode = JsonUtils.getResultCode(response);
                if (!resultCode[1].equals("00")) {
                    completion.onDone(false, false);
                    return;
                } else {
                    // "05": liked, "06": unliked
                    if (resultCode[0].equals("05")) {
                        // When the server returns "06" on a post with likeCount 0, the count goes
                        // to -1 and is clamped back to 0. A first part other than "05" or "06" is
                        // treated as failure even with a "00" second part.
                        ++likeCount;
                        userLikedPost = true;
                        completion.onDone(true, false);
                    } else if (resultCode[0].equals("06")) {
                        --likeCount;
                        if (likeCount < 0)
                            likeCount = 0;
                        userLikedPost = false;
                        completion.onDone(true, false);
                    } else {
                        completion.onDone(false, false);
                    }
                }
            }
        });
    }
    /**
     * The endpoint depends on the current userAddedNotebook.
     */
    public void toggleSave(Context context, final ShareProcessListener completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(shareId));
        String url = (userAddedNotebook) ? "https://api-balancer.example:5000/unset_share_notebook" : "https://api-balancer.example:5000/set_share_notebook";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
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

                String[] resultCode = JsonUtils.getResultCode(response);
                if (!resultCode[1].equals("00")) {
                    completion.onDone(false, false);
                    return;
                } else {
                    // Flips the flag on any success code, unlike toggleLike, which checks which
                    // action the server reports.
                    userAddedNotebook = !userAddedNotebook;
                    completion.onDone(true, false);
                }
            }
        });
    }
    public void toggleFollow(Context context, final ShareProcessListener completion) {
        UserPref pref = new UserPref(context);
        // Following one's own post is refused synchronously, with no request sent.
        if (pref.getUserId() == userId) {
            completion.onDone(false, false);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = Macros.createParams(context);
        // The post author's id is sent under follower_id. isFollowing flips only on server
        // success.
        params.put("follower_id", String.valueOf(userId));
        String url = (isFollowing) ? "https://api-balancer.example:5000/unfollow_user" : "https://api-balancer.example:5000/follow_user";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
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

                String[] resultCode = JsonUtils.getResultCode(response);
                if (!resultCode[1].equals("00")) {
                    completion.onDone(false, false);
                    return;
                } else {
                    isFollowing = !isFollowing;
                    completion.onDone(true, false);
                }
            }
        });
    }
    /**
     * Sends a report for this post and changes no local state.
     */
    public void report(Context context, final ShareProcessListener completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(shareId));
        String url = "https://api-balancer.example:5000/report_share";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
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

                String[] resultCode = JsonUtils.getResultCode(response);
                if (!resultCode[1].equals("00")) {
                    completion.onDone(false, false);
                    return;
                } else {
                    completion.onDone(true, false);
                }
            }
        });
    }
    public void delete(Context context, final ShareProcessListener completion) {
        UserPref pref = new UserPref(context);
        // Only the author may delete. Any other user gets a synchronous failure.
        if (pref.getUserId() != userId) {
            completion.onDone(false, false);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(shareId));
        // String.valueOf on the enum sends its toString text, which is the constant name unless
        // the enum overrides it.
        params.put("post_type", String.valueOf(postType));
        String url = "https://api-balancer.example:5000/delete_share_post";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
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

                Log.e("Share", response.toString());
                String[] resultCode = JsonUtils.getResultCode(response);
                if (!resultCode[1].equals("00")) {
                    completion.onDone(false, false);
                    return;
                } else {
                    completion.onDone(true, false);
                }
            }
        });
    }
}
