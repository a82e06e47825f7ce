/*
 * Shows and edits the signed-in user's profile (photo, name, email, base language, grade and
 * points) and links to the other settings screens and sign-out. Values stored locally come from
 * UserPref, and each resume fetches fresh user info from the backend. Every backend call (user
 * info, rename, photo upload, logout) shares UserResponseHandler, which dispatches on the
 * result-code pair in the JSON reply. The photo flow runs: the edit button slides up a menu from
 * the host activity's layout, the camera or gallery choice starts an activity for result,
 * onActivityResult records the image path, and requestChangeProfile uploads it as base64. The
 * upload reply stores the new URL and reloads the image. Gallery access first passes a
 * storage-permission request, which calls startGallery again once both permissions are granted.
 */
package com.wellanex.onthego.main;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.settings.AppInfoActivity;
import com.wellanex.onthego.settings.ChangePasswordActivity;
import com.wellanex.onthego.settings.HtmlShowerActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class SettingsFragment extends ScrollsToTopFragment {
    /**
     * Tag for the error-body log written in UserResponseHandler.onFailure.
     */
    private static final String TAG = "Settings Fragment";

    private TextView baseLngTv, gradeTv, questionPtTv, expressionPtTv;
    private EditText nameTv;
    private ImageView profileIv;
    private ScrollView mWrapperSv;

    /**
     * Shown only while a profile image uploads; closed on the upload's success reply or on any
     * request failure.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Tells deleteFiles whether the uploaded image was the camera's temporary file, which may be
     * deleted, or a gallery image, which is left in place.
     */
    private boolean mImageFromGallery;
    /**
     * Path of the image picked or captured most recently; read by requestChangeProfile when it
     * encodes the upload.
     */
    private String mImagePath;

    /**
     * Base name of the single camera temporary file; each capture reuses and overwrites the same
     * path.
     */
    private final String IMAGE_CAMERA_FILENAME = "image";
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private final int INTENT_CAMERA = 0, INTENT_GALLERY = 1;
    private Animation mSlideDownAni, mSlideUpAni;
    private View mFadeBg;
    private LinearLayout mOverflowPhotoMenu;
    /**
     * Tracks whether the photo menu is shown; callers can read it through isIsOverflowMenuUp.
     */
    private boolean mIsOverflowMenuUp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mWrapperSv = view.findViewById(R.id.fs_wrapper_scrollview);
        setupMainPage(view);

        // The photo menu and the fade view belong to the host activity's layout, not this
        // fragment's view, so the activity must contain these ids.
        mOverflowPhotoMenu = getActivity().findViewById(R.id.at_profile_photo_menu);
        mOverflowPhotoMenu.findViewById(R.id.at_take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is slid down before launching the camera, so it is already hidden when
                // the result comes back.
                slideMenuDown();
                startCamera();
            }
        });
        mOverflowPhotoMenu.findViewById(R.id.at_choose_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenuDown();
                startGallery();
            }
        });
        mOverflowPhotoMenu.findViewById(R.id.at_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenuDown();
            }
        });

        // The slide-down animation only plays the motion; the menu is set to GONE when it ends.
        // The slide-up path makes the menu visible at once in slideMenuUp.
        mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOverflowPhotoMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);
        mIsOverflowMenuUp = false;

        mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // User info is refetched on every resume so grade and points reflect the server. The base
        // language is reread from UserPref so a value changed while another screen was on top is
        // shown.
        loadUserInfo();

        UserPref pref = new UserPref(getActivity());
        baseLngTv.setText(pref.getBaseLanguage());
    }

    @Override
    public void scrollToTop() {
        // Scrolls the wrapper back to its origin when the host asks this fragment to scroll to the
        // top.
        mWrapperSv.scrollTo(0, 0);
    }

    private void setupMainPage(View view) {
        final UserPref pref = new UserPref(getActivity());

        profileIv = view.findViewById(R.id.fs_profile_imageview);
        String url = pref.getProfileImage();
        // An empty stored URL loads the placeholder directly; otherwise the placeholder shows
        // while Picasso fetches the URL.
        if (url.equals("")) {
            Picasso.with(getActivity()).load(R.mipmap.ic_placeholder).into(profileIv);
        } else {
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.mipmap.ic_placeholder)
                    .into(profileIv);
        }
        view.findViewById(R.id.fs_edit_profile_button).setOnClickListener(new OnEditPhotoClickListener());

        nameTv = view.findViewById(R.id.fs_name_edittext);
        nameTv.setText(pref.getUserName());
        nameTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed. A rename request goes out only when the text
                // differs from the stored name, so pressing Done on an unchanged name sends
                // nothing. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = nameTv.getText().toString();
                    if (!pref.getUserName().equals(name)) {
                        changeUsernameRequest();
                    }

                    return true;
                }

                return false;
            }
        });
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is shown once the field is tapped and is hidden again after a
                // confirmed rename.
                nameTv.setCursorVisible(true);
            }
        });

        ((TextView)view.findViewById(R.id.fs_email_textview)).setText(pref.getEmail());
        baseLngTv = view.findViewById(R.id.fs_base_language);
        baseLngTv.setText(pref.getBaseLanguage());
        gradeTv = view.findViewById(R.id.fs_grade);
        questionPtTv = view.findViewById(R.id.fs_question_points);
        expressionPtTv = view.findViewById(R.id.fs_exp_points);

        // One listener serves both document links and tells them apart by view id.
        OnAdminClickListener onAdminClickListener = new OnAdminClickListener();
        view.findViewById(R.id.fs_termsofuse_textview).setOnClickListener(onAdminClickListener);
        view.findViewById(R.id.fs_thingstoknow_textview).setOnClickListener(onAdminClickListener);
        view.findViewById(R.id.fs_change_password_textview).setOnClickListener(new OnChangePasswordClickListener());
        view.findViewById(R.id.fs_base_language_container).setOnClickListener(new OnBaseLanguageClickListener());
        view.findViewById(R.id.fs_theme_container).setOnClickListener(new OnThemeClickListener());
        view.findViewById(R.id.fs_app_info_textview).setOnClickListener(new OnAppInfoClickListener());
        view.findViewById(R.id.fs_sign_out_textview).setOnClickListener(new OnSignOutClickListener());
    }

    private void loadUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();

        // The common request parameters from Macros.createParams, plus the stored user id.
        RequestParams params = Macros.createParams(getActivity());
        params.put("user_id", String.valueOf(new UserPref(getActivity()).getUserId()));

        client.get("https://backend.example:5000/get_user_info", params, new UserResponseHandler());
    }

    /**
     * The flag is set before the animation starts, and the fade background is shown behind the
     * menu.
     */
    private void slideMenuUp() {
        mIsOverflowMenuUp = true;
        mOverflowPhotoMenu.startAnimation(mSlideUpAni);
        mOverflowPhotoMenu.setVisibility(View.VISIBLE);

        mFadeBg.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flag and the fade background change at once; the menu itself becomes GONE in the
     * slide-down animation's end callback.
     */
    public void slideMenuDown() {
        mIsOverflowMenuUp = false;
        mOverflowPhotoMenu.startAnimation(mSlideDownAni);

        mFadeBg.setVisibility(View.GONE);
    }

    public boolean isIsOverflowMenuUp() {
        return mIsOverflowMenuUp;
    }

    /**
     * Focus is cleared and the keyboard hidden before sending. The new name is saved to UserPref
     * only when the server confirms, in UserResponseHandler.
     */
    private void changeUsernameRequest() {
        nameTv.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameTv.getApplicationWindowToken(), 0);
        RequestParams params = Macros.createParams(getActivity());
        params.put("new_name", nameTv.getText().toString());

        new AsyncHttpClient().get("https://backend.example:5000/update_user_name", params, new UserResponseHandler());
    }

    private void startCamera() {
        // Any earlier capture is removed first so the camera writes a fresh file at the same path
        // that onActivityResult later reads.
        new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg")).delete();
        File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
        Context context = getActivity().getApplicationContext();
        // The camera apps receive a FileProvider content URI, so every activity that can handle
        // the capture intent is granted read and write access to it before launch.
        Uri imageUri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        List<ResolveInfo> resInfoList =
                context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, INTENT_CAMERA);
    }

    private void startGallery() {
        // Only the write permission is checked here. When it is missing, an explanation dialog is
        // shown first if the system asks for a rationale for either storage permission, and then
        // both are requested; otherwise they are requested at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                View infoView = Utils.createInfoDialog(getActivity(),
                            "English On The Go needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(infoView);
                final android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();

                Button okButton = infoView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions();
                    }
                });
            } else {
                requestPermissions();
            }
        } else {
            // With permission present, the user picks from external images, and the result returns
            // under INTENT_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    private void deleteFiles() {
        // Only the camera's temporary file is removed; a gallery image is never deleted.
        if (!mImageFromGallery) {
            new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg")).delete();
        }
    }

    private void requestPermissions() {
        // Both storage permissions are requested together; onRequestPermissionsResult expects
        // exactly two results and requires both to be granted.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST_CODE);
    }


    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE: {
                // An empty result array, as from a cancelled request, counts as denied. For
                // example, [GRANTED, DENIED] gives false, and the gallery is not opened.
                boolean permissionGranted = (grantResults.length == 2) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    //REQUEST GALLERY
                    startGallery();
                }
            }
        }
    }

    private void requestChangeProfile() {
        // The dialog stays up until UserResponseHandler handles the upload reply or a failure.
        mProgressDialog = ProgressDialog.show(getActivity(), "", "Uploading");

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = Macros.createParams(getActivity());
        // The file at mImagePath is encoded by Utils.imageToBase64 and sent as a POST form field.
        String str = Utils.imageToBase64(mImagePath, 1);
        params.put("new_profile_image", str);
        client.post("https://backend.example:5000/update_profile_image", params, new UserResponseHandler());
    }

    /**
     * Any error while building or showing the dialog is printed instead of being thrown to the
     * caller.
     */
    private void displayInfoDialog(String message) {
        try {
            View view = Utils.createInfoDialog(getActivity(), message);
            android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(getActivity());
            alertBuilder.setView(view);
            final android.app.AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            Button okButton = view.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and mImagePath keeps its previous value.
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {
                String imageSrc = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                mImageFromGallery = false;
                mImagePath = imageSrc;

                try {
                    // The captured photo is loaded through its content URI and written back to the
                    // same path with Utils.saveBitmap before upload. On an IOException the trace
                    // is printed, and the upload still goes ahead with the file as it is.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                            FileProvider.getUriForFile(getActivity(), "com.wellanex.onthego.fileprovider", new File(imageSrc)));
                    Utils.saveBitmap(bitmap, imageSrc);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                requestChangeProfile();
            } else if (requestCode == INTENT_GALLERY) {
                // If Utils.getGalleryImagePath gives no local path, the user is told through a
                // dialog and nothing is uploaded.
                String imgPath = Utils.getGalleryImagePath(data, getActivity());
                if (imgPath != null) {
                    mImagePath = imgPath;
                    mImageFromGallery = true;
                    requestChangeProfile();
                } else {
                    displayInfoDialog(getResources().getString(R.string.image_not_on_device_msg));
                }
            }
        }
    }

    class UserResponseHandler extends JsonHttpResponseHandler {
        /**
         * JsonUtils.getResultCode returns a pair: codes[0] names the request the reply belongs to,
         * and codes[1] is its status. SUCCESS and LOGOUT are compared with codes[1], the rest with
         * codes[0].
         */
        private static final String SUCCESS = "00", GETUSERINFO = "06"
                , UPDATE_PROFILE = "05", UPDATE_USERNAME = "03"
                , SIGNOUT = "12", LOGOUT = "98";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] codes = JsonUtils.getResultCode(response);

            if (codes[1].equals(SUCCESS)) {
                if (codes[0].equals(GETUSERINFO)) {
                    JSONArray dataArray = JsonUtils.getJSONArray(response, "data");
                    // The user's record is the first object of the "data" array.
                    JSONObject object = JsonUtils.getJSONObjectFromArray(dataArray, 0);
                    int expPt = JsonUtils.getJSONInt(object, "activity_points");
                    int questionPt = JsonUtils.getJSONInt(object, "total_posts");
                    expressionPtTv.setText(questionPt + "");
                    questionPtTv.setText(expPt + "");

                    String grade;
                    // "is_instructor" arrives as a string and is parsed to an int. The instructor
                    // grade overrides any points; otherwise the thresholds are checked from
                    // highest to lowest. For example, 2500 activity points fails the 10000 and
                    // 5000 tests and passes the 2000 test, giving Gold; 299 points gives Novice.
                    int isInstructor = Integer.parseInt(JsonUtils.getJSONString(object, "is_instructor"));
                    if (isInstructor == 1) {
                        grade = "Instructor";
                    } else if (expPt >= 10000) {
                        grade = "Honor";
                    } else if (expPt >= 5000) {
                        grade = "Diamond";
                    } else if (expPt >= 2000) {
                        grade = "Gold";
                    } else if (expPt >= 300) {
                        grade = "Silver";
                    } else {
                        grade = "Novice";
                    }
                    gradeTv.setText(grade);
                } else if (codes[0].equals(UPDATE_PROFILE)) {
                    // The upload dialog is closed first. The new URL is stored and the camera file
                    // cleaned up before the image view reloads, with an empty URL falling back to
                    // the placeholder.
                    mProgressDialog.dismiss();
                    JSONObject dataObject = JsonUtils.getJsonObject(response, "data");
                    String profileImageURL = JsonUtils.getJSONString(dataObject, "profile_image_dir");
                    new UserPref(getActivity()).setProfileImage(profileImageURL);

                    deleteFiles();

                    if (profileImageURL.equals("")) {
                        Picasso.with(getActivity())
                                .load(R.mipmap.ic_placeholder)
                                .into(profileIv);
                    } else {
                        Picasso.with(getActivity())
                                .load(profileImageURL)
                                .placeholder(R.mipmap.ic_placeholder)
                                .into(profileIv);
                    }
                } else if (codes[0].equals(UPDATE_USERNAME)) {
                    // The name stored is the field's current text, which is what the rename
                    // request sent unless it was edited meanwhile.
                    new UserPref(getActivity()).setUserName(nameTv.getText().toString());
                    displayInfoDialog("Your name has been successfully changed.");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameTv.getWindowToken(), 0);
                    nameTv.setCursorVisible(false);
                } else if (codes[0].equals(SIGNOUT)) {
                    UserPref pref = new UserPref(getActivity());
                    // A stored Facebook id means the Facebook SDK session is also logged out.
                    if (!pref.getFacebookId().equals("")) {
                        LoginManager.getInstance().logOut();
                    }

                    // Local user data is cleared before the login screen starts. CLEAR_TOP is
                    // added and the host activity finished, so back navigation does not return
                    // here.
                    pref.clearUserData();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            } else if (codes[1].equals(LOGOUT)) {
                // A LOGOUT status forces a logout whatever the request was; any other non-success
                // status is dropped without feedback.
                Utils.forceLogout(getActivity());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The progress dialog is closed only if it is showing, because most requests sharing
            // this handler never open it.
            throwable.printStackTrace();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
        }
    }

    class OnChangePasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    class OnEditPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            slideMenuUp();
        }
    }

    class OnAdminClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both links open HtmlShowerActivity and differ only in the "type" extra: 0 for
                // terms of use and 1 for things to know.
                case R.id.fs_termsofuse_textview:
                    Intent termsofuse = new Intent(getActivity(), HtmlShowerActivity.class);
                    termsofuse.putExtra("type", 0);
                    startActivity(termsofuse);
                    break;
                case R.id.fs_thingstoknow_textview:
                    Intent thingstoknow = new Intent(getActivity(), HtmlShowerActivity.class);
                    thingstoknow.putExtra("type", 1);
                    startActivity(thingstoknow);
            }
        }
    }

    class OnBaseLanguageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
            // The GENERAL type is passed so the language chooser is started as a general setting
            // from here.
            intent.putExtra("type", Constants.BaseLanguageChooseType.GENERAL);
            startActivity(intent);
        }
    }

    class OnThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
            // The GENERAL type is passed so the theme chooser is started as a general setting from
            // here.
            intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
            startActivity(intent);
        }
    }

    class OnAppInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AppInfoActivity.class);
            startActivity(intent);
        }
    }

    class OnSignOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the logout request is sent here. Facebook logout, clearing local data and going
            // to login happen in UserResponseHandler on the SIGNOUT success reply, so a failed
            // request leaves the user signed in.
            new AsyncHttpClient().get("https://backend.example:5000/logout", Macros.createParams(getActivity()), new UserResponseHandler());
        }
    }
}
