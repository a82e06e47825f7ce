/*
 * Robolectric tests that drive the app's total search, friend search, expression page, quick
 * links, role choice and first-launch screens against a backend started in-process once for the
 * class. Each test registers accounts through the backend API, and the first account made becomes
 * the app's signed-in user through UserPref. The test then opens activities with AppDriver, taps
 * views and idles the main looper until a condition holds. Results are checked both on screen and
 * by asking the backend directly. Setup installs a frame source that moves animations only as the
 * looper's clock advances, and teardown removes it.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.item;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.friend.FriendSearchActivity;
import com.wellanex.onthego.general.BasicTutorialActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.SmartLearningInfoActivity;
import com.wellanex.onthego.general.TutorialVideoPlayerActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.message.RoomsActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.HowToUseActivity;
import com.wellanex.onthego.share.TutorialSelectionActivity;
import com.wellanex.onthego.share.initial_info.UsefulExpressionInitialInfoActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoAlertActivity;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.lingo.FavoriteBotsActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.main.UserTypeActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.share.role.StudentRoleActivity;
import com.wellanex.onthego.share.role.TeacherRoleActivity;
import com.wellanex.onthego.useful_expression.ModifyActivity;
import com.wellanex.onthego.useful_expression.UsefulExpressionInfoAlertActivity;
import com.wellanex.onthego.useful_expression.WriteUsefulExpressionCommentActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.share.search.ClassSearchFragment;
import com.wellanex.onthego.share.search.FriendSearchFragment;
import com.wellanex.onthego.share.search.TagSearchFragment;
import com.wellanex.onthego.share.search.TeacherSearchFragment;
import com.wellanex.onthego.share.search.TotalSearchActivity;
import com.wellanex.onthego.share.search.WordsFragment;
import com.wellanex.onthego.share.views.ShareGuideView;
import com.wellanex.onthego.useful_expression.UsefulExpressionDetailActivity;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Predicate;

import onthego.backend.Backend;

/**
 * Runs on Robolectric, so activities, dialogs and the main looper are shadows that the test steps
 * by hand through idle calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Rebuilt in every setup after AppDriver.reset. account() reads its signed-in state to decide
     * which account the app uses.
     */
    private UserPref pref;

    /**
     * The backend starts once before any test of the class runs, and every API call in these tests
     * goes to it.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * The frame provider is installed before AppDriver.reset and before UserPref is built, so any
     * animation started during setup already uses the delayed frames.
     */
    @Before
    public void reset() {
        // The expression rows' colour pulse never ends: its frames come only as the clock moves, never within one idle.
        AnimationHandler.getInstance().setProvider(new AnimationHandler.AnimationFrameCallbackProvider() {
            // Bound to the main looper, so frames and commit callbacks run only when a test idles
            // or advances that looper.
            final Handler handler = new Handler(Looper.getMainLooper());

            public void postFrameCallback(Choreographer.FrameCallback callback) {
                // doFrame takes nanoseconds, so uptime milliseconds are multiplied by 1,000,000. A
                // callback posted at uptime 1000 ms runs once the clock reaches 1016 ms and
                // receives 1,016,000,000. Because of the delay, an idle with no clock advance
                // never reaches the next frame, and the endless pulse cannot keep the looper busy.
                handler.postDelayed(() -> callback.doFrame(SystemClock.uptimeMillis() * 1_000_000), 16);
            }

            public void postCommitCallback(Runnable runnable) {
                // Commit callbacks run on the next idle with no delay.
                handler.post(runnable);
            }

            public long getFrameTime() {
                // Reports milliseconds on the same clock the frame callbacks read.
                return SystemClock.uptimeMillis();
            }

            public long getFrameDelay() {
                // A fixed 16 ms, matching the delay the frames are posted with.
                return 16;
            }

            // Ignored, so the frame rate stays at 16 ms whatever the animation code asks for.
            public void setFrameDelay(long delay) {
            }
        });
        // Clears AppDriver's per-test state before the test builds anything.
        AppDriver.reset();
        // A fresh handle on the test application's preferences for this test.
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    @After
    public void animations() {
        // Passing null hands frame scheduling back from this test's handler, so later tests do not
        // post frames to a looper they no longer drive.
        AnimationHandler.getInstance().setProvider(null);
    }

    /** A student account with this base language and English level ("" for none yet); the app is signed in as the first one made. */
    private JSONObject account(String name, String language, String level) throws Exception {
        // The email is built from the lowercased name, so two accounts with the same name would
        // share one email.
        JSONObject me = register(name.toLowerCase() + "@mail.example", name, "password1");
        String token = me.getString("access_token");
        // User type 1 makes the account a student, as the doc comment says.
        api("PUT", "/update_user_type", "access_token", token, "user_type", "1");
        // An empty language or level skips its call, so the account keeps whatever the backend
        // gives a new user. The level call also marks the level as shown.
        if (!language.isEmpty()) api("POST", "/update_base_language", "access_token", token, "new_language", language);
        if (!level.isEmpty()) api("POST", "/v1.3/update_eng_level", "access_token", token, "eng_level", level, "is_showed_eng_level", "1");
        // The register reply is given the values just sent, so that setUserData stores the type
        // and language the backend now holds.
        me.put("user_type", 1).put("base_language", language);
        // Only the first account made in a test signs the app in. Later ones exist only on the
        // backend, for the signed-in user to find, follow or read.
        if (!pref.getLoggedIn()) {
            pref.setUserData(me);
            // The level is kept locally as well, since the expression page later reads and changes
            // it through pref.
            pref.setLevel(level);
        }
        return me;
    }

    /** The first view under root (itself included) that the test accepts, or null. */
    private static View find(View root, Predicate<View> test) {
        // A depth-first, pre-order walk: the root is tested before its children, and children are
        // visited in index order, so the first match in drawing order wins.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first TextView under root whose text holds this text, or null. */
    private static View text(View root, String text) {
        // A null root gives null rather than failing, so callers can pass tab() before its
        // fragment exists. The match uses contains, so "Bob" also matches a row showing "Bob's
        // Travel".
        return root == null ? null : find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** The view of the search tab showing this kind of fragment. */
    private static View tab(TotalSearchActivity search, Class<? extends Fragment> type) {
        // Returns the first attached fragment of that type. The result is null while no such
        // fragment is added, or while the fragment has no view yet.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** Types the query and turns to the tab showing this kind of fragment, then waits until it shows the text. */
    private static View search(TotalSearchActivity search, String query, int position, Class<? extends Fragment> type, String shows) {
        ((EditText) search.findViewById(R.id.ats_search_edittext)).setText(query);
        ((ViewPager) search.findViewById(R.id.ats_view_pager)).setCurrentItem(position);
        // Both the fragment and its text are looked up again on each poll, because the pager may
        // build the tab's fragment only after setCurrentItem.
        idleUntil(() -> text(tab(search, type), shows) != null);
        // Looked up again after the wait, since the tab's view may not have existed when the query
        // was typed.
        return tab(search, type);
    }

    /** The list's row showing this text. */
    private static View row(ListView list, String shows) {
        // Only rows laid out on screen are children, so a match scrolled out of view is not found.
        // That is why several tests run with a very tall screen.
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i), shows) != null) return list.getChildAt(i);
        // Fails the test at once rather than returning null.
        throw new AssertionError("no row shows " + shows);
    }

    private static void tapRow(ListView list, String shows) {
        View row = row(list, shows);
        // Clicks through the list's item listener, with the adapter position taken from the row's
        // view and an id of 0. The idle then runs whatever the listener posted.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS the app opened last, with its text. */
    private static Intent sms() {
        // Drains the started-activity queue in order and returns the first remaining intent whose
        // data is exactly "sms:". Every intent before it is consumed and lost to later checks.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if ("sms:".equals(i.getDataString())) return i;
        // Reached once the queue is empty with no SMS intent found.
        throw new AssertionError("no SMS");
    }

    /** The search screen, reached from the whiteboard's quick menu, its Follow link. */
    private static TotalSearchActivity totalSearch() {
        TabActivity tabs = open(TabActivity.class, new Intent());
        // The quick menu item shows the strip of links, whose item 7 is the search link.
        shadowOf(tabs).clickMenuItem(R.id.mtab_quick_menu);
        // The test taps the strip item's image view, not the item itself.
        tap(item(tabs.findViewById(R.id.vlql_lingo_recyclerview), 7).findViewById(R.id.clql_lingo_imageview));
        // Returns the search activity that the tap started.
        return follow(TotalSearchActivity.class);
    }

    /** A post that another user's app sends (a Expression post on this theme). */
    private static int post(JSONObject by, String title, String comment, String theme) throws Exception {
        return api("POST", "/add_share_post", "access_token", by.getString("access_token"), "post_type", "0",
                "title", title, "comment", comment, "theme", theme).getJSONObject("data").getInt("share_post_id");
    }

    /** A backend call that a waiting test makes. */
    private static JSONObject call(String method, String path, String... params) {
        // api throws checked exceptions, which the idleUntil lambdas cannot throw, so this wrapper
        // rethrows them unchecked.
        try {
            return api(method, path, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The day's expression's page, reached from the whiteboard's guide, its comment icon. */
    private static UsefulExpressionDetailActivity detail() {
        TabActivity tabs = open(TabActivity.class, new Intent());
        // Waits until the guide's first page shows a sentence, meaning the day's expression has
        // loaded. Tapping its comment icon any earlier would have no expression to open.
        idleUntil(() -> !((TextView) page(guide(tabs), 0).findViewById(R.id.cueg_sentence_textview)).getText().toString().isEmpty());
        // guide(tabs) is walked again because the feed may have rebuilt its header since the wait.
        tap(page(guide(tabs), 0).findViewById(R.id.cueg_comment_imageview));
        // Returns the detail activity the comment icon started.
        return follow(UsefulExpressionDetailActivity.class);
    }

    /** The comments on an expression, oldest first, as the backend keeps them. */
    private JSONArray comments(int expression) {
        // Reads the comments as the signed-in user through pref's token. The tests rely on new
        // comments being appended, so index 1 is the second comment made.
        return call("GET", "/get_useful_expression_reply", "access_token", pref.getToken(),
                "useful_expression_id", String.valueOf(expression)).optJSONObject("data").optJSONArray("comment");
    }

    /** Whether one user follows another, as the first one's following list says. */
    private static boolean follows(JSONObject who, JSONObject whom) throws Exception {
        // Tests the serialized following list as text. The trailing comma stops one id matching a
        // longer one: for id 4 the search is for "user_id":4, and that does not match
        // "user_id":42,.
        return api("GET", "/get_following_by_user_id", "access_token", who.getString("access_token"), "search_user_id",
                String.valueOf(who.getInt("user_id"))).getJSONArray("data").toString().contains("\"user_id\":" + whom.getInt("user_id") + ",");
    }

    /** The whiteboard's header guide, once the feed has loaded. */
    private static ShareGuideView guide(TabActivity tabs) {
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        // A one-slot array lets the lambda keep the view it found, since lambdas capture only
        // effectively final locals.
        View[] found = new View[1];
        // The header guide appears only once the feed's list has been filled, so the walk repeats
        // until it does.
        idleUntil(() -> (found[0] = find(feed, v -> v instanceof ShareGuideView)) != null);
        return (ShareGuideView) found[0];
    }

    /** Swipes the guide to a page and returns that page's view. */
    private static View page(ShareGuideView guide, int position) {
        // Guide pages are items of its recycler view, fetched by position through AppDriver.item.
        return item(guide.findViewById(R.id.vsg_guide_recyclerview), position);
    }

    /** A tap, then the main looper runs (ButterKnife takes no second tap until it has). */
    private static void tap(View view) {
        // performClick returns true only if a click listener was attached, so tapping a view with
        // no handler fails here.
        assertTrue(view.performClick());
        // Idling lets the handler's posted work run before the next step, as the doc comment
        // requires for a second tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog lastDialog() {
        // The most recently shown dialog. The call throws if no dialog has been shown.
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }

    @Test
    public void guideShowsTheDaysExpressionAndItsPages() throws Exception {
        // Ann is the only account made, so she is signed in.
        account("Ann", "Korean", "Intermediate");
        TabActivity tabs = open(TabActivity.class, new Intent());
        // The guide's sentence stays empty until the day's expression arrives.
        idleUntil(() -> !((TextView) page(guide(tabs), 0).findViewById(R.id.cueg_sentence_textview)).getText().toString().isEmpty());
        TextView sentence = (TextView) page(guide(tabs), 0).findViewById(R.id.cueg_sentence_textview);
        // The day's expression is one of three; the failure message shows the sentence actually
        // seen.
        assertTrue(sentence.getText().toString(), Arrays.asList("It slipped my mind.", "Let's call it a day.",
                "I'm on my way.").contains(sentence.getText().toString()));

        // Page 1's loading indicator is still showing.
        assertEquals(View.VISIBLE, page(guide(tabs), 1).findViewById(R.id.cgg_glass_loading).getVisibility());
        // Page 2's first entry opens the lingo topic screen.
        tap(page(guide(tabs), 2).findViewById(R.id.clg_first_container));
        AppDriver.started(LingoTopicActivity.class);
        View profile = page(guide(tabs), 3);
        // Page 3's theme icon opens theme choice, and its location icon asks in a dialog.
        tap(profile.findViewById(R.id.cuig_theme_imageview));
        AppDriver.started(ChooseThemeActivity.class);
        tap(profile.findViewById(R.id.cuig_location_imageview));
        assertEquals("Where do you live?", dialogText());
        // Page 4's notebook icon explains the notebook in a dialog.
        tap(page(guide(tabs), 4).findViewById(R.id.cbas_notebook_imageview));
        assertEquals("Archive English expressions in the Notebook and practice every day.", dialogText());

        // The comment icon on page 0 leads to the expression's page.
        tap(page(guide(tabs), 0).findViewById(R.id.cueg_comment_imageview));
        follow(UsefulExpressionDetailActivity.class);
    }

    @Test
    public void totalSearchFindsTagsWordsClassesPeopleAndTeachersAndPostsKeepTheirActions() throws Exception {
        // Bob has no English level, so only his language is set.
        JSONObject ann = account("Ann", "Korean", "Intermediate"), bob = account("Bob", "Japanese", "");
        // Makes Bob an instructor whose listing shows "Bob's Travel" under the Travel theme.
        api("GET", "/promote_to_instructor", "access_token", bob.getString("access_token"), "instructor_initial", "BB",
                "instructor_type", "Bob's Travel", "instructor_theme", "Travel");
        // A post with a photo and a sound, so that its row in the tag results shows the sound
        // button.
        int trains = api("POST", "/add_share_post", "access_token", bob.getString("access_token"), "post_type", "0", "title", "Trains",
                "comment", "I slipped on the platform", "theme", "Travel", "photo", "AQID", "sound", "AQID")
                .getJSONObject("data").getInt("share_post_id");
        // A class of Bob's, for the class tab to find.
        api("POST", "/class", "access_token", bob.getString("access_token"), "name", "Trains Club");

        TotalSearchActivity search = totalSearch();
        // The search screen opens on page 1, the people tab.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.ats_view_pager)).getCurrentItem());
        // Bob appears among the suggested people before anything is typed.
        idleUntil(() -> text(tab(search, FriendSearchFragment.class), "Bob") != null);

        // "trav" on page 0, the tags tab, matches the post's Travel theme and finds "Trains".
        View tags = search(search, "trav", 0, TagSearchFragment.class, "Trains");
        assertEquals(View.VISIBLE, tags.findViewById(R.id.csp_spict_imageview).getVisibility());   // a photo's sound plays from its button
        // Likes the post from its row in the tag results.
        tap(tags.findViewById(R.id.csp_like_button));
        ListView tagged = tags.findViewById(R.id.fts_main_list);
        idleUntil(() -> ((Share) tagged.getAdapter().getItem(0)).isUserLikedPost());   // the app has its answer before the list reloads
        // The backend now counts exactly one like on the post.
        assertEquals(1, call("GET", "/get_share_by_post_id", "access_token", pref.getToken(),
                "share_post_id", String.valueOf(trains)).optJSONObject("data").optInt("like_count"));

        // "slipped" on page 3, the words tab, matches the day's expression as well as the post's
        // comment.
        View words = search(search, "slipped", 3, WordsFragment.class, "It slipped my mind.");
        ListView found = words.findViewById(R.id.fw_main_list);
        // Exactly two results: the day's expression first, then the post.
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("Trains", ((Share) found.getAdapter().getItem(1)).getTitle());
        // The other candidate expressions do not contain "slipped", so they are absent.
        assertEquals(null, text(words, "Let's call it a day."));
        // Teachers are found by name: "bob" finds "Bob's Travel" on page 2.
        search(search, "bob", 2, TeacherSearchFragment.class, "Bob's Travel");
        // Classes are found by name on page 4.
        search(search, "trains", 4, ClassSearchFragment.class, "Trains Club");
        // A query that matches nobody leaves only the invite row on the people tab.
        search(search, "nobody", 1, FriendSearchFragment.class, "Invite friends");
        // Bob's row, shown before the query, is gone.
        idleUntil(() -> text(tab(search, FriendSearchFragment.class), "Bob") == null);
    }

    @Test
    public void searchFollowsExcludesAndInvitesFriendsFollowsTeachersAndOpensClasses() throws Exception {
        // Four accounts: Ann is signed in, and Bob, Cy and Dee are for her to find.
        JSONObject ann = account("Ann", "Korean", "Intermediate"), bob = account("Bob", "Japanese", ""),
                cy = account("Cy", "Spanish", ""), dee = account("Dee", "Korean", "");
        // Only Dee is a teacher, so only she is listed on the teachers tab.
        api("GET", "/promote_to_instructor", "access_token", dee.getString("access_token"), "instructor_initial", "DD",
                "instructor_type", "Dee's Grammar", "instructor_theme", "Grammar");
        api("POST", "/class", "access_token", bob.getString("access_token"), "name", "Trains Club");

        TotalSearchActivity search = totalSearch();
        ListView people = tab(search, FriendSearchFragment.class).findViewById(R.id.ffs_main_list);
        // Bob and Cy are both suggested before anything is typed.
        idleUntil(() -> text(people, "Bob") != null && text(people, "Cy") != null);
        // Following Bob takes his row out of the list, and the backend records the follow.
        tap(row(people, "Bob").findViewById(R.id.cf_follow_imageview));
        idleUntil(() -> text(people, "Bob") == null);
        assertTrue(follows(ann, bob));
        // Excluding Cy also takes his row out, without following him.
        tap(row(people, "Cy").findViewById(R.id.cf_exclude_friend_imageview));
        idleUntil(() -> text(people, "Cy") == null);
        // The invite row opens an SMS whose body ends with the download link.
        tapRow(people, "Invite friends");
        assertTrue(sms().getStringExtra("sms_body").endsWith("http://download.example/app"));

        // An empty query on the teachers tab lists every teacher, so Dee shows up.
        ListView teachers = search(search, "", 2, TeacherSearchFragment.class, "Dee").findViewById(R.id.fts_main_list);
        // The same button toggles the follow: the first tap makes it "Following".
        tap(row(teachers, "Dee").findViewById(R.id.ci_add_button));
        idleUntil(() -> text(row(teachers, "Dee"), "Following") != null);
        assertTrue(follows(ann, dee));
        // The second tap unfollows, and the button returns to "+ Follow".
        tap(row(teachers, "Dee").findViewById(R.id.ci_add_button));
        idleUntil(() -> text(row(teachers, "Dee"), "+ Follow") != null);
        assertTrue(!follows(ann, dee));

        // The class tab is a recycler view, not a list, so its first item is fetched by position.
        RecyclerView classes = search(search, "trains", 4, ClassSearchFragment.class, "Trains Club").findViewById(R.id.fcs_main_list);
        tap(item(classes, 0).findViewById(R.id.ccs_main_container));
        // The class detail screen gets the whole class object as its "class" extra.
        assertEquals("Trains Club", ((OTGClass) AppDriver.started(ClassDetailActivity.class).getSerializableExtra("class")).getName());

        // The friends tab's search: only names, no invite row; a friend opens their profile.
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_FRIEND);
        // The friends tab has its own search, reached from the action bar's search item.
        shadowOf(tabs).clickMenuItem(R.id.mtab_search);
        FriendSearchActivity friends = follow(FriendSearchActivity.class);
        ((EditText) friends.getSupportActionBar().getCustomView().findViewById(R.id.cs_search_edittext)).setText("b");
        ListView found = friends.findViewById(R.id.ffs_main_list);
        idleUntil(() -> text(found, "Bob") != null);
        // This search shows only names and never the invite row.
        assertEquals(null, text(found, "Invite friends"));
        tapRow(found, "Bob");
        // Tapping a friend opens that user's profile screen by id.
        assertEquals(bob.getInt("user_id"), AppDriver.started(MeActivity.class).getIntExtra("user_id", 0));
    }

    @Test
    public void searchFollowsOneFriendAfterAnother() throws Exception {
        // Two friends to follow one after the other from the same list.
        JSONObject ann = account("Ann", "Korean", "Intermediate"), bob = account("Bob", "Japanese", ""),
                cy = account("Cy", "Spanish", "");

        TotalSearchActivity search = totalSearch();
        ListView people = tab(search, FriendSearchFragment.class).findViewById(R.id.ffs_main_list);
        // Both rows must be shown before the first follow.
        idleUntil(() -> text(people, "Bob") != null && text(people, "Cy") != null);
        tap(row(people, "Bob").findViewById(R.id.cf_follow_imageview));
        // Bob's row has left the list before Cy's follow is tapped.
        idleUntil(() -> text(people, "Bob") == null);
        // Cy moves up into the row that followed Bob; its follow counts too.
        tap(row(people, "Cy").findViewById(R.id.cf_follow_imageview));
        idleUntil(() -> text(people, "Cy") == null);
        // The backend holds both follows.
        assertTrue(follows(ann, bob) && follows(ann, cy));
    }

    @Test
    @Config(qualifiers = "h6000dp")  // the expression's page lists every comment and translation at once
    public void expressionPageShowsTranslationsTakesTextPhotoAndVoiceCommentsAndChangesTheLevel() throws Exception {
        account("Ann", "Korean", "Intermediate");
        // Recording and photo comments need these permissions, so they are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UsefulExpressionDetailActivity detail = detail();
        // The expression's id, read from the intent, is used to read its comments from the
        // backend.
        int id = ((UsefulExpression) detail.getIntent().getSerializableExtra("expression")).getId();
        ListView list = detail.findViewById(R.id.aued_main_listview);
        // The AI translation row appears once the page has loaded.
        idleUntil(() -> text(list, "AI Translation") != null);

        EditText message = detail.findViewById(R.id.aued_msg_edittext);
        message.setText("I forget names");
        // The post button shows once there is text to send.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.aued_post_button).getVisibility());
        tap(detail.findViewById(R.id.aued_post_button));
        idleUntil(() -> text(list, "I forget names") != null);
        // Posting clears the message field.
        assertEquals("", message.getText().toString());

        // The camera button opens image selection, and its result hands back a picked 40 x 30
        // photo.
        tap(detail.findViewById(R.id.aued_camera_button));
        shadowOf(detail).receiveResult(AppDriver.started(ImageSelectActivity.class), Activity.RESULT_OK,
                AppDriver.pickedPhoto(detail, "board.png", 40, 30));
        // Posting the photo adds a second comment, after the text one.
        tap(detail.findViewById(R.id.aued_post_button));
        idleUntil(() -> comments(id).length() == 2);
        // The photo comment refers to a stored file.
        assertTrue(comments(id).optJSONObject(1).optString("photo_dir").contains("/files/"));

        // Opens the recorder, and the first tap on its button starts recording.
        tap(detail.findViewById(R.id.aued_record_imagebutton));
        tap(detail.findViewById(R.id.cr_recording_button_container));
        // The test writes a short fixed byte sequence into the file named by the recording path
        // plus ".segment" before recording stops.
        try (FileOutputStream out = new FileOutputStream(Utils.getRecordingFilepath("recording_lecture") + ".segment")) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC});
        }
        // A second tap stops recording, and done posts the voice comment as the third.
        tap(detail.findViewById(R.id.cr_recording_button_container));
        tap(detail.findViewById(R.id.cr_done_button));
        idleUntil(() -> comments(id).length() == 3);
        assertTrue(comments(id).optJSONObject(2).optString("sound_dir").contains("/files/"));

        // Row 0 is the expression itself. Its level button swaps the row for a level chooser.
        tap(list.getChildAt(0).findViewById(R.id.cue_level_button));
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.csl_done_textview) != null);
        tap(list.getChildAt(0).findViewById(R.id.csl_intermediate_textview));   // the level already set
        // Choosing the level already set and pressing done brings the level button back and leaves
        // the page open.
        tap(list.getChildAt(0).findViewById(R.id.csl_done_textview));
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.cue_level_button) != null);
        tap(list.getChildAt(0).findViewById(R.id.cue_level_button));
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.csl_done_textview) != null);
        // Choosing a different level and pressing done closes the page and stores the new level in
        // pref.
        tap(list.getChildAt(0).findViewById(R.id.csl_advanced_textview));
        tap(list.getChildAt(0).findViewById(R.id.csl_done_textview));
        idleUntil(detail::isFinishing);
        assertEquals("Advanced", pref.getLevel());
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void commentRowsLikeReplyEditDeleteAndTranslateAndTheInfoScreenOpens() throws Exception {
        // Both accounts share the same language and level.
        JSONObject ann = account("Ann", "Korean", "Intermediate"), bob = account("Bob", "Korean", "Intermediate");
        // The first useful expression in the share feed is the one these comments go on.
        int id = api("GET", "/v1.5/get_share_with_class", "access_token", pref.getToken())
                .getJSONArray("useful_expression").getJSONObject(0).getInt("id");
        // Bob comments first, so his comment is index 0 and Ann's note is index 1.
        api("POST", "/add_useful_expression_comments", "access_token", bob.getString("access_token"), "post_id",
                String.valueOf(id), "reply_user_id", "-1", "comment", "Me too");
        api("POST", "/add_useful_expression_comments", "access_token", pref.getToken(), "post_id",
                String.valueOf(id), "reply_user_id", "-1", "comment", "My own note");

        TabActivity tabs = open(TabActivity.class, new Intent());
        // The guide's expression hint opens the info screen once it is visible.
        View hint = guide(tabs).findViewById(R.id.vsg_useful_expression_container);
        idleUntil(() -> hint.getVisibility() == View.VISIBLE);
        tap(hint);
        UsefulExpressionInfoAlertActivity info = follow(UsefulExpressionInfoAlertActivity.class);
        // The fourth line of the info screen starts with the string shown.
        assertTrue(((TextView) info.findViewById(R.id.aueia_fourth_textview)).getText().toString().startsWith("Comment를"));
        tap(info.findViewById(R.id.aueia_okay_textview));
        // Its okay button finishes it.
        assertTrue(info.isFinishing());

        tap(page(guide(tabs), 0).findViewById(R.id.cueg_comment_imageview));
        UsefulExpressionDetailActivity detail = follow(UsefulExpressionDetailActivity.class);
        ListView list = detail.findViewById(R.id.aued_main_listview);
        idleUntil(() -> text(list, "My own note") != null);
        // Liking Bob's comment changes its label to "Liked 1".
        tap(row(list, "Me too").findViewById(R.id.cuec_like_textview));
        idleUntil(() -> text(row(list, "Me too"), "Liked 1") != null);
        // Edit and delete are hidden on another user's comment.
        assertEquals(View.GONE, row(list, "Me too").findViewById(R.id.cuec_edit_delete_container).getVisibility());

        // Replying to Bob's comment stores a third comment whose reply user is Bob.
        tap(row(list, "Me too").findViewById(R.id.cuec_reply_textview));
        WriteUsefulExpressionCommentActivity reply = follow(WriteUsefulExpressionCommentActivity.class);
        ((EditText) reply.findViewById(R.id.awuec_comment_edittext)).setText("Same here");
        tap(reply.findViewById(R.id.awuec_write_button));
        idleUntil(reply::isFinishing);
        assertEquals(bob.getInt("user_id"), comments(id).optJSONObject(2).optInt("reply_user_id"));

        // Editing Ann's note starts from its current text and changes comment 1 on the backend.
        tap(row(list, "My own note").findViewById(R.id.cuec_edit_textview));
        WriteUsefulExpressionCommentActivity edit = follow(WriteUsefulExpressionCommentActivity.class);
        EditText text = edit.findViewById(R.id.awuec_comment_edittext);
        assertEquals("My own note", text.getText().toString());
        text.setText("My edited note");
        tap(edit.findViewById(R.id.awuec_write_button));
        idleUntil(edit::isFinishing);
        assertEquals("My edited note", comments(id).optJSONObject(1).optString("comment"));

        // Deleting needs the dialog's ok. After it, neither the old nor the edited text shows, and
        // the comment count drops from 3 to 2.
        tap(row(list, "My own note").findViewById(R.id.cuec_delete_textview));
        tap(lastDialog().findViewById(R.id.dai_ok_button));
        idleUntil(() -> text(list, "My own note") == null && text(list, "My edited note") == null);
        assertEquals(2, comments(id).length());

        // The translation row's modify icon opens the translation editor.
        tap(row(list, "AI Translation").findViewById(R.id.cuec_modify_imageview));
        ModifyActivity modify = follow(ModifyActivity.class);
        // The options menu is built by hand, since the shadowed activity does not build one here.
        RoboMenu menu = new RoboMenu(modify);
        modify.onCreateOptionsMenu(menu);
        // With no translation typed there is no submit item.
        assertEquals(null, menu.findItem(R.id.mm_submit));
        ((EditText) modify.findViewById(R.id.am_translation_edittext)).setText("깜빡했어요.");
        // The menu is built again after typing, so the submit item now exists.
        modify.onCreateOptionsMenu(menu);
        modify.onOptionsItemSelected(menu.findItem(R.id.mm_submit));
        idleUntil(modify::isFinishing);
        JSONArray translations = call("GET", "/get_useful_expression_reply", "access_token", pref.getToken(),
                "useful_expression_id", String.valueOf(id)).optJSONObject("data").optJSONArray("translation");
        // The submitted translation is the first one the backend returns.
        assertEquals("깜빡했어요.", translations.optJSONObject(0).optString("comment"));
    }

    @Test
    public void firstRunRoleChoiceSavesTheRoleAndShowsItsGuide() throws Exception {
        // Registered but never given a user type, so the app asks for a role.
        pref.setUserData(register("ann@mail.example", "Ann", "password1"));
        TabActivity tabs = open(TabActivity.class, new Intent());
        // The intent is kept so the role choice can be reopened later.
        Intent choosing = AppDriver.started(UserTypeActivity.class);
        View[] teacher = new View[1];
        // The feed shows a teacher choice, which is tapped once it appears.
        idleUntil(() -> (teacher[0] = find(tabs.findViewById(R.id.fsl_main_list), v -> v.getId() == R.id.csig_teacher_textview)) != null);
        tap(teacher[0]);
        AppDriver.started(TeacherRoleActivity.class);
        // Choosing teacher stores user type 2 on the backend.
        idleUntil(() -> call("GET", "/auto_login", "access_token", pref.getToken()).optJSONObject("data").optInt("user_type") == 2);

        // The choice screen is reopened from the kept intent to pick student instead.
        UserTypeActivity choice = open(UserTypeActivity.class, choosing);
        tap(choice.findViewById(R.id.csig_student_textview));
        Intent role = AppDriver.started(StudentRoleActivity.class);
        StudentRoleActivity guide = open(StudentRoleActivity.class, role);
        // The backend then holds user type 1, and pref stores it too.
        idleUntil(() -> call("GET", "/auto_login", "access_token", pref.getToken()).optJSONObject("data").optInt("user_type") == 1);
        assertEquals(1, pref.getUserType());
        // Four okay taps step through the student guide and finish it.
        for (int i = 0; i < 4; i++) tap(guide.findViewById(R.id.ar_okay_textview));
        assertTrue(guide.isFinishing());
        // Handing the guide's result back to the choice screen finishes that screen as well.
        shadowOf(choice).receiveResult(role, shadowOf(guide).getResultCode(), null);
        assertTrue(choice.isFinishing());
    }

    @Test
    public void quickLinksOpenTheirScreensAndOfferANewerVersion() throws Exception {
        account("Ann", "Korean", "Intermediate");
        // Sets the installed version name that the app compares with the backend's newest version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.6.100";
        TabActivity tabs = open(TabActivity.class, new Intent());
        shadowOf(tabs).clickMenuItem(R.id.mtab_quick_menu);
        RecyclerView strip = tabs.findViewById(R.id.vlql_lingo_recyclerview);
        // The strip and the feed's guide ask for the newest version each on its own
        idleUntil(() -> text(item(strip, 0), "Update") != null && pref.isHashUpdate());
        // Item 0 then leads to the store page for this package.
        tap(item(strip, 0).findViewById(R.id.clql_lingo_imageview));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.wellanex.onthego", store.getDataString());

        // Strip position paired with the screen it opens. Position 0 is the update offer, 7 is
        // search and 10 is the invite.
        Object[][] links = {{1, FavoriteBotsActivity.class}, {2, GlassPermissionActivity.class}, {3, AddMySentenceActivity.class},
                {4, ClassListActivity.class}, {5, RoomsActivity.class}, {6, MySentenceActivity.class},
                {8, ChooseThemeActivity.class}, {9, EditProfileActivity.class}};
        for (Object[] link : links) {
            tap(item(strip, (int) link[0]).findViewById(R.id.clql_lingo_imageview));
            // The cast is unchecked, since the array holds plain Objects.
            Intent opened = AppDriver.started((Class<? extends Activity>) link[1]);
            // Adding a sentence starts with a non-empty translated text.
            if (link[1] == AddMySentenceActivity.class) assertTrue(!opened.getStringExtra("translated").isEmpty());
            // Profile editing receives the user as a map, whose name is Ann.
            if (link[1] == EditProfileActivity.class) assertEquals("Ann", ((java.util.Map<?, ?>) opened.getSerializableExtra("user")).get("name"));
        }
        // The invite link opens an SMS whose body ends with the invite URL.
        tap(item(strip, 10).findViewById(R.id.clql_lingo_imageview));
        assertTrue(sms().getStringExtra("sms_body").endsWith("http://invite.example/app"));
        // Ends with AppDriver's TLS check over the calls this test made.
        AppDriver.assertSentOverTls();
    }

    @Test
    public void aVersionWithAShorterPartIsOfferedTheNewerOne() throws Exception {
        account("Ann", "Korean", "Intermediate");
        // 1.6.99 is older than the backend's 1.6.107, though it sorts after it as text
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.6.99";
        TabActivity tabs = open(TabActivity.class, new Intent());
        shadowOf(tabs).clickMenuItem(R.id.mtab_quick_menu);
        RecyclerView strip = tabs.findViewById(R.id.vlql_lingo_recyclerview);
        // The update offer appears just as it does for a longer last part. Compared as text, "99"
        // sorts after "107" because '9' comes after '1'.
        idleUntil(() -> text(item(strip, 0), "Update") != null && pref.isHashUpdate());
    }

    @Test
    public void firstLaunchOffersTheTutorialsTheExpressionOnboardingAndTheGuides() throws Exception {
        account("Ann", "Korean", "Intermediate");
        // Launching the main activity starts the tabs and the basic tutorial.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The tabs intent is kept so the tabs can be opened later with it.
        Intent tabsIntent = AppDriver.started(TabActivity.class);
        AppDriver.started(BasicTutorialActivity.class);
        TutorialSelectionActivity choice = follow(TutorialSelectionActivity.class);
        tap(choice.findViewById(R.id.ats_tutorial_imageview));
        TutorialVideoPlayerActivity video = follow(TutorialVideoPlayerActivity.class);
        // Cancelling the tutorial video finishes it.
        tap(video.findViewById(R.id.avp_cancel));
        assertTrue(video.isFinishing());

        // Opening the tabs for the first time shows the expression onboarding.
        TabActivity tabs = open(TabActivity.class, tabsIntent);
        UsefulExpressionInitialInfoActivity onboarding = follow(UsefulExpressionInitialInfoActivity.class);
        tap(onboarding.findViewById(R.id.vsg_useful_expression_container));
        TextView sentence = onboarding.findViewById(R.id.cueg_sentence_textview);
        String english = sentence.getText().toString();
        // Tapping the sentence switches it to a different, non-empty text.
        tap(sentence);
        assertTrue(!sentence.getText().toString().equals(english) && !sentence.getText().toString().isEmpty());
        // Get started closes the onboarding.
        tap(onboarding.findViewById(R.id.aueii_get_started_textview));
        assertTrue(onboarding.isFinishing());

        // The study flow row's first tap tells about it, then about smart learning.
        tap(item(guide(tabs).findViewById(R.id.vsg_quick_link_recyclerview), 0));
        StudyflowInfoAlertActivity flows = follow(StudyflowInfoAlertActivity.class);
        tap(flows.findViewById(R.id.asia_okay_textview));
        SmartLearningInfoActivity smart = follow(SmartLearningInfoActivity.class);
        tap(smart.findViewById(R.id.asli_okay_textview));
        AppDriver.started(StudyflowMainActivity.class);

        // Button 2 under the quick menu opens the how-to screen marked as new.
        shadowOf(tabs).clickMenuItem(R.id.mtab_quick_menu);
        tap(tabs.findViewById(R.id.fsl_quick_link_btn2));
        assertTrue(AppDriver.started(HowToUseActivity.class).getBooleanExtra("new", false));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void expressionPagePostsNothingOfflineUntilTriedAgainAndKeepsACommentWhoseDeleteIsCancelled() throws Exception {
        account("Ann", "Korean", "Intermediate");
        UsefulExpressionDetailActivity detail = detail();
        int id = ((UsefulExpression) detail.getIntent().getSerializableExtra("expression")).getId();
        // With the message field empty, the post button is hidden.
        View post = detail.findViewById(R.id.aued_post_button);
        assertEquals(View.GONE, post.getVisibility());
        ((EditText) detail.findViewById(R.id.aued_msg_edittext)).setText("Said offline");

        ConnectivityManager network = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, posting shows an alert instead of sending.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(post);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network not available", shadowOf(offline).getMessage().toString());
        // Once every pending task has run, the backend still holds no comment.
        AppDriver.settle();
        assertEquals(0, comments(id).length());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, the alert's positive button tries again and the comment appears.
        tap(offline.getButton(AlertDialog.BUTTON_POSITIVE));
        ListView list = detail.findViewById(R.id.aued_main_listview);
        idleUntil(() -> text(list, "Said offline") != null);

        tap(row(list, "Said offline").findViewById(R.id.cuec_delete_textview));
        // Cancelling the delete dialog leaves the comment on the backend.
        tap(lastDialog().findViewById(R.id.dai_cancel_button));
        AppDriver.settle();
        assertEquals(1, comments(id).length());
    }
}
