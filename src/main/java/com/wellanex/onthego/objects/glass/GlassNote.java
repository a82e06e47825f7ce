/*
 * Represents a glass note: a sentence with its translation, a display color that lightens step by
 * step, a count, male and female voice file URLs, and some UI flags. Only id, note, translation,
 * color, count and the two URLs cross process boundaries through Parcelable. The other flags come
 * back at their defaults. translate asks the server for a translation only when the note was
 * edited or has none yet. setNote raises the editted flag, and a successful translation clears it
 * again.
 */
package com.wellanex.onthego.objects.glass;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class GlassNote implements Parcelable {
    private boolean preparingToSpeak = false;
    private int id;
    private String note;
    private String translation;
    private String femaleFileUrl;
    private String maleFileUrl;
    /**
     * Starting point of the gray-to-white chain that moveUpColor walks.
     */
    private String color = "9A9A9A";
    private int count = 0;
    /**
     * Set by setNote and cleared only by a successful translate; while it is false and a
     * translation exists, translate returns without a request.
     */
    private boolean editted;
    private boolean questionTranslationStarted = false;

    /**
     * Leaves both voice URLs null.
     */
    public GlassNote() {
        id = 0;
        note = "";
        translation = "";
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; changing one side without
     * the other mixes up the values.
     */
    protected GlassNote(Parcel in) {
        id = in.readInt();
        note = in.readString();
        translation = in.readString();
        color = in.readString();
        count = in.readInt();
        femaleFileUrl = in.readString();
        maleFileUrl = in.readString();
    }

    /**
     * Only id, sentence and translation are read; color and count keep their field defaults and
     * the URLs stay null.
     */
    public GlassNote(JSONObject obj) {
        id = JsonUtils.getJSONInt(obj, "id");
        note = JsonUtils.getJSONString(obj, "sentence");
        translation = JsonUtils.getJSONString(obj, "translation");
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    /**
     * Marks the note edited even if the text is unchanged, so the next translate call goes to the
     * server.
     */
    public void setNote(String note) {
        this.note = note;
        editted = true;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Does not touch editted, so a translation set here is still replaced on the next translate if
     * the note was edited.
     */
    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public boolean isPreparingToSpeak() {
        return preparingToSpeak;
    }

    public void setPreparingToSpeak(boolean preparingToSpeak) {
        this.preparingToSpeak = preparingToSpeak;
    }

    public String getFemaleFileUrl() {
        return femaleFileUrl;
    }

    public void setFemaleFileUrl(String femaleFileUrl) {
        this.femaleFileUrl = femaleFileUrl;
    }

    public String getMaleFileUrl() {
        return maleFileUrl;
    }

    public void setMaleFileUrl(String maleFileUrl) {
        this.maleFileUrl = maleFileUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Each call moves one step lighter: 9A9A9A to BFBFBF, then DCDCDC, then FFFFFF. After that,
     * and for any color outside the chain, nothing changes.
     */
    public void moveUpColor() {
        if (color.equals("9A9A9A")) {
            color = "BFBFBF";
        } else if (color.equals("BFBFBF")) {
            color = "DCDCDC";
        } else if (color.equals("DCDCDC")) {
            color = "FFFFFF";
        }
    }

    public boolean isEditted() {
        return editted;
    }

    public void setEditted(boolean editted) {
        this.editted = editted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(note);
        dest.writeString(translation);
        dest.writeString(color);
        dest.writeInt(count);
        dest.writeString(femaleFileUrl);
        dest.writeString(maleFileUrl);
    }

    /**
     * Required by Parcelable to rebuild notes and arrays of notes from a Parcel.
     */
    public static final Creator<GlassNote> CREATOR = new Creator<GlassNote>() {
        @Override
        public GlassNote createFromParcel(Parcel in) {
            return new GlassNote(in);
        }

        @Override
        public GlassNote[] newArray(int size) {
            return new GlassNote[size];
        }
    };

    public boolean isQuestionTranslationStarted() {
        return questionTranslationStarted;
    }

    public void setQuestionTranslationStarted(boolean questionTranslationStarted) {
        this.questionTranslationStarted = questionTranslationStarted;
    }

    public interface OnGlassNoteTranslated {
        void onDone(boolean success, boolean networkError);
    }

    /**
     * The checks run in order: English as base language reports failure with no request, an
     * unedited note that already has a translation reports success, and an empty note reports
     * success with its translation left as is. Only then is the sentence posted.
     */
    public void translate(Context context, final OnGlassNoteTranslated completion) {
        UserPref pref = new UserPref(context);
        if (pref.getBaseLanguage().equals("English")) {
            completion.onDone(false, false);
            return;
        }

        if (!editted && !getTranslation().equals("")) {
            completion.onDone(true, false);
            return;
        }

        if (getNote().equals("")) {
            completion.onDone(true, false);
            return;
        }

        AsyncHttpClient httpClient = new OTGHttpClient();
        // The shared request parameters from Macros, plus the note text under "sentence".
        RequestParams params = Macros.createParams(context);
        params.put("sentence", getNote());
        httpClient.post(context, "https://api.lingo-balancer.example:5000/lingo/translate_sentence", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("GlassNote", errorResponse.toString());
                }
                // Any HTTP failure is reported as a network error, while a rejected result in
                // onSuccess is reported as a plain failure.
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                // Only the second result code is checked here, unlike Genre's loader, which needs
                // both.
                if (result[1].equals("00")) {
                    String answer = JsonUtils.getJSONString(response, "data");
                    GlassNote.this.translation = answer;
                    // Clearing editted makes later calls return early with the stored translation
                    // until the note changes.
                    GlassNote.this.editted = false;
                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }
        });
    }
}
