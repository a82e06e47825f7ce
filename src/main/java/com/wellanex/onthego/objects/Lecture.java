/*
 * Models a lecture post parsed from a JSON object and drives the upload of a new or edited post.
 * The constructor maps fields, collects up to five photo URLs, and builds link previews for a
 * video link and a web link. It also flags whether the instructor's first lecture falls today or
 * later. Uploads go through the static addLecture, where all lectures share one progress value and
 * one listener list. Listeners first receive a local copy of the post, and later a final outcome
 * from the HTTP response, while onProgress keeps the percentage current. Equality and hashing rest
 * on the lecture id alone.
 */
package com.wellanex.onthego.objects;

import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Lecture implements Serializable {
    private static final long serialVersionUID = 1347905065108647760L;
    /**
     * Set only by addLecture from the edittingLectureId key; stays 0 for lectures built any other
     * way.
     */
    private int edittingLectureId; // Using when editting lecture.
    private int lectureId;
    private int instructorId;
    private String instructorName;
    private String instructorProfile;
    private String title;
    private String soundDir;
    private String comment;
    private String type;
    private String date;
    private int likeCount;
    private int commentCount;
    private boolean userLiked;
    private String instructorInitial;
    private ArrayList<String> photos;
    private String embeddedVideo;
    private boolean notebookAdded;
    private String videoLink;
    private SourceContent videoPreview;
    private String webLink;
    private SourceContent webPreview;

    private boolean isNewInstructor;

    /**
     * Static and shared by every upload: 0 means idle, addLecture sets 1, onProgress writes a
     * percentage, and both response paths reset it to 0, so uploads running at once write the same
     * value.
     */
    private static int uploadingProgress;
    /**
     * Static, so listeners outlive any single lecture and keep receiving events until removed.
     */
    private static ArrayList<LectureUploadingListener> callbacks = new ArrayList<>();
    /**
     * Skips a listener already present by equals, so each listener hears each event once.
     */
    public static void addCallback(LectureUploadingListener listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }
    public static void removeCallback(LectureUploadingListener listener) {
        callbacks.remove(listener);
    }
    /**
     * uploadingLecture fires before the request is sent, with the post built from the submitted
     * JSON; onUploadingDone fires once per response with the outcome and whether the URL was the
     * edit endpoint.
     */
    public interface LectureUploadingListener {
        void uploadingLecture(Lecture lecture);
        void onUploadingDone(boolean success, boolean isEditingLecture);

    }

    public static int getUploadingProgress() {
        return uploadingProgress;
    }

    /**
     * Leaves every field at its default: photos is null and both previews are absent.
     */
    public Lecture() {

    }
    public Lecture(JSONObject obj) {
        lectureId = JsonUtils.getJSONInt(obj, "lec_post_id");
        instructorId = JsonUtils.getJSONInt(obj, "user_id");
        instructorName = JsonUtils.getJSONString(obj, "name");
        instructorProfile = JsonUtils.getJSONString(obj, "profile_image_dir");
        title = JsonUtils.getJSONString(obj, "title");
        soundDir = JsonUtils.getJSONString(obj, "sound_dir");
        comment = JsonUtils.getJSONString(obj, "comment");
        type = JsonUtils.getJSONString(obj, "type");
        // Keeps the date as formatted by Utils.getDateString, not the raw server string.
        date = Utils.getDateString(JsonUtils.getJSONString(obj, "date"));
        likeCount = JsonUtils.getJSONInt(obj, "like_count");
        commentCount = JsonUtils.getJSONInt(obj, "comment_count");
        userLiked = (JsonUtils.getJSONInt(obj, "check_like") == 1);
        instructorInitial = JsonUtils.getJSONString(obj, "instructor_initial");
        photos = new ArrayList<>();
        String photoUrl;

        // Each of the five photo keys is added in order only when non-null and non-empty, so the
        // list holds 0 to 5 URLs with no gaps; with only the first and third set, it has two
        // entries.
        photoUrl = JsonUtils.getJSONString(obj, "photo_dir");
        if (photoUrl != null && !photoUrl.equals("")) {
            photos.add(JsonUtils.getJSONString(obj, "photo_dir"));
        }

        photoUrl = JsonUtils.getJSONString(obj, "photo_dir_second");
        if (photoUrl != null && !photoUrl.equals("")) {
            photos.add(photoUrl);
        }

        photoUrl = JsonUtils.getJSONString(obj, "photo_dir_third");
        if (photoUrl != null && !photoUrl.equals("")) {
            photos.add(photoUrl);
        }

        photoUrl = JsonUtils.getJSONString(obj, "photo_dir_fourth");
        if (photoUrl != null && !photoUrl.equals("")) {
            photos.add(photoUrl);
        }

        photoUrl = JsonUtils.getJSONString(obj, "photo_dir_fifth");
        if (photoUrl != null && !photoUrl.equals("")) {
            photos.add(photoUrl);
        }

        embeddedVideo = JsonUtils.getJSONString(obj, "video");
        notebookAdded = (JsonUtils.getJSONInt(obj, "check_notebook") == 1);
        videoLink = JsonUtils.getJSONString(obj, "url1");
        String videoTitle = JsonUtils.getJSONString(obj, "url1_title");
        // A preview is built only when both link and title are non-empty, otherwise videoPreview
        // stays null; its canonical URL holds just the link's host, and its image list is empty
        // when no image key is given.
        if (!videoLink.equals("") && !videoTitle.equals("")) {
            videoPreview = new SourceContent();
            Uri uri = Uri.parse(videoLink);
            videoPreview.setCannonicalUrl(uri.getHost());
            videoPreview.setTitle(videoTitle);
            ArrayList<String> imageUrls = new ArrayList<>();
            String image = JsonUtils.getJSONString(obj, "url1_image");
            if (!image.equals("")) {
                imageUrls.add(image);
            }
            videoPreview.setImages(imageUrls);
        }

        webLink = JsonUtils.getJSONString(obj, "url2");
        String webTitle = JsonUtils.getJSONString(obj, "url2_title");
        // Same rule for the web link, using the url2 keys.
        if (!webLink.equals("") && !webTitle.equals("")) {
            webPreview = new SourceContent();
            Uri uri = Uri.parse(webLink);
            webPreview.setCannonicalUrl(uri.getHost());
            webPreview.setTitle(webTitle);
            ArrayList<String> imageUrls = new ArrayList<>();
            String image = JsonUtils.getJSONString(obj, "url2_image");
            if (!image.equals("")) {
                imageUrls.add(image);
            }
            webPreview.setImages(imageUrls);
        }

        // The server date is parsed as UTC in yyyy-MM-dd HH:mm:ss form, while DateUtils.isToday
        // checks the device's local day. The flag is therefore true when that instant falls on
        // today locally or at any later time. A date that fails to parse leaves it false.
        isNewInstructor = false;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String first_lecture_uploaded_date = JsonUtils.getJSONString(obj, "first_lecture_uploaded_date");
            Date firstLectureDate = dateFormatter.parse(first_lecture_uploaded_date);
            if (DateUtils.isToday(firstLectureDate.getTime())) {
                isNewInstructor = true;
            } else if (new Date().getTime() < firstLectureDate.getTime()) {
                isNewInstructor = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }
    public int getLectureId() {
        return lectureId;
    }
    public int getInstructorId() {
        return instructorId;
    }
    public void setInstructorName(String name) {
        this.instructorName = name;
    }
    public String getInstructorName() {
        return instructorName;
    }

    public boolean isNewInstructor() {
        return isNewInstructor;
    }

    public String getInstructorProfile() {
        return instructorProfile;
    }

    public void setTitle(String val) {
        this.title = val;
    }
    public String getTitle() {
        return title;
    }
    public String getSoundDir() {
        return soundDir;
    }
    public String getComment() {
        return comment;
    }

    public String getType() {
        return type;
    }
    public String getDate() {
        return date;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public String getInstructorInitial() {
        return instructorInitial;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getEmbeddedVideo() {
        return embeddedVideo;
    }

    public boolean isNotebookAdded() {
        return notebookAdded;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;

        // Requires the exact class Lecture and compares only ids, so two posts with the same id
        // are equal whatever their other fields; hashCode returns that id so hashed collections
        // agree.
        if ((object.getClass() == Lecture.class)) {
            isEqual = (((Lecture) object).getLectureId() == lectureId);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return lectureId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLike(boolean like) {
        this.userLiked = like;
    }

    public void setNotebookAdded(boolean added) {
        this.notebookAdded = added;
    }

    public SourceContent getWebPreview() {
        return webPreview;
    }

    public void setWebPreview(SourceContent webPreview) {
        this.webPreview = webPreview;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setVideoPreview(SourceContent videoPreview) {
        this.videoPreview = videoPreview;
    }

    public SourceContent getVideoPreview() {
        return videoPreview;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public int getEdittingLectureId() {
        return edittingLectureId;
    }

    /**
     * Reschedules itself every 100 ms on a Handler bound to the calling thread, which must have a
     * Looper. It stops once progress is 0, holds at 99 until reset, and otherwise adds 1 per tick,
     * so from 95 it reaches 99 in four ticks.
     */
    private static void updateUploadingProgress() {
        if (uploadingProgress == 0) {
            return;
        } else if (uploadingProgress == 99) {
            // waiting...
        } else {
            uploadingProgress += 1;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUploadingProgress();
            }
        }, 100);
    }
    /**
     * Takes the post twice: as JSON to build the local copy shown to listeners, and as request
     * params, which are what is actually posted to url.
     */
    public static void addLecture(JSONObject obj, RequestParams params, final String url) {
        // Starts at 1 rather than 0 because 0 is the idle value.
        uploadingProgress = 1; // start new progress

        final Lecture newLecture = new Lecture(obj);
        // Reads the edittingLectureId key from the submitted JSON; outside the class, this private
        // field is only set here.
        newLecture.edittingLectureId = JsonUtils.getJSONInt(obj, "edittingLectureId");
        for (LectureUploadingListener callback: callbacks) {
            if (callback != null) {
                callback.uploadingLecture(newLecture);
            }
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percentage of bytes sent, truncated to an int: 512 of 2048 bytes gives 0.25 *
                // 100 = 25.
                uploadingProgress = (int) (bytesWritten * 1.0 / totalSize * 100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
                throwable.printStackTrace();
                if (obj != null) {
                    Log.e("Lecture", obj.toString());
                }

                // Reset before notifying, so listeners reading getUploadingProgress already see
                // idle.
                uploadingProgress = 0;

                for (LectureUploadingListener callback: callbacks) {
                    if (callback != null) {
                        // The second flag is true only when url exactly equals the edit endpoint
                        // string.
                        callback.onUploadingDone(false, url.equals("https://api.lectures.example:5000/edit_lecture_post"));
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                // Success means the second result-code element is "00"; an HTTP success with any
                // other code is reported as false. Progress is reset only after the listeners run,
                // so they still see the last percentage.
                for (LectureUploadingListener callback: callbacks) {
                    if (callback != null) {
                        callback.onUploadingDone(JsonUtils.getResultCode(obj)[1].equals("00"), url.equals("https://api.lectures.example:5000/edit_lecture_post"));
                    }
                }

                uploadingProgress = 0;
            }
        });
    }
}
