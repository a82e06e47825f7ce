/*
 * Runs the first step of creating a studyflow, where the user types a title of at most three
 * space-separated words. Next saves the title on a Studyflow, adds the class from the "class"
 * extra to its shared classes once, and starts CreatePhotoAndTypeActivity for a result with the
 * flow. If that step returns code 1, it is passed up and this screen finishes; if it returns
 * RESULT_OK with data, the local flow is replaced by the returned one, so coming back keeps the
 * later edits. TitleFilter enforces the word limit on each edit, and TitleWatcher enables Next
 * only while the title is non-empty.
 */
package com.wellanex.onthego.studyflow.create;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.Utils;

public class CreateNameActivity extends BaseActivity{

    @Bind(R.id.acns_title_edittext)                   EditText titleEt;
    @Bind(R.id.acns_name_textview)                    TextView nameTv;
    @Bind(R.id.acns_next_textview)                    TextView nextTv;

    private OTGClass classToShare;
    /**
     * Stops the class from being added again when Next is pressed more than once, for example
     * after coming back from the next step.
     */
    private boolean classShared    = false;
    private Studyflow flow         = new Studyflow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_name_study_flow);
        setTitle("CREATE STUDYFLOW");
        ButterKnife.bind(this);
        titleEt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
        nameTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));

        // This replaces the regular font set two lines above, so titleEt ends up bold.
        titleEt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        titleEt.setFilters(new InputFilter[]{new TitleFilter()});
        titleEt.addTextChangedListener(new TitleWatcher());
        this.classToShare = (OTGClass)getIntent().getSerializableExtra("class");
    }

    @OnClick(R.id.acns_next_textview)
    void onNextClick(){
        flow.setTitle(titleEt.getText().toString());
        if(classToShare!=null && !classShared){
            flow.getSharedClasses().add(classToShare);
            classShared = true;
        }
        Intent intent = new Intent(this, CreatePhotoAndTypeActivity.class);
        intent.putExtra("flow", flow);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0){
            if(resultCode == 1){
                setResult(1);
                finish();
            }
            else if(resultCode == RESULT_OK){
                if(data != null){
                    // The flow edited by the next step replaces this one, and because classShared
                    // stays true, the shared class is not added a second time.
                    this.flow = (Studyflow)data.getParcelableExtra("flow");
                }
            }
        }
    }

    class TitleFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source means a deletion, and returning null accepts it as it is.
            if(source.toString().length() == 0){
                return null;
            }

            // Text containing newlines has them removed before the word count below, and the
            // cleaned text is returned if it passes.
            CharSequence replacement = null;
            if(source.toString().contains("\n")){
                replacement = source.toString().replace("\n", "");
                source = replacement;
                start = 0;
                end = replacement.length();
            }

            String newTitle = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend);
            // A limit of -1 keeps trailing empty pieces, so spaces count as breaks: "a b c" splits
            // into 3 and passes, while "a b c " or "a  b c" splits into 4 and is rejected.
            String[] wordDivisions = newTitle.split(" ", -1);
            if(wordDivisions.length > 3){
                Utils.createAlert(CreateNameActivity.this, "Name must up to 3 words.");
                // Returning an empty string drops the whole insertion and keeps the previous text.
                return "";
            }
            // null accepts the source as typed; otherwise the newline-free text is used in its
            // place.
            return replacement;
        }
    }

    class TitleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String title = editable.toString();
            String[] words = title.split(" ", -1);
            int numOfWords = words.length;
            // Any non-empty title, even one made only of spaces, enables Next at full opacity,
            // while an empty title disables it and dims it to 0.3.
            if(!title.equals("")){
                nextTv.setEnabled(true);
                nextTv.setAlpha(1);
            }
            else{
                nextTv.setEnabled(false);
                nextTv.setAlpha(0.3f);
            }
        }
    }
}
