/*
 * Lets a user pick a profile photo from the camera or from a single-image picker, crop it square,
 * shrink it if it is wide, and upload it as base64, then reopens the main tab screen. Clicks on
 * the bottom menu call startCamera or startGallery, and both check media and camera permissions
 * first. If permission is missing, requestPermissions and onRequestPermissionsResult rerun the
 * same entry point once everything is granted. onActivityResult passes the camera or picker result
 * into the cropper and the crop result into upload, whose AddPhotoResponseHandler stores the
 * returned image location. mImagePath and mProgressDialog carry state between these steps.
 */
package com.wellanex.onthego.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddPhotoActivity extends BaseActivity
{
    private static final String TAG = "Add Photo Activity";

    /**
     * Activity request codes for the camera and picker results. They share values with the
     * permission codes below, but each set arrives in a different callback, so they never meet.
     */
    private static final int INTENT_CAMERA = 0;
    private static final int INTENT_GALLERY = 1;
    /**
     * Permission request codes: the gallery path asks with 0 and the camera path with 1.
     * onRequestPermissionsResult uses the code to choose which entry point to rerun.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    /**
     * Base name of the one camera output file. startCamera, onActivityResult and deleteFiles all
     * rebuild the same .jpg path from it through Utils.getImageDirectory, so each capture replaces
     * the previous one.
     */
    private static final String IMAGE_CAMERA_FILENAME = "image";


    /**
     * Bottom menu holding the take and choose buttons; the slide-down listener hides it with GONE
     * once the animation ends.
     */
    @Bind(R.id.aap_add_photo_menu) LinearLayout mPhotoMenu;

    private Animation mSlideUpAni;
    private Animation mSlideDownAni;

    private ProgressDialog mProgressDialog;

    /**
     * Local file that upload encodes. It is set to the camera file on capture and then replaced by
     * the cropped or resized file after cropping.
     */
    private String mImagePath;
    private boolean mIsAddPhotoMenuUp;
    /**
     * While false, deleteFiles removes the camera file after a successful upload; onCreate and the
     * camera result both set it false.
     */
    private boolean mImageFromGallery;


    /**
     * Binding has to follow setContentView so the views exist. The slide-down listener hides the
     * menu only after the animation finishes, so the menu stays visible while it slides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ButterKnife.bind(this);

        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mPhotoMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);

        mIsAddPhotoMenuUp = false;
        mImageFromGallery = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_photo, menu);
        return true;
    }


    /**
     * Home closes this screen and still hands the item to the base class. Skip opens the tab
     * screen as a new task and clears this and earlier activities, so back does not return here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.map_skip) {
            startActivity(new Intent(this, TabActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The photo text shortcut goes straight to the picker path, bypassing the camera option.
     */
    @OnClick(R.id.aap_choose_photo_textview)
    public void onChoosePhoto()
    {
        startGallery();
    }


    /**
     * Starts the slide-down on every call, whether or not the menu is up, so startCamera and
     * startGallery can call it first to dismiss the menu.
     */
    @OnClick(R.id.aap_cancel_menu_button)
    public void cancelAddingPhoto()
    {
        mPhotoMenu.startAnimation(mSlideDownAni);
        mIsAddPhotoMenuUp = false;
    }


    /**
     * Needs storage and camera permissions. Without them it either shows an explanation whose OK
     * button requests them or requests them directly, and the permission callback calls back here.
     * With them it builds the capture intent and opens the camera.
     */
    @OnClick(R.id.aap_take_photo_button)
    public void startCamera()
    {
        cancelAddingPhoto();
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this,
                        "English On The Go needs permission to access your media.");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        requestPermissions(INTENT_CAMERA);
                    }
                });
            }
            else {
                requestPermissions(INTENT_CAMERA);
            }
        }
        else {
            // Removes the previous capture so the camera writes a fresh file at the same fixed
            // path.
            File dir = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            dir.delete();

            File photo = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            Context c = getApplicationContext();
            // The file is exposed as a content URI through the app's FileProvider authority and
            // passed as the capture output.
            Uri uri = FileProvider.getUriForFile(c, "com.wellanex.onthego.fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Grants read and write on that URI to each package that can handle the capture
            // intent, since the camera app writes the image into it.
            List<ResolveInfo> resInfoList = c.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                c.grantUriPermission(packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, INTENT_CAMERA);
        }
    }


    /**
     * Same permission flow as startCamera but with the picker request code. Once permission is
     * granted it opens ImageSelectActivity limited to one image, setting both the library's static
     * Constants.limit and the intent extra.
     */
    @OnClick(R.id.aap_choose_from_libray_button)
    public void startGallery()
    {
        cancelAddingPhoto();
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                final View dialogView = Utils.createInfoDialog(this,
                        "SCHOOOL needs permission to access your media.");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        requestPermissions(INTENT_GALLERY);
                    }
                });
            }
            else {
                requestPermissions(INTENT_GALLERY);
            }
        }
        else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }


    /**
     * Maps the entry point to its permission request code so the result callback knows which
     * action to resume; both branches ask for the same three permissions.
     */
    private void requestPermissions(int intent)
    {
        if (intent == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA },
                    STORAGE_PERMISSION_REQUEST_CODE);
        }
        else {
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Retrying calls startCamera or startGallery again, and that call rechecks permissions
        // before opening anything. Any result that is not two or three entries, all granted, shows
        // a notice and stops. For example, three results with the last one denied fall through to
        // the notice.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE || requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length == 3 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) startCamera(); else startGallery();
            }
            else if (grantResults.length == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) startCamera(); else startGallery();
            }
            else {
                final View dialogView = Utils.createInfoDialog(AddPhotoActivity.this,
                        "Adding photo will not work without storage permission");
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPhotoActivity.this);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results arrive in two stages: first from the camera or picker, then from the cropper.
        // Anything other than RESULT_OK is ignored, so cancelling at any stage starts no upload.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {
                String path = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                mImageFromGallery = false;
                mImagePath = path;
                // Both sources go into the cropper with a 1:1 rectangle, so the image that comes
                // back is square; the cropper reports under its own request code.
                CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(path)))
                        .setCropShape(shape)
                        .setAspectRatio(1,1)
                        .start(this);
            }
            else if (requestCode == INTENT_GALLERY) {
                // The picker returns a list of Image objects; with the limit set to one, only the
                // first entry is read.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                String path = images.get(0).path;
                CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(path)))
                        .setCropShape(shape)
                        .setAspectRatio(1,1)
                        .start(this);
            }
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri uri = result.getUri();
                try {
                    // Downscale wide images before upload
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // Above 1000 pixels wide, the bitmap is resized through Utils to 1000 by 1000
                    // and written as a lossless PNG to profile_temp.png in the cache directory,
                    // overwriting any earlier one. For example, a 3000-pixel-wide crop goes to
                    // that cache file, while an 800-pixel-wide crop keeps the path Utils.getPath
                    // resolves from the cropper URI.
                    if (bitmap.getWidth() > 1000) {
                        bitmap = Utils.getResizedBitmap(bitmap, 1000, 1000);
                        File file = new File(getCacheDir(), "profile_temp" +  ".png");
                        FileOutputStream fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.close();
                        mImagePath = file.getAbsolutePath();
                    }
                    else {
                        mImagePath = Utils.getPath(uri);
                    }
                    upload();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayInfoDialog("Could not load the selected photo. Please try again.");
                }

            }
        }
    }

    /**
     * Shows a progress dialog that the response handler dismisses. Fields come from
     * Macros.createParams, and the base64 image is added only when mImagePath is set and not
     * empty; otherwise the post goes out without new_profile_image.
     */
    private void upload()
    {
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        if (mImagePath != null && !mImagePath.equals("")) {
            String base64 = Utils.imageToBase64(mImagePath, 1);
            params.put("new_profile_image", base64);
        }
        client.post("https://api-server.example:5000/update_profile_image", params, new AddPhotoResponseHandler());
    }


    /**
     * Both callbacks dismiss the shared progress dialog first. The screen moves on only when the
     * result code's second entry equals SUCCESS and its first equals UPDATE_PROFILE. Any other
     * response, and any failure, leaves the user on this screen with no message.
     */
    class AddPhotoResponseHandler extends JsonHttpResponseHandler
    {
        private static final String SUCCESS = "00";
        private static final String UPDATE_PROFILE = "05";
        private static final String LOGOUT = "98";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            throwable.printStackTrace();
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Log error response, if any
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject res)
        {
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] code = JsonUtils.getResultCode(res);
            if (code[1].equals(SUCCESS) &&
                    code[0].equals(UPDATE_PROFILE))
            {
                // Saves the returned profile_image_dir through UserPref, removes the camera file,
                // reloads the application constants and opens the tab screen as a fresh task
                // before finishing.
                JSONObject jsonObject = JsonUtils.getJsonObject(res, "data");
                String newDir = JsonUtils.getJSONString(jsonObject, "profile_image_dir");
                UserPref userPref = new UserPref(AddPhotoActivity.this);
                userPref.setProfileImage(newDir);

                deleteFiles();

                ((Application)getApplication()).loadConstants();

                Intent intent = new Intent(AddPhotoActivity.this, TabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Info dialog with a single OK button that closes it; any exception while building or showing
     * it is printed and dropped.
     */
    private void displayInfoDialog(String message)
    {
        try {
            final View dialogView = Utils.createInfoDialog(AddPhotoActivity.this, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPhotoActivity.this);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the fixed camera file is removed; when mImageFromGallery is true nothing is deleted.
     */
    private void deleteFiles()
    {
        if (!mImageFromGallery) {
            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            file.delete();
        }
    }
}
