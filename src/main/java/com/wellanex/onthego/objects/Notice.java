package com.wellanex.onthego.objects;

import com.wellanex.onthego.utils.api.JsonUtils;

import org.json.JSONObject;

/**
 * The notice card shown at the top of the whiteboard, read from the "notice" object of the app
 * constants. A missing title or body gives an empty string; a missing photo gives null, which
 * Picasso takes as "no image" (an empty path would throw).
 */
public class Notice {
    private String title;
    private String body;
    private String photo;

    public Notice(JSONObject json) {
        title = JsonUtils.getJSONString(json, "title");
        body = JsonUtils.getJSONString(json, "body");
        photo = JsonUtils.getJSONString(json, "photo_dir");
        if (photo.equals("")) {
            photo = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getPhoto() {
        return photo;
    }
}
