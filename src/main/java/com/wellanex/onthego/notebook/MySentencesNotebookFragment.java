/*
 * Shows the user's saved sentences one notebook at a time, with a horizontal strip of notebook
 * tiles above a paged list of sentence cards. On resume it loads the notebook list from the
 * server, which then reloads the sentences of the selected notebook; both lists load further pages
 * on demand as their last row is bound. The fragment switches between a main mode (flip cards,
 * test mode, play all), an edit mode (pick sentences to delete, copy or move) and a smart-study
 * mode (pick sentences and play them repeatedly). These modes share the fields below, such as
 * selectedNotebook, the two selection lists, playingIndex and player, and most handlers check
 * those flags before acting. Audio goes through one MySentencePlayer at a time, and most mode
 * switches are refused while it is speaking.
 */
package com.wellanex.onthego.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.MySentencePlayer;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySentencesNotebookFragment extends ScrollsToTopFragment implements TabActivity.OnBackPressed {
    private static final String TAG = "My Sentence Fragment";
    @Bind(R.id.fmsn_select_range)
    ImageView mSelectRangeIv;
    @Bind(R.id.fmsn_select_all)
    ImageView mSelectAllIv;
    @Bind(R.id.fmsn_notebook_recyclerview)
    RecyclerView mNotebookRv;

    @Bind(R.id.fmsn_edit)
    ImageView mEditIv;
    @Bind(R.id.fmsn_test)
    ImageView mTestingIv;
    @Bind(R.id.fmsn_play)
    ImageView mPlayAllIv;
    @Bind(R.id.fmsn_main_list)
    ListView mListView;
    @Bind(R.id.fmsn_edit_header)
    LinearLayout mEditHeader;
    @Bind(R.id.fmsn_main_header)
    LinearLayout mMainHeader;
    @Bind(R.id.fmsn_smart_study_header)
    LinearLayout mSmartStudyHeader;
    @Bind(R.id.fmsn_selectall_selector)
    CheckBox selectAllCb;
    @Bind(R.id.fmsn_delete)
    ImageView deleteIv;
    @Bind(R.id.fmsn_copy_to_textview)
    TextView copyTv;
    @Bind(R.id.fmsn_move_to_textview)
    TextView moveTv;
    @Bind(R.id.fmsn_play_one)
    ImageView mSmartPlayOne;
    @Bind(R.id.fmsn_play_three)
    ImageView mSmartPlayThree;
    @Bind(R.id.fmsn_tutorial_layout)
    RelativeLayout tutorialLt;
    @Bind(R.id.fmsn_repeat_count_textview)
    TextView mRepeatCountTv;
    /**
     * Sentence list adapter; row 0 is always the notebook header, so list position p maps to item
     * p - 1.
     */
    MySentencesAdapter mAdapter;
    /**
     * Resource id of the empty-state image, picked by base language in onResume and shown when the
     * selected notebook has no sentences.
     */
    int noNotebookImage;
    /**
     * The active player, or null when none; once set, play-all and the smart-study play buttons
     * keep reusing it until it finishes or is discarded.
     */
    private MySentencePlayer player;
    /**
     * True in test mode, where cards show the translation first and the original on the back.
     */
    private boolean mTesting;
    private boolean mEditing;
    /**
     * True after the select-range button is pressed and until a full range is picked or the mode
     * is cancelled.
     */
    private boolean selectRangePressed;
    /**
     * True once the first end of a range has been tapped; its list index is kept in
     * selectRangeStartIndex.
     */
    private boolean selectRangeStarted;
    /**
     * Set when a reload from the start is requested and cleared when the first page of that reload
     * arrives.
     */
    private boolean reload;
    /**
     * Sentence whose row currently shows the edit/delete controls, chosen by long press; compared
     * by reference in getView.
     */
    private MySentence editSentence;
    /**
     * True when edit mode has every loaded sentence marked, which makes deleteAllSelected send one
     * request for the whole notebook.
     */
    private boolean allSelected;
    /**
     * Sentences marked in edit mode; used for delete and also passed as the payload for copy and
     * move.
     */
    private ArrayList<MySentence> deletionSelected;
    private boolean inSmartStudy;
    private int mRepeatCount;
    /**
     * Guards against overlapping sentence requests for the same notebook; see getMySentences.
     */
    private boolean sentenceLoading;
    /**
     * Id of the notebook whose sentence request is newest; responses for any other id are dropped.
     */
    private int loadingNotebookId;
    private NotebookAdapter mNotebookAdapter;
    private Notebook home;
    /**
     * Blocks a second notebook request while one is in flight.
     */
    private boolean notebookLoading;
    /**
     * Notebook whose sentences the list shows; starts as the home notebook and falls back to it
     * when it vanishes from the loaded list.
     */
    private Notebook selectedNotebook;
    private ArrayList<Notebook> notebooks;
    /**
     * Notebook to select after the next notebook load, or -1 for none; it is used once and then
     * reset.
     */
    private int notebookIdFromNotification = -1;
    /**
     * Index in the sentence list of the sentence now being played, or -1; getView highlights that
     * row.
     */
    private int playingIndex;
    /**
     * Sentences picked in smart-study mode, in the order they were picked; this list is what the
     * smart-study buttons play.
     */
    private ArrayList<MySentence> selected;
    /**
     * True once a sentence page comes back empty, which stops getView from requesting more.
     */
    private boolean allLoaded;
    private boolean allNotebooksLoaded;
    private int selectRangeStartIndex;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The Bind-annotated views are only usable after ButterKnife.bind below, so all setup that
        // touches them follows it.
        View mView = inflater.inflate(R.layout.fragment_my_sentences_notebook, container, false);
        ButterKnife.bind(this, mView);
        // Initialize sentence list view
        mAdapter = new MySentencesAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMySentenceItemClickListener());
        mListView.setOnItemLongClickListener(new OnMySentenceItemLongClickListener());
        allLoaded = false;
        playingIndex = -1;
        // Both selection lists start empty; getView calls contains on them for every row, so they
        // must never be null.
        selected = new ArrayList<>();
        deletionSelected = new ArrayList<>();
        inSmartStudy = false;
        sentenceLoading = false;
        // Initialize notebook with recycler view
        notebooks = new ArrayList<>();
        mNotebookRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mNotebookAdapter = new NotebookAdapter();
        mNotebookRv.addItemDecoration(new HorizontalSpaceItemDecoration(Utils.dpToPx2(getActivity(), 12)));
        mNotebookRv.setAdapter(mNotebookAdapter);
        notebookLoading = false;
        // The home notebook is its own object, not taken from the server list, so it is always
        // available as a fallback selection.
        home = Notebook.home();
        selectedNotebook = home;
        // Initialize repeat count
        mRepeatCount = new UserPref(getActivity()).getNotebookDefaultRepeat();
        mRepeatCountTv.setText(""+mRepeatCount);

        return mView;
    }

    public void onResume(){
        super.onResume();
        // Loads notebooks first; their callback then reloads the sentences, so one call refreshes
        // both lists.
        reloadNotebooks();
        // Select an appropriate icon
        switch (new UserPref(getContext()).getBaseLanguage()) {
            case "Korean": { noNotebookImage = R.mipmap.ic_no_notebook_korean; break; }
            case "Japanese": { noNotebookImage = R.mipmap.ic_no_notebook_japanese; break; }
            case "Chinese": { noNotebookImage = R.mipmap.ic_no_notebook_chinese; break; }
            case "Portuguese": { noNotebookImage = R.mipmap.ic_no_notebook_portuguese; break; }
            default: { noNotebookImage = R.mipmap.ic_no_notebook; break; }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by the edit button on a sentence row, so a successful
        // edit reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 0){ reloadMySentences(); }
    }

    public void onDestroy(){
        super.onDestroy();
        // Stops audio that would otherwise keep playing after the fragment is gone.
        if (player != null && player.isSpeaking()) { player.stop(); }
    }

    public void scrollToTop() { mListView.setSelectionFromTop(0, 0); }

    /**
     * True while editing, testing, in smart study or playing audio, so the host can dim its menu
     * in those states.
     */
    public boolean shouldDimMenu(){ return mEditing || mTesting || inSmartStudy || (player != null && player.isSpeaking()); }

    public void setNotebookIdFromNotification(int notebookIdFromNotification) { this.notebookIdFromNotification = notebookIdFromNotification; }

    public boolean isSpeaking(){ return player != null && player.isSpeaking(); }

    /**
     * Stops playback and resets all three play icons, whichever of them started the audio; the
     * player object is kept.
     */
    public void stopSpeaking(){
        if (player != null) player.stop();
        mPlayAllIv.setImageResource(R.mipmap.ic_main_header_play);
        mSmartPlayOne.setImageResource(R.mipmap.ic_smart_header_one);
        mSmartPlayThree.setImageResource(R.mipmap.ic_smart_header_three);
    }

    //region Back Button
    @Override
    public boolean handleBackPressed() {
        // In edit mode Back leaves edit mode and consumes the event; otherwise returning false
        // lets the host handle it.
        if (mEditing){
            doneEdit();
            return true;
        }
        return false;
    }
    //endregion

    //region Tutorial
    public void showTutorial(){

    }
    //endregion

    //region Notebook loading
    /**
     * Reload my sentences, calls {@link MySentencesNotebookFragment#getMySentences(int, int)}.
     */
    private void reloadMySentences(){
        // Clearing allLoaded lets paging run again after the reload.
        allLoaded = false;
        reload = true;
        // Reloads from the first sentence with the current row count as the limit, so about as
        // many rows as are shown come back in one page.
        getMySentences(0, mAdapter.getCount());
    }

    /**
     * Get my Sentences. Download sentences from server.
     * @param start start of the sentences to load.
     * @param limit Number of sentences.
     */
    private void getMySentences(int start, int limit){
        // A request already running for the same notebook makes this a no-op, but a request for a
        // different notebook goes ahead and takes over loadingNotebookId.
        if (sentenceLoading && loadingNotebookId == selectedNotebook.getId()) return;
        sentenceLoading = true;
        // Captured so the callbacks can tell whether this request is still the newest one.
        final int requestNotebookId = selectedNotebook.getId();
        loadingNotebookId = requestNotebookId;
        AsyncHttpClient client = new AsyncHttpClient();
        BaseActivity parent = (BaseActivity) getActivity();
        if (parent == null) return;
        RequestParams params = Macros.createParams(parent);
        params.put("num_of_posts", String.valueOf(start));
        // A limit of 0 sends no limit parameter and leaves the page size to the server.
        if (limit != 0) params.put("limit_posts", String.valueOf(limit));
        params.put("notebook", String.valueOf(selectedNotebook.getId()));
        client.get("https://api.sentences.example:5000/get_my_sentences", params, new OTGJsonHttpResponseHandler() {
            private static final String MY_SENTENCES = "26";
            private static final String SUCCESS = "00";

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A newer request for another notebook has replaced this one, so its result is
                // dropped without touching the loading flag.
                if (requestNotebookId != loadingNotebookId) return;
                sentenceLoading = false;
                String[] code = JsonUtils.getResultCode(response);
                // The result code pair is checked against the constants above; any other pair
                // leaves the list unchanged.
                if (!code[1].equals(SUCCESS) || !code[0].equals(MY_SENTENCES)) return;
                // The user may have switched notebooks between sending and receiving; such a
                // result must not overwrite the new notebook's list.
                if (loadingNotebookId != selectedNotebook.getId()) return;
                JSONArray array = JsonUtils.getJSONArray(response, "data");
                // A page from position 0 is a full reload, so the old rows are cleared before the
                // new ones are appended.
                if (start == 0){
                    mAdapter.clear();
                    reload = false;
                }
                // An empty page marks the end of the list; the list is only redrawn here when it
                // was just cleared, otherwise nothing changed.
                if (array.length() == 0){
                    allLoaded = true;
                    if (start == 0) mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < array.length(); i++){
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        MySentence sen = new MySentence(obj);
                        mAdapter.addItem(sen);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Caches a copy of the loaded sentences on the notebook, so switching back to it
                // shows them at once while a fresh load runs.
                selectedNotebook.setSentences(new ArrayList<>(mAdapter.getItems()));
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                // Only the newest request may clear the loading flag, so a stale failure cannot
                // unblock a request still in flight.
                if (requestNotebookId == loadingNotebookId) sentenceLoading = false;
            }
        });
    }
    //endregion

    //region Notebook related code
    public String getTitle(){
        // The fallback title is used when no notebook is selected.
        if (selectedNotebook == null) return "Notebook Home";
        return selectedNotebook.getTitle();
    }

    public Notebook getSelectedNotebook(){
        return selectedNotebook;
    }

    private void reloadNotebooks(){
        // Resets paging and reloads from the start with the current list size as the limit.
        allNotebooksLoaded = false;
        getNotebooks(0, notebooks.size());
    }

    private void getNotebooks(int start, int limit){
        // Drops the call while another notebook request is running, including the paging calls
        // made from onBindViewHolder.
        if (notebookLoading) return;
        notebookLoading = true;
        final BaseActivity parent = (BaseActivity) getActivity();
        if (parent == null) return;
        Notebook.getNotebooks(parent, start, limit, new Notebook.NotebookLoaded() {
            // The activity is looked up again here because the fragment may have been detached
            // while the request ran.
            public void onLoaded(ArrayList<Notebook> notebooks, boolean error) {
                BaseActivity parent = (BaseActivity) getActivity();
                notebookLoading = false;
                if (error){
                    if (parent != null) parent.showNetworkError();
                    return;
                }

                if (notebooks != null){
                    if (parent != null) parent.hideNetworkError();
                    // Start 0 replaces the whole list; any other start appends a page to it.
                    if (start == 0) MySentencesNotebookFragment.this.notebooks = notebooks;
                    else MySentencesNotebookFragment.this.notebooks.addAll(notebooks);
                    // An empty page ends notebook paging.
                    if (notebooks.size() == 0) allNotebooksLoaded = true;
                    // If the selected notebook is missing from the reloaded list, the selection
                    // falls back to home and shows home's cached sentences at once.
                    if (!MySentencesNotebookFragment.this.notebooks.contains(selectedNotebook)){
                        selectedNotebook = home;
                        mAdapter.getItems().clear();
                        mAdapter.getItems().addAll(selectedNotebook.getSentences());
                        mAdapter.notifyDataSetChanged();
                    }
                    // A notebook id passed in from a notification is used once after a load: found
                    // or not, it is reset to -1 so later reloads keep the user's choice.
                    if (notebookIdFromNotification != -1){
                        Notebook notebook = null;
                        for (Notebook notebook0 : MySentencesNotebookFragment.this.notebooks){
                            if (notebook0.getId() == notebookIdFromNotification) {
                                notebook = notebook0;
                                break;
                            }
                        }
                        notebookIdFromNotification = -1;
                        if (notebook != null) selectedNotebook = notebook;
                    }
                    mNotebookAdapter.notifyDataSetChanged();
                    // Every successful notebook load ends with a sentence reload for whatever
                    // notebook is now selected.
                    reloadMySentences();
                }
            }
        });
    }

    /**
     * Horizontal tile strip built from four sections: a see-all tile, the home tile, one tile per
     * loaded notebook, and add-notebook tiles filling the strip up to three notebooks.
     */
    class NotebookAdapter extends SectionedRecyclerViewAdapter<NotebookHolder, BaseActivity> {

        /**
         * The adapter is built in onCreateView, so the fragment's activity is already attached
         * here.
         */
        public NotebookAdapter(){ super((BaseActivity) getActivity()); }

        /**
         * All four sections use the same tile layout; what a tile shows and does is set in
         * onBindViewHolder.
         */
        @Override
        public NotebookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.container_notebook_image, parent, false);
            return new NotebookHolder(view);
        }

        @Override
        public int numberOfSections() { return 4; }
        /**
         * Sections 0 and 1 hold one tile each, section 2 one per notebook, and section 3 the add
         * tiles; for example 1 notebook gives 3 - 1 = 2 add tiles, and 3 or more give none.
         */
        @Override
        public int numberOfRows(int section) {
            if (section < 2) return 1;
            if (section == 3) {
                int n = 3 - notebooks.size();
                return n > 0? n : 0;
            } else return notebooks.size();
        }
        @Override
        public int getItemViewType(int section, int row) { return 0; }

        /**
         * Alpha is reset first because recycled tiles may come from a selected notebook, which
         * setNotebook dims to 0.6.
         */
        @Override
        public void onBindViewHolder(NotebookHolder holder, int section, int row) {
            holder.profileIv.setAlpha(1f);
            if (section == 0){
                holder.profileIv.setImageResource(R.mipmap.ic_notebook_seeall);
                holder.shareIndicatorIv.setVisibility(View.GONE);
                // A null notebook together with seeAll makes the tile's click open the full
                // notebook screen instead of selecting a notebook.
                holder.notebook = null;
                holder.seeAll = true;
            } else if (section == 1) {
                holder.setNotebook(home);
            } else if (section == 2) {
                holder.setNotebook(notebooks.get(row));
                // Binding the last notebook tile requests the next page of 20 starting after the
                // loaded ones, unless the end was reached.
                if (row == notebooks.size() - 1 && !allNotebooksLoaded){
                    getNotebooks(notebooks.size(), 20);
                }
            } else if (section == 3) {
                holder.profileIv.setImageResource(R.mipmap.ic_add_notebook_icon);
                holder.shareIndicatorIv.setVisibility(View.GONE);
                // Null notebook with seeAll false makes the click open notebook creation.
                holder.notebook = null;
                holder.seeAll = false;
            }
        }
    }

    /**
     * Holds one tile; the notebook and seeAll fields set at bind time decide what a click does.
     */
    public class NotebookHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.cni_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.cni_share_indicator_imageview)
        ImageView shareIndicatorIv;
        private Notebook notebook;
        private boolean seeAll;

        public NotebookHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Notebook switching is ignored while audio plays or in edit, smart-study or
                    // test mode, so those modes keep acting on one notebook.
                    if (player != null && player.isSpeaking()) return;
                    if (mEditing) return;
                    if (inSmartStudy) return;
                    if (mTesting) return;
                    // Dropping the player means the next play starts fresh on the new notebook's
                    // sentences.
                    player = null;
                    playingIndex = -1;
                    // Selecting a notebook shows its cached sentences right away, redraws the
                    // strip to move the dimmed tile, then reloads from the server.
                    if (notebook != null){
                        selectedNotebook = notebook;
                        mNotebookAdapter.notifyDataSetChanged();
                        mAdapter.getItems().clear();
                        mAdapter.getItems().addAll(selectedNotebook.getSentences());
                        mAdapter.notifyDataSetChanged();
                        reloadMySentences();
                    } else if (seeAll){
                        Intent intent = new Intent(getActivity(), NotebookActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CreateNotebookActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * A notebook with id 0 gets the built-in home icon; any other is drawn from its profile
         * image, cropped to a circle.
         */
        private void setNotebook(Notebook notebook){
            this.notebook = notebook;
            if (notebook.getId() == 0){ profileIv.setImageResource(R.mipmap.ic_notebook_home); }
            else { Picasso.with(getActivity()).load(notebook.getProfileImage()).transform(new CircleTransform()).into(profileIv); }

            // Shared notebooks show a blue indicator when the current user owns them and a dark
            // one otherwise.
            if (notebook.isShared()) {
                shareIndicatorIv.setVisibility(View.VISIBLE);
                if (notebook.isMyNotebook(getActivity())) shareIndicatorIv.setImageResource(R.mipmap.ic_shared_blue);
                else shareIndicatorIv.setImageResource(R.mipmap.ic_shared_dark);
            } else {
                shareIndicatorIv.setVisibility(View.GONE);
            }

            // The selected notebook's tile is dimmed; this relies on Notebook.equals to match it.
            profileIv.setAlpha(notebook.equals(selectedNotebook)? 0.6f : 1);
        }
    }
    //endregion

    //region Sentence display related code
    class MySentencesAdapter extends BaseAdapter {
        /**
         * Loaded sentences of the selected notebook; the header and empty-state rows are not in
         * it.
         */
        ArrayList<MySentence> items;

        public MySentencesAdapter(){ items = new ArrayList<>(); }

        public void addItem(MySentence sentence){
            items.add(sentence);
        }

        public void clear(){ items.clear(); }

        public ArrayList<MySentence> getItems(){ return items; }

        /**
         * Adds one header row and, when empty, one empty-state row; 0 items give 2 rows and 5
         * items give 6.
         */
        public int getCount() { return items.size() + 1 + (items.size() == 0? 1 : 0); }

        /**
         * The header gets id -1 and the empty-state row -2; sentence rows use their list position.
         */
        public long getItemId(int position) {
            if (position == 0) return -1;
            if (position == 1 && items.size() == 0) return -2;
            return position;
        }

        /**
         * Takes an index into items, not a list position, so callers subtract 1 for the header
         * first.
         */
        @Override
        public MySentence getItem(int position) {
            return items.get(position);
        }

        /**
         * Three row kinds are built here, matching getItemViewType, so a recycled view always has
         * the matching tag.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (position == 0) {
                HeaderHolder holder;
                if (convertView == null){
                    // The header row is rebuilt from selectedNotebook on every bind, since the
                    // selected notebook can change while the view is reused.
                    convertView = View.inflate(getActivity(), R.layout.container_my_sentence_header, null);
                    holder = new HeaderHolder(convertView);
                    convertView.setTag(holder);
                } else holder = (HeaderHolder) convertView.getTag();
                holder.resetView();
            } else if (position == 1 && items.size() == 0){
                // The empty-state row is built in code as a full-size scroll view holding one
                // image with 20dp margins and padding; later binds only swap the image.
                if (convertView == null){
                    ScrollView scrollView = new ScrollView(getActivity());
                    convertView = scrollView;
                    scrollView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    int margin = Utils.dpToPx2(getActivity(), 20);
                    params.setMargins(margin, margin, margin, margin);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setId(R.id.fmsn_no_notebook_imageview);
                    imageView.setLayoutParams(params);
                    imageView.setAdjustViewBounds(true);
                    imageView.setPadding(margin, margin, margin, margin);
                    scrollView.addView(imageView);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.fmsn_no_notebook_imageview);
                imageView.setImageResource(noNotebookImage);
            }

            else {
                int mPosition = position-1;
                MySentenceHolder holder;
                if (convertView == null){
                    convertView = View.inflate(getActivity(), R.layout.container_my_sentence, null);
                    holder = new MySentenceHolder(convertView);
                    convertView.setTag(holder);
                } else holder = (MySentenceHolder) convertView.getTag();
                // Rows are recycled, so any pending auto flip-back is cancelled and the card is
                // reset to show its front before it is filled.
                holder.cancelReversing();
                holder.translatedTv.setRotationX(-180f);
                holder.translatedTv.setAlpha(0f);
                holder.originalTv.setRotationX(0f);
                holder.originalTv.setAlpha(1f);
                MySentence sentence = getItem(mPosition);
                sentence.setFlipped(false);
                // Test mode swaps the faces, so the front shows the translation and the back the
                // original.
                if (!mTesting){
                    holder.originalTv.setText(sentence.getOriginal());
                    holder.translatedTv.setText(sentence.getTranslated());
                } else {
                    holder.originalTv.setText(sentence.getTranslated());
                    holder.translatedTv.setText(sentence.getOriginal());
                }
                // Highlights the row of the sentence now being played.
                if (playingIndex == mPosition) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.default_grey));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                // The check mark shows smart-study selection and the checkbox shows edit-mode
                // marking; both are read from the shared lists on every bind.
                if (selected.contains(sentence)) holder.checkIv.setVisibility(View.VISIBLE);
                else holder.checkIv.setVisibility(View.GONE);
                if (mEditing) holder.deleteCb.setVisibility(View.VISIBLE);
                else holder.deleteCb.setVisibility(View.GONE);
                holder.setSentence(sentence);
                if (deletionSelected.contains(sentence)) holder.deleteCb.setChecked(true);
                else holder.deleteCb.setChecked(false);
                if (sentence == editSentence) holder.editCt.setVisibility(View.VISIBLE);
                else holder.editCt.setVisibility(View.GONE);
                // Binding the last loaded sentence requests the next page from items.size() with
                // no limit, until an empty page sets allLoaded.
                if (mPosition == items.size() - 1 && !allLoaded){
                    getMySentences(items.size(), 0);
                }
            }
            return convertView;
        }

        /**
         * Three row kinds: header, empty state and sentence card.
         */
        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            if (position == 0) return 0;
            if (position == 1 && items.size() == 0) return 1;
            else return 2;
        }

    }

    /**
     * Handles a tap on a row; the result depends on the row and on which mode is active.
     */
    class OnMySentenceItemClickListener implements AdapterView.OnItemClickListener{
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position == 0){
                // A header tap opens the add-sentence screen for the selected notebook, but only
                // when the user owns it or its id is 0, and not while editing, in smart study or
                // playing.
                if (mEditing || inSmartStudy || (player != null && player.isSpeaking())) return;
                if (selectedNotebook.isMyNotebook(getActivity()) || selectedNotebook.getId() == 0){
                    Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                    intent.putExtra("original", "");
                    intent.putExtra("translated", "");
                    intent.putExtra("fromNotebook", true);
                    intent.putExtra("notebook", selectedNotebook.getId());
                    startActivity(intent);
                }
                return;
            }
            // The empty-state row has no sentence behind it.
            if (position == 1 && mAdapter.getItems().size() == 0) return;
            int mPosition = position-1;
            MySentence sentence = mAdapter.getItem(mPosition);
            if (mEditing){
                MySentenceHolder holder = (MySentenceHolder) view.getTag();
                // The checkbox still shows the old state here, so an unchecked box means the
                // sentence is being marked; redrawing then syncs every checkbox with
                // deletionSelected.
                if (!holder.deleteCb.isChecked()) deletionSelected.add(sentence);
                else deletionSelected.remove(sentence);
                mAdapter.notifyDataSetChanged();
                editStatusCheck();
            } else if (inSmartStudy){
                // In range mode the first tap records one end and the second picks every sentence
                // between the two, inclusive and in either order; for example taps on 7 then 3
                // select items 3 to 7.
                if (selectRangePressed){
                    if (selectRangeStarted){
                        int s, g;
                        if (selectRangeStartIndex < mPosition){
                            s = selectRangeStartIndex;
                            g = mPosition;
                        } else {
                            g = selectRangeStartIndex;
                            s = mPosition;
                        }
                        for (int i = s; i <= g; i++){
                            MySentence sen = mAdapter.getItem(i);
                            // Sentences already picked are skipped so none is added twice.
                            if (!selected.contains(sen)) selected.add(sen);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Picking a range ends range mode and resets its icon.
                        selectRangePressed = false;
                        selectRangeStarted = false;
                        mSelectRangeIv.setImageResource(R.mipmap.ic_smart_header_select_range);
                        mSelectRangeIv.setTag("0");
                    } else {
                        selectRangeStarted = true;
                        selectRangeStartIndex = mPosition;
                    }
                } else {
                    // Outside range mode a tap toggles the single sentence.
                    if (selected.contains(sentence)) selected.remove(sentence);
                    else selected.add(sentence);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Any open edit controls are closed by a plain tap on a card.
                if (editSentence != null){
                    editSentence = null;
                    mAdapter.notifyDataSetChanged();
                }
                MySentenceHolder holder = (MySentenceHolder) view.getTag();
                // A tap while an auto flip-back is pending cancels it; otherwise one is scheduled;
                // in both cases the card flips now.
                if (holder.isReversing()) holder.cancelReversing();
                else holder.reverse(sentence);
                flip(holder, sentence);
            }
        }
    }

    /**
     * Long press opens the edit controls on a row, but only when the notebook's id is 0 or the
     * user owns it; the event is always consumed.
     */
    class OnMySentenceItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position == 0) return true;
            if (position == 1 && mAdapter.getItems().size() == 0) return true;
            int mPosition = position-1;
            // A long press on the header or empty-state row is consumed above with no effect.
            if (selectedNotebook.getId() == 0 || selectedNotebook.isMyNotebook(getContext())){
                editSentence = mAdapter.getItem(mPosition);
                mAdapter.notifyDataSetChanged();
            } else {
                Utils.createAlert(getContext(), "You can’t edit this because it’s a shared notebook.");
            }
            return true;
        }
    }

    /**
     * Holds one sentence card's views and its pending auto flip-back.
     */
    class MySentenceHolder {
        @Bind(R.id.cms_translated_textview)
        TextView translatedTv;
        @Bind(R.id.cms_original_textview)
        TextView originalTv;
        @Bind(R.id.cms_check_imageview)
        ImageView checkIv;
        @Bind(R.id.cms_delete_selector)
        CheckBox deleteCb;
        @Bind(R.id.cms_edit_container)
        LinearLayout editCt;
        @Bind(R.id.cms_edit_imageview)
        RelativeLayout editIv;
        @Bind(R.id.cms_delete_imageview)
        RelativeLayout deleteIv;
        MySentence sentence;
        boolean reversing;
        /**
         * Each card has its own handler, so clearing it only cancels this card's pending flip.
         */
        final Handler reverseHandler = new Handler();

        public MySentenceHolder(View view){
            ButterKnife.bind(this, view);
            reversing = false;
        }

        /**
         * Schedules a flip back after 5 seconds; removing earlier callbacks first keeps at most
         * one pending.
         */
        public void reverse(final MySentence sentence){
            reversing = true;
            reverseHandler.removeCallbacksAndMessages(null);
            reverseHandler.postDelayed(new Runnable() {
                public void run() {
                    // The flag is checked again because cancelReversing may have been called
                    // before the delay ran out.
                    if (reversing) flip(MySentenceHolder.this, sentence);
                    reversing = false;
                }
            }, 5000);
        }

        public void cancelReversing(){ reverseHandler.removeCallbacksAndMessages(null); reversing = false; }

        public boolean isReversing(){ return reversing; }

        public void setSentence(MySentence sentence){
            this.sentence = sentence;
        }

        @OnClick(R.id.cms_delete_selector)
        void onDeletionCheckClick(){
            // Unlike a row tap, the checkbox has already changed state here, so checked means the
            // sentence was just marked.
            if (deleteCb.isChecked()) deletionSelected.add(sentence);
            else deletionSelected.remove(sentence);
            editStatusCheck();
        }

        @OnClick(R.id.cms_edit_imageview)
        void onEditClick(){
            Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
            intent.putExtra("original", sentence.getOriginal());
            intent.putExtra("translated", sentence.getTranslated());
            intent.putExtra("postId", sentence.getId());
            intent.putExtra("notebook", selectedNotebook.getId());
            intent.putExtra("fromNotebook", true);
            // Request code 0 is matched in onActivityResult to reload the list after a successful
            // edit.
            startActivityForResult(intent, 0);
        }

        /**
         * Asks for confirmation and then deletes this one sentence through the same path as
         * edit-mode delete; any other marked sentences go with it.
         */
        @OnClick(R.id.cms_delete_imageview)
        void onDeleteClick(){
            View view = Utils.createInfoDialog(getActivity(), "Are you sure to delete?");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
            okBtn.setText("Delete");
            okBtn.setTextColor(Color.parseColor("#FFFF1600"));
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    deletionSelected.add(sentence);
                    deleteAllSelected();
                }
            });
            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button cancelBtn = (Button) view.findViewById(R.id.dai_cancel_button);
            cancelBtn.setText("No");
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Holds the header row: notebook title, share button and add button.
     */
    class HeaderHolder {
        @Bind(R.id.cmsh_add_imageview)
        ImageView addIv;
        @Bind(R.id.cmsh_share_imageview)
        ImageView shareIv;
        @Bind(R.id.cmsh_title_textview)
        TextView titleTv;

        public HeaderHolder(View view){
            ButterKnife.bind(this, view);
            try {
                // A missing font is caught and logged, and the title keeps its default typeface.
                Typeface trading = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliExtraBold.ttf");
                titleTv.setTypeface(trading);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The add button and centered title only appear for a shared notebook the user owns;
         * otherwise the share button is clickable only when the notebook is shared.
         */
        public void resetView(){
            titleTv.setText(selectedNotebook.getTitle());
            if (!selectedNotebook.isMyNotebook(getContext()) || !selectedNotebook.isShared()){
                addIv.setVisibility(View.GONE);
                titleTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                if (selectedNotebook.isShared()){
                    shareIv.setImageResource(R.mipmap.ic_shared_dark);
                    shareIv.setClickable(true);
                } else {
                    shareIv.setImageResource(R.mipmap.ic_notebook_add_sentence);
                    shareIv.setClickable(false);
                }
            } else {
                addIv.setVisibility(View.VISIBLE);
                titleTv.setGravity(Gravity.CENTER);
                shareIv.setImageResource(R.mipmap.ic_shared_blue);
                shareIv.setClickable(true);
            }
        }

        @OnClick(R.id.cmsh_share_imageview)
        void onShareClick() {
            // For the owner, lists everyone the notebook is shared with: user names first, then
            // class names, all joined by commas.
            if (selectedNotebook.isMyNotebook(getContext())){
                StringBuilder string = new StringBuilder("Sharing Information\n\nYou shared this notebook with ");
                for (int i = 0; i < selectedNotebook.getSharedUsers().size(); i++){
                    if (i != 0){ string.append(", "); }
                    string.append(selectedNotebook.getSharedUsers().get(i).getName());
                }
                for (int i = 0; i < selectedNotebook.getSharedClasses().size(); i++){
                    // A comma goes before a class when it is not the first class or users came
                    // first; users A and B and class C give A, B, C.
                    if (i != 0 || selectedNotebook.getSharedUsers().size() > 0){ string.append(", "); }
                    string.append(selectedNotebook.getSharedClasses().get(i).getName());
                }
                SpannableString spannableString = new SpannableString(string.toString());
                // Offset 19 is the length of the bold title line, so the list after it is drawn in
                // regular type at 80% size.
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), 19, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Utils.createAlert(getContext(), spannableString);
            } else {
                int userId = new UserPref(getContext()).getUserId();
                boolean found = false;
                // A non-owner can only unshare if they are among the shared users; otherwise the
                // notebook reached them through a class.
                for (User user : selectedNotebook.getSharedUsers()){
                    if (user.getId() == userId){
                        found = true;
                        break;
                    }
                }
                if (found) {
                    SpannableString spannableString = new SpannableString(String.format("Unshare this notebook?\n\nShared by %s", selectedNotebook.getUsername()));
                    // Offset 22 is the length of the question line, which is bold; the owner line
                    // after it is smaller and regular.
                    spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 22, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.8f), 22, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    View view = Utils.createInfoDialog(getActivity(), spannableString);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button cancelBtn = (Button) view.findViewById(R.id.dai_cancel_button);
                    cancelBtn.setText("No");
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
                    okBtn.setText("Unshare");
                    okBtn.setTextColor(Color.parseColor("#FFFF1600"));
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                            selectedNotebook.unshare(getActivity(), new Topic.OnTopicProcessListener() {
                                public void onDone(boolean success, boolean upMessage) {
                                    // Notebooks are reloaded after the unshare unless the
                                    // callback's upMessage flag is set.
                                    if (!upMessage) reloadNotebooks();
                                }
                            });
                        }
                    });
                } else {
                    StringBuilder string = new StringBuilder("You can’t unshare this because it’s shared via CLASS\n\n" +
                            "Shared via CLASS, ");
                    ArrayList<OTGClass> sharedClasses = selectedNotebook.getSharedClasses();
                    ArrayList<OTGClass> myClasses = new ClassCacheManager(getActivity()).getallCachedClasses();
                    // Names only the first shared class that is also among the user's cached
                    // classes; with none the message ends after the prefix.
                    for (OTGClass otgc : sharedClasses){
                        if (myClasses.contains(otgc)){
                            string.append(otgc.getName());
                            break;
                        }
                    }
                    SpannableString spannableString = new SpannableString(string.toString());
                    // Offset 52 is the length of the bold first sentence of the message.
                    spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 52, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.8f), 52, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Utils.createAlert(getActivity(), spannableString);
                }
            }
        }
    }

    /**
     * Deletes either the whole notebook's sentences in one request or each marked sentence in its
     * own request, and updates the list at once without waiting for replies.
     */
    private void deleteAllSelected(){
        // With everything marked, one delete request covers the notebook and the list is cleared
        // locally right away.
        if (allSelected){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("all_selected", "1");
            params.put("notebook", String.valueOf(selectedNotebook.getId()));
            client.delete("https://api.sentences.example:5000/notebook/delete", params, new OTGJsonHttpResponseHandler() {
                private static final String DELETE = "28";
                private static final String SUCCESS = "00";

                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String[] code = JsonUtils.getResultCode(response);
                    // A non-success result reloads from the server so the cleared list does not
                    // hide sentences that were not removed.
                    if (!code[1].equals(SUCCESS)) reloadMySentences();
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                    reloadMySentences();
                }
            });
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
        // One request is sent per marked sentence; any failure reloads the list from the server.
        for (final MySentence sentence : deletionSelected){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("mysen_post_id", sentence.getId());
            client.post("https://api.sentences.example:5000/delete_my_sentences", params, new OTGJsonHttpResponseHandler() {
                private static final String DELETE = "28";
                private static final String SUCCESS = "00";

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String[] code = JsonUtils.getResultCode(response);
                    if (code[1].equals(SUCCESS)){
                        if (code[0].equals(DELETE)){

                        }
                    } else {
                        displayInfoDialog("Add My Sentence failed. try again");
                        reloadMySentences();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                    reloadMySentences();
                }
            });
        }
        // Removes the marked sentences from a copy of the list and rebuilds the adapter from it,
        // then clears the marks.
        ArrayList<MySentence> list = new ArrayList<>(mAdapter.getItems());
        list.removeAll(deletionSelected);
        deletionSelected.clear();
        mAdapter.clear();
        for (MySentence sentence : list) mAdapter.addItem(sentence);
        mAdapter.notifyDataSetChanged();
    }
    //endregion

    //region Buttons when editing etc
    @OnClick(R.id.fmsn_tutorial_layout)
    void onTutorialDismiss(){
        // Hides the tutorial overlay and saves that it was seen.
        tutorialLt.setVisibility(View.GONE);
        UserPref pref = new UserPref(getActivity());
        pref.setNotebookTutorialSeen(true);
    }

    /**
     * Go into smart study mode.
     */
    @OnClick(R.id.fmsn_smart_study_icon)
    void showSmartStudy(){
        // Smart study is refused during playback; entering it drops the player and the highlight,
        // and swaps the main header for the smart-study header.
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Still Playing. Pause audio first.");
            return;
        }
        player = null;
        playingIndex = -1;
        mAdapter.notifyDataSetChanged();
        mMainHeader.setVisibility(View.GONE);
        mSmartStudyHeader.setVisibility(View.VISIBLE);
        inSmartStudy = true;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Toggle test mode.
     */
    @OnClick(R.id.fmsn_test)
    void test(){
        // Toggling test mode is refused during playback; otherwise every row is redrawn with
        // swapped faces.
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Please pause audio first.");
            return;
        }
        mTesting = !mTesting;
        if (mTesting) {
            Answers.getInstance().logCustom(new CustomEvent("MySentences Test"));
            mTestingIv.setImageResource(R.mipmap.ic_main_header_test_selected);
        } else mTestingIv.setImageResource(R.mipmap.ic_main_header_test);
        playingIndex = -1;
        mAdapter.notifyDataSetChanged();
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Go into edit mode.
     */
    @OnClick(R.id.fmsn_edit)
    void editSentences(){
        // Edit mode is refused during playback and for notebooks the user doesn't own, except a
        // notebook with id 0.
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Still Playing. Pause audio first.");
            return;
        }
        if (selectedNotebook.getId() != 0 && !selectedNotebook.isMyNotebook(getActivity())){
            Utils.createAlert(getActivity(), "You can’t edit this because it’s a shared notebook.");
            return;
        }
        deletionSelected.clear();
        // With no marks, this greys out and disables delete, copy and move.
        editStatusCheck();
        mMainHeader.setVisibility(View.GONE);
        mEditHeader.setVisibility(View.VISIBLE);
        mEditing = true;
        allSelected = false;
        mAdapter.notifyDataSetChanged();
        Answers.getInstance().logCustom(new CustomEvent("MySentences Edit"));
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Play all sentences.
     */
    @OnClick(R.id.fmsn_play)
    void playAll(){
        // The first press only shows the long-press hint once and returns; playback starts from
        // the next press.
        UserPref pref = new UserPref(getActivity());
        if (!pref.isNotebookRepeatInfoSeen()){
            pref.setNotebookRepeatInfoSeen(true);
            SpannableString spannableString = new SpannableString("Long Press\n\n" +
                    "Long press PLAY button to choose the number of times to repeat sentences.");
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF464646")), 10, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1), 10, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 10, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Utils.createAlert(getActivity(), spannableString);
            return;
        }
        // Pressing play while speaking stops the audio; the player is kept, and the next press
        // calls play on it again.
        if (player != null && player.isSpeaking()) {
            player.stop();
            mPlayAllIv.setImageResource(R.mipmap.ic_main_header_play);
        } else {
            // A new player is made only when none exists, from the loaded sentences and the
            // current repeat count.
            if (player == null){
                if (mAdapter.getItems().size() == 0) {
                    displayInfoDialog("You have no expressions yet.");
                    return;
                }
                Answers.getInstance().logCustom(new CustomEvent("MySentences Play All"));
                player = new MySentencePlayer(getActivity(), mAdapter.getItems(), mRepeatCount, new MySentencePlayer.MySentencePlayerProgressListener() {
                    public void onPlayNext(MySentence sentence) {
                        // Tracks the sentence now playing by its index in the list, scrolls toward
                        // it and redraws to move the highlight.
                        playingIndex = mAdapter.getItems().indexOf(sentence);
                        mListView.smoothScrollToPosition(playingIndex);
                        mAdapter.notifyDataSetChanged();
                    }

                    public void onDone() {
                        // Posted to the UI thread because it touches views; when the fragment is
                        // detached nothing is reset.
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mPlayAllIv.setImageResource(R.mipmap.ic_main_header_play);
                                player = null;
                                playingIndex = -1;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            player.play();
            mPlayAllIv.setImageResource(R.mipmap.ic_main_header_pause);
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Shows a dialog with five tiles for a repeat count of 1 to 5; picking one saves it, stops any
     * playback and drops the player so the next play uses the new count.
     */
    @OnLongClick(R.id.fmsn_play)
    boolean onChangeDefaultRepeatCount(){
        final LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.dpToPx2(getActivity(), 22); layoutParams.rightMargin = Utils.dpToPx2(getActivity(), 22);
        layoutParams.bottomMargin = Utils.dpToPx2(getActivity(), 15);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        View view = Utils.createInfoDialog(getActivity(), "Times to repeat");
        LinearLayout bacLt = (LinearLayout) view;
        // The row is inserted as the second child of the dialog's root, which is cast to
        // LinearLayout.
        bacLt.addView(layout, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        for (int i = 0; i < 5; i++){
            // Copied into a final local so each click listener keeps its own tile's index; index 2
            // gives a count of 3.
            final int index = i;
            TextView textView = new TextView(getActivity());
            textView.setText(""+(i+1));
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliSemiBold.ttf"));
            textView.setBackgroundResource(R.drawable.background_notebook_repeat_count_selector);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    mRepeatCount = index+1;
                    mRepeatCountTv.setText(""+(index+1));
                    new UserPref(getActivity()).setNotebookDefaultRepeat(index+1);
                    if (player != null && player.isSpeaking()){
                        player.stop();
                        mPlayAllIv.setImageResource(R.mipmap.ic_main_header_play);
                    }
                    player = null;
                }
            });
            int size = Utils.dpToPx2(getActivity(), 30);
            textView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            layout.addView(textView);
            // A weighted spacer between tiles, four in all, spreads the five fixed-size tiles
            // evenly across the row.
            if (i != 4){
                View divider = new View(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size);
                params.weight = 1;
                divider.setLayoutParams(params);
                layout.addView(divider);
            }
        }
        // The dialog's OK button and its border are hidden, since picking a tile closes the
        // dialog.
        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setVisibility(View.GONE);
        View border = view.findViewById(R.id.dai_horizontal_border);
        border.setVisibility(View.GONE);
        return true;
    }

    /**
     * Used to select sentences inside a smart study range.
     */
    @OnClick(R.id.fmsn_select_range)
    void selectRange(){
        // Pressing again cancels range mode, including a half-picked range.
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Still Playing. Pause audio first.");
            return;
        }
        if (selectRangePressed) {
            selectRangePressed = false;
            selectRangeStarted = false;
            mSelectRangeIv.setImageResource(R.mipmap.ic_smart_header_select_range);
            mSelectRangeIv.setTag("0");
        } else {
            Answers.getInstance().logCustom(new CustomEvent("MySentences Select Range"));
            selectRangePressed = true;
            mSelectRangeIv.setImageResource(R.mipmap.ic_smart_header_select_range_selected);
            // When everything is selected, starting a range first clears the selection so the
            // range alone is picked.
            if (selected.size() == mAdapter.getItems().size()) {
                mSelectAllIv.setImageResource(R.mipmap.ic_smart_header_select_all);
                selected = new ArrayList<>();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.fmsn_select_all)
    void selectAll(){
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Still Playing. Pause audio first.");
            return;
        }
        // When everything is selected this clears the selection, otherwise it selects every loaded
        // sentence; either way range mode is turned off.
        if (selected.size() == mAdapter.getItems().size()) {
            selected = new ArrayList<>();
            mSelectAllIv.setImageResource(R.mipmap.ic_smart_header_select_all);
        } else {
            Answers.getInstance().logCustom(new CustomEvent("MySentences Select All"));
            selected = new ArrayList<>(mAdapter.getItems());
            mSelectAllIv.setImageResource(R.mipmap.ic_smart_header_select_all_selected);
        }
        mAdapter.notifyDataSetChanged();
        selectRangePressed = false;
        mSelectRangeIv.setImageResource(R.mipmap.ic_smart_header_select_range);
    }

    /**
     * Return to main screen.
     */
    @OnClick(R.id.fmsn_back_to_main)
    void returnToMain(){
        // Leaving smart study is refused during playback; otherwise the player, highlight and
        // selection are cleared and the main header comes back.
        if (player != null && player.isSpeaking()) {
            displayInfoDialog("Still Playing. Pause audio first.");
            return;
        }
        player = null;
        playingIndex = -1;
        mAdapter.notifyDataSetChanged();
        mMainHeader.setVisibility(View.VISIBLE);
        mSmartStudyHeader.setVisibility(View.GONE);
        selected = new ArrayList<>();
        inSmartStudy = false;
        mSelectRangeIv.setImageResource(R.mipmap.ic_smart_header_select_range);
        mSelectAllIv.setImageResource(R.mipmap.ic_smart_header_select_all);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Plays the selected sentences with a repeat count of 3.
     */
    @OnClick(R.id.fmsn_play_one)
    void playOnce(){
        // Toggles playback of the selected sentences with a repeat count of 3, disabling and
        // dimming the other smart-study button while it plays.
        if (player != null && player.isSpeaking()) {
            player.stop();
            mSmartPlayOne.setImageResource(R.mipmap.ic_smart_header_one);
            mSmartPlayThree.setClickable(true);
            mSmartPlayThree.setAlpha(1f);
        } else {
            if (player == null){
                // A new player needs at least one selected sentence.
                if (selected == null || selected.size() == 0){
                    displayInfoDialog("Sentence is not selected");
                    return;
                }
                Answers.getInstance().logCustom(new CustomEvent("MySentences Play Three"));
                player = new MySentencePlayer(getActivity(), selected, 3, new MySentencePlayer.MySentencePlayerProgressListener() {
                    public void onPlayNext(MySentence sentence) {
                        playingIndex = mAdapter.getItems().indexOf(sentence);
                        mListView.smoothScrollToPosition(playingIndex);
                        mAdapter.notifyDataSetChanged();
                    }

                    public void onDone() {
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mSmartPlayOne.setImageResource(R.mipmap.ic_smart_header_one);
                                player = null;
                                playingIndex = -1;
                                mAdapter.notifyDataSetChanged();
                                mSmartPlayThree.setClickable(true);
                                mSmartPlayThree.setAlpha(1f);
                            }
                        });
                    }
                });
            }
            player.play();
            mSmartPlayOne.setImageResource(R.mipmap.ic_smart_stop);
            mSmartPlayThree.setClickable(false);
            mSmartPlayThree.setAlpha(0.3f);
        }
    }

    /**
     * Plays the selected sentences with a repeat count of 5.
     */
    @OnClick(R.id.fmsn_play_three)
    void playThree(){
        // Same as playOnce, but with a repeat count of 5 and the two buttons' roles swapped.
        if (player != null && player.isSpeaking()) {
            player.stop();
            mSmartPlayThree.setImageResource(R.mipmap.ic_smart_header_three);
            mSmartPlayOne.setClickable(true);
            mSmartPlayOne.setAlpha(1f);
        } else {
            if (player == null){
                if (selected == null || selected.size() == 0){
                    displayInfoDialog("Sentence is not selected");
                    return;
                }
                Answers.getInstance().logCustom(new CustomEvent("MySentences Play Five"));
                player = new MySentencePlayer(getActivity(), selected, 5, new MySentencePlayer.MySentencePlayerProgressListener() {
                    public void onPlayNext(MySentence sentence) {
                        playingIndex = mAdapter.getItems().indexOf(sentence);
                        mListView.smoothScrollToPosition(playingIndex);
                        mAdapter.notifyDataSetChanged();
                    }

                    public void onDone() {
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mSmartPlayThree.setImageResource(R.mipmap.ic_smart_header_three);
                                player = null;
                                playingIndex = -1;
                                mAdapter.notifyDataSetChanged();
                                mSmartPlayOne.setClickable(true);
                                mSmartPlayOne.setAlpha(1f);
                            }
                        });
                    }
                });
            }
            player.play();
            mSmartPlayThree.setImageResource(R.mipmap.ic_smart_stop);
            mSmartPlayOne.setClickable(false);
            mSmartPlayOne.setAlpha(0.3f);
        }
    }

    /**
     * Leaves edit mode, clearing all marks; handleBackPressed also calls this.
     */
    @OnClick(R.id.fmsn_edit_done)
    void doneEdit(){
        mMainHeader.setVisibility(View.VISIBLE);
        mEditHeader.setVisibility(View.GONE);
        mEditing = false;
        allSelected = false;
        deletionSelected.clear();
        mAdapter.notifyDataSetChanged();
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.supportInvalidateOptionsMenu();
    }

    /**
     * Shows a confirmation dialog; only the Delete button goes on to deleteAllSelected.
     */
    @OnClick(R.id.fmsn_delete)
    void deleteSelected(){
        View view = Utils.createInfoDialog(getActivity(), "Are you sure to delete?");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setText("Delete");
        okBtn.setTextColor(Color.parseColor("#FFFF1600"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                deleteAllSelected();
            }
        });
        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button cancelBtn = (Button) view.findViewById(R.id.dai_cancel_button);
        cancelBtn.setText("No");
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the target picker to copy the marked sentences, or the whole notebook when
     * allSelected, then leaves edit mode.
     */
    @OnClick(R.id.fmsn_copy_to_other_notebook)
    void copyToOtherNotebook(){
        Intent intent = new Intent(getActivity(), SelectTargetActivity.class);
        intent.putExtra("sentences", deletionSelected);
        intent.putExtra("copy", true);
        intent.putExtra("allSelected", allSelected);
        intent.putExtra("oldNotebook", selectedNotebook);
        startActivity(intent);
        doneEdit();
    }

    /**
     * Same as copy, with the copy flag set to false.
     */
    @OnClick(R.id.fmsn_move_to_other_notebook)
    void moveToOtherNotebook(){
        Intent intent = new Intent(getActivity(), SelectTargetActivity.class);
        intent.putExtra("sentences", deletionSelected);
        intent.putExtra("copy", false);
        intent.putExtra("allSelected", allSelected);
        intent.putExtra("oldNotebook", selectedNotebook);
        startActivity(intent);
        doneEdit();
    }

    /**
     * Reads the select-all checkbox: checked marks every loaded sentence, unchecked clears all
     * marks.
     */
    @OnClick(R.id.fmsn_select)
    void onSelectAll(){
        deletionSelected.clear();
        allSelected = false;
        if (selectAllCb.isChecked()){
            allSelected = true;
            deletionSelected.addAll(mAdapter.getItems());
        }
        mAdapter.notifyDataSetChanged();
        editStatusCheck();
    }
    //endregion

    private void displayInfoDialog(String message){
        // Any error building or showing the dialog is caught and logged, so a detached fragment
        // cannot crash here.
        try{
            View view = Utils.createInfoDialog(getActivity(), message);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Turns both faces by 180 degrees from set start angles and fades them, so the face coming
     * into view turns up from -180 and fades in while the other fades out; the flipped flag
     * records which face is shown.
     */
    private void flip(MySentenceHolder holder, MySentence sentence){
        if (sentence.isFlipped()){
            holder.originalTv.setRotationX(-180f);
            holder.translatedTv.setRotationX(0f);
            holder.originalTv.animate().rotationXBy(180f).alpha(1f);
            holder.translatedTv.animate().rotationXBy(180f).alpha(0f);
            sentence.setFlipped(false);
        } else {
            holder.originalTv.setRotationX(0f);
            holder.translatedTv.setRotationX(-180f);
            holder.translatedTv.animate().rotationXBy(180f).alpha(1f);
            holder.originalTv.animate().rotationXBy(180f).alpha(0f);
            sentence.setFlipped(true);
        }
    }

    /**
     * Keeps the select-all checkbox and allSelected in step with the marks, and enables delete,
     * copy and move only when at least one sentence is marked.
     */
    private void editStatusCheck(){
        selectAllCb.setChecked(false);
        allSelected = false;
        // Everything counts as marked when the two list sizes are equal.
        if (mAdapter.getItems().size() == deletionSelected.size()) {
            selectAllCb.setChecked(true);
            allSelected = true;
        }
        if (deletionSelected.size() == 0){
            deleteIv.setAlpha(0.3f); deleteIv.setClickable(false);
            copyTv.setAlpha(0.3f); copyTv.setClickable(false);
            moveTv.setAlpha(0.3f); moveTv.setClickable(false);
        } else {
            deleteIv.setAlpha(1f); deleteIv.setClickable(true);
            copyTv.setAlpha(1f); copyTv.setClickable(true);
            moveTv.setAlpha(1f); moveTv.setClickable(true);
        }
    }

}
