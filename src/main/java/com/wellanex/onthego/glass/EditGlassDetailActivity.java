/*
 * Edits a glass pad received as the "glass" intent extra: its cover image, title, background
 * color, and whether it is public, only for the user, or shared with users and classes. onCreate
 * fills the views from the pad, and the click handlers keep the chosen color, visibility and
 * sharing lists in fields. The next menu item copies those fields into the pad and hands it to a
 * notes editor, whose successful result this screen forwards before finishing. A cover is chosen
 * through a permission check, a single-image picker and a cropper, each returning through
 * onActivityResult. Deletion runs asynchronously through the pad and ends with result code 1.
 */
package com.wellanex.onthego.glass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.create.AnyNotesActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class EditGlassDetailActivity extends BaseActivity {

    /**
     * Request code for the image picker. It is also the request code of every permission request
     * made here, so onRequestPermissionsResult and onActivityResult both branch on it.
     */
    private static final int INTENT_GALLERY = 1;
    /**
     * Request code for the friend and class picker. onActivityResult handles it both when that
     * picker returns RESULT_OK and when it returns anything else.
     */
    private static final int SELECT_SHARING = 2;

    @Bind(R.id.aegd_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.aegd_title_edittext)
    EditText titleEt;
    @Bind(R.id.aegd_pink_imageview)
    ImageView pinkIv;
    @Bind(R.id.aegd_clear_imageview)
    ImageView clearIv;
    @Bind(R.id.aegd_white_imageview)
    ImageView whiteIv;
    @Bind(R.id.aegd_yellow_imageview)
    ImageView yellowIv;
    @Bind(R.id.aegd_public_imageview)
    ImageView publicIv;
    @Bind(R.id.aegd_private_imageview)
    ImageView privateIv;
    @Bind(R.id.aegd_target_textview)
    TextView targetTv;
    @Bind(R.id.aegd_remove_target_imageview)
    ImageView removeTargetIv;

    /**
     * File path of the cropped cover image. It stays null until a crop succeeds, and only a
     * non-empty value replaces the pad's profile image on save.
     */
    private String path;
    /**
     * Background color chosen by onColorChoose. onCreate sets it from the pad, so it already holds
     * a value before the next item can copy it into the pad.
     */
    GlassPad.BackgroundColor color;
    private GlassPad pad;
    /**
     * Users and classes to share with. They start as the pad's lists, are replaced by the sharing
     * picker's result, and removeTarget clears them in place.
     */
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;
    // 1 = public, 0 = only for me, anything else = shared
    private int isPublic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_glass_detail);
        setTitle("EDIT");
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must precede every use of the bound fields below.
        ButterKnife.bind(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Every later step in onCreate reads from this pad, so the extra is required.
        pad = getIntent().getParcelableExtra("glass");
        // An empty profile image means the pad has no cover yet, so Picasso is skipped and the
        // view keeps its layout image.
        if (!pad.getProfileImage().equals(""))
            Picasso.with(this).load(pad.getProfileImage()).fit().centerCrop().into(profileIv);

        users = pad.getSharedUsers();
        classes = pad.getSharedClasses();
        titleEt.setText(pad.getTitle());
        // Each title edit rebuilds the options menu. The next item appears as soon as the title is
        // non-empty and disappears again when the title is cleared.
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                supportInvalidateOptionsMenu();
            }
        });

        ImageView iv;
        // default shares the White branch, so any color outside the three other cases opens with
        // the white swatch checked.
        switch (pad.getBackgroundColor()) {
            case White:
            default:
                iv = whiteIv;
                break;
            case Pink:
                iv = pinkIv;
                break;
            case Yellow:
                iv = yellowIv;
                break;
            case Clear:
                iv = clearIv;
                break;
        }
        // Calling the click handler directly both checks the pad's swatch and sets the color
        // field, so saving without touching a swatch keeps the pad's color.
        onColorChoose(iv);
        // A stored value of 2 only highlights the private icon, and isPublic keeps its default 0,
        // which save writes back as 2. Any other stored value takes the public branch, which sets
        // isPublic to 1 and also empties the users and classes lists and the target text.
        if (pad.isPublic() == 2) privateIv.setImageResource(R.mipmap.ic_glass_private_selected);
        else onVisibilityChange(findViewById(R.id.aegd_public_imageview));

        // For a pad stored as 2 the public option is disabled and dimmed, so this screen cannot
        // switch it to public.
        if (pad.isPublic() == 2) {
            publicIv.setEnabled(false);
            publicIv.setAlpha(0.3f);
        }

        TextView firstIndicator = (TextView) findViewById(R.id.aegd_type_first_indicator);
        firstIndicator.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));

        TextView secondIndicator = (TextView) findViewById(R.id.aegd_type_second_indicator);
        secondIndicator.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Only a non-empty title inflates the menu holding the next item, so the save path below
        // can only be reached with a title.
        if (!titleEt.getText().toString().equals(""))
            inflater.inflate(R.menu.menu_add_glass_note, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.magn_next) {
            // Save is refused only when there is neither a newly cropped image nor an existing
            // cover. For example, a pad with a stored cover and no new crop passes and keeps its
            // old image, because path stays empty.
            if ((path == null || path.equals("")) && pad.getProfileImage().equals("")) {
                Utils.createAlert(this, "Pad name and Cover photo must not be empty.");
            } else {
                pad.setTitle(titleEt.getText().toString());
                pad.setBackgroundColor(color);
                // Visibility is saved as 1 for public and as 2 for every other value. The "only
                // for me" value 0 therefore becomes 2, the value onCreate treats as not public.
                if (isPublic == 1) pad.setPublic(isPublic);
                else pad.setPublic(2);
                pad.setSharedUsers(users);
                pad.setSharedClasses(classes);
                if (path != null && !path.equals("")) pad.setProfileImage(path);
                // The note type picks one of two editors. Both start with request code 0, and
                // onActivityResult forwards their RESULT_OK.
                if (pad.isExpressionNotes()) {
                    Intent intent = new Intent(EditGlassDetailActivity.this, EditGlassActivity.class);
                    intent.putExtra("glass", pad);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(EditGlassDetailActivity.this, AnyNotesActivity.class);
                    intent.putExtra("glass", pad);
                    startActivityForResult(intent, 0);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from either notes editor passes its data to this screen's caller and
        // closes this screen too, so the edit flow ends as a whole.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped image's Uri becomes a file path for the pad and is also loaded
                // straight into the preview. The path reaches the pad only when next is chosen.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                path = Utils.getPath(resultUri);
                Picasso.with(this).load(resultUri).fit().centerCrop().into(profileIv);
            } else if (requestCode == INTENT_GALLERY) {
                // The picker was started with a limit of 1, so only the first image is used. It
                // goes to the cropper as a rectangle with a fixed 89:126 aspect ratio, and the
                // crop comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                Image image = images.get(0);

                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(image.path)))
                        .setCropShape(cropShape).setAspectRatio(89, 126)
                        .start(this);
            } else if (requestCode == SELECT_SHARING) {
                // The picker's lists replace the current ones outright rather than being merged
                // with them.
                users = (ArrayList<User>) data.getSerializableExtra("users");
                classes = (ArrayList<OTGClass>) data.getSerializableExtra("classes");
                // The sharing notice shows only when at least one user or class was picked, but
                // the target text is rebuilt either way.
                if (users.size() > 0 || classes.size() > 0) {
                    SpannableString string = new SpannableString("Sharing Information\n\n1. Only you can edit, delete and unshare this content.\n\n2. The users that you share with will receive notifications when it’s shared and updated.\n\n3. If this is shared via CLASS, all the class members will be able to use this content, and a post that announces this sharing is created and posted automatically.");
                    // "Sharing Information" has 19 characters. The spans over 0 to 19 make the
                    // heading bold and centered, and the spans from 19 to the end make the rest
                    // regular, left-aligned and 0.8 times the size.
                    string.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 19, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new RelativeSizeSpan(0.8f), 19, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Utils.createAlert(this, string);
                }

                setTargets();
            }
        } else if (requestCode == SELECT_SHARING) {
            // If the sharing picker returns without RESULT_OK and nothing is shared, the screen
            // falls back to the "only for me" selection. Lists that are already non-empty are
            // kept.
            if (users.size() == 0 && classes.size() == 0) {
                onVisibilityChange(findViewById(R.id.aegd_private_imageview));
            }
        }
    }

    @OnClick({R.id.aegd_pink_imageview, R.id.aegd_clear_imageview,
            R.id.aegd_white_imageview, R.id.aegd_yellow_imageview})
    void onColorChoose(ImageView iv) {
        pinkIv.setImageBitmap(null);
        whiteIv.setImageBitmap(null);
        yellowIv.setImageBitmap(null);
        clearIv.setImageBitmap(null);
        switch (iv.getId()) {
            case R.id.aegd_pink_imageview:
                color = GlassPad.BackgroundColor.Pink;
                pinkIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.aegd_white_imageview:
                color = GlassPad.BackgroundColor.White;
                whiteIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.aegd_yellow_imageview:
                color = GlassPad.BackgroundColor.Yellow;
                yellowIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.aegd_clear_imageview:
                color = GlassPad.BackgroundColor.Clear;
                clearIv.setImageResource(R.mipmap.ic_black_check);
                break;
        }
    }

    @OnClick({R.id.aegd_public_imageview, R.id.aegd_private_imageview})
    void onVisibilityChange(View v) {

        // The view's id picks the mode: the public view gives 1, the private view gives 0, and any
        // other view gives 2.
        int id = v.getId();
        if (id == R.id.aegd_public_imageview) isPublic = 1;
        else if (id == R.id.aegd_private_imageview) isPublic = 0;
        else isPublic = 2;

        // Both icons are reset first so that at most one shows as selected.
        publicIv.setImageResource(R.mipmap.ic_glass_public_unselected);
        privateIv.setImageResource(R.mipmap.ic_glass_private_unselected);

        // Choosing public or private drops every shared user and class, so sharing survives only
        // in mode 2, where both icons stay unselected.
        if (isPublic == 1) {
            publicIv.setImageResource(R.mipmap.ic_glass_public_selected);
            removeTarget();
        } else if (isPublic == 0) {
            privateIv.setImageResource(R.mipmap.ic_glass_private_selected);
            removeTarget();
        }
    }

    /**
     * Shows a two-segment choice between "Only For Me" and "Share" inside the common info dialog.
     * Each segment's tag is "1" when it is selected, and the two click listeners swap backgrounds,
     * colors and tags so that exactly one holds "1". On Done the dialog closes, and the friend and
     * class picker starts with multiple selection under SELECT_SHARING only when Share is
     * selected.
     */
    private void showTargetAlert() {
        final LinearLayout llt = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels for the current screen density.
        layoutParams.leftMargin = Utils.dpToPx2(this, 22);
        layoutParams.rightMargin = Utils.dpToPx2(this, 22);
        layoutParams.bottomMargin = Utils.dpToPx2(this, 15);
        llt.setLayoutParams(layoutParams);
        llt.setOrientation(LinearLayout.HORIZONTAL);

        final TextView privateTv = new TextView(this);
        privateTv.setText("Only For Me");
        privateTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
        privateTv.setGravity(Gravity.CENTER);
        privateTv.setTextColor(Color.WHITE);
        privateTv.setTag("1");
        privateTv.setClickable(true);
        // A width of 0 with weight 1 on both segments gives each of them half of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utils.dpToPx2(this, 30));
        params.weight = 1;
        privateTv.setLayoutParams(params);
        llt.addView(privateTv);

        final TextView shareTv = new TextView(this);
        shareTv.setText("Share");
        shareTv.setBackgroundResource(R.drawable.selector_right_gray);
        shareTv.setGravity(Gravity.CENTER);
        shareTv.setTextColor(Color.parseColor("#FF707070"));
        shareTv.setTag("0");
        shareTv.setClickable(true);
        params = new LinearLayout.LayoutParams(0, Utils.dpToPx2(this, 30));
        params.weight = 1;
        shareTv.setLayoutParams(params);
        llt.addView(shareTv);

        privateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
                privateTv.setTextColor(Color.WHITE);
                privateTv.setTag("1");
                shareTv.setBackgroundResource(R.drawable.selector_right_gray);
                shareTv.setTextColor(Color.parseColor("#FF707070"));
                shareTv.setTag("0");
            }
        });

        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateTv.setBackgroundResource(R.drawable.selector_left_gray);
                privateTv.setTextColor(Color.parseColor("#FF707070"));
                privateTv.setTag("0");
                shareTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
                shareTv.setTextColor(Color.WHITE);
                shareTv.setTag("1");
            }
        });

        View alertView = Utils.createInfoDialog(this, "Do you want to share?");
        ((LinearLayout) alertView).addView(llt, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button doneBtn = (Button) alertView.findViewById(R.id.dai_ok_button);
        doneBtn.setText("Done");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shareTv.getTag().equals("1")) {
                    Intent intent = new Intent(EditGlassDetailActivity.this, TagFriendClassActivity.class);
                    intent.putExtra("select_multiple", true);
                    startActivityForResult(intent, SELECT_SHARING);
                }
            }
        });
    }

    /**
     * Rebuilds the target text from scratch as "Shared with " followed by the user names and then
     * the class names, all bold and comma-separated. For example, users A and B with class C give
     * "Shared with A, B, C". The remove icon is then shown, even when both lists are empty.
     */
    private void setTargets() {
        targetTv.setText("Shared with ");
        for (User user : users) {
            // indexOf returns the first equal element, so a user equal to the first user is also
            // appended without a leading comma.
            int index = users.indexOf(user);

            // A failure while building a span is printed and logged to Crashlytics, and the rest
            // of that user's entry is skipped. The remaining names still appear.
            try {
                if (index != 0) {
                    SpannableString string = new SpannableString(", ");
                    string.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    targetTv.append(string);
                }

                SpannableString string = new SpannableString(user.getName());
                string.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(string);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
        }

        for (OTGClass otgClass : classes) {
            // A class gets a leading comma unless it is the first class and no user names come
            // before it.
            if (!(classes.indexOf(otgClass) == 0 && users.size() == 0)) {
                SpannableString string = new SpannableString(", ");
                try {
                    string.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    targetTv.append(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(e.toString());
                }
            }
            SpannableString string = new SpannableString(otgClass.getName());
            try {
                // Unlike a user name, a class name is appended even when its span fails, just
                // without the bold face.
                string.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
            targetTv.append(string);
        }
        removeTargetIv.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.aegd_remove_target_imageview)
    void onRemoveTargetClick() {
        View alertView = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The border and the cancel button are made visible here to give the common dialog a
        // second button.
        alertView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button ok = (Button) alertView.findViewById(R.id.dai_ok_button);
        ok.setText("Yes, Undo");
        ok.setTextColor(Color.parseColor("#FFFF1600"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onVisibilityChange(findViewById(R.id.aegd_private_imageview));
            }
        });

        Button cancel = (Button) alertView.findViewById(R.id.dai_cancel_button);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("No");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The lists are cleared in place, so any other holder of these same list objects also sees
     * them emptied. INVISIBLE keeps the icon's space in the layout.
     */
    private void removeTarget() {
        users.clear();
        classes.clear();
        targetTv.setText("");
        removeTargetIv.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.aegd_delete_textview)
    void onDeleteClick() {

        View alertView = Utils.createInfoDialog(this, getResources().getString(R.string.sure));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        alertView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

        Button ok = (Button) alertView.findViewById(R.id.dai_ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final ProgressDialog mProgressDialog = ProgressDialog.show(EditGlassDetailActivity.this, "", "Deleting");
                pad.delete(EditGlassDetailActivity.this, new GlassPad.OnPadProcessListener() {
                    @Override
                    public void onDone(boolean success, boolean isNetworkError) {
                        mProgressDialog.dismiss();

                        if (isNetworkError) {
                            showNetworkError();
                        } else {
                            hideNetworkError();
                            if (success) {
                                setResult(1);
                                finish();
                            }
                        }
                    }
                });
            }
        });

        Button cancel = (Button) alertView.findViewById(R.id.dai_cancel_button);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.aegd_profile_imageview)
    void startGallery() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                View alertView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(alertView);

                final AlertDialog dialog = builder.create();
                dialog.show();

                Button ok = (Button) alertView.findViewById(R.id.dai_ok_button);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions(INTENT_GALLERY);
                    }
                });
            } else {
                requestPermissions(INTENT_GALLERY);
            }
        } else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            // Constants.limit is a static field of the picker library. It is set here as well as
            // passed in the extra, so the value 1 persists for any later picker use in the
            // process.
            Constants.limit = 1;
            intent.putExtra("limit", Constants.limit);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    @OnClick(R.id.aegd_info_imageview)
    void showInfoAlert() {
        View view = Utils.createInfoDialog(this, "");
        TextView infoTv = (TextView) view.findViewById(R.id.dai_info_textview);
        infoTv.setGravity(Gravity.LEFT);
        UserPref userPref = new UserPref(this);
        String public_body, private_body;
        String baseLanguage = userPref.getBaseLanguage();
        if (baseLanguage.equals("Korean")) {
            public_body = "위치내에있는 모든 유저들이 당신의  Glass Notes를 볼 수 있습니다.\n\n";
            private_body = "오직 당신만이 당신의 Glass Notes를 볼 수 있습니다. 위치기반이 아니기 때문에 어디에 있든 보입니다.";
        } else if (baseLanguage.equals("Japanese")) {
            public_body = "その場所にいるすべての人がGlass Notesを見ることができます。\n\n";
            private_body = "あなただけが見ることのできるガラスノート。ロケーションに関係なくどこからでもチェックできます。";
        } else if (baseLanguage.equals("Chinese")) {
            public_body = "每个人都可以在该位置看到您的Glass Notes。\n\n";
            private_body = "只有你可以看到你的Glass notes 它不是根据位置的，因此可以从任何地方看到它.";
        } else if (baseLanguage.equals("Portuguese")) {
            public_body = "Todos no local podem ver seu Glass Notes.\n\n";
            private_body = "Só você pode ver suas Notas de Vidro. Não é baseado em localização, por isso é visível de qualquer lugar.";
        } else {
            public_body = "Everybody in the location can see your Glass Notes. \n\n";
            private_body = "Only you can see your Glass Notes. It is not location-based, so it is visible from anywhere.";
        }
        // Each public body ends in a blank line, so the "Only for me" heading starts its own
        // paragraph.
        SpannableString spannableString = new SpannableString("Public\n");
        spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(spannableString);

        spannableString = new SpannableString(public_body);
        spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(spannableString);

        spannableString = new SpannableString("Only for me\n");
        spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(spannableString);

        spannableString = new SpannableString(private_body);
        spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(spannableString);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button ok = (Button) view.findViewById(R.id.dai_ok_button);
        ok.setText("Okay");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The argument picks the permission set: the two storage permissions for the gallery, or those
     * plus CAMERA otherwise.
     */
    private void requestPermissions(int fromWhere) {
        if(fromWhere == INTENT_GALLERY){
            // Both branches pass INTENT_GALLERY, so every result is handled by its case below.
            ActivityCompat.requestPermissions(EditGlassDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, INTENT_GALLERY);
        }else {
            ActivityCompat.requestPermissions(EditGlassDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, INTENT_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode){
            case INTENT_GALLERY:
                // This case reopens the picker only when exactly two permission names come back
                // and all are granted. grantResults is not read, because grant state is checked
                // through Utils.isPermissionsGranted. startGallery then re-checks the permissions,
                // finds them granted and starts the picker. An empty result, as when the request
                // is interrupted, falls through to the alert.
                if(permissions.length == 2 && Utils.isPermissionsGranted(this, permissions))
                    startGallery();
                else
                    Utils.createAlert(this, "Adding photo will not work without storage permission");
                break;
            default:
                // This case expects the three-permission set that includes CAMERA.
                if(permissions.length == 3 && Utils.isPermissionsGranted(this, permissions))
                    startGallery();
                else
                    Utils.createAlert(this, "Adding photo from camera will not work without storage permission");
                break;
        }
    }
}
