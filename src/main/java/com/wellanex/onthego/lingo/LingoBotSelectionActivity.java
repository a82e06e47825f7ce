/*
 * Shows the start screen for one lingo bot topic, received as a serialized "topic" extra. The
 * screen shows the bot picture, provider and level text, the favorite state, the review count, and
 * the random/in-order toggle. It also holds the entry points to the ask, user-ask and repetition
 * drills. onCreate fills in the static parts at once and loads the topic's expressions
 * asynchronously into the expressions field; the drill buttons do nothing until that load delivers
 * a list. The same topic object is changed by the order toggles, the favorite action and the
 * review result, and is then passed in each outgoing intent. Request codes tie outgoing screens to
 * onActivityResult: 0 for drills, 1 for reviews and 2 for sharing.
 */
package com.wellanex.onthego.lingo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.lingo.create.AddRepetitionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LingoBotSelectionActivity extends BaseActivity {
    /**
     * These fields are filled by the ViewBinder, so they are null before ButterKnife.bind runs and
     * again after unbind.
     */
    @Bind(R.id.albs_lingo_profile_imageview) ImageView botProfileIv;
    @Bind(R.id.albs_share_indicator_imageview) ImageView shareIndicatorIv;
    @Bind(R.id.albs_info_textview) TextView botInfoTv;
    @Bind(R.id.albs_profile_imageview) ImageView profileIv;

    @Bind(R.id.albs_drill_textview) TextView drillTv;
    @Bind(R.id.albs_lingo_ask_container) LinearLayout lingoAskCt;
    @Bind(R.id.albs_lingo_ask_textview) TextView lingoAskTv;
    @Bind(R.id.albs_lingo_ask_imageview) GifImageView lingoIv;

    @Bind(R.id.albs_lingo_repeatition_container) LinearLayout repeatCt;
    @Bind(R.id.albs_lingo_repeat_imageview) GifImageView repeatIv;

    @Bind(R.id.albs_user_ask_container) LinearLayout userAskCt;
    @Bind(R.id.albs_user_ask_textview) TextView userAskTv;

    @Bind(R.id.albs_favorite_imageview) ImageView favoriteIv;
    @Bind(R.id.albs_review_count_textview) TextView reviewCountTv;

    @Bind(R.id.albs_random_imageview) ImageView randomIv;
    @Bind(R.id.albs_in_order_imageview) ImageView inOrderIv;

    @Bind(R.id.albs_archive_overlay) RelativeLayout archiveOverlay;
    @Bind(R.id.albs_edit_archive_textview) TextView editArchiveTv;
    @Bind(R.id.albs_edit_archive_imageview) ImageView editArchiveIv;

    /**
     * Stays null until loadExpressions delivers a non-null list. Every drill handler checks it
     * first, so a tap before loading finishes is silently ignored.
     */
    private List<Expression> expressions;
    /**
     * Deserialized from the launching intent and later replaced by the copy returned from the
     * review screen. The toggles and favorite action write into whichever instance is current at
     * the time.
     */
    private Topic topic;
    /**
     * Read from the "fromShare" extra. It only decides whether the home menu is inflated.
     */
    private boolean activityFromShare;
    /**
     * Also equals the review request code, 1. Permission results arrive in
     * onRequestPermissionsResult, not onActivityResult, so the two never meet.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_bot_selection);
        // Must follow setContentView so the layout's views exist; everything below reads the bound
        // fields.
        ButterKnife.bind(this);

        getSupportActionBar().setElevation(0.0f);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0A7EAC")));

        // Status bar colouring needs Lollipop or later. Drawing system bar backgrounds and
        // clearing the translucent status flag are both needed for setStatusBarColor to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF0A7EAC"));
        }

        expressions = null;
        // The caller must supply a "topic" extra, because it is dereferenced on the very next
        // line.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        // A shared topic shows an indicator, blue when the current user owns the notebook and dark
        // otherwise.
        if (topic.isShared()) {
            shareIndicatorIv.setVisibility(View.VISIBLE);
            if (topic.isMyNotebook(this))
                shareIndicatorIv.setImageResource(R.mipmap.ic_shared_blue);
            else
                shareIndicatorIv.setImageResource(R.mipmap.ic_shared_dark);
        }
        else
            shareIndicatorIv.setVisibility(View.GONE);

        // The callback can fire after onCreate returns, so it stores the list through
        // LingoBotSelectionActivity.this. A null list leaves the drills disabled.
        topic.loadExpressions(this, new Expression.OnExpressionLoaded() {
            @Override
            public void loaded(List<Expression> expressions) {
                if (expressions == null) return;
                LingoBotSelectionActivity.this.expressions = expressions;
                lingoAskTv.setAlpha(1f);
                userAskTv.setAlpha(1f);
                // An empty daily archive has nothing to drill. The bot image and action bar are
                // hidden, and the archive-edit overlay is shown in their place with its own font.
                if (expressions.size() == 0 && topic.isDailyArchive()) {
                    botProfileIv.setVisibility(View.INVISIBLE);
                    getSupportActionBar().hide();
                    archiveOverlay.setVisibility(View.VISIBLE);
                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf");
                    editArchiveTv.setTypeface(tf);
                }
            }
        });

        setTitle("");

        // Picasso is skipped for a null or empty URL, which leaves the layout's default image in
        // place.
        if (topic.getProfileImage() != null && !topic.getProfileImage().equals(""))
            Picasso.with(this).load(topic.getProfileImage()).centerCrop().fit()
                    .transform(new RoundedCornerTransform()).into(botProfileIv);

        // Repetition topics hide both ask entry points, show the repetition container instead, and
        // retitle the drill label.
        if (topic.getType() == Topic.LingoType.Repetition) {
            drillTv.setText("REPETITION DRILL WITH LINGO");
            lingoAskCt.setVisibility(View.GONE);
            userAskCt.setVisibility(View.GONE);
            repeatCt.setVisibility(View.VISIBLE);
        }

        ((GifDrawable)lingoIv.getDrawable()).setLoopCount(0);
        ((GifDrawable)repeatIv.getDrawable()).setLoopCount(0);

        // Builds "PROVIDED BY <organization>\nLEVEL <level>" from four spans, with the fixed
        // labels in light grey and the values in white. For example, a level string "3" ends the
        // second line with a white "3" after a grey "LEVEL ".
        SpannableString spannableString = new SpannableString("PROVIDED BY ");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DBDBDB")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        botInfoTv.setText(spannableString);
        spannableString = new SpannableString(topic.getOrganization());
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        botInfoTv.append(spannableString);
        spannableString = new SpannableString("\nLEVEL ");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DBDBDB")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        botInfoTv.append(spannableString);
        spannableString = new SpannableString(topic.getLevelString());
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        botInfoTv.append(spannableString);

        UserPref pref = new UserPref(this);
        String profileImg = pref.getProfileImage();
        // Loads the current user's avatar from preferences, cropped to a circle, only if a
        // non-empty URL is stored.
        if (profileImg != null && !profileImg.equals(""))
            Picasso.with(this).load(pref.getProfileImage())
                    .transform(new CircleTransform()).fit().centerCrop().into(profileIv);

        favoriteIv.setImageResource(topic.isFavorite() ? R.mipmap.ic_lingo_favorite_selected : R.mipmap.ic_lingo_favorite_unselected);
        // Owners cannot favorite their own topic, so the icon is made unclickable and dimmed to
        // 0.3. This must run after ButterKnife.bind, because attaching a click listener makes a
        // view clickable again.
        favoriteIv.setClickable(topic.getOwnerId() != new UserPref(this).getUserId());
        favoriteIv.setAlpha(topic.getOwnerId() == new UserPref(this).getUserId() ? 0.3f : 1f);

        reviewCountTv.setText(String.valueOf(topic.getReviewCount()));

        // Applies the topic's stored order mode to the two toggle icons.
        setRandomness();

        activityFromShare = getIntent().getBooleanExtra("fromShare", false);

        // The default result is cancelled. Only the home menu item or a forwarded drill result
        // replaces it.
        setResult(Activity.RESULT_CANCELED);

        // If permission is not granted, a rationale dialog is shown first when the system asks for
        // one; otherwise permission is requested directly. Either way the outcome comes back
        // through onRequestPermissionsResult. If permission is already granted, the code goes
        // straight to the consent check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            }
            else {
                // PERMISSION TO BE ASKED FOR THE FIRST TIME
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
            }
        }
        else {
            checkPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home menu appears only when this screen was opened from sharing.
        if (activityFromShare)
            getMenuInflater().inflate(R.menu.menu_lingo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home returns RESULT_OK so the caller can tell it apart from a back press, which keeps
        // the default RESULT_CANCELED.
        if (id == R.id.ml_home) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Request 2 means the share screen confirmed. A toast is shown, raised 150 dp from the
            // bottom of the screen.
            if (requestCode == 2) {
                Toast toast = new Toast(this);
                View toastView = LayoutInflater.from(this).inflate(R.layout.view_toast, null);
                ((TextView) toastView.findViewById(R.id.vt_textview)).setText("Processing on your Whiteboard.");
                toast.setView(toastView);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, Utils.dpToPx2(this, 150));
                toast.show();
            }
            else if (requestCode == 1) {
                // Request 1 means the review screen returned. data must be non-null and carry an
                // updated "topic", whose review count is shown.
                topic = (Topic) data.getSerializableExtra("topic");
                reviewCountTv.setText(String.valueOf(topic.getReviewCount()));
            }
            else {
                // Any other code, in practice 0 from the drill screens, passes the result up to
                // this screen's caller, with data when present, and then closes.
                if (data == null)
                    setResult(RESULT_CANCELED);
                else
                    setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * The permission request is made only when OK is tapped. Closing the dialog any other way
     * leaves the permission unrequested.
     */
    private void showRequestPermissionRationale(String message, final int requestCode) {
        View dialogLayout = Utils.createInfoDialog(this, message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        Button dialogButton = (Button)dialogLayout.findViewById(R.id.dai_ok_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(LingoBotSelectionActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == AUDIO_PERMISSION_REQUEST_CODE) {
            // A grant moves on to the consent dialog. A denial, or an empty result from an
            // interrupted request, shows a notice whose OK button closes the screen.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPermission();
            else {
                View dialogView = Utils.createInfoDialog(this, "Recording audio will not work without permission");
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(dialogView);
                final AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                Button okBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    private void checkPermission() {
        final UserPref pref = new UserPref(this);
        // Shown on every visit until the user taps OK, which stores acceptance in UserPref. Go
        // Back closes the screen without storing anything.
        if (!pref.getLingoAccepted()) {
            View dialogView = Utils.createInfoDialog(this, "Speech data from this app will be sent to SCHOOOL to help improve answers and its Artifical Intelligence.");
            ((TextView)dialogView.findViewById(R.id.dai_info_textview)).setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            // Not cancelable, so a back press or an outside tap cannot skip the choice.
            dialogBuilder.setCancelable(false);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            Button okBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    pref.setLingoAccepted(true);
                }
            });
            Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
            cancelBtn.setText("Go Back");
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Shows the divider between the two buttons, which is needed here because the cancel
            // button is made visible.
            dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        }
    }

    private void setRandomness() {
        // The active mode is drawn at full opacity and the other at 0.6. For example, isInOrder
        // true gives random 0.6 and in-order 1.0.
        randomIv.setAlpha(topic.isInOrder() ? 0.6f : 1.0f);
        inOrderIv.setAlpha(topic.isInOrder() ? 1.0f : 0.6f);
    }

    @OnClick(R.id.albs_lingo_profile_imageview)
    void onLingoInfoClick() {
        // BotInfoActivity receives only the topic, so the loaded expressions are copied into it
        // first. Before loading finishes, the topic is sent without them.
        if (expressions != null)
            topic.setExpressions(new ArrayList<>(expressions));
        Intent intent = new Intent(this, BotInfoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    @OnClick(R.id.albs_lingo_ask_imageview)
    void onLingoAskClick() {
        if (expressions != null) {
            Intent intent = new Intent(this, LingoAskActivity.class);
            intent.putExtra("topic", topic);
            // The cast requires loadExpressions to have delivered an ArrayList. CLEAR_TOP with
            // SINGLE_TOP reuses an existing drill instance in the task instead of stacking a new
            // one. Request code 0 sends the drill's result to the forwarding branch of
            // onActivityResult.
            intent.putExtra("expressions", (ArrayList<Expression>) expressions);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.albs_profile_imageview)
    void onUserAskClick() {
        if (expressions != null) {
            Intent intent = new Intent(this, LingoUserAskActivity.class);
            intent.putExtra("topic", topic);
            // Works the same way as the lingo ask drill, but opens the screen where the user asks.
            intent.putExtra("expressions", (ArrayList<Expression>) expressions);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.albs_lingo_repeat_imageview)
    void onRepeatClick() {
        if (expressions != null) {
            Intent intent = new Intent(this, LingoRepetitionActivity.class);
            intent.putExtra("topic", topic);
            // Works the same way as the other drills, but opens the repetition drill.
            intent.putExtra("expressions", (ArrayList<Expression>) expressions);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.albs_archive_overlay)
    void onEditArchive() {
        // Builds a fresh local list rather than using the loaded field, so the editor always
        // receives exactly one new Expression with its answers cleared.
        ArrayList<Expression> expressions = new ArrayList<>();
        if (expressions.size() == 0) {
            expressions.add(new Expression());
            expressions.get(0).getAnswers().clear();
        }
        topic.setExpressions(new ArrayList<>(expressions));
        Intent intent = new Intent(this, AddRepetitionActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("topic", topic);
        startActivity(intent);
        // This screen closes after starting the editor, so leaving the editor does not return
        // here.
        finish();
    }

    @OnClick(R.id.albs_favorite_imageview)
    void onFavoriteClick() {
        // Requests the opposite of the current state. After the callback the icon is re-read from
        // topic, so it shows whatever setFavorite stored. A network error or an unprocessed
        // request leaves the icon unchanged.
        topic.setFavorite(this, !topic.isFavorite(), new Topic.OnTopicProcessListener() {
            @Override
            public void onDone(boolean processed, boolean networkError) {
                if (networkError)
                    showNetworkError();
                else {
                    hideNetworkError();
                    if (processed) {
                        favoriteIv.setImageResource(topic.isFavorite() ? R.mipmap.ic_lingo_favorite_selected : R.mipmap.ic_lingo_favorite_unselected);
                        // The confirmation toast appears only when the topic has just become a
                        // favorite, not when it is removed.
                        if (topic.isFavorite()) {
                            Toast toast = new Toast(LingoBotSelectionActivity.this);
                            View toastView = LayoutInflater.from(LingoBotSelectionActivity.this).inflate(R.layout.view_toast, null);
                            ((TextView) toastView.findViewById(R.id.vt_textview)).setText("It is saved in your My Bots and Favorites list.");
                            toast.setView(toastView);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    @OnClick(R.id.albs_info_textview)
    void onProvidorClick() {
        Intent intent = new Intent(this, MeActivity.class);
        // Opens the profile of the topic's owner, identified by the "user_id" extra.
        intent.putExtra("user_id", topic.getOwnerId());
        startActivity(intent);
    }

    @OnClick(R.id.albs_review_imageview)
    void onReviewClick() {
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("topic", topic);
        // Request code 1: a successful result replaces topic and refreshes the review count.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.albs_share_imageview)
    void onShareClick() {
        Intent intent = new Intent(this, ShareAddDetailActivity.class);
        intent.putExtra("sharingTopic", topic);
        intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
        intent.putExtra("type", Constants.ShareAddType.ADD);
        // Request code 2: a successful result shows the whiteboard toast.
        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.albs_random_imageview)
    void onRandomClick() {
        // Changes only the topic and the icons. The chosen mode goes with the topic in the intents
        // of later drills.
        topic.setInOrder(false);
        setRandomness();
    }

    @OnClick(R.id.albs_in_order_imageview)
    void onInOrderClick() {
        // Same as onRandomClick but selects in-order, which sets the in-order icon to full
        // opacity.
        topic.setInOrder(true);
        setRandomness();
    }
}
