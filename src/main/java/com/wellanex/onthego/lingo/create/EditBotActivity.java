/*
 * Lets the user rename a bot, change its profile photo or delete it, all on the Topic received in
 * the "topic" extra. Name edits write straight into the Topic and rebuild the menu, whose next
 * item opens the expression or repetition editor and takes back an updated Topic. A photo change
 * passes a permission check, then the image picker, then a square crop; the crop result is shown
 * and its path stored on the Topic. Deleting asks for confirmation and closes the screen once the
 * Topic reports the delete completed.
 */
package com.wellanex.onthego.lingo.create;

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
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditBotActivity extends BaseActivity {

    /**
     * Each code serves both as a startActivityForResult request code and as an
     * ActivityCompat.requestPermissions code, so onRequestPermissionsResult can restart the
     * matching flow.
     */
    private static final int INTENT_GALLERY = 0;
    private static final int INTENT_CAMERA = 1;
    private static final int INTENT_EXPRESSION = 2;
    /**
     * startCamera and onActivityResult each rebuild the same fixed path from this name, so the
     * camera's output can be found without reading the returned intent.
     */
    private static final String IMAGE_CAMERA_FILENAME = "LingoPhoto";

    @Bind(R.id.aeb_bot_name_edittext) EditText nameEt;
    @Bind(R.id.aeb_add_photo_imageview) ImageView photoIv;

    /**
     * Edited in place by the name field and photo crop, and replaced by the copy returned from the
     * expression editor.
     */
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bot);
        setTitle("Name your bot");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }
        // Binding must follow setContentView so the views exist, and it registers the TextWatcher
        // that onNameChange relies on.
        ButterKnife.bind(this);

        // topic must be set before setText, because setText fires the bound TextWatcher, which
        // calls onNameChange and writes to topic.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        nameEt.setText(topic.getTopic());
        Picasso.with(this)
                .load(topic.getProfileImage())
                .transform(new RoundedCornerTransform())
                .fit().centerCrop().into(photoIv);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The next item shows only while the name is non-empty; onNameChange invalidates the menu,
        // so typing a first character adds it and clearing the field removes it.
        if (!topic.getTopic().equals("")) {
            inflater.inflate(R.menu.menu_lingo_next, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            Intent i;
            // Conversation topics go to the expression editor and every other type goes to the
            // repetition editor; both receive the Topic plus edit set to true.
            if (topic.getType() == Topic.LingoType.Conversation) {
                i = new Intent(this, AddExpressionActivity.class);
            } else {
                i = new Intent(this, AddRepetitionActivity.class);
            }
            i.putExtra("topic", topic);
            i.putExtra("edit", true);
            startActivityForResult(i, INTENT_EXPRESSION);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo change takes two rounds here: a gallery or camera result starts the crop
        // activity, and the crop activity's own result is handled under CropImage's request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                // The view loads the crop URI directly, while the Topic keeps the file path that
                // Utils.getPath derives from it.
                String path = Utils.getPath(resultUri);
                Picasso.with(EditBotActivity.this).load(resultUri).transform(new RoundedCornerTransform()).into(photoIv);
                topic.setProfileImage(path);
            } else if (requestCode == INTENT_GALLERY) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                // startGallery caps the picker at one image, so only the first entry is used.
                Image image = images.get(0);
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(image.path))).setCropShape(cropShape).setAspectRatio(1,1).start(this);
            } else if (requestCode == INTENT_CAMERA) {
                // The returned intent is not read; the photo sits at the fixed path that
                // startCamera passed as EXTRA_OUTPUT.
                String photoPath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME+".jpg");
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                // An aspect ratio of 1,1 forces a square crop, which suits the rounded profile
                // image.
                CropImage.activity(Uri.fromFile(new File(photoPath))).setCropShape(cropShape).setAspectRatio(1,1).start(this);
            } else if (requestCode == INTENT_EXPRESSION) {
                // Keeps the returned copy, so later name or photo edits apply to the version the
                // editor saved.
                topic = (Topic) data.getSerializableExtra("topic");
            }
        } else {
            // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0). When the editor
            // returns it, this screen passes the same code and data to its caller and closes.
            if (requestCode == INTENT_EXPRESSION && resultCode == 1) {
                setResult(1, data);
                finish();
            }
        }
    }

    @OnTextChanged(R.id.aeb_bot_name_edittext)
    void onNameChange(Editable s) {
        topic.setTopic(s.toString());
        supportInvalidateOptionsMenu();
    }

    @OnClick(R.id.aeb_add_photo_imageview)
    void onPhotoClick() {
        // A photo click only starts the gallery flow.
        startGallery();
    }

    @OnClick(R.id.aeb_delete_textview)
    void onDeleteClick() {
        // Confirmation dialog: "No" only dismisses it, while "Delete" dismisses it and then
        // deletes the Topic.
        final View dialogView = Utils.createInfoDialog(this, "Are you sure?");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        final AlertDialog dialog = alert.create();
        dialog.show();

        Button cancel = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("No");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button ok = (Button) dialogView.findViewById(R.id.dai_ok_button);
        ok.setText("Delete");
        ok.setTextColor(Color.parseColor("#FFFF1600"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                topic.delete(EditBotActivity.this, new Topic.OnTopicProcessListener() {
                    @Override
                    public void onDone(boolean completed, boolean networkError) {
                        // A network error shows the error banner and leaves the screen open;
                        // otherwise the banner is hidden, and the screen closes only when the
                        // delete reports completed.
                        if (networkError) {
                            showNetworkError();
                        } else {
                            hideNetworkError();
                            if (completed) {
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Requires storage and camera permission. If either is missing, it shows a rationale dialog
     * first when needed, then requests permissions under INTENT_CAMERA. With permission granted,
     * it prepares a shared file URI and starts the camera app to write into it.
     */
    private void startCamera() {
        String[] permissions = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA"};

        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this, "English On The Go needs permission to access your media.");
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setView(dialogView);
                final AlertDialog dialog = alert.create();
                dialog.show();

                Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(INTENT_CAMERA);
                    }
                });
            } else {
                requestPermissions(INTENT_CAMERA);
            }
        } else {
            File oriPhoto = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME+".jpg"));
            // Removes any earlier capture at the fixed path before the camera writes a new one
            // there.
            oriPhoto.delete();
            File photoFile = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME+".jpg"));

            Context context = getApplicationContext();
            // The FileProvider authority string must match the provider the app declares, or
            // getUriForFile cannot build a URI for the file.
            Uri uriForFile = FileProvider.getUriForFile(
                    context,
                    "com.wellanex.onthego.fileprovider",
                    photoFile);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write access on the URI to every app that can handle the capture
            // intent, since the camera app that writes the file is a different package.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(captureIntent, INTENT_CAMERA);
        }
    }

    /**
     * Same permission pattern as startCamera, with only the two storage permissions. Once they are
     * granted, it opens the picker for a single image.
     */
    private void startGallery() {
        String[] permissions = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE" };

        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this, "English On The Go needs permission to access your media.");
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setView(dialogView);
                final AlertDialog dialog = alert.create();
                dialog.show();

                Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(INTENT_GALLERY);
                    }
                });
            } else {
                requestPermissions(INTENT_GALLERY);
            }
        } else {
            Intent i = new Intent(this, ImageSelectActivity.class);
            // The limit is set both in the library's static Constants and as an intent extra;
            // either copy may be what the picker reads.
            Constants.limit = 1;
            i.putExtra("limit", 1);
            startActivityForResult(i, INTENT_GALLERY);
        }
    }

    /**
     * The code picks the permission set and is passed back as requestCode, which is how
     * onRequestPermissionsResult knows which flow to resume.
     */
    private void requestPermissions(int code) {
        if (code == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE" }, INTENT_GALLERY);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA" }, INTENT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case INTENT_GALLERY: {
                // The length check matches the two permissions requested for the gallery. The
                // grant state is rechecked through Utils rather than read from grantResults. An
                // interrupted request arrives with an empty array, fails the check and shows the
                // alert.
                if (permissions.length == 2 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    Utils.createAlert(this, "Adding photo will not work without storage permission");
                }
                break;
            }
            case INTENT_CAMERA: {
                // The camera set has three permissions, so a length of three confirms the full
                // request came back before the camera flow is retried.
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
