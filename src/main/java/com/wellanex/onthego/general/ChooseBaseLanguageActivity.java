/*
 * Lets the user pick a base language from a list and sends the choice to a server. onCreate builds
 * the language names from saved preferences or a built-in list, then hands them to a two-section
 * adapter: the first section is a single instruction row, and the second shows each language, with
 * the current choice checkmarked. Tapping a row (update) or the Next menu item (device language)
 * goes through the same English confirmation before upload sends the name. The response handler
 * then saves the name and routes according to how the screen was opened. mType, read once from the
 * intent, decides whether back and up are allowed, which row is checked, and where success leads.
 */
package com.wellanex.onthego.general;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.login.SelectLevelActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBaseLanguageActivity extends AppCompatActivity {

    private static final String TAG = "Choose Base Language";

    /**
     * Names shown in the list and sent to the server; index i here is row i of section 1.
     */
    private String[] languages;
    /**
     * Set by upload and dismissed by every handler callback, so upload must run before any
     * callback can.
     */
    private ProgressDialog mProgressDialog;
    /**
     * How the screen was opened, read from the intent extra "type"; it selects the checkmark rule,
     * whether back works, and the route taken on success.
     */
    private Constants.BaseLanguageChooseType mType;

    private LanguageAdapter mAdapter;

    /**
     * Saved base language, blanked on first login so that only the device language gets the
     * checkmark.
     */
    private String baseLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_base_language);

        setTitle("");
        getSupportActionBar().setElevation(0);

        // Null if the extra is absent; null passes every "not FIRST_LOGIN" check below, like the
        // other types.
        mType = (Constants.BaseLanguageChooseType) getIntent().getSerializableExtra("type");

        if(mType!=Constants.BaseLanguageChooseType.FIRST_LOGIN)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UserPref userPref = new UserPref(this);
        JSONArray languagesJson = userPref.getLanguages();

        // Without a saved list, falls back to the twenty built-in names; if that parse fails, the
        // list is empty.
        if(languagesJson==null){
            try {
                languagesJson = new JSONArray("[\"Chinese\",\"Danish\",\"Dutch\",\"English\",\"Filipino\",\"French\",\"German\",\"Greek\",\"Hindi\",\"Italian\",\"Japanese\",\"Korean\",\"Polish\",\"Portuguese\",\"Russian\",\"Spanish\",\"Swedish\",\"Thai\",\"Turkish\",\"Vietnamese\"]");
            } catch (JSONException e) {
                e.printStackTrace();
                languagesJson = new JSONArray();
            }
        }

        // Copies the JSON entries into a plain array; an entry that can't be read as a string
        // leaves its slot null.
        languages = new String[languagesJson.length()];
        for(int i=0; i<languagesJson.length(); i++){
            try {
                languages[i] = languagesJson.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final ListView listView = (ListView)findViewById(R.id.acbl_main_list);
        baseLanguage = userPref.getBaseLanguage();

        // On first login nothing is saved yet, so the device language is checkmarked instead and
        // scrolled into view.
        if(mType==Constants.BaseLanguageChooseType.FIRST_LOGIN){
            baseLanguage = "";
            // post defers the scroll until after onCreate returns, by which time the adapter set
            // below is attached.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // indexOf gives -1 when the device language isn't in the list, which skips the
                    // scroll.
                    int loc = Arrays.asList(languages).indexOf(getDeviceLanguage());

                    if(loc>=0 && loc<languages.length) {
                        try {
                            // The +1 steps past the one instruction row ahead of the languages;
                            // with the built-in list, "French" at index 5 is list position 6.
                            listView.setSelection(loc + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log(e.toString());
                        }
                    }
                }
            });
        }

        mAdapter = new LanguageAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Section 0 holds one instruction row and section 1 one row per language; identifierForIndex
     * picks which of the two layouts registered in the constructor each row uses.
     */
    class LanguageAdapter extends SectionedAdapter {

        public LanguageAdapter(){
            super(ChooseBaseLanguageActivity.this);
            registerLayoutIdentifier("Instruction", R.layout.container_language_instruction);
            registerLayoutIdentifier("Language", R.layout.container_language);
        }

        @Override
        public int getNumRows(int section) {
            if(section==0)
                return 1;

            return languages.length;
        }

        @Override
        public String getItem(int section, int row) {
            // The instruction row has no item.
            if(section==0)
                return null;

            return languages[row];
        }

        @Override
        public View getView(int section, int row, View convertView) {
            // The instruction layout needs no data, so its view is returned as given.
            if(section==0) {
                return convertView;
            }
            else{
                // convertView must be non-null here; the holder is created once per row view,
                // cached in its tag, and reused afterwards.
                View v = convertView;
                LanguageHolder holder;
                if(v.getTag()==null){
                    holder = new LanguageHolder(v);
                    v.setTag(holder);
                }
                else
                    holder = (LanguageHolder)v.getTag();

                String language = getItem(section, row);
                holder.languageTv.setText(language);

                // First login checks against the device language; every other type checks against
                // the saved base language.
                if(mType==Constants.BaseLanguageChooseType.FIRST_LOGIN){
                    if(language.equals(getDeviceLanguage()))
                        holder.checkmarkV.setVisibility(View.VISIBLE);
                    else
                        holder.checkmarkV.setVisibility(View.GONE);
                }
                else {
                    if (language.equals(baseLanguage))
                        holder.checkmarkV.setVisibility(View.VISIBLE);
                    else
                        holder.checkmarkV.setVisibility(View.GONE);
                }

                // Stores the row index on the text view so a handler given this view, such as
                // update, can read the row back.
                holder.languageTv.setTag(row);

                return v;
            }
        }

        @Override
        public int getNumSections() {
            return 2;
        }

        @Override
        public String identifierForIndex(int section, int row) {
            return section==0?"Instruction":"Language";
        }
    }

    /**
     * Holds one language row's text and checkmark; ButterKnife fills both fields through the
     * generated binder.
     */
    class LanguageHolder{

        @Bind(R.id.cl_language_textview)TextView languageTv;
        @Bind(R.id.cl_checkmark_view)ImageView checkmarkV;

        public LanguageHolder(View v){
            ButterKnife.bind(this, v);

            // The tint is applied once when the holder is created, so reused rows keep it.
            checkmarkV.setColorFilter(0xFFFF0000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The Next item exists only on first login, where back is disabled and Next is the way
        // forward.
        if(mType==Constants.BaseLanguageChooseType.FIRST_LOGIN){
            getMenuInflater().inflate(R.menu.menu_choose_theme, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up is enabled in onCreate only outside first login.
        if(id==android.R.id.home){
            finish();
            return true;
        }
        else if(id==R.id.mct_next){
            // Next submits the device language, which is what the first-login checkmark shows, not
            // a tapped row.
            String language = getDeviceLanguage();
            // English asks for confirmation first; every other language uploads at once.
            if(language.equals("English")){
                Spannable spanString = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");

                // Bold covers indexes 0 to 34: the 34-character question plus the first newline.
                // The rest is normal weight.
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new StyleSpan(Typeface.NORMAL), 35, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                final View view = Utils.createInfoDialog(this, spanString);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();

                // The dialog's OK button becomes "No" and only closes the dialog, leaving the user
                // to pick another row.
                Button button = (Button)view.findViewById(R.id.dai_ok_button);
                button.setText("No");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                // Shows the divider and the second button, relabelled "Yes", which closes the
                // dialog and uploads English.
                button = (Button)view.findViewById(R.id.dai_cancel_button);
                button.setVisibility(View.VISIBLE);
                button.setText("Yes");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        upload("English");
                    }
                });
            }
            else
                upload(language);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on first login, so the user can't leave without choosing.
        if(mType!=Constants.BaseLanguageChooseType.FIRST_LOGIN)
            super.onBackPressed();
    }

    /**
     * Expects the view's tag to be a row index in string form, as getView sets on the language
     * text; a missing or non-numeric tag throws here.
     */
    public void update(View v){
        String language = languages[Integer.parseInt(v.getTag().toString())];

        // Same English confirmation as the Next item, but applied to the tapped language.
        if(language.equals("English")){
            Spannable spanString = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");

            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 35, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final View view = Utils.createInfoDialog(this, spanString);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button button = (Button)view.findViewById(R.id.dai_ok_button);
            button.setText("No");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

            button = (Button)view.findViewById(R.id.dai_cancel_button);
            button.setVisibility(View.VISIBLE);
            button.setText("Yes");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    upload("English");
                }
            });
        }
        else
            upload(language);
    }

    /**
     * Keeps the dialog in a field so the response handler can close it. The request carries the
     * common params from Macros plus new_language.
     */
    public void upload(final String language){
        mProgressDialog = ProgressDialog.show(ChooseBaseLanguageActivity.this, "", "Uploading");

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("new_language", language);

        // The request runs asynchronously; the handler is given the language so that success saves
        // exactly the value sent.
        client.get("https://api.example:5000/update_base_language", params, new BaseLanguageResponesHandler(language));
    }

    /**
     * Handles the update response; every callback closes the progress dialog, but only onSuccess
     * changes any state.
     */
    class BaseLanguageResponesHandler extends JsonHttpResponseHandler {

        private String language;

        public BaseLanguageResponesHandler(String language){
            this.language = language;
        }

        /**
         * Used when the error body parsed as a JSON object; it only logs.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            mProgressDialog.dismiss();

            if(errorResponse!=null){
                Log.e(TAG, errorResponse.toString());
            }
        }

        /**
         * Used when the error body came back as text instead of a JSON object; it only logs.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            throwable.printStackTrace();
            mProgressDialog.dismiss();

            if(responseString!=null){
                Log.e(TAG, responseString);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            // The second element of the result code drives the outcome; any code other than "00"
            // or "98" only closes the dialog.
            String[] resultCode = JsonUtils.getResultCode(response);
            mProgressDialog.dismiss();
            if (resultCode[1].equals("00")) {
                final UserPref userPref = new UserPref(ChooseBaseLanguageActivity.this);
                // The English warning flag is reset to unseen on every successful change of base
                // language.
                userPref.setBaseLanguage(language);
                userPref.setEnglishWarningSeen(false);

                // Each type ends differently: GENERAL closes, FIRST_LOGIN opens level selection
                // without finishing this screen, and LINGO_TOPIC_LANGUAGE returns RESULT_OK to its
                // caller. Any other type stays here after saving.
                if(mType==Constants.BaseLanguageChooseType.GENERAL) {
                    userPref.setBaseLanguage(language);

                    finish();
                }
                else if(mType==Constants.BaseLanguageChooseType.FIRST_LOGIN) {
                    Intent i = new Intent(ChooseBaseLanguageActivity.this, SelectLevelActivity.class);
                    startActivity(i);
                }
                else if(mType==Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE){

                    setResult(RESULT_OK);
                    finish();
                }
            }
            else if(resultCode[1].equals("98")){
                // Code "98" logs the user out and saves nothing.
                Utils.forceLogout(ChooseBaseLanguageActivity.this);
            }
        }

    }


    /**
     * Maps the default locale's language code to a list name by prefix, for example "pt" to
     * "Portuguese", and "tl" or "fil" to "Filipino". Any unmatched code, including "en", falls
     * through to "English".
     */
    private String getDeviceLanguage(){
        String language = Locale.getDefault().getLanguage();
        return language.startsWith("zh") ? "Chinese" :
                language.startsWith("da") ? "Danish" :
                        language.startsWith("nl") ? "Dutch" :
                                (language.startsWith("fil") || language.startsWith("tl")) ? "Filipino" :
                                        language.startsWith("fr") ? "French" :
                                                language.startsWith("de") ? "German" :
                                                        language.startsWith("el") ? "Greek" :
                                                                language.startsWith("hi") ? "Hindi" :
                                                                        language.startsWith("it") ? "Italian" :
                                                                                language.startsWith("ja") ? "Japanese" :
                                                                                        language.startsWith("ko") ? "Korean" :
                                                                                                language.startsWith("pl") ? "Polish" :
                                                                                                        language.startsWith("pt") ? "Portuguese" :
                                                                                                                language.startsWith("ru") ? "Russian" :
                                                                                                                        language.startsWith("es") ? "Spanish" :
                                                                                                                                language.startsWith("sv") ? "Swedish" :
                                                                                                                                        language.startsWith("th") ? "Thai" :
                                                                                                                                                language.startsWith("tr") ? "Turkish" :
                                                                                                                                                        language.startsWith("vi") ? "Vietnamese" :
                                                                                                                                                                "English";
    }
}
