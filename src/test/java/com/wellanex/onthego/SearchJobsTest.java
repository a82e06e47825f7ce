package com.wellanex.onthego;

import static com.wellanex.onthego.AppDriver.api;
import static com.wellanex.onthego.AppDriver.dialogText;
import static com.wellanex.onthego.AppDriver.follow;
import static com.wellanex.onthego.AppDriver.idleUntil;
import static com.wellanex.onthego.AppDriver.open;
import static com.wellanex.onthego.AppDriver.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.share.views.ShareGuideView;
import com.wellanex.onthego.useful_expression.UsefulExpressionDetailActivity;
import com.wellanex.onthego.utils.UserPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.function.Predicate;

import onthego.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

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

    /** A student account with this base language and English level ("" for none yet); the app is signed in as the first one made. */
    private JSONObject account(String name, String language, String level) throws Exception {
        JSONObject me = register(name.toLowerCase() + "@mail.example", name, "password1");
        String token = me.getString("access_token");
        api("PUT", "/update_user_type", "access_token", token, "user_type", "1");
        if (!language.isEmpty()) api("POST", "/update_base_language", "access_token", token, "new_language", language);
        if (!level.isEmpty()) api("POST", "/v1.3/update_eng_level", "access_token", token, "eng_level", level, "is_showed_eng_level", "1");
        me.put("user_type", 1).put("base_language", language);
        if (!pref.getLoggedIn()) {
            pref.setUserData(me);
            pref.setLevel(level);
        }
        return me;
    }

    /** The first view under root (itself included) that the test accepts, or null. */
    private static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The whiteboard's header guide, once the feed has loaded. */
    private static ShareGuideView guide(TabActivity tabs) {
        ListView feed = (ListView) tabs.findViewById(R.id.fsl_main_list);
        View[] found = new View[1];
        idleUntil(() -> (found[0] = find(feed, v -> v instanceof ShareGuideView)) != null);
        return (ShareGuideView) found[0];
    }

    /** Swipes the guide to a page and returns that page's view. */
    private static View page(ShareGuideView guide, int position) {
        RecyclerView pages = (RecyclerView) guide.findViewById(R.id.vsg_guide_recyclerview);
        pages.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        idleUntil(() -> {
            pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pages.layout(0, 0, 480, 800);
            return (holder[0] = pages.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }

    /** A tap, then the main looper runs (ButterKnife takes no second tap until it has). */
    private static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog lastDialog() {
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }

    @Test
    public void guideShowsTheDaysExpressionAndItsPages() throws Exception {
        account("Ann", "Korean", "Intermediate");
        TabActivity tabs = open(TabActivity.class, new Intent());
        idleUntil(() -> !((TextView) page(guide(tabs), 0).findViewById(R.id.cueg_sentence_textview)).getText().toString().isEmpty());
        TextView sentence = (TextView) page(guide(tabs), 0).findViewById(R.id.cueg_sentence_textview);
        assertTrue(sentence.getText().toString(), Arrays.asList("It slipped my mind.", "Let's call it a day.",
                "I'm on my way.").contains(sentence.getText().toString()));

        assertEquals(View.VISIBLE, page(guide(tabs), 1).findViewById(R.id.cgg_glass_loading).getVisibility());
        tap(page(guide(tabs), 2).findViewById(R.id.clg_first_container));
        AppDriver.started(LingoTopicActivity.class);
        View profile = page(guide(tabs), 3);
        tap(profile.findViewById(R.id.cuig_theme_imageview));
        AppDriver.started(ChooseThemeActivity.class);
        tap(profile.findViewById(R.id.cuig_location_imageview));
        assertEquals("Where do you live?", dialogText());
        tap(page(guide(tabs), 4).findViewById(R.id.cbas_notebook_imageview));
        assertEquals("Archive English expressions in the Notebook and practice every day.", dialogText());

        tap(page(guide(tabs), 0).findViewById(R.id.cueg_comment_imageview));
        follow(UsefulExpressionDetailActivity.class);
    }
}
