/*
 * Lets the user choose whether join requests for a class are approved automatically or manually,
 * then saves that choice on the class passed in the "class" extra. The two option views flip
 * isAutoApprove and their styling. Next saves the choice through setAutoApprove, and for a public
 * class it first asks whether followers should be notified. A finished save returns the class with
 * RESULT_OK and closes the screen, while an error shows the network error view and leaves the user
 * here.
 */
package com.wellanex.onthego.otg_class.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.Utils;

public class ClassAutoApproveActivity extends BaseActivity {

    @Bind(R.id.acaa_manual_textview) TextView manualTv;
    @Bind(R.id.acaa_auto_textview) TextView autoTv;
    @Bind(R.id.acaa_info_textview) TextView infoTv;
    @Bind(R.id.acaa_next_textview) ImageView nextTv;

    /**
     * Choice to save: true means automatic, which is also the starting value set in onCreate.
     */
    private boolean isAutoApprove;
    /**
     * Class read from the intent; it must be present, since onNextClick calls isPublic on it
     * directly.
     */
    private OTGClass otgClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_auto_approve);
        setTitle("Approval Option");

        ButterKnife.bind(this);

        this.otgClass = (OTGClass)getIntent().getSerializableExtra("class");

        this.isAutoApprove = true;

        // Bold spans cover character ranges of this exact text: 14 to 27 is "Automatically", 61 to
        // 83 is "approved automatically" and 99 to 107 is "Manually". Any change to the wording
        // has to move the offsets too.
        SpannableString string = new SpannableString("If you choose Automatically, requests to join this class are approved automatically. If you choose Manually, you have to approve each request manually.");
        string.setSpan(new TypefaceSpan("MuliBold.ttf"), 14, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TypefaceSpan("MuliBold.ttf"), 61, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TypefaceSpan("MuliBold.ttf"), 99, 107, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.setText(string);
    }

    @OnClick(R.id.acaa_next_textview)
    void onNextClick() {
        // Only public classes get the notify question; any other class is saved straight away with
        // notify set to false.
        if (this.otgClass.isPublic()) {
            final View view = Utils.createInfoDialog(ClassAutoApproveActivity.this, "Do you want to notify the opening of this class to your followers?");
            AlertDialog.Builder builder = new AlertDialog.Builder(ClassAutoApproveActivity.this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button)view.findViewById(R.id.dai_ok_button);
            okButton.setText("Notify");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    upload(true);
                }
            });
            // The divider and cancel button are made visible to give the dialog a second choice
            // next to OK.
            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

            Button cancelButton = (Button)view.findViewById(R.id.dai_cancel_button);
            cancelButton.setText("No");
            cancelButton.setTextColor(Color.parseColor("#FFFF0020"));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    nextTv.setAlpha(0.3f);
                    nextTv.setClickable(false);

                    // The same save as upload(false), with the notify flag off.
                    otgClass.setAutoApprove(ClassAutoApproveActivity.this, isAutoApprove, false, new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean proccessDone, boolean error) {
                            nextTv.setAlpha(1.0f);
                            nextTv.setClickable(true);

                            if (error) {
                                showNetworkError();
                            } else {
                                hideNetworkError();

                                if (proccessDone) {
                                    Intent intent = new Intent();
                                    intent.putExtra("class", otgClass);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                    });
                }
            });
        } else {
            upload(false);
        }

    }

    /**
     * Saves isAutoApprove with the given notify flag, dimming and disabling next until the
     * callback. A result with proccessDone true and no error returns the class to the caller and
     * finishes.
     */
    void upload(boolean isNotify) {
        nextTv.setAlpha(0.3f);
        nextTv.setClickable(false);

        otgClass.setAutoApprove(ClassAutoApproveActivity.this, isAutoApprove, isNotify, new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean proccessDone, boolean error) {
                // Next is enabled again on every outcome, so the user can try again after an
                // error.
                nextTv.setAlpha(1.0f);
                nextTv.setClickable(true);

                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();

                    if (proccessDone) {
                        Intent intent = new Intent();
                        intent.putExtra("class", otgClass);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @OnClick({ R.id.acaa_auto_textview, R.id.acaa_manual_textview })
    void onVisibilityChange(View sender) {
        // Any sender other than the manual view, in practice the auto view, selects automatic
        // approval.
        if (sender.getId() == R.id.acaa_manual_textview) {
            isAutoApprove = false;
        } else {
            isAutoApprove = true;
        }

        // The chosen side gets white text on a filled background, and the other side goes back to
        // its outlined selector.
        if (isAutoApprove) {
            manualTv.setTextColor(Color.parseColor("#FF252525"));
            manualTv.setBackgroundResource(R.drawable.selector_create_class_left);
            autoTv.setTextColor(Color.WHITE);
            autoTv.setBackgroundResource(R.drawable.selector_create_class_filled_right);
        } else {
            manualTv.setTextColor(Color.WHITE);
            manualTv.setBackgroundResource(R.drawable.selector_create_class_filled_left);
            autoTv.setTextColor(Color.parseColor("#FF252525"));
            autoTv.setBackgroundResource(R.drawable.selector_create_class_right);
        }
    }
}
