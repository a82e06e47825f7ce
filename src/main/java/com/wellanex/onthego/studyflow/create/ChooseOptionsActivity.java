/*
 * Lets the user finish a Studyflow by editing its comment, choosing who can see it (public, only
 * me, or shared with picked users and classes) and choosing a level from 0 to 2. onCreate copies
 * these values from the Studyflow in the "flow" extra into isPublic, level, users and classes. The
 * click handlers change those fields and restyle the two segmented rows to match. Choosing Share
 * opens TagFriendClassActivity for a result, and onActivityResult stores the picked targets. The
 * done item, shown only while the comment is non-empty, writes the fields back, saves the flow and
 * returns it on success.
 */
package com.wellanex.onthego.studyflow.create;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * showNetworkError, hideNetworkError and supportInvalidateOptionsMenu are inherited rather than
 * defined in this class.
 */
public class ChooseOptionsActivity extends BaseActivity {
    @Bind(R.id.aco_comment_textview) EditText commentTv;
    @Bind(R.id.aco_alert_imageview) ImageView alertIv;

    @Bind(R.id.aco_public_textview) TextView publicTv;
    @Bind(R.id.aco_private_textview) TextView privateTv;
    @Bind(R.id.aco_share_textview) TextView shareTv;
    @Bind(R.id.aco_target_textview) TextView targetTv;
    @Bind(R.id.aco_remove_target_imageview) ImageView removeTargetIv;

    @Bind(R.id.aco_basic_textview) TextView basicTv;
    @Bind(R.id.aco_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.aco_advanced_textview) TextView advancedTv;

    /**
     * Holds every text view in both rows plus the two target labels; it is used only to give them
     * all one shared font in onCreate.
     */
    @Bind({R.id.aco_public_textview,
            R.id.aco_private_textview,
            R.id.aco_share_textview,
            R.id.aco_select_target_textview,
            R.id.aco_target_textview,
            R.id.aco_basic_textview,
            R.id.aco_intermediate_textview,
            R.id.aco_advanced_textview}) TextView[] textViews;

    /**
     * True only when the public segment was chosen last, because private and share both leave it
     * false.
     */
    private boolean isPublic = false;
    /**
     * Holds 0 for basic, 1 for intermediate and 2 for advanced, as set by onLevelChange. onCreate
     * overwrites it from the flow.
     */
    private int level = 1;
    /**
     * These are the chosen share targets. Both lists empty means the flow is not shared, which is
     * the state the code tests before it opens the picker or falls back to private.
     */
    private ArrayList<User> users = new ArrayList<>();
    private ArrayList<OTGClass> classes = new ArrayList<>();

    /**
     * True from the tap on done until the save callback fires. It blocks a second save and
     * disables the menu item in the meantime.
     */
    private boolean uploading = false;
    /**
     * Serves both as the request code for the target picker and as the result code handed back
     * after a successful save.
     */
    private static final int SELECT_SHARING = 1;
    private Studyflow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_options);
        setTitle("OPTIONS");
        // Requires a Studyflow under the "flow" extra. Its values are plain state, so they can be
        // read before ButterKnife.bind, but every view access below must come after bind.
        flow = (Studyflow) getIntent().getParcelableExtra("flow");
        isPublic = flow.isPublic();
        level = flow.getLevel();
        users = flow.getSharedUsers();
        classes = flow.getSharedClasses();
        ButterKnife.bind(this);

        commentTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
        commentTv.setText(flow.getComment());
        // Rebuilding the menu after every edit lets onCreateOptionsMenu add or drop the done item
        // as the comment turns empty or non-empty.
        commentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                supportInvalidateOptionsMenu();
            }
        });

        alertIv.setColorFilter(Color.parseColor("#FF252525"));
        removeTargetIv.setColorFilter(Color.parseColor("#FF252525"));

        for (TextView textView : textViews) {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
        }

        // Maps the stored level to its segment and reuses the click handler to highlight it. For
        // example, level 2 selects advanced, and so does any other value that is not 0 or 1.
        onLevelChange(findViewById((level == 0) ? R.id.aco_basic_textview : (level == 1) ? R.id.aco_intermediate_textview : R.id.aco_advanced_textview));

        // Public and private go through onVisibilityChange, which also clears any targets. A
        // shared flow is styled inline instead, and public and private are dimmed and made
        // unclickable, so leaving sharing has to go through onRemoveTargetClick, which re-enables
        // them.
        if (flow.isPublic()) {
            onVisibilityChange(findViewById(R.id.aco_public_textview));
        } else if (flow.isShared()) {
            publicTv.setBackgroundResource(R.drawable.background_selector_black_unselected_left);
            publicTv.setTextColor(Color.parseColor("#FF252525"));

            privateTv.setBackgroundResource(R.drawable.background_selector_black_unselected_middle);
            privateTv.setTextColor(Color.parseColor("#FF252525"));

            shareTv.setBackgroundResource(R.drawable.background_selector_black_selected_right);
            shareTv.setTextColor(Color.WHITE);

            setTargets();

            publicTv.setClickable(false);
            publicTv.setAlpha(0.3f);
            privateTv.setClickable(false);
            privateTv.setAlpha(0.3f);
        } else {
            onVisibilityChange(findViewById(R.id.aco_private_textview));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The done item is inflated only when the comment is non-empty, so an empty comment leaves
        // nothing to tap.
        if (!commentTv.getText().toString().equals("")) {
            menuInflater.inflate(R.menu.menu_lingo_done, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mld_done) {
            // A tap that arrives while a save is already running is ignored.
            if (uploading) {
                return super.onOptionsItemSelected(item);
            }
            uploading = true;
            // Rebuilds the menu so that onPrepareOptionsMenu can disable the done item.
            supportInvalidateOptionsMenu();

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentTv.getWindowToken(), 0);

            // Copies the working state into the flow just before saving. Until this point, the
            // edits exist only in this activity's fields.
            flow.setComment(commentTv.getText().toString());
            flow.setPublic(isPublic);
            flow.setLevel(level);
            flow.setSharedUsers(users);
            flow.setSharedClasses(classes);

            // A non-cancelable dialog with a 40 dp loading animation stays up until the save
            // callback dismisses it.
            final ProgressDialog noticeDialog = new ProgressDialog(this);
            noticeDialog.show();
            noticeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GifImageView noticeGif = new GifImageView(this);
            noticeGif.setImageResource(R.drawable.whiteboard_loading);
            noticeGif.setMaxWidth(Utils.dpToPx2(this, 40));
            noticeGif.setMaxHeight(Utils.dpToPx2(this, 40));
            noticeGif.setAdjustViewBounds(true);
            noticeDialog.setContentView(noticeGif);
            noticeDialog.setCancelable(false);

            // onDone clears uploading and the dialog whatever the outcome. A network error shows
            // the error state, and success returns the updated flow with result code
            // SELECT_SHARING and closes the screen. Any other failure leaves the user on this
            // screen to try again.
            flow.save(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(boolean success, boolean networkError) {
                    uploading = false;
                    supportInvalidateOptionsMenu();
                    noticeDialog.dismiss();
                    if (networkError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (success) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("flow", flow);
                            setResult(SELECT_SHARING, returnIntent);
                            finish();
                        }
                    }
                }
            });
    }
        // Other items, and repeat taps on done during a save, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disables the first item in the menu while a save runs; returning true keeps the menu
        // displayed.
        if (uploading) {
            menu.getItem(0).setEnabled(false);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled here. Its extras carry full replacement lists, not
        // additions to the current ones.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_SHARING) {
                users = (ArrayList<User>) data.getSerializableExtra("users");
                classes = (ArrayList<OTGClass>) data.getSerializableExtra("classes");
                // If the picker returns with nothing selected, the screen falls back to private.
                if (users.size() == 0 && classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.aco_private_textview));
                } else {
                    // Restyles the row with share selected and then shows a notice about sharing.
                    publicTv.setBackgroundResource(R.drawable.background_selector_black_unselected_left);
                    publicTv.setTextColor(Color.parseColor("#FF252525"));

                    privateTv.setBackgroundResource(R.drawable.background_selector_black_unselected_middle);
                    privateTv.setTextColor(Color.parseColor("#FF252525"));

                    shareTv.setBackgroundResource(R.drawable.background_selector_black_selected_right);
                    shareTv.setTextColor(Color.WHITE);

                    SpannableString desc = new SpannableString("Sharing Information\n\n1. Only you can edit, delete and unshare this content.\n\n2. The users that you share with will receive notifications when it’s shared and updated.\n\n3. If this is shared via CLASS, all the class members will be able to use this content, and a post that announces this sharing is created and posted automatically.");
                    // The title is everything before the first line break. "Sharing Information"
                    // is 19 characters, so indexOf returns 19: characters 0 to 19 get the bold
                    // font and centered alignment, and 19 to the end get the regular font, normal
                    // alignment and 0.8 size.
                    desc.setSpan(new TypefaceSpan("MuliBold.ttf") , 0, desc.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    desc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, desc.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    desc.setSpan(new TypefaceSpan("MuliRegular.ttf") , desc.toString().indexOf("\n"), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    desc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), desc.toString().indexOf("\n"), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    desc.setSpan(new RelativeSizeSpan(0.8f), desc.toString().indexOf("\n"), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Utils.createAlert(ChooseOptionsActivity.this, desc);
                }

                setTargets();
            }
        } else {
            // A cancelled picker reverts to private only when no targets were chosen earlier,
            // because onVisibilityChange already highlighted share before it opened the picker.
            // Any existing targets are kept.
            if (requestCode == SELECT_SHARING) {
                if (users.size() == 0 && classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.aco_private_textview));
                }
            }
        }
    }

    @OnClick({R.id.aco_public_textview, R.id.aco_private_textview, R.id.aco_share_textview})
    void onVisibilityChange(View view) {
        // Only the public segment makes isPublic true; private and share both count as not public.
        if (view.getId() == R.id.aco_public_textview) {
            isPublic = true;
        } else {
            isPublic = false;
        }
        // All three segments are reset to unselected first, so exactly one of them ends up
        // highlighted.
        publicTv.setBackgroundResource(R.drawable.background_selector_black_unselected_left);
        publicTv.setTextColor(Color.parseColor("#FF252525"));

        privateTv.setBackgroundResource(R.drawable.background_selector_black_unselected_middle);
        privateTv.setTextColor(Color.parseColor("#FF252525"));

        shareTv.setBackgroundResource(R.drawable.background_selector_black_unselected_right);
        shareTv.setTextColor(Color.parseColor("#FF252525"));

        if (view.getId() == R.id.aco_public_textview) {
            publicTv.setBackgroundResource(R.drawable.background_selector_black_selected_left);
            publicTv.setTextColor(Color.WHITE);

            // Choosing public or private drops every share target.
            removeTarget();
        } else if (view.getId() == R.id.aco_private_textview) {
            privateTv.setBackgroundResource(R.drawable.background_selector_black_selected_middle);
            privateTv.setTextColor(Color.WHITE);

            removeTarget();
        } else {
            shareTv.setBackgroundResource(R.drawable.background_selector_black_selected_right);
            shareTv.setTextColor(Color.WHITE);

            // The picker opens only when no targets exist. If targets were already chosen, tapping
            // share only highlights it again.
            if (users.size() == 0 && classes.size() == 0) {
                Intent intent = new Intent(ChooseOptionsActivity.this, TagFriendClassActivity.class);
                intent.putExtra("select_multiple", true);
                intent.putExtra("white", true);
                startActivityForResult(intent, SELECT_SHARING);
            }
        }
    }

    /**
     * Rebuilds the label from scratch as "Shared with " followed by the user names and then the
     * class names, with each name and separating comma in MuliBold.ttf. For example, one user A
     * and one class B give "Shared with A, B".
     */
    private void setTargets() {
        targetTv.setText("Shared with ");
        for (User user : users) {
            // Skips the comma before the first user.
            if (users.indexOf(user) != 0) {
                SpannableString comma = new SpannableString(", ");
                comma.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, comma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                targetTv.append(comma);
            }
            SpannableString ss = new SpannableString(user.getName());
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            targetTv.append(ss);
        }

        for (OTGClass otgClass : classes) {
            // A class gets a leading comma unless it is the first class and no users came before
            // it. With no users and classes X and Y, the label reads "Shared with X, Y".
            if (classes.indexOf(otgClass) != 0 || users.size() != 0) {
                SpannableString comma = new SpannableString(", ");
                comma.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, comma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                targetTv.append(comma);
            }
            SpannableString ss = new SpannableString(otgClass.getName());
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            targetTv.append(ss);
        }

        // The undo icon is made visible every time the label is built.
        removeTargetIv.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.aco_remove_target_imageview)
    void onRemoveTargetClick() {
        // Asks for confirmation first, and only the Yes button changes anything.
        View dialogView = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button ok = (Button) dialogView.findViewById(R.id.dai_ok_button);
        ok.setText("Yes, Undo");
        ok.setTextColor(Color.parseColor("#FFFF1600"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Switching to private clears the targets and hides the undo icon. The two
                // segments that onCreate dimmed for a shared flow are then made usable again.
                onVisibilityChange(findViewById(R.id.aco_private_textview));

                publicTv.setClickable(true);
                publicTv.setAlpha(1.0f);
                privateTv.setClickable(true);
                privateTv.setAlpha(1.0f);
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.dai_cancel_button);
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
     * Clears the lists in place, so any other reference to these same list objects also sees them
     * emptied. INVISIBLE hides the undo icon but keeps its layout space.
     */
    private void removeTarget() {
        users.clear();
        classes.clear();
        targetTv.setText("");
        removeTargetIv.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.aco_basic_textview, R.id.aco_intermediate_textview, R.id.aco_advanced_textview})
    void onLevelChange(View view) {
        // Any view other than basic or intermediate maps to level 2.
        if (view.getId() == R.id.aco_basic_textview) {
            level = 0;
        } else if (view.getId() == R.id.aco_intermediate_textview) {
            level = 1;
        } else {
            level = 2;
        }

        basicTv.setBackgroundResource(R.drawable.background_selector_black_unselected_left);
        basicTv.setTextColor(Color.parseColor("#FF252525"));

        intermediateTv.setBackgroundResource(R.drawable.background_selector_black_unselected_middle);
        intermediateTv.setTextColor(Color.parseColor("#FF252525"));

        advancedTv.setBackgroundResource(R.drawable.background_selector_black_unselected_right);
        advancedTv.setTextColor(Color.parseColor("#FF252525"));

        if (level == 0) {
            basicTv.setBackgroundResource(R.drawable.background_selector_black_selected_left);
            basicTv.setTextColor(Color.WHITE);
        } else if (level == 1) {
            intermediateTv.setBackgroundResource(R.drawable.background_selector_black_selected_middle);
            intermediateTv.setTextColor(Color.WHITE);
        } else {
            advancedTv.setBackgroundResource(R.drawable.background_selector_black_selected_right);
            advancedTv.setTextColor(Color.WHITE);
        }
    }

    @OnClick(R.id.aco_alert_imageview)
    void onAlertClick() {
        // Chooses the description text by the stored base language, and any value other than the
        // four listed gets English. The titles stay in English in every case.
        String baseLanguage = new UserPref(this).getBaseLanguage();
        SpannableString publicDesc, privateDesc, shareDesc;
        if (baseLanguage.equals("Korean")) {
            publicDesc = new SpannableString("다른 유저들에게 이 StudyFlow가 공개됩니다. 그들은 이 StudyFlow를 이용할 수 있지만 편집 할 수 없습니다.\n\n");
            privateDesc = new SpannableString("오직 당신만이 이 StudyFlow를 이용할 수 있습니다.\n\n");
            shareDesc = new SpannableString("StudyFlow를 친구 혹은 Class 멤버들과 공유할 수 있습니다.");
        } else if (baseLanguage.equals("Japanese")) {
            publicDesc = new SpannableString("他のユーザーにこのStudyFlowが公開されます。彼らはこのStudyFlowを利用することができますが、編集することはできません。\n\n");
            privateDesc = new SpannableString("あなただけがこのStudyFlowを利用することができます。\n\n");
            shareDesc = new SpannableString("クラスを通してお友達とも共有可能。");
        } else if (baseLanguage.equals("Chinese")) {
            publicDesc = new SpannableString("你的 StudyFlow 也对其他的用户开放，他们可以用它，但是不可以编辑它\n\n");
            privateDesc = new SpannableString("只有你可以用这个StudyFlow\n\n");
            shareDesc = new SpannableString("你可以和你的朋友分享你的StudyFlow 和/或者 通过 CLASS");
        } else if (baseLanguage.equals("Portuguese")) {
            publicDesc = new SpannableString("Seu StudyFlow está aberto a outros usuários. Eles podem usá-lo, mas não podem editá-lo.\n\n");
            privateDesc = new SpannableString("Só você pode usar este StudyFlow.\n\n");
            shareDesc = new SpannableString("Você pode compartilhar seu StudyFlow com amigos e / ou via CLASS.");
        } else {
            publicDesc = new SpannableString("Your StudyFlow is open to other users. They can use it, but cannot edit it.\n\n");
            privateDesc = new SpannableString("Only you can use this StudyFlow.\n\n");
            shareDesc = new SpannableString("You can share your StudyFlow with friends and/or via CLASS.");
        }

        // Each title ends in one line break and each description except the last ends in two, so
        // after concatenation every section starts on its own line with a blank line between
        // sections. Titles get MuliBold.ttf and descriptions get MuliRegular.ttf.
        SpannableString publicTitle = new SpannableString("Public\n");
        publicTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, publicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        publicTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, publicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        publicDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, publicDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        publicDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, publicDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privateTitle = new SpannableString("Only for me\n");
        privateTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, privateTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, privateTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, privateDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, privateDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString shareTitle = new SpannableString("Share\n");
        shareTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, shareTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, shareTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, shareDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, shareDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of each part in the combined text that the alert shows.
        Utils.createAlert(ChooseOptionsActivity.this, TextUtils.concat(publicTitle, publicDesc, privateTitle, privateDesc, shareTitle, shareDesc));
    }
}
