/*
 * Represents a text note attached to a class and wraps the server calls that create, list, update
 * and delete notes. loadNotes builds each note with the JSON constructor and ties it to the
 * OTGClass passed in. setNote changes the text locally and marks the note edited, and edit then
 * sends the current text with PUT and clears that mark once the server answers "00". createNote
 * and delete report only a success flag through StudyNoteProcessListener, while loadNotes returns
 * the list through StudyNoteLoadListener. In every callback, error is true only when the HTTP
 * request itself failed.
 */
package com.wellanex.onthego.objects.otg_class;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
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

public class StudyNote {
    private static final String TAG = "StudyNote";

    private int id;
    private OTGClass otgClass;
    private String note;
    private Date date;
    /**
     * Starts false, is set by setNote, and is cleared only when edit gets a "00" result code.
     */
    private boolean editted;

    public StudyNote(OTGClass otgClass, JSONObject json) {
        id = JsonUtils.getJSONInt(json, "id");
        this.otgClass = otgClass;
        note = JsonUtils.getJSONString(json, "note");

        // The Z is a quoted literal here, so the string's suffix is matched as text. Setting UTC
        // makes the time read as UTC. A parse failure stores the current time instead.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = isoFormat.parse(JsonUtils.getJSONString(json, "date"));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
    }

    public int getId() {
        return id;
    }

    public OTGClass getOtgClass() {
        return otgClass;
    }

    public String getNote() {
        return note;
    }

    /**
     * Changes only the local copy; the server sees the new text only after edit is called.
     */
    public void setNote(String note) {
        this.note = note;
        editted = true;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats in the device's default zone, so the day can differ from the UTC day. A note stamped
     * 23:30 UTC shows as the following day in a +0900 zone.
     */
    public String getDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date);
    }

    public boolean isEditted() {
        return editted;
    }

    /**
     * Sends whatever note currently holds to this note's id. The id must have come from the server
     * via the JSON constructor.
     */
    public void edit(final Context context, final StudyNoteProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("note", note);
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/studynote/%d", id);
        client.put(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On a code other than "00", editted stays true and the callback gets success
                // false with error false.
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    StudyNote.this.editted = false;
                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                e.printStackTrace();
                if (response != null)
                    Log.e(TAG, response.toString());
                completion.onDone(false, true);
            }
        });
    }

    public void delete(final Context context, final StudyNoteProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        // Uses the same id-based path as edit. The local object is left unchanged whatever the
        // outcome.
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/studynote/%d", id);
        client.delete(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String code[] = JsonUtils.getResultCode(response);
                completion.onDone(code[1].equals("00"), false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                e.printStackTrace();
                if (response != null)
                    Log.e(TAG, response.toString());
                completion.onDone(false, true);
            }
        });
    }

    /**
     * Posts a new note to the class. The callback receives only a success flag, and no StudyNote
     * is built from the response.
     */
    public static void createNote(final Context context, final OTGClass otgClass, final String note,
                                  final StudyNoteProcessListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("note", note);
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/%d/studynote", otgClass.getId());
        client.post(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String code[] = JsonUtils.getResultCode(response);
                completion.onDone(code[1].equals("00"), false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                e.printStackTrace();
                if (response != null)
                    Log.e(TAG, response.toString());
                completion.onDone(false, true);
            }
        });
    }

    /**
     * key, num and limit are sent as search_key, num_of_posts and limit_posts, with the two
     * numbers as decimal strings.
     */
    public static void loadNotes(final Context context, final OTGClass otgClass, String key, int num, int limit,
                                 final StudyNoteLoadListener completion) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("num_of_posts", String.valueOf(num));
        params.put("limit_posts", String.valueOf(limit));
        params.put("search_key", key);
        String url = "https://api.example:5000/" + String.format(Locale.US, "class/%d/studynote", otgClass.getId());
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    ArrayList<StudyNote> topics = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = JsonUtils.getJSONObjectFromArray(data, i);
                        // Each note is bound to the OTGClass argument, not to anything read from
                        // the JSON.
                        topics.add(new StudyNote(otgClass, object));
                    }
                    completion.onLoaded(topics, false);
                } else {
                    // A non-"00" code gives null with error false. An HTTP failure below gives
                    // null with error true.
                    completion.onLoaded(null, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                e.printStackTrace();
                if (response != null)
                    Log.e(TAG, response.toString());
                completion.onLoaded(null, true);
            }
        });
    }

    /**
     * success reflects the server's result code, and error marks an HTTP-level failure. The two
     * are never both true.
     */
    public interface StudyNoteProcessListener {
        void onDone(boolean success, boolean error);
    }

    public interface StudyNoteLoadListener {
        void onLoaded(ArrayList<StudyNote> studyNotes, boolean error);
    }
}
