/*
 * Shows a guide card with eight feature icons and, when one is tapped, a dialog explaining that
 * feature. The constructor binds the card's views, sets the heading font and keeps the context
 * that showAlert later uses to build every view and the dialog. showAlert picks a title and
 * description from the tapped view's id and wraps the description in font and centering spans. It
 * then puts a row holding an emoticon and the title at the top of a shared info dialog layout
 * before showing it.
 */
package com.wellanex.onthego.share.views.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.Utils;

public class DoAtSchooolGuideHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.cbas_do_at_schoool_textview)
    TextView doAtSchooolTv;
    Context context;

    public DoAtSchooolGuideHolder(View itemView, Context context) {
        super(itemView);
        // Binding has to come before setTypeface, since doAtSchooolTv stays null until ButterKnife
        // fills it.
        ButterKnife.bind(this, itemView);
        // 레이아웃 초기화
        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf");
        doAtSchooolTv.setTypeface(light);

        this.context = context;
    }

    /**
     * Only these eight ids reach showAlert, so the final else branch serves only
     * cbas_schoool_imageview; for example, tapping cbas_notebook_imageview yields the title
     * Notebook and the archive description.
     */
    @OnClick({R.id.cbas_post_imageview, R.id.cbas_expression_imageview, R.id.cbas_notebook_imageview, R.id.cbas_class_imageview, R.id.cbas_studyflow_imageview, R.id.cbas_lingobot_imageview, R.id.cbas_glass_imageview, R.id.cbas_schoool_imageview})
    void showAlert(View view) {

        String title;
        String infoString;

        int id = view.getId();
        if (id == R.id.cbas_post_imageview) {
            title = "Post";
            infoString = "Post, Share and Interact. Learn and teach English.";
        } else if (id == R.id.cbas_expression_imageview) {
            title = "Useful Expressions";
            infoString = "Learn the most useful English expressions every day.";
        } else if (id == R.id.cbas_notebook_imageview) {
            title = "Notebook";
            infoString = "Archive English expressions in the Notebook and practice every day.";
        } else if (id == R.id.cbas_class_imageview) {
            title = "Class";
            infoString = "Study together in the CLASS.";
        } else if (id == R.id.cbas_studyflow_imageview) {
            title = "StudyFlow";
            infoString = "StudyFlow is a set of useful English expressions by topic. Choose from the pre-made StudyFlows and start your study right away.";
        } else if (id == R.id.cbas_lingobot_imageview) {
            title = "Lingobot";
            infoString = "Practice speaking English with Lingobot.";
        } else if (id == R.id.cbas_glass_imageview) {
            title = "Glass Notes";
            infoString = "Find the English expressions that can be used in your location.";
        } else {
            title = "SCHOOOL";
            infoString = "SCHOOOL provides an ideal platform for both teachers and students. Teach and learn English. Interact and Become studied. ";
        }

        SpannableString message = new SpannableString(infoString);
        // Both spans cover the whole text from 0 to its length; the first applies MuliRegular.ttf
        // through the project's TypefaceSpan and the second centers every line of the description.
        message.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new AlignmentSpan.Standard(android.text.Layout.Alignment.ALIGN_CENTER), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        View dialogView = Utils.createInfoDialog(context, message);
        int imageSize = Utils.dpToPx2(context, 50);
        int textHeight = Utils.dpToPx2(context, 32);

        LinearLayout imageLayer = new LinearLayout(context);
        imageLayer.setOrientation(LinearLayout.HORIZONTAL);

        // The title row is as wide as its children and exactly textHeight (32 dp) tall, centered
        // in the dialog with a 19 dp gap above it.
        LinearLayout.LayoutParams imageLayerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, textHeight);
        imageLayerLayoutParams.gravity = Gravity.CENTER;
        imageLayerLayoutParams.topMargin = Utils.dpToPx2(context, 19);
        imageLayer.setLayoutParams(imageLayerLayoutParams);

        // Image 추가
        ImageView titleImage = new ImageView(context);
        // The emoticon box is 50 dp wide by 32 dp tall, matching the row height so the image and
        // the title line up.
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                imageSize, textHeight);
        titleImage.setLayoutParams(imageViewLayoutParams);
        titleImage.setImageResource(R.mipmap.ic_studyflow_glass_emoticon);
        imageLayer.addView(titleImage, 0);

        // 타이틀 텍스트뷰 추가
        TextView titleTextView = new TextView(context);
        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextViewLayoutParams.leftMargin = Utils.dpToPx2(context, 13);
        titleTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleTextView.setLayoutParams(titleTextViewLayoutParams);
        titleTextView.setTextColor(Color.BLACK);
        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf");
        titleTextView.setTypeface(light);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTextView.setText(title);
        // Indices 0 and 1 put the emoticon on the left and the title to its right.
        imageLayer.addView(titleTextView, 1);

        // Add the title row on top of the dialog content
        LinearLayout linearLayout = (LinearLayout) dialogView;
        linearLayout.addView(imageLayer, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // With the border and OK button hidden, the dialog has no button to close it and is closed
        // by cancelling it, which setCancelable(true) allows, for example with the back key.
        dialogView.findViewById(R.id.dai_horizontal_border).setVisibility(View.GONE);
        dialogView.findViewById(R.id.dai_ok_button).setVisibility(View.GONE);
    }
}
