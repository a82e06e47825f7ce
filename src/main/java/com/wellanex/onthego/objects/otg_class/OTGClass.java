/*
 * Holds one group record parsed from a JSON object and wraps the server calls that read or change
 * it. The constructor and loadDetail both run setData, which fills every field from JSON and maps
 * the status string to ClassOwningStatus. Each instance call builds parameters with
 * Macros.createParams, sends a request through OTGHttpClient, and reads the result code in its
 * handler; most handlers change the matching field only when that code is "00", so local state
 * follows what the server confirmed. Static methods load, search and create groups and build new
 * instances from the returned JSON. A transport failure reports error=true, while a non-matching
 * result code reports a failed result with error=false.
 */
package com.wellanex.onthego.objects.otg_class;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.message.Room;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two instances are equal when their ids match, whatever their other fields hold. The fields are
 * changed from the response handlers below, so a value read before a listener fires may still be
 * the old one.
 */
public class OTGClass implements Serializable {
    /**
     * Log tag used by every failure handler when the server sent an error body.
     */
    private static final String TAG = "OTGClass";

    /**
     * Server id of the group; every instance request formats it into its path with Locale.US.
     */
    private int id;
    private String name;
    private String profileImageDir;
    private int ownerId;
    private String ownerName;
    private String bio;
    private int chatRoomId;
    /**
     * Pending application count; approveApplicant, rejectApplicant and cancelApply lower it
     * locally after the server confirms, and each clamps it at zero.
     */
    private int applicationCount;
    /**
     * The viewer's relation to the group. setData sets every value except Deleted; Deleted is set
     * only by loadDetail on result "01" and by delete on result "00".
     */
    private ClassOwningStatus status;
    /**
     * Id of the pinned share; pinShare replaces it with the id it sent once the server confirms.
     */
    private int pinnedShareId;
    /**
     * Never left null by setData, because an empty or unreadable date falls back to the parse
     * time.
     */
    private Date createdDate;
    /**
     * Cache marker; setData always clears it and only setFromCahce sets it, and while it is true
     * isDataAvailable returns false.
     */
    private boolean isFromCahce;
    private boolean isPublic;
    private boolean locked;
    private boolean isAutoApprove;
    private boolean messageDisabled;
    /**
     * True when the JSON carried a deletion date, or after delete got result "02"; delete's result
     * "03" clears it.
     */
    private boolean deleting;
    /**
     * Meaningful only while deleting is true; otherwise setData fills it with the parse time as a
     * placeholder.
     */
    private Date deletionDate;

    /**
     * Parsing happens at once with no network call, so the new object holds exactly what the JSON
     * held.
     */
    public OTGClass(JSONObject obj) {
        setData(obj);
    }

    /**
     * Overwrites every field, so a call from loadDetail discards any local-only change, such as
     * one made with setPublic or a lowered applicationCount, in favour of the server's values.
     */
    private void setData(JSONObject obj) {
        this.id = JsonUtils.getJSONInt(obj, "id");
        this.name = JsonUtils.getJSONString(obj, "name");
        this.profileImageDir = JsonUtils.getJSONString(obj, "profile_image_dir");
        this.chatRoomId = JsonUtils.getJSONInt(obj, "chat_room_id");
        this.applicationCount = JsonUtils.getJSONInt(obj, "application_count");
        // Freshly parsed data never counts as cached; this is what lets loadDetail turn a cached
        // instance into one that isDataAvailable accepts.
        this.isFromCahce = false;

        this.ownerId = JsonUtils.getJSONInt(obj, "owner_id");
        this.ownerName = JsonUtils.getJSONString(obj, "owner_name");
        this.bio = JsonUtils.getJSONString(obj, "bio");
        // An empty status gives Invalid, and any other string that is not listed gives None. For
        // example "member" gives Member, "banned" gives None, and "" gives Invalid, which makes
        // isDataAvailable return false.
        String statusString = JsonUtils.getJSONString(obj, "status");
        if (!statusString.equals(""))
        {
            switch(statusString)
            {
                case "owner":
                    this.status = ClassOwningStatus.Owner;
                    break;
                case "applied":
                    this.status = ClassOwningStatus.Applied;
                    break;
                case "invited":
                    this.status = ClassOwningStatus.Invited;
                    break;
                case "member":
                    this.status = ClassOwningStatus.Member;
                    break;
                default:
                    this.status = ClassOwningStatus.None;
                    break;
            };
        }
        else
            this.status = ClassOwningStatus.Invalid;

        // Read as an int like the id fields, so it is compared with share ids directly.
        this.pinnedShareId = JsonUtils.getJSONInt(obj, "pinned_share_id");
        // Only the exact value 1 counts as true; 0, 2 or -1 all give false.
        this.isPublic = JsonUtils.getJSONInt(obj, "is_public") == 1;
        this.isAutoApprove = JsonUtils.getJSONInt(obj, "auto_approve") == 1;
        this.locked = JsonUtils.getJSONInt(obj, "locked") == 1;

        String dateString = JsonUtils.getJSONString(obj, "date");
        // Matches the year-month-day, a literal T, hours:minutes:seconds.milliseconds, then a
        // literal Z. Because the Z is matched as plain text and carries no zone, the formatter is
        // put in UTC so the time is not read in the device's zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A failed parse is printed and replaced with the current time rather than thrown, so a
        // bad date never stops the object from being built.
        if (!dateString.equals("")) {
            try {
                this.createdDate = fmt.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                this.createdDate = new Date();
            }
        } else this.createdDate = new Date();

        // The literal text "null" and an empty string both mean no deletion is scheduled. Any
        // other value sets deleting to true even when it fails to parse; the date then becomes the
        // current time.
        String deletionDateStr = JsonUtils.getJSONString(obj, "deletion_date");
        if (deletionDateStr.equals("null") || deletionDateStr.equals("")) {
            this.deleting = false;
            this.deletionDate = new Date();
        }else {
            this.deleting = true;
            try {
                this.deletionDate = fmt.parse(deletionDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                this.deletionDate = new Date();
            }
        }

        // Same rule as the other flags: only 1 disables messaging.
        this.messageDisabled = JsonUtils.getJSONInt(obj, "message_disabled") == 1;
    }

    /**
     * True only when name, profileImageDir and ownerName are all non-empty, createdDate is set,
     * the object is not marked as cached, and the status is known. An entry built from JSON with
     * no status, for example a search result, therefore reports false until loadDetail fills it.
     * The check calls equals on the three strings, so it depends on them being non-null after
     * setData.
     */
    public boolean isDataAvailable() {
        return !name.equals("") && !profileImageDir.equals("") && !ownerName.equals("") && createdDate != null && !isFromCahce && status != ClassOwningStatus.Invalid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageDir() {
        return profileImageDir;
    }


    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getBio() {
        return bio;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public int getApplicationCount() {
        return applicationCount;
    }

    public ClassOwningStatus getStatus() {
        return status;
    }

    public int getPinnedShareId() {
        return pinnedShareId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Compares ids only, so an instance that is stale and a fresh copy of the same group are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OTGClass) {
            return ((OTGClass) obj).getId() == id;
        }
        return false;
    }

    public boolean isFromCahce() {
        return isFromCahce;
    }

    /**
     * Only way to set the cache marker; the next setData, such as the one loadDetail runs, resets
     * it to false.
     */
    public void setFromCahce(boolean _isFromCahce) {
        isFromCahce = _isFromCahce;

    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Changes the local field only and sends nothing; setVisibility is the call that tells the
     * server and updates the field after it confirms.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public boolean isAutoApprove() {
        return isAutoApprove;
    }

    public boolean isMessageDisabled() {
        return messageDisabled;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    /**
     * An empty name is refused at once with (false, false) and sends no request. Otherwise the
     * field takes the new name only after result "00", so on any failure getName still returns the
     * old value.
     */
    public void setName(final String name, Context context, final ClassProccessListener complete) {
        if (name.equals("")) {
            complete.onDone(false, false);
            return;
        }
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("name", name);
        // Locale.US in String.format keeps the id in ASCII digits whatever the device locale, so
        // the request path stays valid.
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/name", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                // error=true marks a transport or HTTP failure, as opposed to the server answering
                // with a rejection code, which reports (false, false).
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                // Only the second entry of the result code array decides the outcome in every
                // handler here.
                if (result[1].equals("00")) {
                    OTGClass.this.name = name;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * path names a local image; an empty path is refused at once with (false, false).
     * Utils.imageToBase64 encodes it into the request.
     */
    public void setProfile(String path, Context context, final ClassProccessListener complete) {
        if (path.equals("")) {
            complete.onDone(false, false);
            return;
        }
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        // The photo travels as a Base64 string in the PUT parameters rather than as a multipart
        // file.
        params.put("photo", Utils.imageToBase64(path, 1));
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/photo", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    // The new image location comes from the server's reply instead of being
                    // derived locally, because the client never learns where the upload was
                    // stored.
                    OTGClass.this.profileImageDir = JsonUtils.getJSONString(data, "profile_image_dir");
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Unlike setName, there is no empty check, so an empty bio is sent to the server as it is. The
     * field is set to the value that was sent only after result "00".
     */
    public void setBio(final String bio, Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("bio", bio);
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/bio", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.bio = bio;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Fetches the full record and, on "00", runs setData over this same instance, so every
     * reference to it sees the fresh values. The refreshed object is stored in ClassCacheManager
     * only when the viewer is Owner or Member; a group the viewer merely applied to or was invited
     * to is not cached.
     */
    public void loadDetail(final Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.get(context, "https://api.example:5000/class/" + this.id, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    // Runs before the status check below, so the caching decision uses the status
                    // the server just sent, not the old one.
                    OTGClass.this.setData(data);
                    if (OTGClass.this.getStatus() == ClassOwningStatus.Owner || OTGClass.this.getStatus() == ClassOwningStatus.Member) {
                        ClassCacheManager cacheManager = new ClassCacheManager(context);
                        cacheManager.storeClass(OTGClass.this);
                    }
                    complete.onDone(true, false);
                } else if (result[1].equals("01")) {
                    OTGClass.this.status = ClassOwningStatus.Deleted;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * PUT on the applicant's application path. On "00" the count drops by one and is clamped: with
     * a count of 0 it would reach -1 and is reset to 0. The applicant's own status is not touched
     * here.
     */
    public void approveApplicant(User user, Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/application/%d", id, user.getId()), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.applicationCount--;
                    if (OTGClass.this.applicationCount < 0)
                        OTGClass.this.applicationCount = 0;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Same path as approveApplicant but with DELETE, and the same clamped decrement on "00".
     * Unlike the put and get calls, delete here is passed no Context, so the request is not tied
     * to one.
     */
    public void rejectApplicant(User user, Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.example:5000/" + String.format(Locale.US, "class/%d/application/%d", id, user.getId()), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.applicationCount--;
                    if (OTGClass.this.applicationCount < 0)
                        OTGClass.this.applicationCount = 0;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Runs dismiss on the signed-in user's id from UserPref, without blocking.
     */
    public void leave(Context context, ClassProccessListener complete) {
        dismiss(new UserPref(context).getUserId(), context, false, complete);
    }

    /**
     * Convenience overload that takes the id from the User.
     */
    public void dismiss(User user, Context context, boolean block, final ClassProccessListener complete) {
        dismiss(user.getId(), context, block, complete);
    }

    /**
     * DELETE on the member path for the given user. When block is true an extra "block"="1"
     * parameter is sent; otherwise no block parameter is sent at all. On success no field of this
     * object changes, so the status stays as it was until loadDetail runs.
     */
    public void dismiss(int userId, Context context, boolean block, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        if (block)
            params.put("block", "1");
        client.delete("https://api.example:5000/" + String.format(Locale.US, "class/%d/member/%d", id, userId), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Both counts are sent as strings and passed to the server without checks. On "00" each entry
     * of the data array becomes a Share in server order; an empty array yields an empty list, not
     * null. Failures give a null list, with the error flag telling a transport failure from a
     * rejection.
     */
    public void loadPosts(Context context, int numOfPosts, int limitPosts, final Share.ShareLoadListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(numOfPosts));
        params.put("limit_posts", String.valueOf(limitPosts));
        client.get(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/post", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Share> shareList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        Share share = new Share(obj);
                        shareList.add(share);
                    }
                    complete.onDone(shareList, false);
                } else {
                    complete.onDone(null, false);
                }
            }
        });
    }

    /**
     * Builds a User for each entry and then sorts the list before handing it over. Any failure or
     * non-"00" code yields a null list, with error=true only for transport failures.
     */
    public void loadMembers(final Context context, final User.UsersLoaded complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.get(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/members", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    ArrayList<User> userList = new ArrayList<>();
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        User user = new User(obj);
                        userList.add(user);
                    }
                    // The signed-in id is read once, before sorting, and captured as final for the
                    // comparator.
                    final int userId = new UserPref(context).getUserId();
                    // The signed-in user goes first only when that user is also the owner;
                    // everyone else is ordered by name, ignoring case. With ownerId 7 and
                    // signed-in id 7, user 7 leads the list; with ownerId 3 and signed-in id 7,
                    // user 7 is placed by name like any other member.
                    Collections.sort(userList, new Comparator<User>() {
                        @Override
                        public int compare(User userA, User userB) {
                            if (userA.getId() == ownerId && userA.getId() == userId)
                                return -1;
                            if (userB.getId() == ownerId && userB.getId() == userId)
                                return 1;
                            return userA.getName().compareToIgnoreCase(userB.getName());
                        }
                    });
                    complete.onLoaded(userList, false);
                } else {
                    complete.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * Same flow as loadMembers but on the applicants path, with a different sort rule.
     */
    public void loadApplicants(final Context context, final User.UsersLoaded complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.get(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/applicants", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    ArrayList<User> userList = new ArrayList<>();
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        User user = new User(obj);
                        userList.add(user);
                    }
                    final int userId = new UserPref(context).getUserId();
                    // The signed-in user goes first whether or not they own the group, so a viewer
                    // who has applied sees their own entry at the top; the rest are ordered by
                    // name, ignoring case.
                    Collections.sort(userList, new Comparator<User>() {
                        @Override
                        public int compare(User userA, User userB) {
                            if (userA.getId() == userId)
                                return -1;
                            if (userB.getId() == userId)
                                return 1;
                            return userA.getName().compareToIgnoreCase(userB.getName());
                        }
                    });
                    complete.onLoaded(userList, false);
                } else {
                    complete.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * Only an owner may delete; for any other status the listener gets (false, false) at once and
     * no request is sent. On "00" the status becomes Deleted. Result "02" schedules a deletion,
     * "03" clears the deleting flag and leaves the status alone, and any other code reports
     * failure. All three matched codes report success.
     */
    public void delete(Context context, final ClassProccessListener complete) {
        if (status != ClassOwningStatus.Owner) {
            complete.onDone(false, false);
            return;
        }
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.example:5000/" + String.format(Locale.US, "class/%d", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.status = ClassOwningStatus.Deleted;
                    complete.onDone(true, false);
                } else if (result[1].equals("02")) {
                    // Deletion is scheduled; fall back to 15 days from now if the date can't be read
                    OTGClass.this.deleting = true;
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    try {
                        OTGClass.this.deletionDate = fmt.parse(JsonUtils.getJSONString(response, "data"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        OTGClass.this.deletionDate = new Date();
                        // Calendar handles month rollover when adding the days: from day 20 of a
                        // 30-day month the fallback lands on day 5 of the next month, keeping the
                        // time of day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(OTGClass.this.deletionDate);
                        calendar.add(Calendar.DAY_OF_MONTH, 15);
                        OTGClass.this.deletionDate = calendar.getTime();
                    }
                    complete.onDone(true, false);
                } else if (result[1].equals("03")) {
                    OTGClass.this.deleting = false;
                    complete.onDone(true, false);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * POST that creates an application for the signed-in user. "00" sets the status to Applied.
     * "03" sets the status straight to Member. "04" reports (true, true) and changes no field, so
     * a listener that treats error as failure must check this case first. Any other code gives
     * (false, false).
     */
    public void apply(Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.post(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/application", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.status = ClassOwningStatus.Applied;
                    complete.onDone(true, false);
                } else if (result[1].equals("03")) {
                    OTGClass.this.status = ClassOwningStatus.Member;
                    complete.onDone(true, false);
                } else if (result[1].equals("04")) {
                    complete.onDone(true, true);
                } else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Deletes the signed-in user's own application, using the same path shape as rejectApplicant
     * with the id taken from UserPref. On "00" it clamps the lowered count at zero and resets the
     * status to None, so the viewer can apply again.
     */
    public void cancelApply(Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.example:5000/" + String.format(Locale.US, "class/%d/application/%d", id, new UserPref(context).getUserId()), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.applicationCount--;
                    OTGClass.this.status = ClassOwningStatus.None;
                    if (OTGClass.this.applicationCount < 0)
                        OTGClass.this.applicationCount = 0;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * PUT accepting an invitation for the signed-in user. On "00" the status becomes Member and
     * the object is written to ClassCacheManager straight away, the same cache loadDetail fills
     * for members.
     */
    public void acceptInvitation(final Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/invitation", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.status = ClassOwningStatus.Member;
                    ClassCacheManager cacheManager = new ClassCacheManager(context);
                    cacheManager.storeClass(OTGClass.this);
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * DELETE declining the invitation; on "00" the status becomes None. The cache is not touched,
     * since an invited group was never cached by acceptInvitation or loadDetail.
     */
    public void rejectInvitation(final Context context, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.delete("https://api.example:5000/" + String.format(Locale.US, "class/%d/invitation", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.status = ClassOwningStatus.None;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Sends the share id as share_post_id and, on "00", stores that same id locally. The local
     * field is not changed when the request fails.
     */
    public void pinShare(Context context, final int shareId, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("share_post_id", String.valueOf(shareId));
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/pinned_share_id", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.pinnedShareId = shareId;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * The flag is sent as 1 or 0, matching how setData reads is_public. The local field changes
     * only after "00", unlike setPublic, which changes it with no request.
     */
    public void setVisibility(Context context, final boolean isPublic, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("is_public", String.valueOf(isPublic ? 1 : 0));
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/public", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.isPublic = isPublic;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Same as the four-argument form with notify set to false.
     */
    public void setAutoApprove(Context context, boolean isAutoApprove, final ClassProccessListener complete) {
        setAutoApprove(context, isAutoApprove, false, complete);
    }

    /**
     * Both flags are sent as 1 or 0. notify is only passed to the server and is not stored on the
     * object.
     */
    public void setAutoApprove(Context context, final boolean isAutoApprove, boolean notify, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("auto_approve", String.valueOf(isAutoApprove ? 1 : 0));
        params.put("notify", String.valueOf(notify ? 1 : 0));
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/autoapprove", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.isAutoApprove = isAutoApprove;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });

    }

    /**
     * Sends locked as 1 or 0. On "00" the field takes the requested value, so isLocked reflects it
     * without a reload.
     */
    public void setLocked(Context context, final boolean _locked, final ClassProccessListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("locked", String.valueOf(_locked ? 1 : 0));
        client.put(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/lock", id), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    OTGClass.this.locked = _locked;
                    complete.onDone(true, false);
                }else {
                    complete.onDone(false, false);
                }
            }
        });
    }

    /**
     * Passes this object and the selected date to MonthlyActivity, which does all the work; no
     * field here changes.
     */
    public void loadMonthlyActivity(Context context, Date selected, MonthlyActivity.ActivityLoaded complete) {
        MonthlyActivity.loadMonthlyActivity(context, this, selected, complete);
    }

    /**
     * The window ends one calendar day after selected, at the same time of day, and Calendar rolls
     * over month ends. For example, day 31 at 09:00 gives day 1 of the next month at 09:00.
     * selected is not cut back to midnight, so the window starts at whatever time it holds.
     */
    public void loadDailyActivity(Context context, Date selected, DailyActivity.ActivityLoaded complete) {
        Calendar next = Calendar.getInstance();
        next.setTime(selected);
        next.add(Calendar.DAY_OF_MONTH, 1);
        DailyActivity.loadDailyActivity(context, this, selected, next.getTime(), complete);
    }

    /**
     * Fetches per-member counts for the given user, passing the device's current UTC offset so the
     * server can work in local time.
     */
    public void loadReport(Context context, int userId, final ClassReportListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        // Time zone offset in hours
        double timeOffSet = TimeZone.getDefault().getOffset((new Date()).getTime()) / 3600000.;
        params.put("offset", String.valueOf(timeOffSet));
        client.get(context, "https://api.example:5000/" + String.format(Locale.US, "class/%d/member/%d/report", id, userId), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                // On failure all six counts are zero and error is true; a non-"00" code also gives
                // zeros, but with error false.
                complete.onDone(0, 0,0,0,0,0, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    // The counts come from three nested objects: attendance_result, post_result
                    // and likes_result. They are passed to the listener in the fixed order its
                    // signature declares.
                    JSONObject _attendance = JsonUtils.getJsonObject(data, "attendance_result");
                    int totalMeetings = JsonUtils.getJSONInt(_attendance, "total");
                    int attendedMeetings = JsonUtils.getJSONInt(_attendance, "attendance");
                    JSONObject _post = JsonUtils.getJsonObject(data, "post_result");
                    int posts = JsonUtils.getJSONInt(_post, "posts");
                    int comments = JsonUtils.getJSONInt(_post, "comments");
                    JSONObject _likes = JsonUtils.getJsonObject(data, "likes_result");
                    int likes = JsonUtils.getJSONInt(_likes, "likes");
                    int receivedLikes = JsonUtils.getJSONInt(_likes, "received_likes");
                    complete.onDone(totalMeetings, attendedMeetings, posts, comments, likes, receivedLikes, false);
                }else {
                    complete.onDone(0, 0,0,0,0,0, false);
                }
            }
        });
    }

    /**
     * Returns the enum name in lower case. Owner, Member, Invited and Applied give the same
     * strings setData maps back to them. "none", "deleted" and "invalid" all fall to the default
     * branch there, so after a round trip Deleted and Invalid come back as None.
     */
    public String getStatusString() {
        return this.status.name().toLowerCase();
    }

    /**
     * A user id of 0 means the signed-in user; the four-argument form resolves it.
     */
    public static void loadClasses(Context context, final ClassesLoaded complete) {
        loadClasses(context, 0, complete);
    }

    /**
     * Sends loading as 0.
     */
    public static void loadClasses(Context context, int userId, final ClassesLoaded complete) {
        loadClasses(context, false, userId, complete);
    }

    /**
     * Loads four lists in one request. A userId of 0 is replaced with the id stored in UserPref,
     * and loading is sent as "1" or "0". Every list is null on failure and on any non-"00" code,
     * with error=true only for a transport failure.
     */
    public static void loadClasses(Context context, final boolean loading, int userId, final ClassesLoaded complete) {
        if (userId == 0) userId = new UserPref(context).getUserId();
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("user_id", String.valueOf(userId));
        params.put("loading", loading ? "1" : "0");
        client.get(context, "https://api.example:5000/class", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onLoaded(null, null, null, null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");

                    ArrayList<OTGClass> ownClasses = new ArrayList<>();
                    JSONArray ownClassArray = JsonUtils.getJSONArray(data, "owning_classes");
                    for (int i = 0; i < ownClassArray.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(ownClassArray, i);
                        // The status is written into each owned entry before construction, so
                        // these objects always come out as Owner whatever the JSON said.
                        JsonUtils.putDataToJson(obj, "status", "owner");
                        OTGClass classObj = new OTGClass(obj);
                        ownClasses.add(classObj);
                    }

                    ArrayList<OTGClass> joinedClasses = new ArrayList<>();
                    JSONArray joinedClassArray = JsonUtils.getJSONArray(data, "joined_classes");
                    for (int i = 0; i < joinedClassArray.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(joinedClassArray, i);
                        // Likewise, joined entries are forced to Member before parsing.
                        JsonUtils.putDataToJson(obj, "status", "member");
                        OTGClass classObj = new OTGClass(obj);
                        joinedClasses.add(classObj);
                    }

                    ArrayList<OTGClass> processingClasses = new ArrayList<>();
                    JSONArray processingClassArray = JsonUtils.getJSONArray(data, "processing_classes");
                    for (int i = 0; i < processingClassArray.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(processingClassArray, i);
                        // Processing entries keep whatever status the server sent; with no status
                        // they parse as Invalid and isDataAvailable returns false for them.
                        OTGClass classObj = new OTGClass(obj);
                        processingClasses.add(classObj);
                    }

                    ArrayList<OTGClass> interestedClasses = new ArrayList<>();
                    JSONArray interestedClassArray = JsonUtils.getJSONArray(data, "interested_classes");
                    for (int i = 0; i < interestedClassArray.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(interestedClassArray, i);
                        // Interested entries also rely on the server's own status, under the same
                        // Invalid rule.
                        OTGClass classObj = new OTGClass(obj);
                        interestedClasses.add(classObj);
                    }
                    complete.onLoaded(ownClasses, joinedClasses, processingClasses, interestedClasses, false);
                }else {
                    complete.onLoaded(null, null, null, null, false);
                }
            }
        });
    }

    /**
     * Sends the query text and the two counts without checks. Each result becomes an OTGClass
     * carrying whatever status the server included; an entry with no status parses as Invalid.
     */
    public static void searchClasses(Context context, String q, int numOfPosts, int limitPosts, final ClassSearchListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("search_key", q);
        params.put("num_of_posts", String.valueOf(numOfPosts));
        params.put("limit_posts", String.valueOf(limitPosts));
        client.get(context, "https://api.example:5000/class/search", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onLoaded(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<OTGClass> classList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        OTGClass classObj = new OTGClass(obj);
                        classList.add(classObj);
                    }
                    complete.onLoaded(classList, false);
                } else {
                    complete.onLoaded(null, false);
                }
            }
        });
    }

    /**
     * A null or empty name is refused at once with (null, false) and sends no request. On "00" the
     * new group is built from the returned data, so its id and status are whatever the server
     * assigned.
     */
    public static void createClass(String name, Context context, final ClassCreated complete) {
        if (name == null || name.equals("")) {
            complete.onCreated(null, false);
            return;
        }

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("name", name);
        client.post(context, "https://api.example:5000/class", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onCreated(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject obj = JsonUtils.getJsonObject(response, "data");
                    OTGClass otgClass = new OTGClass(obj);
                    complete.onCreated(otgClass, false);
                }else {
                    complete.onCreated(null, false);
                }
            }
        });
    }

    /**
     * Every room built here is flagged as belonging to a group. The listener takes only a list, so
     * a transport failure and a rejected request both arrive as null and cannot be told apart.
     */
    public static void loadRooms(Context context, final Room.LoadListener complete) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.get(context, "https://api.example:5000/class/rooms", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complete.onDone(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Room> roomList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        Room room = new Room(obj);
                        room.isRoomForClass = true;
                        roomList.add(room);
                    }
                    complete.onDone(roomList);
                } else {
                    complete.onDone(null);
                }
            }
        });
    }

    /**
     * Reuses the ClassCreated listener to deliver a single loaded group: null on failure, with
     * error=true only for a transport failure.
     */
    public static void loadMostRecentlyActiveClass(Context context, final ClassCreated complted) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        client.get(context, "https://api.example:5000/class/most_recent_class", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null)
                    Log.e(TAG, errorResponse.toString());
                complted.onCreated(null, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONObject obj = JsonUtils.getJsonObject(response, "data");
                    OTGClass otgClass = new OTGClass(obj);
                    complted.onCreated(otgClass, false);
                }else {
                    complted.onCreated(null, false);
                }
            }
        });
    }

    /**
     * The viewer's relation to a group. setData produces Owner, Member, Invited, Applied, None or
     * Invalid; only the local handlers in loadDetail and delete produce Deleted.
     */
    public enum ClassOwningStatus {
        Owner,
        Member,
        Invited,
        Applied,
        None,
        Deleted,
        Invalid
    }

    /**
     * Receives the six report counts in a fixed order, all zero on any failure, with error true
     * only for a transport failure.
     */
    public interface ClassReportListener {
        void onDone(int totalMeetings, int attendedMeetings, int posts, int comments, int likes, int recievedLikes, boolean error);
    }

    /**
     * succeed reports whether the server accepted the request; error is true for transport
     * failures, and apply also sets it together with succeed on result "04".
     */
    public interface ClassProccessListener {
        void onDone(boolean succeed, boolean error);
    }

    /**
     * The list is null on any failure; error separates a transport failure from a rejection.
     */
    public interface ClassSearchListener {
        void onLoaded(ArrayList<OTGClass> otgClasses, boolean error);
    }

    /**
     * Each list argument is null together with the others on failure; on success each is a list,
     * empty when the server sent none.
     */
    public interface ClassesLoaded {
        void onLoaded(ArrayList<OTGClass> ownClasses, ArrayList<OTGClass> joinedClasses, ArrayList<OTGClass> processingClasses, ArrayList<OTGClass> interestingClasses, boolean error);
    }

    /**
     * Shared by createClass and loadMostRecentlyActiveClass; the group is null whenever the call
     * did not succeed.
     */
    public interface ClassCreated {
        void onCreated(OTGClass otgClass, boolean error);
    }
}
