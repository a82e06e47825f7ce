// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper), which
// no registry here serves: the builder that starts CropImageActivity, its request code, and the result
// it returns. Only the members the app calls. CropImageActivity needs a manifest entry, as with the
// real library.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    /** The request code start(Activity) uses; the result comes back to onActivityResult under it. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** The result code when the image could not be read or written. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String OPTION_CROP_SHAPE = "cropShape";
    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_ASPECT_X = "aspectRatioX";
    static final String OPTION_ASPECT_Y = "aspectRatioY";

    private CropImage() {
    }

    /** A builder for cropping the image at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result in the data CropImageActivity returned, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
            options.putString(OPTION_CROP_SHAPE, CropImageView.CropShape.RECTANGLE.name());
            options.putString(OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name());
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putString(OPTION_CROP_SHAPE, cropShape.name());
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        /** Fixes the crop window to this width:height ratio. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            options.putInt(OPTION_ASPECT_X, aspectRatioX);
            options.putInt(OPTION_ASPECT_Y, aspectRatioY);
            return this;
        }

        /** Starts CropImageActivity for result under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What CropImageActivity returns: the URI of the cropped image file. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image (a file URI), or null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
