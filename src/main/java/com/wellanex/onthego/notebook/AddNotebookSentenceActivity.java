/*
 * Screen for entering a notebook's expressions, each an English original plus a translation, and
 * uploading the notebook. When not editing, onCreate replaces the notebook's sentences with one
 * blank sentence. A sectioned RecyclerView shows one section per sentence plus a final add-more
 * section. The holders edit the shared notebook's sentence list in place and call
 * supportInvalidateOptionsMenu after each change, so the Done item is inflated only when every
 * sentence has both texts. Done rejects non-ASCII originals, then uploads; on success it returns
 * RESULT_OK and finishes.
 */
package com.wellanex.onthego.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.DotProgressView;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNotebookSentenceActivity extends BaseActivity {

    /**
     * Shared by the adapter and every holder; their edits change its sentence list in place, and
     * upload sends that list.
     */
    private Notebook notebook;
    private SentenceAdapter mAdapter;
    @Bind(R.id.aans_sentences_recyclerview)
    RecyclerView mainRv;

    /**
     * True from the Done tap until the upload callback runs; onPrepareOptionsMenu disables the
     * Done item while it is set.
     */
    private boolean uploading;
    /**
     * When true, the notebook's existing sentences are kept for editing; otherwise they are
     * replaced by one blank sentence.
     */
    private boolean editting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notebook_sentence);
        setTitle("Add Expressions");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must follow setContentView so that mainRv can be found; the generated binder throws if
        // the RecyclerView is missing.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The notebook extra is used without a null check, so callers must supply it.
        notebook = (Notebook) intent.getSerializableExtra("notebook");
        editting = intent.getBooleanExtra("editting",false);
        // A new notebook starts with one blank sentence, so the list shows a single entry row
        // above the add-more row.
        if(!editting) {
            ArrayList<MySentence> sentences = new ArrayList<>();
            sentences.add(new MySentence());
            notebook.setSentences(sentences);
        }

        mAdapter = new SentenceAdapter();
        mainRv.setAdapter(mAdapter);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
        uploading = false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Done is offered only if every sentence has non-empty original and translated text. A
        // single blank field hides it, and an empty sentence list passes the loop and shows it.
        boolean validSentences = true;
        for (MySentence sentence : notebook.getSentences()) {
            if (sentence.getOriginal().equals("") || sentence.getTranslated().equals("")) {
                validSentences = false;
                break;
            }
        }
        if (validSentences)
            inflater.inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        } else if(id == R.id.mld_done) {
            // Matches any character outside ASCII. A right single quotation mark is first turned
            // into an apostrophe, so a curly apostrophe passes while other non-ASCII characters
            // block the upload. Only the checked copy changes; the stored text keeps the curly
            // mark.
            Pattern p = Pattern.compile("[^\\p{ASCII}]");
            boolean noNonAscii = true;
            for (MySentence s : notebook.getSentences()) {
                Matcher m = p.matcher(s.getOriginal().replace("’","'"));
                boolean b = m.find();
                if (b) {
                    noNonAscii = false;
                    break;
                }
            }
            if (!noNonAscii)
                Utils.createAlert(this, "Please enter only English in the English text field.");
            else {
                // Set before the menu is rebuilt, so onPrepareOptionsMenu disables Done while the
                // upload runs.
                uploading = true;
                supportInvalidateOptionsMenu();
                // The upload starts in a later main-thread message, after this menu callback
                // returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notebook.upload(AddNotebookSentenceActivity.this,
                            new Notebook.NotebookUploaded() {
                                @Override
                                public void onDone(boolean uploaded, final boolean error) {
                                    // runOnUiThread keeps the flag reset, the menu refresh and
                                    // finish on the main thread, whichever thread delivers the
                                    // callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploading = false;
                                            supportInvalidateOptionsMenu();
                                            // On error the screen stays open and Done is
                                            // re-enabled, so the user can try again. The uploaded
                                            // flag is not consulted.
                                            if (error)
                                                showNetworkError();
                                            else {
                                                hideNetworkError();
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        );
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes Done is the first menu item; if the menu has no items, getItem(0) throws and the
        // exception is only printed.
        if (uploading) {
            try {
                menu.getItem(0).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning true keeps the menu shown.
        return true;
    }

    /**
     * Header row above each sentence except the first, so the first sentence has no remove icon.
     */
    public class ExpressionHeader extends RecyclerView.ViewHolder {

        /**
         * Section number stored at bind time; it equals the sentence's list position because
         * section s shows sentence s.
         */
        private int index;

        public ExpressionHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ((ImageView)itemView.findViewById(R.id.cnh_remove_imageview)).setColorFilter(Color.parseColor("#FF5F5E5F"));
        }

        @OnClick(R.id.cnh_remove_imageview)
        void onRemoveClick() {
            // Removes the sentence at the index from the last bind. notifyDataSetChanged then
            // rebinds every row, so header indexes match the shortened list. With three sentences,
            // removing from section 2 leaves sections 0–1 plus the add-more section 2.
            notebook.getSentences().remove(index);
            mAdapter.notifyDataSetChanged();
        }
    }

    public class AddMoreHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cams_add_imageview)
        ImageView addIv;

        public AddMoreHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            addIv.setColorFilter(Color.parseColor("#FF06ACEE"));
        }

        @OnClick(R.id.cams_add_container)
        void onAddMoreClick() {
            // Appends a blank sentence, which adds a section with header and entry rows just above
            // the add-more row.
            notebook.getSentences().add(new MySentence());
            mAdapter.notifyDataSetChanged();
        }
    }

    public class SentenceHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cens_sentence_edittext)
        EditText sentenceEt;

        @Bind(R.id.cens_translation_edittext)
        EditText translationEt;

        @Bind(R.id.cens_progress)
        DotProgressView progressView;

        /**
         * The model this holder edits; holders are recycled, so the watchers write into whichever
         * sentence was bound last.
         */
        private MySentence sentence;

        public SentenceHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            // Copies each edit into the model and rebuilds the menu, so Done appears or disappears
            // as fields fill or empty.
            sentenceEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable e) {
                    sentence.setOriginal(e.toString());
                    supportInvalidateOptionsMenu();
                }
            });

            translationEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable e) {
                    sentence.setTranslated(e.toString());
                    supportInvalidateOptionsMenu();
                }
            });
        }

        /**
         * The field is reassigned before setText because setText fires the watchers. They then
         * write the same values into the new sentence instead of overwriting the previously bound
         * one.
         */
        public void setSentence(MySentence sentence) {
            this.sentence = sentence;
            sentenceEt.setText(sentence.getOriginal());
            translationEt.setText(sentence.getTranslated());
        }

        @OnFocusChange(R.id.cens_sentence_edittext)
        void onQuestionEnglishTyped(boolean hasFocus) {
            // Leaving the original field retranslates it. Clearing the translation field also
            // clears the model's translation through the watcher, so Done hides until the result
            // arrives and the result then fills the field, if the holder still shows that sentence.
            if(!hasFocus) {
                progressView.setVisibility(View.VISIBLE);
                progressView.animateProgress();
                translationEt.setText("");
                // Captures the sentence being translated, since the holder may be rebound to
                // another sentence before the callback arrives.
                final MySentence translating = sentence;
                translating.translate(AddNotebookSentenceActivity.this, new GlassNote.OnGlassNoteTranslated() {
                    @Override
                    public void onDone(boolean translated, boolean error) {
                        // The progress view is hidden on every outcome, including errors.
                        progressView.setVisibility(View.GONE);
                        if(error)
                            showNetworkError();
                        else {
                            hideNetworkError();
                            if(translated) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sentence == translating)
                                            translationEt.setText(translating.getTranslated());
                                        // The menu is rebuilt even when the holder has moved on,
                                        // since the model's translation has changed.
                                        supportInvalidateOptionsMenu();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps sentences to sections: section s shows sentence s, and one extra last section holds the
     * add-more row. View type 0 is a sentence entry, 1 add-more and 2 a header. With two sentences
     * there are three sections. Section 0 is one entry, section 1 is a header then an entry, and
     * section 2 is the add-more row.
     */
    class SentenceAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, AddNotebookSentenceActivity> {

        public SentenceAdapter() {
            super(AddNotebookSentenceActivity.this);
            registerViewForViewType(0, R.layout.container_edit_notebook_sentence, SentenceHolder.class);
            registerViewForViewType(1, R.layout.container_add_more_sentence, AddMoreHolder.class);
            registerViewForViewType(2, R.layout.container_notebook_header, ExpressionHeader.class);
        }

        @Override
        public int numberOfSections() {
            // Plus one for the add-more section, so an empty list still shows that row.
            return notebook.getSentences().size() + 1;
        }

        @Override
        public int numberOfRows(int section) {
            if(section == numberOfSections() -1)
                return 1;
            if(section == 0)
                return 1;
            return 2;
        }

        @Override
        public int getItemViewType(int section, int row) {
            // Checked before section 0, so with no sentences section 0 is the add-more row rather
            // than an entry.
            if(section == numberOfSections()-1)
                return 1;
            // Section 0 has only row 0, so it is an entry with no header. In other sections row 1
            // is the entry.
            if(section == 0 || row == 1)
                return 0;
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int section, int row) {
            // Entry rows get the sentence at their section number; header rows store that number
            // for removal, and the add-more row needs no data.
            if(section == 0 || row == 1)
                ((SentenceHolder) viewHolder).setSentence(notebook.getSentences().get(section));
            else if(row == 0 && section != numberOfSections()-1) {
                ((ExpressionHeader)viewHolder).index = section;
            }
        }
    }

}
