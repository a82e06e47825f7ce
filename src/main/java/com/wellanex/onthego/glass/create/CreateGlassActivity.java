/*
 * Lets the user set up a new pad with a title, cover photo, background color, visibility and share
 * targets, then hands it to a notes-editing screen and relays that screen's result to its own
 * caller. onCreate reads the launch extras (location, type, pre-filled notes, title, tag-along
 * flag) and sets defaults. The view clicks bound through ButterKnife then update the shared state
 * fields color, isPublic, users, classes and path. The cover photo goes through a permission
 * check, a one-image picker and then a cropper, whose result sets path. The next menu item checks
 * title and path, builds a GlassPad and starts the notes screen with request code 0, and that
 * screen's OK result closes this one with the same data.
 */
package com.wellanex.onthego.glass.create;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassNote;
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

public class CreateGlassActivity extends BaseActivity {

    @Bind(R.id.acg_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.acg_title_edittext)
    EditText titleEt;
    @Bind(R.id.acg_pink_imageview)
    ImageView pinkIv;
    @Bind(R.id.acg_clear_imageview)
    ImageView clearIv;
    @Bind(R.id.acg_white_imageview)
    ImageView whiteIv;
    @Bind(R.id.acg_yellow_imageview)
    ImageView yellowIv;
    @Bind(R.id.acg_public_imageview)
    ImageView publicIv;
    @Bind(R.id.acg_private_imageview)
    ImageView privateIv;
    @Bind(R.id.acg_target_textview)
    TextView targetTv;
    @Bind(R.id.acg_remove_target_imageview)
    ImageView removeTargetIv;

    /**
     * Share targets returned by the sharing screen; removeTarget empties both whenever public or
     * private is chosen, and they are copied onto the pad when it is built.
     */
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;
    /**
     * Filesystem path of the cropped cover image; it stays null until a crop succeeds, and the
     * next action refuses to build a pad while it is null or empty.
     */
    private String path;
    private boolean translationEnabled;
    /**
     * Notes passed in by the caller under "sentences"; when present, they are added to the new pad
     * and the screen starts out private.
     */
    private ArrayList<GlassNote> notes;
    private Location location;
    /**
     * Launch extra "type", defaulting to 1; 1 makes an expression-notes pad edited in
     * AddGlassNotesActivity, and any other value uses AnyNotesActivity.
     */
    private int type;
    /**
     * INTENT_GALLERY serves both as the activity request code for the picker and as the permission
     * request code, so onRequestPermissionsResult can route back to the gallery.
     */
    private static final int INTENT_GALLERY = 1, SELECT_SHARING = 2;
    /**
     * 1 means public and 0 means private on this screen; the value is mapped to the pad's own code
     * when the pad is built.
     */
    private int isPublic;
    GlassPad.BackgroundColor color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_glass);
        setTitle("CREATE");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setElevation(0);
        // The bound view fields stay null until this call, so it must follow setContentView and
        // precede every view access below.
        ButterKnife.bind(this);
        color = GlassPad.BackgroundColor.White;
        users = new ArrayList<>();
        classes = new ArrayList<>();
        if (getIntent().hasExtra("location"))
            location = getIntent().getParcelableExtra("location");
        type = getIntent().getIntExtra("type", 1);
        notes = (ArrayList<GlassNote>) getIntent().getSerializableExtra("sentences");
        translationEnabled = getIntent().getBooleanExtra("translation", true);
        String preTitle = getIntent().getStringExtra("preTitle");
        if (preTitle != null) titleEt.setText(preTitle);
        isPublic = 1;
        if (getIntent().getBooleanExtra("addTagAlong", false)) {
            isPublic = 0;
            // force private and disable the public option
            onVisibilityChange(findViewById(R.id.acg_private_imageview));
            // Disabling the public view stops its click handler from firing, so onVisibilityChange
            // cannot switch back to public; the 0.3 alpha only shows this visually.
            publicIv.setEnabled(false);
            publicIv.setAlpha(0.3f);
        }
        if (notes != null) {
            // notes were passed in, so the pad starts private
            onVisibilityChange(findViewById(R.id.acg_private_imageview));
        }
        // The same bold font from the assets folder is applied to both type indicator labels.
        Typeface balooFont = Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf");
        TextView tv = (TextView) findViewById(R.id.acg_type_first_indicator);
        tv.setTypeface(balooFont);
        tv = (TextView) findViewById(R.id.acg_type_third_indicator);
        tv.setTypeface(balooFont);
        // The caller sees a cancel unless the notes screen later returns RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_glass_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen, and the caller then receives the RESULT_CANCELED set in
        // onCreate.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.magn_next) {
            String title = titleEt.getText().toString();
            // A title and a cropped cover path are both required; an empty title, or no successful
            // crop yet, shows an alert and builds nothing.
            if (title.equals("") || path == null || path.equals("")) {
                Utils.createAlert(this, "Pad name and cover photo must not be empty.");
            } else {
                GlassPad pad = new GlassPad(title, color);
                // The pad's visibility code differs from this screen's: isPublic 1 stays 1, while
                // 0 becomes 2, so choosing private yields pad.setPublic(2).
                if (isPublic == 1) {
                    pad.setPublic(isPublic);
                } else pad.setPublic(2);
                // type decides the next screen: 1 marks the pad as expression notes and opens
                // AddGlassNotesActivity with the translation flag, while other values open
                // AnyNotesActivity without it.
                pad.setExpressionNotes(type == 1);
                pad.setProfileImage(path);
                pad.setSharedUsers(users);
                pad.setSharedClasses(classes);
                if (notes != null) {
                    // was given earlier
                    pad.getNotes().addAll(notes);
                }
                if (pad.isExpressionNotes()) {
                    Intent intent = new Intent(this, AddGlassNotesActivity.class);
                    intent.putExtra("glass", pad);
                    if (location != null) intent.putExtra("location", location);
                    intent.putExtra("translation", translationEnabled);
                    // Request code 0 is what onActivityResult matches to pass the finished pad's
                    // result back to this screen's caller.
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(this, AnyNotesActivity.class);
                    intent.putExtra("glass", pad);
                    if (location != null) intent.putExtra("location", location);
                    startActivityForResult(intent, 0);
                }
            }
        }

        // The superclass is consulted for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the notes screen; its OK result and data are forwarded unchanged and this
        // screen closes, so the caller receives exactly what the notes screen returned.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_OK) {
            // The crop step ends the photo flow: its Uri is turned into the path that the next
            // action checks, and the image is shown fitted and center-cropped in the cover view.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri uri = result.getUri();
                path = Utils.getPath(uri);
                Picasso.with(this).load(uri).fit().centerCrop().into(profileIv);
            } else if (requestCode == INTENT_GALLERY) {
                // The picker is limited to one image, so only the first entry is used; it goes to
                // the cropper as a fixed 89:126 rectangle, and the crop result comes back under
                // CropImage's own request code.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
                CropImage.activity(Uri.fromFile(new File(images.get(0).path)))
                        .setCropShape(cropShape).setAspectRatio(89, 126).start(this);
            } else if (requestCode == SELECT_SHARING) {
                users = (ArrayList<User>) data.getSerializableExtra("users");
                classes = (ArrayList<OTGClass>) data.getSerializableExtra("classes");
                // An empty selection counts as not sharing and falls back to private; otherwise an
                // explanation dialog is shown before the targets are listed.
                if (users.size() == 0 && classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.acg_private_imageview));
                } else {
                    SpannableString infoStr = new SpannableString("Sharing Information\n\n" +
                            "1. Only you can edit, delete and unshare this content.\n\n" +
                            "2. The users that you share with will receive notifications when it’s shared and updated.\n\n" +
                            "3. If this is shared via CLASS, all the class members will be able to use this content," +
                            " and a post that announces this sharing is created and posted automatically.");
                    // Offsets 0 to 19 cover exactly the heading "Sharing Information", which is
                    // bold and centered; the text from 19 to the end is regular, left-aligned and
                    // at 80 percent size.
                    infoStr.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoStr.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoStr.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, infoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoStr.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 19, infoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoStr.setSpan(new RelativeSizeSpan(0.8f), 19, infoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Utils.createAlert(this, infoStr);
                }
                // Rebuilds the target label from the lists the sharing screen just returned.
                setTargets();
            }
        } else {
            // Cancelling the sharing screen while no targets are chosen also falls back to
            // private; targets chosen earlier are kept.
            if (requestCode == SELECT_SHARING) {
                if (users.size() == 0 && classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.acg_private_imageview));
                }
            }
        }
    }

    @OnClick({R.id.acg_pink_imageview, R.id.acg_clear_imageview, R.id.acg_white_imageview, R.id.acg_yellow_imageview})
    void onColorChoose(ImageView imageView) {
        // All four check marks are cleared first so that exactly one shows afterwards; tapping
        // yellow, for example, sets color to Yellow and checks only the yellow view.
        pinkIv.setImageBitmap(null);
        whiteIv.setImageBitmap(null);
        yellowIv.setImageBitmap(null);
        clearIv.setImageBitmap(null);
        switch (imageView.getId()) {
            case R.id.acg_clear_imageview:
                color = GlassPad.BackgroundColor.Clear;
                clearIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.acg_pink_imageview:
                color = GlassPad.BackgroundColor.Pink;
                pinkIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.acg_white_imageview:
                color = GlassPad.BackgroundColor.White;
                whiteIv.setImageResource(R.mipmap.ic_black_check);
                break;
            case R.id.acg_yellow_imageview:
                color = GlassPad.BackgroundColor.Yellow;
                yellowIv.setImageResource(R.mipmap.ic_black_check);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.acg_public_imageview, R.id.acg_private_imageview})
    void onVisibilityChange(View v) {
        if (v.getId() == R.id.acg_public_imageview) {
            // public
            isPublic = 1;
        } else if (v.getId() == R.id.acg_private_imageview) {
            // private
            isPublic = 0;
        } else {
            // shared
            isPublic = 2;
        }
        // Both icons are reset to unselected before the chosen one is highlighted; choosing public
        // or private also drops any share targets through removeTarget.
        publicIv.setImageResource(R.mipmap.ic_glass_public_unselected);
        privateIv.setImageResource(R.mipmap.ic_glass_private_unselected);
        if (isPublic == 1) {
            publicIv.setImageResource(R.mipmap.ic_glass_public_selected);
            removeTarget();
        } else if (isPublic == 0) {
            privateIv.setImageResource(R.mipmap.ic_glass_private_selected);
            removeTarget();
        }
    }

    private void showTargetAlert() {
        LinearLayout li = new LinearLayout(this);
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLp.leftMargin = Utils.dpToPx2(this, 22);
        llLp.rightMargin = Utils.dpToPx2(this, 22);
        llLp.bottomMargin = Utils.dpToPx2(this, 15);
        li.setLayoutParams(llLp);
        li.setOrientation(LinearLayout.HORIZONTAL);
        final TextView privateTv = new TextView(this);
        privateTv.setText("Only For Me");
        privateTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
        privateTv.setGravity(Gravity.CENTER);
        privateTv.setTextColor(Color.WHITE);
        privateTv.setTag("1");
        privateTv.setClickable(true);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(0, Utils.dpToPx2(this, 30));
        tvLp.weight = 1;
        privateTv.setLayoutParams(tvLp);
        li.addView(privateTv);
        final TextView shareTv = new TextView(this);
        shareTv.setText("Share");
        shareTv.setBackgroundResource(R.drawable.selector_right_gray);
        shareTv.setGravity(Gravity.CENTER);
        shareTv.setTextColor(Color.parseColor("#FF707070"));
        shareTv.setTag("0");
        shareTv.setClickable(true);
        tvLp = new LinearLayout.LayoutParams(0, Utils.dpToPx2(this, 30));
        tvLp.weight = 1;
        shareTv.setLayoutParams(tvLp);
        li.addView(shareTv);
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
        View alertDialogView = Utils.createInfoDialog(this, "Do you want to share?");
        LinearLayout dialogLayout = (LinearLayout) alertDialogView;
        dialogLayout.addView(li, 1);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(alertDialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button auditionBtn = (Button) alertDialogView.findViewById(R.id.dai_ok_button);
        auditionBtn.setText("Done");
        auditionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (shareTv.getTag().equals("1")) {
                    Intent intent = new Intent(CreateGlassActivity.this, TagFriendClassActivity.class);
                    intent.putExtra("select_multiple", true);
                    startActivityForResult(intent, SELECT_SHARING);
                }
            }
        });
    }

    private void setTargets() {
        // The text is reset to the prefix on each call, so repeated calls do not pile up names.
        targetTv.setText("Shared with ");
        for (User user : users) {
            // A bold ", " goes before every name except the very first one overall; users [A, B]
            // and class [C] give "Shared with A, B, C".
            if (users.indexOf(user) != 0) {
                SpannableString commaBold = new SpannableString(", ");
                commaBold.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, commaBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(commaBold);
            }
            SpannableString nameBold = new SpannableString(user.getName());
            nameBold.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, nameBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetTv.append(nameBold);
        }
        for (OTGClass otgc : classes) {
            // A class also needs the separator when it is the first class but at least one user
            // name came before it.
            if (classes.indexOf(otgc) != 0 || users.size() != 0) {
                SpannableString commaBold = new SpannableString(", ");
                commaBold.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, commaBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(commaBold);
            }
            SpannableString classNameBold = new SpannableString(otgc.getName());
            classNameBold.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, classNameBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetTv.append(classNameBold);
        }
        // The undo control appears once targets are listed, and removeTarget hides it again.
        removeTargetIv.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.acg_remove_target_imageview)
    void onRemoveTargetClick() {
        // Asks for confirmation first. Confirming switches to private, which clears the targets
        // and the label through onVisibilityChange and removeTarget; "No" only closes the dialog.
        View alertDialogView = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(alertDialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        alertDialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button auditionBtn = (Button) alertDialogView.findViewById(R.id.dai_ok_button);
        auditionBtn.setText("Yes, Undo");
        auditionBtn.setTextColor(Color.parseColor("#FFFF1600"));
        auditionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onVisibilityChange(findViewById(R.id.acg_private_imageview));
            }
        });
        Button cancelBtn = (Button) alertDialogView.findViewById(R.id.dai_cancel_button);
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
     * INVISIBLE hides the undo control but keeps its layout space, so the row does not shift.
     */
    private void removeTarget() {
        users.clear();
        classes.clear();
        targetTv.setText("");
        removeTargetIv.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.acg_profile_imageview)
    void startGallery() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // The picker opens only when Utils.isPermissionsGranted accepts both storage permissions;
        // otherwise a rationale dialog may come first, and the answer to the request arrives in
        // onRequestPermissionsResult.
        if (Utils.isPermissionsGranted(this, perms)) {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            // The picker library's static limit and the "limit" extra are both set to 1, so only
            // one image can be picked.
            Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        } else {
            if (Utils.shouldShowPermissionRationale(this, perms)) {
                String message = "SCHOOOL needs permission to access your media.";
                View enterCodeDialogView = Utils.createInfoDialog(this, message);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(enterCodeDialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button okButton = (Button) enterCodeDialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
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
    }

    @OnClick(R.id.acg_info_imageview)
    void showInfoAlert() {
        String message = "";
        // The dialog starts with empty text, and four styled pieces are appended below: a bold
        // heading with a regular body for public, then the same for tag-along.
        View enterCodeDialogView = Utils.createInfoDialog(this, message);
        TextView textView = (TextView) enterCodeDialogView.findViewById(R.id.dai_info_textview);
        textView.setGravity(Gravity.LEFT);
        String publicText, tagAlongText;
        String baseLang = new UserPref(this).getBaseLanguage();
        // The body text follows the user's base language preference; any value other than the four
        // listed falls back to English.
        if (baseLang.equals("Korean")) {
            publicText = "위치내에있는 모든 유저들이 당신의  Glass Notes를 볼 수 있습니다.\n\n";
            tagAlongText = "오직 당신만이 당신의 Glass Notes를 볼 수 있습니다. 위치기반이 아니기 때문에 어디에 있든 보입니다.";
        } else if (baseLang.equals("Japanese")) {
            publicText = "その場所にいるすべての人がGlass Notesを見ることができます。\n\n";
            tagAlongText = "あなただけが見ることのできるガラスノート。ロケーションに関係なくどこからでもチェックできます。";
        } else if (baseLang.equals("Chinese")) {
            publicText = "每个人都可以在该位置看到您的Glass Notes。\n\n";
            tagAlongText = "只有你可以看到你的Glass notes 它不是根据位置的，因此可以从任何地方看到它.";
        } else if (baseLang.equals("Portuguese")) {
            publicText = "Todos no local podem ver seu Glass Notes.\n\n";
            tagAlongText = "Só você pode ver suas Notas de Vidro. Não é baseado em localização, por isso é visível de qualquer lugar.";
        } else {
            publicText = "Everybody in the location can see your Glass Notes. \n\n";
            tagAlongText = "Only you can see your Glass Notes. It is not location-based, so it is visible from anywhere.";
        }
        SpannableString tmpStr = new SpannableString("Public\n");
        tmpStr.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, tmpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(tmpStr);
        SpannableString str = new SpannableString(publicText);
        str.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(str);
        tmpStr = new SpannableString("Only for me - Tag Along\n");
        tmpStr.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, tmpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(tmpStr);
        str = new SpannableString(tagAlongText);
        str.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(str);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(enterCodeDialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okButton = (Button) enterCodeDialogView.findViewById(R.id.dai_ok_button);
        okButton.setText("Okay");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * For INTENT_GALLERY, both storage permissions are requested under that same code, so the
     * answer is routed to the gallery case in onRequestPermissionsResult.
     */
    private void requestPermissions(int type) {
        if (type == INTENT_GALLERY) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, INTENT_GALLERY);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, INTENT_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case INTENT_GALLERY: {
                // On the gallery request, if both permissions pass Utils.isPermissionsGranted,
                // startGallery runs again, passes its own check this time and opens the picker;
                // otherwise an alert explains that the photo cannot be added.
                if (permissions.length == 2 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    Utils.createAlert(this, "Adding photo will not work without storage permission");
                }
                break;
            }
            default:
                if (permissions.length == 3 && Utils.isPermissionsGranted(this, permissions)) {
                    startGallery();
                } else {
                    Utils.createAlert(this, "Adding photo from camera will not work without storage permission");
                }
        }
    }
}
