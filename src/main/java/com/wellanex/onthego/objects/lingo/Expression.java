/*
 * Holds one lingo question with its native-language translation, a file URL and a list of Answer
 * objects, built either empty or from a server JSON object. The object talks to the backend
 * through asynchronous HTTP posts and gets. Calling setExpression marks it edited, and
 * translateExpression uses that flag to decide whether to fetch a fresh native translation; a
 * successful translation stores the text and clears the flag. Network methods report back only
 * through the callback interfaces declared at the top, and the static loaders check the response's
 * result code before reading its data field.
 */
package com.wellanex.onthego.objects.lingo;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Expression implements Serializable {

    //region Callbacks
    public interface OnHistoryLoaded {
        /**
         * Receives history rows as plain key/value maps; loadHistory passes an empty list rather
         * than null when the server rejects the call or the request fails.
         */
        void onLoaded(ArrayList<Map<String, Object>> history);
    }
    public interface OnExpressionLoaded {
        /**
         * loadExpressions passes null here on a non-success result code or a failed request, so
         * receivers must check for null before using the list.
         */
        void loaded(List<Expression> expressions);
    }
    public interface OnValidationCompleted {
        /**
         * Receives false both when the server judges the question invalid and when the call fails,
         * so the two cases cannot be told apart here.
         */
        void validated(boolean isValid);
    }
    public interface OnExpressionProcessListener {
        /**
         * translateExpression sends (false, true) only on a transport failure. It sends (false,
         * false) on a server rejection or when the base language is English, and (true, false)
         * when a translation is now present or is not needed.
         */
        void onDone(boolean success, boolean error);
    }

    //endregion

    private static final long serialVersionUID = 8625479615787312879L;

    /**
     * Server id; the empty constructor sets -1, and equals compares only this value.
     */
    private int id;
    private String expression;
    /**
     * Translation into the user's base language; an empty string means there is none yet, which
     * both totalExpression and translateExpression check.
     */
    private String nativeExpression;
    private String fileUrl;
    /**
     * Never null after construction; the JSON constructor fills one Answer per '|'-separated item.
     */
    private ArrayList<Answer> answers;

    private static final String TAG = "Lingo Expression";


    /**
     * Set by setExpression and cleared by a successful translation or by setEditted; while it is
     * true, translateExpression fetches a new translation even if one already exists.
     */
    private boolean editted;

    /**
     * These three flags are only stored and read through their accessors; no other method in this
     * class changes them.
     */
    private boolean questionTranslationStarted = false;
    private boolean firstAnswerTranslationStarted = false;
    private boolean secondAnswerTranslationStarted = false;

    //region Constructor
    public Expression() {
        this.id = -1;
        this.expression = "";
        this.nativeExpression = "";
        this.fileUrl = "";
        this.answers = new ArrayList<Answer>();
        // Starts with exactly one blank answer, so the list is not empty for getRandomAnswer.
        for (int i = 0; i < 1; ++i) {
            this.answers.add(new Answer());
        }
        this.editted = false;
    }

    public Expression(JSONObject json) {
        this.id = JsonUtils.getJSONInt(json, "id");
        this.expression = JsonUtils.getJSONString(json, "expression");
        this.nativeExpression = JsonUtils.getJSONString(json, "native");
        this.fileUrl = JsonUtils.getJSONString(json, "file_url");
        // Answers and their native translations come as '|'-separated lists
        String[] answerStrs = JsonUtils.getJSONString(json, "answers").split("\\|");
        // Natives are matched to answers by position. If fewer natives arrive, the later answers
        // keep Answer's default native text, and extra natives are ignored. An empty answers
        // string still splits into one empty item, which gives one Answer.
        String[] answerNatives = JsonUtils.getJSONString(json, "native_answer").split("\\|");
        this.answers = new ArrayList<Answer>();
        for (int i = 0; i < answerStrs.length; ++i) {
            Answer answer = new Answer();
            answer.setEnglish(answerStrs[i]);
            if (answerNatives.length > i) {
                answer.setNativeAnswer(answerNatives[i]);
            }
            this.answers.add(answer);
        }
        this.editted = false;
    }

    //endregion
    //region getters
    public int getId() {
        return id;
    }
    public String getExpression() {return this.expression;}
    /**
     * Any change to the question text marks the expression edited, so the next translateExpression
     * call fetches a new native translation.
     */
    public void setExpression(String expression) {
        this.expression = expression;
        this.editted = true;
    }
    public String getNativeExpression() {return nativeExpression;}
    /**
     * Unlike setExpression, this leaves the edited flag unchanged.
     */
    public void setNativeExpression(String nativeExpression) {
        this.nativeExpression = nativeExpression;
    }
    public String getFileUrl() {return this.fileUrl;}

    /**
     * Returns the plain expression when there is no translation; otherwise it joins expression and
     * translation with a blank line and styles the parts by character range. For example, with
     * expression "Hi" (length 2), characters 0 to 2 keep full size, 2 to 4 (the two newlines)
     * shrink to half size, and 4 to the end shows the translation at 0.9 size in light grey.
     */
    public CharSequence totalExpression() {
        if (this.nativeExpression.equals(""))
            return this.expression;

        String temp = this.expression + "\n\n" + this.nativeExpression;
        SpannableString span = new SpannableString(temp);
        span.setSpan(new RelativeSizeSpan(1f), 0, this.expression.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.5f), this.expression.length(), this.expression.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.9f), this.expression.length() + 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCFCFCF")), this.expression.length() + 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }


    public ArrayList<Answer> getAnswers() {
        return this.answers;
    }
    public boolean isEditted() {
        return this.editted;
    }
    /**
     * Picks an index in [0, size) and moves that answer to the front, so index 0 afterwards holds
     * the answer just returned. For example, with three answers and Math.random() at 0.7, idx is 2
     * and that answer becomes first. The list must not be empty.
     */
    public Answer getRandomAnswer() {
        int idx = (int) (Math.random() * this.answers.size());
        Answer answer = this.answers.get(idx);
        this.answers.remove(idx);
        this.answers.add(0, answer);
        return answer;
    }

    /**
     * Posts the user's typed answer for this question id and returns at once. An empty answer
     * sends nothing, and the outcome is only logged, with no callback to the caller.
     */
    public void addUserAnswer(final Context context, String answer) {
        if (answer.equals("")) return;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("question_id", String.valueOf(this.id));
        params.put("answer", answer);
        String url = "https://api-balancer.example:5000/add_lingo_users_answer";
        client.post(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JsonUtils.getResultCode(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
            }
        });
    }

    /**
     * Builds the same request as addUserAnswer but posts it to a different endpoint; the outcome
     * is likewise only logged.
     */
    public void addLingoAnswer(final Context context, String answer) {
        if (answer.equals("")) return;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("question_id", String.valueOf(this.id));
        params.put("answer", answer);
        String url = "https://api-balancer.example:5000/add_lingo_answer";
        client.post(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JsonUtils.getResultCode(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
            }
        });
    }
    //endregion
    //region setters
    public void setEditted(boolean value) {
        this.editted = value;
    }

    /**
     * Builds the upload JSON from the trimmed question text, the native text as stored, and an
     * array of each Answer's own JSON; id and file URL are not included. If a put throws, the
     * fields added so far are still returned.
     */
    public JSONObject dictionaryRepresentation() {
        JSONObject json = new JSONObject();
        try {
            json.put("question", expression.trim());
            json.put("native", nativeExpression);

            JSONArray array = new JSONArray();
            for (Answer answer :
                    answers) {
                array.put(answer.dictionaryRepresentation());
            }
            json.put("answers", array);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return json;
    }
    //endregion
    //region Validation and translation
    public void validateQuestion(final Context context, String question, final OnValidationCompleted completion) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("question", question);
        params.put("question_id", String.valueOf(this.id));
        String url = "https://api-balancer.example:5000/validate_lingo_question";
        httpClient.post(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                // result[1] holds the code, and each handler here that checks it treats "00" as
                // success.
                if (result[1].equals("00")) {
                    completion.validated(JsonUtils.getJSONBoolean(response, "data"));
                } else {
                    completion.validated(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.validated(false);
            }
        });
    }

    public boolean isQuestionTranslationStarted() {
        return questionTranslationStarted;
    }

    public void setQuestionTranslationStarted(boolean questionTranslationStarted) {
        this.questionTranslationStarted = questionTranslationStarted;
    }

    public boolean isFirstAnswerTranslationStarted() {
        return firstAnswerTranslationStarted;
    }

    public void setFirstAnswerTranslationStarted(boolean firstAnswerTranslationStarted) {
        this.firstAnswerTranslationStarted = firstAnswerTranslationStarted;
    }

    public boolean isSecondAnswerTranslationStarted() {
        return secondAnswerTranslationStarted;
    }

    public void setSecondAnswerTranslationStarted(boolean secondAnswerTranslationStarted) {
        this.secondAnswerTranslationStarted = secondAnswerTranslationStarted;
    }

    /**
     * The checks run in order. An English base language ends with (false, false) and no request.
     * An unedited expression that already has a translation, or an empty expression, ends with
     * success and no request. Otherwise the current text is posted for translation.
     */
    public void translateExpression(final Context context, final OnExpressionProcessListener completion) {
        UserPref pref = new UserPref(context);

        if (pref.getBaseLanguage().equals("English")) {
            completion.onDone(false, false);
            return;
        }


        if (!this.editted && !this.nativeExpression.equals("")) {
            completion.onDone(true, false);
            return;
        }
        if (this.expression.equals("")) {
            completion.onDone(true, false);
            return;
        }
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("sentence", this.expression);
        String url = "https://api-balancer.example:5000/lingo/translate_sentence";
        client.post(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    // Stores the translation and clears the edited flag before notifying, so a
                    // repeat call with no new edit returns early without a request.
                    nativeExpression = JsonUtils.getJSONString(response, "data");
                    editted = false;
                    completion.onDone(true, false);
                } else {
                    completion.onDone(false, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                // error=true marks a transport or HTTP failure, as distinct from the server
                // rejection handled above.
                completion.onDone(false, true);
            }
        });
    }
    //endregion
    @Override
    public boolean equals(Object obj) {
        // Two expressions are equal when obj is exactly an Expression with the same id, so all
        // expressions built with the empty constructor (id -1) compare equal. obj must not be
        // null, since getClass is called on it.
        if (obj.getClass() == Expression.class) {
            if (((Expression) obj).getId() == this.id)
                return true;
        }
        return false;
    }

    //region Static methods
    static void loadExpressions(Context context, int topicId, final OnExpressionLoaded completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("topic_id", String.valueOf(topicId));
        String url = "https://api-balancer.example:5000/get_lingo_expressions";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Expression> expressions = new ArrayList<>();
                    for (int i = 0; i < array.length(); ++i) {
                        expressions.add(new Expression(JsonUtils.getJSONObjectFromArray(array, i)));
                    }

                    completion.loaded(expressions);
                } else {
                    completion.loaded(null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.loaded(null);
            }
        });
    }

    /**
     * Fetches history with only the parameters Macros.createParams supplies, and hands each data
     * entry over as a map from JsonUtils.jsonToMap instead of building Expression objects.
     */
    public static void loadHistory(Context context, final OnHistoryLoaded completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(context);
        String url = "https://api-balancer.example:5000/get_lingo_history";
        client.get(context, url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] result = JsonUtils.getResultCode(response);

                if (result[1].equals("00")) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<Map<String, Object>> expressions = new ArrayList<>();
                    for (int i = 0; i < array.length(); ++i) {
                        expressions.add(JsonUtils.jsonToMap(JsonUtils.getJSONObjectFromArray(array, i)));
                    }
                    completion.onLoaded(expressions);

                } else {
                    completion.onLoaded(new ArrayList<Map<String, Object>>());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                completion.onLoaded(new ArrayList<Map<String, Object>>());
            }
        });
    }

    //endregion


}
