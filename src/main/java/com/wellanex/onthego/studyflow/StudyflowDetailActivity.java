/*
 * Shows one study flow as a list: a header with its details and actions, one row per sentence, and
 * a closing footer row. onCreate takes the flow from the intent and attaches the adapter. Then it
 * chains loadSentences, loadData and setData, so sentences are fetched before metadata and the
 * list is refreshed after each step. The header row reads the flow while it is bound. It can add
 * the flow, remove it, rate it or open its content, and it reports network failures through the
 * inherited error display. When the content screen returns RESULT_OK, this screen passes that
 * result on and closes.
 */
package com.wellanex.onthego.studyflow;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.create.BaseActivity;
import com.wellanex.onthego.studyflow.view.StudyflowView;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.EmptyViewHolder;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class StudyflowDetailActivity extends BaseActivity {
    @Bind(R.id.asd_sentence_recyclerview) RecyclerView sentenceRv;
    private SentenceAdapter mAdapter;

    /**
     * The flow shown here. The adapter and both holder types read it directly, and each async load
     * or action calls back before the list is refreshed.
     */
    private Studyflow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_detail);
        setTitle("");
        ButterKnife.bind(this);

        // The launching intent must carry a Studyflow under "flow", because loadSentences uses it
        // straight away.
        flow = getIntent().getParcelableExtra("flow");

        // The adapter is attached before any load. Its count is the sentence count plus two, so
        // the header and footer rows appear even while there are no sentences.
        mAdapter = new SentenceAdapter();
        sentenceRv.setAdapter(mAdapter);

        loadSentences();
    }

    /**
     * Sentences are fetched only when the flow has none yet. Either way the list is refreshed and
     * loadData follows. A failed fetch shows the network error but still continues, so metadata is
     * requested regardless.
     */
    private void loadSentences() {
        if (flow.getSentences().size() == 0) {
            flow.loadSentence(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(boolean success, boolean failed) {
                    if (failed) {
                        showNetworkError();
                    } else {
                        hideNetworkError();
                    }
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    /**
     * Metadata is requested only when the flow reports it missing. On failure the error is shown
     * and setData still runs. In that case the header's own setData returns early and leaves its
     * metadata views as they were.
     */
    private void loadData() {
        if (!flow.isMetadataAvailable()) {
            flow.loadMetaData(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(boolean success, boolean failed) {
                    if (failed) {
                        showNetworkError();
                    } else {
                        hideNetworkError();
                    }
                    setData();
                }
            });
        } else {
            setData();
        }
    }

    /**
     * Only refreshes the whole list. The header row fills in rating and action state in
     * HeaderHolder.setData when it is rebound.
     */
    private void setData() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Top row of the list. The constructor sets the values that do not need metadata (fonts, flow
     * view, title, language, author, comment) and the rating listener. setData fills in the action
     * label and rating on every bind.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.csdh_studyflow_view) StudyflowView studyflowView;
        @Bind(R.id.csdh_title_textview) TextView titleTv;
        @Bind(R.id.csdh_username_textview) TextView usernameTv;
        @Bind(R.id.csdh_action_textview) TextView actionTv;
        @Bind(R.id.csdh_shared_target_textview) TextView sharedTargetTv;
        @Bind(R.id.csdh_enter_textview) TextView enterTv;
        @Bind(R.id.csdh_rate_textview) TextView rateTv;
        @Bind(R.id.csdh_rate_bar) MaterialRatingBar rateBar;
        @Bind(R.id.csdh_comment_textview) TextView commentTv;
        @Bind(R.id.csdh_language_textview) TextView languageTv;
        /**
         * True only while setData pushes the stored rating into rateBar. The listener checks it so
         * that this programmatic update is not sent back through setRate.
         */
        private boolean bindingRate;

        @Bind({R.id.csdh_title_textview, R.id.csdh_action_textview, R.id.csdh_sentences_textview})
        TextView[] boldTextviews;
        @Bind({R.id.csdh_language_textview, R.id.csdh_username_textview, R.id.csdh_rate_textview, R.id.csdh_comment_textview})
        TextView[] semiboldTextViews;

        public HeaderHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);

            // A typeface is created from the asset for each view in the arrays: three bold views
            // and four semibold views.
            for (TextView tv : boldTextviews) {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
            }
            for (TextView tv : semiboldTextViews) {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            }

            studyflowView.setFlow(flow);
            titleTv.setText(flow.getTitle());
            // For "English" the label reads "English To AI Translation". For any other value, such
            // as "Spanish", it reads "English To Spanish".
            if (flow.getLanguage().equals("English")) {
                languageTv.setText("English To AI Translation");
            } else {
                languageTv.setText("English To " + flow.getLanguage());
            }

            usernameTv.setText(flow.getUsername());
            commentTv.setText(flow.getComment());
            // A user's rating change is truncated to an int before it is sent, so 3.5 is sent as
            // 3. The result only switches the network error on or off.
            rateBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                    if (bindingRate) {
                        return;
                    }
                    flow.setRate(StudyflowDetailActivity.this, (int) rating, new Studyflow.StudyflowProcessListener() {
                        @Override
                        public void onDone(boolean success, boolean failed) {
                            if (failed) {
                                showNetworkError();
                            } else {
                                hideNetworkError();
                            }
                        }
                    });
                }
            });
        }

        /**
         * The branches are checked in order and the first match wins: own flow shows Edit, then
         * already added shows Added, then shared with me shows Added's grey style with the share
         * target, and otherwise Add. So a flow that is both yours and added shows Edit.
         */
        public void setData() {
            if (!flow.isMetadataAvailable()) {
                return;
            }
            if (flow.isMyFlow(StudyflowDetailActivity.this)) {
                actionTv.setText("Edit");
                actionTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
                sharedTargetTv.setText("");
            } else if (flow.isAdded()) {
                actionTv.setText("Added");
                actionTv.setBackgroundResource(R.drawable.background_rounded_studyflow_action_grey);
                sharedTargetTv.setText("");
            } else if (flow.isSharedToMe(StudyflowDetailActivity.this)) {
                actionTv.setText("Shared");
                actionTv.setBackgroundResource(R.drawable.background_rounded_studyflow_action_grey);
                sharedTargetTv.setText(flow.sharedTarget(StudyflowDetailActivity.this));
            } else {
                actionTv.setText("Add");
                actionTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
                // "Previously Added" is drawn at 1.4 times the view's text size across its whole
                // length.
                if (flow.isPrevAdded()) {
                    String target = "Previously Added";
                    SpannableString spannableString = new SpannableString(target);
                    spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sharedTargetTv.setText(spannableString);
                } else {
                    sharedTargetTv.setText("");
                }
            }
            // The average uses two decimals in the default locale, so 3.456 shows as "3.46".
            rateTv.setText(String.format("%.2f", flow.getAvgRate()));
            // The flag brackets setProgress so that any rating callback fired by it returns early.
            // The stored rating is cast to int, which truncates a fraction.
            bindingRate = true;
            rateBar.setProgress((int)flow.getRate());
            bindingRate = false;
        }

        /**
         * Does nothing for the user's own flows or shared flows. Otherwise it removes the flow if
         * it is added, or adds it if not. setData then refreshes the label from the new state.
         */
        @OnClick(R.id.csdh_action_textview)
        void onActionClick() {
            if (flow.isMyFlow(StudyflowDetailActivity.this) || flow.isSharedToMe(StudyflowDetailActivity.this)) {
                return;
            }
            // The button is made unclickable and dimmed to 0.3 alpha while the request runs, so a
            // second request cannot start. Both are restored in onDone whatever the outcome.
            if (flow.isAdded()) {
                actionTv.setClickable(false);
                actionTv.setAlpha(0.3f);
                flow.remove(StudyflowDetailActivity.this, new Studyflow.StudyflowProcessListener() {
                    @Override
                    public void onDone(boolean success, boolean failed) {
                        actionTv.setClickable(true);
                        actionTv.setAlpha(1.0f);
                        if (failed) {
                            showNetworkError();
                        } else {
                            // After a successful removal the enter button is hidden. After a
                            // successful add it is shown again. A failure leaves its visibility as
                            // it was.
                            enterTv.setVisibility(View.GONE);
                            hideNetworkError();
                        }
                        setData();
                    }
                });
            } else {
                actionTv.setClickable(false);
                actionTv.setAlpha(0.3f);
                flow.add(StudyflowDetailActivity.this, new Studyflow.StudyflowProcessListener() {
                    @Override
                    public void onDone(boolean success, boolean failed) {
                        actionTv.setClickable(true);
                        actionTv.setAlpha(1.0f);
                        if (failed) {
                            showNetworkError();
                        } else {
                            enterTv.setVisibility(View.VISIBLE);
                            hideNetworkError();
                        }
                        setData();
                    }
                });
            }
        }

        /**
         * Opens the content screen for this flow with request code 0, which onActivityResult
         * checks.
         */
        @OnClick(R.id.csdh_enter_textview)
        void onEnterClick() {
            Intent intent = new Intent(StudyflowDetailActivity.this, StudyflowContentActivity.class);
            intent.putExtra("flow", flow);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only a RESULT_OK from request 0 is handled. It is passed on to this screen's caller and this
     * screen closes. A cancelled return leaves the detail screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * One sentence row. The constructor sets left and right margins of 31 through Utils.dpToPx2,
     * and the adapter sets the text on each bind.
     */
    class QuestionHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.clqc_question_textview) TextView questionTv;

        public QuestionHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);

            // This cast requires the question view's parent in the row layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)questionTv.getLayoutParams();
            params.leftMargin = params.rightMargin = Utils.dpToPx2(StudyflowDetailActivity.this, 31);
            questionTv.setLayoutParams(params);
        }
    }

    /**
     * Item layout for n sentences: position 0 is the header, positions 1 to n are sentences, and
     * n+1 is the footer. For example, with 3 sentences the count is 5, positions 1 to 3 show
     * sentences 0 to 2, and position 4 is the footer.
     */
    class SentenceAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 makes a header and type 0 makes a sentence row. Any other type, which is only
            // 2 from getItemViewType, makes an EmptyViewHolder footer.
            if (viewType == 1) {
                View convertView = LayoutInflater.from(StudyflowDetailActivity.this).inflate(R.layout.container_studyflow_detail_header, parent, false);
                return new HeaderHolder(convertView);
            } else if (viewType == 0) {
                View convertView = LayoutInflater.from(StudyflowDetailActivity.this).inflate(R.layout.container_lingo_question_container, parent, false);
                return new QuestionHolder(convertView);
            }
            View convertView = LayoutInflater.from(StudyflowDetailActivity.this).inflate(R.layout.container_lingo_info_bottom, parent, false);
            return new EmptyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header is always at position 0, and its own setData decides whether metadata is
            // ready.
            if (position == 0) {
                ((HeaderHolder)holder).setData();
                return;
            }
            if (position == getItemCount() - 1) {
                return;
            }

            // Middle positions always get type 0, so this cast holds. position - 1 skips the
            // header row.
            QuestionHolder questionHolder = (QuestionHolder)holder;
            questionHolder.questionTv.setText(flow.getSentences().get(position - 1).getExpression());
        }

        @Override
        public int getItemCount() {
            return flow.getSentences().size() + 2;
        }

        /**
         * Must agree with onBindViewHolder's position checks. With zero sentences the count is 2,
         * so position 0 is the header and position 1 is the footer, with no question rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 0;
        }
    }
}
