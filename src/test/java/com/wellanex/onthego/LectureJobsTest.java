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

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LectureJobsTest {

    private UserPref pref;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void reset() {
        Backend.reset();
        AppDriver.pending.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    /** A new account promoted to instructor (call sign, one theme), as its app would have it after sign-in. */
    private static JSONObject instructor(String name, String callSign) throws Exception {
        String token = register(name.toLowerCase() + "@mail.example", name, "password1").getString("access_token");
        api("GET", "/promote_to_instructor", "access_token", token, "instructor_initial", callSign,
                "instructor_type", name + "'s Grammar", "instructor_theme", "Grammar");
        return api("GET", "/auto_login", "access_token", token).getJSONObject("data");
    }

    private static void lecture(JSONObject instructor, String title, String... more) throws Exception {
        String[] params = new String[6 + more.length];
        System.arraycopy(new String[]{"access_token", instructor.getString("access_token"), "title", title,
                "comment", "About " + title}, 0, params, 0, 6);
        System.arraycopy(more, 0, params, 6, more.length);
        api("POST", "/add_lecture_post", params);
    }

    /** The signed-in user's tabs, on the lectures tab, once its list has loaded. */
    private TabActivity lecturesTab() {
        TabActivity tabs = open(TabActivity.class, new Intent());
        ((ViewPager) tabs.findViewById(R.id.at_viewpager)).setCurrentItem(TabActivity.TAB_LECTURE);
        ListView list = tabs.findViewById(R.id.fll_lecture_list);
        idleUntil(() -> list.getAdapter().getCount() > 1);
        return tabs;
    }

    private static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static Lecture row(ListView list, int position) {
        return (Lecture) list.getAdapter().getItem(position);
    }

    /** The row's view as the list draws it. */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The first view of this class under root. */
    private static <T extends View> T find(View root, Class<T> type) {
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
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));   // the device's clock shows today
        JSONObject ivan = instructor("Ivan", "IV");
        for (int i = 1; i <= 12; i++) lecture(ivan, "Lesson " + (char) ('A' + i));
        pref.setUserData(register("sue@mail.example", "Sue", "password1"));

        TabActivity tabs = lecturesTab();
        ListView list = list(tabs, R.id.fll_lecture_list);
        assertEquals(1 + 10, list.getAdapter().getCount());
        assertEquals("Lesson M", row(list, 1).getTitle());
        assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.fll_new_instructor_view).getVisibility());
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.cl_is_new_instructor).getVisibility());

        list.setSelection(10);
        idleUntil(() -> list.getAdapter().getCount() == 1 + 12);
        assertEquals("Lesson B", row(list, 12).getTitle());

        rowView(list, 0).findViewById(R.id.fll_choose_instructor_textview).performClick();
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.fll_new_instructor_view).getVisibility());

        SearchView search = find(tabs.getWindow().getDecorView(), SearchView.class);
        search.setQuery("lesson f", false);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lesson F", row(list, 1).getTitle());

        list.performItemClick(rowView(list, 1), 1, 1);
        assertEquals("Lesson F", ((Lecture) AppDriver.started(LectureDetailActivity.class)
                .getSerializableExtra("lecture")).getTitle());

        rowView(list, 0).findViewById(R.id.fll_be_instructor_textview).performClick();
        follow(TutorialActivity.class);
    }

    @Test
    public void instructorSeesTheInstructorPageInfoOnce() throws Exception {
        JSONObject ivan = instructor("Ivan", "IV");
        lecture(ivan, "Lesson A");
        pref.setUserData(ivan);

        TabActivity tabs = lecturesTab();
        View info = tabs.findViewById(R.id.at_instructor_page_information);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertEquals(View.GONE, info.getVisibility());
        idleUntil(() -> {
            try {
                return api("GET", "/auto_login", "access_token", ivan.getString("access_token"))
                        .getJSONObject("data").getInt("checked_instructor_page") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
