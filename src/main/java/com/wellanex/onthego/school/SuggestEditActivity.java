/*
 * Edits a school's name, city, country and website, prefilled from the school passed under the
 * "school" extra, and posts them as a suggestion. A watcher on each field calls checkAvailability,
 * which enables the submit image only when name, city and country are nonempty and some field
 * differs from the school's values. The city and country watchers also rewrite their text to ASCII
 * with single spaces and no line breaks. A successful post replaces the submit image with a
 * confirmation layout and finishes with RESULT_OK two seconds later; a failure re-checks the
 * button and shows a network error.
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
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SuggestEditActivity extends BaseActivity {
    @Bind(R.id.ase_name_edittext)
    EditText nameEt;
    @Bind(R.id.ase_city_edittext)
    EditText cityEt;
    @Bind(R.id.ase_country_edittext)
    EditText countryEt;
    @Bind(R.id.ase_website_edittext)
    EditText websiteEt;
    @Bind(R.id.ase_submit_imageview)
    ImageView submitIv;
    @Bind(R.id.ase_submitted_layout)
    ConstraintLayout submittedLt;

    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggest_edit);
        setTitle("Suggest");

        school = getIntent().getParcelableExtra("school");

        ButterKnife.bind(this);
        // Starts disabled; the setText calls below run the watchers, which keep it disabled
        // because the fields then match the school.
        submitIv.setClickable(false);

        // Each watcher is added before its field is filled, so the prefilled value also passes
        // through it, including the cleanup for city and country.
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
     * Disabled (alpha 0.3, not clickable) when name, city or country is empty, or when all four
     * fields equal the school's values; website may be empty. Example: changing only the website
     * enables submit as long as the other three fields are filled.
     */
    private void checkAvailability() {
        if (nameEt.getText().toString().equals("") || cityEt.getText().toString().equals("") || countryEt.getText().toString().equals("") ||
                (nameEt.getText().toString().equals(school.getName()) && cityEt.getText().toString().equals(school.getCity()) &&
                        countryEt.getText().toString().equals(school.getCountry()) && websiteEt.getText().toString().equals(school.getWebsite()))
                ) {
            submitIv.setAlpha(0.3f);
            submitIv.setClickable(false);
        } else {
            submitIv.setAlpha(1f);
            submitIv.setClickable(true);
        }
    }

    class SubmitionWatcher implements TextWatcher {
        /**
         * 0 is name, 1 city, 2 country and 3 website; only 1 and 2 get text cleanup.
         */
        int tag;
        private WeakReference<SuggestEditActivity> wr;
        /**
         * Set when a pass rewrites the text, so the afterTextChanged caused by that setText is
         * treated as the cursor-restoring pass instead of being cleaned again.
         */
        private boolean trigger = false;
        /**
         * Selection start saved before the rewrite and re-applied afterwards.
         */
        private int cursorPosition = 0;

        public SubmitionWatcher(int tag, SuggestEditActivity suggestEditActivity) {
            this.tag = tag;
            wr = new WeakReference<>(suggestEditActivity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (tag == 1 || tag == 2) {
                final EditText et;
                if (tag == 1) {
                    et = wr.get().cityEt;
                } else {
                    et = wr.get().countryEt;
                }

                // Second pass after the cleaned text was set: restore the cursor
                if (trigger) {
                    et.post(new Runnable() {
                        @Override
                        public void run() {
                            // A saved position at or past the new end puts the cursor at the end
                            // instead, and an empty field gets no selection. Example: cursor 5 in
                            // "ab  cd" (length 6) becomes "ab cd" (length 5), so the cursor goes
                            // to the end, 5.
                            if (cursorPosition < et.getText().length()) {
                                try {
                                    et.setSelection(cursorPosition);
                                } catch (Exception e) {
                                    Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s",
                                            cursorPosition,
                                            et.getText().toString(),
                                            e.toString()
                                    ));
                                }
                            } else {
                                if (et.getText().length() > 0) {
                                    try {
                                        et.setSelection(et.getText().length());
                                    } catch (Exception e) {
                                        Crashlytics.log(String.format("Selection msg: %s, error: %s",
                                                et.getText().toString(),
                                                e.toString()
                                        ));
                                    }
                                }
                            }
                        }
                    });
                    // Cleared before returning so the next user edit is cleaned again.
                    trigger = false;
                    return;
                }

                // Removes every CharacterStyle span from the edited text in place; spans of other
                // types stay.
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                for (Object span : spans) {
                    if (span instanceof CharacterStyle)
                        s.removeSpan(span);
                }

                // Keep only ASCII characters, turn line breaks into spaces and collapse repeated spaces
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < s.toString().length(); i++) {
                    char c = s.charAt(i);
                    // A char at or above 128 is dropped and forces a rewrite; a character outside
                    // the Basic Multilingual Plane loses both of its UTF-16 halves this way.
                    if ((int) c < 128) {
                        stringBuilder.append(c);
                    } else {
                        trigger = true;
                    }
                }

                String repl = stringBuilder.toString();
                if (repl.contains("\n")) {
                    trigger = true;
                    repl = repl.replaceAll("\n", " ");
                }
                if (repl.contains("\r")) {
                    trigger = true;
                    repl = repl.replaceAll("\r", " ");
                }

                // Loops because one replaceAll pass only halves a run of spaces; for example four
                // spaces become two, then one.
                while (repl.contains("  ")) {
                    trigger = true;
                    repl = repl.replaceAll(" {2}", " ");
                }

                // Evaluated here on the text before any rewrite; the pass triggered by setText
                // returns before reaching this call.
                wr.get().checkAvailability();

                if (trigger) {
                    // setText replaces the content and its selection, so the cursor position is
                    // saved first and restored in the next pass.
                    cursorPosition = et.getSelectionStart();
                    // Re-enters afterTextChanged with trigger set, which runs the cursor-restoring
                    // branch above.
                    et.setText(repl);
                }
            } else {
                wr.get().checkAvailability();
            }
        }
    }

    @OnClick(R.id.ase_submit_imageview)
    void onSubmitClick() {
        // Disabled at once so another tap cannot post again while the request runs; onFailure
        // restores it through checkAvailability.
        submitIv.setAlpha(0.3f);
        submitIv.setClickable(false);

        OTGHttpClient otgHttpClient = new OTGHttpClient();
        // Macros.createParams supplies the base parameters; the four field values are added as
        // they stand, after the cleanup for city and country.
        RequestParams params = Macros.createParams(this);
        params.put("name", nameEt.getText().toString());
        params.put("city", cityEt.getText().toString());
        params.put("country", countryEt.getText().toString());
        params.put("website", websiteEt.getText().toString());

        final WeakReference<SuggestEditActivity> wr = new WeakReference<>(SuggestEditActivity.this);
        // The school id is appended to the request path; each callback reaches the activity only
        // through the weak reference and returns early once it has been cleared.
        otgHttpClient.post("https://api-balancer.example:5000/school/suggest/" + school.getId(), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (wr.get() == null)
                    return;

                wr.get().hideNetworkError();
                wr.get().submitIv.setVisibility(View.GONE);
                wr.get().submittedLt.setVisibility(View.VISIBLE);

                // Handler() uses the looper of the thread running this callback; after 2000 ms the
                // activity returns RESULT_OK, which also makes SelectClaimActivity finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wr.get() == null)
                            return;

                        wr.get().setResult(SuggestEditActivity.RESULT_OK);
                        wr.get().finish();
                    }
                }, 2000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (wr.get() == null)
                    return;
                // Re-enables the submit image from the current fields, since onSubmitClick
                // disabled it before posting.
                wr.get().checkAvailability();
                wr.get().showNetworkError();
            }
        });
    }
}
