/*
 * Shows the teacher-role guide as a series of full-screen asset images, one page per
 * showFirst…showSeventh hook inherited from RoleActivity. Each hook does the same steps: it maps
 * the user's base language to a one-letter code, loads "guide/Teacher_<code> <page>.png" into
 * contentIv, and sets the page counter text. It then either hides the highlightOval or, on page
 * six only, places it over the image and starts an endless blink. contentIv, countTv and
 * highlightOval are shared with RoleActivity, and which hook runs when is decided there.
 */
package com.wellanex.onthego.share.role;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the teacher pages by overriding the page hooks of RoleActivity. All seven differ only
 * in page number, counter text and the oval handling.
 */
public class TeacherRoleActivity extends RoleActivity {
    /**
     * First part of every asset name built below, e.g. "guide/Teacher_K 3.png".
     */
    private static final String rolePrefix = "Teacher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFirst() {
        // "E" is the fallback when the base language matches none of the four exact,
        // case-sensitive names, so "korean" or any other language also gets the "E" images.
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }

        try {
            // With base "Portuguese" this opens "guide/Teacher_P 1.png". The space before the page
            // number is part of the asset file name.
            InputStream ims = getAssets().open(String.format("guide/%s_%s 1.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("1/5");
        // Clearing the animation as well as hiding the oval stops the infinite blink that
        // showSixth may have started.
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }

    @Override
    public void showSecond() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 2.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("2/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }

    @Override
    public void showThird() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 3.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("3/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }

    @Override
    public void showFourth() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 4.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("4/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }

    @Override
    public void showFifth() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 5.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("5/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }

    @Override
    public void showSixth() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 6.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("6/5");
        highlightOval.setVisibility(View.VISIBLE);
        // Width and height are read at call time, so they are 0 if contentIv has not been laid out
        // yet. In that case the oval lands at left margin Utils.dpToPx2(this, 25) and top margin
        // 0.
        float w = contentIv.getWidth();
        float h = contentIv.getHeight();
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) highlightOval.getLayoutParams();
        // Places the oval 68% of the way across the image, plus Utils.dpToPx2(this, 25). For
        // example, w = 1000 gives 680 plus that value, and h = 1500 gives a top margin of 315.
        layoutParams1.leftMargin = (int) (w - w * 0.32f) + Utils.dpToPx2(this, 25);
        layoutParams1.topMargin = (int) (h * 0.21f);
        highlightOval.setLayoutParams(layoutParams1);
        // Clearing first means re-entering page six replaces the running animation instead of
        // stacking a new one on it.
        highlightOval.clearAnimation();
        // Fades from opaque to invisible in 500 ms, then REVERSE with INFINITE repeats fades it
        // back and forth, one full blink per second. It runs until another page calls
        // clearAnimation.
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        highlightOval.startAnimation(anim);
    }

    @Override
    public void showSeventh() {
        String language = "E";
        String base = new UserPref(this).getBaseLanguage();
        if(base.equals("Korean")) {
            language = "K";
        } else if(base.equals("Portuguese")) {
            language = "P";
        } else if(base.equals("Chinese")) {
            language = "C";
        } else if(base.equals("Japanese")) {
            language = "J";
        }
        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 7.png", rolePrefix, language));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        countTv.setText("7/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }
}
