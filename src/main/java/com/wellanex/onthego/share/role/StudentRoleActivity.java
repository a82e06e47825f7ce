/*
 * Supplies the student pages of the role guide. Each show method maps the user's base language to
 * a one-letter code, loads the asset guide/Student_<code> <page>.png into contentIv and sets the
 * counter text. The sixth page places the highlight oval over the image, using the image's
 * measured size, and makes it blink. The other pages hide the oval and stop its animation.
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

public class StudentRoleActivity extends RoleActivity {

    /**
     * Fills the first placeholder of every asset path.
     */
    private static final String rolePrefix = "Student";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFirst() {
        // "E" remains for any base language other than the four mapped below, English included.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        // baseLang must be non-null because equals is called on it.
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            // Example: base language "Korean" on page one opens "guide/Student_K 1.png".
            InputStream ims = getAssets().open(String.format("guide/%s_%s 1.png", rolePrefix, lang));
            // createFromStream returns null rather than throwing when the data cannot be decoded.
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            // A missing asset only logs the trace; the previous image stays, and the counter below
            // still updates.
            ex.printStackTrace();
        }

        countTv.setText("1/5");
        highlightOval.setVisibility(View.GONE);
        // Hidden and stopped so a blink started by showSixth does not carry over to this page.
        highlightOval.clearAnimation();
    }

    @Override
    public void showSecond() {
        // Page two repeats showFirst's steps with asset number 2 and counter "2/5".
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 2.png", rolePrefix, lang));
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
        // Page three repeats the same steps with asset number 3.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 3.png", rolePrefix, lang));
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
        // Page four repeats the same steps with asset number 4.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 4.png", rolePrefix, lang));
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
        // Page five repeats the same steps with asset number 5.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 5.png", rolePrefix, lang));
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
        // Page six loads asset number 6, then positions and animates the highlight oval.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 6.png", rolePrefix, lang));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        countTv.setText("6/5");

        highlightOval.setVisibility(View.VISIBLE);
        // Sizes come from the laid-out image and read 0 if it has not been measured yet, which
        // would leave only the 25 dp offset.
        float w = contentIv.getWidth();
        float h = contentIv.getHeight();
        // The cast requires the oval's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) highlightOval.getLayoutParams();
        // The left margin is 68% of the width plus 25 dp in pixels; e.g. width 1000 gives 680 plus
        // the offset. The top margin is 21% of the height; e.g. height 500 gives 105.
        layoutParams.leftMargin = (int)(w - 0.32f * w) + Utils.dpToPx2(this, 25);
        layoutParams.topMargin = (int)(h * 0.21f);

        // Setting the params again makes the layout apply the new margins.
        highlightOval.setLayoutParams(layoutParams);
        // Clearing first means a repeated call restarts the blink instead of stacking animations.
        highlightOval.clearAnimation();

        // The 500 ms reversing fade blinks until another page clears it.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        highlightOval.startAnimation(animation);
    }

    @Override
    public void showSeventh() {
        // Page seven repeats the plain-page steps with asset number 7.
        String lang = "E";

        UserPref pref = new UserPref(this);
        String baseLang = pref.getBaseLanguage();
        if (baseLang.equals("Korean"))
            lang = "K";
        else if (baseLang.equals("Portuguese"))
            lang = "P";
        else if (baseLang.equals("Chinese"))
            lang = "C";
        else if (baseLang.equals("Japanese"))
            lang = "J";

        try {
            InputStream ims = getAssets().open(String.format("guide/%s_%s 7.png", rolePrefix, lang));
            Drawable d = Drawable.createFromStream(ims, null);
            contentIv.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        // Like the other plain pages, it hides the oval and stops any blink left from page six.
        countTv.setText("7/5");
        highlightOval.setVisibility(View.GONE);
        highlightOval.clearAnimation();
    }
}
