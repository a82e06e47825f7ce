/*
 * Shows TagSearchFragment full screen and starts a search for the "tag" intent extra. The home
 * arrow closes the screen.
 */
package com.wellanex.onthego.share;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.share.search.TagSearchFragment;

public class TagSearchActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        final TagSearchFragment frag = new TagSearchFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ats_main_fragment, frag)
                .commit();

        // commit() schedules the transaction instead of running it at once, so the fragment is not
        // ready yet. The search is posted to the main thread 100 ms later. If the extra is
        // missing, null is passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                frag.onTextChange(getIntent().getStringExtra("tag"));
            }
        }, 100);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the up arrow by closing the screen; other items go to the superclass.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }
}
