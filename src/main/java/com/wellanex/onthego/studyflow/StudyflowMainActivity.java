/*
 * Runs the studyflow main screen, which has a custom action bar holding a search field and an info
 * icon above a fragment taken from the layout. Each edit of the search text is passed in full to
 * the fragment's search method, and tapping the info icon opens StudyflowInfoActivity. The status
 * bar is set to white on every resume and back to blue when the activity is destroyed.
 */
package com.wellanex.onthego.studyflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.fragment.StudyflowMainFragment;
import com.wellanex.onthego.studyflow.view.StudyflowRollsView;

import java.lang.ref.WeakReference;

public class StudyflowMainActivity extends BaseActivity implements StudyflowRollsView.StudyflowClickListener{
    private EditText searchEt;
    private StudyflowMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_main);
        setTitle("");
        // The view is inflated with no parent because setContentView's sibling, setCustomView,
        // attaches it below with match-parent params so it fills the whole action bar.
        View customView = LayoutInflater.from(this).inflate(R.layout.container_studyflow_main_actionbar, null, false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(customView, params);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        actionBar.setTitle("");
        // This lookup must come after setContentView so the fragment exists; if the id were
        // missing, fragment would be null and the search listener below would throw on the first
        // keystroke.
        fragment = (StudyflowMainFragment)getSupportFragmentManager().findFragmentById(R.id.asm_main_fragment);
        searchEt = (EditText)customView.findViewById(R.id.csma_search_edittext);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole current text is sent on every change, so clearing the field sends an
                // empty string.
                String query = editable.toString();
                fragment.search(query);
            }
        });

        // The click listener reaches the context through a weak reference, and get() returns null
        // only once the activity has been collected.
        final WeakReference<Context> activity = new WeakReference<Context>(this);
        customView.findViewById(R.id.csma_alert_info_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity.get(), StudyflowInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        setStatusBarColorWhite();
    }

    @Override
    public void onDestroy(){
        // Blue is restored before super.onDestroy so the status bar colour is reset as this screen
        // goes away.
        setStatusBarColorBlue();
        super.onDestroy();
    }

    /**
     * This is required by StudyflowClickListener, but here it does nothing.
     */
    @Override
    public void showFlow(Studyflow flow) {
    }
}
