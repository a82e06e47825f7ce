/*
 * Lets the user choose between suggesting an edit to a school and claiming it, passing along the
 * school received under the "school" extra. Both targets start with request code 0, and this
 * screen finishes when either returns RESULT_OK, so a completed suggestion or claim also closes
 * the chooser.
 */
package com.wellanex.onthego.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;

public class SelectClaimActivity extends BaseActivity {
    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_claim);
        setTitle("Claim or Suggest");
        ButterKnife.bind(this);

        school = getIntent().getParcelableExtra("school");
    }

    @OnClick(R.id.asc_edit_imageview)
    void onEditClick() {
        Intent intent = new Intent(this, SuggestEditActivity.class);
        intent.putExtra("school", school);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.asc_claim_imageview)
    void onClaimClick() {
        Intent intent = new Intent(this, SchoolClaimActivity.class);
        intent.putExtra("school", school);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
