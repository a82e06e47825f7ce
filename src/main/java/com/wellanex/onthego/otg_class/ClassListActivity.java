/*
 * Hosts the class list fragment and points it at a user: the "userId" intent extra, or the id
 * stored in UserPref when that extra is missing or 0.
 */
package com.wellanex.onthego.otg_class;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.UserPref;

public class ClassListActivity extends BaseActivity {
    ClassListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);

        ButterKnife.bind(this);

        setTitle("Class");

        UserPref userPref = new UserPref(this);

        int userId = getIntent().getIntExtra("userId", 0);
        if (userId == 0) {
            userId = userPref.getUserId();
        }

        // The fragment is looked up by id after setContentView, so the layout must provide it at
        // acl_main_list.
        fragment = (ClassListFragment) getSupportFragmentManager().findFragmentById(R.id.acl_main_list);
        fragment.setUserId(userId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
