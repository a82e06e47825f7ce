/*
 * Lets the user replace the emoticon of a share review that arrives in the intent under "review".
 * Picks made in the selection view go to the preview. The preview's confirm callback uploads the
 * chosen emoticon against the review. The screen closes on success or shows a network error on
 * failure.
 */
package com.wellanex.onthego.share;

import android.app.ProgressDialog;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.emoticon.Emoticon;

public class ShareReviewEditActivity extends BaseActivity {

    @Bind(R.id.asre_emoticon_input_view) EmoticonSelectionView inputView;
    @Bind(R.id.asre_preview) Preview preview;

    private ShareReview review;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_review_edit);
        // Binding must come after setContentView so the annotated views exist, and before the next
        // lines, which use inputView and preview.
        ButterKnife.bind(this);

        // If the extra is missing this is null, and the review.getEmoticon() call below throws a
        // NullPointerException.
        review = (ShareReview)getIntent().getSerializableExtra("review");

        // The input view shares the preview's own selection callback, so a pick in the list
        // updates the preview directly.
        inputView.setOnEmoticonSelection(preview.getOnEmoticonSelection());
        preview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                addEmoticon(emoticon);
            }
        });
        // Passing the current emoticon through the same selection callback makes the preview open
        // on it, as if the user had just picked it.
        preview.getOnEmoticonSelection().onSelect(review.getEmoticon());
    }

    @OnClick(R.id.vep_cancel_input)
    void cancelInput()
    {
        finish();
    }

    private void addEmoticon(Emoticon emoticon)
    {
        // The dialog is final so the upload callback can dismiss it before it either finishes the
        // activity or shows the error.
        final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        emoticon.editShareReview(this, review, new Emoticon.OnEmoticonAdded() {
            @Override
            public void onAdded(boolean success) {
                mProgressDialog.dismiss();
                if(success)
                    finish();
                else
                    ShareReviewEditActivity.this.showNetworkError();
            }
        });
    }

}
