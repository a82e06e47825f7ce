/*
 * Shows the reviews of one topic in a scrolling list and lets the user post a new one. The topic
 * arrives as a serialized intent extra in onCreate, and each onResume reloads its reviews through
 * Topic.loadReviews, whose callback replaces the list that ReviewAdapter reads and refreshes the
 * rows. Posting goes through Topic.addReview; on success the activity sets its result to the
 * topic, clears the input and reloads with a scroll to the last entry. Each ReviewHolder shows
 * text, author and date, and offers editing only on the current user's own reviews.
 */
package com.wellanex.onthego.lingo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Review;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.UserPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ReviewActivity extends BaseActivity {

    private Topic topic;
    private ReviewAdapter mAdapter;
    /**
     * Starts empty so the adapter reports zero rows until the first load; each successful load
     * replaces it wholesale instead of appending.
     */
    private ArrayList<Review> reviews;

    @Bind(R.id.ar_main_list)
    RecyclerView mainRv;
    @Bind(R.id.ar_msg_edittext)
    EditText msgEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setTitle("Reviews");

        ButterKnife.bind(this);

        // The launching intent must carry a serialized Topic under "topic": loading, posting and
        // editing all call into it.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        reviews = new ArrayList<>();
        mAdapter = new ReviewAdapter();
        mainRv.setAdapter(mAdapter);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is refetched after coming back from
        // EditReviewActivity; this path never scrolls.
        loadReviews(false);
    }

    /**
     * scroll is true only on the reload after a successful post, to bring the newest review into
     * view.
     */
    private void loadReviews(final boolean scroll) {

        topic.loadReviews(this, new Review.OnReviewLoaded() {
            @Override
            public void onDone(final ArrayList<Review> reviews, boolean error) {
                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    // A successful load that yields no list keeps the rows already shown.
                    if (reviews == null) return;
                    ReviewActivity.this.reviews = reviews;
                    mAdapter.notifyDataSetChanged();
                    if (scroll) {
                        // Posted so the scroll runs after the list has taken in the new data; with
                        // 5 reviews it targets position 4. The reviews used here is the callback's
                        // list, the same one just stored.
                        mainRv.post(new Runnable() {
                            @Override
                            public void run() {
                                mainRv.smoothScrollToPosition(reviews.size() - 1);
                            }
                        });
                    }
                }
            }
        });
    }

    @OnClick(R.id.ar_post_button)
    void onPostClick() {
        String reviewStr = msgEt.getText().toString();
        // Only a completely empty message is ignored; text of spaces alone is still sent.
        if (reviewStr.equals("")) return;

        // The keyboard is hidden and focus dropped before the request, whatever its outcome.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
        msgEt.clearFocus();

        topic.addReview(this, reviewStr, new Topic.OnTopicProcessListener() {
            @Override
            public void onDone(boolean done, boolean error) {
                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if (done) {
                        // The result hands the topic back to the caller. When done is false the
                        // typed text stays in the field and the list is not reloaded.
                        Intent intent = new Intent();
                        intent.putExtra("topic", topic);
                        setResult(RESULT_OK, intent);
                        msgEt.setText("");
                        loadReviews(true);
                    }
                }
            }
        });
    }

    /**
     * Reads the activity's reviews field on every call, so swapping that list and calling
     * notifyDataSetChanged is all a reload needs.
     */
    class ReviewAdapter extends RecyclerView.Adapter<ReviewHolder> {

        @Override
        public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ReviewActivity.this).inflate(R.layout.container_lingo_review, parent, false);
            return new ReviewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewHolder holder, int position) {
            // position comes from the range set by getItemCount, so it always indexes the current
            // list.
            holder.setReview(reviews.get(position));
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }
    }

    class ReviewHolder extends RecyclerView.ViewHolder {

        /**
         * Held so onEditClick passes the review this row shows now; binding a recycled row
         * replaces it.
         */
        private Review review;

        @Bind(R.id.clr_review_textview)
        TextView reviewTv;
        @Bind(R.id.clr_edit_imageview)
        ImageView editIv;
        @Bind(R.id.clr_username_textview)
        TextView usernameTv;
        @Bind(R.id.clr_date_textview)
        TextView dateTv;

        public ReviewHolder(View containerView) {
            super(containerView);
            ButterKnife.bind(this, containerView);
        }

        private void setReview(Review review) {
            this.review = review;
            reviewTv.setText(review.getReview());
            usernameTv.setText(review.getUserName());

            // Month abbreviation, two-digit day and four-digit year, always in US English
            // regardless of the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy", Locale.US);
            dateTv.setText(formatter.format(review.getDate()));

            UserPref pref = new UserPref(ReviewActivity.this);
            // Both branches are needed because rows are recycled; INVISIBLE rather than GONE keeps
            // every row the same layout whether or not the icon shows.
            if (review.getUserId() == pref.getUserId()) {
                editIv.setVisibility(View.VISIBLE);
            } else {
                editIv.setVisibility(View.INVISIBLE);
            }
        }

        @OnClick(R.id.clr_edit_imageview)
        void onEditClick() {
            Intent intent = new Intent(ReviewActivity.this, EditReviewActivity.class);
            // The editor receives the topic id and the row's review; on return onResume reloads
            // the list.
            intent.putExtra("topic_id", topic.getId());
            intent.putExtra("review", review);
            startActivity(intent);
        }
    }
}
