/*
 * Shows one class's study notes in a list that is filtered by the search field, and lets the user
 * edit, delete, add and share notes. loadNotes fetches notes for the current query through
 * StudyNote.loadNotes and replaces the shown list. It runs on resume, on every search change, and
 * after a successful delete. The editting flag is shared by the menu and every row binding, so
 * each change to it is followed by a menu invalidation and a full adapter refresh. Rows write
 * typed text back into their StudyNote, and Done sends the notes flagged as edited.
 */
package com.wellanex.onthego.otg_class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.utils.Utils;

import java.util.ArrayList;

public class StudyNotesActivity extends BaseActivity {

    /**
     * Read from the "class" intent extra, then passed to each load and to the create-note screen.
     */
    private OTGClass otgClass;

    @Bind(R.id.cs_search_edittext)EditText searchEt;
    @Bind(R.id.asn_studynote_list)RecyclerView mMainList;
    /**
     * Each successful load replaces this list instead of changing it, and the adapter reads it by
     * position.
     */
    private ArrayList<StudyNote> notes;
    private StudyNoteAdapter mAdapter;

    /**
     * Controls which menu is inflated, whether row text is editable, and whether delete icons
     * show. Rows read it only when they are rebound.
     */
    private boolean editting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_notes);

        ButterKnife.bind(this);

        setTitle("Study Notes");

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the search text starts a new load with the whole query, so each
                // keystroke triggers a request.
                loadNotes();
            }
        });

        otgClass = (OTGClass)getIntent().getSerializableExtra("class");
        notes = new ArrayList<>();
        mAdapter = new StudyNoteAdapter();
        // The adapter starts with the empty list; the first rows come from the load in onResume.
        mMainList.setAdapter(mAdapter);
        mMainList.setLayoutManager(new LinearLayoutManager(this));
        editting = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means a note added from the add action appears after returning
        // here.
        loadNotes();
    }

    // Actionbar menu.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // supportInvalidateOptionsMenu re-runs this method, which is how toggling editting swaps
        // the menu.
        getMenuInflater().inflate(editting ? R.menu.menu_study_note_edit : R.menu.menu_study_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.msn_edit) {
            editting = true;
            supportInvalidateOptionsMenu();
            // The refresh is needed so that each row's setNote runs again and enables its field
            // and delete icon.
            mAdapter.notifyDataSetChanged();
        }
        else if (id == R.id.msn_add) {
            Intent intent = new Intent(this, CreateStudyNoteActivity.class);
            intent.putExtra("class", otgClass);
            startActivity(intent);
        }
        else if (id == R.id.msne_done) {
            editting = false;
            // Only notes flagged as edited are sent. Each result only toggles the network error
            // banner; the list is not reloaded.
            for (StudyNote note : notes) {
                if (note.isEditted()) {
                    note.edit(StudyNotesActivity.this, new StudyNote.StudyNoteProcessListener() {
                        @Override
                        public void onDone(boolean success, boolean error) {
                            if (error) showNetworkError();
                            else hideNetworkError();
                        }
                    });
                }
            }
            // The rows are about to be disabled, so the keyboard is hidden from whichever view
            // holds focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focused = getCurrentFocus();
            if (focused != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            supportInvalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }

    // Onclicks.
    @OnClick(R.id.asn_share_imageview)
    void onShareClick() {
        // Each note's text and date are joined, with a blank line between notes. For notes "A"
        // (date d1) and "B" (date d2) the result is "A\nd1\n\nB\nd2". An empty list shares an
        // empty string.
        String text = "";
        for (int i = 0; i < notes.size(); i++) {
            StudyNote note = notes.get(i);
            text += note.getNote() + "\n" + note.getDateString();
            if (i != notes.size() - 1) text += "\n\n";
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    private void loadNotes() {
        // The current search text is sent together with the fixed arguments 0 and 100.
        StudyNote.loadNotes(StudyNotesActivity.this, otgClass, searchEt.getText().toString(), 0, 100, new StudyNote.StudyNoteLoadListener() {
            @Override
            public void onLoaded(ArrayList<StudyNote> newNotes, boolean networkError) {
                // On a network error, or when the result is null, the current list stays on
                // screen.
                if (networkError) showNetworkError();
                else {
                    hideNetworkError();
                    if (newNotes != null) {
                        notes = newNotes;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // Holder.
    class StudyNoteHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.csn_note_textview)EditText noteEt;
        @Bind(R.id.csn_date_textview)TextView dateTv;
        @Bind(R.id.csn_delete_imageview)ImageView deleteIv;

        /**
         * The row's root view; the adapter paints its alternating background on it.
         */
        View container;

        /**
         * The note this row is currently bound to; the text watcher writes into it.
         */
        private StudyNote note;

        public StudyNoteHolder(View itemView) {
            super(itemView);

            container = itemView;
            ButterKnife.bind(this, container);

            noteEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This also fires on the setText call in setNote, so the bound note receives
                    // its own text back.
                    note.setNote(s.toString());
                }
            });

            // Long note lines wrap inside the field instead of scrolling sideways.
            noteEt.setHorizontallyScrolling(false);
        }

        private void setNote(StudyNote studyNote) {
            // Assigned before setText below, so the watcher writes into the new note and not into
            // the row's previous one.
            note = studyNote;

            String query = searchEt.getText().toString();
            SpannableString spannableString = new SpannableString(note.getNote());
            // Highlight every occurrence of each search word in the note.
            if (query.length() > 2) {
                for (String s : query.split(" ")) {
                    if (s.isEmpty()) continue;
                    int startingIndex = note.getNote().toLowerCase().indexOf(s.toLowerCase());
                    while (startingIndex > -1) {
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)), startingIndex, startingIndex + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startingIndex = note.getNote().toLowerCase().indexOf(s.toLowerCase(), startingIndex + 1);
                    }
                }
            }

            noteEt.setText(spannableString);

            dateTv.setText(note.getDateString());

            if (editting) {
                // In edit mode the field is enabled and given multi-line text input in a posted
                // runnable that runs after this bind returns. Otherwise it is disabled at once.
                noteEt.post(new Runnable() {
                    @Override
                    public void run() {
                        noteEt.setEnabled(true);
                        noteEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    }
                });
            }
            else noteEt.setEnabled(false);

            // The delete icon exists in the layout only while editing.
            deleteIv.setVisibility(editting ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.csn_delete_imageview)
        void onDeleteClick() {
            // Confirmation dialog. Its OK button deletes the note, and its cancel button and
            // divider are made visible below.
            View view = Utils.createInfoDialog(StudyNotesActivity.this, "Are you sure?");

            AlertDialog.Builder builder = new AlertDialog.Builder(StudyNotesActivity.this);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button ok = (Button)view.findViewById(R.id.dai_ok_button);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    note.delete(StudyNotesActivity.this, new StudyNote.StudyNoteProcessListener() {
                        @Override
                        public void onDone(boolean success, boolean networkError) {
                            if (networkError) showNetworkError();
                            else {
                                hideNetworkError();
                                // After a successful delete the list is reloaded so the removed
                                // note disappears. A failure without a network error leaves the
                                // list as it is.
                                if (success) loadNotes();
                            }
                        }
                    });
                }
            });

            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button cancel = (Button)view.findViewById(R.id.dai_cancel_button);
            cancel.setVisibility(View.VISIBLE);
            cancel.findViewById(R.id.dai_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    // Adapter.
    class StudyNoteAdapter extends RecyclerView.Adapter<StudyNoteHolder> {

        // Create a new RecyclerView.ViewHolder which will be used to display items of type specified
        // by the argument using a particular layout.
        @Override
        public StudyNoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(StudyNotesActivity.this);
            // The row is inflated against the parent for its layout params, but RecyclerView
            // attaches it itself.
            View itemView = inflater.inflate(R.layout.container_study_note, parent, false);

            return new StudyNoteHolder(itemView);
        }

        // Update the view at a particular position to reflect the item at that position.
        @Override
        public void onBindViewHolder(StudyNoteHolder holder, int position) {
            holder.setNote(notes.get(position));
            // Rows alternate between the two colors by position parity: positions 0 and 2 get the
            // first, positions 1 and 3 the second.
            holder.container.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#FFFFFFFF" : "#FFEFEFF4"));
        }

        @Override
        public int getItemCount() {
            // Because the count follows the current list reference, replacing notes and calling
            // notifyDataSetChanged is enough to show new results.
            return notes.size();
        }
    }
}
