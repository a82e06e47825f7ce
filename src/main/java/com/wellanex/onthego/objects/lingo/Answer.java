/*
 * Holds an English answer and its native-language translation, and joins them as plain text, as
 * styled two-part text or as JSON. translateAnswer follows the same path as a glass note's
 * translation. Edits to the English text set a flag that forces a new request, and a successful
 * response stores the translation and clears the flag.
 */
package com.wellanex.onthego.objects.lingo;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.json.JSONObject;

public class Answer implements Serializable {
    private String english = "";
    private String nativeAnswer = "";
    /**
     * Set by setEnglish and cleared only by a successful translateAnswer.
     */
    private boolean editted;

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
        editted = true;
    }

    public String getNativeAnswer() {
        return nativeAnswer;
    }

    /**
     * Example: english "Hi" and native "Hola" give "Hi\n\nHola". Indexes 0 to 2 stay full size,
     * the blank line at 2 to 4 shrinks to 0.4, and 4 to 8 is drawn at 0.9 in light gray.
     */
    public CharSequence totalAnswer() {
        if (nativeAnswer.equals("")) {
            // With no translation a plain String comes back with no spans.
            return english;
        }

        SpannableString content = new SpannableString(english + "\n\n" + nativeAnswer);
        content.setSpan(new RelativeSizeSpan(1.0f), 0, english.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(0.4f), english.length(), english.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(0.9f), english.length() + 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCFCFCF")), english.length() + 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    public void setNativeAnswer(String nativeAnswer) {
        this.nativeAnswer = nativeAnswer;
    }

    public String answer() {
        if (nativeAnswer.equals("")) {
            return english;
        }
        // Unlike totalAnswer, this joins with a single newline and no styling.
        return english + "\n" + nativeAnswer;
    }

    public boolean isEditted() {
        return editted;
    }

    public void setEditted(boolean editted) {
        this.editted = editted;
    }

    public interface OnAnswerProcessListener {
        void onDone(boolean success, boolean networkError);
    }

    /**
     * Same order of checks as the glass note's translate: English base language fails, an existing
     * unedited translation succeeds, and an empty English text succeeds, all without a request.
     */
    public void translateAnswer(Context context, final OnAnswerProcessListener completion) {
        UserPref pref = new UserPref(context);
        if (pref.getBaseLanguage().equals("English")) {
            completion.onDone(false, false);
            return;
        }

        if (!editted && !getNativeAnswer().equals("")) {
            completion.onDone(true, false);
            return;
        }

        if (getEnglish().equals("")) {
            completion.onDone(true, false);
            return;
        }

        AsyncHttpClient httpClient = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("sentence", getEnglish());
        httpClient.post(context, "https://api.lingo-balancer.example:5000/lingo/translate_sentence", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("Answer", errorResponse.toString());
                }
                // HTTP failures count as network errors; a rejected result code in onSuccess does
                // not.
                completion.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                // Only the second result code decides success.
                if (result[1].equals("00")) {
                    String answer = JsonUtils.getJSONString(response, "data");
                    Answer.this.nativeAnswer = answer;
                    Answer.this.editted = false;
                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }
        });
    }

    public JSONObject dictionaryRepresentation() {
        JSONObject json = new JSONObject();
        try {
            // The English text is trimmed but the native text is stored as is. Any exception is
            // printed and the partly filled object is returned.
            json.put("answer", english.trim());
            json.put("native", nativeAnswer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
