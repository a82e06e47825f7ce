/*
 * Drives the app's sign-in and onboarding screens end to end under Robolectric, against a local
 * backend that is started once for the class. Before each test the driver is reset and a UserPref
 * is built over the application context. A test opens a screen, performs clicks or menu
 * selections, uses follow to reach the screen that step started, and then checks stored
 * preferences, dialog texts or backend state. Tests that need a signed-in start seed an account
 * with register and store the answer through setUserData. Several tests end by asserting that the
 * app's requests went over TLS.
 */
package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.BasicTutorialActivity;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.login.AddPhotoActivity;
import com.wellanex.onthego.login.ChooseInitialInstructorActivity;
import com.wellanex.onthego.login.ForgotPasswordActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.login.LoginSigninFragment;
import com.wellanex.onthego.login.RegisterActivity;
import com.wellanex.onthego.login.SelectLevelActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;
import java.time.Duration;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Rebuilt before every test so that it reads whatever state AppDriver.reset left behind.
     */
    private UserPref pref;

    @BeforeClass
    public static void backend() {
        // Runs once for all tests in the class, so cleanup between tests comes from
        // AppDriver.reset and not from a new backend.
        Backend.start();
    }

    @Before
    public void reset() {
        // Must run before the UserPref is created, so the new object sees the cleared state rather
        // than the previous test's session.
        AppDriver.reset();
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills an EditText found by id; a cast failure would mean the id names some other kind of
     * view.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signedOutStartShowsSignIn() {
        // No session is stored after reset, so the launcher should send the user to the sign-in
        // screen.
        open(MainActivity.class, new Intent());
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.findViewById(R.id.fls_signin_button).isShown());
    }

    @Test
    public void registerRunsTheFirstStepsToTheTabs() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.al_register_textview).performClick();
        RegisterActivity register = follow(RegisterActivity.class);

        // The name and email are filled but the password is not, so the first attempt fails
        // validation.
        type(register, R.id.flr_name, "Ann");
        type(register, R.id.flr_email, "ann@mail.example");
        register.findViewById(R.id.flr_register_button).performClick();
        // The length rule is enforced on the client: the dialog appears without any screen being
        // started.
        assertEquals("Password should be at least 7 characters", dialogText());
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so that any pending start would have happened; a null here
        // shows that registration was blocked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Eight characters, which passes the seven-character minimum that the earlier dialog
        // stated.
        type(register, R.id.flr_password, "secret77");
        register.findViewById(R.id.flr_register_button).performClick();
        ChooseBaseLanguageActivity language = follow(ChooseBaseLanguageActivity.class);
        // Registration marks the user as signed in before the first onboarding step is shown.
        assertTrue(pref.getLoggedIn());

        ListView list = (ListView) language.findViewById(R.id.acbl_main_list);
        // Builds the row at adapter position 11 straight from the adapter and passes it to update,
        // which selects a language without a click event.
        TextView row = list.getAdapter().getView(11, null, list).findViewById(R.id.cl_language_textview);
        language.update(row);
        SelectLevelActivity level = follow(SelectLevelActivity.class);
        // The text of the picked row is what is saved as the base language.
        assertEquals(row.getText().toString(), new UserPref(language).getBaseLanguage());

        // Next on the level and instructor steps, then Skip on the photo step, should lead all the
        // way to the tabs.
        level.onOptionsItemSelected(new RoboMenuItem(R.id.mct_next));
        ChooseInitialInstructorActivity instructors = follow(ChooseInitialInstructorActivity.class);
        instructors.onOptionsItemSelected(new RoboMenuItem(R.id.mct_next));
        AddPhotoActivity photo = follow(AddPhotoActivity.class);
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.map_skip));
        follow(TabActivity.class);
        AppDriver.assertSentOverTls();
    }

    @Test
    public void profilePhotoStepUploadsThePickedPhoto() throws Exception {
        // Stores the registered user so the photo screen runs as a signed-in user, and grants
        // storage and camera permissions so that picking a photo is not stopped by a permission
        // request.
        pref.setUserData(register("ivy@mail.example", "Ivy", "password1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AddPhotoActivity photo = open(AddPhotoActivity.class, new Intent());
        photo.findViewById(R.id.aap_choose_from_libray_button).performClick();
        // Hands the screen a 40 by 40 image as the library result; uploading it should complete
        // the step.
        AppDriver.pickPhoto(photo, 40, 40);

        follow(TabActivity.class);
        // The saved image URL must contain this user's id followed by a version query, so the
        // upload is tied to the account.
        assertTrue(new UserPref(photo).getProfileImage().contains("/profile_image/" + pref.getUserId() + "?v="));
    }

    @Test
    public void signInGoesToTheTabsAndWrongPasswordIsRefused() throws Exception {
        register("bob@mail.example", "Bob", "password1");
        LoginActivity login = open(LoginActivity.class, new Intent());

        type(login, R.id.fls_email, "bob@mail.example");
        type(login, R.id.fls_password, "wrong-one");
        login.findViewById(R.id.fls_signin_button).performClick();
        // The sign-in answer arrives asynchronously, so the test waits for the error dialog
        // instead of checking right away.
        idleUntil(() -> "Incorrect Email or Password".equals(dialogText()));
        // A refused sign-in must leave no session behind.
        assertFalse(pref.getLoggedIn());

        type(login, R.id.fls_password, "password1");
        login.findViewById(R.id.fls_signin_button).performClick();
        follow(TabActivity.class);
        // The display name comes from the server's sign-in answer, not from anything typed on this
        // screen.
        assertEquals("Bob", new UserPref(login).getUserName());
        AppDriver.assertSentOverTls();
    }

    @Test
    public void forgotPasswordMailsOnlyKnownAccounts() throws Exception {
        register("hal@mail.example", "Hal", "password1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.fls_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);

        type(forgot, R.id.afp_email_edittext, "nobody@mail.example");
        forgot.findViewById(R.id.afp_send_button).performClick();
        // An unknown address is refused with a dialog.
        idleUntil(() -> "There is no account with this email".equals(dialogText()));

        type(forgot, R.id.afp_email_edittext, "hal@mail.example");
        forgot.findViewById(R.id.afp_send_button).performClick();
        idleUntil(() -> "We have sent you an email with a link to reset your password.".equals(dialogText()));
        // Exactly one message in the outbox shows that the refused address sent nothing and the
        // known one sent one mail.
        assertEquals(1, Backend.outbox().length());
    }

    @Test
    public void signedInStartGoesStraightToTheTabs() throws Exception {
        // Adds user_type 1 to the stored data; with that session, the launcher goes directly to
        // the tabs.
        pref.setUserData(register("cy@mail.example", "Cy", "password1").put("user_type", 1));
        open(MainActivity.class, new Intent());
        TabActivity tabs = follow(TabActivity.class);
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        // Waits for the feed to fill before switching pages, so the first page has finished
        // loading.
        idleUntil(() -> feed.getChildCount() > 0);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.at_viewpager);
        // Visits every tab from TAB_SHARE through TAB_SETTINGS and settles after each, so each
        // page loads; the tutorial screen is expected to start during this walk.
        for (int tab = TabActivity.TAB_SHARE; tab <= TabActivity.TAB_SETTINGS; tab++) {
            pager.setCurrentItem(tab);
            AppDriver.settle();
        }
        follow(BasicTutorialActivity.class);
        AppDriver.assertSentOverTls();
    }

    @Test
    public void signOutFromSettingsClearsTheSession() throws Exception {
        pref.setUserData(register("di@mail.example", "Di", "password1"));
        TabActivity tabs = open(TabActivity.class, new Intent());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.at_viewpager);
        pager.setCurrentItem(TabActivity.TAB_SETTINGS);
        // Idles so the settings page is laid out and its sign-out view exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.fs_sign_out_textview).performClick();
        follow(LoginActivity.class);
        UserPref after = new UserPref(tabs);
        assertFalse(after.getLoggedIn());
        // Signing out clears the token to an empty string as well as the signed-in flag.
        assertEquals("", after.getToken());
    }

    @Test
    public void invalidTokenForcesSignOut() throws Exception {
        pref.setUserData(register("ed@mail.example", "Ed", "password1").put("user_type", 1));
        // After the backend is reset, the stored token is no longer accepted by the server.
        Backend.reset();
        open(TabActivity.class, new Intent());
        // The tabs screen reacts by starting the launcher with the invalid-token message and by
        // signing the user out.
        Intent intent = AppDriver.started(MainActivity.class);
        assertEquals(Constants.SHOW_INVALID_TOKEN, intent.getStringExtra("ShowMessage"));
        assertFalse(new UserPref(RuntimeEnvironment.getApplication()).getLoggedIn());
        // Relaunching with that same intent has to end on the login screen.
        open(MainActivity.class, intent);
        follow(LoginActivity.class);
    }

    @Test
    public void forcedUpdateAnswerShowsTheUpdateMessage() throws Exception {
        pref.setUserData(register("fa@mail.example", "Fa", "password1"));
        // The backend answers with a forced-update flag; the finally block turns it off again
        // because the backend is shared with the other tests.
        Backend.forceUpdate(true);
        try {
            SelectLevelActivity level = open(SelectLevelActivity.class, new Intent());
            level.onOptionsItemSelected(new RoboMenuItem(R.id.mct_next));
            MainActivity main = follow(MainActivity.class);
            assertTrue(dialogText().startsWith("A new version of the app is available."));
            // While the update message is shown, the launcher must not go on to start another
            // screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            Backend.forceUpdate(false);
        }
    }

    @Test
    public void constantsLoadAtStartAndAreKept() {
        open(MainActivity.class, new Intent());
        // Advances simulated time by two seconds, then waits until both the language list and the
        // theme list are stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> pref.getLanguages() != null && pref.getAcceptableThemes() != null);
        assertTrue(pref.getLanguages().length() > 0);
        assertTrue(pref.getAcceptableThemes().length() > 0);
    }

    @Test
    public void facebookSignInMakesAnAccountAndReachesTheFirstSteps() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        LoginSigninFragment fragment = (LoginSigninFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.al_main_fragment);
        // Calls the private three-string sign-in method by reflection with an id, a name and an
        // email, which runs the app's social sign-in path without its external login screen.
        Method graphResult = LoginSigninFragment.class.getDeclaredMethod("facebookLogin", String.class, String.class, String.class);
        graphResult.setAccessible(true);
        graphResult.invoke(fragment, "fb-42", "Gil", "gil@mail.example");
        // A new account made this way goes to the theme step, and the external id is saved in the
        // preferences.
        follow(ChooseThemeActivity.class);
        assertEquals("fb-42", new UserPref(login).getFacebookId());
    }
}
