package com.wellanex.onthego.utils.ui;

import android.animation.Animator;

/**
 * An Animator listener whose methods do nothing, so callers override only the events they need.
 */
public class OTGAnimationListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
