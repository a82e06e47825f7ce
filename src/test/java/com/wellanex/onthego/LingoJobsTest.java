/*
 * Drives the app's Lingobot screens end to end under Robolectric, against a backend that is
 * started once for the class and reset before each test. signIn registers the user Lee, stores the
 * account in UserPref and fakes a device with a speech recognizer and the microphone permission.
 * Helpers then create other users and bots through the HTTP API, open screens, feed made-up
 * recognition results and advance the main looper's clock. Each test clicks through a flow and
 * asserts on views, dialogs and toasts, then reads the backend back through the API to check what
 * was saved. Tests run in any order, because every one of them starts from this same reset state.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.lingo.BotInfoActivity;
import com.wellanex.onthego.lingo.create.AddExpressionActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderInfoActivity;
import com.wellanex.onthego.lingo.create.AddRepetitionActivity;
import com.wellanex.onthego.lingo.create.EditBotActivity;
import com.wellanex.onthego.lingo.create.EditTagVisibilityActivity;
import com.wellanex.onthego.lingo.create.CreateNameActivity;
import com.wellanex.onthego.lingo.create.CreateTagActivity;
import com.wellanex.onthego.lingo.create.CreateVisibilityActivity;
import com.wellanex.onthego.lingo.create.SelectImageActivity;
import com.wellanex.onthego.lingo.create.SelectRelatedBotsActivity;
import com.wellanex.onthego.lingo.EditReviewActivity;
import com.wellanex.onthego.lingo.FavoriteBotsActivity;
import com.wellanex.onthego.lingo.WikiBotActivity;
import com.wellanex.onthego.lingo.HowToActivity;
import com.wellanex.onthego.lingo.LingoAskActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.lingo.LingoFinalActivity;
import com.wellanex.onthego.lingo.LingoRepetitionActivity;
import com.wellanex.onthego.lingo.LingoUserAskActivity;
import com.wellanex.onthego.lingo.ReviewActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.lingo.LingoHistoryActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import onthego.backend.Backend;

/**
 * Robolectric runs the Android framework on the JVM and builds a fresh application for each test,
 * so the package manager and permission changes made in signIn do not carry over to the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class LingoJobsTest {

    /**
     * Preferences of the signed-in user, rebuilt in signIn. Tests set the base language or the
     * English warning flag here before they open a screen, because the screens read these values
     * when they start.
     */
    private UserPref pref;
    /**
     * Registration answer for Lee, who is the signed-in user. Its access_token is what every API
     * call made on Lee's behalf passes, and the same object is stored in pref as the user data.
     */
    private JSONObject me;
    /**
     * Kept in a field so that a test can remove the recognizer service again and reach the
     * screen's 'not available' path.
     */
    private ComponentName recognizer;

    @BeforeClass
    public static void backend() {
        // The backend starts only once for the whole class. Per-test isolation comes from
        // Backend.reset in signIn.
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        // Clears all data, so that counts such as the four rows on the home list start from the
        // same base in every test.
        Backend.reset();
        // Empties AppDriver.pending so that no entry left over from an earlier test is still
        // there.
        AppDriver.pending.clear();
        // Played audio (prerecorded clips and the speech service's files) lasts 100 ms on the host's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The device has a speech recognizer and the microphone permission.
        recognizer = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        // Registers the recognizer as an installed service. Without the intent filter added on the
        // next statement, SpeechRecognizer.isRecognitionAvailable would still report false,
        // because it queries services by RecognitionService.SERVICE_INTERFACE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // Granted by default. The permission test denies it again before it opens the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pref = new UserPref(RuntimeEnvironment.getApplication());
        // Registers the account and stores it as the current user, so every screen opens as Lee
        // without going through a sign-in screen.
        me = register("lee@mail.example", "Lee", "password1");
        pref.setUserData(me);
    }

    /** Waits for the backend's answers, letting the host's clock run (played audio, delayed posts). */
    private static void waitFor(BooleanSupplier done) {
        // Each poll advances the main looper by 100 ms and runs whatever falls due before it
        // checks the condition. One prerecorded clip lasts 100 ms, so each poll finishes at most
        // about one clip. Delayed posts need several polls; a post delayed by 1 s, for example,
        // runs on the tenth.
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Another user's account token. */
    private static String user(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Makes a bot as its owner's app does (POST lingo); each sentence pair is "question[~translation]=answer". */
    private static int bot(String token, String title, boolean repetition, boolean isPublic, String related, String... pairs) throws Exception {
        // The pairs are turned into the expressions JSON the endpoint takes. Each pair becomes one
        // expression with zero or one answer.
        JSONArray expressions = new JSONArray();
        for (String pair : pairs) {
            String[] qa = pair.split("=");
            JSONArray answers = new JSONArray();
            if (qa.length > 1) answers.put(new JSONObject().put("answer", qa[1]).put("native", ""));
            String[] question = qa[0].split("~");
            expressions.put(new JSONObject().put("question", question[0]).put("native", question.length > 1 ? question[1] : "")
                    .put("answers", answers));
        }
        // The tag list holds only the first word of the title, so "Coffee Talk" is tagged
        // ["Coffee"], which the edit test later finds in the tag field. Type "1" marks a
        // repetition bot. The photo is three arbitrary bytes in Base64, and related must already
        // be JSON array text such as "[12]".
        JSONObject answer = api("POST", "/lingo", "access_token", token, "title", title, "theme", "Travel",
                "is_public", isPublic ? "1" : "0", "level", "1", "type", repetition ? "1" : "0",
                "photo", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}), "tags", "[\"" + title.split(" ")[0] + "\"]",
                "expressions", expressions.toString(), "related_topics", related, "shared_users", "[]", "shared_classes", "[]");
        // The new bot's id, which tests pass to botPage, to other bots as a related id, or compare
        // with ids read back later.
        return answer.getJSONObject("data").getInt("topic_id");
    }

    /**
     * Fetches the topic's expressions as Lee and returns the id of the one at the given index as a
     * string, ready to be sent as a question_id form value.
     */
    private String expressionId(int topic, int index) throws Exception {
        return String.valueOf(api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", String.valueOf(topic)).getJSONArray("data").getJSONObject(index).getInt("id"));
    }

    /** Loads the app's constants (the validate function and its rules) as it does at sign-in. */
    private void constants() {
        ((Application) RuntimeEnvironment.getApplication()).loadConstants();
        // The constants arrive asynchronously, so this blocks until the validate function has been
        // stored in the preferences. Drills that judge speech with it would otherwise run without
        // it.
        waitFor(() -> !pref.getValidateFunction().isEmpty());
    }

    /** A bot's page, opened with the bot as the app reads it from the backend. */
    private LingoBotSelectionActivity botPage(int id) throws Exception {
        // The page gets the bot as a serialized Topic in its intent, the same form the home list
        // passes it in, rather than an id.
        JSONObject topic = api("GET", "/lingo/" + id, "access_token", me.getString("access_token")).getJSONObject("data");
        LingoBotSelectionActivity page = open(LingoBotSelectionActivity.class, new Intent().putExtra("topic", new Topic(topic)));
        // The private field is read by reflection because the page exposes no other sign that its
        // sentences have loaded. Clicking a drill before then would start it with no sentences.
        waitFor(() -> ReflectionHelpers.getField(page, "expressions") != null);   // the drills start only once these have come
        return page;
    }

    /** The speech recognizer hears these words. */
    private static void say(String words) {
        // Builds a recognition result with a single candidate, the given words.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Delivers the result to the most recently created recognizer. A caller must first wait
        // with listening, or the result may reach a recognizer that has been replaced or none at
        // all.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** Waits until the ask drill's cancel checker, a thread each dictation starts, has ended: while it runs, an error is only noted. */
    private static void checkerEnded() {
        // Scans every live thread for one whose class name ends in "$CanceledChecker", that is, a
        // nested class with that name, and polls until none are left. An error triggered before
        // then would not reach the screen.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$CanceledChecker")));
    }

    /** Waits until the drill listens (its recognizer got an intent after the spoken question). */
    private static void listening(Activity drill, int recognizingId) {
        // All three conditions are needed. A recognizer must exist, it must have been started with
        // an intent, and the drill's 'recognizing' view must be showing, which happens only after
        // the question has been spoken.
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null
                && drill.findViewById(recognizingId).getVisibility() == View.VISIBLE);
    }

    /** Clicks a view and lets the click's follow-ups run (ButterKnife takes one click per looper turn). */
    private static void click(Activity activity, int id) {
        // Looks up the view by id in the given activity and clicks it.
        click(activity.findViewById(id));
    }

    /**
     * Idling after the click runs the tasks the click posted, so the next screen's start intent or
     * the updated views are in place before the caller looks.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The record button comes back once the answer has been read out. */
    private static boolean recordShown(Activity wiki) {
        // The record container is visible again once the answer has been read out and the screen
        // is ready for the next question.
        return wiki.findViewById(R.id.awb_initial_record_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the view's current text as a plain String, so that it can be compared with equals or
     * startsWith.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Inflates a fresh row from the adapter instead of reading the row on screen. This works
     * without any measure or layout pass, but it shows only what the adapter holds at that moment.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.clt_topic_textview)).getText().toString();
    }

    /**
     * The position is passed as both the position and the id, so the list's item click listener
     * gets the same row it would get from a real tap.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void lingobotHomeNeedsTheMicrophoneAndASpeechRecognizer() {
        // With the microphone denied, opening the home screen makes it ask for the permission, and
        // the shadow records that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The recorded request is answered by hand with a denial, because Robolectric shows no
        // system permission dialog.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Recording audio will not work without permission", dialogText());
        // Confirming the warning dialog is what closes the home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        assertTrue(home.isFinishing());

        // With the recognizer service gone, the permission is no longer the blocker, and opening
        // home shows the 'not available' dialog. Cancelling it also finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(recognizer);
        LingoTopicActivity again = open(LingoTopicActivity.class, new Intent());
        assertTrue(dialogText().startsWith("Speech Recognition not available"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_cancel_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void botPageFavouritesSharesAndOpensInfoReviewsAndDrills() throws Exception {
        int coffee = bot(user("Zed"), "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.alt_main_list);
        // Four rows: the three fixed rows (My Bots and Favorites, Daily Archive and Question Me
        // Bot, as the home test asserts) plus the one public bot, so Coffee Talk is row 3.
        waitFor(() -> list.getAdapter().getCount() == 4);
        clickRow(list, 3);
        LingoBotSelectionActivity page = follow(LingoBotSelectionActivity.class);
        // The page is started through the list click rather than botPage, so the wait for its
        // sentences is repeated here.
        waitFor(() -> ReflectionHelpers.getField(page, "expressions") != null);

        // Favouriting a bot made by another user adds it to Lee's favourites. The API read below
        // checks that it is saved on the backend and not only announced by the toast.
        click(page, R.id.albs_favorite_imageview);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("It is saved in your My Bots and Favorites list.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vt_textview)).getText().toString());
        JSONObject mine = api("GET", "/lingo/favorite", "access_token", me.getString("access_token")).getJSONObject("data");
        assertEquals(coffee, mine.getJSONArray("favorite").getJSONObject(0).getInt("id"));

        click(page, R.id.albs_lingo_profile_imageview);
        BotInfoActivity info = follow(BotInfoActivity.class);
        // The info screen counts the bot's sentences; this bot has one, so the title reads
        // "Sentences (1)".
        assertEquals("Sentences (1)", text(info, R.id.abi_expressions_title_textview));

        click(page, R.id.albs_review_imageview);
        follow(ReviewActivity.class);

        // Sharing starts the share screen with the topic. Answering it with RESULT_OK by hand
        // stands in for a completed share and brings up the toast.
        click(page, R.id.albs_share_imageview);
        Intent share = AppDriver.started(ShareAddDetailActivity.class);
        assertEquals(coffee, ((Topic) share.getSerializableExtra("sharingTopic")).getId());
        shadowOf(page).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals("Processing on your Whiteboard.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vt_textview)).getText().toString());

        click(page, R.id.albs_lingo_ask_imageview);
        // The drill receives the page's loaded sentences in its intent: one entry for this bot.
        Intent drill = AppDriver.started(LingoAskActivity.class);
        assertEquals(1, ((ArrayList<?>) drill.getSerializableExtra("expressions")).size());
    }

    @Test
    public void userAskDrillChecksWhatIsSaidWithTheValidateFunction() throws Exception {
        // The validate function must be loaded first, because this drill judges what was said with
        // it.
        constants();
        int coffee = bot(user("Zed"), "Coffee Talk", false, true, "[]",
                "Would you like a coffee?=Yes, please.", "Where is the station?=It is over there.");
        // The profile image opens the user-ask drill. The drill is rebuilt from the started intent
        // through a controller so that the test can pause and resume it later.
        botPage(coffee).findViewById(R.id.albs_profile_imageview).performClick();
        ActivityController<LingoUserAskActivity> screen =
                Robolectric.buildActivity(LingoUserAskActivity.class, AppDriver.started(LingoUserAskActivity.class)).setup();
        LingoUserAskActivity drill = screen.get();

        // First sentence: saying the question itself is judged a match. Once the success text is
        // shown and next can be tapped, the question view shows the bot's answer.
        listening(drill, R.id.alua_recognizing_container);
        say("would you like a coffee");
        waitFor(() -> text(drill, R.id.alua_info_textview).equals("Goob Job!"));
        waitFor(() -> drill.findViewById(R.id.alua_next_imageview).isClickable() && text(drill, R.id.alua_question_textview).startsWith("Yes, please."));
        drill.findViewById(R.id.alua_next_imageview).performClick();

        // Resetting clears the latest recognizer, so listening waits for the one the next sentence
        // creates instead of returning at once on the old one.
        ShadowSpeechRecognizer.reset();
        listening(drill, R.id.alua_recognizing_container);
        // Pausing and resuming must not move the drill on: the second question is still shown.
        screen.pause().resume();
        assertTrue(text(drill, R.id.alua_question_textview).startsWith("Where is the station?"));
        // "where is the bus" does not match "Where is the station?", so it is judged with the
        // failure text. After next, the last sentence leads to the final screen.
        say("where is the bus");
        waitFor(() -> text(drill, R.id.alua_info_textview).equals("No Good!"));
        waitFor(() -> drill.findViewById(R.id.alua_next_imageview).isClickable());
        drill.findViewById(R.id.alua_next_imageview).performClick();
        follow(LingoFinalActivity.class);

        // The assertions expect the newest entry first: index 0 holds the second sentence, with
        // its answer "It is over there.", and index 1 holds the first sentence's question.
        JSONArray history = api("GET", "/get_lingo_history", "access_token", me.getString("access_token")).getJSONArray("data");
        assertEquals("It is over there.", history.getJSONObject(0).getString("answer"));
        assertEquals("Would you like a coffee?", history.getJSONObject(1).getString("question"));
    }

    @Test
    public void lingoAskDrillShowsTheAnswerWithASuggestion() throws Exception {
        int coffee = bot(user("Zed"), "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        click(botPage(coffee), R.id.albs_lingo_ask_imageview);
        LingoAskActivity drill = follow(LingoAskActivity.class);

        listening(drill, R.id.ala_recognizing_container);
        say("yes I would");
        waitFor(() -> text(drill, R.id.ala_info_textview).equals("Your Answer"));
        assertTrue(text(drill, R.id.ala_answer_textview).startsWith("Yes I would\n\n\nSUGGESTION"));
        assertTrue(text(drill, R.id.ala_answer_textview).endsWith("Yes, please."));

        // Retry begins a new dictation with a new recognizer, so the old one is cleared first and
        // listening waits for the new one.
        ShadowSpeechRecognizer.reset();
        click(drill, R.id.ala_retry_imageview);
        listening(drill, R.id.ala_recognizing_container);
        // The error is triggered only after the cancel checker thread has ended, because an error
        // that arrives while it runs is only noted and the message below would never appear.
        checkerEnded();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> text(drill, R.id.ala_info_textview).equals("I couldn't hear what you said."));

        ShadowSpeechRecognizer.reset();
        click(drill, R.id.ala_retry_imageview);
        listening(drill, R.id.ala_recognizing_container);
        // The history stores the recognised words exactly as heard, "no thanks", not the
        // capitalised form shown on screen.
        say("no thanks");
        waitFor(() -> text(drill, R.id.ala_info_textview).equals("Your Answer"));
        click(drill, R.id.ala_next_imageview);
        follow(LingoFinalActivity.class);
        JSONArray history = api("GET", "/get_lingo_history", "access_token", me.getString("access_token")).getJSONArray("data");
        assertEquals("no thanks", history.getJSONObject(0).getString("answer"));
    }

    @Test
    public void repetitionDrillJudgesTheRepeatAndTheFinalScreenRatesAndOffersRelatedBots() throws Exception {
        constants();
        String zed = user("Zed");
        int coffee = bot(zed, "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        // Tea Time is a repetition bot whose sentences have no answers, and it lists Coffee Talk
        // as related, which the final screen offers afterwards.
        int tea = bot(zed, "Tea Time", true, true, "[" + coffee + "]", "I like green tea.", "Have a nice day.");
        LingoBotSelectionActivity page = botPage(tea);
        // A repetition bot has no ask drill, so its container is hidden and only the repeat drill
        // can be started.
        assertEquals(View.GONE, page.findViewById(R.id.albs_lingo_ask_container).getVisibility());
        click(page, R.id.albs_lingo_repeat_imageview);
        LingoRepetitionActivity drill = follow(LingoRepetitionActivity.class);

        listening(drill, R.id.alr_recognizing_container);
        // A no-match error asks the user to try again, and retry starts a new dictation.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("I couldn't hear what you said.\nPlease try again."));
        ShadowSpeechRecognizer.reset();
        click(drill, R.id.alr_retry_imageview);
        listening(drill, R.id.alr_recognizing_container);
        // Repeating the sentence word for word earns the top grade.
        say("i like green tea");
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("Perfect!"));
        waitFor(() -> drill.findViewById(R.id.alr_next_imageview).isClickable());
        // Cleared before next, so that listening waits for the second sentence's new recognizer.
        ShadowSpeechRecognizer.reset();
        click(drill, R.id.alr_next_imageview);

        listening(drill, R.id.alr_recognizing_container);
        // One extra word, "very", against "Have a nice day." earns the middle grade "Fairly Good!"
        // rather than a full match.
        say("have a very nice day");
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("Fairly Good!"));
        waitFor(() -> drill.findViewById(R.id.alr_next_imageview).isClickable());
        click(drill, R.id.alr_next_imageview);
        // The final screen is opened from the drill's start intent so that its result can be
        // handed back to the drill later.
        Intent finalIntent = AppDriver.started(LingoFinalActivity.class);
        LingoFinalActivity last = open(LingoFinalActivity.class, finalIntent);

        RatingBar stars = (RatingBar) last.findViewById(R.id.alf_rate_bar);
        // The listener is called directly with fromUser true, as a touch would call it. After a
        // 3.5-star rating the backend's rate for the bot reads 4.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3.5f, true);
        waitFor(() -> rate(tea) == 4);

        RecyclerView related = (RecyclerView) last.findViewById(R.id.alf_related_recyclerview);
        waitFor(() -> related.getAdapter().getItemCount() == 1);
        // The RecyclerView creates child views only during layout, so it is measured and laid out
        // by hand before child 0 is clicked.
        related.measure(1000, 1000);
        related.layout(0, 0, 1000, 1000);
        related.getChildAt(0).performClick();
        // Tapping a related bot puts that bot, Coffee Talk, in the final screen's result intent.
        assertEquals(coffee, ((Topic) shadowOf(last).getResultIntent().getSerializableExtra("topic")).getId());
        // Handing the final screen's result back to the drill makes the drill finish as well, so
        // the user lands on the chosen related bot.
        shadowOf(drill).receiveResult(finalIntent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        assertTrue(drill.isFinishing());
    }

    @Test
    public void reviewsAreReadAddedAndEditedByTheirWriter() throws Exception {
        String zed = user("Zed");
        int coffee = bot(zed, "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        // The owner posts the first review before the page opens, so the list starts with one
        // entry.
        api("POST", "/lingo/" + coffee + "/review", "access_token", zed, "review", "My own bot.");
        LingoBotSelectionActivity page = botPage(coffee);
        click(page, R.id.albs_review_imageview);
        Intent reviewsIntent = AppDriver.started(ReviewActivity.class);
        ReviewActivity reviews = open(ReviewActivity.class, reviewsIntent);
        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.ar_main_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Posting with an empty message adds nothing; the count is checked once the request
        // traffic has settled.
        click(reviews, R.id.ar_post_button);
        AppDriver.settle();
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) reviews.findViewById(R.id.ar_msg_edittext)).setText("Good practice.");
        click(reviews, R.id.ar_post_button);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A successful post clears the message field.
        assertEquals("", text(reviews, R.id.ar_msg_edittext));
        // The page updates its review count only from the review screen's result, so that result
        // is passed back by hand.
        shadowOf(page).receiveResult(reviewsIntent, shadowOf(reviews).getResultCode(), shadowOf(reviews).getResultIntent());
        assertEquals("2", text(page, R.id.albs_review_count_textview));

        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the owner's review, and its edit icon stays invisible for Lee. Row 1 is Lee's
        // own review, which Lee can edit.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.clr_edit_imageview).getVisibility());
        list.getChildAt(1).findViewById(R.id.clr_edit_imageview).performClick();
        EditReviewActivity edit = follow(EditReviewActivity.class);
        assertEquals("Good practice.", text(edit, R.id.aer_review_edittext));
        ((EditText) edit.findViewById(R.id.aer_review_edittext)).setText("Very good practice.");
        // The done menu item saves the edit and closes the screen. The API read confirms that the
        // stored text changed.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        waitFor(edit::isFinishing);
        JSONArray all = api("GET", "/lingo/" + coffee + "/review", "access_token", zed).getJSONArray("data");
        assertEquals("Very good practice.", all.getJSONObject(1).getString("review"));
        // Checks through AppDriver that the requests made in this test went over TLS.
        AppDriver.assertSentOverTls();
    }

    @Test
    public void myBotsListsOwnAndBookmarkedBotsAndRemovesABookmark() throws Exception {
        String zed = user("Zed");
        int coffee = bot(zed, "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        // A private repetition bot owned by Lee, so that My Bots has an entry of Lee's own.
        bot(me.getString("access_token"), "My Words", true, false, "[]", "Good morning.");
        // Lee bookmarks Zed's public bot directly through the API, without any screen.
        api("PUT", "/lingo/" + coffee + "/favorite", "access_token", me.getString("access_token"), "is_favorite", "1");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ListView topics = (ListView) home.findViewById(R.id.alt_main_list);
        waitFor(() -> topics.getAdapter().getCount() == 5);
        clickRow(topics, 0);
        FavoriteBotsActivity bots = follow(FavoriteBotsActivity.class);
        RecyclerView list = (RecyclerView) bots.findViewById(R.id.afb_main_list);
        // Five entries: a MY LINGOBOTS header at 0, a MY BOOKMARKS header at 3 and the Coffee Talk
        // bookmark at 4.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.measure(1000, 3000);
        list.layout(0, 0, 1000, 3000);
        assertEquals("MY LINGOBOTS", ((TextView) list.getChildAt(0).findViewById(R.id.clh_title_textview)).getText().toString());
        assertEquals("MY BOOKMARKS", ((TextView) list.getChildAt(3).findViewById(R.id.clh_title_textview)).getText().toString());
        assertEquals("Coffee Talk", ((TextView) list.getChildAt(4).findViewById(R.id.cflb_name_textview)).getText().toString());

        // The action icon on a bookmark asks whether to remove the bot. Confirming drops the count
        // from five to three, so the bookmark and its header both go.
        list.getChildAt(4).findViewById(R.id.cflb_action_imageview).performClick();
        assertEquals("Remove This Bot", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Lee still has bots of his own, so the 'no bots' message stays hidden.
        assertEquals(View.GONE, bots.findViewById(R.id.afb_no_bots_textview).getVisibility());
    }

    @Test
    public void questionMeBotAnswersWhatABotKnowsAndRefusesOtherQuestions() throws Exception {
        bot(user("Zed"), "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ListView topics = (ListView) home.findViewById(R.id.alt_main_list);
        waitFor(() -> topics.getAdapter().getCount() == 4);
        // Row 2 is Question Me Bot. It is built through a controller so that the test can destroy
        // it at the end.
        clickRow(topics, 2);
        ActivityController<WikiBotActivity> screen = Robolectric.buildActivity(WikiBotActivity.class,
                AppDriver.started(WikiBotActivity.class)).setup();
        WikiBotActivity wiki = screen.get();
        waitFor(() -> wiki.findViewById(R.id.awb_initial_record_container).isClickable());

        SpeechRecognizer previous = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        click(wiki, R.id.awb_initial_record_container);
        // Starting a dictation destroys the recognizer that was created before it.
        assertTrue(shadowOf(previous).isDestroyed());   // each dictation's new recognizer replaces the last
        // Tapping done while the words are still being recognised must not lose them: the result
        // delivered afterwards is still looked up, and the bot's answer is shown.
        click(wiki, R.id.awb_done_recognizing_textview);   // done, while what was said is still being recognized
        say("would you like a coffee");
        waitFor(() -> text(wiki, R.id.awb_question_textview).equals("Yes, please.") && recordShown(wiki));

        // While the answer lookup fails, the record button comes back anyway, so the user can ask
        // again. The endpoint is then brought back up.
        Backend.down("/lingo/wiki_answer", true);   // the lookup fails: the question can be asked again
        click(wiki, R.id.awb_initial_record_container);
        say("would you like a coffee");
        waitFor(() -> recordShown(wiki));
        Backend.down("/lingo/wiki_answer", false);

        click(wiki, R.id.awb_initial_record_container);
        // A well-formed question that no bot's sentences answer gets the 'can't find a proper
        // answer' text.
        say("what time is it");
        waitFor(() -> text(wiki, R.id.awb_question_textview).equals("Sorry, I can't find a proper answer to your question at the moment.") && recordShown(wiki));

        click(wiki, R.id.awb_initial_record_container);
        // "coffee please" is not accepted as a question. The screen only speaks the format message
        // and leaves the question view empty.
        say("coffee please");
        waitFor(() -> "Your question is not in right format".equals(OTGSpeechSynthesizer.getSharedInstances().getSpeakingSentence()));
        assertEquals("", text(wiki, R.id.awb_question_textview));
        // Destroying the screen also destroys its recognizer.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void createWizardChecksEachStepAndSavesTheBot() throws Exception {
        // With English as the base language, the expression step first asks whether the user is a
        // native speaker. The edit test skips that prompt with setEnglishWarningSeen.
        pref.setBaseLanguage("English");
        // Lee's own public bot is there to be offered as a related bot in the visibility step.
        int coffee = bot(me.getString("access_token"), "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        click(home, R.id.alt_add_lingo_bot_imageview);
        Intent nameIntent = AppDriver.started(CreateNameActivity.class);
        CreateNameActivity name = open(CreateNameActivity.class, nameIntent);
        // Next stays hidden until a name has been typed, just as the image step hides next until a
        // photo is picked.
        assertEquals(View.GONE, name.findViewById(R.id.acn_next_textview).getVisibility());
        type(name, R.id.acn_bot_name_edittext, "Airport Talk");
        click(name, R.id.acn_next_textview);

        Intent imageIntent = AppDriver.started(SelectImageActivity.class);
        SelectImageActivity image = open(SelectImageActivity.class, imageIntent);
        assertEquals(View.GONE, image.findViewById(R.id.asi_next_textview).getVisibility());
        pickPhoto(image, R.id.asi_add_photo_imageview);
        assertEquals(View.VISIBLE, image.findViewById(R.id.asi_next_textview).getVisibility());
        click(image, R.id.asi_next_textview);

        Intent expressionIntent = AppDriver.started(AddExpressionActivity.class);
        AddExpressionActivity expressions = open(AddExpressionActivity.class, expressionIntent);
        assertTrue(dialogText().startsWith("Are you an English Native Speaker?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        // Next is disabled until both the question and the first answer are filled in.
        assertFalse(nextEnabled(expressions));
        type(expressions, R.id.cle_question_english_edittext, "Where is gate five?");
        // An objectionable word makes the backend check refuse the step with a dialog. Replacing
        // the answer lets next go through.
        type(expressions, R.id.cle_first_answer_english_edittext, "Over there, you bastard.");
        assertTrue(nextEnabled(expressions));
        expressions.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        waitFor(() -> "Objectional content is included in your expression. Please erase it and try again.".equals(dialogText()));
        type(expressions, R.id.cle_first_answer_english_edittext, "It is over there.");
        expressions.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));

        Intent themeIntent = AppDriver.started(ChooseThemeActivity.class);
        ChooseThemeActivity theme = open(ChooseThemeActivity.class, themeIntent);
        ListView themes = (ListView) theme.findViewById(R.id.acth_main_list);
        // The theme row is found by its name, so the test does not depend on the order of the
        // theme list.
        int travel = Arrays.asList(themesOf(theme)).indexOf("Travel");
        clickRow(themes, travel);
        Intent tagIntent = AppDriver.started(CreateTagActivity.class);
        CreateTagActivity tags = open(CreateTagActivity.class, tagIntent);
        // Tags typed with a space after the comma are saved as "travel,airport".
        type(tags, R.id.act_tag_edittext, "travel, airport");
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));

        Intent visibilityIntent = AppDriver.started(CreateVisibilityActivity.class);
        CreateVisibilityActivity visibility = open(CreateVisibilityActivity.class, visibilityIntent);
        click(visibility, R.id.acv_public_textview);
        // Intermediate is saved as level 1; the edit test's advanced choice saves level 2.
        click(visibility, R.id.acv_intermediate_textview);
        // The related-bots selector shows only after the public option has been picked.
        waitFor(() -> visibility.findViewById(R.id.acv_select_textview).getVisibility() == View.VISIBLE);
        click(visibility, R.id.acv_select_textview);
        Intent relatedIntent = AppDriver.started(SelectRelatedBotsActivity.class);
        SelectRelatedBotsActivity related = open(SelectRelatedBotsActivity.class, relatedIntent);
        RecyclerView bots = (RecyclerView) related.findViewById(R.id.asrb_main_recyclerview);
        // Two bots are offered, and the first child is the one that ends up related, Coffee Talk.
        waitFor(() -> bots.getAdapter().getItemCount() == 2);
        bots.measure(1000, 2000);
        bots.layout(0, 0, 1000, 2000);
        bots.getChildAt(0).performClick();
        related.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        // The visibility step reads the chosen bots from the selector's result, so the result is
        // handed back before done saves the bot.
        shadowOf(visibility).receiveResult(relatedIntent, shadowOf(related).getResultCode(), shadowOf(related).getResultIntent());
        visibility.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        waitFor(visibility::isFinishing);

        // Result 1 (saved) closes every step and the Lingobot home opens My Bots.
        shadowOf(tags).receiveResult(visibilityIntent, shadowOf(visibility).getResultCode(), null);
        // Each step passes the result it received back up to the step before it, until the home
        // screen receives it and opens My Bots.
        shadowOf(theme).receiveResult(tagIntent, shadowOf(tags).getResultCode(), null);
        shadowOf(expressions).receiveResult(themeIntent, shadowOf(theme).getResultCode(), null);
        shadowOf(image).receiveResult(expressionIntent, shadowOf(expressions).getResultCode(), null);
        shadowOf(name).receiveResult(imageIntent, shadowOf(image).getResultCode(), null);
        shadowOf(home).receiveResult(nameIntent, shadowOf(name).getResultCode(), null);
        AppDriver.started(FavoriteBotsActivity.class);

        // Lee's own list holds three entries by now, and the new bot is the one at index 2.
        JSONObject saved = api("GET", "/lingo/favorite", "access_token", me.getString("access_token"))
                .getJSONObject("data").getJSONArray("own").getJSONObject(2);
        assertEquals("Airport Talk", saved.getString("topic"));
        assertEquals("Travel", saved.getString("theme"));
        assertEquals("travel,airport", saved.getString("tags"));
        assertEquals(1, saved.getInt("is_public"));
        assertEquals(1, saved.getInt("level"));
        // The cropped photo was uploaded, so the profile image is a stored file path rather than
        // empty.
        assertTrue(saved.getString("profile_image").contains("/files/"));
        JSONObject relatedBot = api("GET", "/lingo/" + saved.getInt("id") + "/related", "access_token",
                me.getString("access_token")).getJSONArray("data").getJSONObject(0);
        assertEquals(coffee, relatedBot.getInt("id"));
        JSONObject sentence = api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", String.valueOf(saved.getInt("id"))).getJSONArray("data").getJSONObject(0);
        assertEquals("Where is gate five?", sentence.getString("expression"));
        // The answers field reads back as plain text here, not as an array.
        assertEquals("It is over there.", sentence.getString("answers"));
    }

    /**
     * Collects each row item's toString, so that tests can find a theme's position by its name.
     */
    private static String[] themesOf(ChooseThemeActivity theme) {
        ListView list = (ListView) theme.findViewById(R.id.acth_main_list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = list.getAdapter().getItem(i).toString();
        return names;
    }

    @Test
    public void ownBotIsEditedThroughItsStepsAndDeleted() throws Exception {
        pref.setBaseLanguage("English");
        // Marks the English warning as seen, so the expression step opens with no dialog.
        pref.setEnglishWarningSeen(true);
        int tea = bot(me.getString("access_token"), "Tea Time", true, false, "[]", "I like green tea.");
        // Coffee Talk is made related to Tea Time. The assertion further down expects this link to
        // survive the edit.
        int coffee = bot(me.getString("access_token"), "Coffee Talk", false, true, "[" + tea + "]", "Would you like a coffee?=Yes, please.");
        FavoriteBotsActivity bots = open(FavoriteBotsActivity.class, new Intent());
        RecyclerView list = (RecyclerView) bots.findViewById(R.id.afb_main_list);
        // Four entries: the list's header followed by own bots, with Coffee Talk's row at child 2
        // and Tea Time's at child 1.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(1000, 3000);
        list.layout(0, 0, 1000, 3000);
        // On an own bot, the action icon opens the editor with the saved name filled in.
        list.getChildAt(2).findViewById(R.id.cflb_action_imageview).performClick();
        EditBotActivity edit = follow(EditBotActivity.class);
        assertEquals("Coffee Talk", text(edit, R.id.aeb_bot_name_edittext));
        type(edit, R.id.aeb_bot_name_edittext, "Coffee Time");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));

        AddExpressionActivity expressions = follow(AddExpressionActivity.class);
        // The editor starts from the bot's saved sentence, so its first answer is already filled
        // in.
        assertEquals("Yes, please.", text(expressions, R.id.cle_first_answer_english_edittext));
        type(expressions, R.id.cle_first_answer_english_edittext, "No, thank you.");
        expressions.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        ChooseThemeActivity theme = follow(ChooseThemeActivity.class);
        clickRow((ListView) theme.findViewById(R.id.acth_main_list), Arrays.asList(themesOf(theme)).indexOf("Food & Restaurant"));
        EditTagVisibilityActivity details = follow(EditTagVisibilityActivity.class);
        // The tag field shows the saved tag, "Coffee", which bot() derived from the first word of
        // the title.
        assertEquals("Coffee", text(details, R.id.aetv_tag_edittext));
        // Advanced raises the level to 2. Done saves the bot and finishes with result code 1, the
        // saved result.
        click(details, R.id.aetv_advaced_textview);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        waitFor(details::isFinishing);
        assertEquals(1, shadowOf(details).getResultCode());

        JSONObject saved = api("GET", "/lingo/" + coffee, "access_token", me.getString("access_token")).getJSONObject("data");
        assertEquals("Coffee Time", saved.getString("topic"));
        assertEquals("Food & Restaurant", saved.getString("theme"));
        assertEquals(2, saved.getInt("level"));
        assertEquals("No, thank you.", api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", String.valueOf(coffee)).getJSONArray("data").getJSONObject(0).getString("answers"));
        // Related bots were not touched during the edit, and Tea Time is still linked.
        assertEquals(tea, api("GET", "/lingo/" + coffee + "/related", "access_token", me.getString("access_token"))
                .getJSONArray("data").getJSONObject(0).getInt("id"));

        // The children from the earlier layout are reused, and child 1 is Tea Time's row.
        list.getChildAt(1).findViewById(R.id.cflb_action_imageview).performClick();
        EditBotActivity teaEdit = follow(EditBotActivity.class);
        click(teaEdit, R.id.aeb_delete_textview);
        assertEquals("Are you sure?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        waitFor(teaEdit::isFinishing);
        // Three own bots before the delete leave two after it.
        assertEquals(2, api("GET", "/lingo/favorite", "access_token", me.getString("access_token"))
                .getJSONObject("data").getJSONArray("own").length());
    }

    @Test
    public void emptyDailyArchiveOpensItsEditorAndSavesATranslatedSentence() throws Exception {
        // A Korean base language adds the native field and the translate button to the sentence
        // editor.
        pref.setBaseLanguage("Korean");
        // Zed's sentence carries a Korean translation, and the translate step below is expected to
        // fill in this same text.
        bot(user("Zed"), "Tea Time", true, true, "[]", "I like green tea.~녹차를 좋아해요.");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ListView topics = (ListView) home.findViewById(R.id.alt_main_list);
        waitFor(() -> topics.getAdapter().getCount() == 4);
        // Row 1 is the Daily Archive. It is still empty, so its page shows an overlay that leads
        // to the editor.
        clickRow(topics, 1);
        LingoBotSelectionActivity page = follow(LingoBotSelectionActivity.class);
        waitFor(() -> page.findViewById(R.id.albs_archive_overlay).getVisibility() == View.VISIBLE);
        click(page, R.id.albs_archive_overlay);
        // Tapping the overlay finishes the page and opens the archive editor.
        assertTrue(page.isFinishing());

        AddRepetitionActivity archive = follow(AddRepetitionActivity.class);
        type(archive, R.id.cle_question_english_edittext, "I like green tea.");
        // With a native language set, next stays disabled until the native field is also filled,
        // which the translate button does.
        assertFalse(nextEnabled(archive));
        click(archive, R.id.cle_question_translate_imageview);
        waitFor(() -> text(archive, R.id.cle_question_native_edittext).equals("녹차를 좋아해요."));
        assertTrue(nextEnabled(archive));
        archive.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        waitFor(archive::isFinishing);

        // The editor received the archive's topic in its intent, and that id is used to read the
        // saved sentence back.
        int archiveId = ((Topic) archive.getIntent().getSerializableExtra("topic")).getId();
        JSONObject sentence = api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", String.valueOf(archiveId)).getJSONArray("data").getJSONObject(0);
        assertEquals("I like green tea.", sentence.getString("expression"));
        assertEquals("녹차를 좋아해요.", sentence.getString("native"));
    }

    @Test
    public void lingoFinderSearchesExampleSentencesAndCopiesTheTickedOnes() throws Exception {
        bot(user("Zed"), "Train Talk", false, true, "[]", "Where is the train station?=The train station is near the park, I think.",
                "Do you like trains?=Yes, I like trains.");
        TabActivity tabs = open(TabActivity.class, new Intent());
        // The header with the finder button is added asynchronously, so the test waits until it
        // exists.
        waitFor(() -> tabs.findViewById(R.id.csh_finder_imageview) != null);
        tabs.findViewById(R.id.csh_finder_imageview).performClick();
        LingoFinderInfoActivity info = follow(LingoFinderInfoActivity.class);
        click(info, R.id.alfi_okay_textview);
        LingoFinderActivity finder = follow(LingoFinderActivity.class);

        // "cat" has three characters, one below the minimum of four. The five-word search is one
        // word over the limit, and "elephant" matches nothing.
        search(finder, "cat");
        assertEquals("Minimum of 4 characters are required", dialogText());
        search(finder, "one two three four five");
        assertEquals("Maximum of 4 words are allowed", dialogText());
        search(finder, "elephant");
        waitFor(() -> "Result Not Found".equals(dialogText()));

        // "train station" matches two sentences: the question "Where is the train station?" and
        // the answer that begins "The train station". Ticking the second one shows the copy
        // button.
        search(finder, "train station");
        RecyclerView sentences = (RecyclerView) finder.findViewById(R.id.alf_sentence_recyclerview);
        waitFor(() -> sentences.getAdapter().getItemCount() == 2);
        sentences.measure(1000, 2000);
        sentences.layout(0, 0, 1000, 2000);
        click(sentences.getChildAt(1).findViewById(R.id.clf_checkbox_container));
        assertEquals(View.VISIBLE, finder.findViewById(R.id.alf_copy_imageview).getVisibility());
        click(finder, R.id.alf_copy_imageview);
        ClipboardManager clipboard = (ClipboardManager) finder.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the ticked sentence on the clipboard and also saves it to the user's
        // notebook on the backend, which is polled below.
        assertEquals("The train station is near the park, I think.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitFor(() -> notebook().length() == 1);
        assertEquals("The train station is near the park, I think.", notebook().getJSONObject(0).getString("original_content"));
    }

    private JSONArray notebook() {
        // The checked exception is wrapped because the method is called inside waitFor's lambda,
        // which cannot throw one. Only the first page of up to 20 saved sentences is read.
        try {
            return api("GET", "/get_my_sentences", "access_token", me.getString("access_token"), "notebook", "0",
                    "num_of_posts", "0", "limit_posts", "20").getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Types a search key and presses Enter, as the finder's keyboard does. */
    private static void search(LingoFinderActivity finder, String key) {
        EditText field = (EditText) finder.findViewById(R.id.alf_search_edittext);
        field.setText(key);
        // Idling between setting the text and pressing Enter lets text watchers run first, as they
        // would while the user types.
        shadowOf(Looper.getMainLooper()).idle();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Replaces the field's text and runs the watchers it triggers, which is what turns next
     * buttons and menu items on or off.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean nextEnabled(Activity activity) {
        // Inflates the next menu into a fresh menu and runs the screen's onPrepareOptionsMenu on
        // it, which sets the enabled state. The first item is taken to be next.
        RoboMenu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.getItem(0).isEnabled();
    }

    /** Picks a photo from the gallery and crops it, as the app's photo steps do. */
    private static void pickPhoto(Activity screen, int addPhotoId) throws Exception {
        // Storage permissions are granted before the click so that the photo step opens the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, addPhotoId);
        // AppDriver supplies a 40 by 40 picked and cropped photo to the screen.
        AppDriver.pickPhoto(screen, 40, 40);
    }

    private int rate(int topic) {
        // Wrapped like notebook so that it can be polled from waitFor. It returns the bot's
        // current rate as the backend reports it.
        try {
            return api("GET", "/lingo/" + topic, "access_token", me.getString("access_token")).getJSONObject("data").getInt("rate");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void lingobotHomeListsSearchesAndShowsHowToAndHistory() throws Exception {
        String zed = user("Zed");
        int coffee = bot(zed, "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        bot(zed, "Secret Bot", false, false, "[]", "Hello?=Hi.");
        // Lee answers Coffee Talk's first question through the API, which gives the history screen
        // a row to show.
        api("POST", "/add_lingo_users_answer", "access_token", me.getString("access_token"),
                "question_id", expressionId(coffee, 0), "answer", "No, thanks.");

        TabActivity tabs = open(TabActivity.class, new Intent());
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        waitFor(() -> feed.getChildCount() > 0 && tabs.findViewById(R.id.csh_lingo) != null);
        // The Lingobot tab shows a dialog first, and accepting it opens the home screen, which
        // then shows its own speech data notice.
        tabs.findViewById(R.id.csh_lingo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        LingoTopicActivity home = follow(LingoTopicActivity.class);
        assertTrue(dialogText().startsWith("Speech data from this app will be sent"));

        ListView list = (ListView) home.findViewById(R.id.alt_main_list);
        // Zed's private Secret Bot is not listed. Only the three fixed rows and the public Coffee
        // Talk appear.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("My Bots and Favorites", rowTitle(list, 0));
        assertEquals("Daily Archive", rowTitle(list, 1));
        assertEquals("Question Me Bot", rowTitle(list, 2));
        assertEquals("Coffee Talk", rowTitle(list, 3));

        ((EditText) home.findViewById(R.id.cs_search_edittext)).setText("coff");
        AppDriver.settle();   // while its answer is on the way, the list already counts the one bot it had
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Coffee Talk", rowTitle(list, 0));
        ((EditText) home.findViewById(R.id.cs_search_edittext)).setText("nothing like it");
        waitFor(() -> list.getAdapter().getCount() == 0);

        // The beta menu item opens the how-to screen.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.mlt_beta));
        follow(HowToActivity.class);

        home.findViewById(R.id.alt_my_history_imageview).performClick();
        LingoHistoryActivity history = follow(LingoHistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.activity_lingo_history);
        // Row 1 holds Lee's answer from the API call at the start of the test.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("No, thanks.", ((TextView) row.findViewById(R.id.clh_answer_textview)).getText().toString());
        AppDriver.assertSentOverTls();
    }
}
