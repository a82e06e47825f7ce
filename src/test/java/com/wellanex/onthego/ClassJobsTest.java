/*
 * Robolectric tests that drive the app's class screens (creating, joining, managing, study notes,
 * posts, voice clips, lists and search) and its notebook screens (sentences, notebooks, sharing,
 * glass notes) against a backend started once for the whole test class. Each test registers users
 * through AppDriver.api, signs one of them into the app by writing that user's data into UserPref,
 * then acts through real views: taps, typed text, menu items and dialog buttons. Screens are
 * reached through the Intent the previous screen started, and results are handed back by hand with
 * returnTo. Most tests finish by reading the backend's stored state with the other users' tokens
 * to confirm that the UI's actions reached the server. The private helpers force lists to lay out,
 * find views by their shown text, and idle the main looper after every tap, so the tests depend on
 * that order of calls.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.glass.create.CreateGlassActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.AddNotebookSentenceActivity;
import com.wellanex.onthego.notebook.CreateNotebookActivity;
import com.wellanex.onthego.notebook.NotebookActivity;
import com.wellanex.onthego.notebook.SelectTargetActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.notebook.MySentencesNotebookFragment;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassInfoActivity;
import com.wellanex.onthego.otg_class.ClassEditActivity;
import com.wellanex.onthego.otg_class.CreateStudyNoteActivity;
import com.wellanex.onthego.otg_class.StudyNotesActivity;
import com.wellanex.onthego.otg_class.ClassInviteActivity;
import com.wellanex.onthego.otg_class.ClassMemberActivity;
import com.wellanex.onthego.otg_class.ReportActivity;
import com.wellanex.onthego.otg_class.RollBookActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.otg_class.ClassSearchActivity;
import com.wellanex.onthego.otg_class.create.ClassAutoApproveActivity;
import com.wellanex.onthego.otg_class.create.ClassInitialBioActivity;
import com.wellanex.onthego.otg_class.create.ClassVisibilityActivity;
import com.wellanex.onthego.otg_class.create.CreateClassActivity;
import com.wellanex.onthego.otg_class.create.InviteInfoActivity;
import com.wellanex.onthego.otg_class.create.PreClassCreationActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import onthego.backend.Backend;

/**
 * Runs each test on Robolectric's simulated Android framework, which is what makes shadowOf,
 * ShadowDialog, ShadowToast and ShadowMediaPlayer usable below.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * Rebuilt in reset before every test; signIn writes the signed-in user through it, so the
     * app's screens start as that user without passing through the login screen.
     */
    private UserPref pref;

    /**
     * Runs once before any test of this class, so every test shares the one backend that
     * AppDriver.api and the app's own requests talk to.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Runs before each test; AppDriver.reset comes first, and only then are a fresh UserPref and
     * the media and permission shadows set up on the application.
     */
    @Before
    public void reset() throws Exception {
        AppDriver.reset();
        pref = new UserPref(RuntimeEnvironment.getApplication());
        // Every media source the app plays reports a 100 ms duration and no preparation delay, so
        // voice clips and sentence playback are prepared at once and end quickly under the
        // simulated clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Grants both storage permissions up front so that screens which pick photos or handle
        // audio go on without stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Signs in a new user in the app and returns their user data. */
    private JSONObject signIn(String name) throws Exception {
        // The e-mail is the lowercased name at a fixed domain, so signIn("Ann") registers ann@
        // with password1; user_type 1 is added to the returned JSON before it is stored, and the
        // returned object still carries the access_token used for api calls.
        JSONObject user = register(name.toLowerCase() + "@mail.example", name, "password1").put("user_type", 1);
        pref.setUserData(user);
        // Set before any screen opens, so every class screen in a test sees this flag already
        // true.
        pref.setClassInitialInfoSeen(true);
        return user;
    }

    /** Another user's account, acting through AppDriver.api; returns its user data with its access_token. */
    private static JSONObject other(String name) throws Exception {
        // Unlike signIn, nothing is written to UserPref, so the app stays signed in as the signIn
        // user; this account acts only through api calls made with its access_token.
        return register(name.toLowerCase() + "@mail.example", name, "password1");
    }

    /** Makes a class as its owner's app would; returns its id. */
    private static int makeClass(String token, String name, boolean isPublic, boolean autoApprove) throws Exception {
        // The new class's id is read from data.id of the creation response; the two PUTs that
        // follow need that id, which is why creation comes first. For example makeClass(t, "X",
        // true, false) sends is_public "1" and then auto_approve "0".
        int id = api("POST", "/class", "access_token", token, "name", name).getJSONObject("data").getInt("id");
        api("PUT", "/class/" + id + "/public", "access_token", token, "is_public", isPublic ? "1" : "0");
        api("PUT", "/class/" + id + "/autoapprove", "access_token", token, "auto_approve", autoApprove ? "1" : "0");
        return id;
    }

    /** Hands a finished screen's result to the screen that started it for one, as the system does. */
    private static void returnTo(Activity parent, Intent request, Activity child) {
        // Robolectric does not pass results between screens the test built itself, so this reads
        // the child's result code and result Intent from its shadow and delivers them to the
        // parent under the original request; call it only after the child has finished, which is
        // why callers wait on isFinishing first.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the button of the dialog or action sheet shown last that reads this text. */
    private static void tapInDialog(String text) {
        // Waits until a dialog exists and its window holds a shown TextView with this text
        // (matched by find, exact or followed by a newline), so a dialog still building does not
        // fail the lookup; after the click, idling the looper runs whatever the button posted.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap: ButterKnife's click listeners take one click until the main looper runs again. */
    private static void tap(View view) {
        view.performClick();
        // Without this idle, a second tap later in the same test would be swallowed, and work the
        // click posted would not have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the row of a ListView that shows this text (the list's item click). */
    private static void tapItem(ListView list, String text) {
        // Found through row, so the list is laid out and the row is a direct child; the adapter
        // position comes from that view and the item id from the adapter at that position.
        View item = row(list, text);
        int position = list.getPositionForView(item);
        // performItemClick reaches the list's OnItemClickListener, which a plain performClick on
        // the row view would not.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText replaces the field's whole content and fires its TextWatchers, which is how screens
     * that validate while typing react in the tests.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The class as its owner's app (or another user's) reads it now. */
    private static JSONObject classAs(String token, int id) throws Exception {
        // Returns the data object only; what it holds depends on whose token reads it, for example
        // the "status" field is read per user in the tests below.
        return api("GET", "/class/" + id, "access_token", token).getJSONObject("data");
    }

    /** The row of a list (ListView or RecyclerView) that shows this text, laid out as on screen. */
    static View row(ViewGroup list, String text) {
        // Robolectric lays nothing out by itself, so each poll measures and lays the list out at
        // 1080 by 6000 pixels; only then do adapter items become child views that find can reach,
        // and repeating it picks up data that arrives while waiting.
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
            return find(list, text) != null;
        });
        View view = find(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // isShown is true only when the view and every ancestor are visible, so text in hidden
        // views never matches.
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (shown.equals(text) || shown.startsWith(text + "\n")) return view;   // a post shows its text, then its sentence
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, returning the first match, so when two rows show the
            // same text the upper one wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createClassWizardMakesAHiddenManualClassInvitesAndOpensIt() throws Exception {
        // Cy is registered before Ann signs in so that Ann's app is the signed-in one and Cy
        // exists to be picked on the invite screen.
        JSONObject cy = other("Cy");
        JSONObject ann = signIn("Ann");
        ClassListActivity list = open(ClassListActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.fcl_main_list);
        // The create button sits in a header row of the class list that appears only once the list
        // has loaded, hence the wait.
        idleUntil(() -> rows.findViewById(R.id.cch_create_imageview) != null);
        tap(rows.findViewById(R.id.cch_create_imageview));
        // The Intent the list started is kept, because returnTo needs it as the request when the
        // wizard's results are passed back.
        Intent preRequest = AppDriver.started(PreClassCreationActivity.class);
        PreClassCreationActivity pre = open(PreClassCreationActivity.class, preRequest);
        tap(pre.findViewById(R.id.apcc_get_started_textview));
        Intent createRequest = AppDriver.started(CreateClassActivity.class);
        CreateClassActivity create = open(CreateClassActivity.class, createRequest);

        // Next with an empty name is refused with a dialog rather than moving on.
        tap(create.findViewById(R.id.acc_next_imageview));
        assertEquals("Class name cannot be empty", dialogText());
        type(create, R.id.acc_name_edittext, "Grammar Club");
        // With a name but no photo, Next is not clickable; picking a 40 by 40 photo makes it
        // clickable.
        assertFalse(create.findViewById(R.id.acc_next_imageview).isClickable());
        tap(create.findViewById(R.id.acc_add_photo_imageview));
        AppDriver.pickPhoto(create, 40, 40);
        assertTrue(create.findViewById(R.id.acc_next_imageview).isClickable());
        tap(create.findViewById(R.id.acc_next_imageview));
        Intent inviteInfoRequest = AppDriver.started(InviteInfoActivity.class);
        InviteInfoActivity inviteInfo = open(InviteInfoActivity.class, inviteInfoRequest);

        tap(inviteInfo.findViewById(R.id.aii_invite_members_imageview));
        Intent inviteRequest = AppDriver.started(ClassInviteActivity.class);
        ClassInviteActivity invite = open(ClassInviteActivity.class, inviteRequest);
        // Tapping Cy's row selects him; the send menu item then moves the wizard on to the bio
        // step.
        tap(row((ViewGroup) invite.findViewById(R.id.aci_main_list), "Cy"));
        invite.onOptionsItemSelected(new RoboMenuItem(R.id.mci_send));
        Intent bioRequest = AppDriver.started(ClassInitialBioActivity.class);
        ClassInitialBioActivity bio = open(ClassInitialBioActivity.class, bioRequest);
        type(bio, R.id.acib_bio_edittext, "We practise grammar.");
        bio.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        Intent visibilityRequest = AppDriver.started(ClassVisibilityActivity.class);
        ClassVisibilityActivity visibility = open(ClassVisibilityActivity.class, visibilityRequest);
        // Hide and manual are chosen here, and the assertions on the stored class below check that
        // both reached the server as 0.
        tap(visibility.findViewById(R.id.acv_hide_textview));
        tap(visibility.findViewById(R.id.acv_next_textview));
        Intent approveRequest = AppDriver.started(ClassAutoApproveActivity.class);
        ClassAutoApproveActivity approve = open(ClassAutoApproveActivity.class, approveRequest);
        tap(approve.findViewById(R.id.acaa_manual_textview));
        tap(approve.findViewById(R.id.acaa_next_textview));
        // The last step finishing is what sets off the chain of results back through the wizard.
        idleUntil(approve::isFinishing);

        // Results go back innermost first, in the reverse order the screens were opened; each
        // screen finishes with its result and hands it on, and the class list then starts the new
        // class's home with the class in the "class" extra.
        returnTo(visibility, approveRequest, approve);
        returnTo(bio, visibilityRequest, visibility);
        returnTo(invite, bioRequest, bio);
        returnTo(inviteInfo, inviteRequest, invite);
        returnTo(create, inviteInfoRequest, inviteInfo);
        returnTo(pre, createRequest, create);
        returnTo(list, preRequest, pre);
        OTGClass made = (OTGClass) AppDriver.started(ClassDetailActivity.class).getSerializableExtra("class");
        assertEquals("Grammar Club", made.getName());

        // Read with Ann's token: bio, visibility and approval as set in the wizard, and an
        // uploaded photo path containing /files/.
        JSONObject stored = classAs(ann.getString("access_token"), made.getId());
        assertEquals("We practise grammar.", stored.getString("bio"));
        assertEquals(0, stored.getInt("is_public"));
        assertEquals(0, stored.getInt("auto_approve"));
        assertTrue(stored.getString("profile_image_dir").contains("/files/"));
        // Read with Cy's token, the class reports him as invited, confirming the invitation made
        // in the wizard.
        assertEquals("invited", classAs(cy.getString("access_token"), made.getId()).getString("status"));
    }

    @Test
    public void aPublicSelfApprovingClassIsAnnouncedToTheOwnersFollowers() throws Exception {
        JSONObject cy = other("Cy");
        JSONObject ann = signIn("Ann");
        // Made with Cy's token and Ann's id as follower_id, so that Cy receives Ann's announcement
        // checked at the end.
        api("GET", "/follow_user", "access_token", cy.getString("access_token"), "follower_id", ann.getString("user_id"));
        ClassListActivity list = open(ClassListActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.fcl_main_list);
        idleUntil(() -> rows.findViewById(R.id.cch_create_imageview) != null);
        tap(rows.findViewById(R.id.cch_create_imageview));
        // Each follow(...) call here stands in for the separate started/open pair of the first
        // test, used where no result needs to be passed back.
        tap(follow(PreClassCreationActivity.class).findViewById(R.id.apcc_get_started_textview));
        CreateClassActivity create = follow(CreateClassActivity.class);
        type(create, R.id.acc_name_edittext, "Idiom Club");
        tap(create.findViewById(R.id.acc_add_photo_imageview));
        AppDriver.pickPhoto(create, 40, 40);
        tap(create.findViewById(R.id.acc_next_imageview));
        tap(follow(InviteInfoActivity.class).findViewById(R.id.aii_skip_imageview));
        // Next with an empty bio still moves on, so a bio is optional.
        follow(ClassInitialBioActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));   // no bio
        tap(follow(ClassVisibilityActivity.class).findViewById(R.id.acv_next_textview));   // Public, as it starts
        ClassAutoApproveActivity approve = follow(ClassAutoApproveActivity.class);
        tap(approve.findViewById(R.id.acaa_next_textview));   // Auto, as it starts
        // With the defaults kept (public and auto approve), finishing the wizard asks whether to
        // notify followers before the screen finishes.
        assertEquals("Do you want to notify the opening of this class to your followers?", dialogText());
        tapInDialog("Notify");
        idleUntil(approve::isFinishing);

        // Ann owns only this class, so it is the first of her owning_classes.
        JSONObject made = api("GET", "/class", "access_token", ann.getString("access_token")).getJSONObject("data")
                .getJSONArray("owning_classes").getJSONObject(0);
        assertEquals(1, made.getInt("is_public"));
        assertEquals(1, made.getInt("auto_approve"));
        // Cy's notifications are searched as raw JSON text for the announcement naming the class.
        assertTrue(api("GET", "/v1.4/get_notifications", "access_token", cy.getString("access_token")).getJSONArray("data")
                .toString().contains("opened a new class, Idiom Club."));
    }

    @Test
    public void joiningAClassFollowsItsApprovalAndLockRules() throws Exception {
        String bob = other("Bob").getString("access_token");
        int open = makeClass(bob, "Open Class", true, true);
        makeClass(bob, "Strict Class", true, false);
        int locked = makeClass(bob, "Locked Class", true, true);
        // The third class is locked by its owner through the API before Ann ever sees it.
        api("PUT", "/class/" + locked + "/lock", "access_token", bob, "locked", "1");
        JSONObject ann = signIn("Ann");
        ClassListActivity list = open(ClassListActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.fcl_main_list);

        // Each class row opens that class's home through its main container.
        tap(row(rows, "Open Class").findViewById(R.id.ccl_main_container));
        ClassDetailActivity detail = follow(ClassDetailActivity.class);
        ListView home = (ListView) detail.findViewById(R.id.acd_main_list);
        // In an auto-approving class, joining is approved at once and the congratulation dialog
        // comes up.
        tap(row(home, "Join").findViewById(R.id.cnmcc_action_textview));
        idleUntil(() -> "Congrats!\nYour request to join the class is approved.".equals(dialogText()));
        // Waiting for this row shows the member's home with the creation line, dated with today's
        // date in US "MMM dd, yyyy" form.
        row(home, "Created by Bob on " + new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date()));
        // For a member, the action image offers leaving; confirming finishes the home and the
        // server reports Ann's status as none again.
        tap(home.findViewById(R.id.cmcc_action_imageview));
        assertEquals("Leave Class", dialogText());
        tapInDialog("OK");
        idleUntil(detail::isFinishing);
        assertEquals("none", classAs(ann.getString("access_token"), open).getString("status"));

        // The class list stays open beneath, so the same rows are tapped again for the next class.
        tap(row(rows, "Strict Class").findViewById(R.id.ccl_main_container));
        detail = follow(ClassDetailActivity.class);
        home = (ListView) detail.findViewById(R.id.acd_main_list);
        // In a manually approved class the request is only sent; the row then shows Requested, and
        // its action offers cancelling, which brings Join back.
        tap(row(home, "Join").findViewById(R.id.cnmcc_action_textview));
        idleUntil(() -> "Your request has been sent.".equals(dialogText()));
        tap(row(home, "Requested"));
        tap(home.findViewById(R.id.cnmcc_action_textview));
        assertEquals("Cancel Request?", dialogText());
        tapInDialog("OK");
        row(home, "Join");

        tap(row(rows, "Locked Class").findViewById(R.id.ccl_main_container));
        detail = follow(ClassDetailActivity.class);
        home = (ListView) detail.findViewById(R.id.acd_main_list);
        // A locked class shows Locked instead of Join; its dialog offers messaging the owner,
        // which starts MessageActivity with the owner's name.
        tap(row(home, "Locked").findViewById(R.id.cnmcc_action_textview));
        assertTrue(dialogText().startsWith("This class doesn’t accept new members"));
        tapInDialog("Message");
        assertEquals("Bob", AppDriver.started(MessageActivity.class).getStringExtra("name"));
        // Applying to the locked class straight through the API returns 27.04, the same code the
        // tests expect for a blocked user and for a class with join requests disabled.
        assertEquals("27.04", api("POST", "/class/" + locked + "/application", "access_token", ann.getString("access_token")).getString("result_code"));
    }

    @Test
    public void anInvitedUserAcceptsFromTheClassHome() throws Exception {
        String bob = other("Bob").getString("access_token");
        // Hidden and manually approved, so joining is only possible through the invitation sent
        // next.
        int strict = makeClass(bob, "Strict Class", false, false);
        JSONObject ann = signIn("Ann");
        // invitees[] takes user ids; here only Ann's.
        api("POST", "/class/" + strict + "/invitees", "access_token", bob, "invitees[]", ann.getString("user_id"));

        ClassListActivity list = open(ClassListActivity.class, new Intent());
        tap(row((ViewGroup) list.findViewById(R.id.fcl_main_list), "Strict Class").findViewById(R.id.ccl_main_container));
        ClassDetailActivity detail = follow(ClassDetailActivity.class);
        ListView home = (ListView) detail.findViewById(R.id.acd_main_list);
        tap(row(home, "Respond to Invitation").findViewById(R.id.cnmcc_action_textview));
        tapInDialog("Accept Invitation");
        // The study button appears only on a member's home, so its arrival shows the acceptance
        // went through before the server check.
        idleUntil(() -> home.findViewById(R.id.cmcc_study_textview) != null);
        assertEquals("member", classAs(ann.getString("access_token"), strict).getString("status"));
    }

    /** Opens a class's home from the class list, as its row does. */
    private ClassDetailActivity openClass(ClassListActivity list, String name) {
        tap(row((ViewGroup) list.findViewById(R.id.fcl_main_list), name).findViewById(R.id.ccl_main_container));
        return follow(ClassDetailActivity.class);
    }

    @Test
    public void ownerAnswersJoinRequestsDismissesAndReadsAMembersReport() throws Exception {
        JSONObject ann = signIn("Ann");
        // Manual approval, so the three applications below wait for Ann's answer.
        int id = makeClass(ann.getString("access_token"), "Ann Class", true, false);
        String cy = other("Cy").getString("access_token"), dee = other("Dee").getString("access_token"),
                eve = other("Eve").getString("access_token");
        for (String token : new String[]{cy, dee, eve}) api("POST", "/class/" + id + "/application", "access_token", token);
        // Approves one application before the screen opens, so the member count starts at two: Ann
        // and Dee.
        api("PUT", "/class/" + id + "/application/3", "access_token", ann.getString("access_token"));   // Dee

        ClassDetailActivity detail = openClass(open(ClassListActivity.class, new Intent()), "Ann Class");
        tap(row((ViewGroup) detail.findViewById(R.id.acd_main_list), "Ann Class").findViewById(R.id.cmcc_members_textview));
        ClassMemberActivity members = follow(ClassMemberActivity.class);
        ViewGroup rows = (ViewGroup) members.findViewById(R.id.acm_main_list);
        assertNotNull(row(rows, "RESPOND TO JOIN REQUEST"));
        // Ann and Dee: the owner is counted with the approved member.
        assertNotNull(row(rows, "MEMBERS 2"));

        tap(row(rows, "Eve").findViewById(R.id.cca_approve_imageview));
        // Approving Eve raises the count to 3 on the same screen.
        row(rows, "MEMBERS 3");
        tap(row(rows, "Cy").findViewById(R.id.cca_reject_imageview));
        tapInDialog("OK");
        // With Eve approved and Cy rejected, no request is left, so the request header goes away.
        idleUntil(() -> find(rows, "RESPOND TO JOIN REQUEST") == null);
        // Dismissing asks twice: a confirmation, then whether to block; choosing Block takes Dee
        // out, so the count falls back to 2 (Ann and Eve).
        tap(row(rows, "Dee").findViewById(R.id.ccm_dismiss_imageview));
        assertEquals("Are you sure?", dialogText());
        tapInDialog("OK");
        assertEquals("Do you want to block the user from this class?", dialogText());
        tapInDialog("Block");
        row(rows, "MEMBERS 2");
        assertEquals("member", classAs(eve, id).getString("status"));
        assertEquals("none", classAs(cy, id).getString("status"));
        // Dee, dismissed and blocked, gets 27.04 when applying again.
        assertEquals("27.04", api("POST", "/class/" + id + "/application", "access_token", dee).getString("result_code"));

        // A member's row opens that member's report; Eve has written no posts, so the attendance
        // text starts at 0.
        tap(row(rows, "Eve"));
        ReportActivity report = follow(ReportActivity.class);
        idleUntil(() -> "0/1 posting days".equals(((TextView) report.findViewById(R.id.ar_attendance_textview)).getText().toString()));
        assertEquals("Eve", ((TextView) report.findViewById(R.id.ar_name_textview)).getText().toString());
    }

    @Test
    public void ownerEditsInvitesReadsTheRollBookAndDeletesTheClass() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        int id = makeClass(token, "Ann Class", true, true);
        // Fay is only registered, so she shows on the invite screen without being a member.
        other("Fay");
        ClassListActivity list = open(ClassListActivity.class, new Intent());
        ClassDetailActivity detail = openClass(list, "Ann Class");
        ListView home = (ListView) detail.findViewById(R.id.acd_main_list);

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mcd_edit));
        Intent editRequest = AppDriver.started(ClassEditActivity.class);
        ClassEditActivity edit = open(ClassEditActivity.class, editRequest);
        // With the name emptied, the menu built now has no Done item, so an unnamed class cannot
        // be saved.
        type(edit, R.id.ace_class_name_edittext, "");
        RoboMenu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.mce_done));
        type(edit, R.id.ace_class_name_edittext, "Ann's Club");
        type(edit, R.id.ace_bio_edittext, "Talk every day.");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mce_done));
        idleUntil(edit::isFinishing);
        // The edit's result goes back to the home, which then shows the new name.
        returnTo(detail, editRequest, edit);
        row(home, "Ann's Club");
        assertEquals("Talk every day.", classAs(token, id).getString("bio"));

        // For the owner, the action image on the home opens the invite screen rather than the
        // leave dialog a member gets.
        tap(home.findViewById(R.id.cmcc_action_imageview));
        ClassInviteActivity invite = follow(ClassInviteActivity.class);
        menu = new RoboMenu(invite);
        invite.onCreateOptionsMenu(menu);
        // Send is absent until someone is picked.
        assertNull(menu.findItem(R.id.mci_send));
        tap(row((ViewGroup) invite.findViewById(R.id.aci_main_list), "Fay"));
        invite.onOptionsItemSelected(new RoboMenuItem(R.id.mci_send));
        // After the success dialog's OK the invite screen is finishing.
        idleUntil(() -> "Successfully invited".equals(dialogText()));
        tapInDialog("OK");
        assertTrue(invite.isFinishing());

        tap(home.findViewById(R.id.cmcc_rollbook_textview));
        RollBookActivity rollBook = follow(RollBookActivity.class);
        // A row of the roll book starts the report for that user, carried in the "user" extra.
        tapItem((ListView) rollBook.findViewById(R.id.arb_activity_list), "Ann");
        assertEquals("Ann", ((com.wellanex.onthego.objects.User) AppDriver.started(ReportActivity.class).getSerializableExtra("user")).getName());

        // With a member the deletion is scheduled and can be undone; without one it is at once.
        String fay = api("POST", "/login", "type", "0", "email", "fay@mail.example", "password", "password1").getJSONObject("data").getString("access_token");
        // Fay accepts her invitation through the API, so the class now has a member besides Ann.
        api("PUT", "/class/" + id + "/invitation", "access_token", fay);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mcd_edit));
        editRequest = AppDriver.started(ClassEditActivity.class);
        edit = open(ClassEditActivity.class, editRequest);
        // With a member, confirming delete only changes the button to Undo; tapping again and
        // confirming restores it to Delete Class.
        tap(edit.findViewById(R.id.ace_delete_textview));
        tapInDialog("OK");
        TextView delete = (TextView) edit.findViewById(R.id.ace_delete_textview);
        idleUntil(() -> "Undo Deleting Class".equals(delete.getText().toString()));
        tap(delete);
        tapInDialog("OK");
        idleUntil(() -> "Delete Class".equals(delete.getText().toString()));
        // Fay removes herself through the API, so the next delete has no member to wait for.
        api("DELETE", "/class/" + id + "/member/" + 2, "access_token", fay);
        tap(delete);
        tapInDialog("OK");
        idleUntil(edit::isFinishing);
        // The edit screen finishes with result code 1, and the class can no longer be read, giving
        // result code 27.01.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("27.01", api("GET", "/class/" + id, "access_token", token).getString("result_code"));
    }

    @Test
    public void theOwnersSwitchesAndTextActionsSetApprovalJoinRequestsAndVisibility() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        // Starts public and auto approving, so each of the three switches below turns a setting
        // the other way.
        int id = makeClass(token, "Ann Class", true, true);
        String cy = other("Cy").getString("access_token");
        ClassDetailActivity detail = openClass(open(ClassListActivity.class, new Intent()), "Ann Class");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mcd_edit));
        ClassEditActivity edit = follow(ClassEditActivity.class);
        AppDriver.settle();   // setting the switches from the class sends their values: those come in before the taps' own
        // Turns off auto approval, disables join requests and hides the class, which the server
        // reports as is_public 0, auto_approve 0 and locked 1.
        tap(edit.findViewById(R.id.ace_auto_approve_switch));
        tap(edit.findViewById(R.id.ace_disable_join_request_switch));
        tap(edit.findViewById(R.id.ace_public_switch));
        // The wait matches the three fields as one substring, so they must come back adjacent and
        // in this order in the class JSON.
        idleUntil(() -> api0("GET", "/class/" + id, "access_token", token).contains("\"is_public\":0,\"auto_approve\":0,\"locked\":1"));
        // With join requests disabled, Cy's application gets 27.04.
        assertEquals("27.04", api("POST", "/class/" + id + "/application", "access_token", cy).getString("result_code"));

        TextView lock = (TextView) edit.findViewById(R.id.ace_lock_textview), visibility = (TextView) edit.findViewById(R.id.ace_visibility_textview);
        // Each text action asks for confirmation; OK on the lock one sets locked back to 0, and OK
        // on the visibility one sets is_public back to 1.
        tap(lock);
        tapInDialog("OK");
        idleUntil(() -> api0("GET", "/class/" + id, "access_token", token).contains("\"locked\":0"));
        tap(visibility);
        tapInDialog("OK");
        idleUntil(() -> api0("GET", "/class/" + id, "access_token", token).contains("\"is_public\":1"));
        // Join requests are allowed again, so Cy's application now returns 27.00 even though auto
        // approval stayed off.
        assertEquals("27.00", api("POST", "/class/" + id + "/application", "access_token", cy).getString("result_code"));
        AppDriver.settle();
        // The labels name the action each offers next, matching the class now being open to
        // requests and public.
        assertEquals("Disable Join Request", lock.getText().toString());
        assertEquals("Hide Class", visibility.getText().toString());
    }

    @Test
    public void aMemberWritesSearchesEditsAndDeletesStudyNotes() throws Exception {
        String bob = other("Bob").getString("access_token");
        int id = makeClass(bob, "Bob Class", true, true);
        JSONObject ann = signIn("Ann");
        // The class approves automatically, so this application makes Ann a member before the home
        // opens.
        api("POST", "/class/" + id + "/application", "access_token", ann.getString("access_token"));
        ClassDetailActivity detail = openClass(open(ClassListActivity.class, new Intent()), "Bob Class");
        tap(row((ViewGroup) detail.findViewById(R.id.acd_main_list), "Bob Class").findViewById(R.id.cmcc_study_textview));
        // Built with a controller rather than open, so the test can pause and resume the screen to
        // make it reload its notes.
        ActivityController<StudyNotesActivity> notesScreen = Robolectric.buildActivity(StudyNotesActivity.class,
                AppDriver.started(StudyNotesActivity.class)).setup();
        StudyNotesActivity notes = notesScreen.get();

        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msn_add));
        CreateStudyNoteActivity create = follow(CreateStudyNoteActivity.class);
        RoboMenu menu = new RoboMenu(create);
        create.onCreateOptionsMenu(menu);
        // Done is absent while the note is empty.
        assertNull(menu.findItem(R.id.msne_done));
        type(create, R.id.acsn_note_edittext, "Phrasal verbs: give up");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.msne_done));
        idleUntil(create::isFinishing);
        // One more note from Ann and one from Bob, added through the API while the screen is open;
        // pausing and resuming then reloads the list.
        api("POST", "/class/" + id + "/studynote", "access_token", ann.getString("access_token"), "note", "Idioms: piece of cake");
        api("POST", "/class/" + id + "/studynote", "access_token", bob, "note", "Bob's own note");
        notesScreen.pause().resume();
        ViewGroup list = (ViewGroup) notes.findViewById(R.id.asn_studynote_list);
        row(list, "Phrasal verbs: give up");
        row(list, "Idioms: piece of cake");
        // Bob's note is not listed, though Ann's two are, so the screen lists the signed-in user's
        // notes only.
        assertNull(find(list, "Bob's own note"));

        // Typing in the search field filters at once: "verbs" keeps only the phrasal-verbs note.
        type(notes, R.id.cs_search_edittext, "verbs");
        idleUntil(() -> find(list, "Idioms: piece of cake") == null);
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msn_edit));
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msne_done));   // Done with no note focused: no crash, back to Edit
        assertNotNull(menu(notes).findItem(R.id.msn_edit));
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msn_edit));
        // In edit mode each note becomes an enabled EditText; it is filled in only after that, and
        // Done saves the focused one.
        EditText note = (EditText) row(list, "Phrasal verbs: give up").findViewById(R.id.csn_note_textview);
        idleUntil(note::isEnabled);
        note.requestFocus();
        shadowOf(notes).setCurrentFocus(note);   // the tapped note has the focus, as on a device
        note.setText("Phrasal verbs: give up, give in");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msne_done));
        AppDriver.settle();
        // The search now uses the edited text, so the one matching row is the edited note, whose
        // delete icon appears in edit mode.
        type(notes, R.id.cs_search_edittext, "give in");
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.msn_edit));
        tap(row(list, "Phrasal verbs: give up, give in").findViewById(R.id.csn_delete_imageview));
        tapInDialog("OK");
        // The list empties because the search hides the other note; the server still holds one of
        // Ann's notes, the idioms one.
        idleUntil(() -> ((RecyclerView) list).getAdapter().getItemCount() == 0);
        assertEquals(1, api("GET", "/class/" + id + "/studynote", "access_token", ann.getString("access_token"))
                .getJSONArray("data").length());
    }

    /** A post in a class, as its writer's app sends it; returns its id. */
    private static int post(String token, int classId, String title, String comment) throws Exception {
        // A text post of type 0, not public, sent to exactly one class through class_ids[], with
        // an empty translated title; returns share_post_id from the response data.
        return api("POST", "/add_share_post", "access_token", token, "post_type", "0", "title", title,
                "translated_title", "", "comment", comment, "is_public", "0", "class_ids[]", String.valueOf(classId))
                .getJSONObject("data").getInt("share_post_id");
    }

    @Test
    public void classHomeShowsItsPostsWithTheirActions() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        int id = makeClass(token, "Ann Class", true, true);
        JSONObject bob = other("Bob");
        // The class approves automatically, so Bob is a member and can post to it.
        api("POST", "/class/" + id + "/application", "access_token", bob.getString("access_token"));
        int first = post(bob.getString("access_token"), id, "Break a leg", "Good luck before a show");
        post(bob.getString("access_token"), id, "Piece of cake", "Very easy");
        String stranger = other("Cy").getString("access_token");
        // While the class is public, a user outside it reads both posts.
        assertEquals(2, api("GET", "/class/" + id + "/post", "access_token", stranger).getJSONArray("data").length());

        ClassDetailActivity detail = openClass(open(ClassListActivity.class, new Intent()), "Ann Class");
        ListView home = (ListView) detail.findViewById(R.id.acd_main_list);
        View older = row(home, "Good luck before a show");
        // The first post written is lower in the home than the later one, so the newest post comes
        // first.
        assertTrue(home.indexOfChild(older) > home.indexOfChild(row(home, "Very easy")));

        tap(older.findViewById(R.id.csp_like_button));
        // The like is checked on the server, waiting until the post's likers include Ann.
        idleUntil(() -> api0("GET", "/get_who_like", "access_token", token, "share_post_id", String.valueOf(first)).contains("Ann"));
        // The overflow button starts adding the post's title to one's sentences, with the title in
        // the "original" extra.
        tap(row(home, "Good luck before a show").findViewById(R.id.csp_overflow_button));
        assertEquals("Break a leg", AppDriver.started(AddMySentenceActivity.class).getStringExtra("original"));
        tap(row(home, "Good luck before a show").findViewById(R.id.csp_comment_button));
        // The comment button opens the post's detail, carrying the same share id.
        assertEquals(first, ((Share) AppDriver.started(ShareDetailActivity.class).getParcelableExtra("share")).getShareId());
        tap(row(home, "Good luck before a show").findViewById(R.id.csp_top_more));
        // The action sheet's send action adds the post to the class's study notes; a toast
        // confirms, and the class then has one note.
        tapInDialog("Send To Study Notes");
        idleUntil(() -> "Successfully Sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api("GET", "/class/" + id + "/studynote", "access_token", token).getJSONArray("data").length());

        tap(row(home, "Good luck before a show").findViewById(R.id.csp_pin_imageview));
        assertEquals("Keep This On Top", dialogText());
        tapInDialog("Yes");
        // Pinning moves the older post above the newer one and stores its id as the class's
        // pinned_share_id.
        idleUntil(() -> home.indexOfChild(row(home, "Good luck before a show")) < home.indexOfChild(row(home, "Very easy")));
        assertEquals(first, classAs(token, id).getInt("pinned_share_id"));

        // A hidden class shows its posts to its members only.
        api("PUT", "/class/" + id + "/public", "access_token", token, "is_public", "0");
        // Hidden now: the stranger reads no posts, while Bob as a member still reads both.
        assertEquals(0, api("GET", "/class/" + id + "/post", "access_token", stranger).getJSONArray("data").length());
        assertEquals(2, api("GET", "/class/" + id + "/post", "access_token", bob.getString("access_token")).getJSONArray("data").length());
    }

    @Test
    public void aClassPostsVoiceClipPlaysAndPauses() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        int id = makeClass(token, "Ann Class", true, true);
        // The voice clip is the Base64 text of a three-byte array; the server stores it and
        // reports where in sound_dir, read next.
        api("POST", "/add_share_post", "access_token", token, "post_type", "0", "comment", "Listen to this", "is_public", "0",
                "class_ids[]", String.valueOf(id), "sound", java.util.Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        String sound = api("GET", "/class/" + id + "/post", "access_token", token).getJSONArray("data").getJSONObject(0).getString("sound_dir");
        ListView home = (ListView) openClass(open(ClassListActivity.class, new Intent()), "Ann Class").findViewById(R.id.acd_main_list);
        row(home, "Listen to this");
        AppDriver.settle();   // the home's loads are in, so the row stays as it is between the taps
        View play = row(home, "Listen to this").findViewById(R.id.csp_play_button);

        // The first tap starts AudioPlayService with the clip's sound_dir.
        tap(play);
        Intent service;   // the first service of this class that the app started
        // Started services are drained in order until one matches an Intent aimed at
        // AudioPlayService; filterEquals compares the component but not extras, so any service the
        // app started before is skipped.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !new Intent(RuntimeEnvironment.getApplication(), AudioPlayService.class).filterEquals(service));
        assertEquals(sound, service.getStringExtra("sound_dir"));
        // A second tap on the same button sends the PAUSE broadcast with a "pause" extra instead
        // of starting the service again; findFirst().get() throws if no such broadcast was sent.
        tap(play);
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.wellanex.onthego.PAUSE".equals(i.getAction())).findFirst().get();
        assertEquals("com.wellanex.onthego.PAUSE", pause.getAction());
        assertTrue(pause.hasExtra("pause"));
    }

    /**
     * api declares a checked exception, which lambdas passed to idleUntil cannot throw, so this
     * wraps any failure as an AssertionError and returns the response JSON as text for substring
     * checks.
     */
    private static String api0(String method, String path, String... params) {
        try { return api(method, path, params).toString(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** A sentence in one's notebook (0: home), as one's app adds it; returns its id. */
    private static int sentence(String token, int notebook, String original, String translated) throws Exception {
        // Returns mysen_post_id from the response data.
        return api("POST", "/notebook/sentence", "access_token", token, "notebook", String.valueOf(notebook),
                "original_content", original, "translated_content", translated).getJSONObject("data").getInt("mysen_post_id");
    }

    /** A notebook with these sentences (original, translation, ...), shared with these users; returns its id. */
    private static int notebook(String token, String title, String sharedUsers, String... sentences) throws Exception {
        // Reads the arguments as original and translation pairs; the loop stops while i + 1 is
        // still in range, so a trailing unpaired string is dropped, for example three strings give
        // one sentence.
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = 0; i + 1 < sentences.length; i += 2)
            list.put(new JSONObject().put("original_content", sentences[i]).put("translated_content", sentences[i + 1]));
        // sharedUsers is a JSON array text of user ids, as in "[" + id + "]", and no classes are
        // shared.
        return api("POST", "/notebook/", "access_token", token, "title", title, "shared_users", sharedUsers,
                "shared_classes", "[]", "sentences", list.toString()).getJSONObject("data").getInt("id");
    }

    /** The app's tabs on the notebook tab; the controller lets a test leave and come back to it. */
    private ActivityController<TabActivity> notebookTab() {
        // setup runs the whole start of the activity before the pager is moved, and the idle lets
        // the notebook tab's fragments load.
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, new Intent()).setup();
        ((ViewPager) tabs.get().findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_NOTEBOOK);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static MySentencesNotebookFragment sentencesPage(TabActivity tabs) {
        // The first MySentencesNotebookFragment among the attached fragments; an AssertionError
        // when none is attached.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof MySentencesNotebookFragment) return (MySentencesNotebookFragment) f;
        throw new AssertionError("no sentences page");
    }

    /** Taps a notebook in the strip of the sentences page: 0 see all, 1 home, then the notebooks, then "+". */
    private static void tapNotebook(TabActivity tabs, int position) {
        // The strip is laid out 2000 pixels wide so that several positions are bound at once; each
        // poll lays it out again until the holder for this position exists.
        RecyclerView strip = (RecyclerView) tabs.findViewById(R.id.fmsn_notebook_recyclerview);
        idleUntil(() -> {
            strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 2000, 200);
            return strip.findViewHolderForAdapterPosition(position) != null;
        });
        tap(strip.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void notebookTabShowsMySentencesByNotebookAndMySavedPostsToReportOrLetGo() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        sentence(token, 0, "I am hungry", "Tengo hambre");
        notebook(token, "Travel", "[]", "Where is the station?", "Donde esta la estacion?");
        String bob = other("Bob").getString("access_token");
        // A public post by Bob, which Ann saves to her notebook through set_share_notebook, so it
        // shows on her saved-posts page.
        int saved = api("POST", "/add_share_post", "access_token", bob, "post_type", "0", "comment", "A post worth keeping",
                "is_public", "1").getJSONObject("data").getInt("share_post_id");
        api("GET", "/set_share_notebook", "access_token", token, "share_post_id", String.valueOf(saved));

        TabActivity tabs = notebookTab().get();
        ListView sentences = (ListView) tabs.findViewById(R.id.fmsn_main_list);
        // The see-all view lists the home sentence and the Travel notebook's sentence together.
        row(sentences, "MY NOTEBOOK");
        row(sentences, "Where is the station?");
        // Tapping before every load is in would flip a row that a late load then replaces.
        AppDriver.settle();   // every load is in: a late one brings new, unflipped rows, and while one loads another notebook's is dropped
        tapItem(sentences, "I am hungry");
        // The adapter item at index 1 is expected to be the tapped sentence, now turned to its
        // other side.
        assertTrue(((MySentence) sentences.getAdapter().getItem(1)).isFlipped());

        // Position 2 is Ann's only notebook, Travel: 0 is see all and 1 is home.
        tapNotebook(tabs, 2);
        row(sentences, "Travel");
        idleUntil(() -> find(sentences, "I am hungry") == null);
        row(sentences, "Where is the station?");

        ((ViewPager) tabs.findViewById(R.id.fn_pager)).setCurrentItem(1);
        ViewGroup whiteboard = (ViewGroup) tabs.findViewById(R.id.fwn_main_list);
        tap(row(whiteboard, "A post worth keeping").findViewById(R.id.csp_top_more));
        // The more button opens an action sheet whose report and remove buttons live in the tab
        // activity's layout.
        tap(tabs.findViewById(R.id.at_rn_report_button));
        idleUntil(() -> "Thank you. The post has been reported.".equals(dialogText()));
        tap(row(whiteboard, "A post worth keeping").findViewById(R.id.csp_top_more));
        tap(tabs.findViewById(R.id.at_remove_notebook_button));
        // After removal the empty view shows and the server lists no saved posts.
        idleUntil(() -> tabs.findViewById(R.id.fwn_empty_notebook).getVisibility() == View.VISIBLE);
        assertEquals(0, api("GET", "/get_share_notebook", "access_token", token).getJSONArray("data").length());
    }

    @Test
    public void aSentenceIsAddedCheckedEditedPlayedAndDeleted() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        ActivityController<TabActivity> tabsScreen = notebookTab();
        TabActivity tabs = tabsScreen.get();
        ListView sentences = (ListView) tabs.findViewById(R.id.fmsn_main_list);
        // Tapping the MY NOTEBOOK header opens the screen that adds a sentence to it.
        tapItem(sentences, "MY NOTEBOOK");
        AddMySentenceActivity add = follow(AddMySentenceActivity.class);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.mams_send));
        assertEquals("All fields should be filled.", dialogText());
        type(add, R.id.aams_original_edittext, "Caf\u00e9 au lait");
        // The accented letter is refused with a dialog and taken out, leaving "Caf au lait".
        idleUntil(() -> "This field allows only English.".equals(dialogText()));
        assertEquals("Caf au lait", ((EditText) add.findViewById(R.id.aams_original_edittext)).getText().toString());
        // 251 copies of 'a', built by replacing the NUL characters of a new char[251]; one over
        // the 250 that the dialog names.
        type(add, R.id.aams_translated_edittext, new String(new char[251]).replace('\0', 'a'));
        add.onOptionsItemSelected(new RoboMenuItem(R.id.mams_send));
        assertEquals("limited to 250 characters", dialogText());
        type(add, R.id.aams_original_edittext, "Good morning");
        type(add, R.id.aams_translated_edittext, "Buenos dias");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.mams_send));
        idleUntil(add::isFinishing);
        // The new sentence shows only after the tab is paused and resumed, which makes the page
        // reload.
        tabsScreen.pause().resume();
        row(sentences, "Good morning");

        View item = row(sentences, "Good morning");
        sentences.getOnItemLongClickListener().onItemLongClick(sentences, item, sentences.getPositionForView(item), 0);   // a long press
        // The edit icon appears after the long press; it starts the same add screen to edit the
        // sentence.
        tap(row(sentences, "Good morning").findViewById(R.id.cms_edit_imageview));
        Intent editRequest = AppDriver.started(AddMySentenceActivity.class);
        AddMySentenceActivity edit = open(AddMySentenceActivity.class, editRequest);
        type(edit, R.id.aams_translated_edittext, "Buen dia");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mams_send));
        idleUntil(edit::isFinishing);
        // The edit's result goes back to the tab activity, and the row then shows the new
        // translation.
        returnTo(tabs, editRequest, edit);
        row(sentences, "Buen dia");

        MySentencesNotebookFragment page = sentencesPage(tabs);
        // The first tap only shows a hint starting "Long Press"; the second starts speaking.
        tap(tabs.findViewById(R.id.fmsn_play));
        assertTrue(dialogText().startsWith("Long Press"));
        tap(tabs.findViewById(R.id.fmsn_play));
        assertTrue(page.isSpeaking());
        // Each poll moves the simulated clock 500 ms until speaking stops, so playback of the
        // short media ends without real waiting.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !page.isSpeaking();
        });

        item = row(sentences, "Good morning");
        sentences.getOnItemLongClickListener().onItemLongClick(sentences, item, sentences.getPositionForView(item), 0);   // a long press
        tap(row(sentences, "Good morning").findViewById(R.id.cms_delete_imageview));
        assertEquals("Are you sure to delete?", dialogText());
        tapInDialog("Delete");
        // The deletion is checked on the server, waiting until home's sentence list is empty, and
        // then on screen.
        idleUntil(() -> api0("GET", "/get_my_sentences", "access_token", token, "notebook", "0").contains("\"data\":[]"));
        assertNull(find(sentences, "Good morning"));
    }

    // Job: the notebook tab's sentences; a single delete after leaving a select-all edit no longer wipes the whole notebook
    @Test
    public void aSentenceDeletedAfterLeavingASelectAllEditTakesOnlyItself() throws Exception {
        String token = signIn("Ann").getString("access_token");
        // Both sentences go to home, notebook 0.
        sentence(token, 0, "I am hungry", "Tengo hambre");
        sentence(token, 0, "Good morning", "Buenos dias");
        TabActivity tabs = notebookTab().get();
        ListView sentences = (ListView) tabs.findViewById(R.id.fmsn_main_list);
        row(sentences, "I am hungry");
        AppDriver.settle();
        // Enters edit mode, selects all, and leaves edit mode with Done, so everything was
        // selected before the single delete below.
        tap(tabs.findViewById(R.id.fmsn_edit));
        tap(tabs.findViewById(R.id.fmsn_selectall_selector));
        tap(tabs.findViewById(R.id.fmsn_select));
        tap(tabs.findViewById(R.id.fmsn_edit_done));

        View item = row(sentences, "Good morning");
        sentences.getOnItemLongClickListener().onItemLongClick(sentences, item, sentences.getPositionForView(item), 0);   // a long press
        tap(row(sentences, "Good morning").findViewById(R.id.cms_delete_imageview));
        tapInDialog("Delete");
        // Waits for the deleted sentence to leave the server, then settles so any further requests
        // land before the check.
        idleUntil(() -> !api0("GET", "/get_my_sentences", "access_token", token, "notebook", "0").contains("Good morning"));
        AppDriver.settle();
        // The other sentence must remain on the server and on screen.
        assertTrue("the other sentence stays in the notebook",
                api0("GET", "/get_my_sentences", "access_token", token, "notebook", "0").contains("I am hungry"));
        row(sentences, "I am hungry");
    }

    @Test
    public void aNotebookSharedWithMeOpensFromItsNotificationAndStaysItsOwners() throws Exception {
        JSONObject ann = signIn("Ann");
        sentence(ann.getString("access_token"), 0, "I am hungry", "Tengo hambre");
        // Shared with Ann by her user id, which gives Ann a notification about it.
        notebook(other("Bob").getString("access_token"), "Bob's Words", "[" + ann.getInt("user_id") + "]",
                "Thank you", "Gracias");
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_NOTIFICATION);
        // A one-element array holds the list, because the lambda may only capture effectively
        // final variables and the list is looked up again on each poll.
        ListView[] notices = new ListView[1];
        idleUntil(() -> (notices[0] = (ListView) tabs.findViewById(R.id.fn_main_list)) != null
                && notices[0].getAdapter() != null && notices[0].getAdapter().getCount() == 2);   // a header row, then Bob's notice
        // Clicks adapter row 1, Bob's notice, using a view the adapter builds for it.
        notices[0].performItemClick(notices[0].getAdapter().getView(1, null, notices[0]), 1, 1);
        MySentenceActivity screen = follow(MySentenceActivity.class);
        ListView sentences = (ListView) screen.findViewById(R.id.fmsn_main_list);
        row(sentences, "Bob's Words");
        row(sentences, "Thank you");
        // The screen shows only the shared notebook's sentences, not Ann's own.
        assertNull(find(sentences, "I am hungry"));
        // The add menu item of a shared notebook is refused with a dialog.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.man_add));
        assertEquals("You can\u2019t edit this because it\u2019s a shared notebook.", dialogText());

        // Edit is refused the same way, and tapping the notebook's header starts no screen,
        // whereas on one's own notebook it opens the add screen.
        tap(screen.findViewById(R.id.fmsn_edit));
        assertEquals("You can\u2019t edit this because it\u2019s a shared notebook.", dialogText());
        tapItem(sentences, "Bob's Words");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNotebookTurnsIntoGlassNotesAtTheGlassScreensPlace() throws Exception {
        JSONObject ann = signIn("Ann");
        // The original has a double space and an accented letter; both are gone in the glass note
        // checked below.
        notebook(ann.getString("access_token"), "Travel", "[]", "Where is the  caf\u00e9?", "Donde esta el cafe?");
        Location here = new Location("gps");
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        // As Glass's "add from notebook" starts it.
        SelectTargetActivity target = open(SelectTargetActivity.class,
                new Intent().putExtra("location", here).putExtra("glassNotes", true));
        // Picking the notebook and Done start the glass creation screen with the location, the
        // notebook's title as preTitle and its sentences.
        tap(row((ViewGroup) target.findViewById(R.id.ast_notebook_recyclerview), "Travel"));
        target.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        Intent create = AppDriver.started(CreateGlassActivity.class);
        assertEquals(37.5665, ((Location) create.getParcelableExtra("location")).getLatitude(), 1e-9);
        assertEquals("Travel", create.getStringExtra("preTitle"));
        GlassNote note = ((ArrayList<GlassNote>) create.getSerializableExtra("sentences")).get(0);
        // "Where is the  café?" becomes "Where is the caf?": the accented letter is dropped and
        // the double space collapses to one, while the translation is kept as it was.
        assertEquals("Where is the caf?", note.getNote());
        assertEquals("Donde esta el cafe?", note.getTranslation());
    }

    /** The row at this adapter position of a RecyclerView, laid out as on screen. */
    private static View cell(RecyclerView list, int position) {
        // Lays the list out at 1080 by 6000 on each poll, like row, until the holder at this
        // adapter position exists, then returns its item view.
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types a sentence and its translation into the row at this position of the notebook's sentence list. */
    private static void typeSentence(RecyclerView rows, int position, String original, String translated) {
        ((EditText) cell(rows, position).findViewById(R.id.cens_sentence_edittext)).setText(original);
        ((EditText) cell(rows, position).findViewById(R.id.cens_translation_edittext)).setText(translated);
    }

    /** The options menu a screen shows now. */
    private static RoboMenu menu(Activity screen) {
        // A new menu each call, so it reflects the screen's state at that moment, such as whether
        // Next or Done is offered.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void notebooksAreMadeEditedSharedAndDeletedAndTakeCopiedOrMovedSentences() throws Exception {
        JSONObject ann = signIn("Ann");
        String token = ann.getString("access_token");
        sentence(token, 0, "I am hungry", "Tengo hambre");
        ActivityController<TabActivity> tabsScreen = notebookTab();
        TabActivity tabs = tabsScreen.get();

        // Next waits for a title and a photo; Done for both sides of every sentence, the first in English.
        tapNotebook(tabs, 2);
        CreateNotebookActivity create = follow(CreateNotebookActivity.class);
        type(create, R.id.acn_title_edittext, "Travel");
        // A title alone does not bring Next; it appears once the photo is picked.
        assertNull(menu(create).findItem(R.id.mln_next));
        tap(create.findViewById(R.id.acn_profile_imageview));
        AppDriver.pickPhoto(create, 40, 40);
        create.onOptionsItemSelected(menu(create).findItem(R.id.mln_next));
        Intent sentencesRequest = AppDriver.started(AddNotebookSentenceActivity.class);
        AddNotebookSentenceActivity add = open(AddNotebookSentenceActivity.class, sentencesRequest);
        RecyclerView rows = (RecyclerView) add.findViewById(R.id.aans_sentences_recyclerview);
        // Done is absent while the first sentence row is empty.
        assertNull(menu(add).findItem(R.id.mld_done));
        typeSentence(rows, 0, "O\u00f9 est la gare?", "Donde esta la estacion?");
        add.onOptionsItemSelected(menu(add).findItem(R.id.mld_done));
        // A non-English first side is refused with a dialog.
        assertEquals("Please enter only English in the English text field.", dialogText());
        typeSentence(rows, 0, "Where is the station?", "Donde esta la estacion?");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(add::isFinishing);
        // Passing the sentence screen's result back makes the create screen finish too.
        returnTo(create, sentencesRequest, add);
        assertTrue(create.isFinishing());
        JSONObject made = api("GET", "/notebook", "access_token", token).getJSONArray("data").getJSONObject(0);
        assertEquals("Travel", made.getString("title"));
        assertTrue(made.getString("profile_image").contains("/files/"));
        String id = made.getString("id");

        // Edited from the list of all notebooks: its sentences come back to be added to.
        tapNotebook(tabs, 0);
        NotebookActivity all = follow(NotebookActivity.class);
        tap(row((ViewGroup) all.findViewById(R.id.an_main_recylerview), "Travel"));
        CreateNotebookActivity edit = follow(CreateNotebookActivity.class);
        type(edit, R.id.acn_title_edittext, "Trips");
        idleUntil(() -> menu(edit).findItem(R.id.mln_next) != null);   // once its photo has loaded
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.mln_next));
        sentencesRequest = AppDriver.started(AddNotebookSentenceActivity.class);
        add = open(AddNotebookSentenceActivity.class, sentencesRequest);
        rows = (RecyclerView) add.findViewById(R.id.aans_sentences_recyclerview);
        // Editing brings the saved sentence back in the first row.
        assertEquals("Where is the station?", ((EditText) cell(rows, 0).findViewById(R.id.cens_sentence_edittext)).getText().toString());
        // The row after the one sentence holds an add button; it adds an empty row at position 2.
        tap(cell(rows, 1).findViewById(R.id.cams_add_container));
        typeSentence(rows, 2, "How much is it?", "Cuanto cuesta?");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(add::isFinishing);
        returnTo(edit, sentencesRequest, add);
        // The new title and the added sentence are checked on the server.
        assertEquals("Trips", api("GET", "/notebook/" + id, "access_token", token).getJSONObject("data").getString("title"));
        assertTrue(api0("GET", "/notebook/sentences", "access_token", token, "notebook", id).contains("How much is it?"));

        // Copy home's sentences in (a notebook shared by another user takes none), then move them all back home.
        // (All selected: a list of chosen sentences goes in the intent unparcelled here, so it is cleared as
        // the page leaves edit mode.)
        String bob = other("Bob").getString("access_token");
        notebook(bob, "Bob's Words", "[" + ann.getInt("user_id") + "]", "Thank you", "Gracias");
        // Pausing and resuming makes the page reload, so Bob's shared notebook is listed as a
        // target.
        tabsScreen.pause().resume();
        tap(tabs.findViewById(R.id.fmsn_edit));
        tap(tabs.findViewById(R.id.fmsn_selectall_selector));
        tap(tabs.findViewById(R.id.fmsn_select));
        tap(tabs.findViewById(R.id.fmsn_copy_to_other_notebook));
        SelectTargetActivity target = follow(SelectTargetActivity.class);
        ViewGroup targets = (ViewGroup) target.findViewById(R.id.ast_notebook_recyclerview);
        tap(row(targets, "Bob's Words"));
        assertEquals("You can\u2019t edit this because it\u2019s a shared notebook.", dialogText());
        // Picking Trips and Done copies the selected home sentences into it, which the server then
        // reports.
        tap(row(targets, "Trips"));
        target.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(() -> api0("GET", "/notebook/sentences", "access_token", token, "notebook", id).contains("I am hungry"));
        AppDriver.settle();

        tapNotebook(tabs, 2);
        // The row check confirms that the page shows the notebook now holding the copied sentence.
        row((ViewGroup) tabs.findViewById(R.id.fmsn_main_list), "I am hungry");
        tap(tabs.findViewById(R.id.fmsn_edit));
        tap(tabs.findViewById(R.id.fmsn_selectall_selector));
        tap(tabs.findViewById(R.id.fmsn_select));
        // Moving every sentence to MY NOTEBOOK empties the notebook on the server and puts its
        // sentences, such as "How much is it?", in home.
        tap(tabs.findViewById(R.id.fmsn_move_to_other_notebook));
        target = follow(SelectTargetActivity.class);
        tap(row((ViewGroup) target.findViewById(R.id.ast_notebook_recyclerview), "MY NOTEBOOK"));
        target.onOptionsItemSelected(new RoboMenuItem(R.id.mld_done));
        idleUntil(() -> api0("GET", "/notebook/sentences", "access_token", token, "notebook", id).contains("\"data\":[]"));
        assertTrue(api0("GET", "/get_my_sentences", "access_token", token, "notebook", "0").contains("How much is it?"));

        // The shared notebook is given back; one's own is deleted.
        tapNotebook(tabs, 0);
        all = follow(NotebookActivity.class);
        ViewGroup grid = (ViewGroup) all.findViewById(R.id.an_main_recylerview);
        // Tapping a shared notebook offers Unshare, after which Ann's notebook list no longer
        // names it.
        tap(row(grid, "Bob's Words"));
        tapInDialog("Unshare");
        idleUntil(() -> !api0("GET", "/notebook", "access_token", token).contains("Bob's Words"));
        // Tapping one's own notebook opens its edit screen, whose delete needs confirming;
        // afterwards Ann has no notebooks.
        tap(row(grid, "Trips"));
        CreateNotebookActivity delete = follow(CreateNotebookActivity.class);
        tap(delete.findViewById(R.id.acn_delete_textview));
        assertEquals("Are you sure to delete?", dialogText());
        tapInDialog("Delete");
        idleUntil(delete::isFinishing);
        assertEquals(0, api("GET", "/notebook", "access_token", token).getJSONArray("data").length());
        AppDriver.assertSentOverTls();
    }

    @Test
    public void signedOutStartLoadsTheClassListAndShowsSignInOnce() throws Exception {
        // No one is signed in, so the start screen leads to LoginActivity.
        open(MainActivity.class, new Intent());
        follow(LoginActivity.class);
        // Three simulated seconds pass and everything settles, yet no second screen is started, so
        // sign-in is shown once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppDriver.pending.isEmpty());

        makeClass(other("Bob").getString("access_token"), "Open Class", true, true);
        // Read with an empty token and user_id 0: result 27.00, no owned classes, and the public
        // class listed among interested_classes.
        JSONObject signedOut = api("GET", "/class", "access_token", "", "user_id", "0");
        assertEquals("27.00", signedOut.getString("result_code"));
        assertEquals(0, signedOut.getJSONObject("data").getJSONArray("owning_classes").length());
        assertEquals("Open Class", signedOut.getJSONObject("data").getJSONArray("interested_classes").getJSONObject(0).getString("name"));
        // A token that is not a user's gets 27.98 instead.
        assertEquals("27.98", api("GET", "/class", "access_token", "wrong").getString("result_code"));
    }

    @Test
    public void classListsShowOwnSuggestedAndAnotherUsersPublicClasses() throws Exception {
        JSONObject bob = other("Bob");
        makeClass(bob.getString("access_token"), "Bob Public", true, true);
        makeClass(bob.getString("access_token"), "Bob Hidden", false, true);
        // Ann signs in after Bob's classes exist, so they are there when the list loads.
        JSONObject ann = signIn("Ann");
        makeClass(ann.getString("access_token"), "Ann Class", true, true);

        TabActivity tabs = open(TabActivity.class, new Intent());
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        // The class button appears in the feed's header once the feed has loaded.
        idleUntil(() -> feed.findViewById(R.id.csh_class) != null);
        tap(feed.findViewById(R.id.csh_class));
        ClassListActivity list = follow(ClassListActivity.class);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.fcl_main_list);
        assertNotNull(row(rows, "MY CREATED CLASSES"));
        assertNotNull(row(rows, "Ann Class"));
        assertNotNull(row(rows, "SUGGESTED CLASSES"));
        assertNotNull(row(rows, "Bob Public"));
        // Bob's hidden class is missing from the suggestions, which list his public one.
        assertNull(find(rows, "Bob Hidden"));

        // The info button opens ClassInfoActivity, whose web view loads the English class guide
        // page.
        tap(list.findViewById(R.id.cch_info_imageview));
        ClassInfoActivity info = follow(ClassInfoActivity.class);
        assertEquals("https://guide-server.example:5000/class/class_guide_english_android.html",
                shadowOf((android.webkit.WebView) info.findViewById(R.id.aci_webview)).getLastLoadedUrl());

        // Another user's list: only their public classes, and one's own cache stays.
        ClassListActivity bobs = open(ClassListActivity.class,
                new Intent().putExtra("userId", bob.getInt("user_id")));
        ViewGroup bobRows = (ViewGroup) bobs.findViewById(R.id.fcl_main_list);
        assertNotNull(row(bobRows, "CLASSES CREATED BY USER"));
        assertNotNull(row(bobRows, "Bob Public"));
        assertNull(find(bobRows, "Bob Hidden"));
        AppDriver.settle();
        // After Bob's list has loaded, the class cache still holds Ann's own class first.
        assertEquals("Ann Class", new ClassCacheManager(bobs).getallCachedClasses().get(0).getName());
    }

    @Test
    public void classSearchFindsPublicClassesByNameAndOpensOne() throws Exception {
        String bob = other("Bob").getString("access_token");
        makeClass(bob, "Grammar Club", true, true);
        makeClass(bob, "Grammar Secrets", false, true);
        makeClass(bob, "Idiom Club", true, true);
        signIn("Ann");
        ClassSearchActivity search = open(ClassSearchActivity.class, new Intent());
        ViewGroup results = (ViewGroup) search.findViewById(R.id.fcs_main_list);
        row(results, "Idiom Club");   // before a word is typed: every public class

        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.cs_search_edittext)).setText("gram");
        // "gram" matches "Grammar Club" despite the capital letter, and drops Idiom Club; the
        // hidden Grammar Secrets never shows.
        idleUntil(() -> find(results, "Idiom Club") == null);
        assertNull(find(results, "Grammar Secrets"));
        // A result row opens that class's home, with the class in the "class" extra.
        tap(row(results, "Grammar Club").findViewById(R.id.ccs_main_container));
        assertEquals("Grammar Club", ((OTGClass) AppDriver.started(ClassDetailActivity.class).getSerializableExtra("class")).getName());
    }
}
