/*
 * Robolectric tests that drive the app's post screen the way a person would, then check what the
 * backend stored through direct API calls. The backend starts once for the class. Before each
 * test, reset() points the Application's static context at the current application, resets the
 * backend and clears AppDriver's pending list. Each test registers accounts, signs in through
 * start(), walks the feed, post screen and picker screens with the helpers below, and reads posts
 * back with postAs() or feedOf(). Uploads are asynchronous, so tests wait for the feed or server
 * state with idleUntil() or later() before asserting; close() waits for open requests before
 * destroying the activities.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.picked;
import static com.wellanex.onthego.AppDriver.pickedPhoto;
import static com.wellanex.onthego.AppDriver.position;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.share.create.AddShareNotebookSentenceActivity;
import com.wellanex.onthego.share.create.AddYoutubeActivity;
import com.wellanex.onthego.share.create.SelectClassActivity;
import com.wellanex.onthego.share.create.SelectPanoActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.object_cache.ShareUploadCache;
import com.wellanex.onthego.utils.ui.LinkPreview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import onthego.backend.Backend;

/**
 * Native graphics mode runs views on Robolectric's native graphics, and the row and header lookups
 * below measure and lay out real views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {

    /**
     * The app's stored preferences, rebuilt in reset() on the current application; start() writes
     * the signed-in user here and tests read that user's token back from it.
     */
    private UserPref pref;
    /**
     * Controller of the tabs activity started by start(), or null when a test never started the
     * app; close() settles and destroys it.
     */
    private ActivityController<TabActivity> app;
    /**
     * Class page opened by openClassPage(); close() destroys it. The class-post test uses its own
     * local controller instead and destroys that itself.
     */
    private ActivityController<ClassDetailActivity> page;

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class; reset() calls Backend.reset before each test, and the
        // tests number their posts from 1 within each test.
        Backend.start();
    }

    /** Each test is a new run of the app: its Application keeps the first one it sees (the uploader's context). */
    @Before
    public void reset() throws Exception {
        // The field is static (set with a null target), so without this a test would keep the
        // application of whichever test ran first.
        Field context = Application.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Post ids within a test are asserted as 1, 2 and 3, so the backend is reset before every
        // test rather than once per class.
        Backend.reset();
        AppDriver.pending.clear();
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    private static String account(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Signs in a new account, starts the app from the launcher and returns its tabs (the feed first). */
    private TabActivity signIn(String name) throws Exception {
        // Same registration as account(), but passes the whole user object on so start() can store
        // it as the signed-in user.
        return start(register(name.toLowerCase() + "@mail.example", name, "password1"));
    }

    /** Signs in this account and starts the app from the launcher. */
    private TabActivity start(JSONObject user) throws Exception {
        // put() adds user_type 1 to the same JSON object before it is stored; the guide flag is
        // set so the app treats the share-post guide as already shown.
        pref.setUserData(user.put("user_type", 1));
        pref.setInitialSharePostGuideSeen(true);
        // Starts the launcher; the tabs activity is then built from the intent the launcher
        // started, so it gets whatever extras the launcher passed.
        open(MainActivity.class, new Intent());
        // setup() takes the activity through create, start and resume; the controller is kept in
        // app so close() can tear it down.
        app = Robolectric.buildActivity(TabActivity.class, AppDriver.started(TabActivity.class)).setup();
        return app.get();
    }

    /**
     * Closes the app, so its feed stops listening for uploads (Share's listeners outlive a test), once
     * its requests are answered: a late answer to the next test's backend would sign that test out.
     */
    @After
    public void close() {
        // Both steps need a started app: settle waits for its requests before the activity is
        // paused, stopped and destroyed in lifecycle order.
        if (app != null) AppDriver.settle();
        if (app != null) app.pause().stop().destroy();
        if (page != null) page.pause().stop().destroy();
    }

    private static ListView feed(TabActivity tabs) {
        return (ListView) tabs.findViewById(R.id.fsl_main_list);
    }

    /** Opens the post screen for this own post from its row's more menu, as Edit does. */
    private static ShareAddDetailActivity editFromFeed(ListView list, int id) {
        // row() waits for the post and scrolls to it before its more button is clicked; "Edit" is
        // then picked from the menu dialog and the started post screen is returned.
        row(list, id).topMore.performClick();
        AppDriver.tapInDialog("Edit");
        return follow(ShareAddDetailActivity.class);
    }

    /** Waits for the post with this id in the feed, scrolls to it and returns its row. */
    private static SharePostContainer row(ListView list, int id) {
        // A one-slot array lets the lambda hand its result out, because locals captured by a
        // lambda must be effectively final.
        SharePostContainer[] found = new SharePostContainer[1];
        idleUntil(() -> {
            // position() is negative while the adapter has no post with this id; uploading rows
            // use id -1 and failed rows -2 in the tests below.
            if (position(list, id) < 0) return false;
            // A ListView only creates child views for rows on screen, so it scrolls to the row and
            // idles the main looper to lay it out before searching the children by tag.
            list.setSelection(position(list, id));
            shadowOf(Looper.getMainLooper()).idle();
            // Children are matched by the SharePostContainer in their tag; if two match, the last
            // one found is kept.
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).getTag() instanceof SharePostContainer
                        && ((SharePostContainer) list.getChildAt(i).getTag()).share.getShareId() == id)
                    found[0] = (SharePostContainer) list.getChildAt(i).getTag();
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the feed header's "write a post" box and opens the post screen. */
    private static ShareAddDetailActivity writePost(ListView list) {
        View[] box = new View[1];
        // The add-post box lives in the list header, so each try scrolls back to position 0 and
        // idles before looking it up by id.
        idleUntil(() -> {
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            box[0] = list.findViewById(R.id.csh_add_share_container);
            return box[0] != null;
        });
        // The click starts the post screen, which follow() returns.
        box[0].performClick();
        return follow(ShareAddDetailActivity.class);
    }

    /** Waits while the app's clock runs on (the feed reloads half a second after an upload). */
    private static void later(java.util.function.BooleanSupplier done) {
        // Each check moves the main looper's clock 100 ms forward, so a reload posted half a
        // second after an upload runs after about five checks.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Taps a view as a person does: ButterKnife drops a second tap within the same frame. */
    private static void tap(Activity screen, int id) {
        // Idling after the click puts the next tap in a later frame, so two taps in a row both
        // count.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void done(ShareAddDetailActivity screen) {
        // Calls the menu handler directly with a fake item for the done action, as a tap on the
        // toolbar's done button would.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
    }

    /** Makes a class (public or members only) as its owner's app would; returns its id. */
    private static int makeClass(String token, String name, boolean isPublic) throws Exception {
        // The class is created first and its id read from data.id; visibility is set by a second
        // call, with "1" for public and "0" for members only.
        int id = api("POST", "/class", "access_token", token, "name", name).getJSONObject("data").getInt("id");
        api("PUT", "/class/" + id + "/public", "access_token", token, "is_public", isPublic ? "1" : "0");
        return id;
    }

    /** The post as this user's app gets it, or null when the user may not see it. */
    private static JSONObject postAs(String token, int id) {
        try {
            // optJSONObject gives null when data is absent or not an object, which is how a post
            // hidden from this user shows up.
            return api("GET", "/get_share_by_post_id", "access_token", token, "share_post_id", String.valueOf(id)).optJSONObject("data");
        } catch (Exception e) {
            // Checked exceptions are turned into AssertionError so the helper can be called inside
            // waiting lambdas, which cannot throw them.
            throw new AssertionError(e);
        }
    }

    /** Lays a list out on a phone's screen and taps its row at this position. */
    private static void tapRow(RecyclerView list, int position) {
        idleUntil(() -> {
            // A RecyclerView not attached to a window is never laid out, so each try measures and
            // lays it out at an exact 1080 by 1920 until the holder at this position is bound.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The click is followed by an idle so the row's click handler and anything it posts have
        // run before the caller goes on.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen that the activity started for a result with what the screen set. */
    private static void returnResult(Activity from, Intent request, Activity screen) {
        // Delivers the result code and intent the screen set to the opener's onActivityResult for
        // the request it started.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Turns the device's network off or back on. */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected Wi-Fi network as the active one; off sets no active network, which
        // is what the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static JSONArray feedOf(String token) {
        try {
            // Reads the feed as this user sees it through the v1.5 endpoint and returns its data
            // array; errors become AssertionError as in postAs().
            return api("GET", "/v1.5/get_share_with_class", "access_token", token).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // Job 1: a text post shows at the top of the feed while it uploads, then as a post
    @Test
    public void writeATextPostItUploadsAtTheTopOfTheFeedThenShowsAsAPost() throws Exception {
        // Bob's post is made through the API first, so it gets id 1 and Ann's post from the app
        // becomes id 2.
        String bob = account("Bob");
        api("POST", "/add_share_post", "access_token", bob, "comment", "Hello from Bob");
        TabActivity tabs = signIn("Ann");
        ListView list = feed(tabs);
        // Waits until the feed has loaded Bob's post before the header box is used.
        row(list, 1);

        ShareAddDetailActivity screen = writePost(list);
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("My first post");
        done(screen);
        // The post screen closes right after done while the upload goes on behind it in the feed.
        assertTrue(screen.isFinishing());

        // The row being uploaded has id -1 until the server answers, and it sits above Bob's older
        // post.
        SharePostContainer uploading = row(list, -1);
        assertTrue(position(list, -1) < position(list, 1));
        assertEquals(View.VISIBLE, uploading.uploadingCt.getVisibility());
        assertEquals("My first post", uploading.descriptionTv.getText().toString());

        // Once the uploading row has gone, the server's post with id 2 takes its place, still
        // above Bob's post.
        later(() -> position(list, -1) < 0);
        SharePostContainer posted = row(list, 2);
        assertTrue(position(list, 2) < position(list, 1));
        assertEquals("Ann", posted.nameTv.getText().toString());
        assertEquals(View.GONE, posted.uploadingCover.getVisibility());
        // Bob's feed shows Ann's post first with is_public 1, so another user can see it.
        JSONObject sent = feedOf(bob).getJSONObject(0);
        assertEquals("My first post", sent.getString("comment"));
        assertEquals(1, sent.getInt("is_public"));
    }

    /** The cropper the app starts shows the photo; OK hands the cropped photo back. */
    private static void crop(Activity screen) {
        // The cropper is opened with the exact intent the post screen started, so its result can
        // be returned against that request.
        Intent request = AppDriver.started(CropImageActivity.class);
        CropImageActivity crop = open(CropImageActivity.class, request);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        returnResult(screen, request, crop);
    }

    // Job 2: photos from the gallery, each cropped; a voice clip; a notebook sentence
    @Test
    public void postTwoCroppedPhotosAVoiceClipAndANotebookSentence() throws Exception {
        TabActivity tabs = signIn("Ann");
        ShareAddDetailActivity screen = writePost(feed(tabs));
        // Opens the add-photo choice, then the library button, which starts the gallery picker.
        tap(screen, R.id.asad_add_photo_imageview);
        tap(screen, R.id.asad_choose_from_libray_button);
        Intent gallery = AppDriver.started(ImageSelectActivity.class);
        // Each pickedPhoto call gives a result holding one image, at 60 by 40 and 40 by 60; the
        // two lists are joined into the single gallery result below.
        ArrayList<Image> two = pickedPhoto(screen, "one.png", 60, 40).getParcelableArrayListExtra("images");
        two.addAll(pickedPhoto(screen, "two.png", 40, 60).<Image>getParcelableArrayListExtra("images"));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", two));
        // The photos are cropped one at a time: after the first crop only the first slot shows,
        // and after the second crop the second slot shows too.
        crop(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_first_image_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.asad_second_image_container).getVisibility());
        crop(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_second_image_container).getVisibility());

        // Granting the permission lets the recorder start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(screen, R.id.asad_add_sound_imageview);
        tap(screen, R.id.cr_recording_button_container);
        // Writes a three-byte segment file at the recording path while recording is on, so the
        // stop that follows has a recorded segment to keep.
        Files.write(new File(Utils.getRecordingFilepath("recording_share") + ".segment").toPath(), new byte[]{1, 2, 3});
        tap(screen, R.id.cr_recording_button_container);
        tap(screen, R.id.cr_done_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_sound_container).getVisibility());

        tap(screen, R.id.asad_share_add_notebook_imageview);
        Intent request = AppDriver.started(AddShareNotebookSentenceActivity.class);
        AddShareNotebookSentenceActivity sentence = open(AddShareNotebookSentenceActivity.class, request);
        // Adding with an empty English field shows the message and leaves the sentence screen
        // open.
        sentence.onOptionsItemSelected(new RoboMenuItem(R.id.masns_add));
        assertEquals("English sentences must be added.", dialogText());
        assertFalse(sentence.isFinishing());
        EditText english = sentence.findViewById(R.id.aasns_english_edittext);
        english.setText("It's raining cats");
        // append(text, 1, 11) inserts characters 1 to 10 of "[ and dogs.]", which is " and dogs.",
        // so the English reads "It's raining cats and dogs."
        english.getText().append("[ and dogs.]", 1, 11);   // only the part asked for goes in
        ((EditText) sentence.findViewById(R.id.aasns_translation_edittext)).setText("Il pleut des cordes.");
        sentence.onOptionsItemSelected(new RoboMenuItem(R.id.masns_add));
        returnResult(screen, request, sentence);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_share_sentence_container).getVisibility());

        done(screen);
        // Waits until the server's post 1 is in the feed and the uploading row has gone.
        later(() -> position(feed(tabs), 1) >= 0 && position(feed(tabs), -1) < 0);
        JSONObject sent = postAs(pref.getToken(), 1);
        assertEquals("It's raining cats and dogs.", sent.getString("title"));
        assertEquals("Il pleut des cordes.", sent.getString("translated_title"));
        // Both cropped photos are stored as file URLs and the third photo slot stays empty.
        assertTrue(sent.getString("photo_dir").contains("/files/") && sent.getString("photo_dir_second").contains("/files/"));
        assertEquals("", sent.optString("photo_dir_third"));
        assertTrue(sent.getString("sound_dir").contains("/files/"));
    }

    // Job 2: a YouTube video; a 360 photo
    @Test
    public void postAYoutubeVideoThenA360Photo() throws Exception {
        TabActivity tabs = signIn("Ann");
        ShareAddDetailActivity screen = writePost(feed(tabs));
        tap(screen, R.id.asad_add_youtube_imageview);
        Intent youtube = AppDriver.started(AddYoutubeActivity.class);
        // Delivers a YouTube id to the post screen as the YouTube picker would.
        shadowOf(screen).receiveResult(youtube, Activity.RESULT_OK, new Intent().putExtra("youtube_id", "M7lc1UVf-VE"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_youtube_container).getVisibility());
        tap(screen, R.id.asad_add_pano_imageview);
        // With a YouTube video already added, adding a 360 photo is refused with this message.
        assertEquals("A 360 photo cannot be added together with photos, a video or a YouTube video.", dialogText());
        done(screen);
        later(() -> position(feed(tabs), 1) >= 0 && position(feed(tabs), -1) < 0);
        assertEquals("M7lc1UVf-VE", postAs(pref.getToken(), 1).getString("youtube_id"));

        // A second post from the header box; it becomes id 2 once uploaded.
        screen = writePost(feed(tabs));
        tap(screen, R.id.asad_add_pano_imageview);
        // A 200 by 100 picked image is delivered as the 360 picker's result.
        shadowOf(screen).receiveResult(AppDriver.started(SelectPanoActivity.class), Activity.RESULT_OK, pickedPhoto(screen, "pano.png", 200, 100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asad_pano_image_container).getVisibility());
        done(screen);
        later(() -> position(feed(tabs), 2) >= 0 && position(feed(tabs), -1) < 0);
        JSONObject pano = postAs(pref.getToken(), 2);
        // is_pano is 1 and the 360 image is stored as a file.
        assertEquals(1, pano.getInt("is_pano"));
        assertTrue(pano.getString("photo_dir").contains("/files/"));
    }

    // Job 2: a 360 video, uploaded as its file
    @Test
    public void postA360VideoItsFileIsStored() throws Exception {
        TabActivity tabs = signIn("Ann");
        ShareAddDetailActivity screen = writePost(feed(tabs));
        tap(screen, R.id.asad_add_pano_imageview);
        File video = new File(screen.getCacheDir(), "pano.mp4");
        // The file's bytes are read back below and compared with what the server stored.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(screen).receiveResult(AppDriver.started(SelectPanoActivity.class), Activity.RESULT_OK, picked(video));
        done(screen);
        later(() -> position(feed(tabs), 1) >= 0 && position(feed(tabs), -1) < 0);
        JSONObject pano = postAs(pref.getToken(), 1);
        assertEquals(1, pano.getInt("is_pano"));
        // The stored video is fetched from the URL the post gives, and its bytes must equal the
        // local file's.
        try (InputStream stored = new URL(pano.getString("video")).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), stored.readAllBytes());
        }
    }

    // Job 3: the audience (a members-only class) and a tagged friend
    @Test
    public void postToAMembersOnlyClassAndTagAFriend() throws Exception {
        String bob = account("Bob");
        // Dee's user id is kept to check the tag; Bob only needs a token to check that he cannot
        // see the post.
        int dee = register("dee@mail.example", "Dee", "password1").getInt("user_id");
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        // The members-only class is created before the app starts, so the audience list loads it.
        int grammar = makeClass(ann.getString("access_token"), "Grammar", false);
        TabActivity tabs = start(ann);
        ShareAddDetailActivity screen = writePost(feed(tabs));
        TextView target = (TextView) screen.findViewById(R.id.asad_target_textview);
        // The audience starts as Public.
        assertEquals("Public", target.getText().toString());

        tap(screen, R.id.asad_class_imageview);
        SelectClassActivity audience = follow(SelectClassActivity.class);
        // Tapping the row at position 1 selects Grammar, as the label check after done shows.
        tapRow((RecyclerView) audience.findViewById(R.id.asc_main_list), 1);
        audience.onOptionsItemSelected(new RoboMenuItem(R.id.msc_done));
        assertEquals("Grammar", target.getText().toString());

        EditText text = (EditText) screen.findViewById(R.id.asad_description_edittext);
        text.setText("Homework is due");
        tap(screen, R.id.asad_add_tag_imageview);
        Intent request = AppDriver.started(TagFriendClassActivity.class);
        TagFriendClassActivity tag = open(TagFriendClassActivity.class, request);
        RecyclerView people = (RecyclerView) tag.findViewById(R.id.atfc_main_list);
        idleUntil(() -> people.getAdapter().getItemCount() > 1);   // the screen's own first load is in before a search replaces it
        ((EditText) tag.findViewById(R.id.atfc_search_edittext)).setText("De");
        idleUntil(() -> people.getAdapter().getItemCount() == 1);
        tapRow(people, 0);
        tag.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        returnResult(screen, request, tag);
        // Tagging adds the name and a space after the text: "Homework is due " plus "Dee ".
        assertEquals("Homework is due Dee ", text.getText().toString());

        done(screen);
        later(() -> position(feed(tabs), 1) >= 0 && position(feed(tabs), -1) < 0);
        JSONObject sent = postAs(ann.getString("access_token"), 1);
        assertEquals(0, sent.getInt("is_public"));
        assertEquals(String.valueOf(grammar), sent.getString("class_ids"));
        assertEquals(String.valueOf(dee), sent.getString("tagged_user_ids"));
        // The range is start,length: "Homework is due " is 16 characters and "Dee" is 3, giving
        // "16,3".
        assertEquals("16,3", sent.getString("tagged_user_ranges"));
        // Bob is not a member of Grammar, so the server gives him no post.
        assertEquals(null, postAs(bob, 1));
    }

    // Job 4: edit one's own post; share someone else's
    @Test
    public void editOwnPostThenShareSomeoneElses() throws Exception {
        String bob = account("Bob");
        // Bob's post gets id 1 and Ann's gets id 2; Ann's later share becomes id 3.
        int bobs = api("POST", "/add_share_post", "access_token", bob, "comment", "Bob's news").getJSONObject("data").getInt("share_post_id");
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int mine = api("POST", "/add_share_post", "access_token", ann.getString("access_token"), "comment", "Frist post")
                .getJSONObject("data").getInt("share_post_id");
        TabActivity tabs = start(ann);
        ListView list = feed(tabs);

        ShareAddDetailActivity edit = editFromFeed(list, mine);
        EditText text = (EditText) edit.findViewById(R.id.asad_description_edittext);
        assertEquals("Frist post", text.getText().toString());
        text.setText("First post");
        done(edit);
        // Waits until no row is uploading and Ann's row shows the new text.
        later(() -> position(list, -1) < 0 && row(list, mine).descriptionTv.getText().toString().startsWith("First post"));
        // Bob reads the edited comment, so the edit reached the server.
        assertEquals("First post", postAs(bob, mine).getString("comment"));

        // The comment button opens the post's detail page, whose first row has its own more menu.
        row(list, mine).commentBt.performClick();
        ShareDetailActivity detail = follow(ShareDetailActivity.class);
        ListView page = (ListView) detail.findViewById(R.id.asd_main_list);
        later(() -> {
            page.setSelection(0);
            return page.getChildCount() > 0 && page.getChildAt(0).findViewById(R.id.csp_top_more) != null;
        });
        page.getChildAt(0).findViewById(R.id.csp_top_more).performClick();
        AppDriver.tapInDialog("Edit");
        // The detail page starts the edit screen for a result, so the screen is opened with that
        // request and its result is returned to the detail page.
        Intent request = AppDriver.started(ShareAddDetailActivity.class);
        ShareAddDetailActivity again = open(ShareAddDetailActivity.class, request);
        ((EditText) again.findViewById(R.id.asad_description_edittext)).setText("My first post");
        done(again);
        returnResult(detail, request, again);
        // The detail page closes once the edit result comes back.
        assertTrue(detail.isFinishing());
        later(() -> "My first post".equals(postAs(bob, mine).optString("comment")));

        row(list, bobs).topMore.performClick();
        // "Share This Post" on Bob's row opens the post screen with a link preview of his post.
        AppDriver.tapInDialog("Share This Post");
        ShareAddDetailActivity share = follow(ShareAddDetailActivity.class);
        LinkPreview preview = (LinkPreview) share.findViewById(R.id.asad_link_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("Bob's news", preview.titleTv.getText().toString());
        ((EditText) share.findViewById(R.id.asad_description_edittext)).setText("Worth reading");
        done(share);
        later(() -> position(list, 3) >= 0 && position(list, -1) < 0);
        JSONObject shared = postAs(bob, 3);
        assertEquals("Worth reading", shared.getString("comment"));
        // The new post points at Bob's post and carries its comment.
        assertEquals(bobs, shared.getInt("shared_share_id"));
        assertEquals("Bob's news", shared.getString("shared_comment"));
    }

    // Job 5: a failed upload stays in the feed to be sent again or stopped
    @Test
    public void aFailedUploadIsSentAgainWithAllItsClassesOrStopped() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        // Two public classes owned by Ann, so the audience list can offer both.
        int grammar = makeClass(ann.getString("access_token"), "Grammar", true);
        int idioms = makeClass(ann.getString("access_token"), "Idioms", true);
        TabActivity tabs = start(ann);
        ListView list = feed(tabs);
        ShareAddDetailActivity screen = writePost(list);
        tap(screen, R.id.asad_class_imageview);
        SelectClassActivity audience = follow(SelectClassActivity.class);
        // Rows 1 and 2 select both classes; the retry below must still send both ids.
        tapRow((RecyclerView) audience.findViewById(R.id.asc_main_list), 1);
        tapRow((RecyclerView) audience.findViewById(R.id.asc_main_list), 2);
        audience.onOptionsItemSelected(new RoboMenuItem(R.id.msc_done));
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("Sent twice");
        // Offline when done is pressed, so the upload fails.
        network(false);
        done(screen);

        // The failed upload stays as a row with id -2 and shows its retry controls, and nothing
        // reached the server.
        SharePostContainer failed = row(list, -2);
        assertEquals(View.VISIBLE, failed.reuploadCt.getVisibility());
        assertEquals(0, feedOf(ann.getString("access_token")).length());
        network(true);
        failed.reuploadTv.performClick();
        // Done once post 1 is in the feed, neither a failed nor an uploading row is left, and the
        // upload cache has been removed.
        later(() -> position(list, 1) >= 0 && position(list, -2) < 0 && position(list, -1) < 0
                && !new ShareUploadCache(tabs).isCacheExists());
        JSONObject sent = postAs(ann.getString("access_token"), 1);
        assertEquals("Sent twice", sent.getString("comment"));
        // class_ids is a comma-separated list, checked for both ids in any order.
        java.util.List<String> classes = java.util.Arrays.asList(sent.getString("class_ids").split(","));
        assertTrue(classes.contains(String.valueOf(grammar)) && classes.contains(String.valueOf(idioms)));

        screen = writePost(list);
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("Never mind");
        network(false);
        done(screen);
        // Stopping the failed second post removes its row and its upload cache at once.
        row(list, -2).cancelReuploadIv.performClick();
        AppDriver.tapInDialog("Stop");
        assertTrue(position(list, -2) < 0);
        assertFalse(new ShareUploadCache(tabs).isCacheExists());
        network(true);
        AppDriver.settle();
        // Only the first post is on the server.
        assertEquals(1, feedOf(ann.getString("access_token")).length());
        AppDriver.assertSentOverTls();
    }

    // Job 5: an edit of a post deleted meanwhile is refused (an error code); it no longer vanishes as if saved but stays to be sent again
    @Test
    public void anEditTheServerRefusesStaysInTheFeedToBeSentAgain() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int mine = api("POST", "/add_share_post", "access_token", ann.getString("access_token"), "comment", "Frist post")
                .getJSONObject("data").getInt("share_post_id");
        TabActivity tabs = start(ann);
        ListView list = feed(tabs);
        ShareAddDetailActivity edit = editFromFeed(list, mine);
        ((EditText) edit.findViewById(R.id.asad_description_edittext)).setText("First post");
        // Ann's other device deletes the post before this edit goes out
        api("POST", "/delete_share_post", "access_token", ann.getString("access_token"), "share_post_id", String.valueOf(mine));
        done(edit);

        later(() -> Share.getUploadingProgress() == 0);   // the server has answered
        // The failed row keeps the edited text, and its cache entry exists without being marked as
        // uploading.
        assertTrue("the refused edit stays in the feed as a failed upload", position(list, -2) >= 0);
        assertEquals("First post", ((Share) list.getAdapter().getItem(position(list, -2))).getComment());
        ShareUploadCache cache = new ShareUploadCache(tabs);
        assertTrue(cache.isCacheExists() && !cache.isCacheUploading());
    }

    // Job 5: a post from a class page that fails reopens the post screen with its form, to be sent again
    @Test
    public void aFailedClassPostReopensItsFormAndIsSentAgain() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int grammar = makeClass(ann.getString("access_token"), "Grammar", false);
        TabActivity tabs = start(ann);
        // The class page is built from the class as the server returns it.
        JSONObject made = api("GET", "/class/" + grammar, "access_token", ann.getString("access_token")).getJSONObject("data");
        ActivityController<ClassDetailActivity> pageApp = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("class", new OTGClass(made))).setup();
        ClassDetailActivity page = pageApp.get();
        ListView home = (ListView) page.findViewById(R.id.acd_main_list);
        View[] post = new View[1];
        // The page is laid out 6000 pixels tall so the list creates the row holding the post box,
        // then the box is looked up by id.
        idleUntil(() -> {
            home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            home.layout(0, 0, 1080, 6000);
            post[0] = home.findViewById(R.id.cmcc_post_textview);
            return post[0] != null;
        });
        post[0].performClick();
        ShareAddDetailActivity screen = follow(ShareAddDetailActivity.class);
        // A post started from the class page is aimed at that class.
        assertEquals("Grammar", ((TextView) screen.findViewById(R.id.asad_target_textview)).getText().toString());
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("Quiz on Friday");
        network(false);
        done(screen);

        AppDriver.started(ShareAddDetailActivity.class);
        // Sent again from the feed's row, still offline: the class page tells it from an edit by the host it went to.
        row(feed(tabs), -2).reuploadTv.performClick();
        // The retry's intent reopens the post screen as a reupload that is not an edit.
        Intent reopened = AppDriver.started(ShareAddDetailActivity.class);
        assertEquals(Constants.ShareAddType.REUPLOAD, reopened.getSerializableExtra("type"));
        assertFalse(reopened.getBooleanExtra("is_edit", false));
        ShareAddDetailActivity again = open(ShareAddDetailActivity.class, reopened);
        // The reopened form holds the text and the class the failed post had.
        assertEquals("Quiz on Friday", ((EditText) again.findViewById(R.id.asad_description_edittext)).getText().toString());
        assertEquals("Grammar", ((TextView) again.findViewById(R.id.asad_target_textview)).getText().toString());
        network(true);
        done(again);
        // Waits until Ann's feed on the server holds exactly the one post.
        later(() -> feedOf(ann.optString("access_token")).length() == 1);
        JSONObject sent = postAs(ann.getString("access_token"), 1);
        assertEquals("Quiz on Friday", sent.getString("comment"));
        assertEquals(0, sent.getInt("is_public"));
        assertEquals(String.valueOf(grammar), sent.getString("class_ids"));
        // This test keeps its own page controller rather than the page field, so it destroys it
        // here.
        pageApp.pause().stop().destroy();
    }

    /** Opens a class page of this user's behind the feed: a failed upload reopens the post screen from there. */
    private void openClassPage(String token) throws Exception {
        // Makes a public class, reads it back, and keeps its page open in page so close() destroys
        // it.
        JSONObject made = api("GET", "/class/" + makeClass(token, "Grammar", true), "access_token", token).getJSONObject("data");
        page = Robolectric.buildActivity(ClassDetailActivity.class, new Intent().putExtra("class", new OTGClass(made))).setup();
    }

    /** The post screen the failed upload reopened, after an app restart lost the kept form: only the upload cache is left. */
    private static ShareAddDetailActivity reopenedAfterARestart() {
        // Clearing the static bundle means the reopened screen can only fill its form from the
        // upload cache.
        ShareAddDetailActivity.setUploadingBundle(null);
        return follow(ShareAddDetailActivity.class);
    }

    // Job 5: a shared study flow that failed to upload is sent again from the upload cache, still sharing the flow
    @Test
    public void aFailedShareOfAStudyFlowIsSentAgainStillSharingIt() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String token = ann.getString("access_token");
        // Creates a public study flow through the API; its id is checked against the post's
        // shared_flow_id at the end.
        int id = api("POST", "/study_flow", "access_token", token, "title", "Airport Talk", "theme", "Travel", "is_public", "1",
                "description", "", "type", "1", "level", "1", "expressions", "[]", "shared_users", "[]", "shared_classes", "[]")
                .getJSONObject("data").getInt("id");
        TabActivity tabs = start(ann);
        Studyflow flow = new Studyflow(api("GET", "/study_flow/" + id, "access_token", token).getJSONObject("data"));
        // the post screen as the flow's Share button opens it (StudyflowContentActivity.onShareClick)
        ShareAddDetailActivity screen = open(ShareAddDetailActivity.class, new Intent().putExtra("sharingFlow", flow)
                .putExtra("PostType", Constants.SharePostType.EXPRESSION).putExtra("type", Constants.ShareAddType.ADD));
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("Try this flow");
        // Offline when done is pressed, so the post fails and shows in the feed as a failed row.
        network(false);
        done(screen);

        SharePostContainer failed = row(feed(tabs), -2);
        ShareAddDetailActivity.setUploadingBundle(null);   // a restart: the feed's retry reads the upload cache alone
        network(true);
        failed.reuploadTv.performClick();
        later(() -> feedOf(token).length() == 1);
        // The post sent again from the cache still points at the shared study flow.
        assertEquals(id, postAs(token, 1).getInt("shared_flow_id"));
    }

    // Job 5: reopened from the upload cache after a restart, an edited question keeps its type and tag, a share its shared post
    @Test
    public void aFailedUploadReopenedAfterARestartKeepsItsTypeTagsAndSharedPost() throws Exception {
        String bob = account("Bob");
        int bobs = api("POST", "/add_share_post", "access_token", bob, "comment", "Bob's news").getJSONObject("data").getInt("share_post_id");
        int dee = register("dee@mail.example", "Dee", "password1").getInt("user_id");
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String token = ann.getString("access_token");
        // A question (post_type 1) tagging Dee; "Ask " is 4 characters and "Dee" 3, so the range
        // is "4,3".
        int mine = api("POST", "/add_share_post", "access_token", token, "post_type", "1", "comment", "Ask Dee",
                "tagged_user_ids", String.valueOf(dee), "tagged_user_ranges", "4,3").getJSONObject("data").getInt("share_post_id");
        TabActivity tabs = start(ann);
        // With a class page open behind the feed, the failed edit reopens the post screen.
        openClassPage(token);
        ListView list = feed(tabs);

        ShareAddDetailActivity edit = editFromFeed(list, mine);
        ((EditText) edit.findViewById(R.id.asad_description_edittext)).setText("Ask Dee today");
        network(false);
        done(edit);
        // The screen reopened from the cache is sent again online.
        ShareAddDetailActivity again = reopenedAfterARestart();
        network(true);
        done(again);
        later(() -> "Ask Dee today".equals(postAs(token, mine).optString("comment")));
        JSONObject sent = postAs(token, mine);
        // The type and the tag survive the round trip through the upload cache.
        assertEquals(1, sent.getInt("post_type"));
        assertEquals(String.valueOf(dee), sent.getString("tagged_user_ids"));
        assertEquals("4,3", sent.getString("tagged_user_ranges"));

        row(list, bobs).topMore.performClick();
        AppDriver.tapInDialog("Share This Post");
        ShareAddDetailActivity share = follow(ShareAddDetailActivity.class);
        ((EditText) share.findViewById(R.id.asad_description_edittext)).setText("Worth reading");
        network(false);
        // The share fails offline and is reopened from the cache in the same way.
        done(share);
        again = reopenedAfterARestart();
        network(true);
        done(again);
        // Bob's feed then holds his post, Ann's question and Ann's share, with the share first.
        later(() -> feedOf(bob).length() == 3);
        assertEquals("Worth reading", feedOf(bob).getJSONObject(0).getString("comment"));
        assertEquals(bobs, feedOf(bob).getJSONObject(0).getInt("shared_share_id"));
    }

    // Job 5: an edit that removes the post's video, reopened from the upload cache after a restart, still removes it
    @Test
    public void aFailedEditRemovingTheVideoReopenedAfterARestartStillRemovesIt() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String token = ann.getString("access_token");
        // The post is created with a video sent as Base64 bytes, and the server stores it.
        int mine = api("POST", "/add_share_post", "access_token", token, "comment", "Frist clip",
                "video", java.util.Base64.getEncoder().encodeToString(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))
                .getJSONObject("data").getInt("share_post_id");
        assertFalse(postAs(token, mine).getString("video").isEmpty());
        TabActivity tabs = start(ann);
        openClassPage(token);

        ShareAddDetailActivity edit = editFromFeed(feed(tabs), mine);
        // The first media slot's cancel button removes the post's video from the edit.
        tap(edit, R.id.asad_first_image_cancel);
        ((EditText) edit.findViewById(R.id.asad_description_edittext)).setText("First clip, gone");
        network(false);
        done(edit);
        ShareAddDetailActivity again = reopenedAfterARestart();
        network(true);
        done(again);
        later(() -> "First clip, gone".equals(postAs(token, mine).optString("comment")));
        // After the retry the server keeps no video.
        assertEquals("", postAs(token, mine).getString("video"));
    }

    // Job 5: an edit adding a photo to a post's photo, reopened from the upload cache after a restart and sent again by the feed, keeps both
    @Test
    public void aFailedEditAddingAPhotoIsSentAgainFromTheCacheWithThePhotoThePostHad() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String token = ann.getString("access_token");
        // The post is created with one photo; its stored path is kept to check that the edit keeps
        // it.
        int mine = api("POST", "/add_share_post", "access_token", token, "comment", "One photo",
                "photo", java.util.Base64.getEncoder().encodeToString(new byte[]{1, 2, 3})).getJSONObject("data").getInt("share_post_id");
        String had = postAs(token, mine).getString("photo_dir");
        TabActivity tabs = start(ann);
        openClassPage(token);
        ListView list = feed(tabs);

        ShareAddDetailActivity edit = editFromFeed(list, mine);
        tap(edit, R.id.asad_add_photo_imageview);
        tap(edit, R.id.asad_choose_from_libray_button);
        // Adds a 60 by 40 photo next to the photo the post already had.
        AppDriver.pickPhoto(edit, 60, 40);
        ((EditText) edit.findViewById(R.id.asad_description_edittext)).setText("Two photos");
        network(false);
        done(edit);
        done(reopenedAfterARestart());   // still offline: it fails again and stays in the feed

        network(true);
        // Back online, the retry from the failed row sends the edit from the cache.
        row(list, -2).reuploadTv.performClick();
        later(() -> "Two photos".equals(postAs(token, mine).optString("comment")));
        JSONObject sent = postAs(token, mine);
        // The first photo is still the one the post had, and the new photo is stored as a separate
        // file.
        assertEquals(had, sent.getString("photo_dir"));
        assertTrue(sent.getString("photo_dir_second").contains("/files/") && !sent.getString("photo_dir_second").equals(had));
    }

    // Job 6: the post screen's own checks
    @Test
    public void anEmptyPostAndATooLongRecordingGiveTheirMessagesAndSendNothing() throws Exception {
        TabActivity tabs = signIn("Ann");
        ShareAddDetailActivity screen = writePost(feed(tabs));
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("   ");
        done(screen);
        assertEquals("Please write something to post.", dialogText());
        assertFalse(screen.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(screen, R.id.asad_add_sound_imageview);
        // Recording is started but not stopped, so done is refused.
        tap(screen, R.id.cr_recording_button_container);
        Files.write(new File(Utils.getRecordingFilepath("recording_share") + ".segment").toPath(), new byte[]{1, 2, 3});
        done(screen);
        assertEquals("Please finish the recording first.", dialogText());

        // At 295 seconds the recording still runs and the message is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(295));
        assertEquals("Please finish the recording first.", dialogText());
        // Ten more seconds passes the five-minute limit (300 seconds), and the message changes to
        // the limit notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Sound is limited to 5 minutes", dialogText());
        assertFalse(screen.isFinishing());
        // After everything has settled, nothing has reached the server.
        AppDriver.settle();
        assertEquals(0, feedOf(pref.getToken()).length());
    }
}
