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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ShowBioActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.ChangeUserInfoActivity;
import com.wellanex.onthego.me.EditProfileActivity;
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
import org.robolectric.fakes.RoboMenuItem;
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

    /** The first text view under root showing this text. */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONObject me(JSONObject user) throws Exception {
        return api("GET", "/v1.3/get_me_info", "access_token", user.getString("access_token")).getJSONObject("data");
    }

    @Test
    public void editProfileChangesNameGenderAndBio() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        pref.setUserData(ann);
        MeActivity mine = open(MeActivity.class, new Intent());
        shows(mine, R.id.cui_action_textview, "Edit");
        mine.findViewById(R.id.cui_action_textview).performClick();
        EditProfileActivity edit = follow(EditProfileActivity.class);
        assertEquals("Ann, Not Specified", text(edit, R.id.aep_name_textview));

        edit.findViewById(R.id.aep_name_textview).performClick();
        ChangeUserInfoActivity info = follow(ChangeUserInfoActivity.class);
        ((EditText) info.findViewById(R.id.acui_name_edittext)).setText("");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.mcui_done));
        idleUntil(() -> "The name you want is prohibited.".equals(dialogText()));
        assertEquals("Ann", me(ann).getString("name"));

        ((EditText) info.findViewById(R.id.acui_name_edittext)).setText("Annie");
        withText(info.getWindow().getDecorView(), "Female").performClick();
        info.onOptionsItemSelected(new RoboMenuItem(R.id.mcui_done));
        idleUntil(info::isFinishing);
        assertEquals("Female", pref.getGender());
        assertEquals("Annie", me(ann).getString("name"));
        assertEquals("Female", me(ann).getString("gender"));

        ((EditText) edit.findViewById(R.id.aep_bio_edittext)).setText("Hello there");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(edit::isFinishing);
        MeActivity again = open(MeActivity.class, new Intent());
        shows(again, R.id.cui_bio_textview, "Hello there");
        assertEquals("Annie", text(again, R.id.cui_username_textview));
        assertTrue(text(again, R.id.cui_info_textview).contains("FEMALE"));
    }

    @Test
    public void themesAndBaseLanguageReachTheProfile() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        pref.setUserData(ann.put("user_type", 1));
        MeActivity mine = open(MeActivity.class, new Intent());
        shows(mine, R.id.cui_theme_textview, "Themes");
        mine.findViewById(R.id.cui_theme_textview).performClick();
        ChooseThemeActivity themes = follow(ChooseThemeActivity.class);
        ListView list = themes.findViewById(R.id.acth_main_list);
        list.setItemChecked(1, true);
        list.setItemChecked(3, true);
        themes.onOptionsItemSelected(new RoboMenuItem(R.id.mct_next));
        idleUntil(themes::isFinishing);
        assertEquals("Appearance, Bank & Money", me(ann).getJSONArray("user_theme").join(", ").replace("\"", ""));

        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.fs_base_language_container).performClick();
        ChooseBaseLanguageActivity language = follow(ChooseBaseLanguageActivity.class);
        ListView languages = language.findViewById(R.id.acbl_main_list);
        TextView row = languages.getAdapter().getView(5, null, languages).findViewById(R.id.cl_language_textview);
        language.update(row);
        idleUntil(language::isFinishing);
        String chosen = row.getText().toString();
        assertEquals(chosen, pref.getBaseLanguage());

        MeActivity again = open(MeActivity.class, new Intent());
        shows(again, R.id.cui_theme_textview, "Appearance, Bank & Money");
        assertTrue(text(again, R.id.cui_info_textview).startsWith(chosen.toUpperCase()));
    }
}
