/*
 * Drives the app's feed, post screen and media rows end to end under Robolectric, against a local
 * backend that is started once for all tests. Each test first creates accounts, posts, comments,
 * classes and other content through backend API calls. It then signs a student in by writing
 * preferences, opens MainActivity and builds the TabActivity that MainActivity started, so the
 * first feed load already holds that content. Tests then click views, answer started screens by
 * hand, and check both what the screen shows and what the backend returns, polling with idleUntil
 * where the app works asynchronously. Helpers find a feed row by post id, lay lists out, and build
 * request parameters as name, value pairs after the access token.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.item;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.pickedPhoto;
import static com.wellanex.onthego.AppDriver.position;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import com.wellanex.onthego.share.ShareReviewEditActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.text.Spanned;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import android.widget.SeekBar;
import org.robolectric.shadows.util.DataSource;
import com.wellanex.onthego.general.VideoPlayingActivity;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import android.text.style.ClickableSpan;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.InstructorListActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.HowToUseActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareAddReviewActivity;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.studyflow.notebook.StudyflowNotebookActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import java.util.HashMap;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.build.BuildAddReviewActivity;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;

import onthego.backend.Backend;

/**
 * Runs under Robolectric, so activities, views, the main looper and permissions are simulated on
 * the JVM and are moved forward by hand with shadowOf(...).idle(), idleFor or idleUntil.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Preferences of the app under test, made fresh for each test. launch writes the signed-in
     * user and the guide flag here before any activity starts, and tests read the signed-in token
     * back with getToken.
     */
    private UserPref pref;

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, so every test shares one running backend. The offline
        // test stops it and starts it again in a finally block, so the tests after it still have a
        // server.
        Backend.start();
    }

    @Before
    public void reset() {
        // Runs before each test; the preference handle is rebuilt after AppDriver.reset rather
        // than kept from the previous test.
        AppDriver.reset();
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** Makes an account and returns its access token. */
    private static String account(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Posts as the account with this token and returns the new post's id. */
    private static int post(String token, String... fields) throws Exception {
        // The token pair goes first and the caller's pairs follow: post(t, "comment", "Hi") sends
        // [access_token, t, comment, Hi]. Fields must come in name, value order, so an odd count
        // leaves a name without a value.
        String[] params = new String[fields.length + 2];
        params[0] = "access_token";
        params[1] = token;
        System.arraycopy(fields, 0, params, 2, fields.length);
        // The new id is read from data.share_post_id; if the answer lacks either key,
        // getJSONObject or getInt throws and the test fails at this setup step.
        JSONObject answer = api("POST", "/add_share_post", params);
        return answer.getJSONObject("data").getInt("share_post_id");
    }

    /** Signs in a new account (a student), starts the app from the launcher and returns its tabs. */
    private ActivityController<TabActivity> launch(String name, boolean guideSeen) throws Exception {
        // Registers first, then hands the register answer, which carries the access token, to the
        // overload that signs it in.
        return launch(register(name.toLowerCase() + "@mail.example", name, "password1"), guideSeen);
    }

    /** Signs in this registered account (a student) and starts the app from the launcher. */
    private ActivityController<TabActivity> launch(JSONObject user, boolean guideSeen) throws Exception {
        // user_type 1 marks the account as a student. The preferences must hold the user before
        // MainActivity opens, because the TabActivity intent used below is the one MainActivity
        // starts for a signed-in user.
        pref.setUserData(user.put("user_type", 1));
        // False keeps the first-post guide in the feed, which the first test relies on; true lets
        // the posts show at once.
        pref.setInitialSharePostGuideSeen(guideSeen);
        open(MainActivity.class, new Intent());
        // TabActivity is built from the intent MainActivity started, and setup takes it through
        // create, start, post-create, resume and visible, so the feed begins loading before this
        // returns.
        return Robolectric.buildActivity(TabActivity.class, AppDriver.started(TabActivity.class)).setup();
    }

    /** Signs in a new account that has seen the first-post guide and opens the app at its feed. */
    private TabActivity signInToFeed(String name) throws Exception {
        // Only the activity is returned, so callers cannot pause or resume it; the first test
        // keeps the controller from launch for that.
        return launch(name, true).get();
    }

    /** The post's fields as its writer's app gets them (get_share_by_post_id). */
    private static JSONObject postAsSeenBy(String token, int id) {
        try {
            // The post is read with the given token, so fields such as like_count, is_following
            // and check_notebook are as that account sees them.
            return api("GET", "/get_share_by_post_id", "access_token", token, "share_post_id", String.valueOf(id)).getJSONObject("data");
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError so this call can sit inside the
            // lambda conditions given to idleUntil.
            throw new AssertionError(e);
        }
    }

    /**
     * The feed is the ListView fsl_main_list inside the tab activity; the notice, guide, build and
     * post rows all live in it.
     */
    private static ListView feedList(TabActivity tabs) {
        return (ListView) tabs.findViewById(R.id.fsl_main_list);
    }

    /** Scrolls the feed down to the first row holding a view with this id and returns that view. */
    private static View scrollTo(ListView list, int viewId) {
        // A one-slot array lets the lambda store the view it finds, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        idleUntil(() -> {
            // Each row is selected in turn and the looper idled so the ListView lays out the rows
            // around it. The loop stops at the first row that yields the view, so with several
            // matches the one nearest the top wins.
            for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                found[0] = list.findViewById(viewId);
            }
            // False when no row holds the view yet, so the whole pass runs again, for example
            // after more rows have loaded.
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the post (or build) with this id in the feed, scrolls to it and returns its row. */
    private static SharePostContainer shown(ListView list, int id) {
        // The row view's tag is its SharePostContainer holder, which exposes the row's buttons,
        // text views and its Share object.
        return (SharePostContainer) rowView(list, id).getTag();
    }

    /**
     * Waits for the post with this id to reach the adapter, scrolls to it and returns the row's
     * view as it is on screen.
     */
    private static View rowView(ListView list, int id) {
        // position gives -1 until the adapter holds the id, so this waits for the row to load, for
        // example after a resume pulls a new post.
        idleUntil(() -> position(list, id) >= 0);
        int at = position(list, id);
        list.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the views on screen, not an adapter position: with the
        // row at position 7 and position 5 the first visible, the row is child 2.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** A tap, then the main looper runs (ButterKnife takes no second tap until it has). */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // that has no handler.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes a class owned by the account with this token; returns its id. */
    private static int makeClass(String token, String name) throws Exception {
        // The class id comes from data.id of the /class answer; tests pass it to posts as
        // class_ids[] or compare it with tagged_class_ids.
        return api("POST", "/class", "access_token", token, "name", name).getJSONObject("data").getInt("id");
    }

    /**
     * Numeric user id from /v1.3/get_me_info, needed where the app passes user ids, such as
     * MessageActivity's user_id extra and tagged_user_ids.
     */
    private static int userId(String token) throws Exception {
        return api("GET", "/v1.3/get_me_info", "access_token", token).getJSONObject("data").getInt("user_id");
    }

    /**
     * Eleven ordinary posts and a build are made before Ann launches with the first-post guide
     * unseen. The notice shows first, the guide holds the posts back until tapped, the newest show
     * at once, the oldest only after scrolling to the end, and a post made after launch only after
     * a pause and resume.
     */
    @Test
    public void feedShowsTheNoticeTodaysBuildAndPostsPagesAtTheEndAndPullsOnResume() throws Exception {
        Backend.notice("Welcome", "Say hello to the class");
        String bob = account("Bob");
        int first = post(bob, "comment", "Hello from Bob");
        // Ten more posts, numbered 2 to 11. With ids handed out in order, the last has id first +
        // 10, which the test expects on the first page while first waits for the next page.
        for (int i = 2; i <= 11; i++) post(bob, "comment", "Post " + i);
        // post_type 2 makes a build, which also carries a theme, instead of an ordinary post.
        int build = post(bob, "post_type", "2", "comment", "I go to school by bus.", "theme", "Travel");
        ActivityController<TabActivity> app = launch("Ann", false);
        TabActivity tabs = app.get();
        ListView list = feedList(tabs);

        // The first-post guide hides the posts until it is tapped.
        assertEquals("Welcome", ((TextView) scrollTo(list, R.id.cn_title_textview)).getText().toString());
        // The guide row is found by its image view. While it shows, the build has no adapter
        // position (-1), and a click on the image lets the posts in.
        View guide = scrollTo(list, R.id.cipg_content_imageview);
        assertEquals(-1, position(list, build));
        guide.performClick();

        SharePostContainer buildRow = shown(list, build);
        // startsWith, because the row may show more text after the build's sentence.
        assertTrue(buildRow.descriptionTv.getText().toString().startsWith("I go to school by bus."));
        assertEquals("Bob", shown(list, first + 10).nameTv.getText().toString());
        // The oldest post is not loaded yet. Selecting the adapter's last row leads to the next
        // page being loaded, and shown then waits until that post arrives.
        assertEquals(-1, position(list, first));
        list.setSelection(list.getAdapter().getCount() - 1);
        shown(list, first);

        int later = post(bob, "comment", "Back again");
        // Pausing and resuming the same TabActivity makes the feed fetch again, which brings in
        // the post made after launch.
        app.pause().resume();
        assertEquals("Bob", shown(list, later).nameTv.getText().toString());
    }

    /**
     * A like is checked on the backend, on the row's liked count and in the liker list of
     * WhoLikedActivity. The build's liker list is started with key build_id instead.
     */
    @Test
    public void likeAndUnlikeAPostAndABuildAndSeeWhoLiked() throws Exception {
        String bob = account("Bob");
        int share = post(bob, "comment", "Like me");
        int build = post(bob, "post_type", "2", "comment", "It is raining today.", "theme", "Weather");
        TabActivity tabs = signInToFeed("Ann");
        ListView list = feedList(tabs);

        shown(list, share).likeBt.performClick();
        // The like reaches the backend asynchronously, so the post is polled as Bob sees it until
        // like_count is 1.
        idleUntil(() -> postAsSeenBy(bob, share).optInt("like_count") == 1);
        // likedBt shows the like count as text and, when tapped, opens the list of likers.
        assertEquals("1", shown(list, share).likedBt.getText().toString());
        shown(list, share).likedBt.performClick();
        WhoLikedActivity who = follow(WhoLikedActivity.class);
        ListView likers = (ListView) who.findViewById(R.id.awl_main_list);
        // The adapter is null until the liker list first loads, so both conditions are checked
        // before getItem.
        idleUntil(() -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
        assertEquals("Ann", ((JSONObject) likers.getAdapter().getItem(0)).getString("name"));

        // A second tap on likeBt of a liked post unlikes it, bringing like_count back to 0.
        shown(list, share).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, share).optInt("like_count") == 0);

        shown(list, build).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, build).optInt("like_count") == 1);
        // The row's count changes only after the server answers, so its text is polled instead of
        // asserted once.
        idleUntil(() -> shown(list, build).likedBt.getText().toString().equals("1"));
        shown(list, build).likedBt.performClick();
        // For a build, the extra named key holds build_id, which tells the liker screen what kind
        // of id it was given.
        assertEquals("build_id", AppDriver.started(WhoLikedActivity.class).getStringExtra("key"));
        shown(list, build).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, build).optInt("like_count") == 0);
        AppDriver.assertSentOverTls();
    }

    /** Comments as the account with this token (the post's comment list, get_share_reply). */
    private static JSONArray comments(String token, int post) {
        // Comments come in the server's order, which pinning and replies change. Each entry is as
        // the token's account sees it, for example is_following for the comment's writer.
        try {
            return api("GET", "/get_share_reply", "access_token", token, "share_post_id", String.valueOf(post)).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int comment(String token, int post, String... fields) throws Exception {
        // Like post, but with the post id pair after the token: comment(t, 5, "comment", "Hi")
        // sends [access_token, t, share_post_id, 5, comment, Hi].
        String[] params = new String[fields.length + 4];
        params[0] = "access_token";
        params[1] = token;
        params[2] = "share_post_id";
        params[3] = String.valueOf(post);
        System.arraycopy(fields, 0, params, 4, fields.length);
        // Returns data.reply_id, which tests later compare with the top_reply_id and reply_id
        // fields.
        return api("POST", "/add_share_reply", params).getJSONObject("data").getInt("reply_id");
    }

    /** Opens the post from its feed row's comment button. */
    private ShareDetailActivity openPost(ListView feed, int post) {
        // commentBt on the feed row opens the post screen, and follow hands back that
        // ShareDetailActivity.
        shown(feed, post).commentBt.performClick();
        return follow(ShareDetailActivity.class);
    }

    /** The comment row (list position 1..n) of the post screen, on screen. */
    private static View commentRow(ShareDetailActivity detail, int position) {
        // Position 0 is the post itself, whose more button is found there, and comments start at
        // 1.
        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        // Waits until the adapter holds more rows than the position asked for, such as getCount()
        // > 2 for the second comment.
        idleUntil(() -> list.getAdapter().getCount() > position);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Converts the adapter position to an on-screen child index, as rowView does.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs a step on the app's main thread; a screen that freezes (never gives the thread back) fails the test. */
    @SuppressWarnings("deprecation")
    private static <T> T unfrozen(java.util.function.Supplier<T> step) {
        // The watchdog stops this thread, so the step has to run on the thread that calls
        // unfrozen.
        Thread main = Thread.currentThread();
        // A daemon timer, so a pending watchdog never keeps the JVM alive once the tests end.
        java.util.Timer watchdog = new java.util.Timer(true);
        // Fires 30 seconds after scheduling; the step must hand the thread back before then.
        watchdog.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                main.stop();   // an endless loop ignores interrupts; idleUntil's own deadline is never reached
            }
        }, 30000);
        try {
            return step.get();
        } catch (ThreadDeath frozen) {
            // Thread.stop shows up in this thread as ThreadDeath. Turning it into an
            // AssertionError reports a frozen screen as an ordinary test failure.
            throw new AssertionError("the screen froze for 30 s", frozen);
        } finally {
            // Cancelled however the step ends, so a finished step cannot be stopped later by a
            // leftover timer.
            watchdog.cancel();
        }
    }

    /**
     * The post screen and its comment list are built under the 30-second watchdog. Then a build
     * reply is written once without the microphone and once with it, and the backend is checked
     * for one text reply and one voice reply, in that order.
     */
    @Test
    public void openAPostWithItsCommentsAndABuildAndReplyToTheBuildByTextAndVoice() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        int share = post(bob, "comment", "What did you do today?");
        comment(cy, share, "comment", "I studied.");
        comment(cy, share, "comment", "Ask @studyhall.example or visit studyhall.example");
        int build = post(bob, "post_type", "2", "comment", "I like apples.", "theme", "Food & Restaurant");
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        // A link twice, the first after '@', no longer freezes the comment list; the cut takes the other copy.
        ShareDetailActivity detail = unfrozen(() -> openPost(feed, share));
        View row = unfrozen(() -> commentRow(detail, 1));
        assertEquals("Cy I studied.", ((TextView) row.findViewById(R.id.cr_content_textview)).getText().toString());
        // The second comment shows only up to the second copy of the address: the trailing
        // "studyhall.example" is dropped, leaving "Cy Ask @studyhall.example or visit ".
        assertEquals("Cy Ask @studyhall.example or visit ", commentText(detail, 2));

        shown(feed, build).commentBt.performClick();
        BuildDetailActivity buildScreen = follow(BuildDetailActivity.class);
        buildScreen.findViewById(R.id.abd_write_button).performClick();
        BuildAddReviewActivity reply = follow(BuildAddReviewActivity.class);
        // Without the microphone permission, record only asks for it: no recording shows, and no Play to crash on.
        tap(reply.findViewById(R.id.cr_recording_button_container));
        tap(reply.findViewById(R.id.cr_recording_button_container));
        // The progress bar and the play control both stay hidden after the two taps, so the post
        // below sends text only.
        assertEquals(View.GONE, reply.findViewById(R.id.cr_progress_bar).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.cr_play_button_container).getVisibility());
        ((EditText) reply.findViewById(R.id.abar_comment_edittext)).setText("Me too.");
        // The reply screen finishes after posting, so isFinishing is polled.
        reply.findViewById(R.id.abar_write_button).performClick();
        idleUntil(reply::isFinishing);

        // With RECORD_AUDIO granted, the same record button now records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        buildScreen.findViewById(R.id.abd_write_button).performClick();
        BuildAddReviewActivity voice = follow(BuildAddReviewActivity.class);
        voice.findViewById(R.id.cr_recording_button_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three bytes written to the recording path plus ".segment" give the recording content to
        // send.
        Files.write(new File(Utils.getRecordingFilepath("recording_lecture") + ".segment").toPath(), new byte[]{1, 2, 3});
        // Done sends the recording as a voice reply.
        voice.findViewById(R.id.cr_done_button).performClick();
        idleUntil(voice::isFinishing);

        // Replies are read as Bob: index 0 is the text reply and index 1 the voice reply, whose
        // sound_dir points under the backend's /files/.
        JSONArray replies = api("GET", "/get_build_reply", "access_token", bob, "build_id", String.valueOf(build)).getJSONArray("data");
        assertEquals("Me too.", replies.getJSONObject(0).getString("comment"));
        assertTrue(replies.getJSONObject(1).getString("sound_dir").contains("/files/"));
    }

    /**
     * Tapping a comment row opens its actions, and Follow makes Ann follow the comment's writer.
     * This is read back as is_following on that comment through Ann's token.
     */
    @Test
    public void followACommentsWriterFromItsActions() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        int share = post(bob, "comment", "Who wants to talk?");
        comment(cy, share, "comment", "Me!");
        TabActivity tabs = signInToFeed("Ann");
        ShareDetailActivity detail = openPost(feedList(tabs), share);
        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        // performItemClick(view, position, id) with position 1 picks the first comment; position 0
        // would be the post.
        list.performItemClick(commentRow(detail, 1), 1, 1);
        AppDriver.tapInDialog("Follow");
        idleUntil(() -> comments(pref.getToken(), share).optJSONObject(0).optInt("is_following") == 1);
    }

    /** Answers the screen that the activity started for a result with what the screen set. */
    private static void returnResult(Activity from, Intent request, Activity screen) {
        // The opened screen set its own result, so its code and intent are read from its shadow
        // and delivered to the starting activity as if that screen had finished.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Types at the end of the field, as the keyboard does. */
    private static void type(EditText field, String text) {
        // Moving the cursor to the end first puts the insert after the existing text and lets the
        // field's text watchers see an insertion, as with typing. setText would replace everything
        // instead.
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionStart(), text);
    }

    /** Records a voice clip with the screen's record button: the microphone's file is what the host records. */
    private static void record(Activity screen, int recordButton) throws Exception {
        // Granting the microphone first makes the record button record instead of only asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three bytes at the recording path plus ".segment" give the clip content to send.
        Files.write(new File(Utils.getRecordingFilepath("recording_lecture") + ".segment").toPath(), new byte[]{1, 2, 3});
    }

    /**
     * Covers the post screen's comment box in order: tags picked after typing @, a photo after the
     * storage permission, a denied camera, a cancelled and a kept voice clip, a threaded reply,
     * and a tag broken by a deletion. The backend's comment list grows by one per post, and the
     * count is polled each time.
     */
    @Test
    public void commentWithTextTaggingAPersonAndAClassThenAPhotoAVoiceClipAndAReply() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        // Dee exists only to be found by the tag search, so her token is not kept.
        account("Dee");
        int club = makeClass(bob, "Chess Club");
        int share = post(bob, "comment", "Tell me about your weekend.");
        int cys = comment(cy, share, "comment", "I went hiking.");
        TabActivity tabs = signInToFeed("Ann");
        ShareDetailActivity detail = openPost(feedList(tabs), share);
        EditText msg = (EditText) detail.findViewById(R.id.asd_msg_edittext);
        View postButton = detail.findViewById(R.id.asd_post_button);

        // An empty comment has no post button.
        assertEquals(View.GONE, postButton.getVisibility());
        // Any typed text makes the post button appear.
        type(msg, "Thanks ");
        assertEquals(View.VISIBLE, postButton.getVisibility());
        // Typing @ brings up a dialog, and OK starts the tag search screen for a result.
        type(msg, "@");
        AppDriver.tapInDialog("OK");
        Intent tagRequest = AppDriver.started(TagFriendClassActivity.class);
        // The started intent is opened by hand, and that same intent goes to returnResult later so
        // the result answers this request.
        TagFriendClassActivity tag = open(TagFriendClassActivity.class, tagRequest);
        RecyclerView people = (RecyclerView) tag.findViewById(R.id.atfc_main_list);
        idleUntil(() -> people.getChildCount() > 1);   // the screen's own first load (everyone) is in before a search replaces it
        ((EditText) tag.findViewById(R.id.atfc_search_edittext)).setText("De");
        // Searching "De" narrows the list to one row, Dee's.
        idleUntil(() -> people.getChildCount() == 1);
        people.getChildAt(0).performClick();
        returnResult(detail, tagRequest, tag);
        // The picked name replaces the @ and is followed by a space: "Thanks " + "Dee ".
        assertEquals("Thanks Dee ", msg.getText().toString());
        type(msg, "@");
        AppDriver.tapInDialog("OK");
        Intent classRequest = AppDriver.started(TagFriendClassActivity.class);
        TagFriendClassActivity classTag = open(TagFriendClassActivity.class, classRequest);
        RecyclerView found = (RecyclerView) classTag.findViewById(R.id.atfc_main_list);
        // The same steps pick a class; after searching "Chess" the one row left is Chess Club.
        idleUntil(() -> found.getChildCount() > 1);
        ((EditText) classTag.findViewById(R.id.atfc_search_edittext)).setText("Chess");
        idleUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        returnResult(detail, classRequest, classTag);
        assertEquals("Thanks Dee Chess Club ", msg.getText().toString());
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 2);
        JSONObject tagged = comments(bob, share).getJSONObject(1);
        // The stored comment has lost its trailing space, and the ranges below index into this
        // trimmed text.
        assertEquals("Thanks Dee Chess Club", tagged.getString("comment"));
        assertEquals("3", tagged.getString("tagged_user_ids"));
        // Ranges are start,length in the comment: "Thanks " is 7 characters, so Dee starts at 7
        // and runs 3.
        assertEquals("7,3", tagged.getString("tagged_user_ranges"));
        assertEquals(String.valueOf(club), tagged.getString("tagged_class_ids"));
        // "Chess Club" starts after "Thanks Dee ", at 11, and is 10 characters long.
        assertEquals("11,10", tagged.getString("tagged_class_ranges"));
        // A posted comment clears the field and hides the post button again.
        idleUntil(() -> msg.getText().length() == 0 && postButton.getVisibility() == View.GONE);

        // The gallery asks for storage first; granted, it opens
        detail.findViewById(R.id.asd_camera_button).performClick();
        // After the camera tap above, the storage request it made is read here. The test grants
        // the permissions and answers that request itself, as a user would in the system dialog.
        ShadowActivity.PermissionsRequest storage = shadowOf(detail).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] granted = new int[storage.requestedPermissions.length];   // all PERMISSION_GRANTED
        // Passing back the request's own code and permissions lets the activity match the answer
        // to its request, after which it starts the image picker.
        detail.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, granted);
        // The picker's answer is a 40 by 40 photo made by pickedPhoto, which the post button then
        // sends as a photo comment.
        shadowOf(detail).receiveResult(AppDriver.started(ImageSelectActivity.class), Activity.RESULT_OK, pickedPhoto(detail, "photo.png", 40, 40));
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 3);
        assertTrue(comments(bob, share).getJSONObject(2).getString("photo_dir").contains("/files/"));
        idleUntil(() -> postButton.getVisibility() == View.GONE); // the app has its answer too

        // Glass notes from the post, with the camera denied: the camera is not asked for again
        pref.setLocationMessageSeen(true);
        // showUser asks for the camera permission, and the denial is delivered on the next line.
        detail.showUser();
        ShadowActivity.PermissionsRequest camera = shadowOf(detail).getLastRequestedPermission();
        detail.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new permission request was made after the denial.
        assertSame(camera, shadowOf(detail).getLastRequestedPermission());

        // A cancelled recording records no more, up to and past its time limit
        record(detail, R.id.asd_record_imagebutton);
        // The X button cancels the clip that record started.
        detail.findViewById(R.id.asd_recording_layout_x_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(430));
        // After 430 simulated seconds the recording timer is still hidden, so the cancelled clip
        // never started again.
        assertEquals(View.GONE, detail.findViewById(R.id.cr_recording_timer).getVisibility());

        record(detail, R.id.asd_record_imagebutton);
        // Done keeps the clip, which the post button then sends as a voice comment.
        detail.findViewById(R.id.asd_recording_layout_done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 4);
        assertTrue(comments(bob, share).getJSONObject(3).getString("sound_dir").contains("/files/"));

        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        // Reply on Cy's comment puts "Cy " into the field and threads the next comment under that
        // comment.
        list.performItemClick(commentRow(detail, 1), 1, 1);
        AppDriver.tapInDialog("Reply");
        assertEquals("Cy ", msg.getText().toString());
        type(msg, "Sounds fun!");
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 5);
        // The reply is listed right after its parent, at index 1, with top_reply_id naming Cy's
        // comment and reply_user_name naming Cy.
        JSONObject reply = comments(bob, share).getJSONObject(1);
        assertEquals("Sounds fun!", reply.getString("comment"));
        assertEquals(cys, reply.getInt("top_reply_id"));
        assertEquals("Cy", reply.getString("reply_user_name"));

        // A selection deleted from inside the tag to past its end breaks the tag: its rest is cut
        // and the post tags no one.
        idleUntil(() -> msg.getText().length() == 0);
        // The field was cleared by the reply's post, and "Hi " then "@" start a fresh tag for Dee.
        type(msg, "Hi ");
        type(msg, "@");
        AppDriver.tapInDialog("OK");
        Intent againRequest = AppDriver.started(TagFriendClassActivity.class);
        TagFriendClassActivity again = open(TagFriendClassActivity.class, againRequest);
        RecyclerView everyone = (RecyclerView) again.findViewById(R.id.atfc_main_list);
        idleUntil(() -> everyone.getChildCount() > 1);
        ((EditText) again.findViewById(R.id.atfc_search_edittext)).setText("De");
        idleUntil(() -> everyone.getChildCount() == 1);
        everyone.getChildAt(0).performClick();
        returnResult(detail, againRequest, again);
        type(msg, "there");
        assertEquals("Hi Dee there", msg.getText().toString());
        // Worked case: with "Hi Dee there" and 4..8 selected, the delete removes "ee t", leaving
        // "Hi Dhere". The app then removes the tag's remaining "D", giving "Hi here".
        msg.setSelection(4, 8);
        msg.getText().delete(msg.getSelectionStart(), msg.getSelectionEnd());
        // 100 ms of looper time lets the app's reaction to the edit run before the text is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Hi here", msg.getText().toString());
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 6);
        JSONObject untagged = null;
        // The new comment's index is not assumed, since replies sort under their parent, so the
        // loop finds it by its text.
        for (int i = 0; i < 6; i++) {
            if (comments(bob, share).getJSONObject(i).getString("comment").equals("Hi here")) {
                untagged = comments(bob, share).getJSONObject(i);
            }
        }
        // An empty tagged_user_ids shows the broken tag was dropped. If no comment matched,
        // untagged is still null and this line throws.
        assertEquals("", untagged.getString("tagged_user_ids"));
        AppDriver.assertSentOverTls();
    }

    /**
     * On an open post, the post button follows whether the field has text. On a post limited to a
     * class Ann is not in, the camera tap gets a members-only dialog, the emoticon picker stays
     * shut and no comment reaches the backend.
     */
    @Test
    public void anEmptyCommentHasNoPostButtonAndOnlyClassMembersComment() throws Exception {
        String bob = account("Bob");
        int open = post(bob, "comment", "Open to all");
        int club = makeClass(bob, "Chess Club");
        // class_ids[] limits commenting to members of Bob's Chess Club, which Ann never joins;
        // with is_public 1 the post still shows in her feed.
        int members = post(bob, "comment", "For the club", "class_ids[]", String.valueOf(club), "is_public", "1");
        TabActivity tabs = signInToFeed("Ann");
        ShareDetailActivity detail = openPost(feedList(tabs), open);
        EditText msg = (EditText) detail.findViewById(R.id.asd_msg_edittext);
        type(msg, "x");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.asd_post_button).getVisibility());
        // Clearing the text hides the button again.
        msg.setText("");
        assertEquals(View.GONE, detail.findViewById(R.id.asd_post_button).getVisibility());

        ShareDetailActivity classPost = openPost(feedList(tabs), members);
        classPost.findViewById(R.id.asd_camera_button).performClick();
        assertEquals("Only members can post reviews.", AppDriver.dialogText());
        // The emoticon button is tapped too, yet its input view stays hidden for a non-member.
        tap(classPost.findViewById(R.id.asd_add_emoticon));
        assertEquals(View.GONE, classPost.findViewById(R.id.asd_emoticon_input_view).getVisibility());
        assertEquals(0, comments(bob, members).length());
    }

    /** The RecyclerView's children once it holds at least this many. */
    private static RecyclerView laidOut(View root, int id, int atLeast) {
        // The list is looked up under root, which may be the list itself, since findViewById also
        // matches the view it is called on.
        RecyclerView list = (RecyclerView) root.findViewById(id);
        idleUntil(() -> {
            // A RecyclerView creates its children during layout, so each check forces a measure
            // and a layout at exactly 480 by 800 before counting.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() >= atLeast;
        });
        return list;
    }

    /** Lays the list out until a view with this id shows in it, and returns that view. */
    private static View inList(RecyclerView list, int viewId) {
        // Like laidOut, but this stops once a view with the id exists anywhere below the list. The
        // assignment inside the condition keeps the view from the passing check.
        View[] found = new View[1];
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return (found[0] = list.findViewById(viewId)) != null;
        });
        return found[0];
    }

    /**
     * Ann's emoticon comment 203 is edited to 105 from the first genre, and 105 is made a
     * favourite. A new comment then previews 105 from the favourites, is cancelled, and 203 is
     * posted from the second genre.
     */
    @Test
    public void commentWithAnEmoticonFromAGenreAndFromTheFavouritesAndChangeOne() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String bob = account("Bob");
        int share = post(bob, "comment", "Send me a smile");
        // Ann's own emoticon comment, made before launch, so the post screen lists it at position
        // 1.
        comment(ann.getString("access_token"), share, "emoticon", "203");
        TabActivity tabs = launch(ann, true).get();
        ShareDetailActivity detail = openPost(feedList(tabs), share);
        // The emoticon picker starts hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.asd_emoticon_input_view).getVisibility());

        // An emoticon comment is changed by choosing another emoticon, here made a favourite too.
        commentAction(detail, 1, "Edit");
        // Edit on the emoticon comment opens ShareReviewEditActivity, which has its own picker and
        // preview.
        ShareReviewEditActivity edit = follow(ShareReviewEditActivity.class);
        View editPicker = edit.findViewById(R.id.asre_emoticon_input_view);
        // Genre child 1 is the first genre, since child 0 is the favourites, as used further down.
        tap(laidOut(editPicker, R.id.ves_genre_selection_view, 4).getChildAt(1));   // the first genre
        // Waits for at least eight emoticons and takes the fifth (child 4), which the preview then
        // names Emoticon 105.
        tap(laidOut(editPicker, R.id.ves_emoticon_selection_view, 8).getChildAt(4).findViewById(R.id.cp_main_imageview));
        View editPreview = edit.findViewById(R.id.asre_preview);
        assertEquals("Emoticon 105", ((TextView) editPreview.findViewById(R.id.vep_emoticon_name_textview)).getText().toString());
        tap(editPreview.findViewById(R.id.vep_favorite_imageview));
        // Tapping the preview's emoticon image sends the change, after which the backend's first
        // comment reads emoticon_id 105.
        tap(editPreview.findViewById(R.id.vep_emoticon_imageview));
        idleUntil(() -> comments(bob, share).optJSONObject(0).optInt("emoticon_id") == 105);

        // The favourites hold it; a new comment takes one from a genre.
        tap(detail.findViewById(R.id.asd_add_emoticon));
        View picker = detail.findViewById(R.id.asd_emoticon_input_view);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Child 0 is the favourites, which now hold only the emoticon starred above.
        tap(laidOut(picker, R.id.ves_genre_selection_view, 4).getChildAt(0));   // the favourites
        RecyclerView favourites = laidOut(picker, R.id.ves_emoticon_selection_view, 1);
        assertEquals(1, favourites.getAdapter().getItemCount());
        tap(favourites.getChildAt(0).findViewById(R.id.cp_main_imageview));
        View preview = detail.findViewById(R.id.asd_emoticon_preview);
        assertEquals("Emoticon 105", ((TextView) preview.findViewById(R.id.vep_emoticon_name_textview)).getText().toString());
        // Cancel hides the preview without posting anything.
        tap(preview.findViewById(R.id.vep_cancel_input));
        assertEquals(View.GONE, preview.getVisibility());

        // Child 2 is the second genre, whose third emoticon (child 2) the preview names Emoticon
        // 203.
        tap(laidOut(picker, R.id.ves_genre_selection_view, 4).getChildAt(2));   // the second genre
        tap(laidOut(picker, R.id.ves_emoticon_selection_view, 8).getChildAt(2).findViewById(R.id.cp_main_imageview));
        assertEquals("Emoticon 203", ((TextView) preview.findViewById(R.id.vep_emoticon_name_textview)).getText().toString());
        tap(preview.findViewById(R.id.vep_emoticon_imageview));
        // The new emoticon comment is the second in the list, after the edited one.
        idleUntil(() -> comments(bob, share).length() == 2);
        assertEquals(203, comments(bob, share).getJSONObject(1).getInt("emoticon_id"));
    }

    /**
     * Text of the comment row at this list position, with the writer's name first.
     */
    private static String commentText(ShareDetailActivity detail, int position) {
        return ((TextView) commentRow(detail, position).findViewById(R.id.cr_content_textview)).getText().toString();
    }

    /** Opens the actions of the comment at this list position and taps one. */
    private static void commentAction(ShareDetailActivity detail, int position, String action) {
        // A click on the row as a user tap would make it, then the named action in the dialog that
        // opens.
        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        list.performItemClick(commentRow(detail, position), position, position);
        AppDriver.tapInDialog(action);
    }

    /**
     * Ann owns the class post and writes the first comment, and Cy writes the second. Cy's comment
     * is liked and pinned; Ann's is sent to the notebook, edited and deleted. Each step is checked
     * through the comment list as Cy sees it.
     */
    @Test
    public void likePinSendToNotebookEditAndDeleteComments() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String me = ann.getString("access_token"), cy = account("Cy");
        int club = makeClass(me, "Grammar Club");
        int share = post(me, "comment", "Questions welcome", "class_ids[]", String.valueOf(club), "is_public", "1");
        int mine = comment(me, share, "comment", "Mine");
        int cys = comment(cy, share, "comment", "Pin me");
        TabActivity tabs = launch(ann, true).get();
        ShareDetailActivity detail = openPost(feedList(tabs), share);

        // Row 2 is Cy's comment, after Ann's at row 1, so its like shows at backend index 1.
        tap(commentRow(detail, 2).findViewById(R.id.cr_like_imageview));
        idleUntil(() -> comments(cy, share).optJSONObject(1).optInt("like_count") == 1);

        commentAction(detail, 2, "Pin To Top");
        // Pinning moves Cy's comment to the front of the server's list.
        idleUntil(() -> comments(cy, share).optJSONObject(0).optInt("reply_id") == cys);
        // The screen reloads in the new order, so row 2 becomes Ann's comment, which the next
        // actions use.
        idleUntil(() -> commentText(detail, 2).startsWith("Ann"));

        commentAction(detail, 2, "Send To Notebook");
        // Send To Notebook starts AddMySentenceActivity with the comment's text as the original
        // extra.
        assertEquals("Mine", AppDriver.started(AddMySentenceActivity.class).getStringExtra("original"));

        commentAction(detail, 2, "Edit");
        ShareAddReviewActivity edit = follow(ShareAddReviewActivity.class);
        ((EditText) edit.findViewById(R.id.asar_comment_edittext)).setText("Mine, edited");
        // Done is a menu item of the edit screen, so it is clicked through the activity's shadow.
        shadowOf(edit).clickMenuItem(R.id.mar_done);
        idleUntil(() -> comments(cy, share).optJSONObject(1).optString("comment").equals("Mine, edited"));

        commentAction(detail, 2, "Delete");
        AppDriver.tapInDialog("OK");
        // One comment remains, and it is Cy's pinned one.
        idleUntil(() -> comments(cy, share).length() == 1);
        assertEquals(cys, comments(cy, share).getJSONObject(0).getInt("reply_id"));
        assertTrue(mine > 0);
    }

    /** Opens the feed row's "more" sheet and taps one of its actions. */
    private static void more(ListView feed, int post, String action) {
        // topMore is the row's more button; tapInDialog answers the sheet it opens.
        tap(shown(feed, post).topMore);
        AppDriver.tapInDialog(action);
    }

    /**
     * Bob's post offers Follow, Save, Report, Send Message and Share. Ann's own class post offers
     * Send To Study Notes, Edit and Delete. Each toggle is checked on the row's Share object and
     * then on the backend.
     */
    @Test
    public void moreSheetSavesFollowsReportsSharesMessagesEditsDeletesAndSendsToStudyNotes() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String me = ann.getString("access_token"), bob = account("Bob");
        int club = makeClass(me, "Idiom Club");
        int bobs = post(bob, "comment", "Nice to meet you");
        int own = post(me, "comment", "Break a leg", "class_ids[]", String.valueOf(club));
        TabActivity tabs = launch(ann, true).get();
        ListView feed = feedList(tabs);

        more(feed, bobs, "Follow");
        // The row's Share object changes only after the backend answers, so it is polled before
        // the backend is read directly.
        idleUntil(() -> shown(feed, bobs).share.isFollowing());
        assertEquals(1, postAsSeenBy(me, bobs).getInt("is_following"));
        more(feed, bobs, "Unfollow");
        idleUntil(() -> !shown(feed, bobs).share.isFollowing());
        assertEquals(0, postAsSeenBy(me, bobs).getInt("is_following"));
        more(feed, bobs, "Save Post");
        idleUntil(() -> shown(feed, bobs).share.isUserAddedNotebook());
        assertEquals(1, postAsSeenBy(me, bobs).getInt("check_notebook"));
        more(feed, bobs, "UnSave Post");
        idleUntil(() -> !shown(feed, bobs).share.isUserAddedNotebook());
        assertEquals(0, postAsSeenBy(me, bobs).getInt("check_notebook"));
        more(feed, bobs, "Report");
        // The expected dialog text is the app's own string resource, so the check follows its
        // wording.
        String reported = RuntimeEnvironment.getApplication().getString(R.string.report_success);
        idleUntil(() -> reported.equals(AppDriver.dialogText()));
        more(feed, bobs, "Send Message");
        // The message screen gets Bob's user id, looked up through get_me_info.
        assertEquals(userId(bob), AppDriver.started(MessageActivity.class).getIntExtra("user_id", 0));
        more(feed, bobs, "Share This Post");
        // Sharing passes the post as sharingShare, while Edit below passes it as share.
        assertEquals(bobs, ((Share) AppDriver.started(ShareAddDetailActivity.class).getParcelableExtra("sharingShare")).getShareId());

        more(feed, own, "Send To Study Notes");
        // Success shows as a toast, not as a dialog.
        idleUntil(() -> "Successfully Sent".equals(ShadowToast.getTextOfLatestToast()));
        more(feed, own, "Edit");
        assertEquals(own, ((Share) AppDriver.started(ShareAddDetailActivity.class).getParcelableExtra("share")).getShareId());
        more(feed, own, "Delete");
        AppDriver.tapInDialog("Cancel");   // nothing is deleted before it is confirmed
        AppDriver.settle();
        // After Cancel the backend still returns the post.
        assertEquals(own, postAsSeenBy(me, own).getInt("share_post_id"));
        more(feed, own, "Delete");
        AppDriver.tapInDialog("OK");
        // After OK the row leaves the adapter, and the backend then answers with a null data
        // field.
        idleUntil(() -> position(feed, own) == -1);
        assertTrue(api("GET", "/get_share_by_post_id", "access_token", me, "share_post_id", String.valueOf(own)).isNull("data"));
    }

    /**
     * The same actions from the post screen, whose row 0 holds csp_top_more. Deleting Ann's own
     * post there asks first and then closes the screen.
     */
    @Test
    public void thePostScreensMoreSheetSavesFollowsReportsAndDeletesAfterConfirming() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String me = ann.getString("access_token"), bob = account("Bob");
        int bobs = post(bob, "comment", "Good morning");
        int own = post(me, "comment", "Good night");
        TabActivity tabs = launch(ann, true).get();
        ListView feed = feedList(tabs);

        ShareDetailActivity detail = openPost(feed, bobs);
        tap(commentRow(detail, 0).findViewById(R.id.csp_top_more));
        AppDriver.tapInDialog("Save Post");
        idleUntil(() -> postAsSeenBy(me, bobs).optInt("check_notebook") == 1);
        tap(commentRow(detail, 0).findViewById(R.id.csp_top_more));
        AppDriver.tapInDialog("Follow");
        idleUntil(() -> postAsSeenBy(me, bobs).optInt("is_following") == 1);
        tap(commentRow(detail, 0).findViewById(R.id.csp_top_more));
        AppDriver.tapInDialog("Report");
        String reported = RuntimeEnvironment.getApplication().getString(R.string.report_success);
        idleUntil(() -> reported.equals(AppDriver.dialogText()));

        ShareDetailActivity mine = openPost(feed, own);
        tap(commentRow(mine, 0).findViewById(R.id.csp_top_more));
        // Delete asks first, and the OK on the next line deletes the post.
        AppDriver.tapInDialog("Delete");
        AppDriver.tapInDialog("OK");
        idleUntil(mine::isFinishing);
        assertTrue(api("GET", "/get_share_by_post_id", "access_token", me, "share_post_id", String.valueOf(own)).isNull("data"));
    }

    /**
     * Encodes an 8 by 8 ARGB bitmap as PNG, where the quality of 100 has no effect because PNG is
     * lossless, and returns it as standard Base64 for the photo field.
     */
    private static String pngBase64() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * One post per media kind. The photo opens the image pager, whose save writes one file into
     * Pictures under APP_NAME and inserts it into a captured MediaStore. The other rows start
     * their screens or the sound service with the expected extras.
     */
    @Test
    public void mediaShowsAndSavesPhotosPlaysSoundAndOpensVideoYoutubePanoAndLinkScreens() throws Exception {
        String bob = account("Bob");
        int photo = post(bob, "comment", "My cat", "photo", pngBase64());
        int video = post(bob, "comment", "My trip", "video", "AQID");
        int link = post(bob, "comment", "Read this", "link", "http://www.example.com/page", "preview_title", "Example page");
        int sound = post(bob, "comment", "Listen", "sound", "AQID");
        int youtube = post(bob, "comment", "Watch", "youtube_id", "abcdefghijk");
        int pano = post(bob, "comment", "All around", "photo", "AQID", "is_pano", "1");
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        // The photo sits in mainIv's first image view, and the tap starts ShowImagesActivity with
        // a list of one photo.
        tap(shown(feed, photo).mainIv.findViewById(R.id.vsp_first_imageview));
        Intent photos = AppDriver.started(ShowImagesActivity.class);
        assertEquals(1, ((ArrayList<?>) photos.getSerializableExtra("photos")).size());
        ShowImagesActivity pager = open(ShowImagesActivity.class, photos);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlassJobsTest.Gallery gallery = new GlassJobsTest.Gallery();
        // A Gallery provider is registered under the MediaStore authority, so the save's insert
        // lands in gallery.added.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        tap(pager.findViewById(R.id.asi_save_image_button));
        idleUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.APP_NAME).listFiles();
        // Exactly one non-empty file, and its path is what was inserted as the DATA column.
        assertTrue(saved.length == 1 && saved[0].length() > 0);
        assertEquals(saved[0].getPath(), gallery.added.getAsString(MediaStore.MediaColumns.DATA));

        tap(shown(feed, video).videoV);
        // The video link points to the backend's /files/ storage.
        assertTrue(AppDriver.started(VideoPlayingActivity.class).getStringExtra("link").contains("/files/"));
        tap(shown(feed, link).linkPreview);
        assertEquals("http://www.example.com/page", AppDriver.started(TutorialActivity.class).getStringExtra("url"));

        // Play, seek and pause the voice clip: the service plays what the row asks for and reports its progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(postAsSeenBy(bob, sound).getString("sound_dir")),
                new ShadowMediaPlayer.MediaInfo(125500, 0));
        // The sound's address was given 125500 ms of duration and no load delay above, so the
        // player is ready at once; playButon asks the service to play.
        tap(shown(feed, sound).playButon);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service does not run on its own here, so it is built and started by hand with the
        // intent the row sent.
        Robolectric.buildService(AudioPlayService.class, service).create().startCommand(0, 1);
        // 125500 ms shows as 02:05: the 125 whole seconds are 2 minutes and 5 seconds.
        idleUntil(() -> shown(feed, sound).totalTimeTv.getText().toString().equals("02:05"));
        SeekBar seek = shown(feed, sound).progressBar;
        seek.setProgress(60000);
        // setProgress does not report a user drag, so the listener is called with fromUser true;
        // 60000 ms then shows as 01:00.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        idleUntil(() -> shown(feed, sound).currentTimeTv.getText().toString().equals("01:00"));
        // A second tap pauses, which reaches the service as a broadcast carrying a pause extra.
        tap(shown(feed, sound).playButon);
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("pause")).findFirst().orElse(null);
        assertNotNull(pause);

        tap(shown(feed, youtube).youtubeOverlay);
        assertEquals(youtube, ((Share) AppDriver.started(YoutubePlayerActivity.class).getParcelableExtra("share")).getShareId());

        tap(shown(feed, pano).panoClickOverlay);
        // The pano post carries a photo, so its screen opens with isPhoto true.
        assertTrue(AppDriver.started(PanoDetailActivity.class).getBooleanExtra("isPhoto", false));
    }

    /**
     * A clip that takes one second to load is paused before it loads. Three seconds later no
     * progress has been broadcast, and a further tap gets it playing.
     */
    @Test
    public void aVoiceClipPausedWhileItLoadsStaysPausedUntilPlayedAgain() throws Exception {
        String bob = account("Bob");
        int sound = post(bob, "comment", "Listen", "sound", "AQID");
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(postAsSeenBy(bob, sound).getString("sound_dir")),
                new ShadowMediaPlayer.MediaInfo(125500, 1000));   // the clip takes a second to load
        tap(shown(feed, sound).playButon);
        Intent service;
        do {   // the services the app started at launch come first
            // Each call takes the next queued service intent, so intents are passed over until the
            // one carrying sound_dir.
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.hasExtra("sound_dir"));
        Robolectric.buildService(AudioPlayService.class, service).create().startCommand(0, 1);
        View button = shown(feed, sound).playButon;
        tap(button);   // paused before the clip has loaded
        // Three seconds of looper time take the clip past its one-second load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progressReported());   // nothing plays

        // The next tap plays again, and a progress broadcast follows.
        tap(button);
        idleUntil(FeedJobsTest::progressReported);
    }

    /** Whether the sound service has reported a playing position. */
    private static boolean progressReported() {
        // Any broadcast with the service's BROADCAST_ACTION counts, including ones sent before
        // this call.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AudioPlayService.BROADCAST_ACTION.equals(i.getAction()));
    }

    /** Taps the link over this text in the row's description. */
    private static void tapLink(SharePostContainer row, String text) {
        // The description is a Spanned text with a ClickableSpan over each link or tag.
        Spanned shown = (Spanned) row.descriptionTv.getText();
        int at = shown.toString().indexOf(text);
        // The span over the first character of the text's first occurrence is the one tapped.
        ClickableSpan[] links = shown.getSpans(at, at + 1, ClickableSpan.class);
        // Exactly one span must cover that character.
        assertEquals(1, links.length);
        // onClick is called directly with the description view, as a tap on the span would call
        // it.
        links[0].onClick(row.descriptionTv);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The post tags Dee at 4,3, since "Ask " is four characters, and Book Club at 11,9, since "Ask
     * Dee in " is eleven. It also has a theme, a bare web address and a shared post, and each is
     * tapped with the started screen checked.
     */
    @Test
    public void linksInAPostOpenTheTagTheProfileTheClassTheWebPageAndTheSharedPost() throws Exception {
        String bob = account("Bob"), dee = account("Dee");
        int club = makeClass(bob, "Book Club");
        int first = post(bob, "comment", "The first one");
        int post = post(bob, "comment", "Ask Dee in Book Club or see www.example.com", "theme", "Travel",
                "tagged_user_ids", String.valueOf(userId(dee)), "tagged_user_ranges", "4,3",
                "tagged_class_ids", String.valueOf(club), "tagged_class_ranges", "11,9", "shared_share_id", String.valueOf(first));
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        // The theme shows in the hashtag container, which starts a tag search for Travel.
        tap(rowView(feed, post).findViewById(R.id.csp_hashtag_container));
        assertEquals("Travel", AppDriver.started(TagSearchActivity.class).getStringExtra("tag"));
        tapLink(shown(feed, post), "Dee");
        assertEquals(userId(dee), AppDriver.started(MeActivity.class).getIntExtra("user_id", 0));
        tapLink(shown(feed, post), "Book Club");
        assertNotNull(AppDriver.started(ClassDetailActivity.class).getSerializableExtra("class"));
        tapLink(shown(feed, post), "www.example.com");
        assertEquals("http://www.example.com", AppDriver.started(TutorialActivity.class).getStringExtra("url"));

        // With a shared post, linkPreview opens the post screen for that shared post.
        tap(shown(feed, post).linkPreview);
        Share shared = AppDriver.started(ShareDetailActivity.class).getParcelableExtra("share");
        assertEquals(first, shared.getShareId());
    }

    /**
     * Posts that share a Lingobot, a lecture and a study flow show preview cards, and each card
     * starts its own screen.
     */
    @Test
    public void sharedBotLectureAndFlowCardsOpenTheirScreens() throws Exception {
        String bob = account("Bob");
        // Makes a Lingobot with one question and one answer; data.topic_id is its id.
        int bot = api("POST", "/lingo", "access_token", bob, "title", "Cafe talk", "theme", "Travel", "is_public", "1", "photo", "AQID",
                "level", "1", "type", "0", "tags", "[]", "shared_users", "[]", "shared_classes", "[]",
                "expressions", "[{\"question\":\"Hi\",\"native\":\"\",\"answers\":[{\"answer\":\"Hello\",\"native\":\"\"}]}]")
                .getJSONObject("data").getInt("topic_id");
        // The lecture's id is not read from the answer; shared_lecture_id below is given as 1.
        api("POST", "/add_lecture_post", "access_token", bob, "title", "Phrasal verbs", "comment", "Lesson one");
        int flow = api("POST", "/study_flow", "access_token", bob, "title", "At the airport", "theme", "Travel", "is_public", "1",
                "description", "Check in", "type", "1", "level", "1", "expressions", "[{\"question\":\"Window seat\",\"native\":\"\"}]",
                "shared_users", "[]", "shared_classes", "[]").getJSONObject("data").getInt("id");
        int sharedBot = post(bob, "comment", "Try my bot", "shared_lingo_id", String.valueOf(bot));
        int sharedLecture = post(bob, "comment", "Watch this", "shared_lecture_id", "1");
        int sharedFlow = post(bob, "comment", "Study this", "shared_flow_id", String.valueOf(flow));
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        // A shared bot's card title is the bot's title after "Lingobot: ", while a lecture's card
        // shows its plain title.
        assertEquals("Lingobot: Cafe talk", shown(feed, sharedBot).linkPreview.titleTv.getText().toString());
        tap(shown(feed, sharedBot).linkPreview);
        AppDriver.started(LingoBotSelectionActivity.class);
        assertEquals("Phrasal verbs", shown(feed, sharedLecture).linkPreview.titleTv.getText().toString());
        tap(shown(feed, sharedLecture).linkPreview);
        AppDriver.started(LectureDetailActivity.class);
        tap(shown(feed, sharedFlow).linkPreview);
        AppDriver.started(StudyflowDetailActivity.class);
    }

    /**
     * Depth first: the view itself, then each child in order; only an exact match of the whole
     * text counts.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Ann's private glass pad and study flow and four public bots from Bob fill the guide. The pad
     * list shows My corner, the bot page names Museum second and Airport fourth, and the quick
     * links show the flow's title.
     */
    @Test
    public void theGuideShowsTheUsersPadsAndFlowsAndThreeBots() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        String me = ann.getString("access_token"), bob = account("Bob");
        post(bob, "comment", "Hello");
        // A private pad of Ann's own, which the guide still lists.
        api("POST", "/glass", "access_token", me, "title", "My corner", "comment", "Coffee here", "is_public", "0");
        for (String title : new String[]{"Hotel", "Airport", "Cafe talk", "Museum"})
            api("POST", "/lingo", "access_token", bob, "title", title, "theme", "Travel", "is_public", "1", "photo", "AQID",
                    "level", "1", "type", "0", "tags", "[]", "shared_users", "[]", "shared_classes", "[]",
                    "expressions", "[{\"question\":\"Hi\",\"native\":\"\",\"answers\":[{\"answer\":\"Hello\",\"native\":\"\"}]}]");
        api("POST", "/study_flow", "access_token", me, "title", "At the airport", "theme", "Travel", "is_public", "0",
                "description", "Check in", "type", "1", "level", "1", "expressions", "[{\"question\":\"Window seat\",\"native\":\"\"}]",
                "shared_users", "[]", "shared_classes", "[]");
        TabActivity tabs = launch(ann, true).get();
        // The guide list is found inside a feed row, and item(pages, n) gives the guide page used
        // for each check below.
        RecyclerView pages = (RecyclerView) scrollTo(feedList(tabs), R.id.vsg_guide_recyclerview);

        RecyclerView padList = (RecyclerView) item(pages, 1).findViewById(R.id.cgg_glass_recyclerview);
        assertEquals("My corner", ((TextView) inList(padList, R.id.cgr_title_textview)).getText().toString());
        // The bot page fills in after its own load, so Museum in the second name slot is polled
        // before Airport in the fourth is checked.
        idleUntil(() -> ((TextView) item(pages, 2).findViewById(R.id.clg_second_name_textview)).getText().toString().equals("Museum"));
        assertEquals("Airport", ((TextView) item(pages, 2).findViewById(R.id.clg_fourth_name_textview)).getText().toString());
        RecyclerView quickLinks = (RecyclerView) tabs.findViewById(R.id.vsg_quick_link_recyclerview);
        idleUntil(() -> {
            // Laid out at 480 by 200 on each check so the quick link list creates its children
            // before they are searched.
            quickLinks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            quickLinks.layout(0, 0, 480, 200);
            return showsText(quickLinks, "At the airport");
        });
    }

    /**
     * Picks Intermediate in the level selector and checks eng_level on the backend. Then it
     * follows Cy and excludes Dee in the friend strip, which leaves no recommendations, gives Cy
     * one follower and leaves Dee with none.
     */
    @Test
    public void levelSelectorSetsTheLevelAndTheFriendStripFollowsAndExcludes() throws Exception {
        String cy = account("Cy"), dee = account("Dee");
        post(cy, "comment", "Hi all");   // with no posts and no expressions the guide shows that it loads
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        // The level selector's image is found inside the guide list, which inList lays out.
        tap(inList((RecyclerView) scrollTo(feed, R.id.vsg_guide_recyclerview), R.id.cueslg_select_level_imageview));
        AppDriver.tapInDialog("Intermediate");
        AppDriver.tapInDialog("Done");
        idleUntil(() -> {
            try {
                return api("GET", "/v1.3/get_me_info", "access_token", pref.getToken()).getJSONObject("data")
                        .optString("eng_level").equals("Intermediate");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // scrollTo returns the strip itself, so laidOut finds it as its own root and waits for at
        // least two rows, Cy's and Dee's.
        RecyclerView strip = laidOut(scrollTo(feed, R.id.vfr_friend_listview), R.id.vfr_friend_listview, 2);
        View cyRow = null, deeRow = null;
        // Rows are matched by name because their order is not assumed; a name missing here leaves
        // its row null, and the tap below throws.
        for (int i = 0; i < strip.getChildCount(); i++) {
            String name = ((TextView) strip.getChildAt(i).findViewById(R.id.crf_username_textview)).getText().toString();
            if (name.equals("Cy")) cyRow = strip.getChildAt(i);
            if (name.equals("Dee")) deeRow = strip.getChildAt(i);
        }
        tap(cyRow.findViewById(R.id.crf_follow_textview));
        tap(deeRow.findViewById(R.id.crf_exclude_imageview));
        idleUntil(() -> {
            try {
                return api("GET", "/friend_recommendation", "access_token", pref.getToken()).getJSONArray("data").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, api("GET", "/v1.3/get_me_info", "access_token", cy).getJSONObject("data").getInt("followers"));
        assertEquals(0, api("GET", "/v1.3/get_me_info", "access_token", dee).getJSONObject("data").getInt("followers"));
    }

    /**
     * The header shortcuts open the class list, a new post, Ann's profile and the study notebook.
     * The quick menu's five buttons open theme choice, an SMS invite, instructors, profile editing
     * and the how-to screen, and the last one hides the menu again.
     */
    @Test
    public void headerShortcutsAndTheQuickMenuOpenWhatTheyName() throws Exception {
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);
        tap(scrollTo(feed, R.id.csh_class));
        AppDriver.started(ClassListActivity.class);
        tap(scrollTo(feed, R.id.csh_add_share_container));
        AppDriver.started(ShareAddDetailActivity.class);
        tap(scrollTo(feed, R.id.csh_user_profile_imageview));
        AppDriver.started(MeActivity.class);
        tap(scrollTo(feed, R.id.csh_notebook));
        // The first notebook tap asks first and needs an OK, while the second opens the notebook
        // directly.
        AppDriver.tapInDialog("OK");
        AppDriver.started(StudyflowNotebookActivity.class);
        tap(scrollTo(feed, R.id.csh_notebook));
        AppDriver.started(StudyflowNotebookActivity.class);

        View menu = tabs.findViewById(R.id.fsl_quick_link);
        shadowOf(tabs).clickMenuItem(R.id.mtab_quick_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(tabs.findViewById(R.id.fsl_quick_link_btn1));
        assertEquals(Constants.ThemeChooseType.GENERAL, AppDriver.started(ChooseThemeActivity.class).getSerializableExtra("type"));
        tap(tabs.findViewById(R.id.fsl_quick_link_btn3));
        // The SMS intent is looked for in AppDriver.pending first. If it is not there, the looper
        // runs and the next started activity is taken.
        Intent sms = AppDriver.pending.stream().filter(i -> "sms".equals(i.getScheme())).findFirst().orElse(null);
        shadowOf(Looper.getMainLooper()).idle();
        if (sms == null) sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").contains("http://short-link.example/download"));
        tap(tabs.findViewById(R.id.fsl_quick_link_btn4));
        AppDriver.started(InstructorListActivity.class);
        tap(tabs.findViewById(R.id.fsl_quick_link_btn5));
        // The user extra is a HashMap of Ann's profile, read here by its name key.
        HashMap<?, ?> user = (HashMap<?, ?>) AppDriver.started(EditProfileActivity.class).getSerializableExtra("user");
        assertEquals("Ann", user.get("name"));
        tap(tabs.findViewById(R.id.fsl_quick_link_btn2));
        assertTrue(AppDriver.started(HowToUseActivity.class).getBooleanExtra("new", false));
        assertEquals(View.GONE, menu.getVisibility());
    }

    /**
     * Done is pressed while the clip is still recording, and the reply screen finishes. Simulated
     * time then runs past the recording's limit.
     */
    @Test
    public void aVoiceReplyPostedWhileRecordingStartsNoNewRecordingAtTheTimeLimit() throws Exception {
        int build = post(account("Bob"), "post_type", "2", "comment", "I like apples.", "theme", "Food & Restaurant");
        TabActivity tabs = signInToFeed("Ann");
        shown(feedList(tabs), build).commentBt.performClick();
        follow(BuildDetailActivity.class).findViewById(R.id.abd_write_button).performClick();
        BuildAddReviewActivity voice = follow(BuildAddReviewActivity.class);
        record(voice, R.id.cr_recording_button_container);
        voice.findViewById(R.id.cr_done_button).performClick();   // posted while still recording
        idleUntil(voice::isFinishing);

        // The recording's time limit passes: the microphone is not turned on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(160));
        // The progress bar on the finished screen stays hidden, so no new recording started.
        assertEquals(View.GONE, voice.findViewById(R.id.cr_progress_bar).getVisibility());
    }

    /**
     * Starts with no server and no active network, and looks for the banner holding
     * vna_cancel_network_error among the views added to the window manager rather than in the
     * activity's content.
     */
    @Test
    public void anOfflineStartShowsTheNetworkBanner() throws Exception {
        // Signs in by hand, without launch, so the TabActivity intent can be taken from
        // MainActivity while the backend still runs.
        pref.setUserData(register("ann@mail.example", "Ann", "password1").put("user_type", 1));
        open(MainActivity.class, new Intent());
        Intent tabsIntent = AppDriver.started(TabActivity.class);
        // Stopped only after MainActivity has run; the finally block starts it again for the other
        // tests.
        Backend.stop();
        try {
            ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // With no active network the device looks offline to the app.
            shadowOf(network).setActiveNetworkInfo(null);
            TabActivity tabs = open(TabActivity.class, tabsIntent);
            // The banner is searched for among the views the window manager holds for this
            // activity's window service.
            ShadowWindowManagerImpl windows = Shadow.extract(tabs.getSystemService(Context.WINDOW_SERVICE));
            idleUntil(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.vna_cancel_network_error) != null));
        } finally {
            Backend.start();
        }
    }
}
