/*
 * Lets the user write a study note for the class passed in the "class" extra and post it. Each
 * text change invalidates the options menu, so onCreateOptionsMenu rebuilds it and inflates the
 * done item only while the note is non-empty. Choosing done sends the text through
 * StudyNote.createNote. The screen closes only when that call reports success without a network
 * error.
 */
package com.wellanex.onthego.otg_class;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;

public class CreateStudyNoteActivity extends BaseActivity {
    @Bind(R.id.acsn_note_edittext)
    EditText noteEt;

    private OTGClass otgClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_study_note);

        ButterKnife.bind(this);

        otgClass = (OTGClass) getIntent().getSerializableExtra("class");

        noteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilding the menu on every change makes the done item appear after the first
                // character and disappear once the text is cleared.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // An empty note gets no menu items at all, so done cannot be chosen with nothing typed;
        // whitespace alone still counts as text.
        if (!noteEt.getText().toString().equals("")) {
            inflater.inflate(R.menu.menu_study_note_edit, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.msne_done) {
            String text = noteEt.getText().toString();
            StudyNote.createNote(this, otgClass, text, new StudyNote.StudyNoteProcessListener() {
                @Override
                public void onDone(boolean success, boolean hasError) {
                    // A network error keeps the screen open with the error shown. A reported
                    // failure without an error clears any shown error and also keeps the screen
                    // open.
                    if (hasError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (success) {
                            finish();
                        }
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }
}
