/*
 * Shows the entry screen for class creation and starts CreateClassActivity under request code 0
 * when get started is tapped. When that flow returns RESULT_OK, its data is passed on to this
 * activity's caller and this activity finishes too.
 */
package com.wellanex.onthego.otg_class.create;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

public class PreClassCreationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_class_creation);
        setTitle("Create Class");
        ButterKnife.bind(this);
    }

    @OnClick(R.id.apcc_get_started_textview)
    void onStartClick() {
        Intent next = new Intent(this, CreateClassActivity.class);
        startActivityForResult(next, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
