/*
 * Last step of bot creation. The user chooses who may see the Topic, related bots and a difficulty
 * level, and Done saves the Topic. The public flag is written to the Topic as soon as a visibility
 * label is tapped. The level, users and classes stay in fields and are copied onto the Topic only
 * when Done is pressed, and relatedBots is handed to Topic.save at that point. Results under
 * SELECT_SHARING carry the users and classes, and results under SELECT_RELATED_BOT carry the
 * related bot ids. The uploading flag disables Done while a save runs, and a successful save
 * returns result code 1 and closes the screen.
 */
package com.wellanex.onthego.lingo.create;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateVisibilityActivity extends BaseActivity {

    @Bind(R.id.acv_only_for_me_textview) TextView onlyForMeTv;
    @Bind(R.id.acv_public_textview) TextView publicTv;
    @Bind(R.id.acv_select_textview) TextView selectTv;
    @Bind(R.id.acv_select_information_textview) TextView informationTv;
    @Bind(R.id.acv_target_textview) TextView targetTv;
    @Bind(R.id.acv_remote_target_imageview) ImageView removeTargetIv;
    @Bind(R.id.acv_basic_textview) TextView basicTv;
    @Bind(R.id.acv_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.acv_advaced_textview) TextView advancedTv;

    /**
     * These request codes let onActivityResult tell which child screen answered.
     */
    private static final int SELECT_RELATED_BOT = 0;
    private static final int SELECT_SHARING = 1;

    private Topic topic;
    /**
     * Set when Done is pressed and cleared in the save callback; onPrepareOptionsMenu reads it to
     * disable Done.
     */
    private boolean uploading;
    /**
     * Ids of related bots, replaced as a whole by a RESULT_OK answer under SELECT_RELATED_BOT and
     * passed to Topic.save.
     */
    private ArrayList<Integer> relatedBots;
    /**
     * Current sharing targets, cleared by removeTarget and replaced by sharing results; when both
     * lists are empty, onActivityResult falls back to only-for-me.
     */
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;

    /**
     * Values are 0 for basic, 1 for intermediate and 2 for advanced. The level stays 0 until a
     * level label is tapped.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_visibility);
        setTitle("");
        ButterKnife.bind(this);
        // Starting with an empty list means Topic.save receives a list even if no related bots
        // were picked.
        relatedBots = new ArrayList<>();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // This is the Topic built by the earlier steps. Visibility taps and Done both write to it,
        // so it must be present.
        this.topic = (Topic) getIntent().getSerializableExtra("topic");

        // Favorites load asynchronously. The related-bots select and information labels are made
        // visible only when at least one favorite exists; on an error they keep their layout
        // visibility and the network error is shown.
        Topic.loadFavorites(this, new Topic.OnFavoriteTopicsLoaded() {
            @Override
            public void onLoaded(List<Topic> favorites, List<Topic> topics, boolean error) {
                if (error) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if (favorites != null && favorites.size() > 0) {
                        selectTv.setVisibility(View.VISIBLE);
                        informationTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        this.level = 0;

        this.uploading = false;

        // Empty lists rather than null let setTargets and the size checks in onActivityResult run
        // before any sharing result arrives.
        this.users = new ArrayList<>();
        this.classes = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mld_done) {
            // Setting the flag and invalidating the menu disables Done while the save runs, so a
            // second tap does not start another save.
            this.uploading = true;
            this.supportInvalidateOptionsMenu();
            // The level and targets reach the Topic only here; taps made earlier changed only the
            // fields.
            this.topic.setLevel(this.level);
            this.topic.setSharedUsers(this.users);
            this.topic.setSharedClasses(this.classes);
            this.topic.save(this, this.relatedBots, new Topic.OnTopicProcessListener() {
                @Override
                public void onDone(boolean success, boolean error) {
                    uploading = false;
                    supportInvalidateOptionsMenu();
                    if (error) {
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.uploading) {
            // Menu item 0 is taken to be Done, and it is disabled only while the uploading flag is
            // set.
            menu.getItem(0).setEnabled(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK answer replaces the stored choices with what the child screen returned.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_RELATED_BOT) {
                this.relatedBots = data.getIntegerArrayListExtra("topics");
            } else if (requestCode == SELECT_SHARING) {
                //noinspection unchecked
                this.users = (ArrayList<User>) data.getSerializableExtra("users");
                //noinspection unchecked
                this.classes = (ArrayList<OTGClass>) data.getSerializableExtra("classes");
                // Example: a sharing answer with two empty lists falls back to only-for-me, which
                // also clears the targets. Otherwise neither visibility label is filled in, and an
                // alert explains sharing.
                if (this.users.size() == 0 && this.classes.size() == 0) {
                    onVisibilityChange(findViewById(R.id.acv_only_for_me_textview));
                } else {
                    // Targets selected: explain how sharing works
                    publicTv.setTextColor(Color.parseColor("#FF06ACEE"));
                    publicTv.setBackgroundResource(R.drawable.selector_blue_left);
                    onlyForMeTv.setTextColor(Color.parseColor("#FF06ACEE"));
                    onlyForMeTv.setBackgroundResource(R.drawable.selector_blue_right);
                    SpannableString spannableString = new SpannableString("Sharing Information\n\n1. Only you can edit, delete and unshare this content.\n\n2. The users that you share with will receive notifications when it’s shared and updated.\n\n3. If this is shared via CLASS, all the class members will be able to use this content, and a post that announces this sharing is created and posted automatically.");
                    // Index 19 is the length of "Sharing Information". The title is therefore bold
                    // and centered, and the rest is regular, left-aligned and drawn at 0.8 times
                    // the size.
                    spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 19, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.8f), 19, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Utils.createAlert(this, spannableString);
                }
                // The target label is rebuilt from the lists that were just received.
                setTargets();
            }
        } else if (requestCode == SELECT_SHARING && this.users.size() == 0 && this.classes.size() == 0) {
            // A sharing pick that is cancelled or fails, while no targets are stored, also falls
            // back to only-for-me.
            onVisibilityChange(findViewById(R.id.acv_only_for_me_textview));
        }
    }

    /**
     * Any id other than the public label counts as only-for-me for the Topic flag. Both choices
     * clear the sharing targets through removeTarget.
     */
    @OnClick({R.id.acv_public_textview, R.id.acv_only_for_me_textview}) void onVisibilityChange(View view) {
        if (view.getId() == R.id.acv_public_textview) {
            this.topic.setPublic(true);
        } else {
            this.topic.setPublic(false);
        }
        if (view.getId() == R.id.acv_public_textview) {
            this.publicTv.setTextColor(Color.WHITE);
            this.publicTv.setBackgroundResource(R.drawable.selector_filled_blue_left);
            this.onlyForMeTv.setTextColor(Color.parseColor("#FF06ACEE"));
            this.onlyForMeTv.setBackgroundResource(R.drawable.selector_blue_right);
            removeTarget();
        } else if (view.getId() == R.id.acv_only_for_me_textview) {
            this.publicTv.setTextColor(Color.parseColor("#FF06ACEE"));
            this.publicTv.setBackgroundResource(R.drawable.selector_blue_left);
            this.onlyForMeTv.setTextColor(Color.WHITE);
            this.onlyForMeTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
            removeTarget();
        }
    }

    /**
     * Builds "Shared with " followed by the users and then the classes, with each name and each
     * separator in the bold font. Example: users [u1, u2] and classes [c1] give "Shared with u1,
     * u2, c1".
     */
    private void setTargets() {
        this.targetTv.setText("Shared with ");
        for (User user : this.users) {
            // A separator goes before each user except the one at position 0. Because indexOf
            // finds the first equal entry, a repeated user gets no comma before it.
            if (this.users.indexOf(user) != 0) {
                SpannableString splitString = new SpannableString(", ");
                splitString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, splitString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.targetTv.append(splitString);
            }
            SpannableString targetName = new SpannableString(user.getName());
            targetName.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, targetName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.targetTv.append(targetName);
        }
        for (OTGClass classs : this.classes) {
            // The first class also gets a comma when any user was written before it, so the two
            // lists read as one.
            if (this.classes.indexOf(classs) != 0 || this.users.size() != 0) {
                SpannableString splitString = new SpannableString(", ");
                splitString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, splitString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.targetTv.append(splitString);
            }
            SpannableString targetName = new SpannableString(classs.getName());
            targetName.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, targetName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.targetTv.append(targetName);
        }
        // The remove icon is shown whenever targets are written; removeTarget hides it again.
        this.removeTargetIv.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation. "Yes, Undo" dismisses the dialog and switches to only-for-me, which
     * clears the users and classes, while "No" only dismisses it.
     */
    @OnClick(R.id.acv_remote_target_imageview) void onRemoveTargetClick() {
        final View dialogView = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The border and the cancel button are made visible so that the info dialog layout shows
        // two buttons.
        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setText("Yes, Undo");
        okButton.setTextColor(Color.parseColor("#FFFF1600"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onVisibilityChange(findViewById(R.id.acv_only_for_me_textview));
            }
        });
        Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("No");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets only the sharing state; the Topic's public flag and relatedBots are left untouched.
     */
    private void removeTarget() {
        this.users.clear();
        this.classes.clear();
        this.targetTv.setText("Select Target");
        this.removeTargetIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the related-bots picker with the current Topic; a RESULT_OK answer replaces
     * relatedBots.
     */
    @OnClick(R.id.acv_select_textview) void onSelectClick() {
        Intent intent = new Intent(this, SelectRelatedBotsActivity.class);
        intent.putExtra("topic", this.topic);
        startActivityForResult(intent, SELECT_RELATED_BOT);
    }

    /**
     * Resets all three level labels to the outline style so that the calling handler can fill
     * exactly one.
     */
    private void unselectAll() {
        basicTv.setBackgroundResource(R.drawable.selector_blue_left);
        basicTv.setTextColor(Color.parseColor("#FF06ACEE"));
        intermediateTv.setBackgroundResource(R.drawable.selector_blue_middle);
        intermediateTv.setTextColor(Color.parseColor("#FF06ACEE"));
        advancedTv.setBackgroundResource(R.drawable.selector_blue_right);
        advancedTv.setTextColor(Color.parseColor("#FF06ACEE"));
    }

    /**
     * Each level handler clears all three labels, fills its own, and records 0, 1 or 2 for the
     * Done step.
     */
    @OnClick(R.id.acv_basic_textview) void onBasicClick() {
        unselectAll();
        basicTv.setBackgroundResource(R.drawable.selector_filled_blue_left);
        basicTv.setTextColor(Color.WHITE);
        this.level = 0;
    }

    @OnClick(R.id.acv_intermediate_textview) void onIntermediateClick() {
        unselectAll();
        intermediateTv.setBackgroundResource(R.drawable.selector_filled_blue_middle);
        intermediateTv.setTextColor(Color.WHITE);
        // The intermediate level is stored as 1 and copied onto the Topic when Done is pressed.
        this.level = 1;
    }

    @OnClick(R.id.acv_advaced_textview) void onAdvancedClick() {
        unselectAll();
        advancedTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
        advancedTv.setTextColor(Color.WHITE);
        // The advanced level is stored as 2, the highest of the three values.
        this.level = 2;
    }
}
