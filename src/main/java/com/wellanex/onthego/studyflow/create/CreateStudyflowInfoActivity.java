/*
 * Shows an introduction screen before studyflow creation. onCreate sets fonts and styled text on
 * the bound views and reads an optional OTGClass from the starting intent. The start button opens
 * CreateNameActivity and passes that class along when it is present. When the launched screen
 * returns result code 1, this activity returns the same code and closes, so the chain of creation
 * screens unwinds back to whoever started it.
 */
package com.wellanex.onthego.studyflow.create;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;

public class CreateStudyflowInfoActivity extends BaseActivity {
  @Bind(R.id.acsi_title_textview) TextView titleTv;
  @Bind(R.id.acsi_content_textview) TextView contentTv;
  @Bind(R.id.acsi_bottom_content_textview) TextView bottomContentTv;
  @Bind(R.id.acsi_start_textview) TextView startTv;

  private OTGClass classToShare;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_studyflow_info);
    setTitle("STUDYFLOW");

    // Views must be bound before the typeface calls below, which would otherwise reach null
    // fields.
    ButterKnife.bind(this);

    titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
    contentTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
    startTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));

    SpannableString text = new SpannableString(
        "If you make a studyflow, a set of\nLingobot, Notebook and Glass Notes is\ncreated at once.");
    text.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliRegular.ttf"), 0, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A relative size of 1 keeps the text at the view's own size.
    text.setSpan(new RelativeSizeSpan(1f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    contentTv.setText(text);

    // The first 46 characters are the two heading lines; the rest is the web address.
    SpannableString text2 = new SpannableString(
        "CREATE AND EDIT STUDYFLOW ON\nTHE WEBSITE, TOO\nwww.learning-app.example");
    text2.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliRegular.ttf"),
        0, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The heading is drawn at 13/17 and the address at 16/17 of the view's text size, so a 17sp
    // view shows 13sp and 16sp. Both parts use the same colour. The split index 46 has to move if
    // the heading wording changes.
    text2.setSpan(new RelativeSizeSpan(13f / 17f), 0, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    text2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0089C0")), 0, 46,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    text2.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliBold.ttf"),
        46, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    text2.setSpan(new RelativeSizeSpan(16f / 17f), 46, text2.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    text2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0089C0")), 46, text2.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    bottomContentTv.setText(text2);

    // Null when the starting intent carries no 'class' extra, which onStartClick checks before
    // forwarding it.
    classToShare = (OTGClass) getIntent().getSerializableExtra("class");
  }

  @OnClick(R.id.acsi_start_textview) void onStartClick() {
    Intent intent = new Intent(CreateStudyflowInfoActivity.this, CreateNameActivity.class);
    if (classToShare != null) {
      intent.putExtra("class", classToShare);
    }
    startActivityForResult(intent, 0);
  }

  /**
   * Only request code 0, the CreateNameActivity launch, is handled; any other result code leaves
   * this screen open.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 0) {
      if (resultCode == 1) {
        setResult(1);
        finish();
      }
    }
  }
}
