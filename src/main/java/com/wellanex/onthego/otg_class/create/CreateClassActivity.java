/*
 * Collects a name and a square cropped photo for a new class, creates or renames the class on the
 * server, uploads the photo, then opens the invite step. Adding a photo runs a chain of steps: the
 * storage permission check, a single-image picker under INTENT_GALLERY, then the cropper, whose
 * result sets path and shows a rounded preview. Next works only when the name is non-empty and
 * path is set. It creates the class once, or renames the class already in otgClass, and then calls
 * setProfileImage.
 */
package com.wellanex.onthego.otg_class.create;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class CreateClassActivity extends BaseActivity {

    /**
     * Request codes for the picker and camera flows, also reused as permission request codes. They
     * differ from 0, which onActivityResult checks first for the invite step.
     */
    private static final int INTENT_GALLERY = 3;
    private static final int INTENT_CAMERA = 4;
    /**
     * Base name of the camera image; the camera branch of onActivityResult looks for it with a
     * ".jpg" suffix in the directory from Utils.getImageDirectory.
     */
    private static final String IMAGE_CAMERA_FILENAME = "ClassPhoto";

    @Bind(R.id.acc_name_edittext) EditText nameEt;
    @Bind(R.id.acc_add_photo_imageview) ImageView addPhotoIv;
    @Bind(R.id.acc_next_imageview) ImageView nextIv;

    /**
     * File path of the cropped photo. It stays null until a crop finishes, and the text watcher
     * keeps Next disabled while it is null.
     */
    private String path;
    /**
     * Class once it exists on the server. Null means the next Next press creates a new class;
     * non-null means it renames this one.
     */
    private OTGClass otgClass;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        setTitle("Class Name");
        ButterKnife.bind(this);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only when the name is non-empty and a cropped photo exists, so
                // typing a name before picking a photo keeps Next dimmed.
                if (!s.toString().equals("") && path != null) {
                    nextIv.setAlpha(1f);
                    nextIv.setClickable(true);
                }
                else {
                    nextIv.setAlpha(0.3f);
                    nextIv.setClickable(false);
                }
            }
        });
        // Starts unclickable because neither a name nor a photo is present yet.
        nextIv.setClickable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is shared with the invite step, so it is checked before the generic
        // RESULT_OK branch. A RESULT_OK here replaces the held class with the one in the returned
        // data.
        if (requestCode == 0 && resultCode == RESULT_OK) { // after class creation
            otgClass = (OTGClass) data.getSerializableExtra("class");
        }
        else if (requestCode == 0 && resultCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
        else if (resultCode == RESULT_OK) {

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // after crop
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                // Setting path here is what lets the name check below enable Next.
                path = Utils.getPath(resultUri);
                Picasso.with(this)
                        .load(resultUri)
                        .transform(new RoundedCornerTransform())
                        .into(addPhotoIv);
                // The result is set now so the caller receives the class held so far even if the
                // user backs out; otgClass is still null if no class has been created yet.
                Intent intentBack = new Intent();
                intentBack.putExtra("class", otgClass);
                setResult(RESULT_OK, intentBack);

                // Only the name needs checking here, because path was just set above.
                if (nameEt.getText().toString().equals("")) {
                    nextIv.setAlpha(0.3f);
                    nextIv.setClickable(false);
                }
                else {
                    nextIv.setAlpha(1f);
                    nextIv.setClickable(true);
                }
            }

            else if (requestCode == INTENT_GALLERY) { // after gallery
                // The picker was started with a limit of 1, so only the first image is used. It is
                // cropped to a 1:1 rectangle before it becomes the class photo.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(images.get(0).path)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1,1)
                        .start(this);
            }

            else if (requestCode == INTENT_CAMERA) { // after camera (taken)
                // This branch reads the fixed camera file name rather than any data in the intent,
                // then crops the file the same way as a gallery pick.
                String imagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(imagePath)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1,1)
                        .start(this);
            }

        }
    }

    @OnClick(R.id.acc_add_photo_imageview)
    void onAddPhotoClick() {
        startGallery();
    }

    private void startGallery() {
        final String[] permission = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // When storage permissions are not granted and the system asks for a rationale, an
        // explanation dialog shows first and the request is made after OK is tapped; otherwise the
        // permissions are requested directly.
        if (!Utils.isPermissionsGranted(this, permission)) {
            if (Utils.shouldShowPermissionRationale(this, permission)) {
                View authAlertView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setView(authAlertView);
                final AlertDialog alert = alertBuilder.create();
                alert.show();

                Button ok = (Button) authAlertView.findViewById(R.id.dai_ok_button);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        requestPermissions(INTENT_GALLERY);
                    }
                });

            }
            else {
                requestPermissions(INTENT_GALLERY);
            }
        }
        else {
            Intent i = new Intent(CreateClassActivity.this, ImageSelectActivity.class);
            // The picker limit is set both on the library's static Constants, which is shared
            // state, and as an intent extra.
            Constants.limit = 1;
            i.putExtra("limit", 1);
            startActivityForResult(i, INTENT_GALLERY);
        }
    }

    /**
     * Any code other than INTENT_GALLERY requests the camera permission along with storage, under
     * INTENT_CAMERA.
     */
    private void requestPermissions(int intent) {
        if (intent == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(CreateClassActivity.this,
                    new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, INTENT_GALLERY);
        }
        else {
            ActivityCompat.requestPermissions(CreateClassActivity.this,
                    new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, INTENT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Check for the external storage permission
        if (requestCode == INTENT_GALLERY) {
            // Only the gallery request is handled. When both permissions are granted, checked
            // again through Utils rather than read from grantResults, startGallery runs again and
            // this time reaches the picker; otherwise an alert explains the limitation.
            if (permissions.length == 2 && Utils.isPermissionsGranted(CreateClassActivity.this, permissions)) {
                startGallery();
            }
            else {
                Utils.createAlert(this, "Adding photo will not work without storage permission");
            }
        }
    }

    /**
     * Uploads the photo at path for otgClass, so both must already be set; it is called only after
     * a create or rename succeeds. On success it opens the invite step under request code 0. On
     * error it calls showNetworkError. Next is re-enabled in either case.
     */
    private void setProfileImage() {
        nextIv.setAlpha(0.3f);
        nextIv.setClickable(false);
        otgClass.setProfile(path, this, new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                nextIv.setAlpha(1f);
                nextIv.setClickable(true);
                if (error) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();
                    if (success) {
                        Intent intent = new Intent(CreateClassActivity.this, InviteInfoActivity.class);
                        intent.putExtra("class", otgClass);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }

    @OnClick(R.id.acc_next_imageview)
    void onNextClick() {
        String name = nameEt.getText().toString();

        if (!name.equals("")) {
            // A class already created in an earlier pass is renamed instead of creating a second
            // one. Next is dimmed during the rename.
            if (otgClass != null) { // edit
                nextIv.setAlpha(0.3f);
                nextIv.setClickable(false);
                otgClass.setName(name, this, new OTGClass.ClassProccessListener() {
                    @Override
                    public void onDone(boolean success, boolean error) {
                        nextIv.setAlpha(1f);
                        nextIv.setClickable(true);
                        if (error) {
                            showNetworkError();
                        }
                        else {
                            hideNetworkError();
                            if (success) {
                                // The photo is uploaded only after the rename succeeds.
                                setProfileImage();
                            }
                        }
                    }
                });
            }
            else { // new
                nextIv.setAlpha(0.3f);
                nextIv.setClickable(false);
                isLoading = true;
                OTGClass.createClass(name, this, new OTGClass.ClassCreated() {
                    @Override
                    public void onCreated(OTGClass otgClass, boolean error) {
                        isLoading = false;
                        nextIv.setAlpha(1f);
                        nextIv.setClickable(true);
                        if (error) {
                            showNetworkError();
                        }
                        else {
                            hideNetworkError();
                            // A callback with no error but a null class leaves the screen
                            // unchanged apart from re-enabling Next.
                            if (otgClass != null) {
                                Intent intentBack = new Intent();
                                intentBack.putExtra("class", otgClass);
                                // The class is stored and RESULT_OK is set before the upload.
                                // Because of this order, a later Next press renames this class
                                // instead of creating another, even if the photo upload fails.
                                setResult(RESULT_OK, intentBack);
                                CreateClassActivity.this.otgClass = otgClass;
                                setProfileImage();
                            }
                        }
                    }
                });
            }
        }
        else {
            // An empty name shows an info dialog whose OK button only dismisses it.
            View authAlertView = Utils.createInfoDialog(CreateClassActivity.this, "Class name cannot be empty");
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CreateClassActivity.this);
            alertBuilder.setView(authAlertView);
            final AlertDialog alert = alertBuilder.create();
            alert.show();

            Button ok = (Button) authAlertView.findViewById(R.id.dai_ok_button);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

        }
    }
}
