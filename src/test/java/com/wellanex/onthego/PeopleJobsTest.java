/*
 * Robolectric tests that drive the app's profile, follow, friends, settings, sign-in and post
 * screens against a backend started once for the class. Each test registers fresh accounts with
 * api calls, stores one of them in UserPref as the signed-in user, opens an activity through
 * AppDriver, clicks views and polls with idleUntil until the screen or the server reflects the
 * action. Private helpers read shown text (text, withText, holds), act on rows, spans and dialogs
 * (row, shown, clickSpan, choose) and query or seed the server (follows, followerCount, me, post).
 * Before every test, reset calls AppDriver.reset and builds a new UserPref, so no test relies on
 * another test's UserPref object.
 */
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

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ShowBioActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.login.AutoLoginActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.login.RegisterActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.ChangeUserInfoActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.me.FollowingFollowerActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.me.UserPostSearchActivity;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.settings.AppInfoActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.settings.BlockedUsersActivity;
import com.wellanex.onthego.settings.ChangePasswordActivity;
import com.wellanex.onthego.settings.ChangePasswordFacebookActivity;
import com.wellanex.onthego.settings.HtmlShowerActivity;
import com.wellanex.onthego.settings.ObsceneFilterActivity;
import com.wellanex.onthego.settings.SettingsActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * Preferences over the Robolectric application; tests write the signed-in account into it with
     * setUserData before opening any screen, and read back what the screens store there (gender,
     * name, base language, profile image, obscene check, logged-in flag).
     */
    private UserPref pref;

    @BeforeClass
    public static void backend() {
        // Runs once, before any @Before method or test, so every api call and every request the
        // app makes has a server to reach.
        Backend.start();
    }

    @Before
    public void reset() {
        // Runs before the UserPref below is built, so the new preferences object is only created
        // after AppDriver.reset has run.
        AppDriver.reset();
        // A new UserPref per test; each test chooses its own signed-in user through setUserData on
        // it.
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns null when the activity has no view with this id, so polling can start before the
     * view is inflated without throwing.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits until the view with this id shows this text. */
    private static void shows(Activity activity, int id, String expected) {
        try {
            // expected.equals comes first so that a null from text, while the view is still
            // missing, just keeps the wait going instead of throwing.
            idleUntil(() -> expected.equals(text(activity, id)));
        } catch (AssertionError e) {
            // When idleUntil gives up with an AssertionError, it is replaced by one naming both
            // texts, e.g. expected "following 0 followers 1", shown "following 0 followers 0".
            throw new AssertionError("expected \"" + expected + "\", shown \"" + text(activity, id) + "\"");
        }
    }

    /** Clicks the clickable span of a text view that starts at this offset. */
    private static void clickSpan(TextView view, int at) {
        // The view's text must be a Spanned, or the cast throws ClassCastException.
        Spanned text = (Spanned) view.getText();
        // getSpans(at, at + 1) takes the spans covering the character at that offset and clicks
        // the first; if none covers it the [0] index throws. In "following 0 followers 1", offset
        // 0 lies in "following" and offset 12 is the "f" of "followers".
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    private static void follows(JSONObject who, JSONObject whom) throws Exception {
        // The token decides who follows and follower_id carries the followed user's id:
        // follows(bob, ann) leaves Ann with one follower, as the first test's header text checks.
        api("GET", "/follow_user", "access_token", who.getString("access_token"),
                "follower_id", String.valueOf(whom.getInt("user_id")));
    }

    private static int followerCount(JSONObject user) {
        // Reads the followers count of the user's own info, sending the user's token and id
        // together.
        try {
            return api("GET", "/v1.3/get_me_info", "access_token", user.getString("access_token"),
                    "user_id", String.valueOf(user.getInt("user_id"))).getJSONObject("data").getInt("followers");
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called inside an idleUntil condition
            // as well as directly.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void profilesShowTheirOwnerWithPhotoAndBio() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // Bob follows Ann, so Ann's own header reads "following 0 followers 1".
        follows(bob, ann);
        // Bob gets a bio, one class and one post; they fill the bio line, the class strip and the
        // post list on his page.
        api("POST", "/v1.3/update_bio", "access_token", bob.getString("access_token"), "bio", "I like trains.");
        api("POST", "/class", "access_token", bob.getString("access_token"), "name", "Trains Club");
        post(bob, "Choo choo");
        // put changes ann itself and returns it, so the stored user carries user_type 1 along with
        // the registration data.
        pref.setUserData(ann.put("user_type", 1));

        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_ME);
        // Ann's own page: her counts, her name, an "Edit" action and her name as the action bar
        // title.
        shows(tabs, R.id.cui_follower_textview, "following 0 followers 1");
        assertEquals("Ann", text(tabs, R.id.cui_username_textview));
        assertEquals("Edit", text(tabs, R.id.cui_action_textview));
        assertEquals("Ann", tabs.getSupportActionBar().getTitle().toString());

        // The same screen opened with another user's id shows that user's page: "follow" in place
        // of "Edit", and his bio.
        MeActivity other = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        shows(other, R.id.cui_username_textview, "Bob");
        assertEquals("follow", text(other, R.id.cui_action_textview));
        assertEquals("I like trains.", text(other, R.id.cui_bio_textview));
        assertEquals("Bob", text(other, R.id.cma_username_textview));
        ListView posts = other.findViewById(R.id.fnm_main_list);
        // Bob's list holds three rows: row 0 the header with photo and bio, row 1 the class strip,
        // row 2 his only post; the clicks below use them in that order.
        idleUntil(() -> posts.getAdapter().getCount() == 3);
        // row builds the post row through the adapter, off screen, which is enough for reading its
        // text.
        assertTrue(holds(row(posts, 2), "Choo choo"));

        // The strip is taken from the list on screen because its children are clicked.
        View strip = shown(posts, 1);
        RecyclerView classes = strip.findViewById(R.id.vuc_main_recyclerview);
        // The class RecyclerView fills after its own load; the wait ends when its first card names
        // Bob's class.
        idleUntil(() -> classes.getChildCount() > 0 && "Trains Club".equals(
                ((TextView) classes.getChildAt(0).findViewById(R.id.cuc_name_textview)).getText().toString()));
        // With one class, the second card in the strip reads "Class".
        assertEquals("Class", ((TextView) classes.getChildAt(1).findViewById(R.id.cuc_name_textview)).getText().toString());
        // Clicking the class card must start ClassDetailActivity; the looper is then drained so
        // work posted by that launch runs before the next click.
        classes.getChildAt(0).performClick();
        started(ClassDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewById(R.id.vuc_see_all_textview).performClick();
        // "See all" starts ClassListActivity with Bob's id under the userId extra, defaulting to 0
        // if missing, which would fail the comparison.
        assertEquals(bob.getInt("user_id"), started(ClassListActivity.class).getIntExtra("userId", 0));

        // Tapping the header photo starts ShowImagesActivity with a serializable "photos" list
        // whose first entry is Bob's profile_image_dir.
        shown(posts, 0).findViewById(R.id.cui_profile_imageview).performClick();
        Intent photos = started(ShowImagesActivity.class);
        assertEquals(bob.getString("profile_image_dir"), ((ArrayList<?>) photos.getSerializableExtra("photos")).get(0));
        // The viewer is then opened with that very intent, so it has to start from what the
        // profile sends.
        open(ShowImagesActivity.class, photos);

        // "Read more" on the header opens ShowBioActivity with the full bio.
        shown(posts, 0).findViewById(R.id.cui_read_more_textview).performClick();
        ShowBioActivity bio = follow(ShowBioActivity.class);
        assertEquals("I like trains.", text(bio, R.id.acb_bio_textview));
    }

    @Test
    public void followAndUnfollowFromProfileAndLists() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        JSONObject cy = register("cy@mail.example", "Cy", "password1");
        // Cy follows Ann, so Ann starts with one follower and Bob with none.
        follows(cy, ann);
        pref.setUserData(ann);

        MeActivity bobPage = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        // Ann follows Bob from his page: his count moves to 1 and the action text to "following".
        shows(bobPage, R.id.cui_action_textview, "follow");
        bobPage.findViewById(R.id.cui_action_textview).performClick();
        shows(bobPage, R.id.cui_follower_textview, "following 0 followers 1");
        assertEquals("following", text(bobPage, R.id.cui_action_textview));

        // A second tap on "following" asks "Unfollow This User?"; after the dialog's
        // dai_cancel_button is clicked, Bob's count reads 0.
        bobPage.findViewById(R.id.cui_action_textview).performClick();
        assertEquals("Unfollow This User?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_cancel_button).performClick();
        shows(bobPage, R.id.cui_follower_textview, "following 0 followers 0");

        MeActivity mine = open(MeActivity.class, new Intent());
        shows(mine, R.id.cui_follower_textview, "following 0 followers 1");
        // Offset 12 of "following 0 followers 1" falls on "followers", which starts
        // FollowingFollowerActivity with type FOLLOWER.
        clickSpan(mine.findViewById(R.id.cui_follower_textview), 12);
        Intent followersIntent = started(FollowingFollowerActivity.class);
        assertEquals(FollowingFollowerActivity.FOLLOWER, followersIntent.getIntExtra("type", 0));
        // The list is opened with the started intent; its row shows Cy, and following back turns
        // the row's button to "Following".
        FollowingFollowerActivity followers = open(FollowingFollowerActivity.class, followersIntent);
        shows(followers, R.id.cf_name_textview, "Cy");
        followers.findViewById(R.id.cf_follow_button).performClick();
        shows(followers, R.id.cf_follow_button, "Following");
        // The button changes before the server is known to have stored the follow, so the wait
        // polls until Cy has one follower.
        idleUntil(() -> followerCount(cy) == 1);

        // Offset 0 falls on "following"; Cy is now listed there as followed.
        clickSpan(mine.findViewById(R.id.cui_follower_textview), 0);
        FollowingFollowerActivity following = follow(FollowingFollowerActivity.class);
        shows(following, R.id.cf_follow_button, "Following");
        // Unfollowing from the row goes through the same dialog and sets the button back to
        // "Follow".
        following.findViewById(R.id.cf_follow_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_cancel_button).performClick();
        shows(following, R.id.cf_follow_button, "Follow");

        ListView list = following.findViewById(R.id.aff_main_list);
        // Clicking the first row opens that user's page: MeActivity started with Cy's user_id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(cy.getInt("user_id"), started(MeActivity.class).getIntExtra("user_id", 0));
        AppDriver.assertSentOverTls();
    }

    /** The first text view under root showing this text. */
    private static TextView withText(View root, String text) {
        // Matches the whole text; Button and other TextView subclasses are matched too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        // Depth first, children in order, so the first match in layout order wins; null means
        // nothing matched, and callers that click the result then throw NullPointerException.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONObject me(JSONObject user) throws Exception {
        // Sends no user_id, so the data is the token owner's own info as the server stored it;
        // used to check what an edit saved.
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
        // The edit screen's name line joins name and gender: "Ann, Not Specified" before any
        // gender is set.
        assertEquals("Ann, Not Specified", text(edit, R.id.aep_name_textview));

        edit.findViewById(R.id.aep_name_textview).performClick();
        ChangeUserInfoActivity info = follow(ChangeUserInfoActivity.class);
        ((EditText) info.findViewById(R.id.acui_name_edittext)).setText("");
        // An empty name submitted with the done item is refused with a dialog, and the server
        // keeps "Ann".
        info.onOptionsItemSelected(new RoboMenuItem(R.id.mcui_done));
        idleUntil(() -> "The name you want is prohibited.".equals(dialogText()));
        assertEquals("Ann", me(ann).getString("name"));

        ((EditText) info.findViewById(R.id.acui_name_edittext)).setText("Annie");
        // The gender option is found by its label anywhere in the window, since the test holds no
        // id for it.
        withText(info.getWindow().getDecorView(), "Female").performClick();
        info.onOptionsItemSelected(new RoboMenuItem(R.id.mcui_done));
        // Done closes the screen once the change is saved; the gender lands in the local
        // preferences and both fields on the server.
        idleUntil(info::isFinishing);
        assertEquals("Female", pref.getGender());
        assertEquals("Annie", me(ann).getString("name"));
        assertEquals("Female", me(ann).getString("gender"));

        ((EditText) edit.findViewById(R.id.aep_bio_edittext)).setText("Hello there");
        // The bio is saved with the edit screen's own done item, which finishes that screen as
        // well.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(edit::isFinishing);
        // A new MeActivity shows the new bio and name, and its info line has the gender in
        // capitals.
        MeActivity again = open(MeActivity.class, new Intent());
        shows(again, R.id.cui_bio_textview, "Hello there");
        assertEquals("Annie", text(again, R.id.cui_username_textview));
        assertTrue(text(again, R.id.cui_info_textview).contains("FEMALE"));
        AppDriver.assertSentOverTls();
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
        // Checking positions 1 and 3 and pressing next stores two themes.
        list.setItemChecked(1, true);
        list.setItemChecked(3, true);
        themes.onOptionsItemSelected(new RoboMenuItem(R.id.mct_next));
        idleUntil(themes::isFinishing);
        // The server returns the themes as a JSON array; join(", ") quotes each string, so the
        // quotes are removed: ["Appearance","Bank & Money"] gives "Appearance, Bank & Money".
        assertEquals("Appearance, Bank & Money", me(ann).getJSONArray("user_theme").join(", ").replace("\"", ""));

        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_SETTINGS);
        // The looper is drained after switching pages so the settings page's views are in place
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.fs_base_language_container).performClick();
        ChooseBaseLanguageActivity language = follow(ChooseBaseLanguageActivity.class);
        ListView languages = language.findViewById(R.id.acbl_main_list);
        // Row 5 is built straight from the adapter and passed to update; the test does not depend
        // on which language sits there, it reads the label back.
        TextView row = languages.getAdapter().getView(5, null, languages).findViewById(R.id.cl_language_textview);
        language.update(row);
        idleUntil(language::isFinishing);
        String chosen = row.getText().toString();
        // Whatever row 5 shows becomes the stored base language.
        assertEquals(chosen, pref.getBaseLanguage());

        MeActivity again = open(MeActivity.class, new Intent());
        shows(again, R.id.cui_theme_textview, "Appearance, Bank & Money");
        // The profile shows the saved themes, and its info line starts with the chosen language in
        // upper case.
        assertTrue(text(again, R.id.cui_info_textview).startsWith(chosen.toUpperCase()));
    }

    /** Clicks the button with this title in the dialog shown last (an action sheet or a confirmation). */
    private static void choose(String title) {
        // Draining first runs pending main-thread work so the latest dialog is the one the
        // previous click opened; draining after runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The title must equal a whole TextView text in that dialog, or withText returns null and
        // the click throws.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockFromTheProfileAfterConfirmingThenUnblockFromTheList() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // Ann follows Bob, so Bob starts with one follower; the block later has to remove that
        // follow.
        follows(ann, bob);
        pref.setUserData(ann);

        MeActivity bobPage = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        // The more icon opens an action sheet; "Block This User" asks for confirmation, and Cancel
        // leaves Bob's page open and his count at 1.
        bobPage.findViewById(R.id.cma_more_imageview).performClick();
        choose("Block This User");
        assertTrue(dialogText().startsWith("Block this user?"));
        choose("Cancel");
        assertFalse(bobPage.isFinishing());
        assertEquals(1, followerCount(bob));

        bobPage.findViewById(R.id.cma_more_imageview).performClick();
        choose("Block This User");
        // Confirming with "Block" closes Bob's page, and the server drops Ann's follow, leaving 0
        // followers.
        choose("Block");
        idleUntil(bobPage::isFinishing);
        assertEquals(0, followerCount(bob));

        MeActivity mine = open(MeActivity.class, new Intent());
        // The blocked list is reached from Ann's own page through Settings, and lists Bob.
        mine.findViewById(R.id.cma_settings_imageview).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.as_blocked_users_textview).performClick();
        BlockedUsersActivity blocked = follow(BlockedUsersActivity.class);
        shows(blocked, R.id.cbu_name_textview, "Bob");
        ((RecyclerView) blocked.findViewById(R.id.abu_main_recyclerview)).getChildAt(0).performClick();
        assertEquals("Are you sure to unblock this user?", dialogText());
        choose("Unblock");
        idleUntil(() -> ((RecyclerView) blocked.findViewById(R.id.abu_main_recyclerview)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void friendsTabCountsListsFollowsExcludesAndInvites() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        JSONObject cy = register("cy@mail.example", "Cy", "password1");
        JSONObject dan = register("dan@mail.example", "Dan", "password1");
        // Bob follows Ann and Ann follows Dan, so both header counts read 1.
        follows(bob, ann);
        follows(ann, dan);
        pref.setUserData(ann.put("user_type", 1));

        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_FRIEND);
        RecyclerView list = tabs.findViewById(R.id.ffl_main_list);
        // Three children are on screen once loaded; children 1 and 2 are Bob and Cy, in that
        // order.
        idleUntil(() -> list.getChildCount() == 3);
        shows(tabs, R.id.cfh_follower_textview, "1");
        assertEquals("1", text(tabs, R.id.cfh_following_textview));
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.cf_name_textview)).getText().toString());
        assertEquals("Cy", ((TextView) list.getChildAt(2).findViewById(R.id.cf_name_textview)).getText().toString());

        // Clicking Cy's row opens her page with her user_id.
        list.getChildAt(2).performClick();
        assertEquals(cy.getInt("user_id"), started(MeActivity.class).getIntExtra("user_id", 0));

        AppDriver.settle();   // the next page the last row asked for is in: while it loads, the list drops the follow's reload
        // Following Bob from his row removes the row, leaving two children, and gives Bob Ann as
        // his one follower.
        list.getChildAt(1).findViewById(R.id.cf_follow_imageview).performClick();
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(1, followerCount(bob));
        AppDriver.settle();   // and so before the exclusion
        // After Bob's row left, child 1 is Cy's row; excluding her removes it as well, leaving one
        // child.
        list.getChildAt(1).findViewById(R.id.cf_exclude_friend_imageview).performClick();
        idleUntil(() -> list.getChildCount() == 1);

        // Invite starts an "sms:" intent with the expected text at the end of its sms_body.
        tabs.findViewById(R.id.cfh_invite_imageview).performClick();
        Intent sms = shadowOf(tabs).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://bit.ly/2q4szx9"));
        // The following icon in the header starts FollowingFollowerActivity with type FOLLOWING
        // for Ann's own user_id.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.cfh_following_imageview).performClick();
        Intent following = started(FollowingFollowerActivity.class);
        assertEquals(FollowingFollowerActivity.FOLLOWING, following.getIntExtra("type", 0));
        assertEquals(ann.getInt("user_id"), following.getIntExtra("user_id", 0));
    }

    private static Uri png(Activity activity, String name) throws Exception {
        // Writes a 30 by 30 ARGB_8888 bitmap as PNG into the activity's cache directory and
        // returns its file: Uri; the picker and camera results below hand it back as their data.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void settingsTabShowsGradeRenamesChangesPhotoAndOpensPages() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        pref.setUserData(ann.put("user_type", 1));
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_SETTINGS);
        // A new account shows the grade "Novice" and 0 question points.
        shows(tabs, R.id.fs_grade, "Novice");
        assertEquals("0", text(tabs, R.id.fs_question_points));

        EditText name = tabs.findViewById(R.id.fs_name_edittext);
        // Done on the unchanged name raises no dialog; settle lets any reply arrive before
        // dialogText is checked for null.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle();
        assertEquals(null, dialogText());
        // A real rename shows the success dialog and updates both the server and the local user
        // name.
        name.setText("Annie");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> "Your name has been successfully changed.".equals(dialogText()));
        assertEquals("Annie", me(ann).getString("name"));
        assertEquals("Annie", pref.getUserName());

        // The edit profile button shows the photo menu; choosing a photo first asks for storage
        // permission with request code 0.
        tabs.findViewById(R.id.fs_edit_profile_button).performClick();
        assertTrue(tabs.findViewById(R.id.at_profile_photo_menu).isShown());
        tabs.findViewById(R.id.at_choose_photo_button).performClick();
        assertEquals(0, shadowOf(tabs).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by calling onRequestPermissionsResult directly, with the same
        // code 0 and both grants; only then is the picker started.
        tabs.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file comes back as RESULT_OK data; once uploaded, the stored profile image
        // address carries a "?v=" query.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(tabs, "picked.png")));
        idleUntil(() -> pref.getProfileImage().contains("?v="));

        // The camera path repeats the upload; the wait ends only when the stored address differs
        // from the one the pick left.
        String before = pref.getProfileImage();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.fs_edit_profile_button).performClick();
        tabs.findViewById(R.id.at_take_photo_button).performClick();
        Intent camera = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(png(tabs, "camera.png")));
        idleUntil(() -> !pref.getProfileImage().equals(before));

        shadowOf(Looper.getMainLooper()).idle();
        // "Things to know" opens HtmlShowerActivity titled "Grades and Facts", whose WebView loads
        // know.html from port 5000.
        tabs.findViewById(R.id.fs_thingstoknow_textview).performClick();
        HtmlShowerActivity page = follow(HtmlShowerActivity.class);
        assertEquals("Grades and Facts", page.getTitle().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.atou_webview)).getLastLoadedUrl().endsWith(":5000/know.html"));
        shadowOf(Looper.getMainLooper()).idle();
        // The app info screen shows "Version" followed by BuildConfig's name and, in parentheses,
        // its code.
        tabs.findViewById(R.id.fs_app_info_textview).performClick();
        assertEquals("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")",
                text(follow(AppInfoActivity.class), R.id.aai_version_textview));
    }

    @Test
    public void settingsScreenChangesPasswordAndObsceneFilter() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        pref.setUserData(ann);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.as_change_password_textview).performClick();
        ChangePasswordActivity password = follow(ChangePasswordActivity.class);
        // Submitting with every field empty is refused before any request is made.
        password.findViewById(R.id.acp_submit_button).performClick();
        assertEquals("All field should be filled", dialogText());
        ((EditText) password.findViewById(R.id.acp_current_pass_edittext)).setText("wrong-one");
        ((EditText) password.findViewById(R.id.acp_new_pass_edittext)).setText("password2");
        ((EditText) password.findViewById(R.id.acp_confirm_pass_edittext)).setText("password2");
        // A wrong current password is rejected by the server with "Incorrect Password".
        password.findViewById(R.id.acp_submit_button).performClick();
        idleUntil(() -> "Incorrect Password".equals(dialogText()));
        ((EditText) password.findViewById(R.id.acp_current_pass_edittext)).setText("password1");
        // With the right current password the change succeeds; "OK" on the success dialog finishes
        // the screen.
        password.findViewById(R.id.acp_submit_button).performClick();
        idleUntil(() -> "Your password has been successfully changed.".equals(dialogText()));
        choose("OK");
        assertTrue(password.isFinishing());
        // A direct /login with the new password must answer result_code "01.00".
        assertEquals("01.00", api("POST", "/login", "type", "0", "email", "ann@mail.example", "password", "password2")
                .getString("result_code"));

        settings.findViewById(R.id.as_obscene_filter_textview).performClick();
        ObsceneFilterActivity filter = follow(ObsceneFilterActivity.class);
        // The filter screen shows the normal option checked; tapping strict closes the screen and
        // stores 0 both locally and on the server.
        assertTrue(filter.findViewById(R.id.abf_normal_check).isShown());
        filter.findViewById(R.id.abf_strict_textview).performClick();
        idleUntil(filter::isFinishing);
        assertEquals(0, pref.getObsceneCheck());
        assertEquals(0, me(ann).getInt("obscene_check"));

        // A second account, stored with a facebook_id, makes the same settings entry start
        // ChangePasswordFacebookActivity.
        pref.setUserData(register("fb@mail.example", "Fay", "password1").put("facebook_id", "fb-7"));
        settings = open(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.as_change_password_textview).performClick();
        started(ChangePasswordFacebookActivity.class);
        // Sign out leads to LoginActivity and clears the logged-in flag.
        settings.findViewById(R.id.as_sign_out_textview).performClick();
        follow(LoginActivity.class);
        assertFalse(pref.getLoggedIn());
        AppDriver.assertSentOverTls();
    }

    /** Leaves an account in this package's "Auth" preferences, as the maker's other app does. */
    private static void otherAppLeaves(JSONObject user) throws Exception {
        // commit writes synchronously, so the values are in place before the launcher that the
        // caller opens next reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS).edit()
                .putString("access_token", user.getString("access_token")).putString("name", user.getString("name"))
                .putString("profile_image_dir", user.getString("profile_image_dir")).commit();
    }

    @Test
    public void launcherOffersToContinueAsTheOtherAppsAccount() throws Exception {
        // A token that no registration returned: the launcher still routes to AutoLoginActivity,
        // but continue signs nobody in and the screen stays open.
        otherAppLeaves(new JSONObject().put("access_token", "expired").put("name", "Old").put("profile_image_dir", ""));
        open(MainActivity.class, new Intent());
        AutoLoginActivity refused = follow(AutoLoginActivity.class);
        refused.findViewById(R.id.aal_continue_textview).performClick();
        AppDriver.settle();
        assertFalse(pref.getLoggedIn());
        assertFalse(refused.isFinishing());

        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // With Bob's real token left there, the screen greets him by name.
        otherAppLeaves(bob);
        open(MainActivity.class, new Intent());
        AutoLoginActivity auto = follow(AutoLoginActivity.class);
        assertEquals("Logged in as Bob", text(auto, R.id.aal_username_textview));
        // "Not me" starts LoginActivity and "create account" RegisterActivity; the looper is
        // drained between clicks so each launch finishes first.
        auto.findViewById(R.id.aal_not_me_textview).performClick();
        started(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        auto.findViewById(R.id.aal_create_account_textview).performClick();
        started(RegisterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Continue signs in as Bob and lands on TabActivity with his id stored and the logged-in
        // flag set.
        auto.findViewById(R.id.aal_continue_textview).performClick();
        follow(TabActivity.class);
        assertEquals(bob.getInt("user_id"), pref.getUserId());
        assertTrue(pref.getLoggedIn());
        AppDriver.assertSentOverTls();
    }

    private static int post(JSONObject user, String comment) throws Exception {
        // Posts a share for the user and returns the new share_post_id from the reply's data.
        return api("POST", "/add_share_post", "access_token", user.getString("access_token"), "comment", comment)
                .getJSONObject("data").getInt("share_post_id");
    }

    /** Whether a text view under root shows text that holds this. */
    private static boolean holds(View root, String text) {
        // Same depth-first walk as withText, but matches any TextView whose text contains the
        // string, and answers true or false.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (holds(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list's row at this position, as its adapter binds it (not on screen: for reading only). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each call, so the row reflects the
        // adapter's data as it is now.
        return list.getAdapter().getView(position, null, list);
    }

    /** Scrolls the list to this position and returns the row on screen there. */
    private static View shown(ListView list, int position) {
        // setSelection takes effect only once layout runs, hence the idle before reading children.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is the position minus the first visible position: position 3 with 3
        // first visible is child 0; getChildAt returns null if the row is not on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void profilePostTabsPageLikeSaveAndDelete() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // Twelve posts for Ann, then one by Bob that Ann saves to her notebook.
        for (int i = 1; i <= 12; i++) post(ann, "Ann post " + i);
        int bobPost = post(bob, "Bob post");
        api("GET", "/set_share_notebook", "access_token", ann.getString("access_token"), "share_post_id", String.valueOf(bobPost));
        pref.setUserData(ann);

        MeActivity mine = open(MeActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.fnm_main_list);
        // Three fixed rows plus a first page of ten posts, newest first: row 3 is "Ann post 12".
        idleUntil(() -> list.getAdapter().getCount() == 3 + 10);
        assertTrue(holds(row(list, 3), "Ann post 12"));
        // Scrolling to the end asks for the next page; its two posts give fifteen rows, the last
        // being "Ann post 1".
        list.setSelection(12);
        idleUntil(() -> list.getAdapter().getCount() == 3 + 12);
        assertTrue(holds(row(list, 14), "Ann post 1"));

        // Liking row 3 shows 1 on its liked button; bobPost - 1 is taken as the id of Ann's newest
        // post, made just before Bob's.
        shown(list, 3).findViewById(R.id.csp_like_button).performClick();
        idleUntil(() -> ((TextView) row(list, 3).findViewById(R.id.csp_liked_button)).getText().toString().equals("1"));
        assertEquals(1, api("GET", "/get_share_by_post_id", "access_token", bob.getString("access_token"),
                "share_post_id", String.valueOf(bobPost - 1)).getJSONObject("data").getInt("like_count"));

        // Delete from the more menu asks "Are you sure?"; after "OK" one row fewer, and row 3 is
        // "Ann post 11".
        shown(list, 3).findViewById(R.id.csp_more_button).performClick();
        choose("Delete");
        assertEquals("Are you sure?", dialogText());
        choose("OK");
        idleUntil(() -> list.getAdapter().getCount() == 3 + 11);
        assertTrue(holds(row(list, 3), "Ann post 11"));

        // The saved control in row 2 switches the list to saved posts: one row, Bob's.
        shown(list, 2).findViewById(R.id.cmts_saved_container).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 3 + 1);
        assertTrue(holds(row(list, 3), "Bob post"));
    }

    @Test
    public void searchInAUsersPostsFindsAndHighlightsTheirPostsOnly() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // Two of Bob's three posts mention trains; Ann's post with the same word must not show up
        // on his search.
        post(bob, "I love trains");
        post(bob, "Cats are nice");
        int newest = post(bob, "Trains again");
        post(ann, "Ann likes trains too");
        pref.setUserData(ann);

        MeActivity bobPage = open(MeActivity.class, new Intent().putExtra("user_id", bob.getInt("user_id")));
        bobPage.findViewById(R.id.cma_search_container).performClick();
        UserPostSearchActivity search = follow(UserPostSearchActivity.class);
        ListView list = search.findViewById(R.id.aups_main_list);
        EditText box = search.findViewById(R.id.cs_search_edittext);
        box.setText("train");
        // "train" matches Bob's two train posts, so the search is case-insensitive; the newest,
        // "Trains again", comes first.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        SharePostContainer first = (SharePostContainer) shown(list, 0).getTag();
        Spanned text = (Spanned) first.descriptionTv.getText();
        assertEquals("Trains again", text.toString());
        // Characters 0 to 4, "Train", carry exactly one ForegroundColorSpan, the highlight of the
        // match.
        assertEquals(1, text.getSpans(0, 5, ForegroundColorSpan.class).length);

        // Liking through the row's container sets its liked count to 1, and the server agrees for
        // that post.
        first.likeBt.performClick();
        idleUntil(() -> ((SharePostContainer) row(list, 0).getTag()).likedBt.getText().toString().equals("1"));
        assertEquals(1, api("GET", "/get_share_by_post_id", "access_token", bob.getString("access_token"),
                "share_post_id", String.valueOf(newest)).getJSONObject("data").getInt("like_count"));

        // Report is sent: a report the backend did not take shows no success
        String reported = RuntimeEnvironment.getApplication().getString(R.string.report_success);
        // With /report_share marked down, the more button and "Report" must not end on the success
        // text; after it is restored, the same steps do.
        Backend.down("/report_share", true);
        ((SharePostContainer) shown(list, 0).getTag()).topMore.performClick();
        AppDriver.tapInDialog("Report");
        AppDriver.settle();
        assertFalse(reported.equals(dialogText()));
        Backend.down("/report_share", false);
        ((SharePostContainer) shown(list, 0).getTag()).topMore.performClick();
        AppDriver.tapInDialog("Report");
        idleUntil(() -> reported.equals(dialogText()));

        // A word found in no post empties the list.
        box.setText("planes");
        idleUntil(() -> list.getAdapter().getCount() == 0);
    }
}
