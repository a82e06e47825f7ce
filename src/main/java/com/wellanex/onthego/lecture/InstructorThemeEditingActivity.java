/*
 * Shows an instructor's bio next to a theme list with exactly five rows, and sends bio, delete and
 * make-default changes to a server. onResume loads the themes and the default index from UserPref
 * into the shared themes list, which ThemeAdapter draws; tapping a row opens ChooseThemeActivity.
 * A row's EditThemeHolder stores the clicked theme's position in actionIndex and shows
 * mProgressDialog before starting an asynchronous request. InstructorThemeResponseHandler later
 * reads actionIndex to update UserPref, themes and defaultIndex, then redraws the list. Saving the
 * bio posts it to the server; on success the activity returns the new bio as its result, finishes,
 * and stores the bio in UserPref.
 */
package com.wellanex.onthego.lecture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.objects.Theme;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructorThemeEditingActivity extends BaseActivity {

    private static final String TAG = "Instructor Theme Edit";

    @Bind(R.id.aite_theme_list) ListView mMainList;
    @Bind(R.id.aite_bio_edittext) EditText mBioEt;
    @Bind(R.id.aite_save_bio_textview) TextView mSaveTv;
    @Bind(R.id.aite_cancel_bio_textview) TextView mCancelTv;
    @Bind(R.id.aite_edit_bio_textview) TextView mEditTv;

    /**
     * Handles the responses to both row actions. The operation code in result_code[0] tells a
     * delete apart from a make-default. Responses that are not a success, or that carry any other
     * operation code, only dismiss the dialog.
     */
    class InstructorThemeResponseHandler extends OTGJsonHttpResponseHandler{

        private static final String SUCCESS = "00";

        private static final String DELETE = "31";
        private static final String MAKE_DEFAULT = "33";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject rejObj) {
            // Element 1 is compared with SUCCESS and element 0 with the operation codes, so the
            // array must hold at least two entries.
            String[] result_code = JsonUtils.getResultCode(rejObj);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result_code[1].equals(SUCCESS)) {
                if (result_code[0].equals(DELETE)) { // delete
                    UserPref pref = new UserPref(InstructorThemeEditingActivity.this);
                    // This moves the default so it keeps pointing at the same theme after the row
                    // before it is removed. Example: with defaultIndex 3 and actionIndex 1, it
                    // becomes 2. If the deleted row was the default, it falls back to 0. With
                    // defaultIndex 0 and actionIndex 2, nothing changes.
                    if (defaultIndex > actionIndex) {
                        defaultIndex--;
                        pref.setDefaultIndex(defaultIndex);
                    }
                    else if (defaultIndex == actionIndex) {
                        defaultIndex = 0;
                        pref.setDefaultIndex(defaultIndex);
                    }
                    // The stored array is rebuilt without the entry at actionIndex. Both UserPref
                    // and the in-memory themes list are then filled from that one result, so they
                    // stay in the same order.
                    JSONArray instructorThemes = pref.getInstructorThemes();
                    JSONArray tArray = new JSONArray();
                    for (int i=0; i < instructorThemes.length(); i++) {
                        if (i != actionIndex) {
                            JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(instructorThemes, i);
                            tArray.put(jsonObject);
                        }
                    }
                    pref.setInstructorThemes(tArray);
                    // Clearing the list before refilling it keeps the adapter from showing both
                    // the old and the new entries.
                    themes.clear();
                    for (int i=0; i < tArray.length(); i++) {
                        JSONObject jTheme = JsonUtils.getJSONObjectFromArray(tArray, i);
                        Theme themeN = new Theme(jTheme);
                        themes.add(themeN);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else if (result_code[0].equals(MAKE_DEFAULT)) { // make default
                    UserPref pref = new UserPref(InstructorThemeEditingActivity.this);
                    // Only the index is stored. The adapter uses it to choose which row reads
                    // "Default".
                    pref.setDefaultIndex(actionIndex);
                    defaultIndex = actionIndex;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * The dialog is dismissed on failure as well as on success, so it does not stay on screen.
         * The stored themes and defaultIndex are left unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // This line assumes throwable is not null; errorResponse, by contrast, is checked for
            // null.
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
        }
    }

    /**
     * themes, defaultIndex and actionIndex are shared by the adapter, the row holders and the
     * response handler. actionIndex only ever holds the most recent row action, and the handler
     * applies each response to that value.
     */
    private ThemeAdapter mAdapter;
    private ArrayList<Theme> themes;
    private String bio;
    private int defaultIndex, actionIndex;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_theme_editing);

        Intent intent = getIntent();
        bio = intent.getStringExtra("bio");

        ButterKnife.bind(this);

        themes = new ArrayList<>();
        mAdapter = new ThemeAdapter();
        mMainList.setAdapter(mAdapter);
        mMainList.setOnItemClickListener(new ThemeItemClickListener());

        // The result is set to the unchanged bio right away, so a caller gets RESULT_OK with the
        // starting bio even if the user leaves without saving.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("bio", bio);
        mBioEt.setText(bio);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The themes are read again on every resume, so the list matches whatever UserPref holds
        // when the screen comes back, for example after returning from ChooseThemeActivity.
        UserPref pref = new UserPref(this);
        defaultIndex = pref.getDefaultIndex();

        JSONArray instructorThemes = pref.getInstructorThemes();
        themes.clear();

        for (int i=0; i < instructorThemes.length(); i++) {
            JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(instructorThemes, i);
            Theme theme = new Theme(jsonObject);
            themes.add(theme);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * This switches into edit mode: the edit button is hidden, cancel and save are shown, and the
     * bio field is made focusable and clickable.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.aite_edit_bio_textview)
    void editBio() {
        mEditTv.setVisibility(View.GONE);
        mCancelTv.setVisibility(View.VISIBLE);
        mSaveTv.setVisibility(View.VISIBLE);

        mBioEt.setFocusable(true);
        mBioEt.setClickable(true);
        mBioEt.setFocusableInTouchMode(true);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.aite_cancel_bio_textview)
    void cancelEditBio() {
        mEditTv.setVisibility(View.VISIBLE);
        mCancelTv.setVisibility(View.GONE);
        mSaveTv.setVisibility(View.GONE);

        mBioEt.setFocusable(false);
        mBioEt.setClickable(false);
        // Cancelling puts back the last saved bio and discards whatever was typed.
        mBioEt.setText(bio);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.aite_save_bio_textview)
    void saveBio() {
        // The text is captured before the asynchronous post, so the success callback stores
        // exactly what was sent even if the field changes in the meantime.
        final String newBio = mBioEt.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();
        // Macros.createParams builds the base request parameters, and the bio is added to them.
        RequestParams params = Macros.createParams(this);
        params.put("bio", newBio);
        client.post("https://api-balancer.example:5000/v1.3/update_bio", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rejObj) {
                String[] result_code = JsonUtils.getResultCode(rejObj);
                // An HTTP success whose result status is not SUCCESS is handled like a failure: a
                // toast is shown and the screen stays in edit mode.
                if (!result_code[1].equals(InstructorThemeResponseHandler.SUCCESS)) {
                    Toast.makeText(InstructorThemeEditingActivity.this, "Failed to save bio", Toast.LENGTH_SHORT).show();
                    return;
                }
                mEditTv.setVisibility(View.VISIBLE);
                mCancelTv.setVisibility(View.GONE);
                mSaveTv.setVisibility(View.GONE);

                mBioEt.setFocusable(false);
                mBioEt.setClickable(false);
                // The saved text is copied into bio so that a later cancel restores this value
                // instead of the old one.
                bio = newBio;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("bio", newBio);
                setResult(RESULT_OK, resultIntent);
                // finish closes the screen once the result holding the new bio is set. The lines
                // after it still run, so UserPref also receives the new bio.
                finish();

                UserPref pref = new UserPref(InstructorThemeEditingActivity.this);
                pref.setBio(newBio);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(InstructorThemeEditingActivity.this, "Failed to save bio", Toast.LENGTH_SHORT).show();
            }

            // This second failure overload handles responses whose body is not JSON and shows the
            // same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(InstructorThemeEditingActivity.this, "Failed to save bio", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.aite_tutorial_textview)
    void showTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * Always reports five rows. Rows below themes.size() show a theme; the rest show an add slot.
     * Example: with two themes, rows 0–1 show themes and rows 2–4 are add slots. Themes past the
     * fifth are never shown.
     */
    class ThemeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ThemeAdapter() {
            inflater = LayoutInflater.from(InstructorThemeEditingActivity.this);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public String getItem(int position) {
            // Every row returns the same empty item. The rows' data comes from themes and the view
            // tags, not from getItem.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            EditThemeHolder holder;

            // A recycled row keeps its holder in its tag, so the binding is not repeated. Because
            // of this, every field must be set again in both branches below.
            if (convertView != null) {
                view = convertView;
                holder = (EditThemeHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.container_instructor_theme, null);
                holder = new EditThemeHolder(view);
                view.setTag(holder);
            }

            // put data to view
            if (position < themes .size()) {
                Theme theme = themes.get(position);
                holder.themeTv.setText(theme.customTheme);
                holder.addThemeTv.setVisibility(View.GONE);
                holder.deleteTv.setVisibility(View.VISIBLE);
                // The Theme is stored in the tags of the delete and make-default views so that
                // their click handlers can find which theme was tapped.
                holder.deleteTv.setTag(theme);
                holder.makeDefaultTv.setVisibility(View.VISIBLE);
                holder.makeDefaultTv.setTag(theme);
                // The row whose position equals defaultIndex reads "Default"; every other theme
                // row offers "Make Default".
                if (defaultIndex == position) {
                    holder.makeDefaultTv.setText("Default");
                } else {
                    holder.makeDefaultTv.setText("Make\nDefault");
                }
            }
            else {
                // Add-slot rows clear the text and hide the action buttons. Without this, a
                // recycled theme row would keep its old text and buttons.
                holder.themeTv.setText("");
                holder.addThemeTv.setVisibility(View.VISIBLE);
                holder.deleteTv.setVisibility(View.GONE);
                holder.makeDefaultTv.setVisibility(View.GONE);
            }

            return view;
        }
    }
    /**
     * A theme row opens the chooser with that theme so it can be edited. An add-slot row opens the
     * chooser without a theme, in INSTRUCTOR mode.
     */
    class ThemeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (position < themes.size()) {
                Theme theme = themes.get(position);
                Intent intent = new Intent(InstructorThemeEditingActivity.this, ChooseThemeActivity.class);
                intent.putExtra("custom_theme", theme);
                intent.putExtra("type", Constants.ThemeChooseType.INSTRUCTOR_THEME_EDIT);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(InstructorThemeEditingActivity.this, ChooseThemeActivity.class);
                intent.putExtra("type", Constants.ThemeChooseType.INSTRUCTOR);
                startActivity(intent);
            }
        }
    }
    /**
     * The holder binds its four views from one row view, and its two click methods start the row
     * actions handled by InstructorThemeResponseHandler.
     */
    class EditThemeHolder {
        @Bind(R.id.cit_theme_textview) TextView themeTv;
        @Bind(R.id.cit_add_theme_textview) TextView addThemeTv;
        @Bind(R.id.cit_delete_theme_textview) TextView deleteTv;
        @Bind(R.id.cit_make_default_textview) TextView makeDefaultTv;

        public EditThemeHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.cit_delete_theme_textview)
        void deleteTheme() {
            // The dialog is stored in the shared field so the response handler can dismiss it.
            mProgressDialog = ProgressDialog.show(InstructorThemeEditingActivity.this, "", "Deleting");
            Theme theme = (Theme) deleteTv.getTag();
            // indexOf gives the theme's current position in themes, which the handler later uses
            // to remove the matching UserPref entry. It returns -1 if the theme is not in the
            // list.
            actionIndex = themes.indexOf(theme);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(InstructorThemeEditingActivity.this);
            params.put("theme", theme.theme);
            params.put("custom_theme", theme.customTheme);
            client.get("https://api-balancer.example:5000/v1.4/remove_instructor_theme", params, new InstructorThemeResponseHandler());
        }

        @OnClick(R.id.cit_make_default_textview)
        void makeDefault() {
            mProgressDialog = ProgressDialog.show(InstructorThemeEditingActivity.this, "", "Processing");
            Theme theme = (Theme) makeDefaultTv.getTag();
            actionIndex = themes.indexOf(theme);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(InstructorThemeEditingActivity.this);
            params.put("theme", theme.theme);
            // Unlike the delete request, this one also sends is_default with the fixed value
            // "Default".
            params.put("is_default", "Default");
            params.put("custom_theme", theme.customTheme);
            client.get("https://api-balancer.example:5000/v1.4/update_instructor_theme_default", params, new InstructorThemeResponseHandler());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_bio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done menu item saves the bio no matter whether edit mode is on; the call to super
        // runs afterwards either way.
        if (item.getItemId() == R.id.meb_done) {
            saveBio();
        }
        return super.onOptionsItemSelected(item);
    }
}
