package com.wellanex.onthego.lingo;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Review;
import com.wellanex.onthego.utils.Utils;

/**
 * Edits the text of the user's own bot review. Extras: "topic_id" (int) and "review" (Review).
 * Done sends Review.edit (PUT lingo/{id}/review) and finishes with RESULT_OK; ReviewActivity
 * reloads its list on resume.
 */
public class EditReviewActivity extends BaseActivity {

    private EditText reviewEt;
    private Review review;
    private int topicId;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_review);
        setTitle("Edit Review");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topicId = getIntent().getIntExtra("topic_id", 0);
        review = (Review) getIntent().getSerializableExtra("review");

        reviewEt = (EditText) findViewById(R.id.aer_review_edittext);
        if (review != null && review.getReview() != null) {
            reviewEt.setText(review.getReview());
            reviewEt.setSelection(reviewEt.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.mld_done) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        final String text = reviewEt.getText().toString();
        // Same rule as posting a review: an empty text is not sent.
        if (text.trim().equals("") || review == null || saving) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reviewEt.getWindowToken(), 0);

        saving = true;
        review.edit(this, text, topicId, new Review.OnReviewProcessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                saving = false;
                if (error) {
                    showNetworkError();
                } else if (success) {
                    hideNetworkError();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.createAlert(EditReviewActivity.this, "The review could not be saved.");
                }
            }
        });
    }
}
