/*
 * Three-dot loading indicator built on a LinearLayout. Every constructor inflates the dot layout
 * into this view and binds the three dot fields, so animateProgress can be called right after
 * construction; it then loops a stepwise reveal of the middle and right dots for as long as the
 * view stays visible.
 */
package com.wellanex.onthego.utils.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class DotProgressView extends LinearLayout{
    @Bind(R.id.vdp_left_imageview) View leftIv;
    @Bind(R.id.vdp_middle_imageview) View middleIv;
    @Bind(R.id.vdp_right_imageview) View rightIv;

    public DotProgressView(Context context) {
        super(context);
        initView();
    }

    public DotProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DotProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DotProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflating into this must come before ButterKnife.bind, since the bound ids live in the
     * inflated children.
     */
    public void initView() {
        inflate(getContext(), R.layout.view_dot_progress, this);

        ButterKnife.bind(this);
    }

    /**
     * One cycle: middle and right vanish, middle appears after 500 ms with a 1 ms fade, right
     * after another 500 ms, and 500 ms later the method calls itself, about 1.5 s per cycle; the
     * left dot is never changed.
     */
    public void animateProgress() {
        middleIv.setAlpha(0f);
        rightIv.setAlpha(0f);

        middleIv.animate().alpha(1f).setDuration(1).setStartDelay(500).setListener(new OTGAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each step checks visibility, so hiding the view ends the loop at the next step.
                if (getVisibility() == View.VISIBLE) {
                    rightIv.animate().alpha(1f).setDuration(1).setStartDelay(500).setListener(new OTGAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (getVisibility() == View.VISIBLE) {
                                // This Handler is bound to the looper of the thread running the
                                // animation callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateProgress();
                                    }
                                }, 500);
                            }
                        }
                    }).start();
                }
            }
        }).start();

    }
}
