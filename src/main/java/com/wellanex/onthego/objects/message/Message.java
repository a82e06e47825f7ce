/*
 * Represents one chat message, either parsed from a server JSON row or created locally while it is
 * being sent, and holds the HTTP calls that send and load messages. The JSON constructor fills the
 * display fields, while the text constructor makes a local message with a negative temporary id,
 * marked as mine and uploading. sendMessage builds an UploadingMessage, posts it, and clears its
 * uploading flag before handing it to the ProcessListener. loadMessage fetches a page of one
 * conversation and reports the parsed list plus a room id to a LoadListener. Both calls return at
 * once and report later through their callbacks.
 */
package com.wellanex.onthego.objects.message;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {
    private static final String TAG = "Message";
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_ONLY_TIME = "hh:mmaa";
    private static final String DATE_FORMAT_TODAY = "Today, ";
    private static final String DATE_FORMAT_YESTERDAY = "Yesterday";
    private static final String DATE_FORMAT_OLD = "MMM dd, yyyy";

    private int id;
    private int roomId;
    private String message;

    private int senderId;
    private String name;
    private String profileImage;
    /**
     * True for messages the current user sent: the text constructor sets it, and loadMessage sets
     * it by comparing senderId with the stored user id, while the JSON constructor alone leaves it
     * false.
     */
    private boolean mine;

    Emoticon emoticon;
    private String transcribedMessage;
    String photoDir;
    float photoRatio;
    String soundDir;
    private SourceContent linkPreview;
    private Date date;
    private boolean read;
    /**
     * Set true only by the text constructor for locally created messages; callers can turn it off
     * through setShouldAnimate.
     */
    private boolean shouldAnimate;

    /**
     * Stays true from the text constructor until sendMessage's offline check or an HTTP callback
     * clears it; it is package-visible so those paths and UploadingMessage can write it directly.
     */
    boolean uploading;

    /*
    ****************  CONSTRUCTOR  ****************
     */
    public Message() {
        // Temporary id for a local message: milliseconds divided by 100 gives tenths of a second,
        // the modulo keeps it inside int range, and the -1 makes it negative, so the result lies
        // between -1 and -Integer.MAX_VALUE. For a clock of 1,234,567 ms the value is 12345 and
        // the id is -12346. Two messages made in the same tenth of a second get the same id.
        id = -1 - (int) ((new Date().getTime() / 100) % Integer.MAX_VALUE);
        // Text and paths start as empty strings rather than null, so equals can call methods on
        // the text and the photo check against "" works.
        message = "";
        photoDir = "";
        soundDir = "";
        transcribedMessage = "";
        date = new Date();
    }
    public Message(String message){
        this();
        this.message = message;
        mine = true;
        uploading = true;
        shouldAnimate = true;
    }
    /**
     * Unlike the other constructors it does not run this(), so date has no fallback and stays null
     * when the parse below fails; getFormattedDate then returns an empty string.
     */
    public Message(JSONObject obj) {
        id = JsonUtils.getJSONInt(obj, "id");
        roomId = JsonUtils.getJSONInt(obj, "room_id");
        senderId = JsonUtils.getJSONInt(obj, "sender_id");
        name = JsonUtils.getJSONString(obj, "name");
        profileImage = JsonUtils.getJSONString(obj, "profile_image_dir");
        // An emoticon object is built only when the "emoticon" field reads as nonzero; otherwise
        // emoticon stays null.
        if(JsonUtils.getJSONInt(obj, "emoticon")!=0)
            emoticon = new Emoticon(
                    JsonUtils.getJSONInt(obj, "emoticon_id"),
                    JsonUtils.getJSONInt(obj, "number"),
                    JsonUtils.getJSONString(obj, "emoticon_name"),
                    JsonUtils.getJSONString(obj, "path")
            );

        photoDir = JsonUtils.getJSONString(obj, "photo_dir");
        // Server photos get a fixed 0.75 height-to-width ratio instead of a measured one; without
        // a photo the ratio stays 0.
        if(!photoDir.equals(""))
            photoRatio = 0.75f;

        soundDir = JsonUtils.getJSONString(obj, "sound_dir");

        transcribedMessage = JsonUtils.getJSONString(obj, "transcribed_message");

        String url_link = JsonUtils.getJSONString(obj, "link");
        // A preview is built only for a non-empty link; its canonical url is just the host part of
        // the link, and its image list holds at most the one preview image.
        if(url_link!=null && !url_link.equals("")){
            linkPreview = new SourceContent();
            linkPreview.setUrl(url_link);
            linkPreview.setCannonicalUrl(Uri.parse(url_link).getHost());
            linkPreview.setTitle(JsonUtils.getJSONString(obj, "preview_title"));

            ArrayList<String> images = new ArrayList<>();
            String imageLink = JsonUtils.getJSONString(obj, "preview_image");
            if(!imageLink.equals(""))
                images.add(imageLink);
            linkPreview.setImages(images);
        }

        message = JsonUtils.getJSONString(obj, "message");

        // The message counts as read unless read_date comes back as the literal text "null".
        read = !JsonUtils.getJSONString(obj, "read_date").equals("null");
        // Server timestamps are parsed as UTC with the DB_DATE_FORMAT pattern, using Locale.US so
        // parsing does not depend on the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DB_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A read message takes its read_date as its date; an unread one takes its send date.
            date = dateFormat.parse(JsonUtils.getJSONString(obj, read?"read_date":"date"));
        } catch (ParseException e) {
            // On a bad timestamp the stack trace is printed and date stays null.
            e.printStackTrace();
        }
    }

    /*
    ****************  USE  ****************
     */
    public int getId() {
        return id;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getPhotoDir() {
        return photoDir;
    }

    public float getPhotoRatio() {
        return photoRatio;
    }

    public String getSoundDir() {
        return soundDir;
    }

    public String getTranscribedMessage() {
        return transcribedMessage;
    }

    public Emoticon getEmoticon() {
        return emoticon;
    }

    public SourceContent getLinkPreview() {
        return linkPreview;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isMine() {
        return mine;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats date in the device time zone: a date from today gives only the 12-hour time with an
     * AM/PM marker, such as 03:05PM, and any other day gives the abbreviated month, day and year
     * from DATE_FORMAT_OLD.
     */
    public String getFormattedDate(){
        if(date == null) return "";
        else{
            String dateStr ="";
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_OLD, Locale.US);
            if(DateUtils.isToday(date.getTime())){//today
                SimpleDateFormat hourFormatter = new SimpleDateFormat(DATE_ONLY_TIME, Locale.US);
                hourFormatter.setTimeZone(TimeZone.getDefault());
                dateStr = hourFormatter.format(date);
            }else{
                formatter.setTimeZone(TimeZone.getDefault());
                dateStr = formatter.format(date);
            }

            return dateStr;
        }
    }

    public boolean isShouldAnimate() {
        return shouldAnimate;
    }
    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public boolean isUploading() {
        return uploading;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any Message, including UploadingMessage, and treats two messages as equal when
        // both their id and their text match.
        if(!(o instanceof Message || o instanceof UploadingMessage))
            return false;

        Message msg = (Message) o;
        return msg.getId()==id && msg.getMessage().equals(this.message);
    }

    /*
    ****************  API  ****************
     */
    public static Message sendMessage(Context context, String messageText, int emoticonId, String photo, String sound, String transcribedMessage, boolean shouldTranscribe, int roomId, int receiverId, ProcessListener completion){
        // The placeholder keeps the raw photo and sound strings from the caller; setEmoticonId
        // fills the emoticon through an async cache lookup, so it may still be null when the
        // caller first draws the message.
        final UploadingMessage msg = new UploadingMessage(messageText);
        msg.setPhotoDir(photo);
        msg.setSoundDir(sound);

        msg.setEmoticonId(context, emoticonId);

        //check network connection
        if(!Utils.isOnline(context)){
            // When offline the listener hears of the failure synchronously and null is returned,
            // although the listener itself still receives the placeholder.
            msg.uploading = false;
            completion.onDone(false, msg);
            return null;
        }

        RequestParams params = Macros.createParams(context);
        // room_id is left out when roomId is zero or negative, while the receiver's user id is
        // sent in every case.
        if(roomId>0)
            params.put("room_id", String.valueOf(roomId));
        params.put("user_id", String.valueOf(receiverId));
        params.put("message", messageText);
        params.put("emoticon", String.valueOf(emoticonId));
        params.put("photo", photo);
        params.put("sound", sound);
        params.put("transcribed_message", transcribedMessage);
        // The transcription flag goes out as the string "1" or "0".
        params.put("should_transcribe", shouldTranscribe?"1":"0");

        // The request runs asynchronously, so msg is returned while its uploading flag is still
        // true.
        sendMessage(context, params, msg, completion);
        return msg;
    }

    /**
     * Posts prepared params to the chat endpoint and reports on msg through completion: an HTTP or
     * network failure gives false, and a response counts as success only when its result code is
     * "00". In both cases uploading is cleared before the listener runs.
     */
    public static void sendMessage(final Context context, RequestParams params, final Message msg, final ProcessListener completion){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT); // set timeout to 10s
        client.post(context, "https://backend.example:5000/chat", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if(errorResponse!=null)
                    Log.e(TAG, errorResponse.toString());

                msg.uploading = false;
                completion.onDone(false, msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // getResultCode returns an array whose second element holds the code compared
                // against "00".
                String result = JsonUtils.getResultCode(response)[1];

                msg.uploading = false;
                completion.onDone(result.equals("00"), msg);
            }
        });
    }

    /**
     * Fetches messages of one conversation: room_id is sent only when nonzero, otherwise the other
     * user's id alone identifies it, and limit_posts is sent only for a positive lastPosts. The
     * listener gets the parsed list with the room id from the response, or null and 0 on any
     * failure.
     */
    public static void loadMessage(final Context context, int roomId, int otherId, int numOfPosts, int lastPosts, final LoadListener completion){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT); // set timeout to 10s

        RequestParams params = Macros.createParams(context);
        if(roomId!=0)
            params.put("room_id", String.valueOf(roomId));
        params.put("user_id", String.valueOf(otherId));
        params.put("num_of_posts", String.valueOf(numOfPosts));
        if(lastPosts>0)
            params.put("limit_posts", String.valueOf(lastPosts));

        client.get(context, "https://backend.example:5000//chat", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if(errorResponse!=null)
                    Log.e(TAG, errorResponse.toString());
                completion.onLoaded(null, 0);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String result = JsonUtils.getResultCode(response)[1];

                if(result.equals("00")){
                    // The current user's id from UserPref decides which loaded messages are marked
                    // as mine.
                    int currentId = new UserPref(context).getUserId();
                    JSONArray ary = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Message> rooms = new ArrayList<>();

                    for(int i=0; i<ary.length(); i++){
                       Message item = new Message(JsonUtils.getJSONObjectFromArray(ary, i));
                       item.mine = item.senderId == currentId;
                       rooms.add(item);
                    }

                    // The room id passed back comes from the response, not from the roomId
                    // argument.
                    int roomIdResult = JsonUtils.getJSONInt(response, "room_id");

                    completion.onLoaded(rooms, roomIdResult);
                } else {
                    completion.onLoaded(null, 0);
                }
            }
        });
    }
    /*
    ****************  LISTENER  ****************
     */
    public interface ProcessListener {
        /**
         * isSuccess is false for offline, failed or non-"00" sends; msg is the placeholder that
         * sendMessage built.
         */
        void onDone(boolean isSuccess, Message msg);
    }
    public interface LoadListener {
        /**
         * msg is null and newRoomId is 0 after any failure.
         */
        void onLoaded(ArrayList<Message> msg, int newRoomId);
    }
}
