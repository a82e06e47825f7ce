/*
 * GlassPad models one pad of notes with its owner, background colour, location, optional photo and
 * sound, likes and sharing lists, and talks to the server for every change to it. A pad is built
 * in one of three ways: from a server JSON object, from a title and colour for a new local pad, or
 * back out of a Parcel written by writeToParcel. The instance methods post, put or delete the pad
 * by its id and report through OnPadProcessListener. The static loaders turn JSON arrays from the
 * server into lists of pads and hand them to a listener. Every network call is asynchronous, and
 * the callbacks may also change fields on the pad (id, liked, likeCount, photoDir, soundDir).
 */
package com.wellanex.onthego.objects.glass;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Equality is by server id alone, and id 0 marks a pad that has not been saved yet. The collection
 * fields are shared by reference with callers through their getters and setters, so outside
 * changes to those lists become part of what save and applyUpdate send.
 */
public class GlassPad implements Parcelable {

    private static final String TAG = "Glass Pad";

    /**
     * isPublic is an int rather than a flag: save and applyUpdate leave lat and lng out of the
     * request when it equals 2, and the name constructor starts it at 1. flowId is set only from
     * JSON or a Parcel, and nothing here changes it.
     */
    private int id, userId, likeCount, isPublic, flowId;
    /**
     * photoDir and soundDir can hold an empty string for no media, a local file path to upload, a
     * value starting with "http" for media already on the server, or the "-1" marker that
     * applyUpdate sends as a removal request.
     */
    private String title, comment, photoDir, soundDir, username, profileImage, theme;
    /**
     * editted starts false for pads loaded from JSON and becomes true only through setLocation or
     * setEditted.
     */
    private boolean collected, liked, editted, isExpressionNotes, dailyArchive;
    private BackgroundColor backgroundColor;
    private Location location;
    /**
     * Pads from the JSON constructor start with an empty list, and the loaders that receive a
     * "notes" array attach it afterwards through setNotes.
     */
    private ArrayList<GlassNote> notes;
    private Date date;
    private ArrayList<User> sharedUsers;
    private ArrayList<OTGClass> sharedClasses;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Adding, removing or reordering a field in one method without the other shifts
     * every later read onto the wrong bytes. Booleans travel as single bytes, where any non-zero
     * byte reads as true.
     */
    protected GlassPad(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        username = in.readString();
        profileImage = in.readString();
        collected = in.readByte() != 0;
        isPublic = in.readInt();
        liked = in.readByte() != 0;
        likeCount = in.readInt();
        backgroundColor = in.readParcelable(BackgroundColor.class.getClassLoader());
        title = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        notes = in.createTypedArrayList(GlassNote.CREATOR);
        editted = in.readByte() != 0;
        isExpressionNotes = in.readByte() != 0;
        comment = in.readString();
        photoDir = in.readString();
        soundDir = in.readString();
        // This pattern is used with the device default time zone, the same as in writeToParcel, so
        // the two agree with each other. The JSON constructor parses the same pattern as UTC
        // instead. If parsing fails, the pad gets the current time rather than a null date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        try {
            date = format.parse(in.readString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // These casts are unchecked and depend on writeToParcel having written the same two
        // ArrayLists with writeSerializable at this position. Both lists therefore have to hold
        // Serializable elements.
        sharedUsers = (ArrayList<User>) in.readSerializable();
        sharedClasses = (ArrayList<OTGClass>) in.readSerializable();
        flowId = in.readInt();
        theme = in.readString();
        dailyArchive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(username);
        dest.writeString(profileImage);
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeInt(isPublic);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(likeCount);
        // writeParcelable stores the class name before calling the object's own writeToParcel,
        // which lets readParcelable on the other side find BackgroundColor's or Location's CREATOR
        // with the class loader it is given.
        dest.writeParcelable(backgroundColor, flags);
        dest.writeString(title);
        dest.writeParcelable(location, flags);
        // The typed list is written without class names, so the reader has to use
        // GlassNote.CREATOR, as createTypedArrayList does in the constructor.
        dest.writeTypedList(notes);
        dest.writeByte((byte) (editted ? 1 : 0));
        dest.writeByte((byte) (isExpressionNotes ? 1 : 0));
        dest.writeString(comment);
        dest.writeString(photoDir);
        dest.writeString(soundDir);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dest.writeString(format.format(date));
        dest.writeSerializable(sharedUsers);
        dest.writeSerializable(sharedClasses);
        dest.writeInt(flowId);
        dest.writeString(theme);
        dest.writeByte((byte) (dailyArchive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field by name to rebuild pads
     * and arrays of pads.
     */
    public static final Creator<GlassPad> CREATOR = new Creator<GlassPad>() {
        @Override
        public GlassPad createFromParcel(Parcel in) {
            return new GlassPad(in);
        }

        @Override
        public GlassPad[] newArray(int size) {
            return new GlassPad[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIsPublic(int aPublic) {
        isPublic = aPublic;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setDailyArchive(boolean dailyArchive) {
        this.dailyArchive = dailyArchive;
    }

    /**
     * The colour is parcelled as its ordinal, so the order of the constants is part of the parcel
     * format. Inserting or reordering constants makes old ordinals decode to different colours,
     * and an ordinal beyond the array throws ArrayIndexOutOfBoundsException in createFromParcel.
     * The hex strings for the server live separately, in the JSON constructor and
     * getBackgroundColorString.
     */
    public enum BackgroundColor implements Parcelable {
        Blue, Pink, White, Yellow, Clear;

        public static final Creator<BackgroundColor> CREATOR = new Creator<BackgroundColor>() {
            @Override
            public BackgroundColor createFromParcel(Parcel in) {
                // Inverts writeToParcel. For example, Pink has ordinal 1, so reading the int 1
                // returns values()[1], which is Pink.
                return BackgroundColor.values()[in.readInt()];
            }

            @Override
            public BackgroundColor[] newArray(int size) {
                return new BackgroundColor[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.ordinal());
        }
    }

    /**
     * Builds a pad from one server JSON object. Integer flags "collected", "check_like",
     * "is_expression_note" and "is_daily_archive" count as true only when they equal 1. The date
     * is parsed as UTC, and the shared user and class lists are decoded from pipe-separated
     * strings. Notes are not read here, and editted always starts false.
     */
    public GlassPad(JSONObject object) {
        id = JsonUtils.getJSONInt(object, "id");
        userId = JsonUtils.getJSONInt(object, "user_id");
        username = JsonUtils.getJSONString(object, "name");
        profileImage = JsonUtils.getJSONString(object, "profile_image");
        theme = JsonUtils.getJSONString(object, "theme");
        collected = JsonUtils.getJSONInt(object, "collected") == 1;
        isPublic = JsonUtils.getJSONInt(object, "is_public");
        liked = JsonUtils.getJSONInt(object, "check_like") == 1;
        likeCount = JsonUtils.getJSONInt(object, "like_count");
        // Maps the server's hex colour string to the enum, with any unrecognised string falling
        // back to White. getBackgroundColorString maps each constant back to the same string, so a
        // recognised value survives a load-and-save round trip unchanged.
        switch (JsonUtils.getJSONString(object, "background")) {
            case "06ACEE": backgroundColor = BackgroundColor.Blue; break;
            case "FF6683": backgroundColor = BackgroundColor.Pink; break;
            case "FFCD00": backgroundColor = BackgroundColor.Yellow; break;
            case "FFFFFF": backgroundColor = BackgroundColor.White; break;
            case "000000": backgroundColor = BackgroundColor.Clear; break;
            default: backgroundColor = BackgroundColor.White;
        }
        title = JsonUtils.getJSONString(object, "title");

        // Both coordinates are zeroed before the real values are read, so a missing or non-numeric
        // "lat" leaves the pad at 0,0. If "lat" parses but "lng" fails, the pad keeps the latitude
        // with longitude 0. Any exception here is printed and swallowed, so construction
        // continues.
        location = new Location("Server");
        try {
            location.setLatitude(0);
            location.setLongitude(0);
            location.setLatitude(object.getDouble("lat"));
            location.setLongitude(object.getDouble("lng"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        editted = false;

        isExpressionNotes = JsonUtils.getJSONInt(object, "is_expression_note") == 1;
        comment = JsonUtils.getJSONString(object, "comment");
        photoDir = JsonUtils.getJSONString(object, "photo_dir");
        soundDir = JsonUtils.getJSONString(object, "sound_dir");

        notes = new ArrayList<>();

        String dateStr = JsonUtils.getJSONString(object, "date");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern ends in a literal 'Z' that SimpleDateFormat does not interpret, so setting
        // UTC explicitly is what makes the parsed instant a UTC time. Without it, the device zone
        // would shift every date.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        dailyArchive = JsonUtils.getJSONInt(object, "is_daily_archive") == 1;
        // Each entry becomes a User with only an id and a name set.
        sharedUsers = new ArrayList<>();
        // Format: "id,name|id,name|..."
        String shared_users_str = JsonUtils.getJSONString(object, "shared_users");
        if (!shared_users_str.equals("")) {
            String[] sub_arr = shared_users_str.split("\\|");
            for (int i = 0; i < sub_arr.length; ++i) {
                // The limit of 2 splits only at the first comma, so names may contain commas. For
                // example, "12,Alpha|7,Beta, Jr" yields user 12 "Alpha" and user 7 "Beta, Jr". An
                // entry with no comma throws ArrayIndexOutOfBoundsException at arr[1], and a
                // non-numeric id throws NumberFormatException. Neither is caught, so the whole
                // constructor fails.
                String[] arr = sub_arr[i].split(",", 2);
                User u = new User();
                u.setId(Integer.parseInt(arr[0]));
                u.setName(arr[1]);
                sharedUsers.add(u);
            }
        }

        // Uses the same "id,name|id,name" layout as shared users, with the same failure behaviour
        // on malformed entries. Each entry is wrapped in a small JSONObject with "id" and "name"
        // so that OTGClass can be built through its JSON constructor.
        sharedClasses = new ArrayList<>();
        String shared_classes_str = JsonUtils.getJSONString(object, "shared_classes");
        if (!shared_classes_str.equals("")) {
            String[] sub_arr = shared_classes_str.split("\\|");
            for (int i = 0; i < sub_arr.length; ++i) {
                String[] arr = sub_arr[i].split(",", 2);
                JSONObject j = new JSONObject();
                JsonUtils.putDataToJson(j, "id", Integer.parseInt(arr[0]));
                JsonUtils.putDataToJson(j, "name", arr[1]);
                OTGClass c = new OTGClass(j);
                sharedClasses.add(c);
            }
        }

        flowId = JsonUtils.getJSONInt(object, "flow_id");
    }

    /**
     * Creates a new, unsaved pad. id 0 stays until save succeeds and stores the server's id. The
     * pad is public (1) and marked as expression notes, and its location uses an empty provider at
     * 0,0. userId, username, theme and profileImage are left unset. Because save and applyUpdate
     * call equals on profileImage, it has to be set (an empty string is enough) before either
     * runs.
     */
    public GlassPad(String name, BackgroundColor backgroundColor) {
        id = 0;
        title = name;
        this.backgroundColor = backgroundColor;
        collected = false;
        isPublic = 1;
        location = new Location("");
        notes = new ArrayList<>();
        isExpressionNotes = true;
        comment = "";
        photoDir = "";
        soundDir = "";
        date = new Date();
        sharedUsers = new ArrayList<>();
        sharedClasses = new ArrayList<>();
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Returns the raw int value, not a boolean; see the field for how 1 and 2 are used here.
     */
    public int isPublic() {
        return isPublic;
    }

    public void setPublic(int aPublic) {
        isPublic = aPublic;
    }

    public BackgroundColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(BackgroundColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Inverse of the mapping in the JSON constructor; the result is sent as "background_color" by
     * save and applyUpdate. For example, Yellow gives "FFCD00", the same string that loads back as
     * Yellow.
     */
    public String getBackgroundColorString() {
        String result;
        switch (backgroundColor) {
            case White: result = "FFFFFF"; break;
            case Blue: result = "06ACEE"; break;
            case Pink: result = "FF6683"; break;
            case Yellow: result = "FFCD00"; break;
            case Clear: result = "000000"; break;
            default: result = "FFFFFF"; break;
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This is the only setter that also marks the pad as edited; none of the others touch editted.
     */
    public void setLocation(Location location) {
        this.location = location;
        editted = true;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns the live list, not a copy, so adding or removing notes through it changes what save,
     * applyUpdate and obsceneCheck send.
     */
    public ArrayList<GlassNote> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<GlassNote> notes) {
        this.notes = notes;
    }

    public boolean isEditted() {
        return editted;
    }

    public void setEditted(boolean editted) {
        this.editted = editted;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isExpressionNotes() {
        return isExpressionNotes;
    }

    public void setExpressionNotes(boolean expressionNotes) {
        isExpressionNotes = expressionNotes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPhotoDir() {
        return photoDir;
    }

    public void setPhotoDir(String photoDir) {
        this.photoDir = photoDir;
    }

    public String getSoundDir() {
        return soundDir;
    }

    public void setSoundDir(String soundDir) {
        this.soundDir = soundDir;
    }

    /**
     * Formats with the device default zone, while the JSON constructor parsed the date as UTC, so
     * the displayed calendar day can differ from the server's UTC day near midnight. The output is
     * a three-letter English month upper-cased, a two-digit day and a four-digit year.
     */
    public String getDateString() {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        return format.format(date).toUpperCase();
    }

    public Date getDate() {
        return date;
    }

    public boolean isDailyArchive() {
        return dailyArchive;
    }

    public ArrayList<User> getSharedUsers() {
        return sharedUsers;
    }

    public void setSharedUsers(ArrayList<User> sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    public ArrayList<OTGClass> getSharedClasses() {
        return sharedClasses;
    }

    public void setSharedClasses(ArrayList<OTGClass> sharedClasses) {
        this.sharedClasses = sharedClasses;
    }

    /**
     * Two pads are equal when their ids match, so any two unsaved pads (id 0) compare equal to
     * each other.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GlassPad)
            return ((GlassPad) o).getId() == this.id;
        else return false;
    }

    /**
     * Compares the pad's owner id with the signed-in user's id stored in UserPref. delete performs
     * the same check before it sends anything.
     */
    public boolean isMyNotebook(Context context) {
        return userId == new UserPref(context)
                .getUserId();
    }

    /**
     * True when at least one user or class is in the sharing lists; both lists are non-null after
     * each constructor, but a setter given null would make this throw.
     */
    public boolean isShared() {
        return sharedUsers.size() > 0 || sharedClasses.size() > 0;
    }

    public int getFlowId() {
        return flowId;
    }

    /**
     * isSuccess is the outcome. inConnection is true when the HTTP request itself failed;
     * obsceneCheck also sets it when the server answers with a non-success result code.
     */
    public interface OnPadProcessListener {
        void onDone(boolean isSuccess, boolean inConnection);
    }

    /**
     * Toggles: asks for the opposite of the current collected state.
     */
    public void setCollected(Context context, OnPadProcessListener completion) {
        setCollected(context, !collected, completion);
    }

    /**
     * Sends POST to the pad's collect endpoint when value is true, and DELETE when it is false;
     * the pad's current coordinates go along in both cases. collected is assigned as soon as the
     * request is issued, before any response arrives, and neither callback changes it afterwards.
     * A failed request therefore leaves the local flag at the requested value.
     */
    public void setCollected(Context context, boolean value, final OnPadProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        OTGJsonHttpResponseHandler handler = new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Success is judged by the second element of getResultCode being "00", the same
                // test every handler in this class uses.
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        };
        if (!value) {
            client.delete("https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d/collect", id), params, handler);
        }
        else {
            client.post(context, "https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d/collect", id), params, handler);
        }
        collected = value;
    }

    /**
     * Creates the pad on the server with POST and, on success, stores the id returned in "data".
     * Media fields are sent only when they are non-empty: profile image and photo as base64
     * images, sound as a base64 file. Notes go as a list of sentence and translation maps, and
     * shared users and classes as JSON arrays of ids.
     */
    public void save(Context context, final OnPadProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        // An isPublic value of 2 leaves out lat and lng, so the pad is saved without coordinates.
        if (isPublic != 2) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        params.put("title", title);
        params.put("background_color", getBackgroundColorString());
        params.put("is_public", String.valueOf(isPublic));
        // The boolean is sent as 1 or 0, the same encoding the JSON constructor reads back from
        // "is_expression_note".
        params.put("is_expression_note", isExpressionNotes ? 1 : 0);
        params.put("comment", comment);
        // If image conversion throws, the exception is printed and the field is left out, but the
        // save still goes ahead without that image.
        if (!profileImage.equals("")) {
            try {
                params.put("profile_image", Utils.imageToBase64(profileImage, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!photoDir.equals("")) {
            try {
                params.put("photo", Utils.imageToBase64(photoDir, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!soundDir.equals("")) {
            // Unlike the image conversions, this call is not wrapped in a try block, so any
            // runtime exception it raises leaves save before the request is sent.
            params.put("sound", Utils.fileToBase64(soundDir));
        }

        // Each note becomes a map with "sentence" and "translation", and RequestParams expands
        // this nested list into form fields. An empty notes list still adds the "notes" key.
        ArrayList<Map<String, String>> notesParam = new ArrayList<>();
        for (GlassNote n : getNotes()) {
            Map<String, String> noteParam = new HashMap<>();
            noteParam.put("sentence", n.getNote());
            noteParam.put("translation", n.getTranslation());
            notesParam.add(noteParam);
        }
        params.put("notes", notesParam);

        // Serialised as a JSON array string of ids. For example, users 12 and 7 give "[12,7]", and
        // an empty list gives "[]".
        JSONArray shared_users = new JSONArray();
        for (User u : sharedUsers) {
            try {
                shared_users.put(u.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_users", shared_users.toString());

        JSONArray shared_classes = new JSONArray();
        for (OTGClass c : sharedClasses) {
            try {
                shared_classes.put(c.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_classes", shared_classes.toString());

        // The id is replaced only on a success result. Callers must wait for onDone(true, …)
        // before calling applyUpdate, like, delete or the other id-based methods, because until
        // then they would use id 0.
        client.post(context, "https://api.backend.example:5000/glass", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    id = JsonUtils.getJSONInt(response, "data");
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        });
    }

    /**
     * Updates an existing pad with PUT to its id, using the same fields as save. Media whose value
     * starts with "http" are treated as already uploaded and are not re-sent, and "-1" is passed
     * through as a removal request. On success, photoDir and soundDir are overwritten with the
     * values in the response.
     */
    public void applyUpdate(Context context, final OnPadProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        if (isPublic != 2) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        params.put("title", title);
        params.put("background_color", getBackgroundColorString());
        params.put("is_public", String.valueOf(isPublic));
        params.put("is_expression_note", isExpressionNotes ? 1 : 0);
        params.put("comment", comment);
        // Only a non-empty local path is encoded; a value starting with "http" is left out of the
        // request.
        if (!profileImage.equals("") && !profileImage.startsWith("http")) {
            try {
                params.put("profile_image", Utils.imageToBase64(profileImage, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "-1" tells the server to remove the existing photo
        if (photoDir.equals("-1")) {
            params.put("photo", "-1");
        }
        else if (!photoDir.equals("") && !photoDir.startsWith("http")) {
            try {
                params.put("photo", Utils.imageToBase64(photoDir, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "-1" tells the server to remove the existing sound
        if (soundDir.equals("-1")) {
            params.put("sound", "-1");
        }
        else if (!soundDir.equals("") && !soundDir.startsWith("http")) {
            params.put("sound", Utils.fileToBase64(soundDir));
        }

        ArrayList<Map<String, String>> notesParam = new ArrayList<>();
        for (GlassNote n : getNotes()) {
            Map<String, String> noteParam = new HashMap<>();
            noteParam.put("sentence", n.getNote());
            noteParam.put("translation", n.getTranslation());
            notesParam.add(noteParam);
        }
        params.put("notes", notesParam);

        JSONArray shared_users = new JSONArray();
        for (User u : sharedUsers) {
            try {
                shared_users.put(u.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_users", shared_users.toString());

        JSONArray shared_classes = new JSONArray();
        for (OTGClass c : sharedClasses) {
            try {
                shared_classes.put(c.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shared_classes", shared_classes.toString());

        client.put(context, "https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    // The response values replace whatever the fields held before, including a
                    // local path or "-1", so later calls see the server's view of the media.
                    soundDir = JsonUtils.getJSONString(response, "sound_dir");
                    photoDir = JsonUtils.getJSONString(response, "photo_dir");
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        });
    }

    /**
     * Sends every note's sentence followed by its translation, then the comment if it is
     * non-empty, as one JSON array string for the server to filter. For example, two notes and a
     * comment give five entries. isSuccess reports whether the success response carries data equal
     * to 1, and a non-success result code is reported with inConnection set to true.
     */
    public void obsceneCheck(Context context, final OnPadProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        JSONArray sentences = new JSONArray();
        for (GlassNote note : notes) {
            try {
                sentences.put(note.getNote());
                sentences.put(note.getTranslation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!comment.equals("")) {
            try {
                sentences.put(comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("sentences", sentences.toString());

        client.post(context, "https://api.backend.example:5000/lingo/filter_sentences", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                super.onSuccess(statusCode, headers, response);
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    completion.onDone(JsonUtils.getJSONInt(response, "data") == 1, false);
                }
                else {
                    completion.onDone(false, true);
                }
            }
        });
    }

    /**
     * Only the owner may delete. For anyone else, the listener is called at once with (false,
     * false) and no request is made, so in that case the callback runs on the calling thread
     * before this method returns.
     */
    public void delete(Context context, final OnPadProcessListener completion) {
        if (userId != new UserPref(context).getUserId()) {
            completion.onDone(false, false);
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        });
    }

    /**
     * Toggles the like: DELETE when the pad is currently liked, otherwise POST. On success, liked
     * is taken from the first element of the result code and likeCount moves by one to match. For
     * example, an unliked pad with 3 likes answered with "05" becomes liked with 4 likes. Any
     * other first element sets liked to false and decrements the count.
     */
    public void like(Context context, final OnPadProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        OTGJsonHttpResponseHandler handler = new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    liked = result[0].equals("05");
                    if (liked) {
                        ++likeCount;
                    }
                    else {
                        --likeCount;
                    }
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        };
        if (liked) {
            client.delete("https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d/like", id), params, handler);
        }
        else {
            client.post("https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d/like", id), params, handler);
        }
    }

    /**
     * Pages through the users who liked this pad, passing numOfPosts and limitPosts through
     * unchanged. Each user's "collected" value is stored in their activityPoints. On any failure
     * the list is null, and inConnection tells a transport failure from a non-success result.
     */
    public void loadLikedUsers(Context context, int numOfPosts, int limitPosts, final User.UsersLoaded completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(numOfPosts));
        params.put("limit_posts", String.valueOf(limitPosts));
        client.get("https://api.backend.example:5000/" + String.format(Locale.US, "glass/%d/liked", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray ar = JsonUtils.getJSONArray(response, "data");
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < ar.length(); ++i) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(ar, i);
                        User user = new User(object);
                        user.setActivityPoints(JsonUtils.getJSONInt(object, "collected"));
                        users.add(user);
                    }
                    completion.onLoaded(users, false);
                }
                else {
                    completion.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * Removes sharing for this pad, reporting through Topic's listener type with the same
     * (isSuccess, inConnection) meaning as the other calls here.
     */
    public void unshare(Context context, final Topic.OnTopicProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.backend.example:5000/" + String.format(Locale.US, "glass/share/%d/", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    completion.onDone(true, false);
                }
                else {
                    completion.onDone(false, false);
                }
            }
        });
    }

    /**
     * pads is null whenever the load did not succeed; otherwise it is a new list, possibly empty.
     */
    public interface OnPadLoadedListener {
        void onLoaded(ArrayList<GlassPad> pads, boolean inConnection);
    }

    /**
     * Requests the pad list with type "2" around the given location. The pads are built with the
     * JSON constructor only, so their notes lists stay empty even if the response holds notes.
     */
    public static void loadNearbyPads(Context context, Location location, final OnPadLoadedListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("type", "2");

        client.get(context, "https://api.backend.example:5000/glass", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray ar = JsonUtils.getJSONArray(response, "data");
                    ArrayList<GlassPad> pads = new ArrayList<>();
                    for (int i = 0; i < ar.length(); ++i) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(ar, i);
                        GlassPad pad = new GlassPad(object);
                        pads.add(pad);
                    }
                    completion.onLoaded(pads, false);
                }
                else {
                    completion.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * Requests pads with type "1" and load_type "0", and attaches each pad's "notes" array as
     * GlassNote objects. It then appends one extra pad built from the "everyday_expression"
     * object, so the list handed back always has one more entry than "data". For example, 3 pads
     * in data give 4 in the result.
     */
    public static void loadClosestPads(Context context, Location location, final OnPadLoadedListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("type", "1");
        params.put("load_type", "0");

        client.get(context, "https://api.backend.example:5000/glass", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray ar = JsonUtils.getJSONArray(response, "data");
                    ArrayList<GlassPad> pads = new ArrayList<>();
                    for (int i = 0; i < ar.length(); ++i) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(ar, i);
                        GlassPad pad = new GlassPad(object);

                        JSONArray notesJSON = JsonUtils.getJSONArray(object, "notes");
                        ArrayList<GlassNote> notes = new ArrayList<>();
                        for (int j = 0; j < notesJSON.length(); ++j) {
                            GlassNote note = new GlassNote(JsonUtils.getJSONObjectFromArray(notesJSON, j));
                            notes.add(note);
                        }
                        pad.setNotes(notes);

                        pads.add(pad);
                    }

                    // The expression pad goes through the regular JSON constructor for its other
                    // fields, and gets a single note made from the object's "sentence" and
                    // "translation". It is always last in the list.
                    JSONObject expression = JsonUtils.getJsonObject(response, "everyday_expression");
                    GlassPad expressionPad = new GlassPad(expression);
                    GlassNote expressionPadNote = new GlassNote();
                    expressionPadNote.setNote(JsonUtils.getJSONString(expression, "sentence"));
                    expressionPadNote.setTranslation(JsonUtils.getJSONString(expression, "translation"));
                    ArrayList<GlassNote> expressionPadNotes = new ArrayList<>();
                    expressionPadNotes.add(expressionPadNote);
                    expressionPad.setNotes(expressionPadNotes);
                    pads.add(expressionPad);

                    completion.onLoaded(pads, false);
                }
                else {
                    completion.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * myPads and collected are both null when the load did not succeed, and inConnection tells a
     * transport failure from a non-success result.
     */
    public interface OnCollectedPadLoadedListener {
        void onLoaded(ArrayList<GlassPad> myPads, ArrayList<GlassPad> collected, boolean inConnection);
    }

    /**
     * Takes raw coordinates instead of a Location and fills two lists from one response: "my_pads"
     * and "collected_pads". Pads in both lists get their notes attached the same way
     * loadClosestPads does, and the lists are handed back in that order.
     */
    public static void loadCollectedPads(Context context, double lat, double lng, final OnCollectedPadLoadedListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        client.get(context, "https://api.backend.example:5000/glass/collected", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                completion.onLoaded(null, null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String [] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray mine = JsonUtils.getJSONArray(response, "my_pads");
                    ArrayList<GlassPad> pads = new ArrayList<>();
                    for (int i = 0; i < mine.length(); ++i) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(mine, i);
                        GlassPad pad = new GlassPad(object);

                        JSONArray notesJSON = JsonUtils.getJSONArray(object, "notes");
                        ArrayList<GlassNote> notes = new ArrayList<>();
                        for (int j = 0; j < notesJSON.length(); ++j) {
                            GlassNote note = new GlassNote(JsonUtils.getJSONObjectFromArray(notesJSON, j));
                            notes.add(note);
                        }
                        pad.setNotes(notes);

                        pads.add(pad);
                    }

                    JSONArray collectedPadsJson = JsonUtils.getJSONArray(response, "collected_pads");
                    ArrayList<GlassPad> collectedPads = new ArrayList<>();
                    for (int i = 0; i < collectedPadsJson.length(); ++i) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(collectedPadsJson, i);
                        GlassPad pad = new GlassPad(object);

                        JSONArray notesJSON = JsonUtils.getJSONArray(object, "notes");
                        ArrayList<GlassNote> notes = new ArrayList<>();
                        for (int j = 0; j < notesJSON.length(); ++j) {
                            GlassNote note = new GlassNote(JsonUtils.getJSONObjectFromArray(notesJSON, j));
                            notes.add(note);
                        }
                        pad.setNotes(notes);

                        collectedPads.add(pad);
                    }

                    completion.onLoaded(pads, collectedPads, false);
                }
                else {
                    completion.onLoaded(null, null, false);
                }
            }
        });
    }

}
