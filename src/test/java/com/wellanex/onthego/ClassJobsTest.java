package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.otg_class.ClassInfoActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    private UserPref pref;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void reset() {
        Backend.reset();
        AppDriver.pending.clear();
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user in the app and returns their user data. */
    private JSONObject signIn(String name) throws Exception {
        JSONObject user = register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1);
        pref.setUserData(user);
        pref.setClassInitialInfoSeen(true);
        return user;
    }

    /** Another user's account, acting through AppDriver.api; returns its user data with its access_token. */
    private static JSONObject other(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1");
    }

    /** Makes a class as its owner's app would; returns its id. */
    private static int makeClass(String token, String name, boolean isPublic, boolean autoApprove) throws Exception {
        int id = api("POST", "/class", "access_token", token, "name", name).getJSONObject("data").getInt("id");
        api("PUT", "/class/" + id + "/public", "access_token", token, "is_public", isPublic ? "1" : "0");
        api("PUT", "/class/" + id + "/autoapprove", "access_token", token, "auto_approve", autoApprove ? "1" : "0");
        return id;
    }

    /** The row of a list (ListView or RecyclerView) that shows this text, laid out as on screen. */
    static View row(ViewGroup list, String text) {
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
            return find(list, text) != null;
        });
        View view = find(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void signedOutStartLoadsTheClassListAndShowsSignInOnce() throws Exception {
        open(MainActivity.class, new Intent());
        follow(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppDriver.pending.isEmpty());

        makeClass(other("Bob").getString("access_token"), "Open Class", true, true);
        JSONObject signedOut = api("GET", "/class", "access_token", "", "user_id", "0");
        assertEquals("27.00", signedOut.getString("result_code"));
        assertEquals(0, signedOut.getJSONObject("data").getJSONArray("owning_classes").length());
        assertEquals("Open Class", signedOut.getJSONObject("data").getJSONArray("interested_classes").getJSONObject(0).getString("name"));
        assertEquals("27.98", api("GET", "/class", "access_token", "wrong").getString("result_code"));
    }

    @Test
    public void classListsShowOwnSuggestedAndAnotherUsersPublicClasses() throws Exception {
        JSONObject bob = other("Bob");
        makeClass(bob.getString("access_token"), "Bob Public", true, true);
        makeClass(bob.getString("access_token"), "Bob Hidden", false, true);
        JSONObject ann = signIn("Ann");
        makeClass(ann.getString("access_token"), "Ann Class", true, true);

        TabActivity tabs = open(TabActivity.class, new Intent());
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        idleUntil(() -> feed.findViewById(R.id.csh_class) != null);
        feed.findViewById(R.id.csh_class).performClick();
        ClassListActivity list = follow(ClassListActivity.class);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.fcl_main_list);
        assertNotNull(row(rows, "MY CREATED CLASSES"));
        assertNotNull(row(rows, "Ann Class"));
        assertNotNull(row(rows, "SUGGESTED CLASSES"));
        assertNotNull(row(rows, "Bob Public"));
        assertNull(find(rows, "Bob Hidden"));

        list.findViewById(R.id.cch_info_imageview).performClick();
        ClassInfoActivity info = follow(ClassInfoActivity.class);
        assertEquals("http://guide-server.example:5000/class/class_guide_english_android.html",
                shadowOf((android.webkit.WebView) info.findViewById(R.id.aci_webview)).getLastLoadedUrl());

        // Another user's list: only their public classes, and one's own cache stays.
        ClassListActivity bobs = open(ClassListActivity.class,
                new Intent().putExtra("userId", bob.getInt("user_id")));
        ViewGroup bobRows = (ViewGroup) bobs.findViewById(R.id.fcl_main_list);
        assertNotNull(row(bobRows, "CLASSES CREATED BY USER"));
        assertNotNull(row(bobRows, "Bob Public"));
        assertNull(find(bobRows, "Bob Hidden"));
        AppDriver.settle();
        assertEquals("Ann Class", new ClassCacheManager(bobs).getallCachedClasses().get(0).getName());
    }
}
