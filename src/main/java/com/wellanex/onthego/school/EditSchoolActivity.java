/*
 * Lets the user edit an existing school passed in the intent extra "school" and uploads the
 * changes. The four fields are prefilled from that School after their watchers are attached, so
 * the prefill goes through the same cleanup and availability check as typing. City and country are
 * stripped to ASCII and single-spaced in place. Unlike the add screen, the watchers never write to
 * the School, which only receives the field texts when submit is tapped. Submit is enabled when
 * name, city and country are non-empty and at least one field differs from the stored values.
 */
package com.wellanex.onthego.school;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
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

public class EditSchoolActivity extends BaseActivity {

    @Bind(R.id.aes_name_edittext)
    EditText nameEt;
    @Bind(R.id.aes_city_edittext)
    EditText cityEt;
    @Bind(R.id.aes_country_edittext)
    EditText countryEt;
    @Bind(R.id.aes_website_edittext)
    EditText websiteEt;
    @Bind(R.id.aes_submit_imageview)
    ImageView submitIv;

    /**
     * Read from the intent and holds the original values until onSubmitClick copies the fields
     * into it.
     */
    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_school);
        this.setTitle("Edit");

        this.school = this.getIntent().getParcelableExtra("school");

        ButterKnife.bind(this);

        // Each watcher is added before its setText so the prefill is cleaned too. Once the website
        // is set, every field matches the school and submit stays disabled, unless cleanup changed
        // city or country.
        submitIv.setClickable(false);
        nameEt.addTextChangedListener(new SubmitionWatcher(0, this));
        nameEt.setText(school.getName());
        cityEt.addTextChangedListener(new SubmitionWatcher(1, this));
        cityEt.setText(school.getCity());
        countryEt.addTextChangedListener(new SubmitionWatcher(2, this));
        countryEt.setText(school.getCountry());
        websiteEt.addTextChangedListener(new SubmitionWatcher(3, this));
        websiteEt.setText(school.getWebsite());
    }

    /**
     * Uses the same two-pass cleanup as the add screen: a change to city or country text calls
     * setText, which re-enters afterTextChanged with trigger set, and that pass only restores the
     * cursor.
     */
    class SubmitionWatcher implements TextWatcher {
        private boolean trigger = false;
        private int cursorPosition = 0;
        private int tag;
        private WeakReference<EditSchoolActivity> wr;

        public SubmitionWatcher(int tag, EditSchoolActivity act) {
            wr = new WeakReference<>(act);
            this.tag = tag;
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

                if (trigger) {
                    // Deferred so the cursor is placed after the text change completes. A saved
                    // position past the new end falls back to the end: cursor 5 in text cut to
                    // length 4 goes to 4.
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

                // Strips CharacterStyle spans across the whole text before the characters are
                // filtered.
                Object[] spansToRemove = editable.getSpans(0, editable.length(), Object.class);
                for (Object span : spansToRemove) {
                    if (span instanceof CharacterStyle)
                        editable.removeSpan(span);
                }

                // Keep only ASCII characters, then flatten line breaks and repeated spaces
                StringBuilder sb = new StringBuilder();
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

                // Repeated because one pass only halves each run of spaces, as when three spaces
                // become two and then one.
                while(temp.contains("  ")) {
                    trigger = true;
                    temp = temp.replaceAll(" {2}", " ");
                }

                // Only the availability check runs here; the cleaned text reaches the School
                // through the field when submit is tapped.
                wr.get().checkAvailability();

                // The field is rewritten only when cleanup changed something, because setText
                // re-runs this watcher.
                if (trigger) {
                    cursorPosition = et.getSelectionStart();
                    et.setText(temp);
                }

            } else {
                // Name and website get no cleanup, only the availability check.
                wr.get().checkAvailability();
            }
        }
    }

    /**
     * Example: with the original name "A", city "B", country "C" and website "d", changing the
     * website to "e" enables submit, while clearing the city disables it whatever else changed.
     */
    private void checkAvailability() {
        if (nameEt.getText().toString().equals("") ||
                cityEt.getText().toString().equals("") ||
                countryEt.getText().toString().equals("") ||
                (nameEt.getText().toString().equals(school.getName()) &&
                 cityEt.getText().toString().equals(school.getCity()) &&
                 countryEt.getText().toString().equals(school.getCountry()) &&
                 websiteEt.getText().toString().equals(school.getWebsite()))) {
            submitIv.setAlpha(0.3f);
            submitIv.setClickable(false);
        } else {
            submitIv.setAlpha(1.0f);
            submitIv.setClickable(true);
        }
    }

    @OnClick(R.id.aes_submit_imageview)
    void onSubmitClick() {
        // Without a school there is nothing to upload, so the screen just closes.
        if (school == null) {
            finish();
            return;
        }

        // The School is updated before the upload, so it holds the edited values whatever the
        // upload's outcome.
        school.setName(nameEt.getText().toString());
        school.setCity(cityEt.getText().toString());
        school.setCountry(countryEt.getText().toString());
        school.setWebsite(websiteEt.getText().toString());

        final WeakReference<EditSchoolActivity> wr = new WeakReference<EditSchoolActivity>(this);

        school.upload(this, new School.SchoolProcessedListener() {
            @Override
            public void onDone(boolean hasErr) {
                // Nothing is done if the activity was collected before the upload reported back.
                if (wr.get() == null) {
                    return;
                }

                if (hasErr) {
                    wr.get().showNetworkError();
                } else {
                    wr.get().hideNetworkError();
                    // RESULT_OK tells the calling screen that the upload succeeded.
                    wr.get().setResult(Activity.RESULT_OK);
                    wr.get().finish();
                }
            }
        });
    }
}
