// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-cropper),
// which no registry here serves. It shows the source image (read at most 2048 px on its longer side,
// turned upright by its EXIF orientation) in a CropImageView with the options CropImage.activity(...)
// set, and on OK writes the part inside the crop window as a JPEG in the cache folder and returns it
// as CropImage.ActivityResult (getUri() is a file URI) with RESULT_OK. Cancel or Back returns
// RESULT_CANCELED; an unreadable image returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
// Needs a manifest entry, as with the real library.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds a crop view above Cancel and OK buttons in code and loads the source image into it. It
 * sets a result and finishes on OK, Cancel, Back or an image it cannot read. It offers no rotate
 * menu and keeps no state when recreated, so the crop window starts over, unlike the library's
 * activity.
 */
public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    private static final int MAX_SIDE = 2048;
    private static final int JPEG_QUALITY = 90;

    private CropImageView cropImageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bundle options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) options = new Bundle();

        cropImageView = new CropImageView(this);
        cropImageView.setCropShape(CropImageView.CropShape.valueOf(
                options.getString(CropImage.OPTION_CROP_SHAPE, CropImageView.CropShape.RECTANGLE.name())));
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(
                options.getString(CropImage.OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name())));
        cropImageView.setAspectRatio(options.getInt(CropImage.OPTION_ASPECT_X), options.getInt(CropImage.OPTION_ASPECT_Y));

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(crop);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        try {
            // The image is decoded synchronously on the main thread here, while the library's view
            // loads it on a background task.
            bitmap = load(source);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read " + source, e);
        }
        if (bitmap == null) {
            finishWithError();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void cropAndFinish() {
        Rect rect = cropImageView.getCropRect();
        if (rect == null || rect.isEmpty()) {
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            // The output is always a JPEG at quality 90 in a new cache file, whereas the library
            // lets the builder choose the format, quality and output URI.
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream stream = new FileOutputStream(out);
            try {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                    throw new IOException("JPEG encoding failed");
                }
            } finally {
                stream.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(out)));
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot write the cropped image", e);
            finishWithError();
        }
    }

    private void finishWithError() {
        Intent data = new Intent();
        // The error result holds only a null URI, while the library's result also carries the
        // exception through getError().
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null));
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }

    /** Decodes the image, sampled down to MAX_SIDE, and turns it upright by its EXIF orientation. */
    private Bitmap load(Uri uri) throws IOException {
        if (uri == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            if (in != null) in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap decoded;
        in = getContentResolver().openInputStream(uri);
        try {
            decoded = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            if (in != null) in.close();
        }
        if (decoded == null) return null;

        int degrees = rotationOf(uri);
        if (degrees == 0) return decoded;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    private int rotationOf(Uri uri) {
        try {
            ExifInterface exif;
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = getContentResolver().openInputStream(uri);
                if (in == null) return 0;
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
