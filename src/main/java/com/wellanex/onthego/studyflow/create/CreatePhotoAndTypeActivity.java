/*
 * Lets the user pick a profile photo and a studyflow type, then passes the Studyflow from the
 * starting intent on to the next creation screen. Tapping the photo checks storage and camera
 * permissions, opens a single-image picker and then a rectangular crop. A finished crop sets path,
 * shows the image and enables the next button. The type toggle stores 0 for conversation or 1 for
 * repetition. onNextClick writes type and path into flow and starts CreateConversationActivity or
 * CreateRepetitionActivity. If that screen returns result code 1, this activity returns the same
 * code and closes.
 */
package com.wellanex.onthego.studyflow.create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class CreatePhotoAndTypeActivity extends BaseActivity {
  /**
   * Request code shared by the permission request and the image picker launch; request code 0 is
   * used for the next creation screen, so the two never collide in onActivityResult.
   */
  private static final int INTENT_GALLERY = 1;

  @Bind(R.id.acpat_profile_imageview) ImageView profileIv;
  @Bind(R.id.acpat_conversation_textview) TextView conversationTv;
  @Bind(R.id.acpat_repetition_textview) TextView repetitionTv;
  @Bind(R.id.acpat_next_textview) TextView nextTv;

  /**
   * 0 means conversation and 1 means repetition; it starts at 1, so a flow whose toggle is never
   * tapped is saved with type 1.
   */
  private int type = 1;

  /**
   * File path of the cropped photo, set only when a crop result arrives and copied into flow by
   * onNextClick; null until then.
   */
  private String path;
  private Studyflow flow;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_photo_and_type);
    setTitle("PHOTO AND TYPE");

    // The Studyflow arrives in the 'flow' extra; onNextClick fills in type and profile image and
    // forwards it.
    flow = getIntent().getParcelableExtra("flow");
    ButterKnife.bind(this);
  }

  @OnClick({ R.id.acpat_conversation_textview, R.id.acpat_repetition_textview }) void onTypeClick(
      View view) {
    // Any view other than the conversation view counts as repetition, so the two registered ids
    // map to 0 and 1.
    if (view.getId() == R.id.acpat_conversation_textview) {
      type = 0;
    } else {
      type = 1;
    }

    // The selected side gets the selected background and white text, and the other side gets the
    // unselected background and the #FF252525 text colour, so only one option looks active at a
    // time.
    if (type == 0) {
      conversationTv.setBackgroundResource(R.drawable.background_selector_black_selected_left);
      conversationTv.setTextColor(Color.WHITE);
      repetitionTv.setBackgroundResource(R.drawable.background_selector_black_unselected_right);
      repetitionTv.setTextColor(Color.parseColor("#FF252525"));
    } else {
      conversationTv.setBackgroundResource(R.drawable.background_selector_black_unselected_left);
      conversationTv.setTextColor(Color.parseColor("#FF252525"));
      repetitionTv.setBackgroundResource(R.drawable.background_selector_black_selected_right);
      repetitionTv.setTextColor(Color.WHITE);
    }
  }

  @OnClick(R.id.acpat_profile_imageview) void onPhotoClick() {
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    // Without all three permissions, the user is either shown an explanation first, whose OK
    // button then makes the request, or asked directly. onRequestPermissionsResult calls this
    // method again once the permissions are granted, so the picker opens on that second pass.
    if (!Utils.isPermissionsGranted(CreatePhotoAndTypeActivity.this, permissions)) {
      if (Utils.shouldShowPermissionRationale(CreatePhotoAndTypeActivity.this, permissions)) {
        View view = Utils.createInfoDialog(CreatePhotoAndTypeActivity.this,
            "STUDYAPP needs permission to access your media.");
        AlertDialog.Builder builder = new AlertDialog.Builder(CreatePhotoAndTypeActivity.this);
        builder.setView(view);
        AlertDialog myDialog = builder.create();
        myDialog.show();
        final AlertDialog finalMyDialog = myDialog;
        ((Button) view.findViewById(R.id.dai_ok_button)).setOnClickListener(
            new View.OnClickListener() {
              @Override public void onClick(View view) {
                finalMyDialog.dismiss();
                requestPermissions(INTENT_GALLERY);
              }
            });
      } else {
        requestPermissions(INTENT_GALLERY);
      }
    } else {
      Intent intent = new Intent(CreatePhotoAndTypeActivity.this, ImageSelectActivity.class);
      // Constants.limit is a static field in the picker library, so it is set to 1 alongside the
      // 'limit' extra to allow only one image.
      Constants.limit = 1;
      intent.putExtra("limit", 1);
      startActivityForResult(intent, INTENT_GALLERY);
    }
  }

  @OnClick(R.id.acpat_next_textview) void onNextClick() {
    // path holds whatever the last crop produced, or null if no crop has finished.
    flow.setType(type);
    flow.setProfileImage(path);

    if (type == 0) {
      Intent intent = new Intent(CreatePhotoAndTypeActivity.this, CreateConversationActivity.class);
      intent.putExtra("flow", flow);
      // Request code 0 sends the child's result to the first branch of onActivityResult.
      startActivityForResult(intent, 0);
    } else {
      Intent intent = new Intent(CreatePhotoAndTypeActivity.this, CreateRepetitionActivity.class);
      intent.putExtra("flow", flow);
      startActivityForResult(intent, 0);
    }
  }

  @OnClick(R.id.acpat_alert_imageview) void onAlertClick() {
    UserPref userPref = new UserPref(CreatePhotoAndTypeActivity.this);
    String baseLanguage = userPref.getBaseLanguage();

    SpannableString title1;
    SpannableString content1;
    SpannableString title2;
    SpannableString content2;
    // Any language not listed falls through to English; the two titles are English in every
    // branch.
    if (baseLanguage.equals("Korean")) {
      title1 = new SpannableString("Conversation Type\n");
      content1 = new SpannableString(
          "Conversation Type은 질문과 대답으로 구성된 대화 연습 링고봇입니다.\n\n");
      title2 = new SpannableString("Repetition Type\n");
      content2 = new SpannableString("Repetition Type은 영어 발음을 듣고 문장을 따라 읽으며 익히게하는 링고봇입니다.");
    } else if (baseLanguage.equals("Chinese")) {
      title1 = new SpannableString("Conversation Type\n");
      content1 = new SpannableString("Conversation Type Lingobot由问题和答案组成，它允许您练习会话英语。\n\n");
      title2 = new SpannableString("Repetition Type\n");
      content2 = new SpannableString("Repetition Type Lingobot训练你重复英语句子。");
    } else if (baseLanguage.equals("Portuguese")) {
      title1 = new SpannableString("Conversation Type\n");
      content1 = new SpannableString(
          "Tipo de Conversação Lingobot consiste em perguntas e respostas, e permite que você pratique Inglês conversacional.\n\n");
      title2 = new SpannableString("Repetition Type\n");
      content2 = new SpannableString("Repetition Type Lingobot treina você para repetir frases em inglês.");
    } else if (baseLanguage.equals("Japanese")) {
      title1 = new SpannableString("Conversation Type\n");
      content1 = new SpannableString("Conversation Typeは質問と回答で構成された会話の練習Lingobotです。\n\n");
      title2 = new SpannableString("Repetition Type\n");
      content2 = new SpannableString("Repetition Typeは、英語の発音を聞いて文章に沿って読みながら身につけるLingobotです。");
    } else {
      title1 = new SpannableString("Conversation Type\n");
      content1 = new SpannableString(
          "Conversation Type Lingobot consists of questions and answers, and it allows you to practice conversational English.\n\n");
      title2 = new SpannableString("Repetition Type\n");
      content2 = new SpannableString("Repetition Type Lingobot trains you to repeat English sentences.");
    }

    // Titles get the bold face and contents the regular one, all four parts are left-aligned, and
    // each is scaled by 0.8888889 (about 8/9). For example, dialog text at 18sp draws each part at
    // 16sp. Each span covers its string end to end, newlines included.
    title1.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliBold.ttf"), 0, title1.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    title1.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title1.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    title1.setSpan(new RelativeSizeSpan(0.8888889f), 0, title1.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    content1.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliRegular.ttf"), 0,
        content1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    content1.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
        content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    content1.setSpan(new RelativeSizeSpan(0.8888889f), 0, content1.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    title2.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliBold.ttf"), 0, title2.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    title2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title2.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    title2.setSpan(new RelativeSizeSpan(0.8888889f), 0, title2.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    content2.setSpan(new com.wellanex.onthego.utils.TypefaceSpan("MuliRegular.ttf"), 0,
        content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    content2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
        content2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    content2.setSpan(new RelativeSizeSpan(0.8888889f), 0, content2.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // TextUtils.concat keeps each part's spans. The trailing newlines lay the text out as title,
    // body, blank line, title, body.
    View view = Utils.createInfoDialog(CreatePhotoAndTypeActivity.this,
        TextUtils.concat(title1, content1, title2, content2));
    AlertDialog.Builder builder = new AlertDialog.Builder(CreatePhotoAndTypeActivity.this);
    builder.setView(view);
    AlertDialog myDialog = builder.create();
    myDialog.show();
    final AlertDialog finalMyDialog = myDialog;
    ((Button) view.findViewById(R.id.dai_ok_button)).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            finalMyDialog.dismiss();
          }
        });
  }

  /**
   * Requests storage read, storage write and camera together under INTENT_GALLERY; the answer
   * arrives in onRequestPermissionsResult.
   */
  private void requestPermissions(int requestCode) {
    ActivityCompat.requestPermissions(this, new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
    }, INTENT_GALLERY);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case INTENT_GALLERY:
        // The array holds the permissions this activity asked for. All three must come back and be
        // granted before onPhotoClick is retried; otherwise the user sees a warning instead.
        if (permissions.length == 3 && Utils.isPermissionsGranted(
            CreatePhotoAndTypeActivity.this, permissions)) {
          onPhotoClick();
        } else {
          Utils.createAlert(CreatePhotoAndTypeActivity.this,
              "Adding photo from camera will not work without storage permission");
        }
        break;
      default:
        if (permissions.length == 3 && Utils.isPermissionsGranted(
            CreatePhotoAndTypeActivity.this, permissions)) {
          onPhotoClick();
        } else {
          Utils.createAlert(CreatePhotoAndTypeActivity.this,
              "Adding photo from camera will not work without storage permission");
        }
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 0 is the next creation screen. Result code 1 is forwarded with setResult(1)
    // before finish, so earlier screens can close in turn. RESULT_OK sets flow back to the object
    // in this activity's own starting intent.
    if (requestCode == 0) {
      if (resultCode == 1) {
        setResult(1);
        finish();
      } else if (resultCode == Activity.RESULT_OK) {
        flow = getIntent().getParcelableExtra("flow");
      }
    } else {
      if (resultCode == Activity.RESULT_OK) {
        // Crop results come back under the cropper's own request code rather than INTENT_GALLERY,
        // which is why both codes are checked here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
          // A transparent filter colour leaves the loaded photo without tint.
          profileIv.setColorFilter(Color.TRANSPARENT);

          CropImage.ActivityResult result = CropImage.getActivityResult(data);
          Uri resultUri = result.getUri();
          // path is derived from the crop's output URI and later stored in flow as the profile
          // image.
          path = Utils.getPath(resultUri);

          Picasso.with(CreatePhotoAndTypeActivity.this)
              .load(resultUri)
              .fit()
              .centerCrop()
              .into(profileIv);

          // In this class, the next button becomes fully opaque and clickable only here, after a
          // crop result.
          nextTv.setAlpha(1f);
          nextTv.setEnabled(true);
        } else if (requestCode == INTENT_GALLERY) {
          // Takes the first picked image; the picker was limited to one, and the 'images' extra
          // must hold at least one entry.
          ArrayList<Image> images = data.getParcelableArrayListExtra("images");
          Image image = images.get(0);
          CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
          // Crops the picked file to a fixed 89:126 width-to-height rectangle, a portrait shape
          // about 0.71 wide per unit of height; the result returns through
          // CROP_IMAGE_ACTIVITY_REQUEST_CODE above.
          CropImage.activity(Uri.fromFile(new File(image.path)))
              .setCropShape(cropShape)
              .setAspectRatio(89, 126)
              .start(CreatePhotoAndTypeActivity.this);
        }
      }
    }
  }
}
