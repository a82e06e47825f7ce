/*
 * Robolectric tests that drive the app's Glass Notes pads and its school screens end to end
 * against a backend started once for the class. Each test seeds data through the backend API as
 * another user's app would, signs a user in on the device, opens screens and taps their views. It
 * then checks both what the screens show and what the backend now stores. Helpers supply a
 * simulated GPS fix, tap views and advance the main looper, and hand each finished screen's result
 * back to the screen that started it. Before each test, the driver state, the cached pads and the
 * signed-in user id are cleared, so tests do not depend on their run order.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.glass.EditGlassActivity;
import com.wellanex.onthego.glass.EditGlassDetailActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.create.AddGlassNotesActivity;
import com.wellanex.onthego.glass.create.AnyNotesActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.glass.create.CreateGlassActivity;
import com.wellanex.onthego.glass.create.GetAddressActivity;
import com.wellanex.onthego.glass.create.GetAddressDetailActivity;
import com.wellanex.onthego.glass.create.SetPadLocationActivity;
import com.wellanex.onthego.glass.view.CameraView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.glass.GlassDetailActivity;
import com.wellanex.onthego.glass.GlassInfoActivity;
import com.wellanex.onthego.glass.GlassListActivity;
import com.wellanex.onthego.glass.GlassNearbyActivity;
import com.wellanex.onthego.glass.LikedActivity;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.notebook.SelectTargetActivity;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.school.AddSchoolActivity;
import com.wellanex.onthego.school.EditSchoolActivity;
import com.wellanex.onthego.school.SchoolClaimActivity;
import com.wellanex.onthego.school.SchoolDetailActivity;
import com.wellanex.onthego.school.SchoolListActivity;
import com.wellanex.onthego.school.SearchSchoolActivity;
import com.wellanex.onthego.school.SelectClaimActivity;
import com.wellanex.onthego.school.SuggestEditActivity;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import onthego.backend.Backend;

/**
 * Every test runs on Robolectric's simulated Android with the project's resources, so R ids and
 * mipmaps resolve to the app's own values.
 */
@RunWith(RobolectricTestRunner.class)
public class GlassJobsTest {
    /**
     * The camera and both location permissions that Glass Notes asks for. glass() and the intro
     * test grant them all at once; the permission-denied test grants none.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The one test place where pads are left and the device reports its fix. The nearby test
     * shifts lat from here to place pads at a distance.
     */
    private static final double LAT = 37.5665, LNG = 126.978;

    /**
     * Preferences of the app under test. reset() makes a new one before each test, and the tests
     * use it to set the user, language, location and the seen-message flags.
     */
    private UserPref pref;

    /**
     * Runs once before any test in the class, so every test talks to the same running backend.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * AppDriver's own state is cleared first, then the pad cache is emptied. Without that,
     * GlassActivity could show pads loaded by an earlier test at the same place.
     */
    @Before
    public void reset() throws Exception {
        AppDriver.reset();
        GlassActivity.setCachedPads(null);
        UserPref.USER_ID = -1;   // a new process: the first UserPref reads the signed-in user
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** Signs a new user in on this device and returns the account (with its access_token). */
    private JSONObject signIn(String name) throws Exception {
        JSONObject user = register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1);
        // The account is saved as the sign-in screen would save it, and the static id is set as
        // well. The signed-out-start test relies on doing only the first step.
        pref.setUserData(user);
        UserPref.USER_ID = user.getInt("user_id");
        return user;
    }

    /** Another user's app leaves a pad of expression notes at lat, lng (public) or shares it (private). */
    private static int pad(JSONObject owner, String title, String isPublic, String... extra) throws Exception {
        // Pairs of key and value for POST /glass. The pad is an expression pad with one sentence
        // and its translation, at LAT and LNG. isPublic "1" is used for public pads and "2" for
        // pads shared with users or classes.
        String[] base = {"access_token", owner.getString("access_token"), "title", title, "background_color", "FFCD00",
                "is_public", isPublic, "is_expression_note", "1", "lat", "" + LAT, "lng", "" + LNG,
                "notes[0][sentence]", "Can I get a latte?", "notes[0][translation]", "Un latte, por favor."};
        // Extra pairs go after the base ones. A key such as lat can therefore appear twice; the
        // nearby test expects the extra value to place the pad.
        String[] all = new String[base.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        // "data" of the reply is the new pad's id, which the bookmark test uses to build the
        // /glass/{id}/collect path.
        return api("POST", "/glass", all).getInt("data");
    }

    /** The device reports a fix at the test place, accurate to 20 m. */
    private static void fix() {
        // A GPS fix exactly at LAT and LNG, 20 m accurate and stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager hands this fix to the listeners that the screens have
        // registered for location updates.
        shadowOf(lm).simulateLocation(l);
    }

    /** Opens Glass Notes as its callers do once the permissions are granted, and waits for the pads around the fix. */
    private GlassActivity glass() {
        // All three permissions are granted and the location message is marked seen before the
        // screen opens. The screen then goes straight to waiting for a fix instead of showing its
        // intro view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        pref.setLocationMessageSeen(true);
        GlassActivity glass = open(GlassActivity.class, new Intent());
        // The fix is sent only after the screen has opened. A location listener registered while
        // the screen starts up can then receive it.
        fix();
        // The wait view is hidden once the pads around the fix have loaded. Until then, idleUntil
        // keeps the looper running.
        idleUntil(() -> glass.findViewById(R.id.ag_wait_container).getVisibility() == View.GONE);
        later(600);   // the strips of pads come up
        return glass;
    }

    /** Taps a view and lets the main looper run what the tap posts (ButterKnife takes one tap a frame). */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much of the app's time pass (its delayed steps run). */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view of the item at pos, scrolled to and laid out as the screen shows it. */
    private static View item(RecyclerView rv, int pos) {
        // Scrolling first makes the recycler bind and lay out a holder for pos. The 50 ms of
        // looper time that follows lets that layout run.
        rv.scrollToPosition(pos);
        later(50);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        // The holder is null when nothing is laid out at pos. The error then reports the position
        // and the adapter's item count, for example "item 3 of 2 not shown".
        if (holder == null) throw new AssertionError("item " + pos + " of " + count(rv) + " not shown");
        return holder.itemView;
    }

    /** Taps the pad at pos of a strip and returns the page the pager opens on (by its title). */
    private static View openPad(GlassActivity glass, int strip, int pos, String title) {
        // Taps the pad tile in the given horizontal strip, which is either the rest strip or the
        // tag strip.
        tap(item((RecyclerView) glass.findViewById(strip), pos));
        later(150);   // the pager has settled on the pad: its controls follow it
        // Runs the driver's settle step after the pager has stopped on the page, so page() reads
        // views that are already bound.
        AppDriver.settle();
        return page(glass, title);
    }

    /** The pager's page showing the pad of this title. */
    private static View page(GlassActivity glass, String title) {
        // The pager is a RecyclerView that Glass shows only while a pad is open. Asserting VISIBLE
        // catches a tap that opened nothing.
        RecyclerView pager = (RecyclerView) glass.findViewById(R.id.ag_pad_recyclerview);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Pages are scrolled to one at a time, because item() needs each page laid out before its
        // title can be read. The first page whose title matches is returned.
        for (int i = 0; i < count(pager); i++) {
            View page = item(pager, i);
            if (text(page, R.id.vgp_pad_title_textview).equals(title)) return page;
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * Reads a TextView's text from an activity's whole decor view. Ids inside the action bar or
     * the content are both found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity caller, Intent started, Activity done) {
        // The screen must have called finish() first. Otherwise its result code and intent would
        // not be final.
        assertTrue(done.isFinishing());
        // receiveResult looks up the request code that Robolectric recorded when caller started
        // this intent, then calls caller's onActivityResult with done's result. The tests hand
        // results back from the innermost screen outwards, in the order the screens would close.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The create screen, filled with a title and a cover photo. */
    private static CreateGlassActivity create(Intent intent, String title) throws Exception {
        // Storage permissions are granted so that tapping the cover photo opens the picker and is
        // not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateGlassActivity create = open(CreateGlassActivity.class, intent);
        ((EditText) create.findViewById(R.id.acg_title_edittext)).setText(title);
        tap(create.findViewById(R.id.acg_profile_imageview));
        // The picker returns a 60 by 80 photo to the create screen, which then has both its title
        // and its cover. The empty-screen check needs exactly these two.
        AppDriver.pickPhoto(create, 60, 80);
        return create;
    }

    /** Calls a backend path as this user's app would. */
    private static JSONObject as(JSONObject user, String method, String path, String... params) {
        // access_token takes the first two slots and the caller's pairs follow. optString gives an
        // empty token when the account has none.
        String[] all = new String[params.length + 2];
        all[0] = "access_token";
        all[1] = user.optString("access_token");
        System.arraycopy(params, 0, all, 2, params.length);
        // Checked exceptions from api() are wrapped in RuntimeException. Helpers built on this one
        // can then be called from the condition lambdas given to idleUntil.
        try {
            return api(method, path, all);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's own pads as the backend has them. */
    private static JSONArray myPads(JSONObject user) {
        // "my_pads" of /glass/collected holds the pads the user owns. Index 0 is the one the tests
        // have just created or edited.
        return as(user, "GET", "/glass/collected").optJSONArray("my_pads");
    }

    /** Another user's app adds a school. */
    private static int school(JSONObject owner, String name, String city, String country) throws Exception {
        // website is sent empty. The detail screen then shows "Not Specified" for it.
        return api("POST", "/school", "access_token", owner.getString("access_token"), "name", name, "city", city,
                "country", country, "website", "").getInt("data");
    }

    /** The schools the user has joined or added, as the backend lists them at no place. */
    private static JSONArray schools(JSONObject user) {
        // The search key is empty and the location is one that no school is in. The list then
        // holds just the schools the user has joined or added, so its length counts memberships.
        return as(user, "GET", "/school", "search_key", "", "location", "Nowhere").optJSONArray("data");
    }

    /** Taps the icon a school's detail screen puts in its action bar (edit for its owner, claim for others). */
    private static void tapActionIcon(SchoolDetailActivity detail) {
        // Child 1 of the action bar's custom view is the icon. For the school's owner it opens
        // EditSchoolActivity, for anyone else SelectClaimActivity.
        tap(((ViewGroup) detail.getSupportActionBar().getCustomView()).getChildAt(1));
    }

    private static int imageOf(View image) {
        // The mipmap resource id that the image view's drawable was loaded from. Tests compare it
        // with R.mipmap ids to see which icon is shown.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** How many pads the user has bookmarked, as the backend has it. */
    private static int collected(JSONObject user) {
        // Counts only "collected_pads" of the same reply that myPads reads from, so the user's own
        // pads are not counted.
        return as(user, "GET", "/glass/collected").optJSONArray("collected_pads").length();
    }

    private static int count(RecyclerView rv) {
        // An adapter that is not yet set counts as zero items. Conditions can therefore be polled
        // before a screen has attached its adapter.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void glassNotesOpenFromTheFeedAfterTheIntroAndShowThePadsAround() throws Exception {
        // Bob is registered but never signed in on the device. His public pad is only data on the
        // backend for Ann's app to find.
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        pad(bob, "Cafe talk", "1");
        signIn("Ann");
        open(MainActivity.class, new Intent());
        TabActivity tabs = follow(TabActivity.class);
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        // Waits until the feed has rows and the profile image in its header exists, since that
        // image is only present once the header is bound.
        idleUntil(() -> feed.getChildCount() > 0 && tabs.findViewById(R.id.csh_profile_imageview) != null);
        tap(tabs.findViewById(R.id.csh_profile_imageview));
        // The OK button of the dialog that the profile image opens leads into the Glass intro
        // screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button));

        GlassPermissionActivity intro = follow(GlassPermissionActivity.class);
        tap(intro.findViewById(R.id.agp_start_textview));
        // The grant is set on the application before the permission result is delivered. The check
        // the screen makes afterwards then sees the permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        intro.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GlassActivity glass = follow(GlassActivity.class);
        // Once the permissions are granted, the intro finishes itself and GlassActivity takes its
        // place.
        assertTrue(intro.isFinishing());

        fix();
        RecyclerView rest = (RecyclerView) glass.findViewById(R.id.ag_rest_pad_recyclerview);
        // The fix is only sent after GlassActivity exists. Bob's public pad at the fix then
        // arrives as the only item in the rest strip.
        idleUntil(() -> count(rest) == 1);
        later(600);
        RecyclerView tags = (RecyclerView) glass.findViewById(R.id.ag_tag_pad_recyclerview);
        assertEquals(3, count(tags));   // the everyday expression, Ann's daily archive, the add-new tile

        View page = openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Cafe talk");
        // The first note of the open page shows the sentence that pad() posted.
        assertEquals("Can I get a latte?", text(item((RecyclerView) page.findViewById(R.id.vgp_notes_recycler_view), 0), R.id.cgn_note_textview));

        // View modes: one sentence a page (scrolled up and down) or the whole list (scrolled sideways).
        assertTrue(text(page, R.id.vgp_studyflow_info_textview).endsWith("UP & DOWN"));
        tap(glass.findViewById(R.id.ag_one_or_all_imageview));
        AppDriver.settle();
        assertTrue(text(page(glass, "Cafe talk"), R.id.vgp_studyflow_info_textview).endsWith("RIGHT & LEFT"));
        tap(glass.findViewById(R.id.ag_one_or_all_imageview));
        glass.onBackPressed();
        // Back closes the open pad, hiding the pager, while Glass itself stays open.
        assertEquals(View.GONE, glass.findViewById(R.id.ag_pad_recyclerview).getVisibility());
    }

    @Test
    public void withoutLocationAccessGlassExplainsAndThenPointsToSettings() throws Exception {
        signIn("Cy");
        // No permissions are granted and the location message is not yet seen, so the screen opens
        // on its location info view.
        GlassActivity glass = open(GlassActivity.class, new Intent());
        assertEquals(View.VISIBLE, glass.findViewById(R.id.ag_location_info_view).getVisibility());
        tap(glass.findViewById(R.id.ag_start_textview));
        assertTrue(pref.isLocationMessageSeen());
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Tapping start requests exactly the two location permissions, not the camera permission.
        assertEquals(location.length, shadowOf(glass).getLastRequestedPermission().requestedPermissions.length);
        // With both denied, the screen shows its permission container and still waits for a fix
        // that cannot come.
        glass.onRequestPermissionsResult(0, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, glass.findViewById(R.id.ag_location_permission_container).getVisibility());
        assertEquals(View.VISIBLE, glass.findViewById(R.id.ag_wait_container).getVisibility());
    }

    @Test
    public void howToPageIsInTheUsersLanguage() throws Exception {
        signIn("Di");
        // The base language picks the how-to page. "Korean" leads to the page whose name ends in
        // _korean_android.html.
        pref.setBaseLanguage("Korean");
        GlassActivity glass = glass();
        tap(glass.findViewById(R.id.ag_info_imageview));
        GlassInfoActivity info = follow(GlassInfoActivity.class);
        assertTrue(shadowOf((WebView) info.findViewById(R.id.agi_webview)).getLastLoadedUrl()
                .endsWith("/glass_about/glass_how_to_korean_android.html"));
        // Opening the page marks the how-to as seen in the preferences.
        assertTrue(pref.isGlassInfoSeen());
    }

    @Test
    public void tappingASentenceSaysItAndAPadsSoundPlays() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        pad(bob, "Cafe talk", "1");
        // A sound pad: is_expression_note "0" with a comment and a three-byte sound sent as
        // Base64. The app stores the sound under its files directory before playing it.
        api("POST", "/glass", "access_token", bob.getString("access_token"), "title", "Street music", "is_public", "1",
                "is_expression_note", "0", "lat", "" + LAT, "lng", "" + LNG, "comment", "Listen!",
                "sound", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        signIn("Ann");
        // Every media source reports a 1500 ms duration, so the player gets a length without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        GlassActivity glass = glass();

        View page = openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Cafe talk");
        tap(item((RecyclerView) page.findViewById(R.id.vgp_notes_recycler_view), 0));
        // Tapping a sentence makes the shared speech synthesizer play it.
        idleUntil(() -> OTGSpeechSynthesizer.getSharedInstances().isPlaying());

        // The same pager holds both pads, so the sound pad's page is found by its title without
        // opening it from a strip.
        page = page(glass, "Street music");
        View sound = item((RecyclerView) page.findViewById(R.id.vgp_notes_recycler_view), 0);
        tap(sound.findViewById(R.id.cgps_play_imageview));
        // Play does not play in place. It starts a service whose intent carries sound_dir, the
        // stored file's path.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(play.getStringExtra("sound_dir").contains("/files/"));
        // Robolectric records started services but does not run them. The service is therefore
        // built and started here with the same intent.
        Robolectric.buildService(AudioPlayService.class, play).create().startCommand(0, 1);
        // Once the service reports the 1500 ms duration, the row's total time reads 00:01, that is
        // one whole second.
        idleUntil(() -> "00:01".equals(text(sound, R.id.cgps_total_time_textview)));
    }

    @Test
    public void likeABookmarkAndWhoLikedAPad() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        pad(bob, "Cafe talk", "1");
        JSONObject ann = signIn("Ann");
        GlassActivity glass = glass();
        View page = openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Cafe talk");

        tap(page.findViewById(R.id.vgp_like_imageview));
        AppDriver.settle();
        // After the like, the page's count rises to 1 and the backend records a notification for
        // the pad's owner.
        idleUntil(() -> "1".equals(text(page, R.id.vgp_liked_textview)));
        // Bob's unread notification count on the backend shows that the like reached him.
        assertEquals(1, api("GET", "/v1.3/get_me_info", "access_token", bob.getString("access_token"))
                .getJSONObject("data").getInt("unread_noti_count"));
        tap(page.findViewById(R.id.vgp_liked_textview));
        // Tapping the count opens the list of users who liked the pad, and Ann is its only row.
        LikedActivity liked = follow(LikedActivity.class);
        RecyclerView users = (RecyclerView) liked.findViewById(R.id.al_main_list);
        idleUntil(() -> count(users) == 1);
        assertEquals("Ann", text(item(users, 0), R.id.cgl_name_textview));

        // The bookmark icon sits on the Glass screen, not on the page, and it acts on the open
        // pad.
        tap(glass.findViewById(R.id.ag_collect_imageview));
        idleUntil(() -> collected(ann) == 1);


        // A second tap on like takes the like back, so the count returns to 0.
        tap(page.findViewById(R.id.vgp_like_imageview));
        idleUntil(() -> "0".equals(text(page, R.id.vgp_liked_textview)));
    }

    @Test
    public void aPadSharedWithTheUserCanBeUnshared() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        JSONObject ann = signIn("Ann");
        // is_public "2" together with a JSON array of user ids shares the pad with Ann alone.
        pad(bob, "For Ann", "2", "shared_users", "[" + ann.getInt("user_id") + "]");
        GlassActivity glass = glass();
        RecyclerView tags = (RecyclerView) glass.findViewById(R.id.ag_tag_pad_recyclerview);
        assertEquals(3, count(tags));   // the everyday expression, Bob's pad, Ann's daily archive
        // Position 1 of the tag strip is Bob's shared pad.
        View page = openPad(glass, R.id.ag_tag_pad_recyclerview, 1, "For Ann");

        // On a pad shared with the user, the page's collect icon unshares instead of bookmarking,
        // and it asks first, naming who shared it.
        tap(page.findViewById(R.id.vgp_collect_imageview));
        assertEquals("Unshare this Notes?\n\nShared by Bob", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button));
        // After unsharing, the strip still holds three items, but position 1 no longer holds Bob's
        // pad.
        idleUntil(() -> count(tags) == 3 && !text(item(tags, 1), R.id.cgr_title_textview).equals("For Ann"));
    }

    @Test
    public void aPadSharedThroughAClassCannotBeUnsharedHere() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        JSONObject ann = signIn("Ann");
        // Bob creates a class and Ann applies to it. Bob's pad is then shared with the class by
        // its id, and so reaches Ann.
        int spanish = api("POST", "/class", "access_token", bob.getString("access_token"), "name", "Spanish 1")
                .getJSONObject("data").getInt("id");
        api("POST", "/class/" + spanish + "/application", "access_token", ann.getString("access_token"));
        pad(bob, "For the class", "2", "shared_classes", "[" + spanish + "]");
        GlassActivity glass = glass();
        View page = openPad(glass, R.id.ag_tag_pad_recyclerview, 1, "For the class");

        tap(page.findViewById(R.id.vgp_collect_imageview));
        // A pad that reaches Ann through a class is refused with this message instead of being
        // unshared.
        assertTrue(dialogText().startsWith("You can\u2019t unshare this because it\u2019s shared via CLASS"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button));
        AppDriver.settle();
        RecyclerView tags = (RecyclerView) glass.findViewById(R.id.ag_tag_pad_recyclerview);
        // Every tag item is checked for the title. The null test skips items whose layout has no
        // title view.
        boolean kept = false;
        for (int i = 0; i < count(tags); i++) {
            TextView title = (TextView) item(tags, i).findViewById(R.id.cgr_title_textview);
            kept |= title != null && title.getText().toString().equals("For the class");
        }
        assertTrue(kept);
    }

    @Test
    public void createExpressionNotesAtThePlaceWithTheScreensChecks() throws Exception {
        JSONObject ann = signIn("Ann");
        GlassActivity glass = glass();
        // The add icon shows the kinds of pad that can be made. Expression notes starts
        // CreateGlassActivity, and the test captures that intent.
        tap(glass.findViewById(R.id.ag_add_imageview));
        tap(glass.findViewById(R.id.ag_add_expression_notes_textview));
        Intent toCreate = AppDriver.started(CreateGlassActivity.class);
        // A first create screen, left empty, shows that Next needs both a name and a cover photo.
        CreateGlassActivity empty = open(CreateGlassActivity.class, toCreate);
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        assertEquals("Pad name and cover photo must not be empty.", dialogText());

        // A second screen from the same intent does the real creation and returns the result to
        // Glass.
        CreateGlassActivity create = create(toCreate, "Coffee order");
        // The pink swatch sets the background. The backend later holds FF6683 for it.
        tap(create.findViewById(R.id.acg_pink_imageview));
        create.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toNotes = AppDriver.started(AddGlassNotesActivity.class);
        AddGlassNotesActivity notes = open(AddGlassNotesActivity.class, toNotes);
        EditText sentence = (EditText) notes.findViewById(R.id.cegn_sentence_edittext);
        sentence.setText("Give me the damn  shit coffee");
        ((EditText) notes.findViewById(R.id.cegn_translation_edittext)).setText("Dame el maldito café");
        // The sentence field collapses the double space as the text is set, before anything is
        // sent.
        assertEquals("Give me the damn shit coffee", sentence.getText().toString());
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        // The check for objectionable words runs on Next. The screen stays open with this dialog,
        // and the sentence can be changed and Next tried again.
        idleUntil(() -> "Objectional content is included in your notes. Please erase it and try again.".equals(dialogText()));

        sentence.setText("A latte to go, please.");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toPlace = AppDriver.started(SetPadLocationActivity.class);
        SetPadLocationActivity place = open(SetPadLocationActivity.class, toPlace);
        // The add icon on the place screen places the pad at the current fix and finishes the
        // screen.
        tap(place.findViewById(R.id.aspl_add_imageview));
        idleUntil(place::isFinishing);
        // Results go back from the innermost screen outwards: place to notes, notes to create,
        // create to Glass.
        back(notes, toPlace, place);
        back(create, toNotes, notes);
        back(glass, toCreate, create);
        // Glass shows its created image once the create screen's result comes in.
        assertEquals(View.VISIBLE, glass.findViewById(R.id.ag_created_imageview).getVisibility());

        JSONObject pad = myPads(ann).getJSONObject(0);
        assertEquals("Coffee order", pad.getString("title"));
        // FF6683 is the value that the pink swatch stored.
        assertEquals("FF6683", pad.getString("background"));
        // An expression pad made here is public, with is_public 1, at the fix's latitude.
        assertEquals(1, pad.getInt("is_public"));
        assertEquals(LAT, pad.getDouble("lat"), 1e-6);
        // The cover photo is stored on the backend, and its path includes /files/.
        assertTrue(pad.getString("profile_image").contains("/files/"));
        assertEquals("A latte to go, please.", pad.getJSONArray("notes").getJSONObject(0).getString("sentence"));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void aPadGoesAtAnAddressFoundBySearch() throws Exception {
        JSONObject ann = signIn("Ann");
        // Two places for the host geocoder: one near the test place and one far to the south.
        HostGeocoder.places = Arrays.asList(place("Seoul Station, Seoul", 37.5547, 126.9707),
                place("Busan Station, Busan", 35.1151, 129.0415));
        GlassActivity glass = glass();
        tap(glass.findViewById(R.id.ag_add_imageview));
        tap(glass.findViewById(R.id.ag_add_expression_notes_textview));
        Intent toCreate = AppDriver.started(CreateGlassActivity.class);
        CreateGlassActivity create = create(toCreate, "Train talk");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toNotes = AppDriver.started(AddGlassNotesActivity.class);
        AddGlassNotesActivity notes = open(AddGlassNotesActivity.class, toNotes);
        ((EditText) notes.findViewById(R.id.cegn_sentence_edittext)).setText("One ticket, please.");
        ((EditText) notes.findViewById(R.id.cegn_translation_edittext)).setText("Un billete, por favor.");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toPlace = AppDriver.started(SetPadLocationActivity.class);
        SetPadLocationActivity place = open(SetPadLocationActivity.class, toPlace);
        // Choosing a location opens the address search instead of using the fix.
        tap(place.findViewById(R.id.aspl_choose_location_container));
        Intent toSearch = AppDriver.started(GetAddressActivity.class);
        GetAddressActivity search = open(GetAddressActivity.class, toSearch);
        EditText query = (EditText) search.findViewById(R.id.aga_search_edittext);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.aga_main_list);
        query.setText("Seoul");
        // "Seoul" matches only the first place's line.
        idleUntil(() -> count(found) == 1);
        query.setText("Nowhere");   // no match: the list empties
        idleUntil(() -> count(found) == 0);
        query.setText("Station");   // Busan lies outside the box around the start
        idleUntil(() -> count(found) == 1);
        // "Station" matches both lines, but the bounds the app passes, around the start, leave
        // only Seoul Station.
        assertEquals("Seoul Station, Seoul", text(item(found, 0), R.id.cga_address_textview));

        tap(item(found, 0).findViewById(R.id.cga_main_container));
        Intent toDetail = AppDriver.started(GetAddressDetailActivity.class);
        GetAddressDetailActivity detail = open(GetAddressDetailActivity.class, toDetail);
        // The detail screen shows the found place's coordinates as "lat, lng".
        idleUntil(() -> "37.5547, 126.9707".equals(text(detail, R.id.agad_coordinate_textview)));
        // Paste takes those coordinates for the pad and finishes the detail screen.
        tap(detail.findViewById(R.id.agad_paste_textview));
        idleUntil(detail::isFinishing);
        back(search, toDetail, detail);
        back(place, toSearch, search);
        back(notes, toPlace, place);
        back(create, toNotes, notes);
        // Once the notes screen's result comes in, the create screen saves and finishes on its
        // own, so the test does not hand its result to Glass.
        assertTrue(create.isFinishing());
        JSONObject pad = myPads(ann).getJSONObject(0);
        assertEquals(37.5547, pad.getDouble("lat"), 1e-6);
        assertEquals(126.9707, pad.getDouble("lng"), 1e-6);
    }

    private static Address place(String line, double lat, double lng) {
        // An Address with one line and a position, as the geocoder would return it. The locale is
        // fixed so the line is not tied to the device's locale.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** The host's geocoder: it finds its places by a part of their address line, inside the bounds if any. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Set by a test before its screens search. Every search filters this list.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Reverse geocoding finds nothing, so screens that name a position from coordinates
            // get an empty list.
            return new ArrayList<>();
        }

        @Implementation
        protected void getFromLocationName(String name, int max, double south, double west, double north,
                                           double east, Geocoder.GeocodeListener listener) {
            // Bounds that are all zero count as no bounds. Any non-zero edge limits the results to
            // the box.
            boolean bounded = south != 0 || west != 0 || north != 0 || east != 0;
            // Matching is a case-insensitive substring test on the first address line. Example:
            // "Station" against "Seoul Station, Seoul" and "Busan Station, Busan" matches both,
            // then a box that excludes latitude 35.1151 keeps only Seoul, and at most max results
            // reach the listener.
            listener.onGeocode(places.stream()
                    .filter(a -> a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()))
                    .filter(a -> !bounded || (a.getLatitude() >= south && a.getLatitude() <= north
                            && a.getLongitude() >= west && a.getLongitude() <= east))
                    .limit(max).collect(Collectors.toList()));
        }
    }

    @Test
    public void tagAlongAnyNotesArePrivateAndNeedSomething() throws Exception {
        JSONObject ann = signIn("Ann");
        GlassActivity glass = glass();
        RecyclerView tags = (RecyclerView) glass.findViewById(R.id.ag_tag_pad_recyclerview);
        // With no pad shared with Ann, the strip is the everyday expression, the daily archive
        // and, at position 2, the add-new tile.
        tap(item(tags, 2));   // after the everyday expression and the daily archive: the add-new tile
        // The tile first explains the kind of pad, and its OK leads to the add options.
        assertTrue(dialogText().startsWith("Create TAG ALONG Notes"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button));
        tap(glass.findViewById(R.id.ag_add_any_notes_textview));
        Intent toCreate = AppDriver.started(CreateGlassActivity.class);
        CreateGlassActivity create = create(toCreate, "To do");
        // Tag-along notes are always private, so the public toggle is disabled on the create
        // screen.
        assertFalse(create.findViewById(R.id.acg_public_imageview).isEnabled());
        create.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toNotes = AppDriver.started(AnyNotesActivity.class);
        AnyNotesActivity any = open(AnyNotesActivity.class, toNotes);
        // A bare menu from a PopupMenu receives the screen's own menu resource.
        // onPrepareOptionsMenu then sets its items as the action bar would.
        Menu menu = new PopupMenu(any, null).getMenu();
        any.getMenuInflater().inflate(R.menu.menu_any_notes, menu);
        any.onPrepareOptionsMenu(menu);
        // The first item, Done, stays disabled while the notes have no content.
        assertFalse(menu.getItem(0).isEnabled());
        // Done without recording, then play: nothing to play, so no crash and the play icon stays.
        tap(any.findViewById(R.id.aan_record_imageview));
        tap(any.findViewById(R.id.cr_done_button));
        tap(any.findViewById(R.id.aan_play_recorded_imageview));
        assertEquals(R.mipmap.ic_play_recorded, imageOf(any.findViewById(R.id.aan_play_recorded_imageview)));

        ((EditText) any.findViewById(R.id.aan_comment_textview)).setText("Buy milk");
        any.onOptionsItemSelected(menu.getItem(0));
        idleUntil(any::isFinishing);
        back(create, toNotes, any);
        back(glass, toCreate, create);
        JSONObject pad = myPads(ann).getJSONObject(0);
        // The saved pad is private, with is_public 2, holds the comment, and is not an expression
        // pad.
        assertEquals(2, pad.getInt("is_public"));
        assertEquals("Buy milk", pad.getString("comment"));
        assertEquals(0, pad.getInt("is_expression_note"));

        // A pad's photo, removed on an edit, is gone from the pad
        api("POST", "/glass", "access_token", ann.getString("access_token"), "title", "Receipt", "background_color", "FFCD00",
                "is_public", "2", "is_expression_note", "0", "comment", "Lunch", "photo", "aGVsbG8=");
        // The screen opens in edit mode when given the pad as a GlassPad extra named "glass".
        AnyNotesActivity edit = open(AnyNotesActivity.class, new Intent().putExtra("glass", new GlassPad(myPads(ann).getJSONObject(1))));
        tap(edit.findViewById(R.id.aan_cancel_photo_imageview));
        // Done is selected through the same item from the menu built earlier, since the item only
        // carries the id that the screen acts on.
        edit.onOptionsItemSelected(menu.getItem(0));
        idleUntil(edit::isFinishing);
        // With the photo removed, the stored photo_dir becomes an empty string.
        assertEquals("", myPads(ann).getJSONObject(1).getString("photo_dir"));
    }

    @Test
    public void aNotebooksSentencesBecomeAPrivatePad() throws Exception {
        JSONObject ann = signIn("Ann");
        // One sentence with its translation goes into notebook 0, which the select screen lists
        // first.
        as(ann, "POST", "/notebook/sentence", "notebook", "0", "original_content", "Where is the station?",
                "translated_content", "\u00bfD\u00f3nde est\u00e1 la estaci\u00f3n?");
        GlassActivity glass = glass();
        tap(glass.findViewById(R.id.ag_add_imageview));
        tap(glass.findViewById(R.id.ag_add_from_notebook_textview));
        Intent toSelect = AppDriver.started(SelectTargetActivity.class);
        SelectTargetActivity select = open(SelectTargetActivity.class, toSelect);
        tap(item((RecyclerView) select.findViewById(R.id.ast_notebook_recyclerview), 0));   // MY NOTEBOOK
        select.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        Intent toCreate = AppDriver.started(CreateGlassActivity.class);
        // The create intent carries the fix as its "location" extra, so the pad is placed at the
        // fix.
        assertEquals(LAT, ((Location) toCreate.getParcelableExtra("location")).getLatitude(), 1e-6);
        CreateGlassActivity create = create(toCreate, "Station");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        Intent toNotes = AppDriver.started(AddGlassNotesActivity.class);
        AddGlassNotesActivity notes = open(AddGlassNotesActivity.class, toNotes);
        // The notes screen is prefilled from the chosen notebook's sentence.
        assertEquals("Where is the station?", ((EditText) notes.findViewById(R.id.cegn_sentence_edittext)).getText().toString());
        // Here Next saves straight away: unlike the expression path, this one shows no place
        // screen.
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        idleUntil(notes::isFinishing);
        back(create, toNotes, notes);
        back(select, toCreate, create);
        back(glass, toSelect, select);

        JSONObject pad = myPads(ann).getJSONObject(0);
        // Pads made from a notebook are private.
        assertEquals(2, pad.getInt("is_public"));
        assertEquals("\u00bfD\u00f3nde est\u00e1 la estaci\u00f3n?", pad.getJSONArray("notes").getJSONObject(0).getString("translation"));
    }

    @Test
    public void editOnesPadItsLookAndItsNotes() throws Exception {
        JSONObject ann = signIn("Ann");
        // Ann owns this pad, so its page shows the hold icon, which opens the edit screens.
        pad(ann, "Coffee", "1");
        GlassActivity glass = glass();
        View page = openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Coffee");
        tap(page.findViewById(R.id.vgp_hold_imageview));
        Intent toDetail = AppDriver.started(EditGlassDetailActivity.class);
        EditGlassDetailActivity detail = open(EditGlassDetailActivity.class, toDetail);
        ((EditText) detail.findViewById(R.id.aegd_title_edittext)).setText("Coffee orders");
        tap(detail.findViewById(R.id.aegd_yellow_imageview));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));
        // The edit screen asks for a cover photo even though the pad already has one, and its
        // message capitalises "Cover".
        assertEquals("Pad name and Cover photo must not be empty.", dialogText());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(detail.findViewById(R.id.aegd_profile_imageview));
        AppDriver.pickPhoto(detail, 60, 80);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.magn_next));

        Intent toNotes = AppDriver.started(EditGlassActivity.class);
        EditGlassActivity notes = open(EditGlassActivity.class, toNotes);
        EditText sentence = (EditText) notes.findViewById(R.id.cegn_sentence_edittext);
        // Emptying the sentence leaves onCreateOptionsMenu adding no items at all, so Done cannot
        // be chosen.
        sentence.setText("");
        Menu menu = new PopupMenu(notes, null).getMenu();
        notes.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());   // no Done while a sentence is empty
        sentence.setText("Two lattes, please.");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.mce_done));
        idleUntil(notes::isFinishing);
        back(detail, toNotes, notes);
        back(glass, toDetail, detail);

        JSONObject pad = myPads(ann).getJSONObject(0);
        assertEquals("Coffee orders", pad.getString("title"));
        // The yellow swatch stores the same value that pad() posted.
        assertEquals("FFCD00", pad.getString("background"));
        assertTrue(pad.getString("profile_image").contains("/files/"));
        assertEquals("Two lattes, please.", pad.getJSONArray("notes").getJSONObject(0).getString("sentence"));
    }

    @Test
    public void deleteOnesPadOnlyAfterConfirming() throws Exception {
        JSONObject ann = signIn("Ann");
        pad(ann, "Old note", "1");
        GlassActivity glass = glass();
        View page = openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Old note");
        tap(page.findViewById(R.id.vgp_hold_imageview));
        Intent toDetail = AppDriver.started(EditGlassDetailActivity.class);
        EditGlassDetailActivity detail = open(EditGlassDetailActivity.class, toDetail);
        tap(detail.findViewById(R.id.aegd_delete_textview));
        // Delete asks first. Only the dialog's OK deletes the pad.
        assertEquals("Are you sure?", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button));
        idleUntil(detail::isFinishing);
        // The detail screen finishes with result code 1, which tells Glass the pad was deleted.
        assertEquals(1, shadowOf(detail).getResultCode());
        back(glass, toDetail, detail);
        assertEquals(0, myPads(ann).length());
    }

    @Test
    public void theDailyArchiveKeepsTheNotesWrittenInIt() throws Exception {
        JSONObject ann = signIn("Ann");
        GlassActivity glass = glass();
        // The daily archive sits at position 1 when nothing is shared with the user, and its page
        // title is "Daily Archive".
        View page = openPad(glass, R.id.ag_tag_pad_recyclerview, 1, "Daily Archive");
        // The archive's info icon opens the notes editor for writing in the archive.
        tap(page.findViewById(R.id.vgp_daily_archive_info_imageview));
        Intent toNotes = AppDriver.started(EditGlassActivity.class);
        EditGlassActivity notes = open(EditGlassActivity.class, toNotes);
        ((EditText) notes.findViewById(R.id.cegn_sentence_edittext)).setText("See you later.");
        ((EditText) notes.findViewById(R.id.cegn_translation_edittext)).setText("Hasta luego.");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.mce_done));
        idleUntil(notes::isFinishing);
        back(glass, toNotes, notes);
        // GET /glass with type 1 at the place returns the archive pads, and the first of them
        // holds the new note.
        JSONArray pads = api("GET", "/glass", "access_token", ann.getString("access_token"), "type", "1",
                "lat", "" + LAT, "lng", "" + LNG).getJSONArray("data");
        assertEquals("Hasta luego.", pads.getJSONObject(0).getJSONArray("notes").getJSONObject(0).getString("translation"));
    }

    @Test
    public void myPadsAndBookmarksListOpensAPadsDetail() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        int cafe = pad(bob, "Cafe talk", "1");
        JSONObject ann = signIn("Ann");
        pad(ann, "Mine", "1");
        // Ann bookmarks Bob's pad through the API at the test place, so the list has one own pad
        // and one bookmark.
        api("POST", "/glass/" + cafe + "/collect", "access_token", ann.getString("access_token"), "lat", "" + LAT, "lng", "" + LNG);
        GlassActivity glass = glass();
        tap(glass.findViewById(R.id.ag_list_imageview));
        GlassListActivity list = follow(GlassListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.agl_main_list);
        // The list has four rows. The pads are at positions 1 and 3; positions 0 and 2 are not
        // checked here.
        idleUntil(() -> count(rows) == 4);
        assertEquals("Mine", text(item(rows, 1), R.id.cg_title_textview));
        assertEquals("Cafe talk", text(item(rows, 3), R.id.cg_title_textview));

        // Tapping a bookmarked row opens the pad's detail screen, which uses the same title and
        // notes views as the pager's pages.
        tap(item(rows, 3));
        GlassDetailActivity detail = follow(GlassDetailActivity.class);
        assertEquals("Cafe talk", text(detail, R.id.vgp_pad_title_textview));
        View note = item((RecyclerView) detail.findViewById(R.id.vgp_notes_recycler_view), 0);
        assertEquals("Can I get a latte?", text(note, R.id.cgn_note_textview));
    }

    @Test
    public void aStudyFlowsPadOpensItsFlow() throws Exception {
        JSONObject ann = signIn("Ann");
        // One expression whose question becomes the pad's sentence. The answers array is left
        // empty.
        JSONArray sentences = new JSONArray().put(new JSONObject().put("question", "Where is the station?")
                .put("native", "Hasta luego.").put("answers", new JSONArray()));
        int flow = as(ann, "POST", "/study_flow", "title", "Trip", "theme", "Travel", "is_public", "0", "description", "Trip",
                "type", "1", "level", "1", "expressions", sentences.toString(), "shared_users", "[]", "shared_classes", "[]")
                .getJSONObject("data").getInt("id");
        GlassActivity glass = glass();
        // The study flow shows up in the tag strip at position 1 as a pad with the flow's title.
        View page = openPad(glass, R.id.ag_tag_pad_recyclerview, 1, "Trip");
        assertEquals("Where is the station?", text(item((RecyclerView) page.findViewById(R.id.vgp_notes_recycler_view), 0), R.id.cgn_note_textview));
        // The hold icon on a flow's pad opens the flow screen, which gets the flow as a parcelable
        // "flow" extra with the same id.
        tap(page.findViewById(R.id.vgp_hold_imageview));
        Studyflow opened = AppDriver.started(StudyflowContentActivity.class).getParcelableExtra("flow");
        assertEquals(flow, opened.getId());
    }

    @Test
    public void nearbyPadsShowTheirDistanceAndNeedAMapApp() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        // 0.045 degrees of latitude north of the fix is about 5 km, shown as "4.994 km". 0.3
        // degrees is about 33 km, and that pad stays out of the nearby list.
        pad(bob, "Near", "1", "lat", "" + (LAT + 0.045));
        pad(bob, "Too far", "1", "lat", "" + (LAT + 0.3));
        signIn("Ann");
        GlassActivity glass = glass();
        tap(glass.findViewById(R.id.ag_nearby_imageview));
        GlassNearbyActivity nearby = follow(GlassNearbyActivity.class);
        RecyclerView rows = (RecyclerView) nearby.findViewById(R.id.agn_glass_list);
        idleUntil(() -> count(rows) == 1);
        View row = item(rows, 0);
        assertEquals("Near", text(row, R.id.cng_title_textview));
        assertEquals("4.994 km", text(row, R.id.cng_distance_textview));
        // With no app that handles a geo intent, tapping a row only shows this dialog.
        tap(row);
        assertEquals("Unable to find map application", dialogText());

        // With a map app on a comma-decimal device, the geo link still carries dot decimals.
        Locale.setDefault(Locale.GERMANY);
        ComponentName maps = new ComponentName("com.maps.example", "com.maps.example.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // A map activity that accepts VIEW intents with geo data is registered, so the next tap
        // finds it.
        shadowOf(nearby.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(nearby.getPackageManager()).addIntentFilterForActivity(maps, geo);
        tap(row);
        // LAT plus 0.045 gives 37.6115, written with six decimals as 37.611500 both in the
        // position and in the q label.
        assertEquals("geo:37.611500,126.978000?q=37.611500,126.978000(Near)", shadowOf(nearby).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSnapshotOfTheViewIsSavedToThePictures() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        pad(bob, "Cafe talk", "1");
        signIn("Ann");
        // One camera, facing back and mounted at 90 degrees, is registered at index 0 for the
        // snapshot.
        Camera.CameraInfo back = new Camera.CameraInfo();   // a device with its back camera only
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        GlassActivity glass = glass();
        openPad(glass, R.id.ag_rest_pad_recyclerview, 0, "Cafe talk");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery gallery = new Gallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        tap(glass.findViewById(R.id.ag_snap_imageview));

        // The camera delivers a preview frame.
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        ((CameraView) glass.findViewById(R.id.ag_camera_view)).onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        // 200 ms lets the image be written and the toast appear.
        later(200);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // The image lands in a folder named after the app under the public Pictures directory, and
        // it is the only file there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.APP_NAME).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The media store entry holds the saved file's path in its DATA column.
        assertEquals(saved[0].getPath(), gallery.added.getAsString(MediaStore.MediaColumns.DATA));
    }

    /**
     * The device's media store as an app targeting SDK 28 meets it: it takes a file's path (the one
     * Robolectric has refuses a path, as stores do for apps targeting SDK 29 and later).
     */
    static class Gallery extends ContentProvider {
        /**
         * The values of the last insert, or null until one arrives.
         */
        ContentValues added;

        @Override public boolean onCreate() { return true; }
        /**
         * Records the values and answers with the table uri plus id 1, as a store does for a new
         * row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { added = values; return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void schoolsNearTheUserFromTheClassesJoinAndLeave() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        school(bob, "Hanyang Academy", "Seoul", "Korea");
        school(bob, "Lycee Henri", "Paris", "France");
        JSONObject ann = signIn("Ann");
        // The user's location picks which schools count as nearby. Seoul matches Hanyang Academy
        // only.
        pref.setLocation("Seoul, Korea");
        ClassListActivity classes = open(ClassListActivity.class, new Intent().putExtra("userId", ann.getInt("user_id")));
        RecyclerView classRows = (RecyclerView) classes.findViewById(R.id.fcl_main_list);
        idleUntil(() -> count(classRows) > 0);
        // The school icon on the first class row opens the school list.
        tap(item(classRows, 0).findViewById(R.id.cch_school_imageview));
        SchoolListActivity list = follow(SchoolListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.asl_main_recyclerview);
        idleUntil(() -> count(rows) == 2);   // the nearby header, Hanyang Academy
        assertEquals("Hanyang Academy", text(item(rows, 1), R.id.csl_name_textview));
        // The add icon marks a school the user has not joined.
        assertEquals(R.mipmap.ic_add_school, imageOf(item(rows, 1).findViewById(R.id.csl_add_imageview)));

        tap(item(rows, 1).findViewById(R.id.csl_add_imageview));
        // Tapping add joins the school on the backend, and the icon then turns to the added one.
        idleUntil(() -> schools(ann).length() == 1);
        idleUntil(() -> count(rows) == 2 && imageOf(item(rows, 1).findViewById(R.id.csl_add_imageview)) == R.mipmap.ic_added_school);
        // A second tap on the same icon leaves the school again.
        tap(item(rows, 1).findViewById(R.id.csl_add_imageview));
        idleUntil(() -> schools(ann).length() == 0);

        // Permission granted after the screen was turned: the new screen listens for a fix until it closes
        ActivityController<SchoolListActivity> turned = Robolectric.buildActivity(SchoolListActivity.class, new Intent()).setup();
        // The permission prompt is started before the screen is recreated. The result is then
        // delivered to the new instance.
        tap(turned.get().findViewById(R.id.asl_location_permission_continue));
        turned.recreate();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        turned.get().onRequestPermissionsResult(0, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The new instance asks for GPS updates once the grant arrives, with exactly one listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        turned.pause().stop().destroy();
        // Destroying the screen removes its listener, so none are left.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void searchSchoolsAndJoinOneFromItsDetail() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        school(bob, "Hanyang Academy", "Seoul", "Korea");
        school(bob, "Lycee Henri", "Paris", "France");
        JSONObject ann = signIn("Ann");
        SchoolListActivity list = open(SchoolListActivity.class, new Intent());
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.csla_white_board_search_container));
        SearchSchoolActivity search = follow(SearchSchoolActivity.class);
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.ass_main_recyclerview);
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.cs_search_edittext)).setText("lyc");
        idleUntil(() -> count(rows) == 1 && text(item(rows, 0), R.id.ccs_name_textview).equals("Lycee Henri"));

        tap(item(rows, 0));
        SchoolDetailActivity detail = follow(SchoolDetailActivity.class);
        assertEquals("Paris, France", text(detail, R.id.asd_location_textview));
        // A school with an empty website shows "Not Specified".
        assertEquals("Not Specified", text(detail, R.id.asd_website_textview));
        tap(detail.findViewById(R.id.asd_add_imageview));
        // Joining from the detail screen swaps its long add image for the added one.
        idleUntil(() -> imageOf(detail.findViewById(R.id.asd_add_imageview)) == R.mipmap.ic_school_long_added);
        assertEquals("Lycee Henri", schools(ann).getJSONObject(0).getString("name"));
    }

    @Test
    public void addASchoolOnceItsPlaceIsGivenAndEditIt() throws Exception {
        JSONObject ann = signIn("Ann");
        SchoolListActivity list = open(SchoolListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.asl_main_recyclerview);
        // With no schools, the list holds only its add header at position 0.
        idleUntil(() -> count(rows) == 1);   // no schools yet: the add header
        tap(item(rows, 0).findViewById(R.id.sla_add_imageview));
        AddSchoolActivity add = follow(AddSchoolActivity.class);
        View submit = add.findViewById(R.id.aas_submit_imageview);
        ((EditText) add.findViewById(R.id.aas_name_edittext)).setText("Busan Language School");
        ((EditText) add.findViewById(R.id.aas_city_edittext)).setText("Busan  Metro\u00e9");
        // Submit stays unclickable until the name, city and country are all filled.
        assertFalse(submit.isClickable());
        ((EditText) add.findViewById(R.id.aas_country_edittext)).setText("Korea");
        assertTrue(submit.isClickable());
        tap(submit);
        idleUntil(() -> add.findViewById(R.id.aas_submitted_layout).getVisibility() == View.VISIBLE);
        // After the submitted view shows, the screen closes itself; 2000 ms of looper time lets
        // that delayed close run.
        later(2000);
        assertTrue(add.isFinishing());
        JSONObject mine = schools(ann).getJSONObject(0);
        // The city is stored as "Busan Metro": the double space is collapsed and the accented
        // letter dropped.
        assertEquals("Busan Metro", mine.getString("city"));

        SchoolListActivity reopened = open(SchoolListActivity.class, new Intent());
        RecyclerView again = (RecyclerView) reopened.findViewById(R.id.asl_main_recyclerview);
        idleUntil(() -> count(again) == 2);
        tap(item(again, 1));
        SchoolDetailActivity detail = follow(SchoolDetailActivity.class);
        // Ann owns the school, so the action bar icon opens the edit screen.
        tapActionIcon(detail);
        Intent toEdit = AppDriver.started(EditSchoolActivity.class);
        EditSchoolActivity edit = open(EditSchoolActivity.class, toEdit);
        View save = edit.findViewById(R.id.aes_submit_imageview);
        // Save also stays unclickable until a field differs from the school's current value.
        assertFalse(save.isClickable());   // nothing changed yet
        ((EditText) edit.findViewById(R.id.aes_name_edittext)).setText("Busan Global School");
        assertTrue(save.isClickable());
        tap(save);
        idleUntil(edit::isFinishing);
        back(detail, toEdit, edit);
        // Once the edit result comes in, the detail screen finishes so that the list can show the
        // change.
        assertTrue(detail.isFinishing());
        assertEquals("Busan Global School", schools(ann).getJSONObject(0).getString("name"));
    }

    @Test
    public void aUserSigningInAfterASignedOutStartSeesTheirOwnSchoolAsTheirs() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1").put("user_type", 1);
        school(ann, "Busan Language School", "Busan", "Korea");
        pref.setUserData(ann);   // signs in as the sign-in screen does, in the run that started signed out
        SchoolListActivity list = open(SchoolListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.asl_main_recyclerview);
        // The list shows a header and Ann's school.
        idleUntil(() -> count(rows) == 2);
        // A school the user added shows its disclosure arrow instead of the add icon.
        assertEquals(View.VISIBLE, item(rows, 1).findViewById(R.id.csl_detail_disclosure_imageview).getVisibility());
        assertEquals(View.GONE, item(rows, 1).findViewById(R.id.csl_add_imageview).getVisibility());
    }

    @Test
    public void claimAnotherUsersSchoolOrSuggestAnEdit() throws Exception {
        JSONObject bob = register("bob@mail.example", "Bob", "password1");
        school(bob, "Hanyang Academy", "Seoul", "Korea");
        signIn("Ann");
        pref.setLocation("Seoul, Korea");
        SchoolListActivity list = open(SchoolListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.asl_main_recyclerview);
        idleUntil(() -> count(rows) == 2);
        tap(item(rows, 1));
        SchoolDetailActivity detail = follow(SchoolDetailActivity.class);
        // Bob owns this school, so the icon offers claiming it or suggesting an edit.
        tapActionIcon(detail);
        Intent toChoice = AppDriver.started(SelectClaimActivity.class);
        SelectClaimActivity choice = open(SelectClaimActivity.class, toChoice);

        tap(choice.findViewById(R.id.asc_claim_imageview));
        Intent toClaim = AppDriver.started(SchoolClaimActivity.class);
        SchoolClaimActivity claim = open(SchoolClaimActivity.class, toClaim);
        View send = claim.findViewById(R.id.asc_submit_imageview);
        ((EditText) claim.findViewById(R.id.asc_name_edittext)).setText("Ann Lee");
        // Send stays unclickable until both the name and the email are filled.
        assertFalse(send.isClickable());
        ((EditText) claim.findViewById(R.id.asc_email_edittext)).setText("ann@hanyang.example");
        tap(send);
        idleUntil(() -> claim.findViewById(R.id.asc_submitted_layout).getVisibility() == View.VISIBLE);
        later(2000);
        // After the delayed close, the claim screen's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(claim).getResultCode());

        // The choice screen stays open after a claim, so the edit suggestion starts from it.
        tap(choice.findViewById(R.id.asc_edit_imageview));
        Intent toSuggest = AppDriver.started(SuggestEditActivity.class);
        SuggestEditActivity suggest = open(SuggestEditActivity.class, toSuggest);
        View propose = suggest.findViewById(R.id.ase_submit_imageview);
        // Propose is unclickable until a field is changed, and the city change enables it.
        assertFalse(propose.isClickable());
        ((EditText) suggest.findViewById(R.id.ase_city_edittext)).setText("Incheon");
        assertTrue(propose.isClickable());
        tap(propose);
        idleUntil(() -> suggest.findViewById(R.id.ase_submitted_layout).getVisibility() == View.VISIBLE);
        later(2000);
        back(choice, toSuggest, suggest);
        // Once the suggestion's result comes in, the choice screen finishes as well.
        assertTrue(choice.isFinishing());
        AppDriver.assertSentOverTls();
    }
}
