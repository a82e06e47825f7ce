/*
 * Collects name, city, country and website for a new school, keeps a School object in step with
 * the fields as the user types, and uploads it when the submit image is tapped. Each field gets
 * its own SubmitionWatcher, told apart by a tag. City and country text is stripped to ASCII and
 * single-spaced before being stored, while name and website are stored as typed. After every
 * change checkAvailability enables or dims submit from School.isAvailable. A successful upload
 * swaps the submit image for the confirmation layout and closes the screen two seconds later.
 */
package com.wellanex.onthego.school;

import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;

import java.lang.ref.WeakReference;

public class AddSchoolActivity extends BaseActivity {

    @Bind(R.id.aas_name_edittext)
    EditText nameEt;
    @Bind(R.id.aas_city_edittext)
    EditText cityEt;
    @Bind(R.id.aas_country_edittext)
    EditText countryEt;
    @Bind(R.id.aas_website_edittext)
    EditText websiteEt;
    @Bind(R.id.aas_submit_imageview)
    ImageView submitIv;
    @Bind(R.id.aas_submitted_layout)
    ConstraintLayout submittedLt;

    /**
     * Starts empty and is filled field by field by the watchers, so it only holds what was typed
     * on this screen.
     */
    private School school = new School();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);
        this.setTitle("Submit");

        ButterKnife.bind(this);

        // Submit starts unclickable until a watcher's checkAvailability call finds the school
        // available.
        submitIv.setClickable(false);
        // Tag 0 is name, 1 city, 2 country and 3 website, and afterTextChanged branches on these
        // values.
        nameEt.addTextChangedListener(new SubmitionWatcher(0, this));
        cityEt.addTextChangedListener(new SubmitionWatcher(1, this));
        countryEt.addTextChangedListener(new SubmitionWatcher(2, this));
        websiteEt.addTextChangedListener(new SubmitionWatcher(3, this));
    }

    /**
     * Reacts to edits in one field. For city and country, a cleanup that alters the text rewrites
     * the field, and that rewrite calls afterTextChanged again. The trigger flag marks the second
     * pass so it only restores the cursor instead of cleaning again.
     */
    class SubmitionWatcher implements TextWatcher {
        /**
         * Set when cleanup changed the text, and cleared on the pass that setText causes.
         */
        private boolean trigger = false;
        /**
         * Selection start saved just before setText, restored on the following pass.
         */
        private int cursorPosition = 0;
        private int tag;
        /**
         * Weak, so the watcher held by the view does not by itself keep the activity reachable.
         */
        private WeakReference<AddSchoolActivity> wr;

        public SubmitionWatcher(int tag, AddSchoolActivity act) {
            this.tag = tag;
            wr = new WeakReference<>(act);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (tag == 1 || tag ==2) {
                final EditText et;

                if (tag == 1) {
                    et = wr.get().cityEt;
                } else {
                    et = wr.get().countryEt;
                }

                // This is the pass caused by et.setText below: the text is already clean, so the
                // watcher only restores the cursor and resets the flag.
                if (trigger) {
                    // Posted so the selection is set after the current text change has finished.
                    // Example: typing a non-ASCII character after "ab" saves cursor 3 and the text
                    // becomes "ab" of length 2, so 3 < 2 fails and the cursor goes to the end at
                    // 2.
                    et.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cursorPosition < et.getText().length()) {
                                try {
                                    et.setSelection(cursorPosition);
                                } catch (Exception e) {
                                    Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, et.getText().toString(), e.toString()));
                                }
                            } else if (et.getText().length() > 0) {
                                // Saved position is past the end; move the cursor to the end
                                try {
                                    et.setSelection(et.getText().length());
                                } catch (Exception e) {
                                    Crashlytics.log(String.format("Selection msg: %s, error: %s", et.getText().toString(), e.toString()));
                                }
                            }

                        }
                    });

                    trigger = false;
                    return;
                }

                // Removes every CharacterStyle span over the whole text; spans of other kinds stay
                // in place.
                Object[] spansToRemove = editable.getSpans(0, editable.length(), Object.class);
                for (Object span : spansToRemove) {
                    if (span instanceof CharacterStyle)
                        editable.removeSpan(span);
                }

                // Keep only ASCII characters, then flatten line breaks and repeated spaces
                StringBuilder sb = new StringBuilder();
                // Any char with code 128 or above is dropped and marks the field for rewriting.
                for (int i = 0; i < editable.toString().length(); i++) {
                    char c = editable.charAt(i);
                    if ((int)c < 128) {
                        sb.append(c);
                    } else {
                        trigger = true;
                    }
                }

                String temp = sb.toString();

                if (temp.contains("\n")) {
                    trigger = true;
                    temp = temp.replaceAll("\n", " ");
                }

                if (temp.contains("\r")) {
                    trigger = true;
                    temp = temp.replaceAll("\r", " ");
                }

                // Each replaceAll pass halves a run of spaces, so the loop repeats until none
                // remain: four spaces become two, then one.
                while(temp.contains("  ")) {
                    trigger = true;
                    temp = temp.replaceAll(" {2}", " ");
                }

                // The school gets the cleaned text now, even though the field itself is only
                // rewritten further down.
                if (tag == 1) {
                    wr.get().school.setCity(temp);
                } else if (tag == 2) {
                    wr.get().school.setCountry(temp);
                }

                wr.get().checkAvailability();

                // Rewriting only when something changed keeps setText from looping, because
                // setText calls this watcher again.
                if (trigger) {
                    cursorPosition = et.getSelectionStart();
                    et.setText(temp);
                }
            } else {
                // Name and website are copied as typed, with no cleanup.
                if (tag == 0) {
                    wr.get().school.setName(wr.get().nameEt.getText().toString());
                } else {
                    wr.get().school.setWebsite(wr.get().websiteEt.getText().toString());
                }

                wr.get().checkAvailability();
            }
        }
    }

    /**
     * Shows submit as clickable at full opacity or unclickable at 30% opacity, depending on
     * School.isAvailable.
     */
    private void checkAvailability() {
        if (school.isAvailable()) {
            submitIv.setClickable(true);
            submitIv.setAlpha(1.0f);
        } else {
            submitIv.setClickable(false);
            submitIv.setAlpha(0.3f);
        }
    }

    @OnClick(R.id.aas_submit_imageview)
    void onSubmitClick() {
        // Disabled while the upload runs, and the callback re-enables it whether or not the upload
        // failed.
        submitIv.setAlpha(0.3f);
        submitIv.setClickable(false);

        final WeakReference<AddSchoolActivity> wr = new WeakReference<AddSchoolActivity>(this);

        this.school.upload(this, new School.SchoolProcessedListener() {
            @Override
            public void onDone(boolean hasErr) {
                // The activity may already have been collected when the upload reports back; in
                // that case nothing is updated.
                if (wr.get() == null) {
                    return;
                }

                wr.get().submitIv.setAlpha(1.0f);
                wr.get().submitIv.setClickable(true);

                if (hasErr) {
                    wr.get().showNetworkError();
                } else {
                    wr.get().hideNetworkError();

                    wr.get().submitIv.setVisibility(View.GONE);
                    wr.get().submittedLt.setVisibility(View.VISIBLE);
                    // Keeps the confirmation visible for 2000 ms before finishing, and checks
                    // again that the activity still exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wr.get() == null) {
                                return;
                            }

                            wr.get().finish();
                        }
                    }, 2000);
                }
            }
        });
    }
}
