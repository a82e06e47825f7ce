package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static com.wellanex.onthego.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ShowBioActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.FollowingFollowerActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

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

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits until the view with this id shows this text. */
    private static void shows(Activity activity, int id, String expected) {
        try {
            idleUntil(() -> expected.equals(text(activity, id)));
        } catch (AssertionError e) {
            throw new AssertionError("expected \"" + expected + "\", shown \"" + text(activity, id) + "\"");
        }
    }

    /** Clicks the clickable span of a text view that starts at this offset. */
    private static void clickSpan(TextView view, int at) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    private static void follows(JSONObject who, JSONObject whom) throws Exception {
        api("GET", "/follow_user", "access_token", who.getString("access_token"),
                "follower_id", String.valueOf(whom.getInt("user_id")));
    }

    private static int followerCount(JSONObject user) {
        try {
            return api("GET", "/v1.3/get_me_info", "access_token", user.getString("access_token"),
                    "user_id", String.valueOf(user.getInt("user_id"))).getJSONObject("data").getInt("followers");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void profilesShowTheirOwnerWithPhotoAndBio() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        follows(bob, ann);
        api("POST", "/v1.3/update_bio", "access_token", bob.getString("access_token"), "bio", "I like trains.");
        pref.setUserData(ann.put("user_type", 1));

        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_ME);
        shows(tabs, R.id.cui_follower_textview, "following 0 followers 1");
        assertEquals("Ann", text(tabs, R.id.cui_username_textview));
        assertEquals("Edit", text(tabs, R.id.cui_action_textview));
        assertEquals("Ann", tabs.getSupportActionBar().getTitle().toString());

        MeActivity other = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        shows(other, R.id.cui_username_textview, "Bob");
        assertEquals("follow", text(other, R.id.cui_action_textview));
        assertEquals("I like trains.", text(other, R.id.cui_bio_textview));
        assertEquals("Bob", text(other, R.id.cma_username_textview));

        other.findViewById(R.id.cui_profile_imageview).performClick();
        Intent photos = started(ShowImagesActivity.class);
        assertEquals(bob.getString("profile_image_dir"), ((ArrayList<?>) photos.getSerializableExtra("photos")).get(0));
        open(ShowImagesActivity.class, photos);

        other.findViewById(R.id.cui_read_more_textview).performClick();
        ShowBioActivity bio = follow(ShowBioActivity.class);
        assertEquals("I like trains.", text(bio, R.id.acb_bio_textview));
    }

    @Test
    public void followAndUnfollowFromProfileAndLists() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        JSONObject cy = register("cy@mail.example", "Cy", "password1");
        follows(cy, ann);
        pref.setUserData(ann);

        MeActivity bobPage = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        shows(bobPage, R.id.cui_action_textview, "follow");
        bobPage.findViewById(R.id.cui_action_textview).performClick();
        shows(bobPage, R.id.cui_follower_textview, "following 0 followers 1");
        assertEquals("following", text(bobPage, R.id.cui_action_textview));

        bobPage.findViewById(R.id.cui_action_textview).performClick();
        assertEquals("Unfollow This User?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_cancel_button).performClick();
        shows(bobPage, R.id.cui_follower_textview, "following 0 followers 0");

        MeActivity mine = open(MeActivity.class, new Intent());
        shows(mine, R.id.cui_follower_textview, "following 0 followers 1");
        clickSpan(mine.findViewById(R.id.cui_follower_textview), 12);
        Intent followersIntent = started(FollowingFollowerActivity.class);
        assertEquals(FollowingFollowerActivity.FOLLOWER, followersIntent.getIntExtra("type", 0));
        FollowingFollowerActivity followers = open(FollowingFollowerActivity.class, followersIntent);
        shows(followers, R.id.cf_name_textview, "Cy");
        followers.findViewById(R.id.cf_follow_button).performClick();
        shows(followers, R.id.cf_follow_button, "Following");
        idleUntil(() -> followerCount(cy) == 1);

        clickSpan(mine.findViewById(R.id.cui_follower_textview), 0);
        FollowingFollowerActivity following = follow(FollowingFollowerActivity.class);
        shows(following, R.id.cf_follow_button, "Following");
        following.findViewById(R.id.cf_follow_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_cancel_button).performClick();
        shows(following, R.id.cf_follow_button, "Follow");

        ListView list = following.findViewById(R.id.aff_main_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(cy.getInt("user_id"), started(MeActivity.class).getIntExtra("user_id", 0));
    }
}
