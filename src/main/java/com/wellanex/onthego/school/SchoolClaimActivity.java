/*
 * Lets the user claim the school passed in the intent extra "school" by sending a name and an
 * email to the server. Both text fields use one watcher type that only re-runs checkAvailability,
 * which enables submit when both fields are non-empty. Submitting posts the two values, added to
 * the base parameters from Macros.createParams, to a claim path ending in the school's id. Failure
 * shows the network error and restores the button state; success shows the confirmation layout and
 * finishes with RESULT_OK two seconds later.
 */
package com.wellanex.onthego.school;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SchoolClaimActivity extends BaseActivity {

    @Bind(R.id.asc_name_textview)
    TextView nameTv;
    @Bind(R.id.asc_name_edittext)
    EditText nameEt;
    @Bind(R.id.asc_email_edittext)
    EditText emailEt;
    @Bind(R.id.asc_submit_imageview)
    ImageView submitIv;
    @Bind(R.id.asc_submitted_layout)
    ConstraintLayout submittedLt;

    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_claim);
        this.setTitle("Claim");

        this.school = this.getIntent().getParcelableExtra("school");

        ButterKnife.bind(this);

        // The school's name is shown in a label, separate from the editable name field.
        nameTv.setText(school.getName());

        nameEt.addTextChangedListener(new SubmitionWatcher(this));
        emailEt.addTextChangedListener(new SubmitionWatcher(this));
        // Sets the starting button state, since the watchers only run on later changes.
        checkAvailability();
    }

    class SubmitionWatcher implements TextWatcher {
        private WeakReference<SchoolClaimActivity> wr;

        public SubmitionWatcher(SchoolClaimActivity act) {
            wr = new WeakReference<>(act);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            wr.get().checkAvailability();
        }
    }

    private void checkAvailability() {
        if (nameEt.getText().toString().equals("") ||
                emailEt.getText().toString().equals("")) {
            submitIv.setAlpha(0.3f);
            submitIv.setClickable(false);
        } else {
            submitIv.setAlpha(1.0f);
            submitIv.setClickable(true);
        }
    }

    @OnClick(R.id.asc_submit_imageview)
    void onSubmitClick() {
        // Dimmed and disabled while the request is in flight.
        submitIv.setAlpha(0.3f);
        submitIv.setClickable(false);

        if (school == null) {
            finish();
            return;
        }

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("name", nameEt.getText().toString());
        params.put("email", emailEt.getText().toString());

        final WeakReference<SchoolClaimActivity> wr = new WeakReference<SchoolClaimActivity>(this);
        // The school id is appended to the claim path, and results arrive in the handler below.
        client.post("https://school-service.example:5000/school/claim/" + school.getId(), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (wr.get() == null) {
                    return;
                }

                wr.get().showNetworkError();
                // Re-enables submit if both fields still hold text.
                wr.get().checkAvailability();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The base handler runs first; the screen is only updated if the activity still
                // exists.
                super.onSuccess(statusCode, headers, response);

                if (wr.get() == null) {
                    return;
                }

                wr.get().hideNetworkError();
                wr.get().submitIv.setVisibility(View.GONE);
                wr.get().submittedLt.setVisibility(View.VISIBLE);
                // Leaves the confirmation on screen for 2000 ms, then reports RESULT_OK and closes
                // if the activity is still there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wr.get() == null) {
                            return;
                        }
                        wr.get().setResult(Activity.RESULT_OK);
                        wr.get().finish();
                    }
                }, 2000);
            }
        });
    }
}
