/*
 * Exercises the study-flow features end to end: the home lists and search, flow detail with adding
 * and rating, studying a flow, comments with text, photo, voice, emoticons and replies, the
 * creation wizard, editing and deleting, and moving notebook sentences. Each test starts from a
 * reset driver and a signed-in user registered in reset(). It seeds data straight through the
 * backend API, drives screens with clicks, menu items and idleUntil waits, and then reads the
 * server's state back through the API. Wizards are driven by opening each started screen from its
 * request intent and handing each finished screen's result back with returnTo, innermost first, as
 * the system would. Views are found by their visible text.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.changeEmoticon;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.pickEmoticon;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.SmartLearningInfoActivity;
import com.wellanex.onthego.glass.view.GlassPadView;
import com.wellanex.onthego.lingo.LingoRepetitionActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.objects.studyflow.Comment;
import com.wellanex.onthego.studyflow.StudyflowCommentActivity;
import com.wellanex.onthego.studyflow.StudyflowReviewEditActivity;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoAlertActivity;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.studyflow.create.ChooseOptionsActivity;
import com.wellanex.onthego.studyflow.create.CreateConversationActivity;
import com.wellanex.onthego.studyflow.create.CreateNameActivity;
import com.wellanex.onthego.studyflow.create.CreatePhotoAndTypeActivity;
import com.wellanex.onthego.studyflow.create.CreateRepetitionActivity;
import com.wellanex.onthego.studyflow.create.CreateStudyflowInfoActivity;
import com.wellanex.onthego.studyflow.create.EditDetailActivity;
import com.wellanex.onthego.studyflow.notebook.SelectTargetActivity;
import com.wellanex.onthego.studyflow.notebook.StudyflowNotebookActivity;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a tall screen lays out every section of a list
public class StudyflowJobsTest {

    /**
     * Preferences over the application context; the signed-in user's data is written here before
     * any screen opens.
     */
    private UserPref pref;
    /**
     * The registration answer with extra fields added; its access_token authenticates every API
     * call that is made as this user.
     */
    private JSONObject me;

    @BeforeClass
    public static void backend() {
        // One backend serves every test in the class.
        Backend.start();
    }

    @Before
    public void reset() throws Exception {
        AppDriver.reset();
        // Any media source reports a 100 ms clip with no preparation delay, so playback in the
        // glass pad and in comments can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));   // every clip plays, spoken ones too
        pref = new UserPref(RuntimeEnvironment.getApplication());
        // user_type 1 and a Korean base language are added to the registration answer before it is
        // stored, so screens that read the user's language see Korean.
        me = register("sue@mail.example", "Sue", "password1").put("user_type", 1).put("base_language", "Korean");
        pref.setUserData(me);
    }

    /** Makes a flow through the backend as the given user's app would, and returns its id. */
    private static int flow(JSONObject user, String title, String theme, boolean isPublic, String... sentences) throws Exception {
        JSONArray expressions = new JSONArray();
        // Takes the sentences in pairs of question and native text; an odd trailing sentence is
        // ignored, so four arguments make two expressions and three make one.
        for (int i = 0; i + 1 < sentences.length; i += 2) {
            expressions.put(new JSONObject().put("question", sentences[i]).put("native", sentences[i + 1]).put("answers", new JSONArray()));
        }
        // Posts the flow as that user's app would, with empty share lists and a description made
        // from the title plus " sentences", and returns the new id from the answer's data object.
        return api("POST", "/study_flow", "access_token", user.getString("access_token"), "title", title, "theme", theme,
                "is_public", isPublic ? "1" : "0", "description", title + " sentences", "type", "1", "level", "1",
                "expressions", expressions.toString(), "shared_users", "[]", "shared_classes", "[]")
                .getJSONObject("data").getInt("id");
    }

    /** The texts of the views under a view, depth first. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first and parent before children, so a row's texts come out in layout order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The text view under a view that shows this text. */
    private static TextView find(View view, String text) {
        // Returns the first match in depth-first order, or null when nothing under the view shows
        // this exact text.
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
        // Idling the main looper runs the work the click posted, so the next click is not ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list item (the nearest clickable view) that shows this text. */
    private static void tap(View root, String text) {
        // Waits for the text to appear, because lists fill asynchronously after their data loads.
        idleUntil(() -> find(root, text) != null);
        // Climbs from the text view to its nearest clickable ancestor; if no ancestor is
        // clickable, the climb reaches a parent that is not a View and the cast fails.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The study-flow home, its intro already seen. */
    private StudyflowMainActivity studyflowHome() {
        // With the intro marked as seen, the home link goes straight to the study-flow home and
        // skips the two info screens.
        pref.setStudyflowInitialAlertSeen(true);
        tapStudyflowHome();
        return follow(StudyflowMainActivity.class);
    }

    /** From the launcher to the tabs, then the whiteboard's study-flow Home link. */
    private void tapStudyflowHome() {
        open(MainActivity.class, new Intent());
        TabActivity tabs = follow(TabActivity.class);
        // Looks the recycler up inside each poll, because the quick links are not there until the
        // tab's content has loaded.
        idleUntil(() -> {
            RecyclerView links = (RecyclerView) tabs.findViewById(R.id.vsg_quick_link_recyclerview);
            // The first quick link is clicked as the study-flow Home entry.
            return links != null && links.getChildCount() > 0;
        });
        ((RecyclerView) tabs.findViewById(R.id.vsg_quick_link_recyclerview)).getChildAt(0).performClick();
    }

    @Test
    public void homeListsMyFlowsRecommendationsAndThemesAndSearches() throws Exception {
        // Seeds one private flow owned by the signed-in user, one public flow and one private flow
        // owned by a second user; only the first two may be listed.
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
        // The second user's public flow comes with the recommendations, so waiting for it means
        // the sections have loaded.
        idleUntil(() -> texts(sections).contains("Airport Talk"));
        List<String> shown = texts(sections);
        assertTrue(shown.toString(), shown.contains("My Daily Words"));
        assertTrue(shown.contains("Recommendations & New"));
        assertTrue(shown.contains("Travel"));
        // Another user's private flow must not be listed anywhere on the home screen.
        assertTrue(!shown.contains("Secret Flow"));

        // The search field sits in the action bar's custom view, not in the activity's content
        // view.
        View bar = home.getSupportActionBar().getCustomView();
        ((EditText) bar.findViewById(R.id.csma_search_edittext)).setText("airport");
        // Filtering on "airport" keeps the matching flow and drops the user's own flow.
        idleUntil(() -> texts(sections).contains("Airport Talk") && !texts(sections).contains("My Daily Words"));
        ((EditText) bar.findViewById(R.id.csma_search_edittext)).setText("");
        // Clearing the query brings the full list back.
        idleUntil(() -> texts(sections).contains("My Daily Words"));

        // The info icon in the action bar opens the help screen, whose WebView has loaded a page
        // for the user's base language.
        bar.findViewById(R.id.csma_alert_info_imageview).performClick();
        StudyflowInfoActivity help = follow(StudyflowInfoActivity.class);
        assertEquals("https://flow-api.example:5000/flow/android_studyflow_korean.html",
                shadowOf((WebView) help.findViewById(R.id.asi_webview)).getLastLoadedUrl());
    }

    @Test
    public void detailAddsRatesAndRemovesAFlow() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        // The owner's base language is set to Japanese, and the detail later shows "English To
        // Japanese", so the direction label follows the owner's language and not the viewer's
        // Korean.
        api("POST", "/update_base_language", "access_token", ann.getString("access_token"), "new_language", "Japanese");
        int id = flow(ann, "Airport Talk", "Travel", true, "Where is the gate?", "Gate eodi?", "Is this seat taken?", "Jari?");
        // The owner rates the flow 2, so the detail first shows an average of 2.00.
        api("PUT", "/study_flow/rate/" + id, "access_token", ann.getString("access_token"), "rate", "2");

        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "Airport Talk");
        StudyflowDetailActivity detail = follow(StudyflowDetailActivity.class);
        View list = detail.findViewById(R.id.asd_sentence_recyclerview);
        // Waits for both the Add button and the second sentence, so the header and all sentence
        // rows have loaded.
        idleUntil(() -> texts(list).contains("Add") && texts(list).contains("Is this seat taken?"));
        assertTrue(texts(list).contains("English To Japanese"));
        assertTrue(texts(list).contains("2.00"));

        // Adding is confirmed both on screen and in the server's metadata as is_added 1.
        tap(list, "Add");
        idleUntil(() -> texts(list).contains("Added"));
        assertEquals(1, meta(id).getInt("is_added"));
        ((MaterialRatingBar) detail.findViewById(R.id.csdh_rate_bar)).setRating(4);
        // The rating bar change is sent asynchronously, so this polls the server; the lambda wraps
        // checked exceptions because idleUntil takes a plain condition.
        idleUntil(() -> {
            try { return meta(id).getInt("rate") == 4; } catch (Exception e) { throw new RuntimeException(e); }
        });

        // Tapping Added removes the flow: the button turns to Previously Added and is_added goes
        // back to 0.
        tap(list, "Added");
        idleUntil(() -> texts(list).contains("Previously Added"));
        // The viewer's 4 together with the owner's 2 gives an average of 3.00, which shows once
        // the detail reloads.
        assertTrue(texts(list).contains("3.00"));
        assertEquals(0, meta(id).getInt("is_added"));
        // Enter opens the study screen for this flow.
        tap(list, "Enter");
        follow(StudyflowContentActivity.class);
        AppDriver.assertSentOverTls();
    }

    /** A flow's metadata as Sue's app reads it. */
    private JSONObject meta(int id) throws Exception {
        // Reads the metadata as the signed-in user, so is_added and rate are that user's values.
        return api("GET", "/study_flow/meta/" + id, "access_token", me.getString("access_token")).getJSONObject("data");
    }

    @Test
    public void studyingAFlowShowsItsGlassPadNotebookDrillAndLingoBot() throws Exception {
        // A private flow with two sentence pairs, studied by its owner.
        flow(me, "My Daily Words", "Travel", false, "Good morning.", "Annyeong.", "See you later.", "Ddo bwayo.");
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "My Daily Words");
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);

        View notebook = content.findViewById(R.id.fsn_main_list);
        // Waits for the second sentence, so the notebook page holds both pairs.
        idleUntil(() -> texts(notebook).contains("See you later."));
        content.findViewById(R.id.fsn_test_imageview).performClick();   // the drill's test shows the translations first
        // The translation is fully visible and the original is hidden.
        idleUntil(() -> find(notebook, "Ddo bwayo.").getAlpha() == 1f && find(notebook, "See you later.").getAlpha() == 0f);

        ViewPager pages = (ViewPager) content.findViewById(R.id.asc_main_viewpager);
        View pad = null;
        // Picks the glass pad from the pager's children; it is copied into a final variable for
        // the lambdas, and texts of null is an empty list, so the wait below keeps polling if no
        // pad is found.
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i) instanceof GlassPadView) pad = pages.getChildAt(i);
        View glass = pad;
        idleUntil(() -> texts(glass).contains("Good morning.") && texts(glass).contains("Annyeong."));
        tap(glass, "Good morning.");   // the note is spoken: the player's controls are locked meanwhile
        // 0.3 is the dimmed alpha of the player's controls while a note is spoken; the delta 0
        // makes the match exact.
        assertEquals(0.3f, content.findViewById(R.id.asc_media_container).getAlpha(), 0f);
        // Waits until no note is still preparing speech, so no speech work is left running after
        // the test.
        idleUntil(() -> ((GlassPadView) glass).getPad().getNotes().stream().noneMatch(n -> n.isPreparingToSpeak()));   // its speech is ready within this test

        // The repeat icon starts the Lingo drill and passes it the flow's expressions and topic.
        content.findViewById(R.id.albs_lingo_repeat_imageview).performClick();
        Intent drill = AppDriver.started(LingoRepetitionActivity.class);
        // Both sentence pairs of the flow go to the drill, with the flow's title as the topic.
        assertEquals(2, ((ArrayList<?>) drill.getSerializableExtra("expressions")).size());
        assertEquals("My Daily Words", ((Topic) drill.getSerializableExtra("topic")).getTopic());
    }

    /** The position of the list row whose texts contain this text, waiting for it to show. */
    private static int row(ListView list, String text) {
        // A one-element array lets the lambda write the index; it is set back to -1 on every poll
        // and the last matching row wins, so "Ann Love it" matches a row whose texts are "Ann" and
        // "Love it".
        int[] at = {-1};
        idleUntil(() -> {
            at[0] = -1;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (String.join(" ", texts(list.getChildAt(i))).contains(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The index counts visible children, not adapter positions.
        return at[0];
    }

    /** Taps a list row, as a person taps a comment. */
    private static void tapRow(ListView list, String text) {
        int i = row(list, text);
        // The child index is passed as both position and id; these equal adapter positions while
        // the first row is at the top, as on the tall screen this class configures.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Clicks the button with this text in the dialog shown last (an action sheet or a confirm dialog). */
    private static void choose(String title) {
        // A one-element array holds the button found inside the lambda.
        TextView[] button = new TextView[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the newest dialog backward, skips dialogs that are no longer showing,
            // and stops at the first one that has a view with this text.
            for (int i = shown.size() - 1; i >= 0 && button[0] == null; i--) {
                if (shown.get(i).isShowing()) button[0] = find(shown.get(i).getWindow().getDecorView(), title);
            }
            return button[0] != null;
        });
        button[0].performClick();
        // Idles so the button's action, such as a request or a new screen, is started before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The study flow's comment screen, reached through its content screen. */
    private StudyflowCommentActivity comments(String title) {
        // Reaches the comments the way a user does: home, then the flow, then its content screen.
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), title);
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);
        // Waits until the pager is disabled or the notebook list holds more than one text, taking
        // either as the sign that the content screen has finished loading.
        idleUntil(() -> !content.findViewById(R.id.asc_main_viewpager).isEnabled() || texts(content.findViewById(R.id.fsn_main_list)).size() > 1);
        content.findViewById(R.id.asc_comment_imageview).performClick();
        return follow(StudyflowCommentActivity.class);
    }

    private JSONArray commentsOf(int flowId) throws Exception {
        // The flow id goes out as a string parameter; the answer lists the flow's comments in the
        // server's order.
        return api("GET", "/study_flow/comment", "access_token", me.getString("access_token"), "flow_id", "" + flowId).getJSONArray("data");
    }

    @Test
    public void commentsTakeTextPhotoVoiceAndReplies() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int id = flow(me, "My Daily Words", "Travel", true, "Good morning.", "Annyeong.");
        // A second user's comment is seeded through the API before the screen opens.
        api("POST", "/study_flow/comment", "access_token", ann.getString("access_token"), "flow_id", "" + id, "comment", "Love it");
        // Storage, camera and microphone permissions let the photo and voice steps below run
        // without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StudyflowCommentActivity screen = comments("My Daily Words");
        ListView list = (ListView) screen.findViewById(R.id.asc_main_list);
        // A row's joined texts put the author's name before the comment.
        row(list, "Ann Love it");

        ((EditText) screen.findViewById(R.id.asc_msg_edittext)).setText("Thanks all");
        // A text comment posts straight from the message field.
        screen.findViewById(R.id.asc_post_button).performClick();
        row(list, "Sue Thanks all");

        // Tapping another user's comment opens an action sheet, and Reply fills the field with
        // that author's name and a trailing space.
        tapRow(list, "Ann Love it");
        choose("Reply");
        EditText message = (EditText) screen.findViewById(R.id.asc_msg_edittext);
        assertEquals("Ann ", message.getText().toString());
        message.append("glad you do");
        screen.findViewById(R.id.asc_post_button).performClick();
        row(list, "Sue Ann glad you do");
        // The reply is at index 1 although the signed-in user's own comment was posted first, so
        // the server places replies right after their top comment.
        JSONObject reply = commentsOf(id).getJSONObject(1);
        // The server stores the reply without the name prefix and links it to the top comment
        // through top_reply_id.
        assertEquals("glad you do", reply.getString("comment"));
        assertEquals(commentsOf(id).getJSONObject(0).getInt("id"), reply.getInt("top_reply_id"));

        screen.findViewById(R.id.asc_camera_button).performClick();
        // The camera button starts the image picker; the test hands back a 30 by 30 image named
        // board.png as a RESULT_OK answer.
        shadowOf(screen).receiveResult(AppDriver.started(ImageSelectActivity.class), Activity.RESULT_OK,
                AppDriver.pickedPhoto(screen, "board.png", 30, 30));
        screen.findViewById(R.id.asc_post_button).performClick();
        // Four rows: the seeded comment, the reply, the text comment and now the photo comment.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        // The photo comment is at index 3 and its image is stored under the server's files path.
        assertTrue(commentsOf(id).getJSONObject(3).getString("photo_dir").contains("/files/"));

        screen.findViewById(R.id.asc_record_imagebutton).performClick();
        View recorder = screen.findViewById(R.id.asc_recording_view);
        // Starts recording; click idles so the recorder's state changes before the next step.
        click(recorder.findViewById(R.id.cr_recording_button_container));
        String recording = Utils.getRecordingFilepath("recording_lecture");
        // Writes four bytes to the segment file beside the recording path, so that Done finds
        // recorded audio.
        Files.write(new File(recording + ".segment").toPath(), new byte[]{1, 2, 3, 4});   // what the microphone gave
        click(recorder.findViewById(R.id.cr_done_button));
        // Finishing the recording shows the post button for the voice comment.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.asc_post_button).getVisibility());
        screen.findViewById(R.id.asc_post_button).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 5);
        // The voice comment is the fifth and its sound file is stored under the server's files
        // path.
        assertTrue(commentsOf(id).getJSONObject(4).getString("sound_dir").contains("/files/"));
    }

    @Test
    public void emoticonCommentShowsInTheListAndIsChangedInItsEditor() throws Exception {
        int id = flow(me, "My Daily Words", "Travel", true, "Good morning.", "Annyeong.");
        StudyflowCommentActivity screen = comments("My Daily Words");
        ListView list = (ListView) screen.findViewById(R.id.asc_main_list);
        // Opens the emoticon picker, picks the emoticon at index 1, then taps its preview to send
        // it.
        click(screen.findViewById(R.id.asc_add_emoticon));
        pickEmoticon(screen.findViewById(R.id.asc_emoticon_input_view), 1);
        click(screen.findViewById(R.id.asc_emoticon_preview).findViewById(R.id.vep_emoticon_imageview));
        idleUntil(() -> list.getChildCount() == 1);
        // The only comment carries emoticon id 102, read from the adapter's item.
        assertEquals(102, ((Comment) list.getAdapter().getItem(0)).getEmoticon().getId());

        // Tapping the user's own comment offers Edit, which opens the review editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        choose("Edit");
        changeEmoticon(follow(StudyflowReviewEditActivity.class), 2);
        // Changing to the emoticon at index 2 saves emoticon id 103 on the server.
        assertEquals(103, commentsOf(id).getJSONObject(0).getInt("emoticon_id"));
    }

    @Test
    public void leavingDuringACommentUploadLetsTheAnswerArriveQuietly() throws Exception {
        int id = flow(me, "My Daily Words", "Travel", true, "Good morning.", "Annyeong.");
        StudyflowCommentActivity screen = comments("My Daily Words");
        // Settles first, so the comment screen's own loading is done before the upload starts.
        AppDriver.settle();
        ((EditText) screen.findViewById(R.id.asc_msg_edittext)).setText("Thanks all");
        // The upload's answer stays queued until the main looper runs.
        screen.findViewById(R.id.asc_post_button).performClick();   // its answer waits for the main looper
        // Pressing back on the progress dialog brings up a choice dialog, and item 0 leaves the
        // screen.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);   // "Leave"
        assertTrue(screen.isFinishing());
        // Delivers the answer to a screen that is already finishing; the test only needs this to
        // finish without throwing.
        AppDriver.settle();   // the upload's answer comes to the screen that was left
        // The comment still reaches the server although the screen was left.
        assertEquals("Thanks all", commentsOf(id).getJSONObject(0).getString("comment"));
    }

    /** Hands a finished screen's result to the screen that started it for one, as the system does. */
    private static void returnTo(Activity parent, Intent request, Activity child) {
        // Gives the parent the child's result code and result intent for the request that started
        // the child, then idles so the work the parent does with the result runs.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen's Next (or Done) menu item is enabled now. */
    private static boolean nextEnabled(Activity screen) {
        // A fresh RoboMenu is inflated and prepared, so the enabled state comes from
        // onPrepareOptionsMenu and not from any menu the activity already holds.
        RoboMenu menu = new RoboMenu(screen);
        // The target picker uses the Done menu; every other screen here uses the Next menu.
        screen.getMenuInflater().inflate(screen instanceof SelectTargetActivity ? R.menu.menu_lingo_done : R.menu.menu_lingo_next, menu);
        screen.onPrepareOptionsMenu(menu);
        // Item 0 is the single Next or Done item in these menus.
        return menu.getItem(0).isEnabled();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A flow's sentences ("expression=native") as its Lingo bot serves them. */
    private List<String> sentencesOf(JSONObject flow) throws Exception {
        // Reads the flow's Lingo topic through its lingo_id, so the check covers what the drill
        // would be given, not just the flow record.
        JSONArray data = api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", "" + flow.getInt("lingo_id")).getJSONArray("data");
        List<String> out = new ArrayList<>();
        // Each entry joins the expression and its native text with "=", for example "Good
        // evening.=Annyeong haseyo.".
        for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getString("expression") + "=" + data.getJSONObject(i).getString("native"));
        return out;
    }

    /**
     * Picks a theme, then fills the options screen (public, or shared with the user of this name) and taps Done;
     * returns the theme screen, which passed the result on.
     */
    private static ChooseThemeActivity themeAndOptions(Intent themeRequest, String description, String shareWith) {
        // The theme screen is opened from the request the sentences step made, so its result can
        // be handed back to that step.
        ChooseThemeActivity theme = open(ChooseThemeActivity.class, themeRequest);
        ListView themes = (ListView) theme.findViewById(R.id.acth_main_list);
        // Waits for the Food & Restaurant row and clicks it as a list item; picking a theme starts
        // the options screen.
        int food = row(themes, "Food & Restaurant");
        themes.performItemClick(themes.getChildAt(food), food, food);
        Intent optionsRequest = AppDriver.started(ChooseOptionsActivity.class);
        ChooseOptionsActivity options = open(ChooseOptionsActivity.class, optionsRequest);
        // The typed text becomes the flow's description.
        type(options, R.id.aco_comment_textview, description);
        if (shareWith == null) {
            // Public: no share target is picked.
            click(options.findViewById(R.id.aco_public_textview));
        } else {
            click(options.findViewById(R.id.aco_share_textview));
            // Sharing starts the friend and class tagging screen, which is opened from its own
            // request.
            Intent tagRequest = AppDriver.started(TagFriendClassActivity.class);
            TagFriendClassActivity tag = open(TagFriendClassActivity.class, tagRequest);
            // Searching by name before tapping makes sure the person is listed.
            type(tag, R.id.atfc_search_edittext, shareWith);
            tap(tag.findViewById(R.id.atfc_main_list), shareWith);
            tag.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
            // The tagging result goes back to the options screen, which then shows who the flow is
            // shared with.
            returnTo(options, tagRequest, tag);
            assertEquals("Shared with " + shareWith, ((TextView) options.findViewById(R.id.aco_target_textview)).getText().toString());
        }
        // Tapping the advanced choice is what sets the level, and the wizard test later finds
        // level 2 on the saved flow.
        click(options.findViewById(R.id.aco_advanced_textview));
        options.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        // Done saves or hands on asynchronously, so the test waits for the options screen to
        // finish before passing its result back.
        idleUntil(options::isFinishing);
        returnTo(theme, optionsRequest, options);
        // The theme screen finishes once it has the options result, passing the result on to the
        // screen that opened it.
        assertTrue(theme.isFinishing());
        return theme;
    }

    @Test
    public void wizardCreatesARepetitionFlowAfterItsChecks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        StudyflowMainActivity home = studyflowHome();
        // The add icon belongs to the home header, which only exists after the list has loaded.
        idleUntil(() -> home.findViewById(R.id.csmh_add_imageview) != null);
        click(home.findViewById(R.id.csmh_add_imageview));
        CreateStudyflowInfoActivity info = follow(CreateStudyflowInfoActivity.class);
        click(info.findViewById(R.id.acsi_start_textview));

        Intent nameRequest = AppDriver.started(CreateNameActivity.class);
        CreateNameActivity name = open(CreateNameActivity.class, nameRequest);
        // Next starts out disabled while the title is empty.
        assertFalse(name.findViewById(R.id.acns_next_textview).isEnabled());
        type(name, R.id.acns_title_edittext, "Talk at the Cafe");   // four words are refused
        // The four-word title is rejected with a dialog and the field is cleared.
        assertEquals("Name must up to 3 words.", AppDriver.dialogText());
        assertEquals("", ((EditText) name.findViewById(R.id.acns_title_edittext)).getText().toString());
        type(name, R.id.acns_title_edittext, "Cafe Talk");
        click(name.findViewById(R.id.acns_next_textview));

        Intent photoRequest = AppDriver.started(CreatePhotoAndTypeActivity.class);
        CreatePhotoAndTypeActivity photo = open(CreatePhotoAndTypeActivity.class, photoRequest);
        // Next stays disabled until a cover image is picked.
        assertFalse(photo.findViewById(R.id.acpat_next_textview).isEnabled());   // no cover yet
        click(photo.findViewById(R.id.acpat_profile_imageview));
        // A 40 by 56 cover image is handed to the picker's result.
        AppDriver.pickPhoto(photo, 40, 56);
        click(photo.findViewById(R.id.acpat_next_textview));

        Intent sentencesRequest = AppDriver.started(CreateRepetitionActivity.class);
        CreateRepetitionActivity sentences = open(CreateRepetitionActivity.class, sentencesRequest);
        // The first sentence contains language the backend refuses.
        type(sentences, R.id.cle_question_english_edittext, "Holy shit, a cup of coffee.");
        assertFalse(nextEnabled(sentences));   // no translation yet
        type(sentences, R.id.cle_question_native_edittext, "Coffee han jan.");
        assertTrue(nextEnabled(sentences));
        // Next is allowed on the client, but the server refuses the sentence with an
        // objectionable-content dialog, and Next stays enabled so the user can correct it.
        sentences.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        idleUntil(() -> String.valueOf(AppDriver.dialogText()).startsWith("Objectional content"));
        assertTrue(nextEnabled(sentences));
        // The corrected sentence replaces the refused one, and only this version is saved.
        type(sentences, R.id.cle_question_english_edittext, "A cup of coffee, please.");
        sentences.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));

        Intent themeRequest = AppDriver.started(ChooseThemeActivity.class);
        // Results travel back innermost first: options to theme inside the helper, then theme to
        // sentences, sentences to photo, photo to name and name to the info screen.
        returnTo(sentences, themeRequest, themeAndOptions(themeRequest, "Ordering at a cafe", null));
        returnTo(photo, sentencesRequest, sentences);
        returnTo(name, photoRequest, photo);
        returnTo(info, nameRequest, name);
        // The info screen closes once the whole chain has reported back.
        assertTrue(info.isFinishing());

        // The user had no flows before, so the first flow listed is the one just made.
        JSONObject made = api("GET", "/study_flow", "access_token", me.getString("access_token")).getJSONArray("data").getJSONObject(0);
        assertEquals("Cafe Talk", made.getString("title"));
        assertEquals("Food & Restaurant", made.getString("theme"));
        assertEquals("Ordering at a cafe", made.getString("description"));
        // Public and level 2 come from the options step, type 1 is the repetition kind, and the
        // cover was uploaded to the server's files path.
        assertEquals(1, made.getInt("is_public"));
        assertEquals(2, made.getInt("level"));
        assertEquals(1, made.getInt("type"));
        assertTrue(made.getString("profile_image").contains("/files/"));
        assertEquals(List.of("A cup of coffee, please.=Coffee han jan."), sentencesOf(made));
    }

    @Test
    public void conversationFlowNeedsAnAnswerAndTheAnswerIsCheckedToo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        StudyflowMainActivity home = studyflowHome();
        idleUntil(() -> home.findViewById(R.id.csmh_add_imageview) != null);
        click(home.findViewById(R.id.csmh_add_imageview));
        click(follow(CreateStudyflowInfoActivity.class).findViewById(R.id.acsi_start_textview));
        CreateNameActivity name = follow(CreateNameActivity.class);
        type(name, R.id.acns_title_edittext, "Small Talk");
        click(name.findViewById(R.id.acns_next_textview));
        CreatePhotoAndTypeActivity photo = follow(CreatePhotoAndTypeActivity.class);
        // Choosing conversation changes the next step to the conversation editor.
        click(photo.findViewById(R.id.acpat_conversation_textview));
        click(photo.findViewById(R.id.acpat_profile_imageview));
        AppDriver.pickPhoto(photo, 40, 56);
        click(photo.findViewById(R.id.acpat_next_textview));

        CreateConversationActivity talk = follow(CreateConversationActivity.class);
        type(talk, R.id.cle_question_english_edittext, "How are you?");
        type(talk, R.id.cle_question_native_edittext, "Eotteoke jinaeseyo?");
        // A conversation question needs at least one answer before Next is enabled.
        assertFalse(nextEnabled(talk));   // no answer yet
        type(talk, R.id.cle_first_answer_english_edittext, "Like shit, thanks.");
        type(talk, R.id.cle_first_answer_native_edittext, "Byeollo.");
        assertTrue(nextEnabled(talk));
        talk.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        // The answer is checked by the server as well, and its refusal shows the same
        // objectionable-content dialog.
        idleUntil(() -> String.valueOf(AppDriver.dialogText()).startsWith("Objectional content"));
        type(talk, R.id.cle_first_answer_english_edittext, "Fine, thanks.");
        talk.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        // The accepted flow is handed to the theme screen as a parcel of type 0, carrying the
        // corrected answer.
        Studyflow flow = AppDriver.started(ChooseThemeActivity.class).getParcelableExtra("flow");
        assertEquals(0, flow.getType());
        assertEquals("Small Talk", flow.getTitle());
        assertEquals("Fine, thanks.", flow.getSentences().get(0).getAnswers().get(0).getEnglish());
    }

    @Test
    public void aFlowMadeFromAClassIsSavedAtOnceSharedWithTheClass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A class owned by the signed-in user, created through the API; its id is used below.
        int club = api("POST", "/class", "access_token", me.getString("access_token"), "name", "Cafe Club").getJSONObject("data").getInt("id");
        ClassListActivity classes = open(ClassListActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) classes.findViewById(R.id.fcl_main_list);
        idleUntil(() -> find(rows, "Cafe Club") != null);
        // Climbs from the matched text to the list's direct child, which is the class row holding
        // the container to click.
        View row = find(rows, "Cafe Club");
        while (row.getParent() != rows) row = (View) row.getParent();
        click(row.findViewById(R.id.ccl_main_container));
        ClassDetailActivity detail = follow(ClassDetailActivity.class);
        idleUntil(() -> detail.findViewById(R.id.ccd_study_flow_recyclerview) != null);
        // The class's flow list has a Create entry that starts the same wizard.
        tap(detail.findViewById(R.id.ccd_study_flow_recyclerview), "Create");

        CreateStudyflowInfoActivity info = follow(CreateStudyflowInfoActivity.class);
        click(info.findViewById(R.id.acsi_start_textview));
        Intent nameRequest = AppDriver.started(CreateNameActivity.class);
        CreateNameActivity name = open(CreateNameActivity.class, nameRequest);
        type(name, R.id.acns_title_edittext, "Club Words");
        click(name.findViewById(R.id.acns_next_textview));
        Intent backRequest = AppDriver.started(CreatePhotoAndTypeActivity.class);
        CreatePhotoAndTypeActivity back = open(CreatePhotoAndTypeActivity.class, backRequest);
        back.onBackPressed();   // back to the name and Next again: the class is still shared once
        // Handing the back result to the name screen before pressing Next again is what would
        // expose a class being shared twice.
        returnTo(name, backRequest, back);
        click(name.findViewById(R.id.acns_next_textview));
        Intent photoRequest = AppDriver.started(CreatePhotoAndTypeActivity.class);
        CreatePhotoAndTypeActivity photo = open(CreatePhotoAndTypeActivity.class, photoRequest);
        click(photo.findViewById(R.id.acpat_profile_imageview));
        AppDriver.pickPhoto(photo, 40, 56);
        click(photo.findViewById(R.id.acpat_next_textview));
        Intent sentencesRequest = AppDriver.started(CreateRepetitionActivity.class);
        CreateRepetitionActivity sentences = open(CreateRepetitionActivity.class, sentencesRequest);
        type(sentences, R.id.cle_question_english_edittext, "Two lattes, please.");
        type(sentences, R.id.cle_question_native_edittext, "Latte du jan juseyo.");
        sentences.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        idleUntil(sentences::isFinishing);   // saved here: no theme or options step
        returnTo(photo, sentencesRequest, sentences);
        returnTo(name, photoRequest, photo);
        returnTo(info, nameRequest, name);
        assertTrue(info.isFinishing());

        // Reads the flows shared with the class.
        JSONObject made = api("GET", "/study_flow/class/" + club, "access_token", me.getString("access_token")).getJSONArray("data").getJSONObject(0);
        assertEquals("Club Words", made.getString("title"));
        // With no options step, the description is the title, the flow is private and the level
        // stays 0.
        assertEquals("Club Words", made.getString("description"));
        assertEquals(0, made.getInt("is_public"));
        assertEquals(0, made.getInt("level"));
        // The class is stored once as its id, a comma and its name; for example a class id of 7
        // gives "7,Cafe Club".
        assertEquals(club + ",Cafe Club", made.getString("shared_classes"));
    }

    @Test
    public void ownerEditsThenDeletesAFlow() throws Exception {
        JSONObject ann = register("ann@mail.example", "Ann", "password1");
        int id = flow(me, "My Daily Words", "Travel", false, "Good morning.", "Annyeong.");
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "My Daily Words");
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);
        // Waits for the notebook to list the sentence, so the owner's content screen has loaded.
        idleUntil(() -> texts(content.findViewById(R.id.fsn_main_list)).contains("Good morning."));

        // For the owner, the action icon opens the edit screen.
        click(content.findViewById(R.id.asc_action_imageview));
        Intent editRequest = AppDriver.started(EditDetailActivity.class);
        EditDetailActivity edit = open(EditDetailActivity.class, editRequest);
        type(edit, R.id.aed_title_edittext, "Morning Words");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        Intent sentencesRequest = AppDriver.started(CreateRepetitionActivity.class);
        CreateRepetitionActivity sentences = open(CreateRepetitionActivity.class, sentencesRequest);
        // The sentences step starts out filled with the flow's existing sentence.
        assertEquals("Good morning.", ((EditText) sentences.findViewById(R.id.cle_question_english_edittext)).getText().toString());
        type(sentences, R.id.cle_question_english_edittext, "Good evening.");
        type(sentences, R.id.cle_question_native_edittext, "Annyeong haseyo.");
        sentences.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        Intent themeRequest = AppDriver.started(ChooseThemeActivity.class);
        // The edit flag tells the theme step that it is updating an existing flow.
        assertTrue(themeRequest.getBooleanExtra("edit", false));
        // This time the flow is shared with the second user instead of being made public.
        returnTo(sentences, themeRequest, themeAndOptions(themeRequest, "Evening greetings", "Ann"));
        returnTo(edit, sentencesRequest, sentences);
        // The edit result goes straight to the content screen without idling; the checks below
        // read the server directly.
        shadowOf(content).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        JSONObject edited = api("GET", "/study_flow/" + id, "access_token", me.getString("access_token")).getJSONObject("data");
        assertEquals("Morning Words", edited.getString("title"));
        assertEquals("Evening greetings", edited.getString("description"));
        // The old sentence is replaced, not kept beside the new one.
        assertEquals(List.of("Good evening.=Annyeong haseyo."), sentencesOf(edited));
        assertEquals("Morning Words", api("GET", "/study_flow", "access_token", ann.getString("access_token")).getJSONArray("data")
                .getJSONObject(0).getString("title"));   // shared with Ann: among her flows

        click(content.findViewById(R.id.asc_action_imageview));
        Intent deleteRequest = AppDriver.started(EditDetailActivity.class);
        EditDetailActivity delete = open(EditDetailActivity.class, deleteRequest);
        // Delete asks for confirmation in a dialog.
        click(delete.findViewById(R.id.aed_delete_textview));
        choose("Delete");
        idleUntil(delete::isFinishing);
        returnTo(content, deleteRequest, delete);
        // Once the flow is deleted, the content screen closes as well.
        assertTrue(content.isFinishing());
        // Asking for the deleted flow by id now returns result code 60.01 instead of data.
        assertEquals("60.01", api("GET", "/study_flow/" + id, "access_token", me.getString("access_token")).getString("result_code"));
    }

    @Test
    public void dailyArchiveIsEditedAsARepetitionFlow() throws Exception {
        String token = me.getString("access_token");
        // A sentence saved in notebook 0 shows up in the My Archives flow.
        api("POST", "/notebook/sentence", "access_token", token, "notebook", "0", "original_content", "See you soon.", "translated_content", "Tto bwayo.");
        StudyflowMainActivity home = studyflowHome();
        tap(home.findViewById(R.id.asm_main_recyclerview), "My Archives");
        StudyflowContentActivity content = follow(StudyflowContentActivity.class);
        idleUntil(() -> texts(content.findViewById(R.id.fsn_main_list)).contains("See you soon."));
        // Comments are disabled for the archive.
        assertFalse(content.findViewById(R.id.asc_comment_imageview).isEnabled());

        // For the archive, the action icon opens the sentence editor directly, with no
        // edit-details step.
        click(content.findViewById(R.id.asc_action_imageview));
        Intent request = AppDriver.started(CreateRepetitionActivity.class);
        CreateRepetitionActivity sentences = open(CreateRepetitionActivity.class, request);
        assertEquals("See you soon.", ((EditText) sentences.findViewById(R.id.cle_question_english_edittext)).getText().toString());
        // Adding a row inserts a new empty sentence just before the add-more layout, so the row at
        // its index minus one is the new one.
        click(sentences.findViewById(R.id.clef_add_container));
        ViewGroup rows = (ViewGroup) sentences.findViewById(R.id.acc_repetition_container);
        View added = rows.getChildAt(rows.indexOfChild(sentences.findViewById(R.id.clef_add_more_layout)) - 1);
        ((EditText) added.findViewById(R.id.cle_question_english_edittext)).setText("Take care.");
        // A row with only its question filled disables Next.
        assertFalse(nextEnabled(sentences));
        ((EditText) added.findViewById(R.id.cle_question_native_edittext)).setText("Jal jinae.");
        sentences.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        idleUntil(sentences::isFinishing);
        returnTo(content, request, sentences);
        // Unlike a delete, saving the archive leaves the content screen open.
        assertFalse(content.isFinishing());

        // The archive is read back as flow 0, with the old sentence first and the new one after
        // it.
        assertEquals(List.of("See you soon.=Tto bwayo.", "Take care.=Jal jinae."),
                sentencesOf(api("GET", "/study_flow/0", "access_token", token).getJSONObject("data")));
    }

    @Test
    public void myNotebookMovesASentenceIntoARepetitionFlow() throws Exception {
        String token = me.getString("access_token");
        // Two sentences are seeded in notebook 0 before the notebook screen opens.
        for (String[] s : new String[][]{{"I need a refill.", "Deo juseyo."}, {"Keep the change.", "Georeumdon gajiseyo."}}) {
            api("POST", "/notebook/sentence", "access_token", token, "notebook", "0", "original_content", s[0], "translated_content", s[1]);
        }
        // A private repetition flow owned by the user, offered as the move target.
        int id = flow(me, "Cafe Words", "Food & Restaurant", false, "A cup of coffee, please.", "Coffee han jan.");
        // Marking the notebook alert as seen keeps it from covering the notebook screen.
        pref.setNotebookMainAlertSeen(true);
        TabActivity tabs = open(TabActivity.class, new Intent());
        idleUntil(() -> tabs.findViewById(R.id.csh_notebook) != null);
        tabs.findViewById(R.id.csh_notebook).performClick();
        StudyflowNotebookActivity notebook = follow(StudyflowNotebookActivity.class);
        ListView sentences = (ListView) notebook.findViewById(R.id.asn_main_list);
        row(sentences, "Keep the change.");
        row(sentences, "I need a refill.");

        // Edit mode shows the edit bar and makes taps select rows.
        click(notebook.findViewById(R.id.asn_edit_imageview));
        assertEquals(View.VISIBLE, notebook.findViewById(R.id.asn_edit_container).getVisibility());
        tap(sentences, "I need a refill.");
        shadowOf(Looper.getMainLooper()).idle();
        click(notebook.findViewById(R.id.asn_move_imageview));
        Intent request = AppDriver.started(SelectTargetActivity.class);
        // The copy extra is false, so the picked sentence is moved rather than copied.
        assertFalse(request.getBooleanExtra("copy", true));
        SelectTargetActivity target = open(SelectTargetActivity.class, request);
        View flows = target.findViewById(R.id.asts_targets_recyclerview);
        idleUntil(() -> texts(flows).contains("Cafe Words"));
        // Done is disabled until a target flow is picked.
        assertFalse(nextEnabled(target));   // no flow picked yet
        tap(flows, "Cafe Words");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextEnabled(target));
        target.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(target::isFinishing);

        JSONObject cafe = api("GET", "/study_flow/" + id, "access_token", token).getJSONObject("data");
        // The moved sentence is added after the flow's existing one.
        assertEquals(List.of("A cup of coffee, please.=Coffee han jan.", "I need a refill.=Deo juseyo."), sentencesOf(cafe));
        JSONArray left = api("GET", "/get_my_sentences", "access_token", token, "notebook", "0").getJSONArray("data");
        // Moving takes the sentence out of the notebook, leaving only the other one.
        assertEquals(1, left.length());
        assertEquals("Keep the change.", left.getJSONObject(0).getString("original_content"));

        click(notebook.findViewById(R.id.asn_edit_imageview));   // then the rest is deleted at once
        tap(sentences, "Keep the change.");
        shadowOf(Looper.getMainLooper()).idle();
        // Makes the backend fail this delete path, so the first delete attempt fails.
        Backend.down("/delete_my_sentences", true);   // first while the network is down
        click(notebook.findViewById(R.id.asn_delete_sentences_imageview));
        choose("Delete");
        // The selection is cleared as soon as the delete is confirmed, so the delete icon stops
        // being clickable even before the answer arrives.
        assertFalse(notebook.findViewById(R.id.asn_delete_sentences_imageview).isClickable());   // nothing is selected now
        idleUntil(() -> "Delete Sentence failed. try again".equals(AppDriver.dialogText()));
        // After the failure the row is shown again, because the server still holds the sentence.
        row(sentences, "Keep the change.");   // shown again, as the server still has it
        Backend.down("/delete_my_sentences", false);
        // With the backend working again, the row is selected and deleted once more.
        tap(sentences, "Keep the change.");
        shadowOf(Looper.getMainLooper()).idle();
        click(notebook.findViewById(R.id.asn_delete_sentences_imageview));
        choose("Delete");
        // Polls the server until the notebook is empty; the lambda wraps checked exceptions
        // because idleUntil takes a plain condition.
        idleUntil(() -> {
            try { return api("GET", "/get_my_sentences", "access_token", token, "notebook", "0").getJSONArray("data").length() == 0; }
            catch (Exception e) { throw new RuntimeException(e); }
        });
    }
}
