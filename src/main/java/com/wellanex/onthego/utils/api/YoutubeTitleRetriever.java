/*
 * Builds an oEmbed query from the video id, sends it through a new OTGHttpClient on each call and
 * passes the response's title field to the listener. A null or empty id returns before any request
 * is made, so the listener is not called for it either.
 */
package com.wellanex.onthego.utils.api;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Looks up a YouTube video's title through YouTube's public oEmbed endpoint. The listener is
 * called on the main thread only when a title was found; failures are ignored, so the player just
 * shows no title.
 */
public class YoutubeTitleRetriever {
    private static final String OEMBED_URL = "https://www.youtube.com/oembed";

    /**
     * Passed to the client's get call together with the request.
     */
    private Context context;

    public YoutubeTitleRetriever(Context context) {
        this.context = context;
    }

    public void getYoutubeTitle(String videoId, final YoutubeTitleLoadListener listener) {
        if (videoId == null || videoId.equals("")) {
            return;
        }
        RequestParams params = new RequestParams();
        // The oEmbed endpoint takes a full watch-page address rather than a bare id, so the id is
        // appended to the watch address.
        params.put("url", "https://www.youtube.com/watch?v=" + videoId);
        params.put("format", "json");

        OTGHttpClient client = new OTGHttpClient();
        client.get(context, OEMBED_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // An empty title counts as not found. A null listener is skipped, so nothing is
                // called.
                String title = JsonUtils.getJSONString(response, "title");
                if (!title.equals("") && listener != null) {
                    listener.titleLoaded(title);
                }
            }

            // Both failure overloads only print the stack trace. The listener is not told, so a
            // failed lookup looks the same to the caller as one with no title.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public interface YoutubeTitleLoadListener {
        void titleLoaded(String title);
    }
}
