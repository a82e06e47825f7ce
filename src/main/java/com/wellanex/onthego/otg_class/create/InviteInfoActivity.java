/*
 * Offers a choice between inviting members and skipping to the bio step for a newly created class,
 * and passes the "class" extra on to the chosen screen. Both children use request code 0. A
 * RESULT_OK from either is reported upward as result code 1, and this activity finishes.
 */
package com.wellanex.onthego.otg_class.create;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassInviteActivity;

public class InviteInfoActivity extends BaseActivity {

    private OTGClass otgClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_info);
        setTitle("Invite");
        ButterKnife.bind(this);

        otgClass = (OTGClass) getIntent().getSerializableExtra("class");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Result code 1 instead of RESULT_OK lets CreateClassActivity tell this completion
            // apart from the RESULT_OK it handles on the same request code.
            setResult(1, data);
            finish();
        }
    }

    @OnClick(R.id.aii_invite_members_imageview)
    void onInviteClick() {
        Intent intent = new Intent(this, ClassInviteActivity.class);
        intent.putExtra("class", otgClass);
        intent.putExtra("initial", true);
        startActivityForResult(intent, 0);

    }

    @OnClick(R.id.aii_skip_imageview)
    void onSkipClick() {
        Intent next = new Intent(this, ClassInitialBioActivity.class);
        next.putExtra("class", otgClass);
        startActivityForResult(next, 0);
    }
}
