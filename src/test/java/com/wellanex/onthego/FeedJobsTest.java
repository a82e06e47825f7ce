package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private UserPref pref;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void reset() {
        Backend.reset();
        AppDriver.pending.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** Makes an account and returns its access token. */
    private static String account(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Posts as the account with this token and returns the new post's id. */
    private static int post(String token, String... fields) throws Exception {
        String[] params = new String[fields.length + 2];
        params[0] = "access_token";
        params[1] = token;
        System.arraycopy(fields, 0, params, 2, fields.length);
        JSONObject answer = api("POST", "/add_share_post", params);
        return answer.getJSONObject("data").getInt("share_post_id");
    }

    /** Signs in a new account (a student who has seen the first-post guide) and opens the app at its feed. */
    private TabActivity signInToFeed(String name) throws Exception {
        pref.setUserData(register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1));
        pref.setInitialSharePostGuideSeen(true);
        open(MainActivity.class, new Intent());
        return follow(TabActivity.class);
    }

    private static ListView feedList(TabActivity tabs) {
        return (ListView) tabs.findViewById(R.id.fsl_main_list);
    }

    /** The feed row showing the post (or build) with this id, bound by the feed's own adapter; null if none. */
    private static SharePostContainer row(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.getTag() instanceof SharePostContainer) {
                SharePostContainer holder = (SharePostContainer) v.getTag();
                Object item = holder.likeBt.getTag();
                if (item instanceof com.wellanex.onthego.objects.Share && ((com.wellanex.onthego.objects.Share) item).getShareId() == id
                        || item instanceof com.wellanex.onthego.objects.Build && ((com.wellanex.onthego.objects.Build) item).getBuildId() == id)
                    return holder;
            }
        }
        return null;
    }

    private static SharePostContainer waitForRow(ListView list, int id) {
        SharePostContainer[] found = new SharePostContainer[1];
        idleUntil(() -> (found[0] = row(list, id)) != null);
        return found[0];
    }

    @Test
    public void feedShowsOthersPostsAndPagesAtTheEnd() throws Exception {
        String bob = account("Bob");
        int first = post(bob, "comment", "Hello from Bob");
        for (int i = 2; i <= 12; i++) post(bob, "comment", "Post " + i);
        TabActivity tabs = signInToFeed("Ann");
        ListView list = feedList(tabs);
        SharePostContainer newest = waitForRow(list, first + 11);
        assertEquals("Bob", newest.nameTv.getText().toString());
        waitForRow(list, first);
    }
}
