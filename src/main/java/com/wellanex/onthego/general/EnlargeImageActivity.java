/*
 * Shows one image full screen with pinch zoom and can save it to the device gallery. onCreate
 * loads the "photo_dir" extra with Picasso and attaches a PhotoViewAttacher to the ImageView.
 * Pressing save checks for write-storage permission; without it, the activity shows an explanation
 * dialog or asks directly with request code 0. onRequestPermissionsResult re-enters onButtonClick
 * once permission is granted. With permission, a progress dialog opens and ImageDownloadTask
 * fetches the link again, writes a JPEG, registers it with the MediaStore and dismisses the dialog
 * when done.
 */
package com.wellanex.onthego.general;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity for enlarging an image.
 *
 */
public class EnlargeImageActivity extends Activity {
    /**
     * Link read from the "photo_dir" extra; the save button reuses it as the download source.
     */
    private String mPhotoLink;
    private ImageView mImg;
    /**
     * Adds zoom and pan gestures to mImg.
     */
    PhotoViewAttacher mAttacher;
    /**
     * Created just before each download starts and dismissed in onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // components
        mImg = (ImageView) findViewById(R.id.aei_imageview);
        // The extra must be present, since a null string would throw at equals. An empty string
        // skips loading entirely.
        mPhotoLink = getIntent().getStringExtra("photo_dir");
        if (!mPhotoLink.equals("")) {
            Picasso.with(this)
                    .load(mPhotoLink)
                    .placeholder(R.mipmap.empty_photo)
                    .into(mImg);
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Any implementation of ImageView can be technically used, although
        // PhotoViewAttacher is best suited for ImageView's which contain just
        // images
        mAttacher = new PhotoViewAttacher(mImg);

    }

    /**
     * Only the save button id is handled; a click from any other view does nothing.
     */
    public void onButtonClick(View v) {
        if (v.getId() == R.id.aei_save_image_button) {
            // explain request first
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    final View infoView = Utils.createInfoDialog(this, "English On The Go needs permission to access your media.");
                    // The dialog offers OK, which requests the permission, and Cancel, which only
                    // closes it. The border and cancel button are made visible here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(infoView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button btOk = (Button) infoView.findViewById(R.id.dai_ok_button);
                    btOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // ask user for permission
                            ActivityCompat.requestPermissions(EnlargeImageActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    });
                    infoView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button btCancel = (Button) infoView.findViewById(R.id.dai_cancel_button);
                    btCancel.setVisibility(View.VISIBLE);
                    btCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    // ask user for permission directly (ok action)
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }

            }
            else {  // we have permission
                // show progress dialog for downloading
                mProgressDialog = ProgressDialog.show(this, "", "Downloading image....");

                // Passes the same link Picasso displayed, so the file is downloaded a second time
                // rather than taken from the ImageView.
                ImageDownloadTask task = new ImageDownloadTask();
                task.execute(new String[]{mPhotoLink});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // we have permission
                // simulate user pressing same button
                onButtonClick(findViewById(R.id.aei_save_image_button));
            }
        }
    }

    /**
     * Does the network and disk work off the main thread. mPath and mFailed are written in
     * doInBackground and read afterwards in onPostExecute.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        private String mPath;
        private boolean mFailed;
        @Override
        protected Void doInBackground(String... urls) {
            // Only the first url passed to execute is used.
            String imgLink = urls[0];
            try {
                // path
                mPath = Utils.getImageDownloadPath();

                // get bitmap
                URL url = new URL(imgLink);
                InputStream is = url.openStream();
                final Bitmap img;
                try {
                    // decodeStream returns null when the data cannot be decoded. The compress call
                    // below then throws, and the catch marks the task as failed.
                    img = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

                // save to disk
                FileOutputStream fos = new FileOutputStream(new File(mPath));
                // Writes through a 5120-byte buffer (1024 * 5) at JPEG quality 100. The finally
                // block closes both streams even if compress throws.
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024 * 5);
                try {
                    img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                    fos.close();
                }

                // release
                img.recycle();
            } catch (Exception e) {
                // Any exception, whether from the path lookup, the network or the file write, ends
                // the task as failed without adding a gallery entry.
                Log.d("EnlargeImageActivity", "Error with downloading image.");
                e.printStackTrace();
                mFailed = true;
                return null;
            }

            // Register the saved image in the built-in gallery
            ContentValues values = new ContentValues();
            // The DATA column points the MediaStore at the saved file so it appears in the
            // gallery, with the current time as its date taken.
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, mPath);

            getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so it can close the dialog and show a toast reporting
            // success or failure.
            mProgressDialog.dismiss();
            Toast.makeText(EnlargeImageActivity.this, mFailed ? "Image could not be saved" : "Image saved", Toast.LENGTH_LONG).show();
        }
    }
}
