/*
 * Keeps a three-way level toggle (Beginner, Intermediate, Advanced) and a done button inside a
 * given view. The chosen level is held as a string. Every change, whether from a click through
 * selectLevel or from setLevel, goes through checkLevel, which paints all three views gray and
 * then fills the selected one. The context and the done callback are static and shared by every
 * instance. Both must be set first: the constructor's checkLevel reads context, and onDoneClick
 * calls onDone without a null check.
 */
package com.wellanex.onthego.useful_expression;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;

public class SelectLevelContainer {
    @Bind(R.id.csl_beginner_textview)
    TextView beginnerTv;
    @Bind(R.id.csl_intermediate_textview)
    TextView intermediateTv;
    @Bind(R.id.csl_advanced_textview)
    TextView advancedTv;
    @Bind(R.id.csl_done_textview)
    TextView doneTv;

    private String level;

    /**
     * Static, so the last call to setContext applies to every container, including ones built
     * earlier.
     */
    private static Context context;
    private static OnDoneSelecting onDone;

    public static void setContext(Context context) {
        SelectLevelContainer.context = context;
    }

    public static void setOnDone(OnDoneSelecting onDone) {
        SelectLevelContainer.onDone = onDone;
    }

    public SelectLevelContainer(View view) {
        ButterKnife.bind(this, view);

        // Starts on Beginner so one segment is highlighted as soon as the container exists.
        level = "Beginner";
        checkLevel();
    }

    /**
     * Any string is accepted. An unknown value highlights Beginner through the default branch, but
     * level keeps the unknown string, and that string is what onDone receives.
     */
    public void setLevel(String level) {
        this.level = level;
        checkLevel();
    }

    @OnClick({R.id.csl_beginner_textview, R.id.csl_intermediate_textview,
            R.id.csl_advanced_textview})
    void selectLevel(View view) {
        switch (view.getId()) {
            case R.id.csl_beginner_textview:
                level = "Beginner";
                break;
            case R.id.csl_intermediate_textview:
                level = "Intermediate";
                break;
            case R.id.csl_advanced_textview:
                level = "Advanced";
                break;
        }

        checkLevel();
    }

    /**
     * Resets all three segments before filling one, so the old choice is cleared. Going from
     * Intermediate to Advanced, for example, the reset returns Intermediate to gray and the switch
     * then fills Advanced.
     */
    private void checkLevel() {
        beginnerTv.setTextColor(context.getResources().getColor(R.color.info_black));
        beginnerTv.setBackgroundResource(R.drawable.selector_left_gray);
        intermediateTv.setTextColor(context.getResources().getColor(R.color.info_black));
        intermediateTv.setBackgroundResource(R.drawable.selector_middle_gray);
        advancedTv.setTextColor(context.getResources().getColor(R.color.info_black));
        advancedTv.setBackgroundResource(R.drawable.selector_right_gray);

        switch (level) {
            case "Beginner":
                beginnerTv.setTextColor(Color.WHITE);
                beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
                break;
            case "Intermediate":
                intermediateTv.setTextColor(Color.WHITE);
                intermediateTv.setBackgroundResource(R.drawable.selector_middle_filled_gray);
                break;
            case "Advanced":
                advancedTv.setTextColor(Color.WHITE);
                advancedTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
                break;
            default:
                beginnerTv.setTextColor(Color.WHITE);
                beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
                break;
        }
    }

    @OnClick(R.id.csl_done_textview)
    void onDoneClick() {
        // Hands doneTv to the callback together with the level, so the caller can act on the view
        // that was tapped.
        onDone.onDone(level, doneTv);
    }

    public static interface OnDoneSelecting {
        void onDone(String level, TextView doneTv);
    }
}
