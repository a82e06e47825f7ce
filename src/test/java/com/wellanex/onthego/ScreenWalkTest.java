package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellanex.onthego.login.ForgotPasswordActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.login.RegisterActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.settings.AppInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import onthego.backend.Backend;

/** Walks a phone of 360 x 740 dp by touch from the first screen through the tabs, checking what each screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void everyControlFromTheStartHasRoomAndTakesATouch() throws Exception {
        AppDriver.reset();
        register("ann@mail.example", "Ann", "password1");
        open(MainActivity.class, new Intent());
        LoginActivity login = follow(LoginActivity.class);
        check(login);

        touch(login, login.findViewById(R.id.al_register_textview));
        check(follow(RegisterActivity.class));
        touch(login, login.findViewById(R.id.fls_forgot_password));
        check(follow(ForgotPasswordActivity.class));

        ((EditText) login.findViewById(R.id.fls_email)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.fls_password)).setText("password1");
        touch(login, login.findViewById(R.id.fls_signin_button));
        ActivityController<TabActivity> app = Robolectric.buildActivity(TabActivity.class, AppDriver.started(TabActivity.class)).setup();
        TabActivity tabs = app.get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.at_tab_layout)).getChildAt(0);
        for (int tab = TabActivity.TAB_SHARE; tab <= TabActivity.TAB_SETTINGS; tab++) {
            touch(tabs, strip.getChildAt(tab));
            assertEquals(tab, ((ViewPager) tabs.findViewById(R.id.at_viewpager)).getCurrentItem());
            check(tabs);
        }
        touch(tabs, tabs.findViewById(R.id.fs_app_info_textview));
        check(follow(AppInfoActivity.class));
        app.pause().stop().destroy();   // the tabs register themselves app-wide; the next test starts its own
    }

    /** A tap at the view's centre, as a finger gives it, once the check has found the view there. */
    private static void touch(Activity screen, View view) {
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) throw new AssertionError(name(view) + " is not on the screen");
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails on a shown control or text of the app that is 0 px, off the screen, or that a touch at its centre misses. */
    private static void check(Activity screen) {
        AppDriver.settle();
        View root = screen.getWindow().getDecorView();
        // a frame drawn after the pager's scroll time, as the screen shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> faults = new ArrayList<>();
        check(root, root, faults);
        if (!faults.isEmpty()) throw new AssertionError(screen.getClass().getSimpleName() + ": " + faults);
    }

    private static void check(View root, View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean control = view.hasOnClickListeners();
        if (view.getId() != View.NO_ID && (control || shows(view))) {
            Rect r = new Rect();
            boolean onScreen = view.getGlobalVisibleRect(r);
            if (view.getWidth() == 0 || view.getHeight() == 0) faults.add(name(view) + " is 0 px");
            else if (!onScreen && !scrolls(view)) faults.add(name(view) + " is off the screen");
            else if (onScreen && control && !within(view, target(root, r.centerX(), r.centerY())))
                faults.add(name(view) + " is covered");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            check(root, ((ViewGroup) view).getChildAt(i), faults);
    }

    /** Whether the view shows a word, a picture, or views that do. */
    private static boolean shows(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 || view instanceof EditText;
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE && shows(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** Whether the view lies in a list, a scroller or a pager, which may hold it out of sight. */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof ViewPager) return true;
        return false;
    }

    /** The view a touch at this point goes to: the last drawn clickable one under it. */
    private static View target(View view, int x, int y) {
        Rect r = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = target(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) return found;
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Whether the touch's target is the view, lies in it, or holds it. */
    private static boolean within(View view, View target) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v == view) return true;
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p == target) return true;
        return false;
    }

    private static String name(View view) {
        return view.getResources().getResourceEntryName(view.getId());
    }
}
