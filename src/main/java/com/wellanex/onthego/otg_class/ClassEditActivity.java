/*
 * Edits an existing class that arrives as the "class" intent extra. The screen shows the class
 * photo, name, bio and three setting switches, and sends each change through an OTGClass method
 * that reports back through a ClassProccessListener. Each successful change records the updated
 * class as the activity result, so the caller gets it back whether or not the screen closes
 * itself. The switches and the confirm-dialog text views drive the same settings, and
 * isSyncingSwitches stops switch changes made from code from sending a second update. A photo
 * change goes from the gallery or camera to a square crop, and then to an upload in
 * onActivityResult.
 */
package com.wellanex.onthego.otg_class;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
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

public class ClassEditActivity extends BaseActivity {
    /**
     * These two values serve both as startActivityForResult request codes and as permission
     * request codes. As a result, onActivityResult and onRequestPermissionsResult branch on the
     * same 0 and 1.
     */
    private static final int INTENT_GALLERY = 0;
    private static final int INTENT_CAMERA = 1;
    /**
     * Base name of the single camera output file, so each capture overwrites the same
     * "ClassPhoto.jpg" in Utils.getImageDirectory.
     */
    private final static String IMAGE_CAMERA_FILENAME = "ClassPhoto";

    @Bind(R.id.ace_profile_imageview) ImageView profileIv;
    @Bind(R.id.ace_class_name_edittext) EditText nameEt;
    @Bind(R.id.ace_bio_edittext) EditText bioEt;
    @Bind(R.id.ace_auto_approve_switch) SwitchCompat autoApproveSw;
    @Bind(R.id.ace_disable_join_request_switch) SwitchCompat disableJoinSw;
    @Bind(R.id.ace_public_switch) SwitchCompat publicSw;
    @Bind(R.id.ace_lock_textview) TextView lockTv;
    @Bind(R.id.ace_visibility_textview) TextView visibilityTv;
    @Bind(R.id.ace_delete_textview) TextView deleteTv;

    /**
     * Set during the name-then-bio save chain in onDone, so a second Done tap is ignored while it
     * runs. It is cleared when either step reports an error or when the bio step returns.
     */
    private boolean isLoading = false;
    // Set while the switches are changed from code, so their checked-change handlers send nothing.
    private boolean isSyncingSwitches = false;

    /**
     * Working copy of the class taken from the intent. The OTGClass calls change it in place, and
     * it is sent back as the "class" result extra.
     */
    private OTGClass otgClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_edit);
        setTitle("Edit Class");
        ButterKnife.bind(this);

        // The extra must be present, because every later step uses otgClass without a null check.
        otgClass = (OTGClass) getIntent().getSerializableExtra("class");

        // An empty image path shows the placeholder. Any other path is loaded with rounded
        // corners.
        if(otgClass.getProfileImageDir().equals(""))
            Picasso.with(this).load(R.mipmap.ic_placeholder).into(profileIv);
        else
            Picasso.with(this).load(otgClass.getProfileImageDir())
                    .transform(new RoundedCornerTransform())
                    .into(profileIv);

        nameEt.setText(otgClass.getName());
        // Every name edit re-runs onCreateOptionsMenu, so the Done item appears and disappears as
        // the name becomes non-empty or empty.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                supportInvalidateOptionsMenu();
            }
        });

        // The Scroller together with ScrollingMovementMethod lets the multi-line bio scroll inside
        // its own box.
        bioEt.setScroller(new Scroller(this));
        bioEt.setMovementMethod(new ScrollingMovementMethod());

        // While a finger is on the bio field, the parent is told not to intercept touches, so a
        // drag scrolls the bio text instead of the surrounding layout. Returning false still
        // leaves the event to the EditText itself.
        bioEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ace_bio_edittext) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger hands touch interception back to the parent.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        bioEt.setText(otgClass.getBio());
        // Bio edits also refresh the menu, although updatable looks only at the name.
        bioEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                supportInvalidateOptionsMenu();
            }
        });

        // Both fields are made focusable in a posted runnable, which runs only after onCreate has
        // returned.
        nameEt.post(new Runnable() {
            @Override
            public void run() {
                nameEt.setFocusable(true);
                nameEt.setFocusableInTouchMode(true);
                bioEt.setFocusable(true);
                bioEt.setFocusableInTouchMode(true);
            }
        });

        // The flag is raised around these setChecked calls because each state change fires the
        // bound checked-change handler. Without it, that handler would send the loaded values
        // straight back as updates.
        isSyncingSwitches = true;
        autoApproveSw.setChecked(otgClass.isAutoApprove());
        disableJoinSw.setChecked(otgClass.isLocked());
        // publicSw is checked when the class is hidden, so isPublic false gives a checked switch.
        publicSw.setChecked(!otgClass.isPublic());
        isSyncingSwitches = false;

        // Each text view names the action a tap would perform, so it shows the opposite of the
        // current state. For example, a locked class offers Enable Join Request.
        if(otgClass.isLocked())
            lockTv.setText("Enable Join Request");
        else
            lockTv.setText("Disable Join Request");

        if(otgClass.isPublic())
            visibilityTv.setText("Hide Class");
        else
            visibilityTv.setText("Show Class");

        // While isDeleting is true, the same view offers to undo the deletion.
        if(otgClass.isDeleting())
            deleteTv.setText("Undo Deleting Class");
        else
            deleteTv.setText("Delete Class");
    }

    @Override
    public void onResume(){
        super.onResume();

        // Leaves neither text field focused each time the screen resumes.
        nameEt.clearFocus();
        bioEt.clearFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mInflater = getMenuInflater();
        // Done is offered only while the name is non-empty; with an empty name the menu is not
        // inflated.
        if(updatable())
            mInflater.inflate(R.menu.menu_class_edit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done starts the save chain, and the event is still passed to the superclass handler
        // afterwards.
        if(item.getItemId() == R.id.mce_done){
            onDone();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the name is required. A name made only of spaces still counts as non-empty.
     */
    private boolean updatable(){
        String name = nameEt.getText().toString();
        return !name.equals("");
    }

    /**
     * Saves in two sequential requests: setName first, then setBio from inside the name callback.
     * Only after both report no error does it return RESULT_OK with the class and finish. In both
     * steps only the error flag is checked; success is not. A name error stops the chain before
     * the bio is sent.
     */
    private void onDone(){
        if(isLoading)
            return;

        String name = nameEt.getText().toString();

        isLoading = true;

        otgClass.setName(name, this, new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                if(error){
                    // isLoading is reset on the error path so the user can tap Done again.
                    isLoading = false;
                    showNetworkError();
                } else {
                    hideNetworkError();

                    // The bio is read when the name request returns, so edits made during that
                    // first request are included.
                    final String bio = bioEt.getText().toString();
                    otgClass.setBio(bio, ClassEditActivity.this, new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean success, boolean error) {
                            isLoading = false;

                            if(error){
                                showNetworkError();
                            } else {
                                hideNetworkError();

                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);
                                setResult(RESULT_OK, intent);
                                // finish delivers the RESULT_OK intent set just before it.
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for confirmation, then calls delete. If the resulting status is Deleted, the screen
     * returns result code 1 (Activity.RESULT_FIRST_USER, distinct from RESULT_OK, which is -1) and
     * closes. Any other status keeps the screen open, records RESULT_OK and relabels the view from
     * isDeleting, so it switches between Delete Class and Undo Deleting Class.
     */
    @OnClick(R.id.ace_delete_textview) void onDeleteClick(){
        View dialogView = Utils.createInfoDialog(ClassEditActivity.this, getResources().getString(R.string.sure));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog filterDialog = alertDialogBuilder.create();
        filterDialog.show();

        // The divider and the cancel button of the shared info dialog are made visible, which
        // turns it into a yes/no prompt.
        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button yesBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request is sent, so the callback runs with no
                // dialog on screen.
                filterDialog.dismiss();

                otgClass.delete(ClassEditActivity.this, new OTGClass.ClassProccessListener(){
                    @Override
                    public void onDone(boolean success, boolean error) {
                        if(error){
                            showNetworkError();
                        } else {
                            hideNetworkError();

                            // If the call returns neither an error nor success, nothing on screen
                            // changes.
                            if(success){
                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);

                                if(otgClass.getStatus() == OTGClass.ClassOwningStatus.Deleted){
                                    // result code telling the caller the class is gone
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    setResult(RESULT_OK, intent);

                                    if(otgClass.isDeleting())
                                        deleteTv.setText("Undo Deleting Class");
                                    else
                                        deleteTv.setText("Delete Class");
                                }
                            }
                        }
                    }
                });
            }
        });

        Button noBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        noBtn.setVisibility(View.VISIBLE);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });
    }

    /**
     * Photo changes always start at the gallery picker. In this class, startCamera is called only
     * from onRequestPermissionsResult.
     */
    @OnClick(R.id.ace_edit_photo_imageview) void onChangePhotoClick(){
        startGallery();
    }

    /**
     * Tapping the background hides the soft keyboard using the container's window token, then
     * removes focus from both fields.
     */
    @SuppressLint("WrongViewCast")
    @OnClick(R.id.ace_container) void onClearFocusClick(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = this.findViewById(R.id.ace_container);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);

        nameEt.clearFocus();
        bioEt.clearFocus();
    }

    /**
     * Confirms, then requests the opposite of isPublic. On success, the label and publicSw are
     * updated to the new state, with isSyncingSwitches raised so the switch change sends no second
     * request. RESULT_OK with the class is recorded without closing the screen.
     */
    @OnClick(R.id.ace_visibility_textview) void onVisivilityChange(){
        View dialogView = Utils.createInfoDialog(ClassEditActivity.this, getResources().getString(R.string.sure));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog filterDialog = alertDialogBuilder.create();
        filterDialog.show();

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button yesBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();

                otgClass.setVisibility(ClassEditActivity.this, !otgClass.isPublic(), new OTGClass.ClassProccessListener() {
                    @Override
                    public void onDone(boolean success, boolean error) {
                        if (error) {
                            showNetworkError();
                        } else {
                            hideNetworkError();

                            if(success) {
                                if(otgClass.isPublic())
                                    visibilityTv.setText("Hide Class");
                                else
                                    visibilityTv.setText("Show Class");
                                isSyncingSwitches = true;
                                publicSw.setChecked(!otgClass.isPublic());
                                isSyncingSwitches = false;
                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);
                                setResult(RESULT_OK, intent);
                            }
                        }
                    }
                });
            }
        });

        Button noBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        noBtn.setVisibility(View.VISIBLE);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });
    }

    /**
     * Confirm-then-toggle for locking. It uses the same OTGClass.setLocked call as the
     * disable-join switch and re-syncs that switch on success.
     */
    @OnClick(R.id.ace_lock_textview) void onLockChange(){
        View dialogView = Utils.createInfoDialog(ClassEditActivity.this, getResources().getString(R.string.sure));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog filterDialog = alertDialogBuilder.create();
        filterDialog.show();

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button yesBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();

                // Requests the opposite of the current lock state; for example, an unlocked class
                // (false) sends true.
                otgClass.setLocked(ClassEditActivity.this, !otgClass.isLocked(), new OTGClass.ClassProccessListener() {
                    @Override
                    public void onDone(boolean success, boolean error) {
                        if (error) {
                            showNetworkError();
                        } else {
                            hideNetworkError();

                            if(success) {
                                if(otgClass.isLocked())
                                    lockTv.setText("Enable Join Request");
                                else
                                    lockTv.setText("Disable Join Request");
                                // Raising the flag stops onDisableJoinRequestChange from sending
                                // the same setLocked request again when the switch flips.
                                isSyncingSwitches = true;
                                disableJoinSw.setChecked(otgClass.isLocked());
                                isSyncingSwitches = false;
                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);
                                // The updated class is recorded as the result, but the screen
                                // stays open.
                                setResult(RESULT_OK, intent);
                            }
                        }
                    }
                });
            }
        });

        Button noBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        noBtn.setVisibility(View.VISIBLE);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });
    }

    /**
     * The three container taps only show explanatory alerts and change no setting.
     */
    @OnClick(R.id.ace_auto_approve_container) void onAutoApproveClick(){
        String body = "Approval of Request\n\n" +
                "If you choose ‘Auto-approve requests’, requests to join this class will be approved automatically, and the approval will be notified to the applicant.";

        Utils.createAlert(this, body);
    }

    @OnClick(R.id.ace_disable_join_request_container) void onDisableJoinRequestClick(){
        String body = "Disable Join Request\n\n" +
                "If you Disable Join Request, requests to join this class will be blocked, but you can still invite new members.";

        Utils.createAlert(this, body);
    }

    @OnClick(R.id.ace_public_container) void onPublicClick(){
        String body = "Hide Class\n\n" +
                "If you Hide Class, this class is not showing in class search, and only members can see the posts of this class. To have new members, you must invite them.";

        Utils.createAlert(this, body);
    }

    /**
     * Runs on every checked change of the switch, whether from a tap or a setChecked call, except
     * while isSyncingSwitches is set. Unlike
     * the other switches, the result is applied whenever there is no error, whether or not
     * `success` is set.
     */
    @OnCheckedChanged(R.id.ace_auto_approve_switch) void onAutoApproveChange(){
        // Ignores changes made from code while the switches are being synced.
        if(isSyncingSwitches)
            return;
        // Sends the switch's new checked state, not a toggle of the stored value.
        otgClass.setAutoApprove(this, autoApproveSw.isChecked(), new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();

                    // Sets the switch to the value the class now holds, which may be its previous
                    // value if the stored setting did not change.
                    autoApproveSw.setChecked(otgClass.isAutoApprove());
                    Intent intent = new Intent();
                    intent.putExtra("class", otgClass);
                    setResult(RESULT_OK, intent);
                }
            }
        });
    }

    /**
     * Sends the switch state as the lock value, so a checked switch means the class is locked.
     */
    @OnCheckedChanged(R.id.ace_disable_join_request_switch) void onDisableJoinRequestChange(){
        if(isSyncingSwitches)
            return;
        otgClass.setLocked(this, disableJoinSw.isChecked(), new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                if(error){
                    showNetworkError();
                } else{
                    hideNetworkError();

                    if(success){
                        // Re-syncs the switch and the text label to the stored lock state.
                        disableJoinSw.setChecked(otgClass.isLocked());
                        if(otgClass.isLocked())
                            lockTv.setText("Enable Join Request");
                        else
                            lockTv.setText("Disable Join Request");
                        Intent intent = new Intent();
                        intent.putExtra("class", otgClass);
                        setResult(RESULT_OK, intent);
                    }
                }

            }
        });
    }

    /**
     * Ignores changes made from code while the switches are being synced.
     */
    @OnCheckedChanged(R.id.ace_public_switch) void onPublicChange(){
        if(isSyncingSwitches)
            return;

        // publicSw is checked when the class is hidden, so its negation is the visibility sent: a
        // checked switch sends false.
        otgClass.setVisibility(this, !publicSw.isChecked(), new OTGClass.ClassProccessListener() {
            @Override
            public void onDone(boolean success, boolean error) {
                if(error){
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if(success){
                        publicSw.setChecked(!otgClass.isPublic());
                        if(otgClass.isPublic())
                            visibilityTv.setText("Hide Class");
                        else
                            visibilityTv.setText("Show Class");
                        Intent intent = new Intent();
                        intent.putExtra("class", otgClass);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        });
    }

    /**
     * If all three permissions are granted, it launches the camera. Otherwise it requests them,
     * showing an explanation dialog first when a rationale is called for, and
     * onRequestPermissionsResult calls back here once they are granted.
     */
    private void startCamera(){
        String permits[] = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        if(!Utils.isPermissionsGranted(this, permits)){
            if(Utils.shouldShowPermissionRationale(this, permits)){
                View dialogView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(dialogView);

                final AlertDialog filterDialog = alertDialogBuilder.create();
                filterDialog.show();

                Button okBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okBtn.setOnClickListener(new View.OnClickListener() {
                   @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();

                        requestPermissions(INTENT_CAMERA);
                   }
               });
            } else {
                requestPermissions(INTENT_CAMERA);
            }
        } else {
            // Any earlier capture at the fixed path is deleted before the camera is asked to write
            // a new one there.
            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            file.delete();

            file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));

            Context context = getApplicationContext();
            Uri outputFileUri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera app receives a content URI from this app's FileProvider authority instead
            // of a file path. Each app that can handle the capture intent is granted read and
            // write access to that URI.
            outputFileUri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The photo is written to the file, not returned in the result intent, which is why
            // onActivityResult rebuilds the path for INTENT_CAMERA.
            startActivityForResult(intent, INTENT_CAMERA);
        }
    }

    /**
     * Same permission flow as startCamera, but with only the two storage permissions and request
     * code 0.
     */
    private void startGallery(){
        String permits[] = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        if(!Utils.isPermissionsGranted(this, permits)){
            if(Utils.shouldShowPermissionRationale(this, permits)){
                View dialogView = Utils.createInfoDialog(this, "English On The Go needs permission to access your media.");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(dialogView);

                final AlertDialog filterDialog = alertDialogBuilder.create();
                filterDialog.show();

                Button okBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();

                        requestPermissions(INTENT_GALLERY);
                    }
                });
            } else {
                requestPermissions(INTENT_GALLERY);
            }
        } else {
            // Constants.limit is a static field of the selector library, and the extra also
            // carries the limit. Both allow a single image, which matches the get(0) in
            // onActivityResult.
            Intent intent = new Intent(ClassEditActivity.this, ImageSelectActivity.class);

            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    /**
     * The argument chooses both the permission set and the request code. Any value other than
     * INTENT_GALLERY takes the camera branch.
     */
    private void requestPermissions(int printSelection){
        // We don't have permission so prompt the user
        if(printSelection == INTENT_GALLERY){
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    INTENT_GALLERY
            );
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    INTENT_CAMERA
            );
        }
    }

    /**
     * Restarts the requested flow once its permissions are granted. The length test matches the 2
     * or 3 permissions requested, so an interrupted request, which delivers empty arrays, falls
     * through to the alert. Calling startGallery or startCamera again then reaches their granted
     * branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case INTENT_GALLERY:
                if(permissions.length == 2 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    String body = "Adding photo will not work without storage permission";
                    Utils.createAlert(ClassEditActivity.this, body);
                }
                break;
            case INTENT_CAMERA:
                if(permissions.length == 3 && Utils.isPermissionsGranted(this, permissions)){
                    startCamera();
                } else {
                    String body = "Adding photo from camera will not work without storage permission";
                    Utils.createAlert(ClassEditActivity.this, body);
                }
                break;
        }
    }

    /**
     * Three results are chained here. A gallery pick or a camera capture starts a square crop, and
     * the crop result uploads the photo with setProfile and reloads it into profileIv. Any result
     * other than RESULT_OK, such as a cancelled pick or crop, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                // The cropped image's URI is turned into a file path for setProfile.
                String path = Utils.getPath(result.getUri());

                otgClass.setProfile(path, this, new OTGClass.ClassProccessListener() {
                    @Override
                    public void onDone(boolean success, boolean error) {
                        if(error){
                            showNetworkError();
                        } else {
                            hideNetworkError();
                            if(success){
                                Picasso.with(ClassEditActivity.this).load(otgClass.getProfileImageDir())
                                        .transform(new RoundedCornerTransform())
                                        .into(profileIv);
                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);
                                setResult(RESULT_OK, intent);
                            }
                        }
                    }
                });
            } else if(requestCode == INTENT_GALLERY) {
                // Only the first selected image is used, since the picker was limited to one.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");

                Uri uri = Uri.fromFile(new File(images.get(0).path));
                CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
                // setAspectRatio(1, 1) forces a square crop. Its result returns with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE and is handled by the first branch above.
                CropImage.activity(uri).setCropShape(shape).setAspectRatio(1, 1).start(this);
            } else if(requestCode == INTENT_CAMERA) {
                // The camera wrote to the fixed file passed as EXTRA_OUTPUT, so the path is
                // rebuilt here rather than read from data.
                String imagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                Uri uri = Uri.fromFile(new File(imagePath));
                CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(uri).setCropShape(shape).setAspectRatio(1, 1).start(this);
            }
        }
    }
}
