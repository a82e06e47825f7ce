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

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.build.BuildAddReviewActivity;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Build;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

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

    /** Signs in a new account (a student), starts the app from the launcher and returns its tabs. */
    private ActivityController<TabActivity> launch(String name, boolean guideSeen) throws Exception {
        pref.setUserData(register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1));
        pref.setInitialSharePostGuideSeen(guideSeen);
        open(MainActivity.class, new Intent());
        return Robolectric.buildActivity(TabActivity.class, AppDriver.started(TabActivity.class)).setup();
    }

    /** Signs in a new account that has seen the first-post guide and opens the app at its feed. */
    private TabActivity signInToFeed(String name) throws Exception {
        return launch(name, true).get();
    }

    /** The post's fields as its writer's app gets them (get_share_by_post_id). */
    private static JSONObject postAsSeenBy(String token, int id) {
        try {
            return api("GET", "/get_share_by_post_id", "access_token", token, "share_post_id", String.valueOf(id)).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ListView feedList(TabActivity tabs) {
        return (ListView) tabs.findViewById(R.id.fsl_main_list);
    }

    /** The position of the post (or build) with this id in the feed's adapter, or -1. */
    private static int position(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException e) {   // the guide row's item is the first useful expression
                continue;
            }
            if (item instanceof Share && ((Share) item).getShareId() == id || item instanceof Build && ((Build) item).getBuildId() == id)
                return i;
        }
        return -1;
    }

    /** Scrolls the feed down to the first row holding a view with this id and returns that view. */
    private static View scrollTo(ListView list, int viewId) {
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                found[0] = list.findViewById(viewId);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the post (or build) with this id in the feed, scrolls to it and returns its row. */
    private static SharePostContainer shown(ListView list, int id) {
        idleUntil(() -> position(list, id) >= 0);
        int at = position(list, id);
        list.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        return (SharePostContainer) list.getChildAt(at - list.getFirstVisiblePosition()).getTag();
    }

    @Test
    public void feedShowsTheNoticeTodaysBuildAndPostsPagesAtTheEndAndPullsOnResume() throws Exception {
        Backend.notice("Welcome", "Say hello to the class");
        String bob = account("Bob");
        int first = post(bob, "comment", "Hello from Bob");
        for (int i = 2; i <= 11; i++) post(bob, "comment", "Post " + i);
        int build = post(bob, "post_type", "2", "comment", "I go to school by bus.", "theme", "Travel");
        ActivityController<TabActivity> app = launch("Ann", false);
        TabActivity tabs = app.get();
        ListView list = feedList(tabs);

        // The first-post guide hides the posts until it is tapped.
        assertEquals("Welcome", ((TextView) scrollTo(list, R.id.cn_title_textview)).getText().toString());
        View guide = scrollTo(list, R.id.cipg_content_imageview);
        assertEquals(-1, position(list, build));
        guide.performClick();

        SharePostContainer buildRow = shown(list, build);
        assertTrue(buildRow.descriptionTv.getText().toString().startsWith("I go to school by bus."));
        assertEquals("Bob", shown(list, first + 10).nameTv.getText().toString());
        assertEquals(-1, position(list, first));
        list.setSelection(list.getAdapter().getCount() - 1);
        shown(list, first);

        int later = post(bob, "comment", "Back again");
        app.pause().resume();
        assertEquals("Bob", shown(list, later).nameTv.getText().toString());
    }

    @Test
    public void likeAndUnlikeAPostAndABuildAndSeeWhoLiked() throws Exception {
        String bob = account("Bob");
        int share = post(bob, "comment", "Like me");
        int build = post(bob, "post_type", "2", "comment", "It is raining today.", "theme", "Weather");
        TabActivity tabs = signInToFeed("Ann");
        ListView list = feedList(tabs);

        shown(list, share).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, share).optInt("like_count") == 1);
        assertEquals("1", shown(list, share).likedBt.getText().toString());
        shown(list, share).likedBt.performClick();
        WhoLikedActivity who = follow(WhoLikedActivity.class);
        ListView likers = (ListView) who.findViewById(R.id.awl_main_list);
        idleUntil(() -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
        assertEquals("Ann", ((JSONObject) likers.getAdapter().getItem(0)).getString("name"));

        shown(list, share).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, share).optInt("like_count") == 0);

        shown(list, build).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, build).optInt("like_count") == 1);
        idleUntil(() -> shown(list, build).likedBt.getText().toString().equals("1"));
        shown(list, build).likedBt.performClick();
        assertEquals("build_id", AppDriver.started(WhoLikedActivity.class).getStringExtra("key"));
        shown(list, build).likeBt.performClick();
        idleUntil(() -> postAsSeenBy(bob, build).optInt("like_count") == 0);
    }

    /** Comments as the account with this token (the post's comment list, get_share_reply). */
    private static JSONArray comments(String token, int post) {
        try {
            return api("GET", "/get_share_reply", "access_token", token, "share_post_id", String.valueOf(post)).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int comment(String token, int post, String... fields) throws Exception {
        String[] params = new String[fields.length + 4];
        params[0] = "access_token";
        params[1] = token;
        params[2] = "share_post_id";
        params[3] = String.valueOf(post);
        System.arraycopy(fields, 0, params, 4, fields.length);
        return api("POST", "/add_share_reply", params).getJSONObject("data").getInt("reply_id");
    }

    /** Opens the post from its feed row's comment button. */
    private ShareDetailActivity openPost(ListView feed, int post) {
        shown(feed, post).commentBt.performClick();
        return follow(ShareDetailActivity.class);
    }

    /** The comment row (list position 1..n) of the post screen, on screen. */
    private static View commentRow(ShareDetailActivity detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        idleUntil(() -> list.getAdapter().getCount() > position);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void openAPostWithItsCommentsAndABuildAndReplyToTheBuildByTextAndVoice() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        int share = post(bob, "comment", "What did you do today?");
        comment(cy, share, "comment", "I studied.");
        int build = post(bob, "post_type", "2", "comment", "I like apples.", "theme", "Food & Restaurant");
        TabActivity tabs = signInToFeed("Ann");
        ListView feed = feedList(tabs);

        ShareDetailActivity detail = openPost(feed, share);
        View row = commentRow(detail, 1);
        assertEquals("Cy I studied.", ((TextView) row.findViewById(R.id.cr_content_textview)).getText().toString());

        shown(feed, build).commentBt.performClick();
        BuildDetailActivity buildScreen = follow(BuildDetailActivity.class);
        buildScreen.findViewById(R.id.abd_write_button).performClick();
        BuildAddReviewActivity reply = follow(BuildAddReviewActivity.class);
        ((EditText) reply.findViewById(R.id.abar_comment_edittext)).setText("Me too.");
        reply.findViewById(R.id.abar_write_button).performClick();
        idleUntil(reply::isFinishing);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        buildScreen.findViewById(R.id.abd_write_button).performClick();
        BuildAddReviewActivity voice = follow(BuildAddReviewActivity.class);
        voice.findViewById(R.id.cr_recording_button_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(new File(Utils.getRecordingFilepath("recording_lecture") + ".segment").toPath(), new byte[]{1, 2, 3});
        voice.findViewById(R.id.cr_done_button).performClick();
        idleUntil(voice::isFinishing);

        JSONArray replies = api("GET", "/get_build_reply", "access_token", bob, "build_id", String.valueOf(build)).getJSONArray("data");
        assertEquals("Me too.", replies.getJSONObject(0).getString("comment"));
        assertTrue(replies.getJSONObject(1).getString("sound_dir").contains("/files/"));
    }

    @Test
    public void followACommentsWriterFromItsActions() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        int share = post(bob, "comment", "Who wants to talk?");
        comment(cy, share, "comment", "Me!");
        TabActivity tabs = signInToFeed("Ann");
        ShareDetailActivity detail = openPost(feedList(tabs), share);
        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        list.performItemClick(commentRow(detail, 1), 1, 1);
        AppDriver.tapInDialog("Follow");
        idleUntil(() -> comments(pref.getToken(), share).optJSONObject(0).optInt("is_following") == 1);
    }

    /** Answers the screen that the activity started for a result with what the screen set. */
    private static void returnResult(Activity from, Intent request, Activity screen) {
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Types at the end of the field, as the keyboard does. */
    private static void type(EditText field, String text) {
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionStart(), text);
    }

    /** A photo file on the device, as the gallery hands it on. */
    private static Intent pickedPhoto(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "photo.png", file.getPath(), true));
        return new Intent().putParcelableArrayListExtra("images", images);
    }

    /** Records a voice clip with the screen's record button: the microphone's file is what the host records. */
    private static void record(Activity screen, int recordButton) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(new File(Utils.getRecordingFilepath("recording_lecture") + ".segment").toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void commentWithTextAndATagThenAPhotoAVoiceClipAndAReply() throws Exception {
        String bob = account("Bob"), cy = account("Cy");
        account("Dee");
        int share = post(bob, "comment", "Tell me about your weekend.");
        int cys = comment(cy, share, "comment", "I went hiking.");
        TabActivity tabs = signInToFeed("Ann");
        ShareDetailActivity detail = openPost(feedList(tabs), share);
        EditText msg = (EditText) detail.findViewById(R.id.asd_msg_edittext);
        View postButton = detail.findViewById(R.id.asd_post_button);

        // An empty comment has no post button.
        assertEquals(View.GONE, postButton.getVisibility());
        type(msg, "Thanks ");
        assertEquals(View.VISIBLE, postButton.getVisibility());
        type(msg, "@");
        AppDriver.tapInDialog("OK");
        Intent tagRequest = AppDriver.started(TagFriendClassActivity.class);
        TagFriendClassActivity tag = open(TagFriendClassActivity.class, tagRequest);
        ((EditText) tag.findViewById(R.id.atfc_search_edittext)).setText("De");
        RecyclerView people = (RecyclerView) tag.findViewById(R.id.atfc_main_list);
        idleUntil(() -> people.getChildCount() == 1);
        people.getChildAt(0).performClick();
        returnResult(detail, tagRequest, tag);
        assertEquals("Thanks Dee ", msg.getText().toString());
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 2);
        JSONObject tagged = comments(bob, share).getJSONObject(1);
        assertEquals("Thanks Dee", tagged.getString("comment"));
        assertEquals("3", tagged.getString("tagged_user_ids"));
        assertEquals("7,3", tagged.getString("tagged_user_ranges"));
        idleUntil(() -> msg.getText().length() == 0 && postButton.getVisibility() == View.GONE);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.asd_camera_button).performClick();
        shadowOf(detail).receiveResult(AppDriver.started(ImageSelectActivity.class), Activity.RESULT_OK, pickedPhoto(detail));
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 3);
        assertTrue(comments(bob, share).getJSONObject(2).getString("photo_dir").contains("/files/"));

        record(detail, R.id.asd_record_imagebutton);
        detail.findViewById(R.id.asd_recording_layout_done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 4);
        assertTrue(comments(bob, share).getJSONObject(3).getString("sound_dir").contains("/files/"));

        ListView list = (ListView) detail.findViewById(R.id.asd_main_list);
        list.performItemClick(commentRow(detail, 1), 1, 1);
        AppDriver.tapInDialog("Reply");
        assertEquals("Cy ", msg.getText().toString());
        type(msg, "Sounds fun!");
        postButton.performClick();
        idleUntil(() -> comments(bob, share).length() == 5);
        JSONObject reply = comments(bob, share).getJSONObject(1);
        assertEquals("Sounds fun!", reply.getString("comment"));
        assertEquals(cys, reply.getInt("top_reply_id"));
        assertEquals("Cy", reply.getString("reply_user_name"));
    }
}
