/*
 * Robolectric tests that drive the app's lecture and instructor screens against a backend started
 * once for the class. Each test first clears the driver and rebuilds the preferences. It then
 * creates accounts and lectures straight through HTTP calls and signs a user in by writing that
 * account into UserPref. Only then does it open activities, simulate taps and menu items, and
 * check both what the views show and what the server now stores. Screens started for a result are
 * opened by hand from the captured intent, and their results are handed back with receiveResult in
 * reverse order. Shared helpers locate list rows, find views by class or text, and poll the main
 * looper until a condition holds.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.changeEmoticon;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.pickEmoticon;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.lecture.AddLectureActivity;
import com.wellanex.onthego.lecture.AddLinkActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.lecture.InstructorEditProfileActivity;
import com.wellanex.onthego.lecture.InstructorInfoActivity;
import com.wellanex.onthego.lecture.InstructorLectureActivity;
import com.wellanex.onthego.lecture.InstructorListActivity;
import com.wellanex.onthego.lecture.InstructorThemeEditingActivity;
import com.wellanex.onthego.lecture.InstructorThemeNamingActivity;
import com.wellanex.onthego.lecture.PromoteToInstructorActivity;
import com.wellanex.onthego.lecture.WriteLectureReviewActivity;
import com.wellanex.onthego.login.ChooseInitialInstructorActivity;
import com.wellanex.onthego.me.InstructorDetailActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lecture.LectureReviewEditActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.LectureReview;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;


import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LectureJobsTest {

    /**
     * Base64 text sent unchanged as the photo parameter of every lecture that lecture() uploads.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==";

    /**
     * Rebuilt before each test. Tests choose the signed-in account by passing its JSON to
     * setUserData before they open any screen.
     */
    private UserPref pref;

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class. Per-test state is cleared by AppDriver.reset rather than
        // by restarting the backend.
        Backend.start();
    }

    @Before
    public void reset() throws Exception {
        // The driver is reset before the preferences object is created, so the new UserPref reads
        // the state left by the reset.
        AppDriver.reset();
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** A new account promoted to instructor (call sign, one theme), as its app would have it after sign-in. */
    private static JSONObject instructor(String name, String callSign) throws Exception {
        // The email is built from the lower-cased name, which is the same address the profile test
        // later expects to see on the instructor's page.
        String token = register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
        // Promotes the new account with one call sign and one theme, so later theme tests begin
        // with exactly one theme at index 0.
        api("GET", "/promote_to_instructor", "access_token", token, "instructor_initial", callSign,
                "instructor_type", name + "'s Grammar", "instructor_theme", "Grammar");
        // The auto_login data carries the access_token that lecture() and account() read back
        // later.
        return api("GET", "/auto_login", "access_token", token).getJSONObject("data");
    }

    /** A lecture the instructor's app uploads: title, description, a photo, and the given more parameters. */
    private static void lecture(JSONObject instructor, String title, String... more) throws Exception {
        // The first eight slots hold four key/value pairs, and the extra pairs are appended after
        // them. For example, three extra pairs (six strings) give a 14-entry array.
        String[] params = new String[8 + more.length];
        System.arraycopy(new String[]{"access_token", instructor.getString("access_token"), "title", title,
                "comment", "About " + title, "photo", PNG}, 0, params, 0, 8);
        System.arraycopy(more, 0, params, 8, more.length);
        api("POST", "/add_lecture_post", params);
    }

    /** The signed-in user's tabs, on the lectures tab, once its list has loaded. */
    private TabActivity lecturesTab() {
        // Needs at least one lecture on the server, because the wait below only ends once the list
        // holds the header row plus a lecture.
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_LECTURE);
        ListView list = tabs.findViewById(R.id.fll_lecture_list);
        idleUntil(() -> list.getAdapter().getCount() > 1);
        return tabs;
    }

    /**
     * Casts without checking, so the id must belong to a ListView in that activity.
     */
    private static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * The position is the adapter position. On the lectures tab, position 0 is the header, so the
     * first lecture sits at 1.
     */
    private static Lecture row(ListView list, int position) {
        return (Lecture) list.getAdapter().getItem(position);
    }

    /** The row's view as the list draws it (ButterKnife clicks want the list's own, attached rows). */
    private static View rowView(ListView list, int position) {
        // Passing no recycled view makes the adapter bind a row afresh on each call. Tests
        // therefore call this again after a click to read the updated state, and binding the last
        // row is also what triggers paging.
        return list.getAdapter().getView(position, null, list);
    }

    /** The first view of this class under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order, with the root itself checked first. The first match in child
        // order wins, and null means no view of that class exists under root.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Job 1: the lectures tab
    @Test
    public void lecturesTabListsPagesSearchesAndMarksNewInstructors() throws Exception {
        // Advances the simulated clock by the host's current epoch milliseconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));   // the device's clock shows today
        JSONObject ivan = instructor("Ivan", "IV");
        // The character for i = 1..12 runs from 'B' to 'M', so the titles are "Lesson B" through
        // "Lesson M".
        for (int i = 1; i <= 12; i++) lecture(ivan, "Lesson " + (char) ('A' + i));
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));

        TabActivity tabs = lecturesTab();
        ListView list = list(tabs, R.id.fll_lecture_list);
        // One header row plus a first page of 10 lectures, even though 12 exist.
        assertEquals(1 + 10, list.getAdapter().getCount());
        // Newest first: "Lesson M" was uploaded last, so it comes right after the header.
        assertEquals("Lesson M", row(list, 1).getTitle());
        // Row 0 is the header, which carries the new-instructor panel. Row 1 is a lecture row with
        // its own marker.
        assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.fll_new_instructor_view).getVisibility());
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.cl_is_new_instructor).getVisibility());

        // Selecting the last loaded row (position 10) asks for the next page. That brings the
        // count to 1 + 12, with the oldest, "Lesson B", at 12.
        list.setSelection(10);
        idleUntil(() -> list.getAdapter().getCount() == 1 + 12);
        assertEquals("Lesson B", row(list, 12).getTitle());

        rowView(list, 0).findViewById(R.id.fll_choose_instructor_textview).performClick();
        // Read from a freshly bound header, which shows the panel hidden after the
        // choose-instructor tap.
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.fll_new_instructor_view).getVisibility());

        SearchView search = find(tabs.getWindow().getDecorView(), SearchView.class);
        // A lower-case query still finds "Lesson F", leaving the header plus one match.
        search.setQuery("lesson f", false);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lesson F", row(list, 1).getTitle());

        // Position 1 is the single search result, not the first lecture of the full list.
        list.performItemClick(rowView(list, 1), 1, 1);
        assertEquals("Lesson F", ((Lecture) AppDriver.started(LectureDetailActivity.class)
                .getSerializableExtra("lecture")).getTitle());

        // The signed-in account is not an instructor, so this header action leads to the tutorial
        // screen.
        rowView(list, 0).findViewById(R.id.fll_be_instructor_textview).performClick();
        follow(TutorialActivity.class);
    }

    @Test
    public void instructorSeesTheInstructorPageInfoOnce() throws Exception {
        // An instructor signs in here, so the information view on the tab is shown.
        JSONObject ivan = instructor("Ivan", "IV");
        lecture(ivan, "Lesson A");
        pref.setUserData(ivan);

        TabActivity tabs = lecturesTab();
        View info = tabs.findViewById(R.id.at_instructor_page_information);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertEquals(View.GONE, info.getVisibility());
        // Polls the server until the hidden view has also been recorded there as
        // checked_instructor_page = 1.
        idleUntil(() -> {
            try {
                return api("GET", "/auto_login", "access_token", ivan.getString("access_token"))
                        .getJSONObject("data").getInt("checked_instructor_page") == 1;
            } catch (Exception e) {
                // Checked exceptions from the HTTP and JSON calls are rethrown unchecked so they
                // can escape the condition lambda.
                throw new RuntimeException(e);
            }
        });
    }

    /** Clicks the row of this list whose adapter view shows the text (a theme, an action-sheet entry). */
    private static void clickRow(ListView list, String text) {
        // Only rows whose root view is itself a TextView can match, and the text must be equal in
        // full. A list with no such row fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A tap after the last tap's work has run (ButterKnife ignores a second tap that comes sooner). */
    private static void tap(View view) {
        // Runs all pending main-looper work first, so the tap lands after the previous tap's
        // effects have finished.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /**
     * Sets the text directly. This fires the field's text watchers but no keyboard action.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Re-reads the account as the server now holds it. Tests use this to check what a screen
     * changed server-side.
     */
    private static JSONObject account(JSONObject user) throws Exception {
        return api("GET", "/auto_login", "access_token", user.getString("access_token")).getJSONObject("data");
    }

    // Job 4: the instructor list and following; an instructor's page and lectures
    @Test
    public void instructorListSearchesAndFollows() throws Exception {
        // Three instructors in all. The student account registers after the first two, and the
        // third instructor's single lecture lets lecturesTab() finish loading.
        instructor("Ivan", "IV");
        instructor("Olga", "OL");
        JSONObject sue = register("sue@mail.example", "Sue", "password1");
        pref.setUserData(sue);
        lecture(instructor("Pat", "PA"), "Lesson A");

        TabActivity tabs = lecturesTab();
        ListView tab = list(tabs, R.id.fll_lecture_list);
        rowView(tab, 0).findViewById(R.id.fll_choose_instructor_textview).performClick();
        InstructorListActivity instructors = follow(InstructorListActivity.class);
        ListView list = list(instructors, R.id.ail_main_list);
        // Waits until all three instructors are listed.
        idleUntil(() -> list.getAdapter().getCount() == 3);

        View olga = rowView(list, 1);
        assertEquals("Olga", ((TextView) olga.findViewById(R.id.ci_name_textview)).getText().toString());
        olga.findViewById(R.id.ci_add_button).performClick();
        // The button is read from a freshly bound row each poll, so the text changes once the
        // follow request has come back.
        idleUntil(() -> "Following".equals(((TextView) rowView(list, 1).findViewById(R.id.ci_add_button)).getText().toString()));
        // After following one instructor, the server's following count for the student is 1.
        assertEquals(1, account(sue).length() > 0 ? api("GET", "/v1.3/get_me_info", "access_token",
                sue.getString("access_token")).getJSONObject("data").getInt("following") : -1);

        // Sets the search text. The search itself is only sent by the keyboard action on the next
        // line.
        type(instructors, R.id.ail_search_edittext, "iva");
        ((EditText) instructors.findViewById(R.id.ail_search_edittext)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "iva" matches just the first instructor.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(rowView(list, 0), 0, 0);
        // The test expects the first registered account to have user id 1.
        assertEquals(1, AppDriver.started(MeActivity.class).getIntExtra("user_id", 0));
    }

    @Test
    public void instructorPageShowsProfileAndLecturesAndAddsTheInstructor() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        // Fills the profile fields that the instructor page is checked for below. is_showed_email
        // is 1, so the email appears there too.
        api("GET", "/v1.2/update_instructor_profile", "access_token", ivan.getString("access_token"),
                "location", "Seoul", "organization", "Hill School", "homepage", "http://hill.example", "is_showed_email", "1");
        for (int i = 1; i <= 3; i++) lecture(ivan, "Lesson " + i);
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));

        ChooseInitialInstructorActivity first = open(ChooseInitialInstructorActivity.class, new Intent());
        ListView instructors = list(first, R.id.acii_main_list);
        // Only one instructor exists, so the list holds just that row.
        idleUntil(() -> instructors.getAdapter().getCount() == 1);
        instructors.performItemClick(rowView(instructors, 0), 0, 0);
        InstructorInfoActivity page = follow(InstructorInfoActivity.class);

        ListView list = list(page, R.id.aii_instructor_lecture_list);
        // The profile card plus the three lectures.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 3);
        // The attached child view, not a fresh binding, so text loaded later appears on this same
        // view.
        View card = list.getChildAt(0);
        idleUntil(() -> ((TextView) card.findViewById(R.id.aii_profile_textview)).getText().toString().contains("Hill School"));
        String profile = ((TextView) card.findViewById(R.id.aii_profile_textview)).getText().toString();
        assertTrue(profile, profile.contains("Seoul") && profile.contains("ivan@mail.example") && profile.contains("Ivan's Grammar"));
        assertEquals("IV", ((TextView) card.findViewById(R.id.aii_initial_textview)).getText().toString());
        list.performItemClick(card, 0, 0);   // a tap on the card, which is no lecture, opens nothing
        assertNull(shadowOf(page).peekNextStartedActivity());

        // The same button is polled below, so its change from "Add" to "Added" must happen on this
        // attached card.
        Button add = card.findViewById(R.id.aii_go_button);
        assertEquals("Add", add.getText().toString());
        add.performClick();
        idleUntil(() -> "Added".equals(add.getText().toString()));
        // The server lists the instructor with check_added = 1 once the add went through.
        assertTrue(api("GET", "/get_my_instructor_list", "access_token", pref.getToken())
                .getJSONArray("data").getJSONObject(0).getInt("check_added") == 1);

        page.findViewById(R.id.aii_all_lectures_button).performClick();
        InstructorLectureActivity lectures = follow(InstructorLectureActivity.class);
        ListView all = list(lectures, R.id.ail_main_list);
        idleUntil(() -> all.getAdapter().getCount() == 3);
        // Newest first, so "Lesson 3" leads and "Lesson 1" is at index 2.
        assertEquals("Lesson 3", ((Lecture) all.getAdapter().getItem(0)).getTitle());
        all.performItemClick(rowView(all, 2), 2, 2);
        assertEquals("Lesson 1", ((Lecture) AppDriver.started(LectureDetailActivity.class)
                .getSerializableExtra("lecture")).getTitle());

        // More than a page: the last row, bound again while its page is on the way, asks for it once
        for (int i = 4; i <= 11; i++) lecture(ivan, "Lesson " + i);
        // Re-opens the page from the still-open chooser so that it loads the eleven lectures
        // afresh.
        instructors.performItemClick(rowView(instructors, 0), 0, 0);
        ListView again = list(follow(InstructorInfoActivity.class), R.id.aii_instructor_lecture_list);
        // The card plus a first page of 10 lectures.
        idleUntil(() -> again.getAdapter().getCount() == 1 + 10);
        // Binding the last row (position 10) asks for the next page. The second binding arrives
        // while that request is still pending.
        rowView(again, 10);
        rowView(again, 10);
        // Once the pending work has settled, 1 + 11 shows that the one remaining lecture was
        // appended exactly once.
        AppDriver.settle();
        assertEquals(1 + 11, again.getAdapter().getCount());
    }

    // Job 5: become an instructor; edit the profile, themes and bio; withdraw
    @Test
    public void userBecomesAnInstructorFromTheInstructorList() throws Exception {
        // A plain account, not yet an instructor, signs in.
        JSONObject sue = register("sue@mail.example", "Sue", "password1");
        pref.setUserData(sue);
        InstructorListActivity instructors = open(InstructorListActivity.class, new Intent());
        instructors.findViewById(R.id.ail_apply_button).performClick();
        PromoteToInstructorActivity promote = follow(PromoteToInstructorActivity.class);
        // Submitting with an empty call sign is refused before any theme is chosen.
        promote.findViewById(R.id.apti_next_button).performClick();
        assertEquals("Call sign cannot be empty", dialogText());
        type(promote, R.id.apti_call_sign_edittext, "SU");
        promote.findViewById(R.id.apti_next_button).performClick();

        // Each step of the promotion starts the next screen for a result. The test captures that
        // intent and opens the screen itself.
        Intent chooseRequest = AppDriver.started(ChooseThemeActivity.class);
        ChooseThemeActivity chooser = open(ChooseThemeActivity.class, chooseRequest);
        clickRow(list(chooser, R.id.acth_main_list), "Grammar");
        Intent namingRequest = AppDriver.started(InstructorThemeNamingActivity.class);
        InstructorThemeNamingActivity naming = open(InstructorThemeNamingActivity.class, namingRequest);
        // An empty theme name is refused with a dialog.
        naming.findViewById(R.id.aitn_submit_button).performClick();
        assertEquals("Theme cannot be empty", dialogText());
        type(naming, R.id.aitn_theme_edittext, "Sue's Grammar");
        naming.findViewById(R.id.aitn_submit_button).performClick();

        Intent profileRequest = AppDriver.started(InstructorEditProfileActivity.class);
        InstructorEditProfileActivity profile = open(InstructorEditProfileActivity.class, profileRequest);
        // Opening the profile step already shows the account as an instructor in the stored
        // preferences.
        assertTrue(pref.getIsInstructor());
        assertEquals("SU", ((TextView) profile.findViewById(R.id.aiep_name_textview)).getText().toString());
        // Done with no location entered is refused. Location is checked before the profile is
        // saved.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.miep_done));
        assertEquals("Location is required", dialogText());
        type(profile, R.id.aiep_location_edittext, "Busan");
        type(profile, R.id.aiep_bio_edittext, "I teach grammar.");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.miep_done));
        // The tutorial prompt appears only after the save has come back from the server.
        idleUntil(() -> profile.findViewById(R.id.aiep_tutorial_layout).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.aiep_start_tutorial_textview).performClick();

        // Results are handed back innermost first: profile to naming, naming to chooser, chooser
        // to promote. Both naming and promote finish once their result arrives.
        shadowOf(naming).receiveResult(profileRequest, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(naming.isFinishing());
        shadowOf(chooser).receiveResult(namingRequest, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        shadowOf(promote).receiveResult(chooseRequest, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(promote.isFinishing());

        // The server now holds the call sign, the location and the bio entered above.
        JSONObject me = account(sue);
        assertEquals(1, me.getInt("is_instructor"));
        assertEquals("SU", me.getString("instructor_initial"));
        assertEquals("Busan", me.getString("location"));
        assertEquals("I teach grammar.", me.getString("bio"));
        // The custom theme name typed on the naming step is stored as the first instructor theme.
        assertEquals("Sue's Grammar", pref.getInstructorThemes().getJSONObject(0).getString("custom_theme"));
        AppDriver.assertSentOverTls();
    }

    @Test
    public void takenCallSignIsRefused() throws Exception {
        // An existing instructor already holds the call sign "IV".
        instructor("Ivan", "IV");
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));
        // The extras set up what the chooser would hand to the naming step in a promotion. The
        // lower-case "iv" is still refused as taken.
        InstructorThemeNamingActivity naming = open(InstructorThemeNamingActivity.class, new Intent()
                .putExtra("theme", "Grammar").putExtra("promote", true).putExtra("call_sign", "iv"));
        type(naming, R.id.aitn_theme_edittext, "Sue's Grammar");
        naming.findViewById(R.id.aitn_submit_button).performClick();
        idleUntil(() -> "The call sign you want is occupied.".equals(dialogText()));
        // After the refusal, the account is still not an instructor.
        assertFalse(pref.getIsInstructor());
    }

    @Test
    public void instructorEditsThemesAndBioThenWithdraws() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        pref.setUserData(ivan);
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_LECTURE);
        ListView tab = list(tabs, R.id.fll_lecture_list);
        // Runs the pending work instead of waiting for lectures, since this instructor has none.
        // The header row is still there.
        shadowOf(Looper.getMainLooper()).idle();
        // For an instructor, this header action opens the instructor's own detail page rather than
        // the tutorial.
        rowView(tab, 0).findViewById(R.id.fll_be_instructor_textview).performClick();
        InstructorDetailActivity detail = follow(InstructorDetailActivity.class);
        assertEquals("Ivan", ((TextView) detail.findViewById(R.id.aid_username_textview)).getText().toString());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mep_edit));
        Intent editRequest = AppDriver.started(InstructorThemeEditingActivity.class);
        InstructorThemeEditingActivity themes = open(InstructorThemeEditingActivity.class, editRequest);
        ListView rows = list(themes, R.id.aite_theme_list);
        // With one theme, row 0 shows it and row 1 is the empty row used to add another.
        assertEquals("Ivan's Grammar", ((TextView) rowView(rows, 0).findViewById(R.id.cit_theme_textview)).getText().toString());

        // A second theme: the empty row, a theme, its name; the same theme again is refused
        for (String name : new String[]{"Ivan's Travel", "Travel again"}) {
            // Row 1 is the empty row each time, because the editing screen opened at 390 is not
            // reloaded inside the loop.
            rows.performItemClick(rowView(rows, 1), 1, 1);
            ChooseThemeActivity chooser = follow(ChooseThemeActivity.class);
            clickRow(list(chooser, R.id.acth_main_list), "Travel");
            InstructorThemeNamingActivity naming = follow(InstructorThemeNamingActivity.class);
            type(naming, R.id.aitn_theme_edittext, name);
            naming.findViewById(R.id.aitn_submit_button).performClick();
            // The first "Travel" theme is accepted and the naming screen finishes. The second one
            // with the same base theme is refused.
            if (name.equals("Ivan's Travel")) idleUntil(naming::isFinishing);
            else idleUntil(() -> "You already added this theme".equals(dialogText()));
        }
        // Opened again from the same request so that its rows are rebuilt from the now two stored
        // themes.
        themes = open(InstructorThemeEditingActivity.class, editRequest);
        rows = list(themes, R.id.aite_theme_list);
        // Lets the list attach its child views, which are read through getChildAt below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ivan's Travel", ((TextView) rows.getChildAt(1).findViewById(R.id.cit_theme_textview)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.cit_make_default_textview).performClick();
        // Waits until the stored default points at the second theme.
        idleUntil(() -> pref.getDefaultIndex() == 1);
        themes = open(InstructorThemeEditingActivity.class, editRequest);   // opened again, it marks the stored default
        rows = list(themes, R.id.aite_theme_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Default", ((TextView) rows.getChildAt(1).findViewById(R.id.cit_make_default_textview)).getText().toString());
        // Deleting the first theme leaves only the travel theme. The server then reports it as
        // instructor_type, and its theme array has one entry.
        rows.getChildAt(0).findViewById(R.id.cit_delete_theme_textview).performClick();
        idleUntil(() -> pref.getInstructorThemes().length() == 1);
        JSONObject me = account(ivan);
        assertEquals("Ivan's Travel", me.getString("instructor_type"));
        assertEquals(1, new org.json.JSONArray(me.getString("instructor_theme")).length());

        // Taps are spaced by tap() because the edit and save taps follow each other closely.
        tap(themes.findViewById(R.id.aite_edit_bio_textview));
        type(themes, R.id.aite_bio_edittext, "Travel English.");
        tap(themes.findViewById(R.id.aite_save_bio_textview));
        InstructorThemeEditingActivity edited = themes;
        // Saving the bio finishes the editing screen, and its result is passed to the detail page
        // so that the page shows the new bio.
        idleUntil(edited::isFinishing);
        shadowOf(detail).receiveResult(editRequest, shadowOf(edited).getResultCode(), shadowOf(edited).getResultIntent());
        assertEquals("Travel English.", ((TextView) detail.findViewById(R.id.aid_bio_textview)).getText().toString());
        assertEquals("Travel English.", account(ivan).getString("bio"));

        detail.findViewById(R.id.aid_widthraw_textview).performClick();
        assertTrue(dialogText().startsWith("Are you sure you want to withdraw"));
        // Confirms the withdraw dialog through its OK button. The detail page then finishes, and
        // both the preferences and the server drop the instructor flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        idleUntil(detail::isFinishing);
        assertFalse(pref.getIsInstructor());
        assertEquals(0, account(ivan).getInt("is_instructor"));
        AppDriver.assertSentOverTls();
    }

    // Job 5: deleting a theme that is not the default; the default no longer points at the deleted place (a new lecture crashed)
    @Test
    public void deletingAnotherThemeKeepsTheDefaultForANewLecture() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        // Adds a second theme server-side. The first theme stays the default at index 0.
        api("GET", "/v1.4/add_instructor_theme", "access_token", ivan.getString("access_token"),
                "theme", "Travel", "custom_theme", "Ivan's Travel");
        // Stores the refreshed account so that the preferences hold both themes.
        pref.setUserData(account(ivan));
        InstructorThemeEditingActivity themes = open(InstructorThemeEditingActivity.class, new Intent());
        ListView rows = list(themes, R.id.aite_theme_list);
        // Removes the theme at index 1, which is not the default.
        rowView(rows, 1).findViewById(R.id.cit_delete_theme_textview).performClick();
        idleUntil(() -> pref.getInstructorThemes().length() == 1);
        // The remaining theme at index 0 is still marked as the default.
        assertEquals("Default", ((TextView) rowView(rows, 0).findViewById(R.id.cit_make_default_textview)).getText().toString());

        TabActivity tabs = open(TabActivity.class, new Intent());
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.mtab_add_lecture));
        AddLectureActivity add = follow(AddLectureActivity.class);
        // The new-lecture screen shows the surviving default theme.
        assertEquals("Ivan's Grammar", ((TextView) add.findViewById(R.id.aal_theme)).getText().toString());
    }

    /** A small picture file, as the gallery or camera leaves one. */
    private static File photo(android.content.Context context, String name) throws Exception {
        // Written to the app's cache directory. An existing file of the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap written as PNG. PNG compression is lossless, so the quality
            // of 100 does not affect it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the microphone records into the recorder's current segment file. */
    private static void recorded(String target) throws Exception {
        // Writes to the path plus ".segment", the name of the file this helper fills for the
        // recorder's current segment.
        try (FileOutputStream out = new FileOutputStream(target + ".segment")) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC});
        }
    }

    // Job 3: add a lecture with a photo, a recording and links; a failed upload is offered again; edit it
    @Test
    public void instructorAddsALectureRetriesTheFailedUploadAndEditsIt() throws Exception {
        // Advances the simulated clock by the host's current epoch milliseconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        pref.setUserData(instructor("Ivan", "IV"));
        // Granted up front so that recording and file access go ahead without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_LECTURE);
        ListView list = list(tabs, R.id.fll_lecture_list);
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.mtab_add_lecture));
        AddLectureActivity add = follow(AddLectureActivity.class);
        // The new-lecture screen starts out filled with the signed-in instructor's call sign and
        // default theme.
        assertEquals("IV", ((TextView) add.findViewById(R.id.aal_callsign)).getText().toString());
        assertEquals("Ivan's Grammar", ((TextView) add.findViewById(R.id.aal_theme)).getText().toString());

        add.findViewById(R.id.aal_submit_button).performClick();
        // The title and description are checked first. The photo and recording are checked only
        // once both are filled.
        assertEquals("Please fill in the title and the description.", dialogText());
        type(add, R.id.aal_title, "Past tense");
        type(add, R.id.aal_description, "How to talk about yesterday.");
        add.findViewById(R.id.aal_submit_button).performClick();
        assertEquals("Missing image and/or voice recording.", dialogText());

        add.findViewById(R.id.aal_add_photo_button).performClick();
        add.findViewById(R.id.aal_choose_photo_button).performClick();
        // The photo button starts a gallery pick for a result. Answering it with a file URI marks
        // the photo as added.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(add, "board.png"))));
        assertEquals(View.VISIBLE, add.findViewById(R.id.aal_photo_added).getVisibility());

        add.findViewById(R.id.aal_record_button).performClick();
        // Recording is started, then a segment file is written as if the microphone had produced
        // it, then recording is stopped.
        recorded(Utils.getRecordingFilepath("recording_lecture"));
        add.findViewById(R.id.aal_stop_record_button).performClick();

        add.findViewById(R.id.aal_add_link_button).performClick();
        Intent linkRequest = AppDriver.started(AddLinkActivity.class);
        AddLinkActivity link = open(AddLinkActivity.class, linkRequest);
        String video = "http://api.example:5000/profile_image/1";
        type(link, R.id.aal_videolink_edittext, video);
        // Reads the private mMenusEnabled flag through reflection. The done item is only used once
        // the typed link has been processed and that flag is set.
        Field enabled = AddLinkActivity.class.getDeclaredField("mMenusEnabled");
        enabled.setAccessible(true);
        idleUntil(() -> {
            try {
                return enabled.getBoolean(link);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        link.onOptionsItemSelected(new RoboMenuItem(R.id.mall_done));
        shadowOf(add).receiveResult(linkRequest, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEquals(View.VISIBLE, add.findViewById(R.id.aal_video_link_preview).getVisibility());

        // The upload fails: its row leaves the tab, and the screen comes back offering it again
        Backend.down("/add_lecture_post", true);
        add.findViewById(R.id.aal_submit_button).performClick();
        // The failed upload still finishes the screen.
        idleUntil(add::isFinishing);
        // The pending lecture row is removed, leaving only the header.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The app starts the add screen again, flagged as a re-upload.
        Intent again = AppDriver.started(AddLectureActivity.class);
        assertTrue(again.getBooleanExtra("is_reupload", false));
        open(AddLectureActivity.class, again);
        assertEquals("Your lecture could not be uploaded. Try again?", dialogText());
        Backend.down("/add_lecture_post", false);
        // With the endpoint working again, OK on the offer sends the upload once more.
        ShadowDialog.getLatestDialog().findViewById(R.id.dai_ok_button).performClick();
        idleUntil(() -> {
            // Advances the looper 500 ms on each poll, so that delayed work runs. A lectureId
            // above 0 means the server has assigned the row its id.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.getAdapter().getCount() == 2 && row(list, 1).getLectureId() > 0;
        });
        Lecture lecture = row(list, 1);
        assertEquals("Past tense", lecture.getTitle());
        assertEquals("Ivan's Grammar", lecture.getType());
        assertEquals(video, lecture.getVideoLink());
        // The photo and sound now point at files stored by the server.
        assertTrue(lecture.getPhotos().get(0).contains("/files/") && lecture.getSoundDir().contains("/files/"));

        // The owner edits it from its page
        list.performItemClick(rowView(list, 1), 1, 1);
        LectureDetailActivity detail = follow(LectureDetailActivity.class);
        ListView page = list(detail, R.id.ald_list);
        // Row 0 of the lecture page is the header, and its more button opens the overflow menu
        // that holds edit.
        page.getChildAt(0).findViewById(R.id.cld_more_button).performClick();
        detail.findViewById(R.id.ald_o_edit_button).performClick();
        Intent editRequest = AppDriver.started(AddLectureActivity.class);
        AddLectureActivity edit = open(AddLectureActivity.class, editRequest);
        // The edit screen opens filled with the lecture's current title.
        assertEquals("Past tense", ((EditText) edit.findViewById(R.id.aal_title)).getText().toString());
        type(edit, R.id.aal_title, "The past tense");
        edit.findViewById(R.id.aal_submit_button).performClick();
        idleUntil(edit::isFinishing);
        shadowOf(detail).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The lecture page finishes when it receives the edit result.
        assertTrue(detail.isFinishing());
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The edited title is on the tab with a server id, and the video link from the first
            // upload is kept.
            return list.getAdapter().getCount() == 2 && row(list, 1).getTitle().equals("The past tense")
                    && row(list, 1).getLectureId() > 0;
        });
        assertEquals(video, row(list, 1).getVideoLink());
        AppDriver.assertSentOverTls();
    }

    /** Clicks the button or text showing this text in the dialog shown last (an action sheet, an alert). */
    private static void choose(String text) {
        // Idles first, so that a dialog opened by the previous click is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        // Buttons are TextViews, so both buttons and plain text entries match. Only the most
        // recent dialog is searched.
        View found = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no " + text);
        found.performClick();
    }

    private static View withText(View root, String text) {
        // Same depth-first order as find(): the first exact text match in child order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The comment at this list position (the page's adapter counts its comments from the row after the lecture). */
    private static LectureReview review(ListView list, int position) {
        // For example, list position 3 reads the adapter's item 2.
        return (LectureReview) list.getAdapter().getItem(position - 1);
    }

    /** The comments of the signed-in user's lecture page once a new count of them has loaded. */
    private static void comments(ListView page, int count) {
        // The 1 is the lecture row at the top. A count of 0 waits for that row alone.
        idleUntil(() -> page.getAdapter().getCount() == 1 + count);
    }

    /**
     * Expects a lecture with no comments yet, since it waits for a page holding only the lecture
     * row.
     */
    private LectureDetailActivity openFirstLecture() {
        ListView tab = list(lecturesTab(), R.id.fll_lecture_list);
        // Row 1 is the first lecture on the tab, below the header.
        tab.performItemClick(rowView(tab, 1), 1, 1);
        LectureDetailActivity detail = follow(LectureDetailActivity.class);
        comments(list(detail, R.id.ald_list), 0);
        return detail;
    }

    // Job 2: a lecture's page: media, like, comments of every kind, edit and delete them
    @Test
    public void lecturePagePlaysLikesAndTakesComments() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        // Uploads a sound and a titled link along with the default photo. These extras are
        // appended after the eight standard parameters.
        lecture(ivan, "Past tense", "sound", android.util.Base64.encodeToString(new byte[]{1, 2, 3}, android.util.Base64.NO_WRAP),
                "url1", "http://api.example:5000/profile_image/1", "url1_title", "Past tense in a song");
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LectureDetailActivity detail = openFirstLecture();
        ListView page = list(detail, R.id.ald_list);
        // The header row holds the description, image pager, link preview, play button and like
        // controls.
        View header = page.getChildAt(0);
        assertEquals("Past tense", detail.getSupportActionBar().getTitle().toString());
        assertEquals("About Past tense", ((TextView) header.findViewById(R.id.cld_description_textview)).getText().toString());
        // One page in the image pager, for the one photo uploaded.
        assertEquals(1, ((ViewPager) header.findViewById(R.id.cld_main_imageview)).getAdapter().getCount());
        LinkPreview link = header.findViewById(R.id.cld_video_link_preview);
        assertEquals("Past tense in a song", link.titleTv.getText().toString());
        // A tap on the link preview opens the tutorial screen with the link as its url extra.
        link.performClick();
        assertEquals("http://api.example:5000/profile_image/1", AppDriver.started(TutorialActivity.class).getStringExtra("url"));

        header.findViewById(R.id.cld_play_button).performClick();
        Intent sound;
        // Takes started services one by one, skipping those without a component or of another
        // class, until the play service's intent is found.
        do sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sound.getComponent() == null || !sound.getComponent().getClassName().equals(AudioPlayService.class.getName()));
        assertTrue(sound.getStringExtra("sound_dir").contains("/files/"));

        header.findViewById(R.id.cld_like_button).performClick();
        // Read right after the click with no idling in between. The server's own record is then
        // polled on the next line.
        assertEquals("1", ((TextView) header.findViewById(R.id.cld_liked_button)).getText().toString());
        idleUntil(() -> likedBySue());

        // Text
        type(detail, R.id.ald_msg_edittext, "Great lesson");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ald_post_button).getVisibility());
        detail.findViewById(R.id.ald_post_button).performClick();
        // One comment now, at list position 1.
        comments(page, 1);
        assertEquals("Great lesson", review(page, 1).getComment());

        // Photo from the gallery
        detail.findViewById(R.id.ald_camera_button).performClick();
        // Choosing a photo starts the image picker for a result. Its result fills the comment
        // draft, which is then posted.
        detail.findViewById(R.id.ald_choose_photo_button).performClick();
        Intent pick = AppDriver.started(ImageSelectActivity.class);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, AppDriver.picked(photo(detail, "board.png")));
        detail.findViewById(R.id.ald_post_button).performClick();
        comments(page, 2);
        assertTrue(review(page, 2).getPhotoDir().contains("/files/"));

        // Voice: record, stop, use, post
        detail.findViewById(R.id.ald_record_imagebutton).performClick();
        // Record, stop and done are tapped through tap(), each after the pending main-looper work
        // has run, with the segment file written in between.
        tap(detail.findViewById(R.id.rv_record_button));
        recorded(Utils.getRecordingFilepath("recording_lecture"));
        tap(detail.findViewById(R.id.rv_record_button));
        tap(detail.findViewById(R.id.rv_done));
        detail.findViewById(R.id.ald_post_button).performClick();
        comments(page, 3);
        assertTrue(review(page, 3).getSoundDir().contains("/files/"));

        // Edit the text comment (WriteLectureReviewActivity), then delete the photo comment
        page.performItemClick(page.getChildAt(1), 1, 1);
        choose("Edit");
        WriteLectureReviewActivity write = follow(WriteLectureReviewActivity.class);
        assertEquals("Great lesson", ((EditText) write.findViewById(R.id.awlr_comment_edittext)).getText().toString());
        type(write, R.id.awlr_comment_edittext, "A really great lesson");
        write.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(write::isFinishing);
        // Called directly, so that the page reloads its comments as it would on returning from the
        // editor.
        detail.onResume();
        idleUntil(() -> review(page, 1).getComment().equals("A really great lesson"));

        // Child 2 is the photo comment. Deleting it asks for confirmation, and afterwards the
        // voice comment moves up to position 2.
        page.performItemClick(page.getChildAt(2), 2, 2);
        choose("Delete");
        choose("OK");
        comments(page, 2);
        assertTrue(review(page, 2).getSoundDir().contains("/files/"));
    }

    // Job 2: an emoticon comment, changed in its own editor (LectureReviewEditActivity)
    @Test
    public void emoticonCommentIsPostedAndChangedInItsEditor() throws Exception {
        lecture(instructor("Ivan", "IV"), "Past tense");
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));
        LectureDetailActivity detail = openFirstLecture();
        ListView page = list(detail, R.id.ald_list);
        // The add, pick and send taps use tap(), so each runs after the pending main-looper work.
        tap(detail.findViewById(R.id.ald_add_emoticon));
        pickEmoticon(detail.findViewById(R.id.ald_emoticon_input_view), 0);
        tap(detail.findViewById(R.id.ald_emoticon_preview).findViewById(R.id.vep_emoticon_imageview));
        comments(page, 1);
        // The test expects the first emoticon of the picker to have id 101.
        assertEquals(101, review(page, 1).getEmoticon().getId());

        page.performItemClick(page.getChildAt(1), 1, 1);
        choose("Edit");
        // Choosing index 2 in the editor is expected to give id 103 once the page reloads.
        changeEmoticon(follow(LectureReviewEditActivity.class), 2);
        detail.onResume();
        idleUntil(() -> review(page, 1).getEmoticon().getId() == 103);
    }

    /**
     * Asks the server whether the first lecture in /get_new_lecture has check_like = 1 for the
     * signed-in token.
     */
    private boolean likedBySue() {
        try {
            return api("GET", "/get_new_lecture", "access_token", pref.getToken()).getJSONArray("data")
                    .getJSONObject(0).getInt("check_like") == 1;
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so the method can serve as a poll
            // condition.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void commentLostOnTheWayIsSentAgain() throws Exception {
        lecture(instructor("Ivan", "IV"), "Past tense");
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));
        LectureDetailActivity detail = openFirstLecture();
        // The comment endpoint fails, so posting ends in the network alert instead of a new
        // comment.
        Backend.down("/v1.2/add_lecture_review", true);
        type(detail, R.id.ald_msg_edittext, "Great lesson");
        detail.findViewById(R.id.ald_post_button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Network not available") != null);
        Backend.down("/v1.2/add_lecture_review", false);
        // Retrying after the endpoint is back sends the same comment, which then appears as the
        // one comment.
        choose("Try Again");
        comments(list(detail, R.id.ald_list), 1);
    }

    @Test
    public void ownerDeletesTheLectureAndOthersReportIt() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        lecture(ivan, "Past tense");
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));
        LectureDetailActivity detail = openFirstLecture();
        // For a lecture the signed-in account does not own, the overflow menu offers report.
        list(detail, R.id.ald_list).getChildAt(0).findViewById(R.id.cld_more_button).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ald_overflow_menu).getVisibility());
        detail.findViewById(R.id.ald_o_report_button).performClick();
        idleUntil(() -> detail.getString(R.string.report_success).equals(dialogText()));

        // Switches the signed-in account to the owner, whose overflow menu offers delete instead.
        pref.setUserData(ivan);
        LectureDetailActivity own = openFirstLecture();
        list(own, R.id.ald_list).getChildAt(0).findViewById(R.id.cld_more_button).performClick();
        own.findViewById(R.id.ald_o_delete_button).performClick();
        // Confirms the delete. The page finishes, and the server then lists no lectures.
        choose("OK");
        idleUntil(own::isFinishing);
        assertEquals(0, api("GET", "/get_new_lecture", "access_token", ivan.getString("access_token")).getJSONArray("data").length());
    }
}
