/*
 * Lets the user pick a profile photo and a lingo type for a Topic passed in under the "topic"
 * extra, then hands the topic on to the next step. Tapping the photo checks storage permissions
 * and opens a one-image picker. The picked image, or a camera shot reached through the camera
 * permission path, goes to a 1:1 crop screen, and the crop result is shown, saved on the topic and
 * returned to the caller. The type toggle decides whether Next opens AddExpressionActivity or
 * AddRepetitionActivity, and the topic they return replaces the one held here. The integer
 * constants double as activity and permission request codes.
 */
package com.wellanex.onthego.lingo.create;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

public class SelectImageActivity extends BaseActivity{

    /**
     * These are request codes for both startActivityForResult and
     * ActivityCompat.requestPermissions. onActivityResult and onRequestPermissionsResult branch on
     * the same values, so these codes must stay distinct from each other and from the crop
     * library's code, which is checked first.
     */
    private static final int INTENT_GALLERY = 0;
    private static final int INTENT_CAMERA = 1;
    private static final int INTENT_EXPRESSION = 2;
    /**
     * Base name of the single camera file. startCamera and the camera result both rebuild the same
     * path from it, so each new shot replaces the last.
     */
    private static final String IMAGE_CAMERA_FILENAME = "LingoPhoto";

    @Bind(R.id.asi_add_photo_imageview)
    ImageView photoIv;
    @Bind(R.id.asi_next_textview)
    TextView nextTv;
    @Bind(R.id.asi_conversation_textview)
    TextView conversationTv;
    @Bind(R.id.asi_repetition_textview)
    TextView repetitionTv;

    /**
     * Working copy of the topic. It is replaced whenever a later step returns its own copy, and it
     * is what Next and every result send on.
     */
    private Topic topic;
    /**
     * Current choice of the toggle; onNextClick uses it to pick the next screen.
     */
    private Topic.LingoType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        ButterKnife.bind(this);
        photoIv.setColorFilter(Color.WHITE);

        setTitle("Profile Photo");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }

        // From Lollipop on, the window draws the status bar itself, so the bar can take the same
        // color as the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // onResume and the click handlers use topic directly, so the caller must supply a
        // Serializable Topic under "topic". type starts as Conversation, so Next leads to
        // AddExpressionActivity until Repetition is tapped.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        type = Topic.LingoType.Conversation;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so a saved image path is redrawn, whether it came
        // from the crop result or from a topic a later step sent back. A null or empty path leaves
        // the placeholder in place.
        if (topic.getProfileImage() != null && !topic.getProfileImage().equals("")) {
            Picasso.with(this).load(new File(topic.getProfileImage())).transform(new RoundedCornerTransform()).into(photoIv);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) { //Result for subactivity
            // Final step of the image flow. The cropped image is shown from its Uri, and its file
            // path is stored on the topic for onResume. Next is then revealed, and the updated
            // topic becomes this activity's result, so the caller gets it even if the user backs
            // out here.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                String profileImagePath = Utils.getPath(resultUri);
                Picasso.with(this).load(resultUri).transform(new RoundedCornerTransform()).into(photoIv);
                topic.setProfileImage(profileImagePath);
                nextTv.setVisibility(View.VISIBLE);

                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
            } else if (requestCode == INTENT_GALLERY) {
                // startGallery limits the picker to one image, so only the first entry is used. It
                // goes to the crop screen as a square rectangle crop.
                List<Image> images = data.getParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES);
                Image image = images.get(0);

                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(image.path)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1, 1)
                        .start(SelectImageActivity.this);
            } else if (requestCode == INTENT_CAMERA) {
                // The camera result carries no path. The file is the fixed one startCamera told
                // the camera to write, rebuilt here from the same name.
                String path = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");

                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(path)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1, 1)
                        .start(SelectImageActivity.this);
            } else if (requestCode == INTENT_EXPRESSION) {
                // The next step returns its edited topic, which replaces this one so that a later
                // Next or result carries those edits.
                topic = (Topic) data.getSerializableExtra("topic");
            }
        } else {
            // resultCode 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1) or RESULT_CANCELED
            // (0). The next step's data is passed up unchanged and this screen finishes as well,
            // so that code travels back through the chain of screens.
            if (requestCode == INTENT_EXPRESSION) {
                if (resultCode == 1) {
                    setResult(1, data);
                    finish();
                }
            }
        }
    }

    @OnClick(R.id.asi_add_photo_imageview)
    void onImageSelectClick() {
        startGallery();
    }

    @OnClick(R.id.asi_next_textview)
    void onNextClick() {
        Intent intent;
        // Both targets use the INTENT_EXPRESSION request code, so their results go through the
        // same branches of onActivityResult.
        if (type == Topic.LingoType.Conversation) {
            intent = new Intent(SelectImageActivity.this, AddExpressionActivity.class);
        } else {
            intent = new Intent(SelectImageActivity.this, AddRepetitionActivity.class);
        }
        intent.putExtra("topic", topic);
        startActivityForResult(intent, INTENT_EXPRESSION);
    }

    @OnClick(R.id.asi_conversation_textview)
    void onConversationClick() {
        // This handler and onRepetitionClick mirror each other. The selected side gets the filled
        // drawable and white text, and the other side gets the outline drawable and the accent
        // color. Both also write the type onto the topic, so the choice travels with it.
        type = Topic.LingoType.Conversation;
        conversationTv.setBackgroundResource(R.drawable.selector_filled_blue_left);
        conversationTv.setTextColor(Color.WHITE);
        repetitionTv.setBackgroundResource(R.drawable.selector_blue_right);
        repetitionTv.setTextColor(Color.parseColor("#FF06ACEE"));
        topic.setType(type);
    }

    @OnClick(R.id.asi_repetition_textview)
    void onRepetitionClick() {
        type = Topic.LingoType.Repetition;
        conversationTv.setBackgroundResource(R.drawable.selector_blue_left);
        conversationTv.setTextColor(Color.parseColor("#FF06ACEE"));
        repetitionTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
        repetitionTv.setTextColor(Color.WHITE);
        topic.setType(type);
    }

    @OnClick(R.id.asi_alert_imageview)
    void onAlertClick() {

        // The help text follows the stored base language; any value other than the four listed
        // falls through to English.
        String baseLanguage = new UserPref(SelectImageActivity.this).getBaseLanguage();

        SpannableString spannableString1;
        SpannableString spannableString2;
        SpannableString spannableString3;
        SpannableString spannableString4;

        if(baseLanguage.equals("Korean")) {
            // Each heading ends in one newline and the first body in two, which leaves a blank
            // line before the second heading.
            spannableString1 = new SpannableString("Conversation Type\n");
            spannableString2 = new SpannableString("Conversation Type은 질문과 대답으로 구성된 대화 연습 링고봇입니다.\n\n");
            spannableString3 = new SpannableString("Repetition Type\n");
            spannableString4 = new SpannableString("Repetition Type은 영어 발음을 듣고 문장을 따라 읽으며 익히게하는 링고봇입니다.");
        } else if(baseLanguage.equals("Chinese")) {
            spannableString1 = new SpannableString("Conversation Type\n");
            spannableString2 = new SpannableString("Conversation Type Lingobot由问题和答案组成，它允许您练习会话英语。\n\n");
            spannableString3 = new SpannableString("Repetition Type\n");
            spannableString4 = new SpannableString("Repetition Type Lingobot训练你重复英语句子。");
        } else if(baseLanguage.equals("Portuguese")) {
            spannableString1 = new SpannableString("Conversation Type\n");
            spannableString2 = new SpannableString("Tipo de Conversação Lingobot consiste em perguntas e respostas, e permite que você pratique Inglês conversacional.\n\n");
            spannableString3 = new SpannableString("Repetition Type\n");
            spannableString4 = new SpannableString("Repetition Type Lingobot treina você para repetir frases em inglês.");
        } else if(baseLanguage.equals("Japanese")) {
            spannableString1 = new SpannableString("Conversation Type\n");
            spannableString2 = new SpannableString("Conversation Typeは質問と回答で構成された会話の練習Lingobotです。\n\n");
            spannableString3 = new SpannableString("Repetition Type\n");
            spannableString4 = new SpannableString("Repetition Typeは、英語の発音を聞いて文章に沿って読みながら身につけるLingobotです。");
        } else {
            spannableString1 = new SpannableString("Conversation Type\n");
            spannableString2 = new SpannableString("Conversation Type Lingobot consists of questions and answers, and it allows you to practice conversational English.\n\n");
            spannableString3 = new SpannableString("Repetition Type\n");
            spannableString4 = new SpannableString("Repetition Type Lingobot trains you to repeat English sentences.");
        }
        // Headings get the bold face and bodies the regular one. Every part is scaled by
        // 0.88888889 (8/9), so 18sp text shows at 16sp. Each span covers its whole string and is
        // exclusive at both ends, and TextUtils.concat keeps the spans when the four parts are
        // joined.
        spannableString1.setSpan(new TypefaceSpan("MuliBold.ttf"), 0,
                spannableString1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                spannableString1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new RelativeSizeSpan(0.88888889f), 0,
                spannableString1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0,
                spannableString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                spannableString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new RelativeSizeSpan(0.88888889f), 0,
                spannableString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new TypefaceSpan("MuliBold.ttf"), 0,
                spannableString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                spannableString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new RelativeSizeSpan(0.88888889f), 0,
                spannableString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0,
                spannableString4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                spannableString4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new RelativeSizeSpan(0.88888889f), 0,
                spannableString4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Utils.createInfoDialog supplies the content view. Its OK button is looked up in that
        // view after show, and it only dismisses the dialog.
        final View view = Utils.createInfoDialog(this, TextUtils.concat(
                spannableString1, spannableString2, spannableString3, spannableString4));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener( // OnClick event
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Uses the same permission gate as startGallery, with CAMERA added. If any permission is
     * missing, the method returns after either showing a rationale dialog, whose OK button makes
     * the request, or requesting at once. onRequestPermissionsResult calls it again once all three
     * are granted.
     */
    private void startCamera() {
        String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!Utils.isPermissionsGranted(this, requestedPermissions)) {
            if (Utils.shouldShowPermissionRationale(this, requestedPermissions)) {
                final View view = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setView(view);
                final AlertDialog dialog = alertDialog.create();
                dialog.show();

                Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener( // OnClick event
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestPermissions(INTENT_CAMERA);
                            }
                        });
            } else {
                requestPermissions(INTENT_CAMERA);
            }
            return;
        }

        // Delete any previous image files
        File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
        // Removing the old file first means the fixed path holds only what the camera writes this
        // time.
        file.delete();

        // Launch camera to take photo
        File imagesFolder = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
        Context context = getApplicationContext();
        // The camera writes through a content Uri from this app's FileProvider, and the authority
        // string must match the provider declared for the app.
        Uri outputUri = FileProvider.getUriForFile(
                context,
                "com.wellanex.onthego.fileprovider",
                imagesFolder);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Each activity that can handle the capture intent is granted read and write access on the
        // Uri, since the output file belongs to this app and the camera runs as another package.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(cameraIntent, INTENT_CAMERA);
    }


    /**
     * If storage permission is missing, either a rationale dialog comes first, with its OK button
     * making the request, or the request is made at once. Either way the method returns, and
     * onRequestPermissionsResult reopens it after a grant. If the dialog is closed without OK, no
     * request is made.
     */
    private void startGallery() {
        String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Utils.isPermissionsGranted(this, requestedPermissions)) {
            if (Utils.shouldShowPermissionRationale(this, requestedPermissions)) {
                final View view = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setView(view);
                final AlertDialog dialog = alertDialog.create();
                dialog.show();

                Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener( // OnClick event
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestPermissions(INTENT_GALLERY);
                            }
                        });
            } else {
                requestPermissions(INTENT_GALLERY);
            }
            return;
        }

        // Launch custom gallery
        Intent i = new Intent(SelectImageActivity.this, ImageSelectActivity.class);
        // Both the picker's static limit and the intent extra are set to 1, matching
        // onActivityResult's use of only entry 0.
        com.darsh.multipleimageselect.helpers.Constants.limit = 1;
        i.putExtra(com.darsh.multipleimageselect.helpers.Constants.INTENT_EXTRA_LIMIT, 1);
        startActivityForResult(i, INTENT_GALLERY);
    }


    /**
     * INTENT_GALLERY asks for storage only, and INTENT_CAMERA for storage plus camera. The option
     * is also the request code that onRequestPermissionsResult switches on.
     */
    private void requestPermissions(int option) {
        if (option == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(SelectImageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, INTENT_GALLERY);
        } else {
            ActivityCompat.requestPermissions(SelectImageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, INTENT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case INTENT_GALLERY: {
                // The length checks match the arrays requestPermissions sends: two for gallery,
                // three for camera. Grants are rechecked by name with Utils.isPermissionsGranted
                // rather than read from grantResults. On success the original action is retried;
                // otherwise an alert explains that it will not work.
                if (permissions.length == 2 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    Utils.createAlert(this, "Adding photo will not work without storage permission");
                }
                break;
            }
            case INTENT_CAMERA: {
                if (permissions.length == 3 && Utils.isPermissionsGranted(this, permissions)) {
                    startCamera();
                } else {
                    Utils.createAlert(this, "Adding photo from camera will not work without storage permission");
                }
                break;
            }
        }
    }

}
