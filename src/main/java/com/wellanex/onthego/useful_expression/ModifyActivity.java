/*
 * Shows one useful expression's sentence above an edit text where the user types a translation,
 * then uploads that text as a comment on the expression. The expression arrives as a serializable
 * intent extra. Each text change invalidates the options menu, so onCreateOptionsMenu runs again
 * and adds the submit item only while the field is non-empty. onResume sizes the edit text from
 * the measured height of the sentence view. submitTranslation keeps a progress dialog up until the
 * upload callback either reports an error or closes the screen.
 */
package com.wellanex.onthego.useful_expression;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionComment;
import com.wellanex.onthego.utils.Utils;

public class ModifyActivity extends BaseActivity {
    @Bind(R.id.am_english_textview)
    TextView englishTv;
    @Bind(R.id.am_translation_edittext)
    EditText translationEt;

    private UsefulExpression expression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        // Binding has to follow setContentView, because the views must exist before the listener
        // and setText below touch them.
        ButterKnife.bind(this);
        setTitle("Modify");

        translationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the menu on every edit, so the submit item appears with the first typed
                // character and disappears when the field is emptied again.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The "expression" extra is required: getSerializableExtra returns null when it is absent,
        // and getSentence on the next line would then throw.
        expression = (UsefulExpression) getIntent().getSerializableExtra("expression");
        englishTv.setText(expression.getSentence());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so it runs after layout, when getHeight returns the measured size. The edit text
        // gets that height plus 15 dp as converted by Utils.dpToPx2.
        englishTv.post(new Runnable() {
            @Override
            public void run() {
                int height = englishTv.getHeight() + Utils.dpToPx2(ModifyActivity.this, 15);
                ViewGroup.LayoutParams lp = translationEt.getLayoutParams();
                lp.height = height;
                translationEt.setLayoutParams(lp);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With nothing typed the menu stays empty, which hides the submit item.
        if (!translationEt.getText().toString().equals(""))
            getMenuInflater().inflate(R.menu.menu_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.mm_submit:
                submitTranslation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitTranslation() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Uploading");
        // Of these arguments, only the expression id and the typed translation vary; the others
        // are fixed values.
        UsefulExpressionComment.create(this, expression.getId(), 0, "",
                translationEt.getText().toString(),
                "", "", new UsefulExpression.OnRequestDone() {
            @Override
            public void onDone(boolean logicError) {
                // The dialog is dismissed in both outcomes. On an error the screen stays open with
                // the typed text still in place; on success it closes.
                progressDialog.dismiss();
                if (logicError) showNetworkError();
                else {
                    finish();
                }
            }
        });
    }
}
