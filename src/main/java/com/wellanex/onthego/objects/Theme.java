/*
 * Holds a theme name, a custom theme value and a default flag, read from server JSON or set to
 * blank defaults.
 */
package com.wellanex.onthego.objects;

import com.wellanex.onthego.utils.api.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Theme implements Serializable {
    private static final long serialVersionUID = 7282045353989605485L;

    public String theme;
    public boolean isDefault;
    public String customTheme;

    public Theme() {
        theme = "";
        isDefault = false;
        customTheme = "";
    }

    public Theme(JSONObject jsonObject) {
        theme = JsonUtils.getJSONString(jsonObject, "theme");
        // Only an exact, case-sensitive "Default" counts as default.
        isDefault = JsonUtils.getJSONString(jsonObject, "is_default").equals("Default");
        customTheme = JsonUtils.getJSONString(jsonObject, "custom_theme");
    }
}
