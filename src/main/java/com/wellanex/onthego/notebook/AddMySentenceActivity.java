/*
 * Screen for writing or editing a sentence pair, an English original and its translation, and
 * posting it to the server. onCreate reads the post id, notebook, origin flag, study flow and
 * starting texts from the launching intent and fills both editors. It keeps live character
 * counters and strips non-ASCII characters from the original as the user types. The send menu item
 * calls addMySentences, which validates both fields and posts them with the glass and lingo
 * toggles and any selected pads. A recognised add or edit result sets RESULT_OK and finishes the
 * screen.
 */
package com.wellanex.onthego.notebook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.notebook.StudyflowNotebookActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMySentenceActivity extends BaseActivity {

    private static final String TAG = "AddMySentence";
    /**
     * Limit on characters, not words, for each field: the counters display length against it, and
     * addMySentences rejects anything longer, for example 251 characters.
     */
    private static final int MAX_WORD_COUNT = 250;

    @Bind(R.id.aams_main_container) LinearLayout mainCt;
    @Bind(R.id.aams_original_word_count) TextView mOriginalWordCountTv;
    @Bind(R.id.aams_original_edittext) EditText mOriginalEt;
    @Bind(R.id.aams_translated_word_count) TextView mTranslatedWordCountTv;
    @Bind(R.id.aams_translated_edittext) EditText mTranslatedEt;
    @Bind(R.id.aams_archive_container) LinearLayout archiveCt;
    @Bind(R.id.aams_archive_textview) TextView archiveTv;
    @Bind(R.id.aams_send_to_glass_notes_container) LinearLayout sendToGlassNotesCt;
    @Bind(R.id.aams_send_to_glass_container) LinearLayout sendToGlassCt;
    @Bind(R.id.aams_glass_check_imageview) ImageView glassCheckIv;
    @Bind(R.id.aams_send_to_lingo_container) LinearLayout sendToLingoCt;
    @Bind(R.id.aams_lingo_check_imageview) ImageView lingoCheckIv;
    @Bind(R.id.aams_share_info_textview) TextView shareInfoTv;

    /**
     * Pads parsed by loadTagPads; selectedPads holds those the user has tapped, and it is sent as
     * glass_pads only when creating a new post.
     */
    private ArrayList<GlassPad> pads;
    private ArrayList<GlassPad> selectedPads;
    /**
     * Both share options start enabled and are flipped by the container click handlers;
     * addMySentences sends them as "1" or "0".
     */
    private boolean sendToGlass = true;
    private boolean sendToLingo = true;
    /**
     * Zero means a new sentence, posted to the add endpoint; any other value selects the update
     * endpoint, and a value above zero relabels the send button as EDIT NOTEBOOK.
     */
    private int mySenPostId;
    /**
     * Sent as is with the post; zero also makes onCreate show the archive banner and possibly the
     * native-speaker prompt.
     */
    private int notebook;
    /**
     * When true, a successful save just finishes instead of also opening
     * StudyflowNotebookActivity.
     */
    private boolean isFromNotebookPage;

    private Studyflow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_sentence);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras fall back to 0, false or null.
        mySenPostId = intent.getIntExtra("postId", 0);
        notebook = intent.getIntExtra("notebook", 0);
        isFromNotebookPage = intent.getBooleanExtra("fromNotebook", false);
        flow = intent.getParcelableExtra("flow");

        String original = intent.getStringExtra("original");
        // Keeps only letters, digits, space and the characters . , ! ' " ` so the prefilled
        // original passes the later ASCII check; for example "café!" becomes "caf!". The original
        // extra must be present, since replaceAll is called on it directly.
        original = original.replaceAll("[^a-zA-Z0-9.,!'\"`\' ]", "");

        // The counter uses the cleaned length, so it matches what the editor shows.
        mOriginalWordCountTv.setText(String.format("Word Count %d/%d", original.length(), MAX_WORD_COUNT));
        mOriginalWordCountTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        mOriginalEt.setText(original);
        mOriginalEt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
        // The weak reference lets the posted runnable reach the activity without the listener
        // holding it strongly.
        final WeakReference<AddMySentenceActivity> wr = new WeakReference<>(this);
        // Non-ASCII input is stripped; the resulting second change shows the warning and restores the cursor.
        mOriginalEt.addTextChangedListener(new TextWatcher() {
            // trigger marks that the current change is the one produced by the stripping setText;
            // cursorPosition holds the selection start taken just before that setText.
            boolean trigger = false;
            int cursorPosition = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Updates the character count on every change, before afterTextChanged may strip
                // characters and cause a second update.
                mOriginalWordCountTv.setText(String.format("Word Count %d/%d", s.length(), MAX_WORD_COUNT));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Second pass: the text is already ASCII, so the warning and cursor restore are
                // posted to the next UI loop turn, then the flag is cleared so the next edit is
                // checked again.
                if (trigger) {
                    mOriginalEt.post(new Runnable() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void run() {
                            Utils.createAlert(wr.get(), "This field allows only English.");

                            // A saved position before the last character is restored as is;
                            // otherwise the cursor goes to the end. For example, with cleaned text
                            // "abc" a saved 1 is kept, while a saved 2 or more moves the cursor to
                            // 3. Empty text leaves the selection untouched, and failures are
                            // logged to Crashlytics instead of thrown.
                            if (cursorPosition < wr.get().mOriginalEt.getText().length() - 1) {
                                try {
                                    wr.get().mOriginalEt.setSelection(cursorPosition);
                                } catch (Exception e) {
                                    Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, mOriginalEt.getText().toString(), e.toString()));
                                }
                            } else if (wr.get().mOriginalEt.getText().length() > 0) {
                                try {
                                    wr.get().mOriginalEt.setSelection(wr.get().mOriginalEt.getText().length());
                                } catch (Exception e) {
                                    Crashlytics.log(String.format("Selection msg: %s, error: %s", mOriginalEt.getText().toString(), e.toString()));
                                }
                            }
                        }
                    });
                    trigger = false;
                } else {
                    // First pass: rebuild the text from characters below 128, setting trigger if
                    // anything was dropped.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.toString().length(); i++) {
                        char ch = s.charAt(i);
                        if (ch < 128) {
                            sb.append(ch);
                        } else {
                            trigger = true;
                        }
                    }
                    // setText re-enters this watcher synchronously with trigger already true,
                    // which runs the branch above. If nothing was dropped, no setText happens and
                    // the edit stands.
                    if (trigger) {
                        cursorPosition = mOriginalEt.getSelectionStart();
                        mOriginalEt.setText(sb.toString());
                    }
                }

            }
        });

        String translated = intent.getStringExtra("translated");
        // Unlike the original, a missing translation becomes an empty string.
        translated = translated != null ? translated : "";
        mTranslatedEt.setText(translated);
        mTranslatedEt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
        mTranslatedWordCountTv.setText(String.format("Word Count %d/%d", translated.length(), MAX_WORD_COUNT));
        mTranslatedWordCountTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        mTranslatedEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same character count as the original's counter, but this field gets no character
                // filtering.
                mTranslatedWordCountTv.setText(String.format("Word Count %d/%d", s.length(), MAX_WORD_COUNT));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        selectedPads = new ArrayList<>();

        TextView addOrEditTv = (TextView) findViewById(R.id.aams_send_to_notebook_textview);
        // Positive ids relabel the send button; zero keeps the layout's own label.
        if (mySenPostId > 0) {
            addOrEditTv.setText("EDIT NOTEBOOK");
        }

        if (notebook == 0) {
            archiveCt.setVisibility(View.VISIBLE);
            archiveTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            SpannableString ss = new SpannableString("Expressions are added to My Notebook.");
            // Indices 25 to 36 cover "My Notebook", which gets the bold font and the blue colour.
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 25, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 25, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            archiveTv.setText(ss);

            // The native-speaker prompt appears only on the archive path, and only when the intent
            // asks for it and the stored base language is exactly "English".
            if (intent.getBooleanExtra("show_alert", false) && new UserPref(this).getBaseLanguage().equals("English")) {
                Spannable span = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");
                // Bold runs over the question and its first line break, characters 0 to 35; the
                // rest is normal.
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.NORMAL), 35, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final View v = Utils.createInfoDialog(AddMySentenceActivity.this, span);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(v);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The info layout's OK and cancel buttons are reused as No and Yes. No opens
                // ChooseBaseLanguageActivity in GENERAL mode, while Yes only closes the dialog.
                // This code makes the border and the Yes button visible.
                Button noButton = (Button) v.findViewById(R.id.dai_ok_button);
                noButton.setText("No");
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(AddMySentenceActivity.this, ChooseBaseLanguageActivity.class);
                        intent.putExtra("type", Constants.BaseLanguageChooseType.GENERAL);
                        startActivity(intent);
                    }
                });

                v.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button yesButton = (Button) v.findViewById(R.id.dai_cancel_button);
                yesButton.setVisibility(View.VISIBLE);
                yesButton.setText("Yes");
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_my_sentences, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The send item is the only path into addMySentences.
        if (id == R.id.mams_send) {
            addMySentences();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows msg in the shared info layout, whose OK button dismisses it; any exception while
     * building it is printed and otherwise ignored.
     */
    private void displayInfoDialog(String msg) {
        try {
            View v = Utils.createInfoDialog(this, msg);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(v);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button) v.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMySentences() {
        // Checks run in order and stop at the first failure: length over the limit, then an empty
        // field, then non-ASCII in the original.
        if (mOriginalEt.getText().toString().length() > MAX_WORD_COUNT || mTranslatedEt.getText().toString().length() > MAX_WORD_COUNT) {
            displayInfoDialog(String.format("limited to %d characters", MAX_WORD_COUNT));
            return;
        }

        if (mOriginalEt.getText().toString().equals("") || mTranslatedEt.getText().toString().equals("")) {
            Utils.createAlert(this, "All fields should be filled.");
            return;
        }

        // The typographic right quote U+2019 is turned into an apostrophe only for this check, so
        // it is accepted, but the unreplaced text is what gets sent.
        if (!Charset.forName("US-ASCII").newEncoder().canEncode(mOriginalEt.getText().toString().replace("\u2019", "'"))) {
            Utils.createAlert(this, "This field allows only English.");
            return;
        }

        // Modal and non-cancelable; both response callbacks dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Uploading", false, false);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params  = Macros.createParams(this);
        params.put("mysen_post_id", String.valueOf(mySenPostId));
        params.put("original_content", mOriginalEt.getText().toString());
        params.put("translated_content", mTranslatedEt.getText().toString());
        params.put("notebook", String.valueOf(notebook));
        // Pad ids are joined with commas, so ids 3 and 7 give "3,7"; edits never send pads.
        if (selectedPads.size() > 0 && mySenPostId == 0) {
            StringBuilder sb = new StringBuilder();
            for (GlassPad pad : selectedPads) {
                if (!sb.toString().equals("")) sb.append(",");
                sb.append(pad.getId());
            }
            params.put("glass_pads", sb.toString());
        }
        params.put("to_glass", sendToGlass ? "1" : "0");
        params.put("to_lingo", sendToLingo ? "1" : "0");
        // A non-zero post id selects the update endpoint, otherwise the add endpoint.
        client.post(mySenPostId != 0 ? "https://api-balancer.example:5000/update_my_sentences" : "https://api-balancer.example:5000/notebook/sentence", params, new OTGJsonHttpResponseHandler() {
            private static final String SUCCESS = "00";
            private static final String EDIT = "27";
            private static final String ADD = "11";

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (dialog != null) dialog.dismiss();
                throwable.printStackTrace();
                if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                displayInfoDialog("Add My Sentence failed. try again");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Index 1 of the result code must equal SUCCESS, and index 0 must then be ADD or
                // EDIT for the screen to finish. A success with any other index 0 only closes the
                // progress dialog and leaves the screen open.
                String[] resultCode = JsonUtils.getResultCode(response);
                if (dialog != null) dialog.dismiss();
                if (resultCode[1].equals(SUCCESS)) {
                    if (resultCode[0].equals(ADD) || resultCode[0].equals(EDIT)) {
                        setResult(RESULT_OK);
                        if (!isFromNotebookPage) {
                            // When no flow came with the intent, it is built from the response's
                            // data object.
                            if (flow == null)
                                flow = new Studyflow(JsonUtils.getJsonObject(response, "data"));
                            Intent intent = new Intent(AddMySentenceActivity.this, StudyflowNotebookActivity.class);
                            startActivity(intent);
                        }
                        // setResult was called earlier, so the caller sees RESULT_OK after finish.
                        finish();
                    }
                } else {
                    displayInfoDialog("Add My Sentence failed. try again");
                }
            }
        });

    }

    @OnClick(R.id.aams_alert_imageview) void onAlertClick() {
        // Title characters 0 to 30 get the bold font at full size. The body from 30 on, including
        // the blank line, gets the semi-bold font at 0.9375 size in dark grey.
        SpannableString s = new SpannableString("Send To Glass Notes & Lingobot\n\nIf you select the Glass Notes and / or Lingobot below, the expressions are also sent to them.");
        s.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1f), 0, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 30, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(0.9375f), 30, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF464646")), 30, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Utils.createAlert(this, s);
    }

    @OnClick(R.id.aams_send_to_glass_container) void onSendToGlassClick() {
        // Each tap flips the flag and shows the check icon only while the option is on.
        sendToGlass = !sendToGlass;
        glassCheckIv.setVisibility(sendToGlass ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.aams_send_to_lingo_container) void onSendToLingoClick() {
        sendToLingo = !sendToLingo;
        lingoCheckIv.setVisibility(sendToLingo ? View.VISIBLE : View.GONE);
    }

    @NonNull
    private LinearLayout padView(final GlassPad pad) {
        // Inflated with mainCt only for layout params and not attached; the caller adds it.
        final LinearLayout padView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.container_tag_pad, mainCt, false);
        TextView padNameTv = (TextView) padView.findViewById(R.id.ctp_pad_name_textview);
        padNameTv.setText(pad.getTitle());
        padNameTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        final ImageView checkIv = (ImageView) padView.findViewById(R.id.ctp_pad_selected_imageview);
        padView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles this pad's membership in selectedPads and the check icon together,
                // so the icon shows whether the pad will be sent. Membership is decided by
                // GlassPad's equals.
                if (selectedPads.contains(pad)) {
                    selectedPads.remove(pad);
                    checkIv.setVisibility(View.GONE);
                } else {
                    selectedPads.add(pad);
                    checkIv.setVisibility(View.VISIBLE);
                }
            }
        });
        return padView;
    }

    /**
     * Fetches tag pads, replaces pads with the parsed list and appends one row per pad to mainCt.
     * Failure shows the network error, and success hides it.
     */
    private void loadTagPads() {
        OTGHttpClient client = new OTGHttpClient();
        String url = "https://api-balancer.example:5000/glass/tag_pads";
        RequestParams params = Macros.createParams(this);
        client.get(url, params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideNetworkError();
                String[] resultCode = JsonUtils.getResultCode(response);
                // Only the "00" result is handled; any other code leaves the pads unchanged and
                // shows no message.
                if (resultCode[1].equals("00")) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                    ArrayList<GlassPad> data = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GlassPad pad = new GlassPad(JsonUtils.getJSONObjectFromArray(jsonArray, i));
                        data.add(pad);
                    }
                    pads = data;
                    for (final GlassPad pad : pads) {
                        LinearLayout padView = padView(pad);
                        mainCt.addView(padView);
                        // Daily archive pads are preselected by simulating a click, which adds
                        // them to selectedPads and shows their check icon.
                        if (pad.isDailyArchive()) {
                            padView.callOnClick();
                        }
                    }

                }
            }
        });
    }
}
