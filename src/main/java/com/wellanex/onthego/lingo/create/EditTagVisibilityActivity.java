/*
 * Edits a Topic passed in the intent: its comma-separated tags, public or private visibility,
 * shared users and classes, level and related topics. onCreate fills the screen and the activity's
 * fields from the topic, and the toggle handlers and onActivityResult change users, classes, level
 * and relatedBots. The done menu item copies those fields back into the topic and calls
 * topic.edit. onVisibilityChange and removeTarget share the users and classes lists, so picking a
 * visibility empties any sharing targets. The related-topic picker is started from onSelectClick,
 * and its result comes back through onActivityResult.
 */
package com.wellanex.onthego.lingo.create;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Arrays;
import java.util.List;

public class EditTagVisibilityActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    @Bind(R.id.aetv_tag_edittext) EditText tagEt;
    @Bind(R.id.aetv_only_for_me_textview) TextView onlyForMeTv;
    @Bind(R.id.aetv_public_textview) TextView publicTv;
    @Bind(R.id.aetv_target_textview) TextView targetTv;
    @Bind(R.id.aetv_remove_target_imageview) ImageView removeTargetIv;
    @Bind(R.id.aetv_select_textview) TextView selectTv;
    @Bind(R.id.aetv_select_information_textview) TextView informationTv;
    @Bind(R.id.aetv_basic_textview) TextView basicTv;
    @Bind(R.id.aetv_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.aetv_advaced_textview) TextView advancedTv;
    private Topic topic;
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;
    /**
     * Holds 0, 1 or 2 and is written only by the three level handlers; the topic receives it when
     * done is tapped.
     */
    private int level;
    /**
     * Request codes given to startActivityForResult, which onActivityResult uses to tell the
     * returning screens apart.
     */
    final private static int SELECT_RELATED_BOT = 0;
    final private static int SELECT_SHARING = 1;
    /**
     * Filled from the integer list returned under the "topics" extra.
     */
    private ArrayList<Integer> relatedBots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag_visibility);
        setTitle("Option");
        // Must follow setContentView and come before any bound field is used below, since bind
        // looks the views up in the content view.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }
        // On Lollipop and later the status bar gets the same color as the action bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucency cleared for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        topic = (Topic) getIntent().getSerializableExtra("topic");

        relatedBots = null;

        // Joins the tags with commas and no spaces, so tags a and b give "a,b" and no tags give an
        // empty field; the done handler splits on the same comma.
        String tagStr = "";
        for (String tag : topic.getTags()) {
            if (!tagStr.equals("")) tagStr += ",";
            tagStr += tag;
        }
        tagEt.setText(tagStr);
        // Copies are assigned before onVisibilityChange below, because it calls removeTarget, which
        // clears both lists; the topic's own lists stay as they are.
        users = new ArrayList<>(topic.getSharedUsers());
        classes = new ArrayList<>(topic.getSharedClasses());
        // Either branch ends in removeTarget; the topic's shares are then taken again and shown.
        if (topic.isPublic()) onVisibilityChange(findViewById(R.id.aetv_public_textview));
        else onVisibilityChange(findViewById(R.id.aetv_only_for_me_textview));
        users = new ArrayList<>(topic.getSharedUsers());
        classes = new ArrayList<>(topic.getSharedClasses());
        // With no shares, the target line keeps the "Select Target" text that removeTarget set.
        if (users.size() != 0 || classes.size() != 0) setTargets();

        Topic.loadFavorites(this, new Topic.OnFavoriteTopicsLoaded() {
            @Override
            public void onLoaded(List<Topic> topics, List<Topic> favTopics, boolean err) {
                if (err) {
                    showNetworkError();
                }else {

                    hideNetworkError();
                    // The select row stays hidden unless more than one topic loads, so at least
                    // one candidate remains after onSelectClick removes this topic from the list.
                    if (topics != null && topics.size() > 1) {
                        selectTv.setVisibility(View.VISIBLE);
                        informationTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        level = topic.getLevel();
        // 0 = basic, 1 = intermediate, 2 = advanced
        switch (level) {
            case 0 : onBasicClick(); break;
            case 1 : onIntermediateClick(); break;
            case 2 : onAdvancedClick(); break;
            // Any other stored level falls back to basic, and onBasicClick sets level to 0, so
            // saving writes 0 for it.
            default: onBasicClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copies the screen state into topic before edit. relatedBots stays null (the related bots
        // are kept as they are) unless a related-bot selection returned RESULT_OK.
        if (item.getItemId() == R.id.mld_done) {
            topic.setLevel(level);
            String tagText = tagEt.getText().toString();
            // An empty field gives an empty list, because splitting "" would yield one empty tag;
            // "a,b" gives a and b, and String.split drops trailing empty strings, so "a,b," also
            // gives two tags.
            topic.setTags(tagText.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tagText.split(","))));
            topic.setSharedUsers(users);
            topic.setSharedClasses(classes);
            // The screen closes, with result code 1, only when err is true; wrong shows the
            // network error and leaves the screen open.
            topic.edit(this, relatedBots, new Topic.OnTopicProcessListener() {
                @Override
                public void onDone(boolean err, boolean wrong) {
                    if (wrong) {
                        showNetworkError();
                    } else {
                        hideNetworkError();
                        if (err) {
                            setResult(1);
                            finish();
                        }
                    }
                }
            });
        }
        // The superclass result is returned for every item, done included, so other items keep
        // their default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_RELATED_BOT) {
                // A cancelled related-topic selection skips this line and leaves relatedBots at
                // its previous value.
                relatedBots = data.getIntegerArrayListExtra("topics");
            }else if (requestCode == SELECT_SHARING) {
                users = (ArrayList<User>) data.getSerializableExtra("users");
                classes = (ArrayList<OTGClass>) data.getSerializableExtra("classes");
                // An empty selection goes back to only-for-me, which also marks the topic private;
                // any other selection shows both toggles unfilled and leaves the topic's public
                // flag at its last value.
                if (users.size() == 0 && classes.size() == 0) onVisibilityChange(findViewById(R.id.aetv_only_for_me_textview));
                else {
                    publicTv.setTextColor(Color.parseColor("#FF06ACEE"));
                    publicTv.setBackgroundResource(R.drawable.selector_blue_left);
                    onlyForMeTv.setTextColor(Color.parseColor("#FF06ACEE"));
                    onlyForMeTv.setBackgroundResource(R.drawable.selector_blue_right);
                }

                // Rebuilds the target line from the lists just returned.
                setTargets();
            }
        }else if (requestCode == SELECT_SHARING) {
            // On cancel the current lists are kept, and the screen is reset to only-for-me only if
            // they are empty.
            if (users.size() == 0 && classes.size() == 0) onVisibilityChange(findViewById(R.id.aetv_only_for_me_textview));
        }
    }

    @OnClick({R.id.aetv_public_textview, R.id.aetv_only_for_me_textview})
    void onVisibilityChange(View v) {
        // Any view other than the public toggle marks the topic private, including one that
        // reaches the last branch.
        if (v.getId() == R.id.aetv_public_textview) topic.setPublic(true);
        else topic.setPublic(false);

        if (v.getId() == R.id.aetv_public_textview) {
            publicTv.setTextColor(Color.WHITE);
            publicTv.setBackgroundResource(R.drawable.selector_filled_blue_left);
            onlyForMeTv.setTextColor(Color.parseColor("#FF06ACEE"));
            onlyForMeTv.setBackgroundResource(R.drawable.selector_blue_right);
            // Choosing either visibility drops every sharing target, because removeTarget clears
            // users and classes.
            removeTarget();
        }else if (v.getId() == R.id.aetv_only_for_me_textview) {
            publicTv.setTextColor(Color.parseColor("#FF06ACEE"));
            publicTv.setBackgroundResource(R.drawable.selector_blue_left);
            onlyForMeTv.setTextColor(Color.WHITE);
            onlyForMeTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
            removeTarget();
        }else {
            // This branch runs only for a view with neither toggle id; the buttons are restyled
            // but the targets are kept.
            publicTv.setTextColor(Color.parseColor("#FF06ACEE"));
            publicTv.setBackgroundResource(R.drawable.selector_blue_left);
            onlyForMeTv.setTextColor(Color.parseColor("#FF06ACEE"));
            onlyForMeTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
        }
    }

    /**
     * Builds the target line as "Shared with " followed by every user name and then every class
     * name, each in a bold TypefaceSpan and separated by ", ", then shows the remove icon. With
     * users A and B and class C the line reads "Shared with A, B, C"; with only class C it reads
     * "Shared with C".
     */
    private void setTargets() {

        targetTv.setText("Shared with ");
        for (User user : users) {
            // indexOf compares with equals and returns the first match, so the first user is the
            // one without a leading separator.
            if (users.indexOf(user) != 0) {
                SpannableString split = new SpannableString(", ");
                split.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, split.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(split);
            }
            SpannableString text = new SpannableString(user.getName());
            text.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetTv.append(text);
        }
        for (OTGClass c : classes) {
            // A class gets a leading comma unless it is the first class and no user came before
            // it.
            if (classes.indexOf(c) != 0 || users.size() != 0) {
                SpannableString split = new SpannableString(", ");
                split.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, split.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetTv.append(split);
            }
            SpannableString text = new SpannableString(c.getName());
            text.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetTv.append(text);
        }

        removeTargetIv.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the activity's lists in place and hides the icon while keeping its space (INVISIBLE,
     * not GONE); the caller sets the topic's public flag.
     */
    private void removeTarget() {
        users.clear();
        classes.clear();
        targetTv.setText("Select Target");
        removeTargetIv.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.aetv_remove_target_imageview)
    void onRemoveTargetClick() {
        // Yes goes through onVisibilityChange with the only-for-me toggle, so undoing sharing also
        // marks the topic private; No only closes the dialog.
        View view = Utils.createInfoDialog(this, "Undo Sharing?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button ok = (Button) view.findViewById(R.id.dai_ok_button);
        ok.setText("Yes, Undo");
        ok.setTextColor(Color.parseColor("#FFFF1600"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onVisibilityChange(findViewById(R.id.aetv_only_for_me_textview));
            }
        });
        Button cancel = (Button) view.findViewById(R.id.dai_cancel_button);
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
     * Resets all three level buttons to their outlined style; each level handler calls this first
     * and then fills its own button, so exactly one looks selected.
     */
    private void unselectAll() {
        basicTv.setBackgroundResource(R.drawable.selector_blue_left);
        basicTv.setTextColor(Color.parseColor("#FF06ACEE"));
        intermediateTv.setBackgroundResource(R.drawable.selector_blue_middle);
        intermediateTv.setTextColor(Color.parseColor("#FF06ACEE"));
        advancedTv.setBackgroundResource(R.drawable.selector_blue_right);
        advancedTv.setTextColor(Color.parseColor("#FF06ACEE"));
    }

    @OnClick(R.id.aetv_basic_textview)
    void onBasicClick() {
        unselectAll();
        basicTv.setBackgroundResource(R.drawable.selector_filled_blue_left);
        basicTv.setTextColor(Color.WHITE);
        level = 0;
    }

    @OnClick(R.id.aetv_intermediate_textview)
    void onIntermediateClick() {
        unselectAll();
        intermediateTv.setBackgroundResource(R.drawable.selector_filled_blue_middle);
        intermediateTv.setTextColor(Color.WHITE);
        level = 1;
    }

    @OnClick(R.id.aetv_advaced_textview)
    void onAdvancedClick() {
        unselectAll();
        advancedTv.setBackgroundResource(R.drawable.selector_filled_blue_right);
        advancedTv.setTextColor(Color.WHITE);
        level = 2;
    }

    @OnClick(R.id.aetv_select_textview)
    void onSelectClick() {
        // Loads the topic lists and removes this topic from the candidates by equals. It then
        // loads this topic's related topics and opens SelectRelatedBotsActivity with the topic,
        // the current related topics as "selected" and the remaining candidates as "topics". The
        // picker's result arrives under SELECT_RELATED_BOT.
        Topic.loadFavorites(this, new Topic.OnFavoriteTopicsLoaded() {
            @Override
            public void onLoaded(List<Topic> topics, List<Topic> related, boolean err) {
                if (err) {
                    showNetworkError();
                }else {
                    hideNetworkError();
                    // A null list ends here without opening the picker.
                    if (topics == null) return;
                    topics.remove(topic);
                    topic.loadRelated(EditTagVisibilityActivity.this, new Topic.OnTopicLoaded() {
                        @Override
                        public void loaded(List<Topic> related) {
                            Intent i = new Intent(EditTagVisibilityActivity.this, SelectRelatedBotsActivity.class);
                            i.putExtra("topic", topic);
                            // Copying into new ArrayLists lets putExtra take them as Serializable,
                            // whatever List type the callbacks supplied.
                            i.putExtra("selected", new ArrayList(related));
                            i.putExtra("topics", new ArrayList(topics));
                            startActivityForResult(i, SELECT_RELATED_BOT);
                        }
                    });
                }
            }
        });
    }
}
