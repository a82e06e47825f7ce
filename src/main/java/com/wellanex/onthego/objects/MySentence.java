package com.wellanex.onthego.objects;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class MySentence implements Serializable {
    private final static String TAG = "MySentence";

    public interface MySentenceLoadDone {
        /**
         * 로드가 끝났을 때 호출
         *
         * @param sentences 내 문장들
         * @param success   성공유무
         */
        void onDone(ArrayList<MySentence> sentences, boolean success);
    }

    public interface MySentenceProcessDone {
        /**
         * 과제가 끝났을 때 호출
         *
         * @param success 성공유무
         * @param error   에러
         */
        void onDone(boolean success, boolean error);
    }

    private int id;
    // 번역전문장
    private String original;
    // 번역된문장
    private String translated;
    // 문장이 바뀌었는지 유무
    private boolean editted = false;

    // 문장이 뒤집혔는지 유무
    private boolean flipped;

    private String maleFileUrl;
    private String femaleFileUrl;

    public MySentence() {
        this.id = 0;
        this.original = "";
        this.translated = "";
        this.flipped = false;
    }

    public MySentence(JSONObject jsonObject) {
        this.id = JsonUtils.getJSONInt(jsonObject, "mysen_post_id");
        this.original = JsonUtils.getJSONString(jsonObject, "original_content");
        this.translated = JsonUtils.getJSONString(jsonObject, "translated_content");
        this.flipped = false;
        this.maleFileUrl = JsonUtils.getJSONString(jsonObject, "male_file_url");
        this.femaleFileUrl = JsonUtils.getJSONString(jsonObject, "female_file_url");
    }

    /**
     * 문장의 아이디를 리턴한다.
     *
     * @return 문장의 아이디
     */
    public int getId() {
        return id;
    }

    /**
     * 문장의 아이디를 설정한다.
     *
     * @param id 문장의 아이디
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 원문장를 설정하고 바뀐 상태로 표시한다.
     *
     * @param original 원문장
     */
    public void setOriginal(String original) {
        this.original = original;
        editted = true;
    }

    /**
     * 원문장를 리턴한다.
     *
     * @return 원문장
     */
    public String getOriginal() {
        return original;
    }

    /**
     * 번역문장을 설정한다.
     *
     * @param translated 번역문장
     */
    public void setTranslated(String translated) {
        this.translated = translated;
    }

    /**
     * 번역문장을 리턴한다.
     *
     * @return 번역문장
     */
    public String getTranslated() {
        return translated;
    }

    /**
     * 문장이 뒤집혔는지 리턴한다.
     *
     * @return 뒤집혔는지 유무
     */
    public boolean isFlipped() {
        return flipped;
    }

    /**
     * 문장이 뒤집혔는지 설정한다.
     *
     * @param flipped 뒤집혔는지 유무
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * 남성말소리URL를 얻는다.
     *
     * @return 남성말소리URL
     */
    public String getMaleFileUrl() {
        return maleFileUrl;
    }

    /**
     * 여성말소리URL를 얻는다.
     *
     * @return 여성말소리URL
     */
    public String getFemaleFileUrl() {
        return femaleFileUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == MySentence.class) {
            MySentence sentence = (MySentence) obj;
            return id == sentence.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * 이 문장을 새 그룹으로 넘긴다.
     *
     * @param context 환경구역
     * @param group   새 그룹아이디
     * @param done    과제가 끝났을때 사용되는 Callback인터페이스
     */
    public void moveToNotebook(Context context,
                               int group,
                               final MySentenceProcessDone done) {
        duplicateNotebook(false, context, group, done);
    }

    /**
     * 이 문장을 새 그룹으로 복사한다.
     *
     * @param context 환경구역
     * @param group   새 그룹아이디
     * @param done    과제가 끝났을때 사용되는 Callback인터페이스
     */
    public void copyToNotebook(Context context,
                               int group,
                               final MySentenceProcessDone done) {
        duplicateNotebook(true, context, group, done);
    }

    /**
     * 이 문장을 새 그룹으로 복사하거나 넘긴다.
     *
     * @param flip    true : 복사, false : 이동
     * @param context 환경구역
     * @param group   새 그룹아이디
     * @param done    과제가 끝났을때 사용되는 Callback인터페이스
     */
    private void duplicateNotebook(boolean flip,
                                   Context context,
                                   int group,
                                   final MySentenceProcessDone done) {
        // HTTP request
        AsyncHttpClient client = new OTGHttpClient();

        RequestParams params = Macros.createParams(context);
        params.put("notebook", String.valueOf(group));
        params.put("sentence_id", String.valueOf(id));

        client.post("https://api-balancer.example:5000/notebook/" + (flip ? "copy" : "move"), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                if (done != null) {
                    done.onDone(false, true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] r = JsonUtils.getResultCode(response);
                if (done != null) {
                    done.onDone(r[1].equals("00"), false);
                }
            }
        });
    }

    /**
     * 문장을 번역한다.
     *
     * @param context    환경
     * @param onComplete 번역과제 끝났을때 사용되는 Callback 인터페이스
     */
    public void translate(Context context, final GlassNote.OnGlassNoteTranslated onComplete) {
        String baseLanguage = new UserPref(context).getBaseLanguage();

        // 기본언어가 영문일때는 콜백전송
        if (baseLanguage.equals("English")) {
            onComplete.onDone(false, false);
            return;
        }

        // 내내용이 바뀌지 않았고 번역된 내용이 있으면 콜백전송
        if (!editted && !translated.equals("")) {
            onComplete.onDone(true, false);
            return;
        }

        // 원문이 비였으면
        if (original.equals("")) {
            onComplete.onDone(true, false);
            return;
        }

        // HTTP request
        AsyncHttpClient client = new OTGHttpClient();

        RequestParams params = Macros.createParams(context);
        params.put("sentence", original);

        client.post(context, "https://api-balancer.example:5000/lingo/translate_sentence", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("GlassNote", errorResponse.toString());
                }
                onComplete.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String[] r = JsonUtils.getResultCode(response);

                if (r[1].equals("00")) {
                    // 번역된 내용을 저장한다.
                    translated = JsonUtils.getJSONString(response, "data");

                    editted = false;

                    onComplete.onDone(true, false);
                } else {
                    onComplete.onDone(false, false);
                }
            }
        });
    }

    /**
     * 이 문장을 지운다.
     *
     * @param done 과제가 끝났을때 사용되는 Callback인터페이스
     */
    public void delete(Context context,
                       final MySentenceProcessDone done) {
        // HTTP request
        AsyncHttpClient client = new OTGHttpClient();

        RequestParams params = Macros.createParams(context);
        params.put("mysen_post_id", String.valueOf(id));

        client.post(context, "https://api-balancer.example:5000/delete_my_sentences", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("GlassNote", errorResponse.toString());
                }
                done.onDone(false, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                String[] r = JsonUtils.getResultCode(response);

                if (r[1].equals("00")) {
                    done.onDone(true, false);
                } else {
                    done.onDone(false, false);
                }
            }
        });
    }
}
