/*
 * Screen for setting a notebook's title, round profile image and sharing targets, either for a new
 * notebook or for one passed in the intent, before handing it to the sentence-entry screen. The
 * users and classes lists, profileImagePath and the uploading flag are shared state that the click
 * handlers, the options menu and onActivityResult read and change. Tapping the image runs a
 * storage permission check, then the single-image picker, then a 1:1 crop; the crop result sets
 * profileImagePath and rebuilds the menu. The Next item appears only when both title and image are
 * set, and pressing it starts AddNotebookSentenceActivity, whose OK result finishes this screen.
 */
package com.wellanex.onthego.notebook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateNotebookActivity extends BaseActivity {
    /**
     * Assigned by ButterKnife.bind(this) in onCreate and nulled on unbind, so they are usable only
     * between those calls.
     */
    @Bind(R.id.acn_profile_imageview) ImageView profileIv;
    @Bind(R.id.acn_top_message_textview) TextView topMessageTv;
    @Bind(R.id.acn_title_edittext) EditText titleEt;
    @Bind(R.id.acn_only_for_me_textview) TextView onlyForMeTv;
    @Bind(R.id.acn_share_textview) TextView shareTv;
    @Bind(R.id.acn_target_textview) TextView targetTv;
    @Bind(R.id.acn_remove_target_imageview) ImageView removeTargetIv;
    @Bind(R.id.acn_delete_textview) TextView deleteTv;

    /**
     * Sharing targets; both lists empty means the notebook is private. They are replaced whole by
     * the picker result or the notebook's lists, and emptied by removeTarget.
     */
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;

    /**
     * startCamera and the camera branch of onActivityResult both append .jpg, so they refer to the
     * same file.
     */
    private static final String IMAGE_CAMERA_FILENAME = "NotebookPhoto";
    /**
     * INTENT_GALLERY and INTENT_CAMERA also serve as permission request codes, which tells
     * onRequestPermissionsResult which start method to retry.
     */
    private static final int INTENT_GALLERY = 0;
    private static final int INTENT_CAMERA = 1;
    private static final int SELECT_SHARING = 2;
    private static final int ADD_SENTENCE = 3;

    /**
     * In edit mode this stays null until Picasso delivers the stored image, so a failed load keeps
     * Next hidden until the user picks a new image.
     */
    private String profileImagePath;
    /**
     * Set from the intent in edit mode; in create mode it is built on the first Next press and
     * reused on later presses.
     */
    private Notebook notebook;
    /**
     * While true, onPrepareOptionsMenu disables the first menu item so Next cannot be pressed
     * twice during a load.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notebook);
        setTitle("Create Notebook");

        // A missing extra yields null and means create mode; otherwise the Notebook travels as a
        // Serializable extra.
        notebook = (Notebook) getIntent().getSerializableExtra("notebook");

        // Must precede every use of the bound fields below, which are null until this call.
        ButterKnife.bind(this);

        removeTargetIv.setColorFilter(Color.parseColor("#FF707070"));

        // Asset typefaces are applied only on API 15 and above; older devices keep the default
        // font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            topMessageTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            titleEt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            deleteTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
        }

        if (notebook != null) {
            setTitle("Edit Notebook");
            // Loading into a Target instead of the ImageView lets profileImagePath be set only
            // once the bitmap has actually arrived.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    profileIv.setImageBitmap(bitmap);
                    profileImagePath = notebook.getProfileImage();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Keep a strong reference so the target isn't garbage collected before loading
            profileIv.setTag(target);
            // The circle transform matches how a newly cropped image is shown in onActivityResult.
            Picasso.with(CreateNotebookActivity.this)
                    .load(notebook.getProfileImage())
                    .transform(new CircleTransform())
                    .into(target);
            titleEt.setText(notebook.getTitle());
            deleteTv.setVisibility(View.VISIBLE);
            // Edit mode starts from the notebook's stored targets, which setTargets renders when
            // the notebook is shared.
            users = notebook.getSharedUsers();
            classes = notebook.getSharedClasses();
            // Applies the same styling as the share branch of onVisibilityChange but does not open
            // the target picker.
            if (notebook.isShared()) {
                onlyForMeTv.setTextColor(Color.parseColor("#FF707070"));
                onlyForMeTv.setBackgroundResource(R.drawable.selector_left_gray);
                shareTv.setTextColor(Color.WHITE);
                shareTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
                setTargets();
            }
        } else {
            // Empty lists make onVisibilityChange open the picker the first time share is chosen.
            users = new ArrayList<>();
            classes = new ArrayList<>();
        }

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every title change rebuilds the menu, so Next appears or disappears as the title
                // becomes non-empty or empty.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        uploading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // When content is incomplete nothing is inflated, leaving the menu empty.
        if (contentAvailable())
            inflater.inflate(R.menu.menu_lingo_next, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            // Read from the intent because the notebook field becomes non-null after the first
            // Next press in create mode.
            boolean editting = getIntent().getSerializableExtra("notebook") != null;
            // Disables Next through onPrepareOptionsMenu until one of the branches below clears
            // the flag.
            uploading = true;
            supportInvalidateOptionsMenu();
            // Whether this is an edit depends only on whether a notebook was passed in the intent.
            if (notebook == null) {
                notebook = new Notebook();
            }
            // The current form values overwrite the notebook's fields on every press.
            notebook.setTitle(titleEt.getText().toString());
            notebook.setSharedUsers(users);
            notebook.setSharedClasses(classes);
            notebook.setProfileImage(profileImagePath);
            final boolean isEditting = editting;
            // Editing first loads the notebook's existing sentences over the network; create mode
            // goes straight to the next screen.
            if (editting)
                notebook.loadAllSentences(CreateNotebookActivity.this, new MySentence.MySentenceLoadDone() {
                    @Override
                    public void onDone(ArrayList<MySentence> mySentences, boolean hasError) {
                        uploading = false;
                        supportInvalidateOptionsMenu();
                        if (hasError) {
                            showNetworkError();
                        } else {
                            if (mySentences != null) {
                                // An empty list gets one blank MySentence, so the notebook passed
                                // on never has zero sentences; a null list without an error starts
                                // nothing.
                                if (mySentences.size() == 0)
                                    mySentences.add(new MySentence());
                                notebook.setSentences(mySentences);
                                Intent intent = new Intent(CreateNotebookActivity.this, AddNotebookSentenceActivity.class);
                                intent.putExtra("notebook", notebook);
                                intent.putExtra("editting", isEditting);
                                // A RESULT_OK reply to ADD_SENTENCE finishes this activity in
                                // onActivityResult.
                                startActivityForResult(intent, ADD_SENTENCE);
                            }
                        }
                    }
                });
            else {
                uploading = false;
                supportInvalidateOptionsMenu();
                Intent intent = new Intent(CreateNotebookActivity.this, AddNotebookSentenceActivity.class);
                intent.putExtra("notebook", notebook);
                intent.putExtra("editting", isEditting);
                startActivityForResult(intent, ADD_SENTENCE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The flag is set and cleared in onOptionsItemSelected, each time followed by a menu
        // rebuild that reaches this method.
        if (uploading)
            menu.getItem(0).setEnabled(false);
        return true;
    }

    /**
     * True only with a non-empty title and a non-empty image path; for example, title "Verbs" with
     * no image gives false. The title is not trimmed, so a title of only spaces counts.
     */
    private boolean contentAvailable() {
        if (!titleEt.getText().toString().equals("")
                && profileImagePath != null
                && !profileImagePath.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Handles both halves of the private/shared toggle, chosen by view id. It is also called with
     * the "only for me" view from the undo dialog and from the sharing result. Choosing share
     * opens the picker in multi-select mode only when no targets exist, so choosing it again while
     * targets exist keeps them.
     */
    @OnClick({R.id.acn_only_for_me_textview, R.id.acn_share_textview})
    void onVisibilityChange(View v) {
        if (v.getId() == R.id.acn_only_for_me_textview) {
            onlyForMeTv.setTextColor(Color.WHITE);
            onlyForMeTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
            shareTv.setTextColor(Color.parseColor("#FF707070"));
            shareTv.setBackgroundResource(R.drawable.selector_right_gray);
            // Dropping the targets here is what makes "only for me" private.
            removeTarget();
        } else {
            onlyForMeTv.setTextColor(Color.parseColor("#FF707070"));
            onlyForMeTv.setBackgroundResource(R.drawable.selector_left_gray);
            shareTv.setTextColor(Color.WHITE);
            shareTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
            if (users.size() == 0 && classes.size() == 0) {
                Intent intent = new Intent(this, TagFriendClassActivity.class);
                intent.putExtra("select_multiple", true);
                startActivityForResult(intent, SELECT_SHARING);
            }
        }
    }

    /**
     * Rebuilds targetTv as "Shared with " followed by user names and then class names, each in
     * bold, with a bold ", " between them. A class gets a leading separator when it is not the
     * first class or when any user came before it. For example, users [A] with classes [X, Y]
     * render "Shared with A, X, Y".
     */
    private void setTargets() {
        targetTv.setText("Shared with ");

        for (User user : users) {
            if (users.indexOf(user) != 0) {
                SpannableString commaStr = new SpannableString(", ");
                commaStr.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, commaStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(commaStr);
            }

            SpannableString str = new SpannableString(user.getName());
            str.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            targetTv.append(str);
        }

        for (OTGClass lgClass : classes) {
            if (classes.indexOf(lgClass) != 0 || users.size() != 0) {
                SpannableString commaStr = new SpannableString(", ");
                commaStr.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, commaStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(commaStr);
            }

            SpannableString str = new SpannableString(lgClass.getName());
            str.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            targetTv.append(str);
        }

        // Shows the remove control; removeTarget hides it again.
        removeTargetIv.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming reuses onVisibilityChange with the "only for me" view, which restyles the toggle
     * and clears the targets through removeTarget.
     */
    @OnClick(R.id.acn_remove_target_imageview)
    void onRemoveTargetClick() {
        View view = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setText("Yes, Undo");
        okBtn.setTextColor(Color.parseColor("#FFFF1600"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The view is looked up by id so the same branch runs as for a real tap on the
                // label.
                onVisibilityChange(findViewById(R.id.acn_only_for_me_textview));
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.dai_cancel_button);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText("No");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Emptying both lists means a later choice of share opens the picker again.
     */
    private void removeTarget() {
        users.clear();
        classes.clear();
        targetTv.setText("Select Target");

        // INVISIBLE rather than GONE keeps the control's space in the layout.
        removeTargetIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Confirming asks the notebook to delete itself remotely; the screen closes only on a reported
     * success without error.
     */
    @OnClick(R.id.acn_delete_textview)
    void onDeleteClick() {
        View view = Utils.createInfoDialog(this, "Are you sure to delete?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setText("Delete");
        okBtn.setTextColor(Color.parseColor("#FFFF1600"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notebook.delete(CreateNotebookActivity.this, new Notebook.NotebookUploaded() {
                    @Override
                    public void onDone(boolean success, boolean hasError) {
                        if (hasError) {
                            // On a network error the screen stays open so the user can retry.
                            showNetworkError();
                        } else {
                            hideNetworkError();
                            if (success)
                                finish();
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button cancelBtn = (Button) view.findViewById(R.id.dai_cancel_button);
        cancelBtn.setText("No");
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Tapping the image always takes the gallery route.
     */
    @OnClick(R.id.acn_profile_imageview)
    void onImageSelectClick() {
        startGallery();
    }

    /**
     * With all three permissions granted, deletes any earlier capture file and asks a camera app
     * to write a fresh one to the same path through a FileProvider uri. The camera branch of
     * onActivityResult later reads that path for cropping.
     */
    private void startCamera() {
        final String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        if (Utils.isPermissionsGranted(this, permissions)) {
            String fileName = IMAGE_CAMERA_FILENAME + ".jpg";
            File imageFile = new File(Utils.getImageDirectory(fileName));
            // Deleting first means a file left by an earlier capture is not picked up as the new
            // photo.
            imageFile.delete();

            imageFile = new File(Utils.getImageDirectory(fileName));
            Context context = getApplicationContext();
            Uri photoURI = FileProvider.getUriForFile(
                    context,
                    "com.wellanex.onthego.fileprovider",
                    imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Each app that can handle the capture intent is granted read and write access to the
            // uri, since a FileProvider uri is otherwise closed to other apps.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, INTENT_CAMERA);
        } else if (Utils.shouldShowPermissionRationale(this, permissions)) {
            //Show information about why you need the permission
            View view = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestPermissions(INTENT_CAMERA);
                }
            });
        } else {
            requestPermissions(INTENT_CAMERA);
        }
    }

    private void startGallery() {
        final String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (Utils.isPermissionsGranted(this, permissions)) {
            Intent intent = new Intent(CreateNotebookActivity.this, ImageSelectActivity.class);
            // The static Constants.limit is set as well as the extra; being static, the value of 1
            // persists for any later use of the picker in the process.
            Constants.limit = 1;
            intent.putExtra(Constants.INTENT_EXTRA_LIMIT, 1);
            startActivityForResult(intent, INTENT_GALLERY);
        } else if (Utils.shouldShowPermissionRationale(this, permissions)) {
            View view = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestPermissions(INTENT_GALLERY);
                }
            });
        } else {
            requestPermissions(INTENT_GALLERY);
        }
    }

    /**
     * The permission sets match those checked in startGallery and startCamera, and the request
     * code chooses which start method onRequestPermissionsResult retries.
     */
    private void requestPermissions(int requestCode) {
        if (requestCode == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(CreateNotebookActivity.this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, INTENT_GALLERY);
        } else {
            ActivityCompat.requestPermissions(CreateNotebookActivity.this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, INTENT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case INTENT_GALLERY:
                // The length check rejects an interrupted request, which delivers empty arrays.
                // Permission state is then checked again rather than read from grantResults.
                if (permissions.length == 2 && Utils.isPermissionsGranted(this, permissions))
                    startGallery();
                else
                    Utils.createAlert(CreateNotebookActivity.this, "Adding photo will not work without storage permission");
            break;
            case INTENT_CAMERA:
                if (permissions.length == 3 && Utils.isPermissionsGranted(this, permissions))
                    startCamera();
                else
                    Utils.createAlert(CreateNotebookActivity.this, "Adding photo from camera will not work without storage permission");
            break;
            // Any other request code is ignored.
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are acted on, apart from a cancelled sharing picker, which is
        // handled in the final branch.
        if (resultCode == Activity.RESULT_OK) {
            // Shows the cropped image as a circle and stores its path, which may make Next appear.
            // If resolving the path throws, the exception is printed and profileImagePath keeps
            // its previous value.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // handle result of CropImageActivity
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();

                try {
                    Picasso.with(CreateNotebookActivity.this)
                            .load(resultUri)
                            .transform(new CircleTransform())
                            .into(profileIv);
                    profileImagePath = Utils.getPath(resultUri);
                    supportInvalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == INTENT_GALLERY) {
                // The picker returns a list; with the limit of 1, only its first image is cropped.
                ArrayList<Image> images = intent.getParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES);
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                // Starting the crop with this activity returns its result here under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, as a 1:1 rectangle.
                CropImage.activity(Uri.fromFile(new File(images.get(0).path))).setCropShape(cropShape).setAspectRatio(1, 1).start(this);
            } else  if (requestCode == INTENT_CAMERA) {
                // Same path that startCamera passed to the camera app as its output.
                String path = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(path))).setCropShape(cropShape).setAspectRatio(1, 1).start(this);
            } else if (requestCode == SELECT_SHARING) {
                // The picker's lists replace the current ones; if both come back empty, the toggle
                // falls back to private.
                users = (ArrayList<User>) intent.getSerializableExtra("users");
                classes = (ArrayList<OTGClass>) intent.getSerializableExtra("classes");

                if (users.size() == 0 && classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.acn_only_for_me_textview));
                } else {
                    onlyForMeTv.setTextColor(Color.parseColor("#FF707070"));
                    onlyForMeTv.setBackgroundResource(R.drawable.selector_left_gray);
                    shareTv.setTextColor(Color.WHITE);
                    shareTv.setBackgroundResource(R.drawable.selector_right_filled_gray);

                    // The first 19 characters are the centered bold title "Sharing Information"
                    SpannableString message = new SpannableString("Sharing Information\n\n1. Only you can edit, delete and unshare this content.\n\n2. The users that you share with will receive notifications when it\u2019s shared and updated.\n\n3. If this is shared via CLASS, all the class members will be able to use this content, and a post that announces this sharing is created and posted automatically.");
                    // The title is bold and centered; the rest of the text is regular,
                    // left-aligned and 0.8 times the normal size.
                    message.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 19, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setSpan(new RelativeSizeSpan(0.8f), 19, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Utils.createAlert(this, message);
                    setTargets();
                }
            } else if (requestCode == ADD_SENTENCE) {
                // The sentence screen completed, so this form closes as well.
                finish();
            }
        } else if (requestCode == SELECT_SHARING && users.size() == 0 && classes.size() == 0) {
            onVisibilityChange(findViewById(R.id.acn_only_for_me_textview));
        }
    }
}
