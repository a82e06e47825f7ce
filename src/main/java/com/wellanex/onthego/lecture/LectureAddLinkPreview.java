/*
 * A link preview view that uses its own layout and exposes a cancel callback. initViews inflates
 * that layout and binds Butter Knife, and after that a tap on the cancel image runs the Runnable
 * given to setOnCancel.
 */
package com.wellanex.onthego.lecture;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.LinkPreview;

public class LectureAddLinkPreview extends LinkPreview {

    private Runnable onCancel;

    public LectureAddLinkPreview(Context context) {
        super(context);
    }

    public LectureAddLinkPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LectureAddLinkPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        initViews(R.layout.view_lecture_add_link_preview);
        ButterKnife.bind(this);
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    /**
     * The Runnable is run without a null check, so setOnCancel must be called before the cancel
     * image can be tapped.
     */
    @OnClick(R.id.vlalp_cancel_imageview)
    void onCancel() {
        onCancel.run();
    }
}
