/*
 * Robolectric tests that drive the app's notifications tab, its push handling and its chat screens
 * against a backend started in the same process. Each test gets a fresh app state and two newly
 * registered users, Ann and Bob. It seeds data through the backend's HTTP API with `as`, or
 * through `Backend.notify`, then signs Ann in and drives views by hand. It checks which activity
 * was started with which extras, the text of the last dialog, and what the backend then holds. The
 * main looper is idled explicitly after each tap, and `later` moves the clock past the tap guard
 * before the next row tap.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.pickedPhoto;
import static com.wellanex.onthego.AppDriver.register;
import static com.wellanex.onthego.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.wellanex.onthego.lingo.ReviewActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.message.RoomsActivity;
import com.wellanex.onthego.message.SearchFriendActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.fcm.MyFirebaseInstanceIDService;
import com.wellanex.onthego.utils.fcm.MyFirebaseMessagingService;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;


import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * The app's stored user preferences; tests write Ann's user data here to sign her in, and read
     * back the badge count, push key and unread count.
     */
    private UserPref pref;
    /**
     * Registration responses for the two users; `as` reads their access_token and `id` reads their
     * user_id.
     */
    private JSONObject ann, bob;

    /**
     * Runs once for the whole class, before any per-test reset, so every test talks to the same
     * running backend.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void reset() throws Exception {
        // Runs before the users are registered, so both registrations happen after it.
        AppDriver.reset();
        pref = new UserPref(RuntimeEnvironment.getApplication());
        ann = register("ann@mail.example", "Ann", "password1");
        bob = register("bob@mail.example", "Bob", "password1");
    }

    /** Signs Ann in and starts the app from its launcher; returns the tabs it opens. */
    private ActivityController<TabActivity> launch() throws Exception {
        // Parses a copy of Ann's JSON so adding user_type does not change the `ann` object the
        // other helpers use.
        pref.setUserData(new JSONObject(ann.toString()).put("user_type", 1));
        open(MainActivity.class, new Intent());
        // Builds the tabs from the intent MainActivity started; the controller is returned so a
        // test can deliver new intents or pause and destroy the activity.
        return Robolectric.buildActivity(TabActivity.class, started(TabActivity.class)).setup();
    }

    /**
     * Prepends the user's token to the request pairs; for example, `as(bob, "GET", "/follow_user",
     * "follower_id", "5")` sends ["access_token", token, "follower_id", "5"], an array of length 2
     * + 2.
     */
    private static JSONObject as(JSONObject user, String method, String path, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "access_token";
        all[1] = user.getString("access_token");
        System.arraycopy(params, 0, all, 2, params.length);
        return api(method, path, all);
    }

    /**
     * The API helpers take string pairs, so the numeric id is turned into text.
     */
    private static String id(JSONObject user) throws Exception {
        return String.valueOf(user.getInt("user_id"));
    }

    /**
     * Wraps checked exceptions in AssertionError so the method can be called inside `idleUntil`
     * conditions with no throws clause.
     */
    private JSONArray notifications() {
        try {
            return as(ann, "GET", "/v1.4/get_notifications").getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ann's notifications tab, once it shows this many rows (the header row aside). */
    private static ListView notificationTab(TabActivity tabs, int rows) {
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_NOTIFICATION);
        // The list is looked up after the page switch, and the null check keeps the wait condition
        // from failing while it is not yet there.
        ListView list = tabs.findViewById(R.id.fn_main_list);
        idleUntil(() -> list != null && list.getAdapter().getCount() == rows + 1);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
     * that are off screen can still be read.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.cn_content_textview)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes the position as the row id too; the idle afterwards runs whatever the click
        // posted to the main thread.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main looper run (ButterKnife takes the next tap only after that). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog shown last (an AlertDialog's setItems). */
    private static void choose(int which) {
        // Idles first so that a dialog opened by the previous action is shown before it is read as
        // the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tap guard's 200 ms release run. */
    private static void later(long millis) {
        // Moves the main looper's clock forward, which also runs any delayed messages that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Job 7: the notifications tab

    @Test
    public void notificationsTabListsOpensAProfileOrAPostAndDeletes() throws Exception {
        // The follow is created after the reply, and the tab shows it in row 1 above the comment,
        // so rows are listed newest first.
        int post = as(ann, "POST", "/add_share_post", "comment", "My first post").getJSONObject("data").getInt("share_post_id");
        as(bob, "POST", "/add_share_reply", "share_post_id", String.valueOf(post), "comment", "Nice!");
        as(bob, "GET", "/follow_user", "follower_id", id(ann));
        TabActivity tabs = launch().get();

        ListView list = notificationTab(tabs, 2);
        assertEquals("Bob started following you.", rowText(list, 1));
        assertEquals("Bob commented on your post.", rowText(list, 2));

        // Row 1 is the follow, so tapping it opens Bob's profile.
        tap(list, 1);
        assertEquals(bob.getInt("user_id"), started(MeActivity.class).getIntExtra("user_id", 0));
        // The newest notification is the follow, so its is_open flag shows the tap was reported to
        // the backend.
        idleUntil(() -> notifications().optJSONObject(0).optInt("is_open") == 1);
        // 300 ms passes the 200 ms guard, so the next tap is accepted.
        later(300);

        tap(list, 2);
        Share share = started(ShareDetailActivity.class).getParcelableExtra("share");
        assertEquals(post, share.getShareId());
        later(300);

        // Long-presses row 1 through the listener directly; the first dialog item deletes the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        choose(0);
        // A count of 2 is the header plus the single remaining row.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, notifications().length());
        assertEquals("Bob commented on your post.", rowText(list, 1));
    }

    @Test
    public void messageClassAndBotNotificationsOpenTheirScreens() throws Exception {
        // Bob's first message creates the chat room whose id the message notification must carry.
        int room = as(bob, "POST", "/chat", "user_id", id(ann), "message", "Hi Ann").getInt("room_id");
        int klass = as(bob, "POST", "/class", "name", "Trains Club").getJSONObject("data").getInt("id");
        // The three notifications go from Bob to Ann; since rows are newest first, type 20 ends up
        // in row 1, 15 in row 2, 12 in row 3, and the chat message in row 4.
        Backend.notify(ann.getInt("user_id"), 12, bob.getInt("user_id"), klass, "invited you to Trains Club.");
        Backend.notify(ann.getInt("user_id"), 15, bob.getInt("user_id"), klass, "declined your request.");
        Backend.notify(ann.getInt("user_id"), 20, bob.getInt("user_id"), 7, "reviewed your bot.");
        TabActivity tabs = launch().get();
        ListView list = notificationTab(tabs, 4);

        // Rows are tapped from oldest to newest, each followed by a 300 ms wait so the guard lets
        // the next tap through.
        tap(list, 4);
        Intent chat = started(MessageActivity.class);
        assertEquals(room, chat.getIntExtra("room_id", 0));
        assertEquals("Bob", chat.getStringExtra("name"));
        later(300);
        tap(list, 3);
        // Type 12 opens the class detail for the class id it carries.
        assertEquals(klass, ((OTGClass) started(ClassDetailActivity.class).getSerializableExtra("class")).getId());
        later(300);
        tap(list, 2);
        started(ClassListActivity.class);
        later(300);
        tap(list, 1);
        // Type 20 opens a review screen whose topic has the id passed as the notification's
        // target, here 7.
        assertEquals(7, ((Topic) started(ReviewActivity.class).getSerializableExtra("topic")).getId());
    }

    @Test
    public void theTapGuardIsReleasedForATypeWithNoScreenAGonePostAndAFailedRequest() throws Exception {
        // The post is deleted after Bob's reply, so the comment notification points to a post that
        // no longer exists.
        int post = as(ann, "POST", "/add_share_post", "comment", "Soon gone").getJSONObject("data").getInt("share_post_id");
        as(bob, "POST", "/add_share_reply", "share_post_id", String.valueOf(post), "comment", "Hi");
        as(bob, "GET", "/follow_user", "follower_id", id(ann));
        as(ann, "GET", "/delete_share_post", "share_post_id", String.valueOf(post));
        // Target 0 with type 24; in this list it is row 1, the follow is row 2 and the comment row
        // 3.
        Backend.notify(ann.getInt("user_id"), 24, bob.getInt("user_id"), 0, "did something.");
        TabActivity tabs = launch().get();
        ListView list = notificationTab(tabs, 3);

        // Row 1 opens no screen, and row 2 is tapped with no wait; its profile opening shows the
        // guard was released at once.
        tap(list, 1);
        tap(list, 2);
        started(MeActivity.class);
        later(300);

        // The comment row's post is gone, so the app shows a dialog instead of a screen, and the
        // profile tap afterwards shows the guard is free again.
        tap(list, 3);
        idleUntil(() -> "Oops, the post was removed.".equals(dialogText()));
        later(300);
        tap(list, 2);
        started(MeActivity.class);
        later(300);

        // With the post lookup failing, a tap on the comment row must still release the guard for
        // the following tap.
        Backend.down("/get_share_by_post_id", true);
        tap(list, 3);
        AppDriver.settle();
        later(300);
        tap(list, 2);
        started(MeActivity.class);
    }

    // Job 8: a push message

    /** Hands the push service a data message as the Firebase SDK does, and returns the notification it shows. */
    private static Notification push(String payload, String msg) {
        // Clears earlier notifications so the first one listed afterwards comes from this push.
        manager().cancelAll();
        Intent message = new Intent().putExtra("from", "sender").putExtra("payload", payload).putExtra("msg", msg);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(manager()).getAllNotifications();
        // Returns null when the service showed nothing, which the silent-push test compares
        // against.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent tapped(Notification notification) {
        // The shadow exposes the intent wrapped by the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A home screen that shows launcher badges (one that ShortcutBadger serves), installed on the device. */
    private static void installLauncher() {
        // Registers a home activity and a receiver for both badge-update actions, so the badge
        // library sees a launcher it supports.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        pm.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
        ComponentName badges = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(badges);
        IntentFilter update = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        update.addAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
        pm.addIntentFilterForReceiver(badges, update);
    }

    /** The count that the app last sent to the launcher's badge, or -1. */
    private static int launcherBadge() {
        // Scans broadcasts from the newest back; `endsWith` matches both action names, and
        // String.valueOf turns a null action into text that does not match.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (String.valueOf(sent.get(i).getAction()).endsWith("BADGE_COUNT_UPDATE")) return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void aPushShowsANotificationThatOpensItsScreenAndCountsTheBadge() throws Exception {
        // The launcher is installed first so that the badge broadcasts below are sent at all.
        installLauncher();
        as(bob, "GET", "/follow_user", "follower_id", id(ann));
        ActivityController<TabActivity> running = launch();
        TabActivity tabs = running.get();

        // A type 21 push from Bob, with 0 for post and comment; the test expects it to open Bob's
        // profile.
        Notification n = push("{\"type\":21,\"post_id\":0,\"comment_id\":0,\"created_by\":" + id(bob) + "}", "Bob started following you.");
        assertEquals("SCHOOOL", shadowOf(n).getContentTitle());
        assertEquals("Bob started following you.", shadowOf(n).getContentText());
        // The notifications tab title carries the unread count in brackets.
        assertEquals("Notifications (1)", ((TabLayout) tabs.findViewById(R.id.at_tab_layout))
                .getTabAt(TabActivity.TAB_NOTIFICATION).getText().toString());
        assertEquals(1, pref.getBadgeCount());
        assertEquals(1, launcherBadge());
        // While the tabs are running, the notification targets TabActivity, and delivering it as a
        // new intent opens Bob's profile.
        Intent intent = tapped(n);
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        running.newIntent(intent);
        assertEquals(bob.getInt("user_id"), started(MeActivity.class).getIntExtra("user_id", 0));

        // With the app closed, a chat push opens the chat through the launcher.
        running.pause().stop().destroy();
        JSONObject sent = as(bob, "POST", "/chat", "user_id", id(ann), "message", "Hi Ann");
        // For type 10 the post_id field carries the chat room id.
        Notification chat = push("{\"type\":10,\"post_id\":" + sent.getInt("room_id") + ",\"created_by\":" + id(bob) + "}", "Bob sent you a message.");
        Intent launcher = tapped(chat);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Badge and unread counts build up across both pushes, from 1 to 2.
        assertEquals(2, pref.getBadgeCount());
        assertEquals(2, launcherBadge());
        assertEquals(2, pref.getUnreadNoti());
        // Replays the start path: MainActivity with the notification's intent, then TabActivity
        // from what it started, which goes on to the chat room.
        open(MainActivity.class, launcher);
        open(TabActivity.class, started(TabActivity.class));
        assertEquals(sent.getInt("room_id"), started(MessageActivity.class).getIntExtra("room_id", 0));

        // Opening the tabs clears the badge.
        assertEquals(0, pref.getBadgeCount());
        assertEquals(0, launcherBadge());
    }

    @Test
    public void theInstanceIdIsKeptAndSilentUnreadableAndType11PushesShowNothing() throws Exception {
        // Starting the instance-ID service stores the current token as the push key.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref.getPushKey());
        // Ann is signed in first, so nothing shown below comes from a missing session.
        launch();
        // A silent payload, one that is not JSON, and type 11 each produce no notification and
        // leave the badge at 0.
        assertEquals(null, push("{\"silent\":true,\"type\":21}", "quiet"));
        assertEquals(null, push("not json", "broken"));
        assertEquals(null, push("{\"type\":11}", "eleven"));
        assertEquals(0, pref.getBadgeCount());
    }

    // Job 9: messages

    private static RecyclerView messages(MessageActivity chat) {
        return chat.findViewById(R.id.am_message_listview);
    }

    /** The text of the message row at this adapter position (0 is the newest), or null. */
    private static String messageText(MessageActivity chat, int position) {
        RecyclerView list = messages(chat);
        // Returns null while that position has no laid-out holder, so callers poll until the row
        // appears.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.cm_message_textview)).getText().toString();
    }

    /** The messages between the two, newest first, as the user's app gets them. */
    private static JSONArray chat(JSONObject user, JSONObject with) {
        try {
            // Queried as `user`, so the result shows what that side of the chat receives.
            return as(user, "GET", "/chat", "user_id", id(with)).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chatFromTheRoomsListWithANewFriendAndPolling() throws Exception {
        // Bob following Ann gives her a friend to find in the search.
        as(bob, "GET", "/follow_user", "follower_id", id(ann));
        TabActivity tabs = launch().get();
        shadowOf(tabs).clickMenuItem(R.id.mtab_messages);
        RoomsActivity rooms = follow(RoomsActivity.class);
        shadowOf(rooms).clickMenuItem(R.id.mmr_add);
        SearchFriendActivity search = follow(SearchFriendActivity.class);
        RecyclerView friends = search.findViewById(R.id.asf_friend_listview);
        ((EditText) search.findViewById(R.id.asf_search_edittext)).setText("BO");
        idleUntil(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).performClick();
        MessageActivity chat = follow(MessageActivity.class);
        assertEquals("Bob", chat.getTitle().toString());

        View send = chat.findViewById(R.id.am_send_button);
        // The send button is hidden while no text has been typed.
        assertEquals(View.GONE, send.getVisibility());
        ((EditText) chat.findViewById(R.id.am_msg_edittext)).setText("Hello Bob");
        send.performClick();
        // Waits on the backend first, then on the screen, so a failed send and a slow refresh fail
        // at different checks.
        idleUntil(() -> chat(bob, ann).length() == 1);
        assertEquals("Hello Bob", chat(bob, ann).getJSONObject(0).getString("message"));
        // Lets delayed work of up to 700 ms run before the row is checked.
        later(700);
        idleUntil(() -> "Hello Bob".equals(messageText(chat, 0)));

        // Bob's reply reaches Ann's open chat only through polling; each check advances the clock
        // by 1600 ms so the poll can fire, and the newest message is expected at position 0.
        as(bob, "POST", "/chat", "user_id", id(ann), "message", "Hi Ann!");
        idleUntil(() -> {
            later(1600);
            return "Hi Ann!".equals(messageText(chat, 0)) && "Hello Bob".equals(messageText(chat, 1));
        });

        int klass = as(bob, "POST", "/class", "name", "Trains Club").getJSONObject("data").getInt("id");
        // Ann applies to the class, and Bob then posts in it, using the class id as the room id.
        as(ann, "POST", "/class/" + klass + "/application");
        as(bob, "POST", "/chat", "room_id", String.valueOf(klass), "message", "Welcome!");
        RoomsActivity again = open(RoomsActivity.class, new Intent());
        RecyclerView list = again.findViewById(R.id.ar_message_list_view);
        // The class room is listed first because it holds the newest message, and Bob's room
        // second.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Class Trains Club", ((TextView) list.getChildAt(0).findViewById(R.id.cmr_name_textview)).getText().toString());
        assertEquals("Welcome!", ((TextView) list.getChildAt(0).findViewById(R.id.cmr_message_textview)).getText().toString());
        View room = list.getChildAt(1);
        assertEquals("Bob", ((TextView) room.findViewById(R.id.cmr_name_textview)).getText().toString());
        assertEquals("Hi Ann!", ((TextView) room.findViewById(R.id.cmr_message_textview)).getText().toString());
        room.findViewById(R.id.cmr_container).performClick();
        assertEquals("Bob", started(MessageActivity.class).getStringExtra("name"));
        AppDriver.settle(); // a next-page load still on its way would put the archived room back
        // A long press on the room and the first dialog item remove it from the list, leaving one
        // room.
        room.findViewById(R.id.cmr_container).performLongClick();
        choose(0);
        idleUntil(() -> list.getChildCount() == 1);
        AppDriver.assertSentOverTls();
    }

    @Test
    public void sendAPhotoAVoiceNoteAndAnEmoticon() throws Exception {
        // Opens the chat with Bob directly from intent extras, without going through the rooms
        // list.
        MessageActivity chat = open(MessageActivity.class, signedIn()
                .putExtra("user_id", bob.getInt("user_id")).putExtra("name", "Bob"));

        // The permissions are granted up front, so the camera and recorder go ahead without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.am_camera_button);
        // Returns a 40x30 picked photo as the result of the image picker the camera button
        // started.
        shadowOf(chat).receiveResult(started(ImageSelectActivity.class), Activity.RESULT_OK, pickedPhoto(chat, "photo.png", 40, 30));
        click(chat, R.id.am_send_button);
        idleUntil(() -> chat(bob, ann).length() == 1);
        assertTrue(chat(bob, ann).getJSONObject(0).getString("photo_dir").contains("/files/"));

        click(chat, R.id.am_record_imagebutton);
        click(chat, R.id.cr_recording_button_container);
        // Writes three bytes at the recording path plus ".segment" before Done is tapped, so the
        // recording has content to send.
        Files.write(new File(Utils.getRecordingFilepath("message_recording") + ".segment").toPath(), new byte[]{1, 2, 3});
        click(chat, R.id.cr_done_button);
        idleUntil(() -> chat(bob, ann).length() == 2);
        assertTrue(chat(bob, ann).getJSONObject(0).getString("sound_dir").contains("/files/"));

        click(chat, R.id.am_add_emoticon);
        // Genre 1 is picked rather than 0, and the first emoticon in its grid is tapped; tapping
        // the preview then sends it.
        RecyclerView genres = chat.findViewById(R.id.ves_genre_selection_view);
        idleUntil(() -> genres.getChildCount() > 1);
        genres.getChildAt(1).performClick();
        RecyclerView grid = chat.findViewById(R.id.ves_emoticon_selection_view);
        idleUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.cp_main_imageview).performClick();
        click(chat, R.id.vep_emoticon_imageview);
        idleUntil(() -> chat(bob, ann).length() == 3);
        JSONObject emoticon = chat(bob, ann).getJSONObject(0);
        // The sent emoticon is the newest message, and the backend stores its id as 101.
        assertEquals(101, emoticon.getInt("emoticon_id"));
    }

    /** Ann signed in (as the launcher leaves her) and an intent for a screen. */
    private Intent signedIn() throws Exception {
        // Same sign-in as `launch`, but no screens are opened.
        pref.setUserData(new JSONObject(ann.toString()).put("user_type", 1));
        return new Intent();
    }

    @Test
    public void withoutStorageCameraOrMicrophoneNoPhotoOrVoiceNoteIsTaken() throws Exception {
        MessageActivity chat = open(MessageActivity.class, signedIn()
                .putExtra("user_id", bob.getInt("user_id")).putExtra("name", "Bob"));
        int denied = PackageManager.PERMISSION_DENIED;

        click(chat, R.id.am_camera_button);
        // The camera button asks for a set of permissions that includes CAMERA; all three answers
        // are denials.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        assertEquals("Adding photo from camera will not work without storage permission", dialogText());

        click(chat, R.id.am_record_imagebutton);
        click(chat, R.id.cr_recording_button_container);
        // The record button asks for RECORD_AUDIO first, and denying it shows the recording
        // dialog.
        asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied});
        assertEquals("Recording audio will not work without permission", dialogText());
        Intent next;
        // Drains every started activity and checks that none was the image picker; intents with no
        // component are allowed through.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(ImageSelectActivity.class.getName()));
    }

    @Test
    public void aRefusedOrLostSendIsShownAsFailedAndCanBeRetried() throws Exception {
        // Bob has a chat with Ann and then blocks her, so her next send is refused and shows as
        // failed.
        as(bob, "POST", "/chat", "user_id", id(ann), "message", "Hi");
        as(bob, "POST", "/block_user", "user_id", id(ann));
        MessageActivity chat = open(MessageActivity.class, signedIn()
                .putExtra("user_id", bob.getInt("user_id")).putExtra("name", "Bob"));
        ((EditText) chat.findViewById(R.id.am_msg_edittext)).setText("Are you there?");
        click(chat, R.id.am_send_button);
        idleUntil(() -> failedRow(chat) != null);
        assertEquals("Are you there?", ((TextView) failedRow(chat).findViewById(R.id.cm_message_textview)).getText().toString());

        // Unblocking alone does not help here, since /chat is down; the retry fails again and the
        // backend still holds only Bob's first message.
        as(bob, "DELETE", "/unblock_user", "user_id", id(ann));
        Backend.down("/chat", true);
        failedRow(chat).findViewById(R.id.csm_failed_container).performClick();
        choose(0);
        idleUntil(() -> failedRow(chat) != null);
        Backend.down("/chat", false);
        assertEquals(1, chat(bob, ann).length());

        // With /chat back up, the retry succeeds and the resent text becomes the newest message.
        failedRow(chat).findViewById(R.id.csm_failed_container).performClick();
        choose(0);
        idleUntil(() -> chat(bob, ann).length() == 2);
        assertEquals("Are you there?", chat(bob, ann).getJSONObject(0).getString("message"));
    }

    /** The first row of the chat that shows the retry control, or null. */
    private static View failedRow(MessageActivity chat) {
        // Looks only at rows currently attached to the list, not every adapter position.
        RecyclerView list = messages(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            View failed = list.getChildAt(i).findViewById(R.id.csm_failed_container);
            if (failed != null && failed.getVisibility() == View.VISIBLE) return list.getChildAt(i);
        }
        return null;
    }
}
