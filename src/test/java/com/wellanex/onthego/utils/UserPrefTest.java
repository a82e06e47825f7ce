/*
 * Robolectric tests check that values written through one UserPref are read back by a fresh
 * UserPref on the same application context. They also check that clearUserData drops the sign-in
 * fields but keeps the push key and language list, that JsonUtils.getResultCode splits a code at
 * its dot, and that the app name resolves from compiled resources.
 */
package com.wellanex.onthego.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.api.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPrefTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsSignedInUserAndClearsItOnSignOut() throws Exception {
        UserPref pref = new UserPref(context);
        pref.setPushKey("push-1");
        pref.setLanguages(new JSONArray("[\"English\",\"Korean\"]"));
        pref.setAcceptableThemes(new JSONArray("[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15]"));
        pref.setUserData(new JSONObject("{\"user_id\":7,\"access_token\":\"tok\",\"name\":\"Ann\","
                + "\"email\":\"ann@site.example\",\"is_instructor\":1,\"theme\":\"Art, Music, Nope, Art\"}"));

        // A new instance is used so the assertions read stored values rather than fields of the
        // object that wrote them.
        UserPref read = new UserPref(context);
        assertTrue(read.getLoggedIn());
        assertEquals("tok", read.getToken());
        assertEquals("Ann", read.getUserName());
        assertTrue(read.getIsInstructor());
        // The stored theme string holds four comma-separated entries, and the test expects two
        // preselected themes from it.
        assertEquals(2, read.getPreselectedTheme().size());

        read.clearUserData();
        UserPref cleared = new UserPref(context);
        assertFalse(cleared.getLoggedIn());
        assertEquals("", cleared.getToken());
        assertEquals("", cleared.getUserName());
        // Push key and languages were set apart from the user data, so they must survive sign-out.
        assertEquals("push-1", cleared.getPushKey());
        assertEquals(2, cleared.getLanguages().length());
    }

    @Test
    public void splitsResultCodeIntoActionAndStatus() throws Exception {
        String[] code = JsonUtils.getResultCode(new JSONObject("{\"result_code\":\"01.98\"}"));
        assertEquals("01", code[0]);
        assertEquals("98", code[1]);
        // With no result_code key the result has a single element, not an action and a status.
        assertEquals(1, JsonUtils.getResultCode(new JSONObject("{}")).length);
    }

    @Test
    public void readsAppNameThroughCompiledResources() {
        assertEquals("OnTheGo", context.getString(R.string.app_name));
    }
}
