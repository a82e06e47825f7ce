/*
 * Shows a full-screen pager of photos from the launching intent, with a button that saves the
 * current page's image to the device. onCreate reads the "photos" list and the starting "index".
 * PhotoAdapter builds one zoomable page per entry and records the shown entry in photo through
 * setPrimaryItem. onSaveImage checks the storage write permission, then downloads that entry in
 * ImageDownloadTask. The task writes a JPEG to a path from Utils, registers it with MediaStore and
 * reports the outcome in a toast.
 */
package com.wellanex.onthego.general;

import android.Manifest;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.PhotoViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesActivity extends BaseActivity {
    @Bind(R.id.asi_main_view) PhotoViewPager mainVp;

    /**
     * Holds paths or full URLs. Entries that do not start with "http" get the API host prefix both
     * when shown and when saved.
     */
    private ArrayList<String> photos;

    /**
     * Entry of the page currently shown. PhotoAdapter.setPrimaryItem sets it and onSaveImage reads
     * it.
     */
    private String photo;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getSupportActionBar().hide();

        ButterKnife.bind(this);

        // Every page comes from this list, and getCount reads its size.
        photos = (ArrayList<String>)getIntent().getSerializableExtra("photos");
        final int index = getIntent().getIntExtra("index", 0);

        PhotoAdapter adapter = new PhotoAdapter();
        mainVp.setAdapter(adapter);

        // Posted so the jump runs on a later pass of the main thread's queue, after onCreate
        // returns. index defaults to 0 when the extra is missing.
        mainVp.post(new Runnable() {
            @Override
            public void run() {
                mainVp.setCurrentItem(index);
            }
        });
    }

    @OnClick(R.id.asi_save_image_button)
    void onSaveImage() {
        // Without the write permission nothing downloads. The method either explains the need in a
        // dialog whose OK button requests the permission, or requests it directly, and then
        // returns. The user taps save again after granting.
        int permissionGranted = ContextCompat.checkSelfPermission(ShowImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionGranted != PackageManager.PERMISSION_GRANTED){
            // True when the user has denied before without choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ShowImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                View contentView = Utils.createInfoDialog(ShowImagesActivity.this, "SCHOOOL needs permission to access your media.");
                final AlertDialog.Builder builder = new AlertDialog.Builder(ShowImagesActivity.this);
                builder.setView(contentView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button settingsButton = (Button) contentView.findViewById(R.id.dai_ok_button);
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(ShowImagesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                });

                // The divider and cancel button are made visible so the dialog offers both OK and
                // cancel.
                View verticalDivider = contentView.findViewById(R.id.dai_vertical_border);
                verticalDivider.setVisibility(View.VISIBLE);

                Button cancelButton = (Button) contentView.findViewById(R.id.dai_cancel_button);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(ShowImagesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            return;
        }

        // Relative paths get the same host prefix PhotoAdapter uses, so the saved image matches
        // the displayed one.
        mProgressDialog = ProgressDialog.show(ShowImagesActivity.this, "", "Downloading image....");
        new ImageDownloadTask().execute(photo.startsWith("http") ? photo : "https://service-host.example:5000/" + photo);
    }

    /**
     * Downloads and saves off the main thread. mPath and mFailed carry the outcome from
     * doInBackground to onPostExecute, which runs on the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        private String mPath;
        private boolean mFailed;
        @Override
        protected Void doInBackground(String... params) {
            String imgUrl = params[0];
            // A failure is logged, and the MediaStore insert is skipped.
            try{
                mPath = Utils.getImageDownloadPath();
                InputStream in = new URL(imgUrl).openStream();
                Bitmap bm;
                // The stream is closed in finally even when decoding throws. Data that is not a
                // decodable image gives a null bitmap, so compress throws and the catch marks the
                // failure.
                try {
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                FileOutputStream fOut = new FileOutputStream(new File(mPath));
                BufferedOutputStream bos = new BufferedOutputStream(fOut, 5 * 1024); // 5K buffer
                try {
                    // The nested finally blocks close bos and then fOut, so fOut is closed even
                    // when closing bos throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    try {
                        bos.close();
                    } finally {
                        fOut.close();
                    }
                }

                // The bitmap is recycled only on success. An exception before this line leaves it
                // to the garbage collector.
                bm.recycle();
            } catch (Exception e){
                Log.d("EnlargeImageActivity", "Error with downloading image.");
                e.printStackTrace();
                mFailed = true;
                return null;
            }

            // Registers the written file with MediaStore so gallery apps can list it. The DATA
            // column points at mPath.
            ContentValues content = new ContentValues();
            content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            content.put(MediaStore.Images.ImageColumns.DATA, mPath);
            getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onSaveImage shows mProgressDialog just before execute, so the field is set by the
            // time this runs.
            mProgressDialog.dismiss();
            Toast.makeText(ShowImagesActivity.this, mFailed ? "Image could not be saved" : "Image saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One page per entry in photos. setPrimaryItem keeps photo in step with the page the pager
     * treats as current.
     */
    class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            String photo = photos.get(position);
            // Relative paths are served by the API host
            if (photo.startsWith("http") == false) {
                photo = "https://service-host.example:5000/" + photo;
            }

            // The page is inflated with a null parent and added to the pager at index 0.
            // isViewFromObject matches pages by identity, so returning this same view lets
            // destroyItem remove it.
            View photoView = LayoutInflater.from(ShowImagesActivity.this).inflate(R.layout.container_photo, null, false);
            final ImageView iv = (ImageView)photoView.findViewById(R.id.cp_main_imageview);
            Picasso.with(container.getContext()).load(photo).placeholder(R.mipmap.empty_photo).into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    // Zoom is attached only after the image loads. On error the placeholder stays
                    // and has no zoom.
                    new PhotoViewAttacher(iv);
                }

                @Override
                public void onError() {

                }
            });

            ((ViewPager)container).addView(photoView, 0);

            return photoView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            photo = photos.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
