package com.wellanex.onthego.lecture;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.LectureReview;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Edits the text of a lecture comment. LectureDetailActivity starts it with one of two extra sets:
 * "lecture", "review" (LectureReview) and "type" = LectureAddReviewType.EDIT; or "postId",
 * "reviewId", "preloadedText" and "url" (the edit endpoint). Done posts lec_post_id, lec_review_id
 * and comment, and finishes with RESULT_OK on x.00.
 */
public class WriteLectureReviewActivity extends BaseActivity {

    private static final String EDIT_URL = "https://api.example:5000/v1.2/edit_lecture_review";

    private EditText commentEt;
    private ProgressDialog mProgressDialog;

    private int postId;
    private int reviewId;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_lecture_review);
        setTitle("Edit Comment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentEt = (EditText) findViewById(R.id.awlr_comment_edittext);

        String text;
        LectureReview review = (LectureReview) getIntent().getSerializableExtra("review");
        if (review != null) {
            Lecture lecture = (Lecture) getIntent().getSerializableExtra("lecture");
            postId = lecture != null ? lecture.getLectureId() : review.getLectureId();
            reviewId = review.getReviewId();
            text = review.getComment();
            url = EDIT_URL;
        } else {
            postId = getIntent().getIntExtra("postId", 0);
            reviewId = getIntent().getIntExtra("reviewId", 0);
            text = getIntent().getStringExtra("preloadedText");
            url = getIntent().getStringExtra("url");
            if (url == null || url.equals("")) url = EDIT_URL;
        }

        if (text != null) {
            commentEt.setText(text);
            commentEt.setSelection(commentEt.getText().length());
        }
        setResult(RESULT_CANCELED);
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
        String comment = commentEt.getText().toString();
        if (comment.trim().equals("")) {
            Utils.createAlert(WriteLectureReviewActivity.this, "Please write a comment.");
            return;
        }
        if (mProgressDialog != null) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);

        mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("lec_post_id", String.valueOf(postId));
        params.put("lec_review_id", String.valueOf(reviewId));
        params.put("comment", comment);
        client.post(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissProgress();
                String[] result = JsonUtils.getResultCode(response);
                if (result[1].equals("00")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (!result[1].equals("98")) {
                    Utils.createAlert(WriteLectureReviewActivity.this, "The comment could not be saved.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dismissProgress();
                showNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissProgress();
                showNetworkError();
            }
        });
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
