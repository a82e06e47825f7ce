/*
 * Holds one sentence result, an id and its text, and also runs the sentence search request.
 * loadSentences sends the search key, the related text and the post counts as query parameters. It
 * parses a successful response into LingoFinder objects plus the detected key, infinitive,
 * definition, synset and synonyms, and hands them to one callback. A failure or a non-success
 * result code reaches that same callback with null data, empty strings and isNetworkError set. The
 * client is kept in a static field, so cancelLoads acts on the request started most recently.
 */
package com.wellanex.onthego.lingo_finder;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LingoFinder {
    private int id;
    private String sentence;

    public LingoFinder(JSONObject data) {
        id = JsonUtils.getJSONInt(data, "id");
        sentence = JsonUtils.getJSONString(data, "sentence");
    }

    public int getId() {
        return id;
    }

    public String getSentence() {
        return sentence;
    }

    /**
     * Called once per load. data is null exactly when isNetworkError is true.
     */
    public interface OnLingoFinderLoaded {
        void onLoaded(ArrayList<LingoFinder> data, String key, String infinitive, String definition, String synset, ArrayList<String> synonyms, boolean isNetworkError);
    }

    /**
     * Shared by every load; each call to loadSentences replaces it with a new client.
     */
    private static AsyncHttpClient client;
    /**
     * Cancels only requests made through the client that loadSentences created last; it does
     * nothing if no load has started yet.
     */
    public static void cancelLoads() {
        if (client != null) {
            try {
                client.cancelAllRequests(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadSentences(Context context,
                                     final String searchKey,
                                     String related,
                                     int numOfPosts, int limitPosts,
                                     final OnLingoFinderLoaded completion) {
        // A new client is made for each search, so an earlier search keeps running unless
        // cancelLoads was called before this line.
        client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("keywords", searchKey);
        params.put("num_of_posts", numOfPosts);
        params.put("limit_posts", limitPosts);
        params.put("related", related);
        client.get("https://finder-api.example:5000/sentence/search", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String[] resultCode = JsonUtils.getResultCode(response);
                // The second element of the result code decides success; only "00" is parsed. Any
                // other code is reported as a network error even though the HTTP call succeeded.
                if (resultCode[1].equals("00")) {
                    ArrayList<LingoFinder> sentenceArr = new ArrayList<>();
                    JSONArray arr = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0 ; i < arr.length() ; i++) {
                        JSONObject o = JsonUtils.getJSONObjectFromArray(arr, i);
                        sentenceArr.add(new LingoFinder(o));
                    }
                    String wordDetected =  JsonUtils.getJSONString(response, "key");
                    // Turns an escaped apostrophe into a plain one, so a key such as don\'t
                    // becomes don't.
                    wordDetected = wordDetected.replace("\\'", "'");
                    ArrayList<String> synonyms = new ArrayList<>();
                    JSONArray synArr = JsonUtils.getJSONArray(response, "synonyms");
                    for (int i = 0 ; i < synArr.length() ; i++) {
                        // A synonym that cannot be read as a string is skipped, and the rest are
                        // still collected.
                        try {
                            String s = synArr.getString(i);
                            synonyms.add(s);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    String definition = JsonUtils.getJSONString(response, "definition");
                    String synset = JsonUtils.getJSONString(response, "synset");
                    String infinitive = JsonUtils.getJSONString(response, "infinitive");
                    // With no infinitive in the response, the search key the user typed is used in
                    // its place.
                    if (infinitive.equals("")) infinitive = searchKey;

                    completion.onLoaded(sentenceArr, wordDetected, infinitive, definition, synset, synonyms, false);
                } else completion.onLoaded(null, "", "", "", "", new ArrayList<String>(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                // Reports transport and HTTP failures the same way as a bad result code.
                completion.onLoaded(null, "", "", "", "", new ArrayList<String>(), true);
            }
        });
    }
}
