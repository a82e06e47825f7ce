/*
 * Lets the user pick one study flow as the target for a list of sentences, then copies or moves
 * those sentences to it on the server. onResume reloads the list through loadFlow, which pages
 * results from Studyflow.loadMyFlows into the shared flows list. FlowAdapter reads that list, asks
 * for the next page of 20 when the last flow row is bound, and adds a message row and a footer
 * row. Tapping a row stores selectedFlow, redraws the checkboxes and re-prepares the menu. The
 * menu's done item posts the export request and closes the screen on success.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.EmptyViewHolder;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SelectTargetActivity extends BaseActivity {

    @Bind(R.id.asts_targets_recyclerview) RecyclerView mainRv;
    FlowAdapter mAdapter;

    /**
     * Sentences to export, passed in by the caller as a serializable list under the "sentences"
     * extra.
     */
    private ArrayList<MySentence> sentences;
    /**
     * Set to true once a page request returns zero flows; this stops further paging from
     * onBindViewHolder.
     */
    private boolean allLoaded = false;
    /**
     * Guards loadFlow so only one request runs at a time; the load callback clears it again.
     */
    private boolean loading = false;
    /**
     * True means copy, which is sent as is_move "0"; the default false means move, sent as "1".
     */
    private boolean isCopy;

    private ArrayList<Studyflow> flows = new ArrayList<>();

    /**
     * Flow whose row was tapped last; null until the user taps a row, and while it is null the
     * done item is disabled.
     */
    private Studyflow selectedFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_target_studyflow);
        setTitle("Select Target");
        ButterKnife.bind(this);

        TextView titleTv = (TextView)findViewById(R.id.asts_target_textview);
        titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));

        Intent i = getIntent();
        sentences = (ArrayList<MySentence>) i.getSerializableExtra("sentences");
        isCopy = i.getBooleanExtra("copy", false);

        mAdapter = new FlowAdapter();
        mainRv.setAdapter(mAdapter);
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not just once in onCreate, so the list is fresh when the user
        // returns to this screen.
        reloadFlows();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the export request and the waiting dialog are built only for the done item; every
        // other item goes straight to the superclass.
        if (item.getItemId() == R.id.mld_done) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GifImageView gif = new GifImageView(this);
            gif.setImageResource(R.drawable.studyflow_done);
            gif.setMaxWidth(Utils.dpToPx2(this, 40));
            gif.setMaxHeight(Utils.dpToPx2(this, 40));
            gif.setAdjustViewBounds(true);
            dialog.setContentView(gif);
            // The export dialog cannot be cancelled, so the screen stays blocked until the request
            // either succeeds or fails.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            AsyncHttpClient client = new OTGHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("flow_id", String.valueOf(selectedFlow.getId()));
            params.put("is_move", isCopy ? "0" : "1");
            for (MySentence sentence : sentences) {
                // add is used rather than put so that each sentence id is sent under the repeated
                // key sentence_ids[]; put would keep only the last id.
                params.add("sentence_ids[]", String.valueOf(sentence.getId()));
            }
            client.post(this, "https://api-balancer.example:5000/study_flow/export", params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    throwable.printStackTrace();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    dialog.dismiss();
                    // On success the activity closes; on failure only the dialog is dismissed, so
                    // the user can press done again.
                    finish();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Until a row is tapped, the first menu item (done) is disabled; a row click calls
        // supportInvalidateOptionsMenu, which runs this method again.
        if (selectedFlow == null) {
            menu.getItem(0).setEnabled(false);
        }
        return true;
    }

    private void reloadFlows() {
        allLoaded = false;
        // Asks for as many flows as are shown now, starting at offset 0, so the whole visible list
        // is replaced in a single request; on the first resume the list is empty, so n is 0.
        loadFlow(0, flows.size());
    }
    private void loadFlow(int from, int n) {
        // A call made while another load is running is dropped, not queued.
        if (loading)
            return;
        loading = true;
        ProgressDialog dialog = null;
        // The blocking dialog appears only for a load from offset 0; later pages load silently
        // while the list scrolls.
        if (from == 0) {
            dialog = new ProgressDialog(this);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GifImageView gif = new GifImageView(this);
            gif.setImageResource(R.drawable.studyflow_done);
            gif.setMaxWidth(Utils.dpToPx2(this, 40));
            gif.setMaxHeight(Utils.dpToPx2(this, 40));
            gif.setAdjustViewBounds(true);
            dialog.setContentView(gif);
            // Unlike the export dialog, this one can be dismissed with the back button.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        final ProgressDialog finalDialog = dialog;

        Studyflow.loadMyFlows(this, from, n, new Studyflow.StudyflowSearched() {
            @Override
            public void onLoaded(ArrayList<Studyflow> flows, boolean error) {
                if (finalDialog != null)
                    finalDialog.dismiss();
                loading = false;
                // A failed load leaves the flows list as it was and only shows the network error.
                if (error) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();
                    if (flows != null) {
                        // The callback parameter flows hides the field, so the field is reached
                        // through SelectTargetActivity.this; offset 0 replaces the list, and any
                        // other offset appends to it.
                        if (from == 0)
                            SelectTargetActivity.this.flows = flows;
                        else
                            SelectTargetActivity.this.flows.addAll(flows);

                        // This tests the page just received, not the whole list; an empty page
                        // marks the end of the data.
                        allLoaded = flows.size() == 0;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is a flow row, type 1 is the no-flows message, and any other type (2) is
            // the bottom info footer.
            if (viewType == 0) {
                View v = LayoutInflater.from(SelectTargetActivity.this).inflate(R.layout.container_notebook_target, parent, false);
                return new FlowHolder(v);
            }
            if (viewType == 1) {
                LinearLayout container = new LinearLayout(SelectTargetActivity.this);
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView textView = new TextView(SelectTargetActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = Utils.dpToPx2(SelectTargetActivity.this, 50);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText("You have no Repetition type\nStudyFlow. Go to StudyFlow and\ncreate one first.");
                textView.setTextColor(Color.parseColor("#FF7B7B7B"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
                container.addView(textView);
                return new EmptyViewHolder(container);
            } else {
                View v = LayoutInflater.from(SelectTargetActivity.this).inflate(R.layout.container_lingo_info_bottom, parent, false);
                return new EmptyViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Skips the message and footer rows, whose positions are at or past flows.size(); this
            // is what makes the FlowHolder cast below valid.
            if (position >= flows.size() || flows.size() <= 0)
                return;
            Studyflow flow = flows.get(position);
            FlowHolder holderS = (FlowHolder)holder;
            holderS.setFlow(flow);

            // Binding the last flow row starts the next page at offset flows.size(); for example,
            // with 20 flows loaded it requests flows 20 to 39.
            if (position == flows.size() - 1) {
                if (!allLoaded) {
                    loadFlow(flows.size(), 20);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The footer always adds one row. With 3 flows the count is 4. With no flows and no
            // load running it is 2 (message plus footer). With no flows while loading it is 1 (the
            // footer alone).
            int count = flows.size() == 0 ? (loading ? 0 : 1) : flows.size();
            return count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The message row appears only when the list is empty and no load is running; during
            // the first load, position 0 is the last row and falls through to the footer type.
            if (position == 0 && flows.size() == 0 && !loading)
                return 1;
            if (position == getItemCount() - 1)
                return 2;
            return 0;
        }
    }

    class FlowHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cnt_profile_imageview) ImageView profileIv;
        @Bind(R.id.cnt_title_textview) TextView titleTv;
        @Bind(R.id.cnt_check_imageview) ImageView checkIv;
        @Bind(R.id.cnt_checkbox) CheckBox checkBox;

        private Studyflow flow;
        public FlowHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // In this screen the row's check image is hidden and its checkbox is shown instead, to
            // mark the selected flow.
            checkIv.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // flow is whatever setFlow last bound to this recycled holder, so the click
                    // always selects the row currently on screen.
                    selectedFlow = flow;
                    // Rebinds every row, so the previously checked row is unchecked and only the
                    // row equal to selectedFlow shows as checked.
                    mAdapter.notifyDataSetChanged();
                    supportInvalidateOptionsMenu();
                }
            });
        }

        private void setFlow(Studyflow flow) {
            this.flow = flow;
            Picasso.with(SelectTargetActivity.this)
                    .load(flow.getProfileImage())
                    .transform(new CircleTransform())
                    .fit()
                    .centerCrop()
                    .into(profileIv);
            titleTv.setText(flow.getTitle());
            // The checkbox state is recomputed on each bind rather than stored in the view, which
            // keeps recycled rows correct.
            checkBox.setChecked(flow.equals(selectedFlow));
        }
    }

}
