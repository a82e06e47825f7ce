/*
 * Lets the user pick whether a class being set up is public or hidden, saves that choice on the
 * class, then opens the auto-approve step. The class arrives as the serializable "class" extra.
 * isPublic holds the current pick, the two option views are restyled on each click, and Next sends
 * isPublic through OTGClass.setVisibility. A RESULT_OK from the next step is forwarded to this
 * activity's caller with the same data and this activity finishes, so the screens close together.
 */
package com.wellanex.onthego.otg_class.create;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;

public class ClassVisibilityActivity extends BaseActivity {

    @Bind(R.id.acv_hide_textview) TextView hideTv;
    @Bind(R.id.acv_public_textview) TextView publicTv;
    @Bind(R.id.acv_info_textview) TextView infoTv;
    @Bind(R.id.acv_next_textview) ImageView nextTv;

    private OTGClass otgClass;
    private boolean isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_visibility);
        setTitle("Privacy Option");
        ButterKnife.bind(this);
        // Public is the starting choice, so pressing Next without touching either option saves the
        // class as public.
        isPublic = true;

        otgClass = (OTGClass) getIntent().getSerializableExtra("class");

        SpannableString content = new SpannableString("If you choose Public, this class is open to the public and is also searchable. \n\nIf you choose Hide, this class is not showing in class search, and only members can see the posts of this class. To have new members, you must invite them to join your class.");

        // The offsets are hard-coded character indexes into the text above, and the end index is
        // exclusive; for example 14 to 20 bolds "Public". Editing the sentence without updating
        // the offsets bolds the wrong words.
        content.setSpan(new TypefaceSpan("MuliBold.ttf"), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new TypefaceSpan("MuliBold.ttf"), 36, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new TypefaceSpan("MuliBold.ttf"), 95, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new TypefaceSpan("MuliBold.ttf"), 148, 168, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoTv.setText(content);
    }

    @OnClick({R.id.acv_hide_textview, R.id.acv_public_textview})
    void onVisibilityChange(View view) {
        // Only the hide view is matched by id; any other view passed in, including the public one,
        // selects public.
        if (view.getId() == R.id.acv_hide_textview) {
            isPublic = false;
        }
        else {
            isPublic = true;
        }

        // change button color
        if (isPublic) {
            hideTv.setTextColor(Color.parseColor("#FF252525"));
            hideTv.setBackgroundResource(R.drawable.selector_create_class_left);
            publicTv.setTextColor(Color.parseColor("#FFFFFFFF"));
            publicTv.setBackgroundResource(R.drawable.selector_create_class_filled_right);
        }
        else {
            hideTv.setTextColor(Color.parseColor("#FFFFFFFF"));
            hideTv.setBackgroundResource(R.drawable.selector_create_class_filled_left);
            publicTv.setTextColor(Color.parseColor("#FF252525"));
            publicTv.setBackgroundResource(R.drawable.selector_create_class_right);
        }
    }

    @OnClick(R.id.acv_next_textview)
    void onNextClick() {
        // Next is dimmed and made unclickable while the request is in flight, so a second tap
        // cannot send another update. The callback restores it in every outcome.
        nextTv.setAlpha(0.3f);
        nextTv.setClickable(false);
        otgClass.setVisibility(this, isPublic, new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                nextTv.setAlpha(1f);
                nextTv.setClickable(true);
                if (error) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();
                    // With no error but success false, the screen only re-enables Next and stays
                    // where it is.
                    if (success) {
                        Intent next = new Intent(ClassVisibilityActivity.this, ClassAutoApproveActivity.class);
                        next.putExtra("class", otgClass);
                        startActivityForResult(next, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the only child started here, the auto-approve screen.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
