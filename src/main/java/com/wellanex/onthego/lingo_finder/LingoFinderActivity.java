/*
 * Searches for English example sentences containing a key of up to four words, then shows an
 * optional definition and synonym row above a paged list of selectable sentences. Typing passes
 * through a watcher that strips non-ASCII characters and line breaks. Enter or Search calls
 * searchSentences, whose callback replaces the list, the definition data and the highlight words.
 * Binding the last row calls loadSentences, which appends the next page of 20. searchSentences and
 * loadSentences both check the shared loading flag, so neither starts while a request is running;
 * onCancel resets it. Checked rows collect in selected, which onCopyClick joins, uploads and
 * copies.
 */
package com.wellanex.onthego.lingo_finder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.ColoredUnderlineSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LingoFinderActivity extends BaseActivity {
    @Bind(R.id.alf_logo_container)
    LinearLayout logoCt;
    @Bind(R.id.alf_search_edittext)
    EditText searchEt;
    @Bind(R.id.alf_cancel_search_imageview)
    ImageView cancelSearchIv;
    @Bind(R.id.alf_loading_imageview)
    ImageView loadingIv;

    @Bind(R.id.alf_main_info_cover)
    LinearLayout mainInfoCt;
    @Bind(R.id.alf_info_textview)
    TextView infoTv;

    @Bind(R.id.alf_searched_container)
    LinearLayout searchedCt;
    @Bind(R.id.alf_copy_imageview)
    ImageView copyIv;

    @Bind(R.id.alf_sentence_recyclerview)
    RecyclerView sentenceRv;

    /**
     * Renders an optional definition row followed by one row per entry in finders.
     */
    private LingoFinderAdapter mAdapter;
    /**
     * finders holds the loaded sentences in display order. selected holds the checked ones in the
     * order they were checked, and copy and upload read from it.
     */
    private ArrayList<LingoFinder> finders = new ArrayList<>(),
            selected = new ArrayList<>();
    /**
     * These words are matched case-insensitively and bolded in each sentence. A new search
     * replaces them, while a further page only adds words not already present.
     */
    private ArrayList<String> highlightKeys = new ArrayList<>();
    /**
     * Key of the last accepted search. It is also sent as the upload's search_key and passed as
     * tset when a synonym is tapped.
     */
    private String searchKey;
    /**
     * loading blocks overlapping requests. allLoaded stops paging once a page comes back empty,
     * and each successful new search resets it.
     */
    private boolean loading, allLoaded;

    /**
     * These hold the definition row's data. isDefinitionAvailable shows that row when definition
     * is non-empty or synonyms has entries.
     */
    private String infinitive = "", definition = "";
    private ArrayList<String> synonyms = new ArrayList<>();
    private String synset = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_finder);
        setTitle("");

        // The action bar gets a 150×16 dp logo as its custom view but keeps it hidden. A
        // successful search shows it, and cancel or an empty result hides it again.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setElevation(0);

            ImageView iv = new ImageView(LingoFinderActivity.this);
            iv.setImageResource(R.mipmap.ic_lingo_finder);
            android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(Utils.dpToPx2(LingoFinderActivity.this, 150), Utils.dpToPx2(LingoFinderActivity.this, 16));
            lp.gravity = Gravity.CENTER;
            ab.setCustomView(iv, lp);
            ab.setDisplayShowCustomEnabled(false);
        }

        // Binding must come before the listener setup below, because searchEt and sentenceRv are
        // null until then.
        ButterKnife.bind(this);
        searchEt.addTextChangedListener(new LingoFinderSearchKeyWatcher(LingoFinderActivity.this));
        searchEt.setOnKeyListener(new LingoFinderOnSearchListener());

        //init
        mAdapter = new LingoFinderAdapter();
        sentenceRv.setAdapter(mAdapter);

        SpannableString hint = new SpannableString("Search words (up to 4 words)");
        // "Search words" is 12 characters long, so indices 0–12 take the darker color. The space
        // at index 12 is skipped, and the bracketed limit from index 13 onward takes the lighter
        // color.
        hint.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7B7B7B")), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA7A7A7")), 13, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEt.setHint(hint);

        SpannableString info = new SpannableString("LINGO FINDER\nhelps you to browse sentence examples that will clear up your doubts with English writing");
        // The whole text is colored gray first, then "LINGO FINDER" (indices 0–12) is overridden
        // in black. The two fonts split the title at the space into "LINGO" (0–5) and "FINDER"
        // (6–12).
        info.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7B7B7B")), 0, info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new ForegroundColorSpan(Color.parseColor("#FF000000")), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new TypefaceSpan("MuliExtraBold.ttf"), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.setText(info);

        UserPref pref = new UserPref(LingoFinderActivity.this);
        pref.setLingoFinderSeenInfo(true);
    }

    /**
     * Fetches the next page of 20 sentences, starting at offset finders.size() so results continue
     * where the list ends. It does nothing while a request is running, after an empty page, or
     * when searchKey is empty. A null list in the callback only clears loading, so binding the
     * last row again retries the request.
     */
    private void loadSentences() {
        if(!loading && !allLoaded && !searchKey.equals("")) {
            loading = true;
            WeakReference<LingoFinderActivity> activityWeakReference = new WeakReference<LingoFinderActivity>(LingoFinderActivity.this);
            LingoFinder.loadSentences(LingoFinderActivity.this, searchKey, "", finders.size(), 20, new LingoFinder.OnLingoFinderLoaded() {
                @Override
                public void onLoaded(ArrayList<LingoFinder> list, String keyword, String infinitive, String definition, String pos, ArrayList<String> alt_words, boolean reachedMax) {
                    activityWeakReference.get().loading = false;

                    if(list != null) {
                        activityWeakReference.get().finders.addAll(list);

                        // Each space-separated word of the returned keyword is added at most once,
                        // so repeated pages do not grow the list with duplicates.
                        String[] k = keyword.split(" ");
                        for(int i=0; i<k.length; i++) {
                            if(!activityWeakReference.get().highlightKeys.contains(k[i]))
                                activityWeakReference.get().highlightKeys.add(k[i]);
                        }

                        activityWeakReference.get().mAdapter.notifyDataSetChanged();
                        activityWeakReference.get().allLoaded = list.size() == 0;
                    }
                }
            });
        }
    }

    /**
     * The current searchKey is read before searchSentences can replace it and is passed as tset.
     * The delayed refresh of position 0 redraws the definition row, and the try stops a failure
     * there from crashing the app.
     */
    private void tapped(String word) {
        searchSentences(word, searchKey);

        WeakReference<LingoFinderActivity> activityWeakReference = new WeakReference<LingoFinderActivity>(LingoFinderActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    activityWeakReference.get().mAdapter.notifyItemChanged(0);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, 900);
    }

    /**
     * A single word needs at least 4 characters: "cat" is rejected and "cats" passes. A key with a
     * space skips that length check but may have at most 4 words, so "a b c d e" splits into 5 and
     * is rejected. While another request is running the call does nothing, and a new search always
     * starts from offset 0.
     */
    private void searchSentences(String key, String tset) {
        if(!(key.contains(" ")) && key.length() < 4) {
            Utils.createAlert(LingoFinderActivity.this, "Minimum of 4 characters are required");
        } else if(key.split(" ").length > 4){
            Utils.createAlert(LingoFinderActivity.this, "Maximum of 4 words are allowed");
        } else if(!loading) {
            loading = true;
            // The loading animation is shown through Glide. The callback clears it with
            // setImageBitmap(null) and hides the view.
            Glide.with(LingoFinderActivity.this)
                    .load(R.drawable.lingo_finder_loading)
                    .into(loadingIv);
            loadingIv.setVisibility(View.VISIBLE);

            mainInfoCt.setVisibility(View.GONE);
            cancelSearchIv.setVisibility(View.VISIBLE);

            // searchKey changes only after the key passes validation and no other request is
            // running.
            searchKey = key;
            WeakReference<LingoFinderActivity> activityWeakReference = new WeakReference<LingoFinderActivity>(LingoFinderActivity.this);
            LingoFinder.loadSentences(LingoFinderActivity.this, searchKey, tset, 0, 20, new LingoFinder.OnLingoFinderLoaded() {
                @Override
                public void onLoaded(ArrayList<LingoFinder> list, String keyword, String inf, String def, String pos, ArrayList<String> alt_words, boolean reachedMax) {
                    activityWeakReference.get().loading = false;

                    activityWeakReference.get().loadingIv.setImageBitmap(null);
                    activityWeakReference.get().loadingIv.setVisibility(View.GONE);

                    // A non-empty result switches to the results layout. Null or empty restores
                    // the info screen and shows an alert.
                    if(list != null && list.size() > 0) {
                        activityWeakReference.get().logoCt.setVisibility(View.GONE);
                        try {
                            getSupportActionBar().setDisplayShowCustomEnabled(true);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        activityWeakReference.get().searchedCt.setVisibility(View.VISIBLE);
                        activityWeakReference.get().copyIv.setVisibility(View.GONE);

                        // Paging restarts for the new key, so an earlier empty page no longer
                        // blocks loadSentences.
                        activityWeakReference.get().allLoaded = false;

                        activityWeakReference.get().definition = def;
                        activityWeakReference.get().synonyms = alt_words;
                        activityWeakReference.get().synset = pos;
                        activityWeakReference.get().infinitive = inf;

                        // Selections refer to the old list, so they are dropped before finders is
                        // replaced.
                        activityWeakReference.get().selected.clear();

                        String[] k = keyword.split(" ");
                        activityWeakReference.get().highlightKeys.clear();
                        for(int i=0; i<k.length; i++) {
                            activityWeakReference.get().highlightKeys.add(k[i]);
                        }

                        // The callback's list object itself becomes finders, so later pages from
                        // loadSentences are appended to it.
                        activityWeakReference.get().finders = list;
                        activityWeakReference.get().sentenceRv.setVisibility(View.VISIBLE);
                        activityWeakReference.get().mAdapter.notifyDataSetChanged();

                        // The scroll is posted so it runs after the RecyclerView has handled the
                        // data change.
                        activityWeakReference.get().sentenceRv.post(new Runnable() {
                            @Override
                            public void run() {
                                activityWeakReference.get().sentenceRv.smoothScrollToPosition(0);
                            }
                        });
                    } else {
                        activityWeakReference.get().mainInfoCt.setVisibility(View.VISIBLE);

                        activityWeakReference.get().copyIv.setVisibility(View.GONE);
                        activityWeakReference.get().sentenceRv.setVisibility(View.GONE);
                        activityWeakReference.get().logoCt.setVisibility(View.VISIBLE);

                        // Emptying definition and synonyms makes isDefinitionAvailable false,
                        // which removes the definition row.
                        activityWeakReference.get().definition = "";
                        activityWeakReference.get().synset = "";
                        activityWeakReference.get().synonyms.clear();

                        try {
                            getSupportActionBar().setDisplayShowCustomEnabled(false);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        activityWeakReference.get().cancelSearchIv.setVisibility(View.GONE);
                        activityWeakReference.get().searchedCt.setVisibility(View.GONE);

                        Utils.createAlert(activityWeakReference.get(), "Result Not Found");
                    }
                }
            });
        }
    }

    /**
     * The button switches to the copied icon at 78 dp wide and stays unclickable until
     * onCheckChange restores it at 62 dp.
     */
    @OnClick(R.id.alf_copy_imageview)
    void onCopyClick() {
        copyIv.setImageResource(R.mipmap.ic_finder_copied);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)copyIv.getLayoutParams();
        lp.width = Utils.dpToPx2(LingoFinderActivity.this, 78);
        copyIv.setLayoutParams(lp);
        copyIv.setClickable(false);

        //upload copy history
        StringBuilder sb = new StringBuilder();
        // A newline goes before every sentence except the first, so two selections "A" and "B"
        // give "A\nB".
        for(LingoFinder find : selected) {
            if (!sb.toString().equals("")) {
                sb.append("\n");
            }
            sb.append(find.getSentence());
        }
        // The upload reads selected, so it has to run before the clear below. The clipboard text
        // is already held in sb.
        uploadCopyHistory(selected);

        //clear
        selected.clear();
        // Rebinding unchecks every row. onCheckChange ignores these programmatic changes.
        mAdapter.notifyDataSetChanged();

        //copy
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(LingoFinderActivity.this.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("lingo finder", sb.toString());
            clipboard.setPrimaryClip(clip);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the search key, each sentence and the parameters from Macros.createParams
     * asynchronously. OTGJsonHttpResponseHandler handles the response.
     */
    private void uploadCopyHistory(ArrayList<LingoFinder> list) {
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(LingoFinderActivity.this);
        params.put("search_key", searchKey);

        for(LingoFinder find : list) {
            // add keeps every sentence under the repeated sentences[] key, whereas put would keep
            // a single value.
            params.add("sentences[]", find.getSentence());
        }

        client.post("https://api.example:5000/sentence/copy", params, new OTGJsonHttpResponseHandler());
    }

    /**
     * When no request is running, only the field is cleared and the current results stay on
     * screen.
     */
    @OnClick(R.id.alf_cancel_search_imageview)
    void onCancel() {
        cancelSearchIv.setVisibility(View.GONE);
        searchEt.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                imm.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(loading) {
            loading = false;
            LingoFinder.cancelLoads();

            try {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            } catch(Exception e) {
                e.printStackTrace();
            }

            logoCt.setVisibility(View.VISIBLE);
            mainInfoCt.setVisibility(View.VISIBLE);
            searchedCt.setVisibility(View.GONE);

            loadingIv.setImageBitmap(null);
            loadingIv.setVisibility(View.GONE);

            copyIv.setVisibility(View.GONE);
            sentenceRv.setVisibility(View.GONE);
        }
    }

    /**
     * Normalizes the search text after each edit: it removes character styles, drops characters
     * with code 128 or more, turns \n and \r into spaces and collapses runs of spaces. If anything
     * changed, setText writes the result back, which calls afterTextChanged again. trigger marks
     * that nested call, which only restores the cursor and resets the flag.
     */
    class LingoFinderSearchKeyWatcher implements TextWatcher {
        private boolean trigger = false;
        /**
         * The selection start is saved before setText, because replacing the text moves the
         * cursor.
         */
        private int cursorPosition = 0;
        private LingoFinderActivity activity;

        public LingoFinderSearchKeyWatcher(LingoFinderActivity a) {
            activity = a;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if(trigger) {
                activity.searchEt.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved position can exceed the shortened text. For example, typing a
                        // second space after "a " leaves the cursor at 3, but the result "a " has
                        // length 2, so the cursor goes to the end at 2. Posting lets setText
                        // finish before the selection is set.
                        if(cursorPosition < activity.searchEt.getText().length()) {
                            try {
                                activity.searchEt.setSelection(cursorPosition);
                            } catch(Exception e) {
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, activity.searchEt.getText().toString(), e.toString()));
                            }
                        } else if(activity.searchEt.getText().length() > 0) {
                            try {
                                activity.searchEt.setSelection(activity.searchEt.getText().length());
                            } catch(Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", activity.searchEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                trigger = false;
                return;
            }

            // Character styles are removed in place. This alone sets no trigger and causes no
            // rewrite.
            Object[] spans = s.getSpans(0, s.length(), Object.class);
            for(Object span : spans) {
                if(span instanceof CharacterStyle)
                    s.removeSpan(span);
            }

            StringBuilder sb = new StringBuilder();
            for(int i=0; i<s.toString().length(); i++) {
                char c = s.charAt(i);
                int code = (int) c;

                if(code >= 128) {
                    //non-ASCII character is dropped
                    trigger = true;
                } else {
                    //ASCII character is kept
                    sb.append(c);
                }
            }

            //delete next line char
            String result = sb.toString();

            if(result.contains("\n")) {
                trigger = true;
                result = result.replaceAll("\n", " ");
            }

            if(result.contains("\r")) {
                trigger = true;
                result = result.replaceAll("\r", " ");
            }

            // replaceAll works on non-overlapping pairs, so three spaces become two in one pass.
            // The loop repeats until only single spaces remain.
            while(result.contains("  ")) {
                trigger = true;
                result = result.replaceAll(" {2}", " ");
            }

            // Only a changed string is written back, which ends the chain of nested watcher calls.
            if(trigger) {
                cursorPosition = activity.searchEt.getSelectionStart();
                activity.searchEt.setText(result);
            }
        }
    }

    /**
     * Acts only on key-down of Search or Enter: it hides the keyboard and searches the trimmed
     * text with an empty tset. It always returns false, so the key event is never consumed.
     */
    class LingoFinderOnSearchListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        String key = searchEt.getText().toString().trim();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

                        //search
                        searchSentences(key, "");
                        break;
                }
            }
            return false;
        }
    }

    /**
     * One selectable sentence row. setSentence fills it and mirrors the checked state from
     * selected, and both the box and its container toggle membership through onCheckChange.
     */
    class LingoFinderHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.clf_sentence_textview)
        TextView sentenceTv;
        @Bind(R.id.clf_checkbox)
        CheckBox checkBox;

        /**
         * Set by a container tap so that the toggle that follows counts as a user action.
         */
        private boolean pressed = false;
        private LingoFinder sentence;

        public LingoFinderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(LingoFinderHolder.this, itemView);
        }

        private void setSentence(LingoFinder finder) {
            sentence = finder;
            String str = finder.getSentence();

            SpannableString sentence = new SpannableString(str);
            String tmp = str.toLowerCase();
            for(String key : highlightKeys) {
                // The cheap contains check avoids compiling a pattern for keys that do not appear
                // in the sentence.
                if(tmp.contains(key.toLowerCase())) {
                    Pattern pattern = Pattern.compile(String.format("(^| |[^A-Za-z])%s($| |[^A-Za-z])", Pattern.quote(key.toLowerCase())));
                    Matcher matcher = pattern.matcher(tmp);
                    while(matcher.find()) {
                        sentence.setSpan(new TypefaceSpan("MuliBold.ttf"), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sentence.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            sentenceTv.setText(sentence);
            // setChecked fires onCheckChange, but the box is not pressed and pressed is false, so
            // the selection is left unchanged.
            checkBox.setChecked(selected.contains(finder));
        }

        @OnClick(R.id.clf_checkbox_container)
        void onContainerClick() {
            pressed = true;
            checkBox.toggle();
        }

        @OnCheckedChanged(R.id.clf_checkbox)
        void onCheckChange() {
            // Only real taps change the selection: isPressed covers touches on the box itself, and
            // pressed covers container taps.
            if(checkBox.isPressed() || pressed) {
                if(selected.contains(sentence)) {
                    selected.remove(sentence);
                } else {
                    selected.add(sentence);
                }
                pressed = false;

                mAdapter.notifyDataSetChanged();

                // Any selection resets the copy button to its copy icon at 62 dp and makes it
                // clickable again, undoing the copied state. With no selection the button is
                // INVISIBLE rather than GONE, so it keeps its space.
                if(selected.size() > 0) {
                    copyIv.setVisibility(View.VISIBLE);
                    copyIv.setImageResource(R.mipmap.ic_finder_copy);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)copyIv.getLayoutParams();
                    lp.width = Utils.dpToPx2(LingoFinderActivity.this, 62);
                    copyIv.setLayoutParams(lp);
                    copyIv.setClickable(true);
                } else {
                    copyIv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * View type 0 is the definition row, used only at position 0, and type 1 is a sentence row.
     */
    class LingoFinderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0) {
                View vi = LayoutInflater.from(LingoFinderActivity.this).inflate(R.layout.container_lingo_definition, parent, false);
                return new LingoDefinitionHolder(vi);
            }

            View vi = LayoutInflater.from(LingoFinderActivity.this).inflate(R.layout.container_lingo_finder, parent, false);
            return new LingoFinderHolder(vi);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // With the definition row present, positions shift by one: position 5 shows
            // finders.get(4).
            if(isDefinitionAvailable()) {
                if (position == 0) {
                    LingoDefinitionHolder holder2 = (LingoDefinitionHolder) holder;
                    holder2.setData();
                    return;
                } else {
                    position--;
                }
            }

            LingoFinderHolder holder1 = (LingoFinderHolder) holder;
            holder1.setSentence(finders.get(position));

            // Binding the last loaded sentence requests the next page. With a definition row and
            // 20 sentences, position 20 maps to index 19 and calls loadSentences, whose own checks
            // stop repeat requests.
            if(!allLoaded && position == finders.size() - 1) {
                loadSentences();
            }
        }

        @Override
        public int getItemCount() {
            return (isDefinitionAvailable() ? 1 : 0) + finders.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(isDefinitionAvailable()) {
                if(position == 0) {
                    return 0;
                }
            }

            return 1;
        }
    }

    /**
     * Either a definition or at least one synonym is enough to reserve position 0.
     */
    private boolean isDefinitionAvailable() {
        return (!definition.equals("") || synonyms.size() > 0);
    }

    class LingoDefinitionHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cld_definition_header_textview)
        TextView definitionHeaerTv;
        @Bind(R.id.cld_definition_textview)
        TextView definitionTv;
        @Bind(R.id.cld_interim_margin)
        View margin;
        @Bind(R.id.cld_synonyms_header_textview)
        TextView synonymsHeaderTv;
        @Bind(R.id.cld_synonyms_textview)
        TextView synonymsTv;

        public LingoDefinitionHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(LingoDefinitionHolder.this, itemView);
            // The ClickableSpans added in setData only receive taps with LinkMovementMethod set.
            synonymsTv.setMovementMethod(new LinkMovementMethod());
        }

        /**
         * Each section is hidden when it is empty. The margin is hidden in either empty branch and
         * shown at the end only when both sections have content.
         */
        private void setData() {
            if(definition.equals("")) {
                definitionTv.setText("");
                definitionHeaerTv.setVisibility(View.GONE);
                definitionTv.setVisibility(View.GONE);
                margin.setVisibility(View.GONE);
            } else {
                // The text reads infinitive, then two spaces and the synset if present, then two
                // spaces and the definition, each in its own font.
                SpannableString infinitiveSpan = new SpannableString(infinitive);
                infinitiveSpan.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, infinitiveSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                definitionTv.setText(infinitiveSpan);

                if(!synset.equals("")) {
                    SpannableString synsetSpan = new SpannableString("  " + synset);
                    synsetSpan.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, synsetSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    synsetSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF17A198")), 0, synsetSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    definitionTv.append(synsetSpan);
                }

                SpannableString definitionSpan = new SpannableString("  " + definition);
                definitionSpan.setSpan(new TypefaceSpan("MuliItalic.ttf"), 0, definitionSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                definitionTv.append(definitionSpan);

                definitionHeaerTv.setVisibility(View.VISIBLE);
                definitionTv.setVisibility(View.VISIBLE);
            }

            if(synonyms.size() == 0) {
                synonymsTv.setText("");
                synonymsHeaderTv.setVisibility(View.GONE);
                synonymsTv.setVisibility(View.GONE);
                margin.setVisibility(View.GONE);
            } else {
                synonymsTv.setText("");

                WeakReference<LingoFinderActivity> activityWEak = new WeakReference<LingoFinderActivity>(LingoFinderActivity.this);
                WeakReference<LingoDefinitionHolder> holderWeak = new WeakReference<LingoDefinitionHolder>(LingoDefinitionHolder.this);

                for(final String synonym : synonyms) {
                    // Synonyms are separated by three spaces, with none before the first.
                    if(!synonymsTv.getText().toString().equals("")) {
                        synonymsTv.append("   ");
                    }

                    //only phrases of up to 4 words or single words of at least 4 characters are searchable
                    if((synonym.contains(" ") && synonym.split(" ").length < 5) || (!synonym.contains(" ") && synonym.length() > 3)) {
                        // These limits match the checks in searchSentences, so a tapped synonym is
                        // never rejected by them.
                        SpannableString tmp = new SpannableString(synonym);
                        tmp.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                try {
                                    // Grays the first occurrence of the synonym in the text so the
                                    // tap is visible before the search starts. Any failure,
                                    // including the cast, is caught below.
                                    SpannableStringBuilder tmp = (SpannableStringBuilder)holderWeak.get().synonymsTv.getText();
                                    int startIndex = holderWeak.get().synonymsTv.getText().toString().indexOf(synonym);
                                    tmp.setSpan(new ForegroundColorSpan(Color.LTGRAY), startIndex, startIndex + synonym.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    holderWeak.get().synonymsTv.setText(tmp);

                                    // After 100 ms the synonym goes into the search field, where
                                    // the watcher normalizes it. tapped then searches it with the
                                    // current key as tset.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activityWEak.get().searchEt.setText(synonym);
                                            activityWEak.get().tapped(synonym);
                                        }
                                    }, 100);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLACK);
                                ds.setUnderlineText(false);
                            }
                        }, 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tmp.setSpan(new ColoredUnderlineSpan(Color.parseColor("#FF59A500")), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tmp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        synonymsTv.append(tmp);
                    } else {
                        synonymsTv.append(synonym);
                    }
                }

                synonymsHeaderTv.setVisibility(View.VISIBLE);
                synonymsTv.setVisibility(View.VISIBLE);
            }

            if(!definition.equals("") && synonyms.size() > 0) {
                margin.setVisibility(View.VISIBLE);
            }
        }
    }
}
