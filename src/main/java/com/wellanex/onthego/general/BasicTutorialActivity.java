/*
 * Runs a four-step tutorial in which index picks which of four ovals blinks and which caption is
 * shown, with each caption tinting its key phrase. Each tap on the next image advances index, and
 * the tap after the last step closes the activity. The back key is ignored, so that tap is the
 * only way out of this screen.
 */
package com.wellanex.onthego.general;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;

public class BasicTutorialActivity extends BaseActivity {

    @Bind(R.id.abt_lingo_oval)      View lingoOv;
    @Bind(R.id.abt_class_oval)      View classOv;
    @Bind(R.id.abt_notebook_oval)   View notebookOv;
    @Bind(R.id.abt_glass_oval)      View glassOv;

    @Bind(R.id.abt_textview)        TextView textView;

    /**
     * Values 0 to 3 select a step; onNextClick finishes the activity once index passes 3.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_tutorial);
        getSupportActionBar().hide();
        // Binding must come after setContentView and before setLingoText, which uses the bound
        // views.
        ButterKnife.bind(this);
        setLingoText();
        // index is already 0 as a field default when setLingoText runs, so the first step shows
        // the lingo oval.
        index = 0;
    }

    private void resetOval() {
        lingoOv.setVisibility(View.INVISIBLE);
        lingoOv.clearAnimation();
        classOv.setVisibility(View.INVISIBLE);
        classOv.clearAnimation();
        notebookOv.setVisibility(View.INVISIBLE);
        notebookOv.clearAnimation();
        glassOv.setVisibility(View.INVISIBLE);
        glassOv.clearAnimation();

        // Any index of 3 or more falls through to the glass oval.
        if(index == 0) {
            lingoOv.setVisibility(View.VISIBLE);
            startAnimation(lingoOv);
        } else if(index == 1) {
            classOv.setVisibility(View.VISIBLE);
            startAnimation(classOv);
        } else if(index == 2) {
            notebookOv.setVisibility(View.VISIBLE);
            startAnimation(notebookOv);
        } else {
            glassOv.setVisibility(View.VISIBLE);
            startAnimation(glassOv);
        }
    }

    private void startAnimation(View view) {
        // Fades from opaque to clear in 500 ms and then reverses forever, so one full blink cycle
        // lasts 1 s.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(alphaAnimation);
    }

    private void setLingoText() {
        resetOval();
        String text = "Practice speaking English\nwith Chatbot";
        Spannable span = new SpannableString(text);
        // Span [9, 26) covers "speaking English" and the newline after it.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0045")), 9, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private void setClassText() {
        resetOval();
        String text = "Create Classes\nand Study Together";
        Spannable span = new SpannableString(text);
        // Span [7, 14) covers "Classes".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0045")), 7, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private void setNotebookText() {
        resetOval();
        String text = "Save English expressions\nin the Notebook";
        Spannable span = new SpannableString(text);
        // Span [5, 24) covers "English expressions".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0045")), 5, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private void setGlassText() {
        resetOval();
        String text = "Glass Notes provides\nuseful English expressions\nbased on location";
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0045")), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first span covers "Glass Notes" (0 to 11). The second starts at 48, the first letter
        // of "based on location", and runs to the end.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0045")), 48, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    @OnClick(R.id.abt_next_imageview)
    void onNextClick() {
        // Starting from 0, the first three taps give 1, 2 and 3 for the class, notebook and glass
        // steps; the fourth tap makes 4 and finishes.
        index = index + 1;
        if(index == 0) {
            setLingoText();
        } else if(index == 1) {
            setClassText();
        } else if(index == 2) {
            setNotebookText();
        } else if(index == 3) {
            setGlassText();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {}
}
