package com.wellanex.onthego.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.asha.vrlib.MDVRLibrary;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.darsh.multipleimageselect.helpers.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDetailActivity extends BaseActivity {

    @Bind(R.id.asd_add_emoticon)
    ImageView emoticonInputView;

    @Bind(R.id.asd_emoticon_input_view)
    EmoticonSelectionView mEmoticonSelectionView;

    @Bind(R.id.asd_keyboard_overlay)
    View keyboardOverlayV;

    private MDVRLibrary mVRLibrary;
    private LinearLayout mAddPhotoMenu;
    private ProgressDialog mProgressDialog;

    private boolean mPhotoAdded;
    private String mImagePath;

    private MSRange replyUserRange;

    private boolean mRecorded;
    private CustomAudioRecorder mCustomAudioRecorder;
    private ShareRecordingView mRecordingView;

    private boolean mIsRecordingMode;
    private String mRecordingFilepath;
    private Handler mTimerHandler;
    private Runnable mUpdateTimer;

    private int initialCommentId;
    private boolean addedComment;

    private MediaPlayer mMediaPlayer;
    private boolean mScrollToBottom;

    private ShareReview replyingReview = null;
    private ArrayList<MSRange> taggedUserRanges, taggedClassRanges;
    private ArrayList<User> taggedUsers;
    private ArrayList<OTGClass> taggedClasses;

    private Share share;

    Application.IncomingCallback callback;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            stopButtonPressed();
            finish();
            return true;
        }
        else if (id == R.id.msd_home){
            Intent i = new Intent(this, TabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()){
            mCustomAudioRecorder.stop();
            mTimerHandler.removeCallbacks(mUpdateTimer);
        }
        deleteFiles();
        stopAudioService();
        pauseMediaPlayer();
        Application.removeCallback(callback);
        super.onDestroy();

        if (mVRLibrary != null) {
            mVRLibrary.onDestroy();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ( mVRLibrary != null) {
            mVRLibrary.onOrientationChanged(this);
        }
    }


    private void loadShareReviews(){
        if (Utils.isOnline(this)){
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            RequestParams params = Macros.createParams(this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            client.get("http://backend.example:5000/get_share_reply", params, new ShareReviewResponseHandler());
        }
        else{
            showNetworkError();
        }
    }


    private void addEmoticon(Emoticon emoticon){

        mProgressDialog = ProgressDialog.show(this, "", "Uploading");

        if (replyingReview != null){
            emoticon.addReplyToShareReview(this, share, replyingReview, new Emoticon.OnEmoticonAddedAsReply() {
                @Override
                public void onAdded(boolean success, int commentId) {
                    replyingReview = null;
                    if (mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    mEmoticonSelectionView.setVisibility(View.GONE);
                    mScrollToBottom = true;
                    initialCommentId = commentId;
                    loadShareReviews();
                }
            });
        }
        else{
            emoticon.addToShare(this, share, new Emoticon.OnEmoticonAdded() {
                @Override
                public void onAdded(boolean success) {
                    if (mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    mEmoticonSelectionView.setVisibility(View.GONE);
                    mScrollToBottom = true;
                    loadShareReviews();
                }
            });
        }
    }




    @SuppressLint("WrongViewCast")
    private void addReview(){
        addedComment = true;
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = (View) this.findViewById(R.id.asd_msg_edittext);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        findViewById(R.id.asd_msg_edittext).clearFocus();

        if (Utils.isOnline(this))
        {
            mProgressDialog = ProgressDialog.show(this, "", "Uploading");
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()){

                            String[] optionStr = {"Leave", "Stay and Upload"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShareDetailActivity.this);
                            builder.setItems(optionStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int position) {
                                    dialogInterface.dismiss();

                                    if (position == 0) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                            mProgressDialog = null;
                                        }
                                        finish();
                                    }
                                }
                            });
                            AlertDialog dialog1 = builder.create();
                            dialog1.show();
                        }

                        return true;
                    }
                    return false;
                }
            });

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            RequestParams params = Macros.createParams(this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            params.put("post_owner_id", String.valueOf(share.getUserId()));

            EditText editText = (EditText) findViewById(R.id.asd_msg_edittext);
            String body = editText.getText().toString();
            if (replyUserRange != null) {
                body = body.substring(replyUserRange.getUpper());
                for (MSRange range : taggedUserRanges) {
                    range.setLower(range.getLower() - replyUserRange.getUpper());
                    range.setUpper(range.getUpper() - replyUserRange.getUpper());
                }
                for (MSRange range : taggedClassRanges) {
                    range.setLower(range.getLower() - replyUserRange.getUpper());
                    range.setUpper(range.getUpper() - replyUserRange.getUpper());
                }
            }

            params.put("comment", body);
            if (mPhotoAdded){
                params.put("photo", Utils.imageToBase64(mImagePath, 0));
            }
            if (!mRecordingFilepath.equals("")){
                params.put("sound", Utils.fileToBase64(mRecordingFilepath));
            }

            if (replyingReview != null) {
                params.put("replying_to", String.valueOf(replyingReview.getUserId()));

                if (replyingReview.getTopReplyingTo() == -1) {
                    params.put("top_reply_id", String.valueOf(replyingReview.getReviewId()));
                    params.put("actual_reply_id", "-1");
                } else {
                    params.put("top_reply_id", String.valueOf(replyingReview.getTopReplyingTo()));
                    params.put("actual_reply_id", String.valueOf(replyingReview.getReviewId()));
                }
            }

            StringBuilder userStringBuilder = new StringBuilder();
            for (User user : taggedUsers){
                if (!userStringBuilder.toString().equals(""))
                    userStringBuilder.append(",");
                userStringBuilder.append(user.getId());
            }
            params.put("tagged_user_ids", userStringBuilder.toString());

            StringBuilder userRangeStringBuilder = new StringBuilder();
            for (MSRange range : taggedUserRanges){
                if (!userRangeStringBuilder.toString().equals(""))
                    userRangeStringBuilder.append("|");
                userRangeStringBuilder.append(range.getLower());
                userRangeStringBuilder.append(",");
                userRangeStringBuilder.append(range.getUpper() - range.getLower());
            }
            params.put("tagged_user_ranges", userRangeStringBuilder.toString());

            StringBuilder classStringBuilder = new StringBuilder();
            for (OTGClass otgClass : taggedClasses){
                if (!classStringBuilder.toString().equals(""))
                    classStringBuilder.append(",");
                classStringBuilder.append(otgClass.getId());
            }
            params.put("tagged_class_ids", classStringBuilder.toString());

            StringBuilder classRangeStringBuilder = new StringBuilder();
            for (MSRange range : taggedClassRanges){
                if (!classRangeStringBuilder.toString().equals(""))
                    classRangeStringBuilder.append("|");
                classRangeStringBuilder.append(range.getLower());
                classRangeStringBuilder.append(",");
                classRangeStringBuilder.append(range.getUpper() - range.getLower());
            }
            params.put("tagged_class_ranges", classRangeStringBuilder.toString());

            client.post(this, "http://backend.example:5000/add_share_reply", params, new ShareReviewResponseHandler(true));

            Answers.getInstance().logCustom(new CustomEvent("Whiteboard Comment")
                    .putCustomAttribute("id", share.getShareId()));

        }
        else{
            showNetworkError();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Network not available"); // Set the content text.

            builder.setNegativeButton("Wait", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!mRecordingFilepath.equals("")){
                        mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
                        slideMenuUp(mRecordingView.container);
                    }
                }
            }).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!mRecordingFilepath.equals("")){
                        addAudioReview();
                    }
                    else {
                        addReview();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    @SuppressLint("WrongViewCast")
    public void onButtonClick(View view){
        if (!share.isJoinedToClass(this)){
            Utils.createAlert(this, "Only members can post reviews.");
            return;
        }

        if (view.getId() == R.id.asd_camera_button) {
            if (mRecorded){
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentView = findViewById(R.id.asd_msg_edittext);
                currentView.clearFocus();
                mgr.hideSoftInputFromWindow(findViewById(R.id.asd_msg_edittext).getWindowToken(), 0);

                stopAddingEmoticon();
                slideMenuUp(mRecordingView.container);
            }
            else{
                InputMethodManager mgr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr2.hideSoftInputFromWindow(findViewById(R.id.asd_msg_edittext).getWindowToken(), 0);
                View currentView2 = findViewById(R.id.asd_msg_edittext);
                currentView2.clearFocus();
                stopAddingEmoticon();
                startGallery(); // Default as gallery
            }
        }
        else if (view.getId() == R.id.asd_record_imagebutton){
            InputMethodManager mgr4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentView4 = findViewById(R.id.asd_msg_edittext);
            currentView4.clearFocus();
            mgr4.hideSoftInputFromWindow(findViewById(R.id.asd_msg_edittext).getWindowToken(), 0);
            stopAddingEmoticon();
            slideMenuUp(mRecordingView.container);
        }
        else if (view.getId() == R.id.asd_post_button){
            addReview();
        }

    }



    public void onEditPhotoMenuClick(View view){
        if (view.getId() == R.id.asd_take_photo_button){
            slideMenuDown(mAddPhotoMenu);
            startCamera();
        }
        else if (view.getId() == R.id.asd_choose_photo_button){
            slideMenuDown(mAddPhotoMenu);
            startGallery();
        }
        else if (view.getId() == R.id.asd_cancel_button){
            slideMenuDown(mAddPhotoMenu);
        }
    }

    private void startCamera(){

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        /*
         * If permissions are not granted yet, request permission.
         */
        if (!Utils.isPermissionsGranted(this, permissions)) {
            /*
             * Check if we need to show the rationale for this request.
             * If yes, display a message and request the permission after
             * the user dismisses the message.
             */
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                showRequestPermissionRationale(
                        "English On The Go needs permission to access your media.",
                        0);
            } else {
                requestStoragePermissions();
            }
        }
        else {
            File file = new File(Utils.getImageDirectory("image.jpg"));
            file.delete();
            file = new File(Utils.getImageDirectory("image.jpg"));
            Context context = getApplicationContext();
            Uri fileUri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            List<ResolveInfo> resInfoList =
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, 0);
        }
    }

    public void startGallery() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, 1);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            View dialogInfo = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogInfo);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button okButton = (Button) dialogInfo.findViewById(R.id.dai_ok_button);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestStoragePermissions();
                }
            });
        } else {
            requestStoragePermissions();
        }
    }


    public void onMenuClick(View view){
        int id = view.getId();

        slideMenuDown();

        if (id == R.id.asd_urm_edit_button || id == R.id.asd_uam_edit_button){
            Intent intent = new Intent(this, ShareAddDetailActivity.class);
            intent.putExtra("type", com.wellanex.onthego.utils.Constants.ShareAddType.EDIT);
            intent.putExtra("share", share);
            intent.putExtra("PostType", share.getPostType());
            startActivityForResult(intent, 2);
        }
        else if (id == R.id.asd_urm_delete_button || id == R.id.asd_uam_delete_button){
            View dialogInfo = Utils.createInfoDialog(this, getResources().getString(R.string.sure));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogInfo);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialogInfo.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okButton = (Button) dialogInfo.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mProgressDialog = ProgressDialog.show(ShareDetailActivity.this, "", "Deleting");
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(ShareDetailActivity.this);
                    params.put("share_post_id", String.valueOf(share.getShareId()));
                    params.put("post_type", String.valueOf(share.getPostType()));
                    client.get("http://backend.example:5000/delete_share_post", params, new ShareResponseHandler());
                }
            });

            Button cancelButton = (Button) dialogInfo.findViewById(R.id.dai_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        else if (id == R.id.asd_add_button || id == R.id.asd_uam_add_button || id == R.id.asd_addu_button){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            client.get("http://backend.example:5000/set_share_notebook", params, new ShareResponseHandler());
        }
        else if (id == R.id.asd_rm_remove_button || id == R.id.asd_urm_remove_notebook_button || id == R.id.asd_rmu_remove_button){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            client.get("http://backend.example:5000/unset_share_notebook", params, new ShareResponseHandler());
        }
        else if (id == R.id.asd_asd_report_button || id == R.id.asd_rm_report_button || id == R.id.asd_asdu_report_button || id == R.id.asd_rmu_report_button){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            client.get("http://backend.example:5000/report_share", params, new ShareResponseHandler());
        }
        else if (id == R.id.asd_add_follow_button || id == R.id.asd_rm_follow_button){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("follower_id", String.valueOf(share.getUserId()));
            client.get("http://backend.example:5000/follow_user", params, new ShareResponseHandler());
        }
        else if (id == R.id.asd_addu_unfollow_button || id == R.id.asd_rmu_unfollow_button){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("follower_id", String.valueOf(share.getUserId()));
            client.get("http://backend.example:5000/unfollow_user", params, new ShareResponseHandler());
        }
    }

    private void addAudioReview(){
        pauseMediaPlayer();
        mMediaPlayer = null;

        mRecordingFilepath = Utils.getRecordingFilepath("recording_lecture");

        mIsRecordingMode = false;
        if (mRecordingView.container.getVisibility() == LinearLayout.VISIBLE) {
            slideMenuDown(mRecordingView.container);
        }

        mRecordingView.progressBar.setProgress(0);
        findViewById(R.id.asd_record_imagebutton).setVisibility(View.GONE);
        findViewById(R.id.asd_post_button).setVisibility(View.VISIBLE);
        emoticonInputView.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.asd_camera_button);
        imageView.setImageResource(R.mipmap.ic_mic_selected);
    }

    @SuppressLint("WrongViewCast")
    @OnClick(R.id.asd_keyboard_overlay)
    void onKeyboardOverlayClick(){
        keyboardOverlayV.setVisibility(View.GONE);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = (View) this.findViewById(R.id.asd_msg_edittext);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        findViewById(R.id.asd_msg_edittext).clearFocus();
    }

}
