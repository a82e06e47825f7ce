/*
 * Hosts a class search screen whose query box sits in the action bar and whose results come from a
 * ClassSearchFragment. The search field is inflated as a full-size custom action bar view, and
 * after each edit its whole current text is passed to the fragment's onTextChange. The fragment
 * goes into the acs_main_fragment container once, and the existing one is reused if the fragment
 * manager already holds it.
 */
package com.wellanex.onthego.otg_class;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.share.search.ClassSearchFragment;

public class ClassSearchActivity extends BaseActivity {
    private EditText searchEt;

    private ClassSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_search);

        // MATCH_PARENT in both directions lets the search layout fill the action bar, and the
        // empty title keeps any title text from showing next to it.
        View customActionBarView = View.inflate(this, R.layout.container_search, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(customActionBarView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");

        searchEt = (EditText) customActionBarView.findViewById(R.id.cs_search_edittext);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change sends the full text rather than the edited part, so clearing the box
                // sends an empty key.
                String key = s.toString();
                fragment.onTextChange(key);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (ClassSearchFragment) fragmentManager.findFragmentById(R.id.acs_main_fragment);
        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container, so adding one only when none is found avoids stacking a second copy.
        if (fragment == null) {
            fragment = new ClassSearchFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.acs_main_fragment, fragment);
            transaction.commit();
        }
    }
}
