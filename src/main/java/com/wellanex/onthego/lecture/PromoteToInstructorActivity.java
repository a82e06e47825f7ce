package com.wellanex.onthego.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Utils;

/**
 * First step of applying to be an instructor (from InstructorListActivity.apply). The user picks a
 * call sign; Next opens ChooseThemeActivity (type INSTRUCTOR_PROMOTION, "promote", "call_sign"),
 * whose theme step leads to InstructorThemeNamingActivity, which sends promote_to_instructor.
 * A RESULT_OK coming back closes this screen too.
 */
public class PromoteToInstructorActivity extends BaseActivity {

    private static final int PROMOTE = 0;

    private EditText callSignEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_to_instructor);
        setTitle("Be an Instructor");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        callSignEt = (EditText) findViewById(R.id.apti_call_sign_edittext);
        findViewById(R.id.apti_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void next() {
        String callSign = callSignEt.getText().toString().trim();
        if (callSign.equals("")) {
            Utils.createAlert(PromoteToInstructorActivity.this, "Call sign cannot be empty");
            return;
        }
        Intent intent = new Intent(this, ChooseThemeActivity.class);
        intent.putExtra("type", Constants.ThemeChooseType.INSTRUCTOR_PROMOTION);
        intent.putExtra("promote", true);
        intent.putExtra("call_sign", callSign);
        startActivityForResult(intent, PROMOTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROMOTE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
