/*
 * Compound view showing directional arrow images, a center image and a text prompt, all hidden at
 * construction. Callers show pieces through the toggle and set methods. animateArrow then fades
 * the visible arrows and the center image out and back in on a repeating loop paced by rate.
 * toggleOff hides everything and clears the animating flag.
 */
package com.wellanex.onthego.glass.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

import java.util.ArrayList;

public class GlassIndicatorView extends RelativeLayout {

    @Bind(R.id.vgi_top_indicator_imageview)
    ImageView topIndicatorIv;

    @Bind(R.id.vgi_left_indicator_imageview)
    ImageView leftIndicatorIv;

    @Bind(R.id.vgi_right_indicator_imageview)
    ImageView rightIndicatorIv;

    @Bind(R.id.vgi_bottom_indicator_imageview)
    ImageView bottomIndicatorIv;

    @Bind(R.id.vgi_center_imageview)
    ImageView centerIv;

    @Bind(R.id.vgi_tap_or_pan_textview)
    TextView tapOrPanTv;

    /**
     * Duration in milliseconds of each half of the fade, so one full pulse lasts twice this, 1000
     * ms by default.
     */
    private long rate;
    /**
     * Read when a fade-in ends to decide whether to start another pulse.
     */
    private boolean animating;

    public GlassIndicatorView(Context context) {
        super(context);
        initialize();
    }

    public GlassIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GlassIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public GlassIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // The layout must be inflated into this view before binding, since the binder looks the
        // ids up in it. toggleOff runs after binding because it touches the bound fields.
        inflate(getContext(), R.layout.view_glass_indicator, this);
        ButterKnife.bind(this);

        toggleOff();
        animating = false;
        rate = 500;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void toggleOff() {
        centerIv.setVisibility(GONE);
        topIndicatorIv.setVisibility(GONE);
        leftIndicatorIv.setVisibility(GONE);
        rightIndicatorIv.setVisibility(GONE);
        bottomIndicatorIv.setVisibility(GONE);
        tapOrPanTv.setVisibility(GONE);
        tapOrPanTv.setAnimation(null);
        animating = false;
    }

    public void toggleRight() {
        centerIv.setVisibility(VISIBLE);
    }

    public void toggleLeft() {
        centerIv.setVisibility(VISIBLE);
    }

    public void setBackOff() {
        bottomIndicatorIv.setVisibility(GONE);
    }

    public void setBackOn() {

    }

    /**
     * The arrow list is rebuilt on each pulse from current visibility, so arrows shown or hidden
     * between pulses join or leave the animation. The top arrow is never included, and the center
     * image always is.
     */
    public void animateArrow() {
        animating = true;

        topIndicatorIv.setAnimation(null);
        leftIndicatorIv.setAnimation(null);
        rightIndicatorIv.setAnimation(null);
        bottomIndicatorIv.setAnimation(null);
        final ArrayList<ImageView> ivs = new ArrayList<>();

        if (leftIndicatorIv.getVisibility() == VISIBLE) ivs.add(leftIndicatorIv);
        if (rightIndicatorIv.getVisibility() == VISIBLE) ivs.add(rightIndicatorIv);
        if (bottomIndicatorIv.getVisibility() == VISIBLE) ivs.add(bottomIndicatorIv);
        ivs.add(centerIv);

        for (final ImageView iv : ivs) {
            // Fades to alpha 0 over rate milliseconds, then the end listener fades back to 1 over
            // the same time. Only after that second fade ends can the loop restart.
            iv.animate().alpha(0).setDuration(rate).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    iv.setAnimation(null);
                    iv.animate().alpha(1).setDuration(rate).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iv.setAnimation(null);
                            // The flag is checked here rather than before a pulse starts, so
                            // toggleOff stops the loop only once the running fade-in completes.
                            if (animating) animateArrow();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    public void animateLabel() {

    }
}
