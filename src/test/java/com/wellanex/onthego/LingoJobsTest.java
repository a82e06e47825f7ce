package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellanex.onthego.lingo.BotInfoActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LingoJobsTest {

    private UserPref pref;
    private JSONObject me;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Backend.reset();
        AppDriver.pending.clear();
        // Played audio (prerecorded clips and the speech service's files) lasts 100 ms on the host's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The device has a speech recognizer and the microphone permission.
        ComponentName recognizer = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pref = new UserPref(RuntimeEnvironment.getApplication());
        me = register("lee@mail.example", "Lee", "password1");
        pref.setUserData(me);
    }

    /** Waits for the backend's answers, letting the host's clock run (played audio, delayed posts). */
    private static void waitFor(BooleanSupplier done) {
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Another user's account token. */
    private static String user(String name) throws Exception {
        return register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
    }

    /** Makes a bot as its owner's app does (POST lingo); each sentence pair is "question=answer". */
    private static int bot(String token, String title, boolean repetition, boolean isPublic, String related, String... pairs) throws Exception {
        JSONArray expressions = new JSONArray();
        for (String pair : pairs) {
            String[] qa = pair.split("=");
            JSONArray answers = new JSONArray();
            if (qa.length > 1) answers.put(new JSONObject().put("answer", qa[1]).put("native", ""));
            expressions.put(new JSONObject().put("question", qa[0]).put("native", "").put("answers", answers));
        }
        JSONObject answer = api("POST", "/lingo", "access_token", token, "title", title, "theme", "Travel",
                "is_public", isPublic ? "1" : "0", "level", "1", "type", repetition ? "1" : "0",
                "photo", Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}), "tags", "[\"" + title.split(" ")[0] + "\"]",
                "expressions", expressions.toString(), "related_topics", related, "shared_users", "[]", "shared_classes", "[]");
        return answer.getJSONObject("data").getInt("topic_id");
    }

    private String expressionId(int topic, int index) throws Exception {
        return String.valueOf(api("GET", "/get_lingo_expressions", "access_token", me.getString("access_token"),
                "topic_id", String.valueOf(topic)).getJSONArray("data").getJSONObject(index).getInt("id"));
    }

    /** Loads the app's constants (the validate function and its rules) as it does at sign-in. */
    private void constants() {
        ((Application) RuntimeEnvironment.getApplication()).loadConstants();
        waitFor(() -> !pref.getValidateFunction().isEmpty());
    }

    /** A bot's page, opened with the bot as the app reads it from the backend. */
    private LingoBotSelectionActivity botPage(int id) throws Exception {
        JSONObject topic = api("GET", "/lingo/" + id, "access_token", me.getString("access_token")).getJSONObject("data");
        LingoBotSelectionActivity page = open(LingoBotSelectionActivity.class, new Intent().putExtra("topic", new Topic(topic)));
        waitFor(() -> page.findViewById(R.id.albs_lingo_ask_textview).getAlpha() == 1f);
        return page;
    }

    /** The speech recognizer hears these words. */
    private static void say(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** Waits until the drill listens (its recognizer got an intent after the spoken question). */
    private static void listening(Activity drill, int recognizingId) {
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null
                && drill.findViewById(recognizingId).getVisibility() == View.VISIBLE);
    }

    /** Clicks a view and lets the click's follow-ups run (ButterKnife takes one click per looper turn). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.clt_topic_textview)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void botPageFavouritesSharesAndOpensInfoReviewsAndDrills() throws Exception {
        int coffee = bot(user("Zed"), "Coffee Talk", false, true, "[]", "Would you like a coffee?=Yes, please.");
        LingoTopicActivity home = open(LingoTopicActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.alt_main_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        clickRow(list, 3);
        LingoBotSelectionActivity page = follow(LingoBotSelectionActivity.class);
        waitFor(() -> page.findViewById(R.id.albs_lingo_ask_textview).getAlpha() == 1f);

        click(page, R.id.albs_favorite_imageview);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("It is saved in your My Bots and Favorites list.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vt_textview)).getText().toString());
        JSONObject mine = api("GET", "/lingo/favorite", "access_token", me.getString("access_token")).getJSONObject("data");
        assertEquals(coffee, mine.getJSONArray("favorite").getJSONObject(0).getInt("id"));

        click(page, R.id.albs_lingo_profile_imageview);
        BotInfoActivity info = follow(BotInfoActivity.class);
        assertEquals("Sentences (1)", text(info, R.id.abi_expressions_title_textview));

        click(page, R.id.albs_review_imageview);
        follow(ReviewActivity.class);

        click(page, R.id.albs_share_imageview);
        Intent share = AppDriver.started(ShareAddDetailActivity.class);
        assertEquals(coffee, ((Topic) share.getSerializableExtra("sharingTopic")).getId());
        shadowOf(page).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals("Processing on your Whiteboard.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vt_textview)).getText().toString());

        click(page, R.id.albs_lingo_ask_imageview);
        Intent drill = AppDriver.started(LingoAskActivity.class);
        assertEquals(1, ((ArrayList<?>) drill.getSerializableExtra("expressions")).size());
    }

    @Test
    public void userAskDrillChecksWhatIsSaidWithTheValidateFunction() throws Exception {
        constants();
        int coffee = bot(user("Zed"), "Coffee Talk", false, true, "[]",
                "Would you like a coffee?=Yes, please.", "Where is the station?=It is over there.");
        botPage(coffee).findViewById(R.id.albs_profile_imageview).performClick();
        LingoUserAskActivity drill = follow(LingoUserAskActivity.class);

        listening(drill, R.id.alua_recognizing_container);
        say("would you like a coffee");
        waitFor(() -> text(drill, R.id.alua_info_textview).equals("Goob Job!"));
        waitFor(() -> drill.findViewById(R.id.alua_next_imageview).isClickable() && text(drill, R.id.alua_question_textview).startsWith("Yes, please."));
        drill.findViewById(R.id.alua_next_imageview).performClick();

        ShadowSpeechRecognizer.reset();
        listening(drill, R.id.alua_recognizing_container);
        say("where is the bus");
        waitFor(() -> text(drill, R.id.alua_info_textview).equals("No Good!"));
        waitFor(() -> drill.findViewById(R.id.alua_next_imageview).isClickable());
        drill.findViewById(R.id.alua_next_imageview).performClick();
        follow(LingoFinalActivity.class);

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

        ShadowSpeechRecognizer.reset();
        click(drill, R.id.ala_retry_imageview);
        listening(drill, R.id.ala_recognizing_container);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> text(drill, R.id.ala_info_textview).equals("I couldn't hear what you said."));

        ShadowSpeechRecognizer.reset();
        click(drill, R.id.ala_retry_imageview);
        listening(drill, R.id.ala_recognizing_container);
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
        int tea = bot(zed, "Tea Time", true, true, "[" + coffee + "]", "I like green tea.", "Have a nice day.");
        LingoBotSelectionActivity page = botPage(tea);
        assertEquals(View.GONE, page.findViewById(R.id.albs_lingo_ask_container).getVisibility());
        click(page, R.id.albs_lingo_repeat_imageview);
        LingoRepetitionActivity drill = follow(LingoRepetitionActivity.class);

        listening(drill, R.id.alr_recognizing_container);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("I couldn't hear what you said.\nPlease try again."));
        ShadowSpeechRecognizer.reset();
        click(drill, R.id.alr_retry_imageview);
        listening(drill, R.id.alr_recognizing_container);
        say("i like green tea");
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("Perfect!"));
        waitFor(() -> drill.findViewById(R.id.alr_next_imageview).isClickable());
        ShadowSpeechRecognizer.reset();
        click(drill, R.id.alr_next_imageview);

        listening(drill, R.id.alr_recognizing_container);
        say("have a very nice day");
        waitFor(() -> text(drill, R.id.alr_info_textview).equals("Fairly Good!"));
        waitFor(() -> drill.findViewById(R.id.alr_next_imageview).isClickable());
        click(drill, R.id.alr_next_imageview);
        Intent finalIntent = AppDriver.started(LingoFinalActivity.class);
        LingoFinalActivity last = open(LingoFinalActivity.class, finalIntent);

        RatingBar stars = (RatingBar) last.findViewById(R.id.alf_rate_bar);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3.5f, true);
        waitFor(() -> rate(tea) == 4);

        RecyclerView related = (RecyclerView) last.findViewById(R.id.alf_related_recyclerview);
        waitFor(() -> related.getAdapter().getItemCount() == 1);
        related.measure(1000, 1000);
        related.layout(0, 0, 1000, 1000);
        related.getChildAt(0).performClick();
        assertEquals(coffee, ((Topic) shadowOf(last).getResultIntent().getSerializableExtra("topic")).getId());
        shadowOf(drill).receiveResult(finalIntent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        assertTrue(drill.isFinishing());
    }

    private int rate(int topic) {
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
        api("POST", "/add_lingo_users_answer", "access_token", me.getString("access_token"),
                "question_id", expressionId(coffee, 0), "answer", "No, thanks.");

        TabActivity tabs = open(TabActivity.class, new Intent());
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        waitFor(() -> feed.getChildCount() > 0 && tabs.findViewById(R.id.csh_lingo) != null);
        tabs.findViewById(R.id.csh_lingo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        LingoTopicActivity home = follow(LingoTopicActivity.class);
        assertTrue(dialogText().startsWith("Speech data from this app will be sent"));

        ListView list = (ListView) home.findViewById(R.id.alt_main_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("My Bots and Favorites", rowTitle(list, 0));
        assertEquals("Daily Archive", rowTitle(list, 1));
        assertEquals("Question Me Bot", rowTitle(list, 2));
        assertEquals("Coffee Talk", rowTitle(list, 3));

        ((EditText) home.findViewById(R.id.cs_search_edittext)).setText("coff");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Coffee Talk", rowTitle(list, 0));
        ((EditText) home.findViewById(R.id.cs_search_edittext)).setText("nothing like it");
        waitFor(() -> list.getAdapter().getCount() == 0);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.mlt_beta));
        follow(HowToActivity.class);

        home.findViewById(R.id.alt_my_history_imageview).performClick();
        LingoHistoryActivity history = follow(LingoHistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.activity_lingo_history);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("No, thanks.", ((TextView) row.findViewById(R.id.clh_answer_textview)).getText().toString());
    }
}
