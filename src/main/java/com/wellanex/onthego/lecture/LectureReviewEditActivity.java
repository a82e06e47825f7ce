/*
 * Changes the emoticon on an existing lecture review. The selection view passes picks to the
 * preview, the preview's confirm callback uploads the chosen emoticon through
 * Emoticon.editLectureReview, and the screen closes on success or shows the network error
 * otherwise.
 */
package com.wellanex.onthego.lecture;

import android.app.ProgressDialog;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.LectureReview;
import com.wellanex.onthego.objects.emoticon.Emoticon;

public class LectureReviewEditActivity extends BaseActivity {

    @Bind(R.id.asre_preview)
    Preview preview;
    @Bind(R.id.asre_emoticon_input_view)
    EmoticonSelectionView inputView;

    private LectureReview review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_review_edit);

        ButterKnife.bind(this);
        // The "review" extra must be present, because onCreate reads its emoticon a few lines
        // later.
        review = (LectureReview) getIntent().getSerializableExtra("review");

        inputView.setOnEmoticonSelection(preview.getOnEmoticonSelection());
        preview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                addEmoticon(emoticon);
            }
        });

        // Fills the preview with the review's current emoticon by calling the same selection
        // callback the input view uses.
        preview.getOnEmoticonSelection().onSelect(review.getEmoticon());
    }

    @OnClick(R.id.vep_cancel_input)
    void cancelInput() {
        finish();
    }

    private void addEmoticon(final Emoticon emoticon) {
        // The dialog is local and captured by the callback, so each upload dismisses its own
        // dialog.
        final ProgressDialog mProgressDialog = ProgressDialog.show(this,"","Uploading");

        emoticon.editLectureReview(this,review,new Emoticon.OnEmoticonAdded() {
            @Override
            public void onAdded(boolean success) {
                mProgressDialog.dismiss();
                if(success) {
                    finish();
                } else {
                    showNetworkError();
                }
            }
        });
    }
}
