package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.general.SmartLearningInfoActivity;
import com.wellanex.onthego.glass.view.GlassPadView;
import com.wellanex.onthego.lingo.LingoRepetitionActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.studyflow.StudyflowCommentActivity;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoAlertActivity;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a tall screen lays out every section of a list
public class StudyflowJobsTest {

    private UserPref pref;
    private JSONObject me;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void reset() throws Exception {
        Backend.reset();
        AppDriver.pending.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        pref = new UserPref(RuntimeEnvironment.getApplication());
        me = register("sue@mail.example", "Sue", "password1").put("user_type", 1).put("base_language", "Korean");
        pref.setUserData(me);
    }

    /** Makes a flow through the backend as the given user's app would, and returns its id. */
    private static int flow(JSONObject user, String title, String theme, boolean isPublic, String... sentences) throws Exception {
        JSONArray expressions = new JSONArray();
        for (int i = 0; i + 1 < sentences.length; i += 2) {
            expressions.put(new JSONObject().put("question", sentences[i]).put("native", sentences[i + 1]).put("answers", new JSONArray()));
        }
        return api("POST", "/study_flow", "access_token", user.getString("access_token"), "title", title, "theme", theme,
                "is_public", isPublic ? "1" : "0", "description", title + " sentences", "type", "1", "level", "1",
                "expressions", expressions.toString(), "shared_users", "[]", "shared_classes", "[]")
                .getJSONObject("data").getInt("id");
    }

    /** The texts of the views under a view, depth first. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The text view under a view that shows this text. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks a view and lets the click's follow-ups run (a bound click ignores the next until then). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list item (the nearest clickable view) that shows this text. */
    private static void tap(View root, String text) {
        idleUntil(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The study-flow home, its intro already seen. */
    private StudyflowMainActivity studyflowHome() {
        pref.setStudyflowInitialAlertSeen(true);
        tapStudyflowHome();
        return follow(StudyflowMainActivity.class);
    }

    /** From the launcher to the tabs, then the whiteboard's study-flow Home link. */
    private void tapStudyflowHome() {
        open(MainActivity.class, new Intent());
        TabActivity tabs = follow(TabActivity.class);
        idleUntil(() -> {
            RecyclerView links = (RecyclerView) tabs.findViewById(R.id.vsg_quick_link_recyclerview);
            return links != null && links.getChildCount() > 0;
        });
        ((RecyclerView) tabs.findViewById(R.id.vsg_quick_link_recyclerview)).getChildAt(0).performClick();
    }

    @Test
    public void homeListsMyFlowsRecommendationsAndThemesAndSearches() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        flow(me, "My Daily Words", "Travel", false, "Good morning.", "Annyeong.");
        flow(ann, "Airport Talk", "Travel", true, "Where is the gate?", "Gate?");
        flow(ann, "Secret Flow", "Music", false, "Hidden.", "Hidden.");

        tapStudyflowHome();
        StudyflowInfoAlertActivity alert = follow(StudyflowInfoAlertActivity.class);
        alert.findViewById(R.id.asia_okay_textview).performClick();
        SmartLearningInfoActivity info = follow(SmartLearningInfoActivity.class);
        info.findViewById(R.id.asli_okay_textview).performClick();
        StudyflowMainActivity home = follow(StudyflowMainActivity.class);

        RecyclerView sections = (RecyclerView) home.findViewById(R.id.asm_main_recyclerview);
        idleUntil(() -> texts(sections).contains("Airport Talk"));
        List<String> shown = texts(sections);
        assertTrue(shown.toString(), shown.contains("My Daily Words"));
        assertTrue(shown.contains("Recommendations & New"));
        assertTrue(shown.contains("Travel"));
        assertTrue(!shown.contains("Secret Flow"));

        View bar = home.getSupportActionBar().getCustomView();
        ((EditText) bar.findViewById(R.id.csma_search_edittext)).setText("airport");
        idleUntil(() -> texts(sections).contains("Airport Talk") && !texts(sections).contains("My Daily Words"));
        ((EditText) bar.findViewById(R.id.csma_search_edittext)).setText("");
        idleUntil(() -> texts(sections).contains("My Daily Words"));

        bar.findViewById(R.id.csma_alert_info_imageview).performClick();
        StudyflowInfoActivity help = follow(StudyflowInfoActivity.class);
        assertEquals("http://flow-api.example:5000/flow/android_studyflow_korean.html",
                shadowOf((WebView) help.findViewById(R.id.asi_webview)).getLastLoadedUrl());
    }

    @Test
    public void detailAddsRatesAndRemovesAFlow() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        api("POST", "/update_base_language", "access_token", ann.getString("access_token"), "new_language", "Japanese");
        int id = flow(ann, "Airport Talk", "Travel", true, "Where is the gate?", "Gate eodi?", "Is this seat taken?", "Jari?");
        api("PUT", "/study_flow/rate/" + id, "access_token", ann.getString("access_token"), "rate", "2");

        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "Airport Talk");
        StudyflowDetailActivity detail = follow(StudyflowDetailActivity.class);
        View list = detail.findViewById(R.id.asd_sentence_recyclerview);
        idleUntil(() -> texts(list).contains("Add") && texts(list).contains("Is this seat taken?"));
        assertTrue(texts(list).contains("English To Japanese"));
        assertTrue(texts(list).contains("2.00"));

        tap(list, "Add");
        idleUntil(() -> texts(list).contains("Added"));
        assertEquals(1, meta(id).getInt("is_added"));
        ((MaterialRatingBar) detail.findViewById(R.id.csdh_rate_bar)).setRating(4);
        idleUntil(() -> {
            try { return meta(id).getInt("rate") == 4; } catch (Exception e) { throw new RuntimeException(e); }
        });

        tap(list, "Added");
        idleUntil(() -> texts(list).contains("Previously Added"));
        assertTrue(texts(list).contains("3.00"));
        assertEquals(0, meta(id).getInt("is_added"));
        tap(list, "Enter");
        follow(StudyflowContentActivity.class);
    }

    /** A flow's metadata as Sue's app reads it. */
    private JSONObject meta(int id) throws Exception {
        return api("GET", "/study_flow/meta/" + id, "access_token", me.getString("access_token")).getJSONObject("data");
    }

    @Test
    public void studyingAFlowShowsItsGlassPadNotebookDrillAndLingoBot() throws Exception {
        flow(me, "My Daily Words", "Travel", false, "Good morning.", "Annyeong.", "See you later.", "Ddo bwayo.");
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "My Daily Words");
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);

        View notebook = content.findViewById(R.id.fsn_main_list);
        idleUntil(() -> texts(notebook).contains("See you later."));
        content.findViewById(R.id.fsn_test_imageview).performClick();   // the drill's test shows the translations first
        idleUntil(() -> find(notebook, "Ddo bwayo.").getAlpha() == 1f && find(notebook, "See you later.").getAlpha() == 0f);

        ViewPager pages = (ViewPager) content.findViewById(R.id.asc_main_viewpager);
        View pad = null;
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i) instanceof GlassPadView) pad = pages.getChildAt(i);
        View glass = pad;
        idleUntil(() -> texts(glass).contains("Good morning.") && texts(glass).contains("Annyeong."));
        tap(glass, "Good morning.");   // the note is spoken: the player's controls are locked meanwhile
        assertEquals(0.3f, content.findViewById(R.id.asc_media_container).getAlpha(), 0f);

        content.findViewById(R.id.albs_lingo_repeat_imageview).performClick();
        Intent drill = AppDriver.started(LingoRepetitionActivity.class);
        assertEquals(2, ((ArrayList<?>) drill.getSerializableExtra("expressions")).size());
        assertEquals("My Daily Words", ((Topic) drill.getSerializableExtra("topic")).getTopic());
    }

    /** The position of the list row whose texts contain this text, waiting for it to show. */
    private static int row(ListView list, String text) {
        int[] at = {-1};
        idleUntil(() -> {
            at[0] = -1;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (String.join(" ", texts(list.getChildAt(i))).contains(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** Taps a list row, as a person taps a comment. */
    private static void tapRow(ListView list, String text) {
        int i = row(list, text);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Clicks the button with this text in the dialog shown last (an action sheet or a confirm dialog). */
    private static void choose(String title) {
        TextView[] button = new TextView[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && button[0] == null; i--) {
                if (shown.get(i).isShowing()) button[0] = find(shown.get(i).getWindow().getDecorView(), title);
            }
            return button[0] != null;
        });
        button[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The study flow's comment screen, reached through its content screen. */
    private StudyflowCommentActivity comments(String title) {
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), title);
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);
        idleUntil(() -> !content.findViewById(R.id.asc_main_viewpager).isEnabled() || texts(content.findViewById(R.id.fsn_main_list)).size() > 1);
        content.findViewById(R.id.asc_comment_imageview).performClick();
        return follow(StudyflowCommentActivity.class);
    }

    private JSONArray commentsOf(int flowId) throws Exception {
        return api("GET", "/study_flow/comment", "access_token", me.getString("access_token"), "flow_id", "" + flowId).getJSONArray("data");
    }

    @Test
    public void commentsTakeTextPhotoVoiceAndReplies() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int id = flow(me, "My Daily Words", "Travel", true, "Good morning.", "Annyeong.");
        api("POST", "/study_flow/comment", "access_token", ann.getString("access_token"), "flow_id", "" + id, "comment", "Love it");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StudyflowCommentActivity screen = comments("My Daily Words");
        ListView list = (ListView) screen.findViewById(R.id.asc_main_list);
        row(list, "Ann Love it");

        ((EditText) screen.findViewById(R.id.asc_msg_edittext)).setText("Thanks all");
        screen.findViewById(R.id.asc_post_button).performClick();
        row(list, "Sue Thanks all");

        tapRow(list, "Ann Love it");
        choose("Reply");
        EditText message = (EditText) screen.findViewById(R.id.asc_msg_edittext);
        assertEquals("Ann ", message.getText().toString());
        message.append("glad you do");
        screen.findViewById(R.id.asc_post_button).performClick();
        row(list, "Sue Ann glad you do");
        JSONObject reply = commentsOf(id).getJSONObject(1);
        assertEquals("glad you do", reply.getString("comment"));
        assertEquals(commentsOf(id).getJSONObject(0).getInt("id"), reply.getInt("top_reply_id"));

        screen.findViewById(R.id.asc_camera_button).performClick();
        Intent pick = AppDriver.started(ImageSelectActivity.class);
        File photo = new File(screen.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "board.png", photo.getPath(), true));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        screen.findViewById(R.id.asc_post_button).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertTrue(commentsOf(id).getJSONObject(3).getString("photo_dir").contains("/files/"));

        screen.findViewById(R.id.asc_record_imagebutton).performClick();
        View recorder = screen.findViewById(R.id.asc_recording_view);
        click(recorder.findViewById(R.id.cr_recording_button_container));
        String recording = Utils.getRecordingFilepath("recording_lecture");
        Files.write(new File(recording + ".segment").toPath(), new byte[]{1, 2, 3, 4});   // what the microphone gave
        click(recorder.findViewById(R.id.cr_done_button));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asc_post_button).getVisibility());
        screen.findViewById(R.id.asc_post_button).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 5);
        assertTrue(commentsOf(id).getJSONObject(4).getString("sound_dir").contains("/files/"));
    }
}
