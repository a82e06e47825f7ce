/*
 * Lets the user edit a Studyflow's title and cover image, or delete it, before moving on to the
 * content editor. The Studyflow arrives as the "flow" extra, and onCreate fills the title field
 * and image from it. TitleFilter keeps the title to three space-separated words, and TitleWatcher
 * rebuilds the menu so the next action shows only for a non-empty title. Tapping the image goes
 * through the permission check, a single-image picker and a crop screen, each answering in
 * onActivityResult, which sets path. The next action copies the title and path into the flow and
 * opens the conversation or repetition editor depending on the flow's type.
 */
package com.wellanex.onthego.studyflow.create;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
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
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditDetailActivity extends BaseActivity {

    @Bind(R.id.aed_title_edittext)
    EditText titleEt;
    @Bind(R.id.aed_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.aed_delete_textview)
    TextView deleteTv;

    /**
     * Edited in place and handed to the next editor screen.
     */
    private Studyflow flow;

    /**
     * Image path written into the flow on next; it starts as the flow's current profile image and
     * is replaced by the cropped file's path.
     */
    private String path;

    /**
     * Request code for the image picker; it differs from 0, which is used for the editor screens,
     * so onActivityResult can tell the results apart.
     */
    private static final int INTENT_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_detail);

        setTitle("EDIT STUDYFLOW");
        ButterKnife.bind(this);

        // The launching intent must carry "flow"; the next lines read from it straight away.
        this.flow = getIntent().getParcelableExtra("flow");
        path = flow.getProfileImage();
        titleEt.setText(flow.getTitle());

        Picasso.with(this).load(flow.getProfileImage()).fit().centerCrop().into(profileIv);
        titleEt.setFilters(new InputFilter[]{new TitleFilter()});
        titleEt.addTextChangedListener(new TitleWatcher());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        String name = titleEt.getText().toString();
        String str[] = name.split(" ", -1);
        int length = str.length;
        // Because TitleWatcher invalidates the menu after every edit, this check runs again on
        // each keystroke, and the next item disappears when the title is cleared.
        if (!name.equals("")) {
            inflater.inflate(R.menu.menu_lingo_next, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.mln_next:

                // The edited values go into the flow before it is sent on; request code 0 routes
                // the editor's answer to the first branch of onActivityResult.
                flow.setTitle(titleEt.getText().toString());
                flow.setProfileImage(path);
                // Type 0 opens the conversation editor; any other type opens the repetition
                // editor.
                if (flow.getType() == 0) {
                    Intent intent = new Intent(EditDetailActivity.this, CreateConversationActivity.class);
                    intent.putExtra("flow", flow);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(EditDetailActivity.this, CreateRepetitionActivity.class);
                    intent.putExtra("flow", flow);
                    startActivityForResult(intent, 0);
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Limits the title to three words, counted as the pieces of the would-be text split on single
     * spaces.
     */
    class TitleFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion; returning null accepts it unchanged.
            if(source.toString().length() == 0) return null;

            // Line breaks are stripped instead of rejected, and the word count is checked on the
            // stripped text.
            if(source.toString().contains("\n")) {
                // Pasted or typed line breaks are removed, so "a\nb" is inserted as "ab".
                String result = source.toString().replace("\n", "");
                String joined = dest.toString().substring(0, dstart) + result + dest.toString().substring(dend);
                if(joined.split(" ", -1).length > 3) {
                    Utils.createAlert(EditDetailActivity.this, "Name must be up to 3 words.");
                    return "";
                }
                return result;
            }

            // Builds the text as it would read after this edit: the part before dstart, the
            // inserted slice, then the part after dend. The -1 limit keeps trailing empty pieces,
            // so "my new flow" gives 3 and is accepted, while "my new flow " gives 4, which shows
            // the alert and returns "" to drop the typed input.
            String dstStr = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend);
            int length = dstStr.split(" ", -1).length;
            if(length > 3) {
                Utils.createAlert(EditDetailActivity.this, "Name must be up to 3 words.");
                return "";
            }
            return null;
        }
    }

    class TitleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the menu so onCreateOptionsMenu re-checks whether the title is empty.
            EditDetailActivity.this.supportInvalidateOptionsMenu();
        }
    }

    @OnClick(R.id.aed_profile_imageview)
    void onPhotoClick() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (Utils.isPermissionsGranted(this, permissions)) {
            Intent intent = new Intent(EditDetailActivity.this, ImageSelectActivity.class);
            // The picker takes its limit from the shared Constants field as well as from the
            // extra, so both are set to one image.
            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        } else {
            // When the system asks for an explanation, an info dialog is shown first and the
            // permissions are requested only after its OK button is tapped.
            if (Utils.shouldShowPermissionRationale(this, permissions)) {

                final View dialogView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                ((Button)dialogView.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(1);
                    }
                });
            } else {
                requestPermissions(1);
            }
        }
    }

    /**
     * Asks for confirmation in a dialog with a red Delete button and a visible Cancel button. On
     * confirm the flow is deleted: a network error shows the error banner, success returns
     * RESULT_OK and closes the screen, and a failed result without a network error leaves the
     * screen open.
     */
    @OnClick(R.id.aed_delete_textview)
    void onDeleteClick() {
        final View dialogView = Utils.createInfoDialog(this, getResources().getString(R.string.sure));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The context handed to the delete call is taken from a weak reference to this activity.
        final WeakReference<BaseActivity> weakActivity = new WeakReference<BaseActivity>(this);

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button completeBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
        completeBtn.setTextColor(Color.parseColor("#FFFF1600"));
        completeBtn.setText("Delete");
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flow.delete((Context) weakActivity.get(), new Studyflow.StudyflowProcessListener() {
                    @Override
                    public void onDone(boolean result, boolean networkError) {
                        if (networkError) {
                            showNetworkError();
                        } else {
                            hideNetworkError();
                            if(result) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                    }
                });
            }
        });
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void requestPermissions(int requestcode) {
        ActivityCompat.requestPermissions(EditDetailActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only when all three permissions were part of the request and are now granted does it
        // re-enter onPhotoClick, which then finds them granted and opens the picker.
        if (permissions.length == 3 && Utils.isPermissionsGranted(this, permissions)) {
            onPhotoClick();
        } else {
            Utils.createAlert(this, "Adding photo from camera will not work without storage permission");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Answers from the editor screens: result code 1 is passed on to this screen's caller with
        // the same intent and this screen closes, while RESULT_OK reloads the flow from this
        // screen's launching intent.
        if (requestCode == 0) {
            if (resultCode == 1) {
                setResult(1, intent);
                finish();
            } else if (resultCode == RESULT_OK) {
                flow = getIntent().getParcelableExtra("flow");
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // Clears any color filter on the image before showing the cropped result, and
                    // stores the cropped file's path for the next action.
                    profileIv.setColorFilter(0);
                    CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                    Uri resultUri = result.getUri();
                    path = Utils.getPath(resultUri);
                    Picasso.with(EditDetailActivity.this).load(resultUri).fit().centerCrop().into(profileIv);

                } else if (requestCode == INTENT_GALLERY) {
                    // The picker returns an "images" list; with a limit of 1 only its first entry
                    // is used. It is sent to a rectangular crop at an 89:126 aspect ratio, whose
                    // answer returns under the crop library's request code.
                    ArrayList<Image> images = intent.getParcelableArrayListExtra("images");

                    Image image = images.get(0);
                    //crop image
                    CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                    CropImage.activity(Uri.fromFile(new File(image.path)))
                            .setCropShape(cropShape)
                            .setAspectRatio(89, 126)
                            .start(this);

                }
            }
        }
    }
}
