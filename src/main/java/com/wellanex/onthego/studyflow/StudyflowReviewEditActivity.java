/*
 * Lets the user change the emoticon on an existing studyflow review passed in the "review" intent
 * extra. Selections in the input view are forwarded to the preview, which starts out showing the
 * review's current emoticon. Confirming in the preview passes the emoticon to
 * editEmoticonForStudyflow, and the activity finishes when that reports back, whether or not it
 * was cancelled. The cancel button finishes without editing.
 */
package com.wellanex.onthego.studyflow;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.studyflow.Comment;

public class StudyflowReviewEditActivity extends BaseActivity{

    @Bind( R.id.asre_preview )                Preview preview;
    @Bind( R.id.asre_emoticon_input_view )    EmoticonSelectionView inputView;

    private Comment review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_review_edit);
        // Binding must follow setContentView so the views exist, and the next lines use both bound
        // fields at once.
        ButterKnife.bind(this);
        this.review = (Comment)getIntent().getSerializableExtra("review");
        inputView.setOnEmoticonSelection(preview.getOnEmoticonSelection());
        preview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                addEmoticon(emoticon);
            }
        });
        // The intent must carry a "review" extra; otherwise review is null and this line throws.
        preview.getOnEmoticonSelection().onSelect(review.getEmoticon());
    }

    @OnClick( R.id.vep_cancel_input )
    void cancelInput(){
        finish();
    }

    private void addEmoticon(Emoticon emoticon){
        emoticon.editEmoticonForStudyflow(this, review, new Emoticon.OnEmoticonAdded() {
            @Override
            public void onAdded(boolean cancelled) {
                finish();
            }
        });
    }
}
