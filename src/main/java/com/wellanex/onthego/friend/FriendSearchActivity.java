/*
 * Shows a friend search screen where the layout's FriendSearchFragment holds the results and a
 * search field, placed in the action bar as a custom view, feeds it. Every edit sends the field's
 * whole current text to the fragment's onTextChange, so the fragment sees each intermediate string
 * and not just a final query.
 */
package com.wellanex.onthego.friend;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.share.search.FriendSearchFragment;

public class FriendSearchActivity extends BaseActivity {
    private EditText searchEt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        // The fragment comes from the inflated layout, so setContentView must run first. The cast
        // assumes the view with this id holds a FriendSearchFragment.
        final FriendSearchFragment fragment = (FriendSearchFragment) getSupportFragmentManager().findFragmentById(R.id.afs_main_list);
        fragment.setStandalone(true);
        final View view = View.inflate(this, R.layout.container_search, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT params let the search container fill the action bar's custom area.
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true); //show custom title
        getSupportActionBar().setTitle(""); //set title to empty
        searchEt = (EditText) view.findViewById(R.id.cs_search_edittext);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                fragment.onTextChange(text);
            }
        });
        // Focusing the field on create puts the cursor in it straight away.
        searchEt.requestFocus();
    }
}
