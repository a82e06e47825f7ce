/*
 * Lets the user pick one image, crop it to a square and upload it as the profile photo of a class,
 * creating the class first when none was passed in. A tap on the photo view checks storage
 * permissions and opens the image picker, and its result goes to the cropper. The crop result is
 * shown in the photo view, its file path is kept in path, and the next button is revealed. The
 * next tap either uploads path to the existing class or creates the class from className and then
 * uploads it. A finished upload opens InviteInfoActivity, and permission prompts come back through
 * onRequestPermissionsResult, which restarts the same step once they are granted.
 */
package com.wellanex.onthego.otg_class.create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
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
import java.util.List;

public class ClassAddPhotoActivity extends BaseActivity {

    /**
     * Request codes 0 and 1 serve both startActivityForResult and the runtime permission requests,
     * so onActivityResult and onRequestPermissionsResult share them.
     */
    private static final int INTENT_GALLERY = 0;
    private static final int INTENT_CAMERA = 1;
    /**
     * Base name of the single jpg file the camera writes into the image directory; the capture and
     * the crop that follows both rebuild the same path from it.
     */
    private static final String IMAGE_CAMERA_FILENAME       = "ClassPhoto";

    @Bind(R.id.acap_add_photo_imageview) ImageView addPhotoIv;
    @Bind(R.id.acap_next_imageview) ImageView nextIv;

    /**
     * Name handed in by the caller, used only when the class has to be created on this screen.
     */
    private String className;
    /**
     * Class to attach the photo to; it is null until it comes in through the "class" extra or is
     * created by onNextClick.
     */
    private OTGClass otgClass;
    /**
     * Local file path of the last cropped image, which setProfileImage uploads.
     */
    private String path;
    /**
     * Set only while createClass is in flight, so repeat taps on next don't start a second
     * creation.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add_photo);
        setTitle("Profile Photo");

        ButterKnife.bind(this);

        // Both extras may be missing; otgClass then stays null and onNextClick creates the class
        // from className.
        otgClass = (OTGClass)getIntent().getSerializableExtra("class");
        className = getIntent().getStringExtra("className");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The crop result closes the chain that a gallery or camera pick started.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();

                path = Utils.getPath(resultUri);
                Picasso.with(this)
                        .load(resultUri)
                        .transform(new RoundedCornerTransform())
                        .into(addPhotoIv);
                nextIv.setVisibility(View.VISIBLE);

                Intent intent = new Intent();
                intent.putExtra("class", otgClass);
                // The result is set now, before any upload, so leaving the screen still hands
                // otgClass back to the caller; it is still null here if the class has not been
                // created yet.
                setResult(Activity.RESULT_OK, intent);
            } else if (requestCode == INTENT_GALLERY) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                // The picker is started with a limit of 1, so the first entry is the chosen image.
                Image image = images.get(0);

                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                // The crop is fixed to a 1:1 rectangle, and its result comes back with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE into the first branch.
                CropImage.activity(Uri.fromFile(new File(image.path)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1, 1)
                        .start(this);
            } else if (requestCode == INTENT_CAMERA) {
                // startCamera told the camera to write to this fixed path, so the file is read
                // back from it rather than from data.
                String filename = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");

                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(filename)))
                        .setCropShape(cropShape)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } else if (requestCode == INTENT_GALLERY && resultCode == 1) {
            // The image picker reported an error; pass it on to the caller
            setResult(1, data);
            finish();
        }
    }

    @OnClick(R.id.acap_next_imageview)
    void onNextClick() {
        // Guards only against re-entry during class creation; during setProfileImage the button is
        // made unclickable instead.
        if (isLoading) {
            return;
        }

        if (otgClass != null) {
            setProfileImage();
        } else {
            // Dims and disables next for the length of the network call, and the callback restores
            // both whether or not the call failed.
            nextIv.setAlpha(0.3f);
            nextIv.setClickable(false);

            this.isLoading = true;
            OTGClass.createClass(className, this, new OTGClass.ClassCreated() {
                @Override
                public void onCreated(OTGClass otgClass, boolean error) {
                    isLoading = false;
                    nextIv.setAlpha(1.0f);
                    nextIv.setClickable(true);

                    if (error) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        // A successful call that returns a null class leaves the screen as it was,
                        // with nothing uploaded.
                        if (otgClass != null) {
                            Intent intent = new Intent();
                            intent.putExtra("class", otgClass);
                            // The created class is returned as the result at once, so the caller
                            // gets it even if the photo upload that follows fails.
                            setResult(Activity.RESULT_OK, intent);

                            // The callback parameter shadows the field, so the outer instance is
                            // named to store the new class before setProfileImage reads it.
                            ClassAddPhotoActivity.this.otgClass = otgClass;
                            setProfileImage();
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.acap_add_photo_imageview)
    void onAddPhotoClick() {
        startGallery();
    }

    /**
     * Uploads path to otgClass with next disabled while the call runs; otgClass must be non-null,
     * which both callers ensure. On success with proccessDone true it opens InviteInfoActivity
     * with request code 0, and an error shows the network error view and leaves the user here to
     * retry.
     */
    private void setProfileImage() {
        nextIv.setAlpha(0.3f);
        nextIv.setClickable(false);

        otgClass.setProfile(path, this, new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean proccessDone, boolean error) {
                nextIv.setAlpha(1.0f);
                nextIv.setClickable(true);

                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();

                    if (proccessDone) {
                        Intent intent = new Intent(ClassAddPhotoActivity.this, InviteInfoActivity.class);
                        intent.putExtra("class", otgClass);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }

    private void startCamera() {
        // Camera capture needs storage access as well as the camera, so all three are checked and,
        // if any is missing, requested together under INTENT_CAMERA.
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            // When the system says a rationale should be shown, the request waits until the user
            // dismisses the info dialog with its OK button.
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this, "English On The Go needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(1);
                    }
                });
            } else {
                requestPermissions(1);
            }
        } else {
            String filename = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
            // Removes any earlier capture at the fixed path before the camera writes a new one.
            new File(filename).delete();

            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));

            Context context = getApplicationContext();
            // The camera app receives a content URI from the app's FileProvider rather than a file
            // URI, and the authority string has to match the provider's declared authority.
            Uri uri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // A content URI gives no access on its own, so each activity that can handle the
            // capture intent is granted read and write access to it before launch.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, INTENT_CAMERA);
        }
    }

    private void startGallery() {
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(0);
                    }
                });
            } else {
                requestPermissions(0);
            }
        } else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            // The limit is set both on the library's static Constants and as an extra, so the
            // picker returns at most one image.
            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    /**
     * A value of 0 requests the two storage permissions under INTENT_GALLERY; any other value also
     * asks for the camera under INTENT_CAMERA, which matches what onRequestPermissionsResult
     * expects.
     */
    private void requestPermissions(int whichPermission) {
        if (whichPermission == 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    INTENT_GALLERY);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    INTENT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case INTENT_GALLERY:
                // The length check matches the two permissions requested for the gallery; a
                // cancelled request delivers empty arrays, fails the check and shows the alert.
                // Grant state is read again through Utils rather than from grantResults.
                if (permissions.length == 2 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    Utils.createAlert(ClassAddPhotoActivity.this, "Adding photo will not work without storage permission");
                }
                break;
            case INTENT_CAMERA:
                // The same check for the three camera permissions; on success startCamera finds
                // them granted and goes straight to capture.
                if (permissions.length == 3 && Utils.isPermissionsGranted(this, permissions)) {
                    startCamera();
                } else {
                    Utils.createAlert(ClassAddPhotoActivity.this, "Adding photo from camera will not work without storage permission");
                }
                break;
        }
    }

}
