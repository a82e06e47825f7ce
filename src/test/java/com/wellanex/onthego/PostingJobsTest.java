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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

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
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PostingJobsTest {

    private UserPref pref;
    private ActivityController<TabActivity> app;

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

    private static String account(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Signs in a new account, starts the app from the launcher and returns its tabs (the feed first). */
    private TabActivity signIn(String name) throws Exception {
        pref.setUserData(register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1));
        pref.setInitialSharePostGuideSeen(true);
        open(MainActivity.class, new Intent());
        app = Robolectric.buildActivity(TabActivity.class, AppDriver.started(TabActivity.class)).setup();
        return app.get();
    }

    /** Closes the app, so its feed stops listening for uploads (Share's listeners outlive a test). */
    @After
    public void close() {
        if (app != null) app.pause().stop().destroy();
    }

    private static ListView feed(TabActivity tabs) {
        return (ListView) tabs.findViewById(R.id.fsl_main_list);
    }

    /** The feed position of the post with this id (-1 while it uploads, -2 once its upload failed), or -1. */
    private static int position(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            if (item instanceof Share && ((Share) item).getShareId() == id) return i;
        }
        return -1;
    }

    /** Waits for the post with this id in the feed, scrolls to it and returns its row. */
    private static SharePostContainer row(ListView list, int id) {
        SharePostContainer[] found = new SharePostContainer[1];
        idleUntil(() -> {
            if (position(list, id) < 0) return false;
            list.setSelection(position(list, id));
            shadowOf(Looper.getMainLooper()).idle();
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
        idleUntil(() -> {
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            box[0] = list.findViewById(R.id.csh_add_share_container);
            return box[0] != null;
        });
        box[0].performClick();
        return follow(ShareAddDetailActivity.class);
    }

    /** Waits while the app's clock runs on (the feed reloads half a second after an upload). */
    private static void later(java.util.function.BooleanSupplier done) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Taps a view as a person does: ButterKnife drops a second tap within the same frame. */
    private static void tap(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void done(ShareAddDetailActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
    }

    private static JSONArray feedOf(String token) throws Exception {
        return api("GET", "/v1.5/get_share_with_class", "access_token", token).getJSONArray("data");
    }

    // Job 1: a text post shows at the top of the feed while it uploads, then as a post
    @Test
    public void writeATextPostItUploadsAtTheTopOfTheFeedThenShowsAsAPost() throws Exception {
        String bob = account("Bob");
        api("POST", "/add_share_post", "access_token", bob, "comment", "Hello from Bob");
        TabActivity tabs = signIn("Ann");
        ListView list = feed(tabs);
        row(list, 1);

        ShareAddDetailActivity screen = writePost(list);
        ((EditText) screen.findViewById(R.id.asad_description_edittext)).setText("My first post");
        done(screen);
        assertTrue(screen.isFinishing());

        SharePostContainer uploading = row(list, -1);
        assertTrue(position(list, -1) < position(list, 1));
        assertEquals(View.VISIBLE, uploading.uploadingCt.getVisibility());
        assertEquals("My first post", uploading.descriptionTv.getText().toString());

        later(() -> position(list, -1) < 0);
        SharePostContainer posted = row(list, 2);
        assertTrue(position(list, 2) < position(list, 1));
        assertEquals("Ann", posted.nameTv.getText().toString());
        assertEquals(View.GONE, posted.uploadingCover.getVisibility());
        JSONObject sent = feedOf(bob).getJSONObject(0);
        assertEquals("My first post", sent.getString("comment"));
        assertEquals(1, sent.getInt("is_public"));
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
        tap(screen, R.id.cr_recording_button_container);
        Files.write(new File(Utils.getRecordingFilepath("recording_share") + ".segment").toPath(), new byte[]{1, 2, 3});
        done(screen);
        assertEquals("Please finish the recording first.", dialogText());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(295));
        assertEquals("Please finish the recording first.", dialogText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Sound is limited to 5 minutes", dialogText());
        assertFalse(screen.isFinishing());
        AppDriver.settle();
        assertEquals(0, feedOf(pref.getToken()).length());
    }
}
