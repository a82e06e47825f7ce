/*
 * Shows one study flow, taken from the launching intent, as three swipeable pages (glass, notebook
 * and lingo fragments) inside a card, with buttons to edit, unshare or remove, rate, share,
 * comment and dismiss. onCreate builds the three fragments from the flow and opens the middle
 * page. onResume starts loading when the flow is not fully loaded: loadMetaData leads to setData,
 * which leads to loadGlassSentences, each step starting from the previous step's callback and
 * pushing the new data into the fragments. loadingProgressDialog is non-null while that load is
 * showing. Results from the screens started here mark the flow as not loaded, so the next onResume
 * reloads it.
 */
package com.wellanex.onthego.studyflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.studyflow.create.CreateRepetitionActivity;
import com.wellanex.onthego.studyflow.create.EditDetailActivity;
import com.wellanex.onthego.studyflow.fragment.GlassFragment;
import com.wellanex.onthego.studyflow.fragment.LingoFragment;
import com.wellanex.onthego.studyflow.fragment.NotebookFragment;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StudyflowContentActivity extends BaseActivity {

    @Bind(R.id.asc_background_imageview)
    ImageView backgroundIv;
    @Bind(R.id.asc_main_cardview)
    CardView mainCv;
    @Bind(R.id.asc_main_viewpager)
    ViewPager mainVp;
    @Bind(R.id.asc_archive_overlay)
    RelativeLayout archiveOverlay;
    @Bind(R.id.asc_edit_archive_textview)
    TextView overlayEditArchiveTv;
    @Bind(R.id.asc_title_textview)
    TextView overlayTitleTv;
    @Bind(R.id.asc_media_container)
    LinearLayout mediaCt;
    @Bind(R.id.asc_action_imageview)
    ImageView actionIv;

    /**
     * These three images are dimmed and disabled together for daily archive flows; their order
     * matches the ids listed.
     */
    @Bind({R.id.asc_rate_imageview, R.id.asc_share_imageview, R.id.asc_comment_imageview})
    ImageView[] archiveDisableIvs;

    /**
     * Read from the "flow" extra in onCreate, and replaced by the flow returned from request 0
     * when that screen ends with result code 1.
     */
    private Studyflow flow;
    private FragmentAdapter mAdapter;
    /**
     * Non-null from loadMetaData until sentences load successfully; onBackPressed relies on this
     * to decide whether to finish directly.
     */
    private ProgressDialog loadingProgressDialog;
    /**
     * The fragments are created once and handed out by FragmentAdapter, and they are kept as
     * fields so that load callbacks can push fresh data into them.
     */
    private GlassFragment glassFragment;
    private NotebookFragment notebookFragment;
    private LingoFragment lingoFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_studyflow_content);
        // Must follow setContentView so that the binder finds the ids in the inflated layout.
        ButterKnife.bind(this);

        overlayEditArchiveTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
        overlayTitleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));

        // The intent must carry a Studyflow under "flow"; the code dereferences it right away
        // without a check.
        flow = getIntent().getParcelableExtra("flow");
        // For a daily archive, rate, share and comment are shown at 30% opacity and cannot be
        // clicked.
        if (flow.isDailyArchive()){
            for (ImageView iv : archiveDisableIvs){
                iv.setAlpha(0.3f);
                iv.setEnabled(false);
            }
        }

        glassFragment = new GlassFragment();
        glassFragment.setPad(flow.getPad());

        notebookFragment = new NotebookFragment(flow.getNotebook());
        notebookFragment.setNotebook(flow.getNotebook());
        notebookFragment.setFlow(flow);

        // The background image is set here only if the notebook fragment already has its image
        // view; otherwise setPrimaryItem fills it when page 1 becomes current.
        if (notebookFragment.getBackgroundIv() != null) {
            notebookFragment.setBackgroundImage(flow.getProfileImage());
        }

        lingoFragment = new LingoFragment();
        lingoFragment.setTopic(flow.getLingo());

        // Posted so that it runs after layout, when the decor view has a real width. Example: a
        // 1080 px wide window gives 0.015 × 1080 = 16.2, cast to 16 px on each side.
        mainCv.post(new Runnable() {
            @Override
            public void run() {
                int margin = (int) (0.015f * getWindow().getDecorView().getWidth());

                // This cast requires the card's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainCv.getLayoutParams();
                lp.leftMargin = margin;
                lp.rightMargin = margin;

                mainCv.setLayoutParams(lp);
            }
        });

        // With three pages and a limit of 3, all three fragments stay attached whichever page is
        // shown, so the callbacks can update any of them. Item 1, the notebook page, is shown
        // first.
        mainVp.setOffscreenPageLimit(3);
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mainVp.setAdapter(mAdapter);
        mainVp.setCurrentItem(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are 0 for the edit screens from onActionClick, 1 for AddMySentenceActivity
        // from the overlay and 2 for sharing. RESULT_OK is -1, so the check for result code 1 on
        // request 0 is a separate case from request 0 with RESULT_OK, which closes this screen.
        if (requestCode == 0 && resultCode == 1){
            flow = data.getParcelableExtra("flow");
            flow.setAllLoaded(false);
        }
        else if (requestCode == 1 && resultCode == RESULT_OK){
            // Only the loaded flag is reset; onResume, which follows onActivityResult, then
            // reloads the data.
            flow.setAllLoaded(false);
        }
        else if (requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
        else if (requestCode == 2 && resultCode == RESULT_OK){
            // A successful share passes RESULT_OK to the screen that opened this one and then
            // closes it.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // This runs on every resume, so a flag reset in onActivityResult triggers a full reload
        // here.
        if (!flow.isAllLoaded()) {
            loadMetaData();
        }
        else{
            // When everything is loaded, only the lingo page is refreshed, using the sentences
            // already held by the flow.
            lingoFragment.setExpressions(flow.getSentences());
        }
    }

    @Override
    public void onBackPressed(){
        // While a load dialog is up, back dismisses it and closes the screen instead of the
        // default back handling.
        if (loadingProgressDialog != null){
            loadingProgressDialog.dismiss();
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    private void loadMetaData() {
        // The callbacks hold the activity only weakly, so a pending load does not keep a finished
        // activity alive; each use goes through get().
        final WeakReference<StudyflowContentActivity> activityRef = new WeakReference<>(this);

        loadingProgressDialog = new ProgressDialog(this, R.style.DialogTheme);
        loadingProgressDialog.show();
        // The transparent background and zero dim leave only the GIF visible over the content.
        loadingProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingProgressDialog.getWindow().setDimAmount(0.0f);

        GifImageView iv = new GifImageView(this);
        iv.setImageResource(R.drawable.studyflow_done);

        // ImageView honors maxWidth and maxHeight only with adjustViewBounds set, which keeps the
        // GIF at 40 dp or less.
        iv.setMaxWidth(Utils.dpToPx2(this, 40));
        iv.setMaxHeight(Utils.dpToPx2(this, 40));
        iv.setAdjustViewBounds(true);

        loadingProgressDialog.setContentView(iv);
        // Cancelling the dialog, for example with back while it has focus, closes the activity
        // instead of leaving a half-loaded screen.
        loadingProgressDialog.setCancelable(true);
        loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) dialog.dismiss();
                activityRef.get().finish();
            }
        });

        // Without metadata, it is fetched first and setData runs in the callback whatever the
        // network result, after the error banner is shown or hidden. With metadata, setData runs
        // at once.
        if (!flow.isMetadataAvailable()) {
            flow.loadMetaData(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(final boolean done, boolean networkError) {
                    if (networkError) {
                        activityRef.get().showNetworkError();
                    }
                    else{
                        activityRef.get().hideNetworkError();
                    }

                    activityRef.get().setData();
                }
            });
        }
        else{
            setData();
        }
    }

    private void setData(){
        // The checks run in this order, so an own flow shows edit even if it is also shared or
        // added; if none matches, the icon from the layout stays.
        if (flow.isMyFlow(this)) actionIv.setImageResource(R.mipmap.ic_studyflow_edit);
        else if (flow.isSharedToMe(this)) actionIv.setImageResource(R.mipmap.ic_studyflow_shared);
        else if (flow.isAdded()) actionIv.setImageResource(R.mipmap.ic_studyflow_remove);

        // Sentences still need loading. On completion, an empty result shows the archive overlay,
        // moves to page 2 and disables the pager. A non-empty result refreshes all three
        // fragments, hides the overlay, clears the dialog field and starts the glass sentence
        // load.
        if (!flow.isAllLoaded()) {
            final WeakReference<StudyflowContentActivity> activityRef = new WeakReference<>(this);
            flow.loadSentence(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(boolean done, boolean networkError) {
                    if (networkError) {
                        showNetworkError();
                    }
                    else{
                        hideNetworkError();
                    }

                    // In this branch loadingProgressDialog is dismissed but not set to null, so a
                    // later back press still takes the dismiss-and-finish path.
                    if (activityRef.get().flow.getSentences().size() == 0) {
                        if (activityRef.get().loadingProgressDialog != null) {
                            activityRef.get().loadingProgressDialog.dismiss();
                        }

                        activityRef.get().archiveOverlay.setVisibility(View.VISIBLE);
                        activityRef.get().mainVp.setCurrentItem(2);
                        activityRef.get().mainVp.setEnabled(false);
                    }
                    else {
                        // The lingo page receives the lingo topic's expressions, while the flow's
                        // notebook and pad go to the other two fragments.
                        activityRef.get().lingoFragment.setExpressions(activityRef.get().flow.getLingo().getExpressions());
                        activityRef.get().glassFragment.setPad(activityRef.get().flow.getPad());
                        activityRef.get().notebookFragment.setFlow(activityRef.get().flow);
                        activityRef.get().notebookFragment.setNotebook(activityRef.get().flow.getNotebook());
                        activityRef.get().notebookFragment.sentenceLoaded();
                        activityRef.get().mainVp.setEnabled(true);
                        activityRef.get().archiveOverlay.setVisibility(View.GONE);
                        if (activityRef.get().loadingProgressDialog != null) {
                            activityRef.get().loadingProgressDialog.dismiss();
                        }
                        activityRef.get().loadingProgressDialog = null;
                        activityRef.get().loadGlassSentences();
                    }

                    // A 100 ms vibration follows both the empty and the non-empty outcome; any
                    // failure to get or use the vibrator is caught and logged.
                    try {
                        Vibrator v = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            // No network here: the flow's own sentences are copied into its lingo topic and the
            // fragments, and a shorter 50 ms vibration marks completion.
            flow.getLingo().setExpressions(flow.getSentences());
            lingoFragment.setExpressions(flow.getSentences());
            glassFragment.setPad(flow.getPad());

            if (loadingProgressDialog != null) loadingProgressDialog.dismiss();
            loadingProgressDialog = null;

            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the glass page only when the load reports done; a failed load leaves the pad as it
     * was and shows no error.
     */
    private void loadGlassSentences(){
        final WeakReference<StudyflowContentActivity> activityRef = new WeakReference<>(this);
        flow.loadGlassSentences(this, new Studyflow.StudyflowProcessListener() {
            @Override
            public void onDone(boolean done, boolean networkError) {
                if (done){
                    activityRef.get().glassFragment.setPad(activityRef.get().flow.getPad());
                }
            }
        });
    }

    /**
     * Loads all notebook sentences and then copies the female and male file URLs onto each glass
     * note whose text equals a sentence's original. The first match wins, and a note without a
     * match keeps its URLs. The dialog is dismissed whether or not the load failed.
     */
    private void loadNotebookSentences(final ProgressDialog dialog){
        final WeakReference<StudyflowContentActivity> activityRef = new WeakReference<>(this);

        flow.getNotebook().loadAllSentences(this, new MySentence.MySentenceLoadDone() {
            @Override
            public void onDone(ArrayList<MySentence> sentences, boolean error) {
                if (error) {
                    activityRef.get().showNetworkError();
                } else {
                    activityRef.get().hideNetworkError();
                    if (sentences != null){
                        activityRef.get().flow.getNotebook().setSentences(sentences);
                        activityRef.get().notebookFragment.sentenceLoaded();

                        for (GlassNote note : activityRef.get().flow.getPad().getNotes()){
                            MySentence noteSentence = null;
                            for (MySentence s : activityRef.get().flow.getNotebook().getSentences()){
                                if (s.getOriginal().equals(note.getNote())){
                                    noteSentence = s;
                                    break;
                                }
                            }

                            if (noteSentence != null){
                                note.setFemaleFileUrl(noteSentence.getFemaleFileUrl());
                                note.setMaleFileUrl(noteSentence.getMaleFileUrl());
                            }
                        }
                    }
                }

                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Dims the media container to 30% and disables it together with its direct children; nested
     * descendants are not touched. stopMedia restores full opacity and enables them again.
     */
    public void startMedia(){
        mediaCt.setAlpha(0.3f);
        mediaCt.setEnabled(false);
        for (int i = 0; i < mediaCt.getChildCount(); i++){
            mediaCt.getChildAt(i).setEnabled(false);
        }
    }

    public void stopMedia(){
        mediaCt.setAlpha(1f);
        mediaCt.setEnabled(true);
        for (int i = 0; i < mediaCt.getChildCount(); i++){
            mediaCt.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Opens the sentence editor with empty text for this flow's notebook; a RESULT_OK on request 1
     * marks the flow for reload.
     */
    @OnClick(R.id.asc_archive_overlay)
    void onOverlayClick(){
        Intent intent = new Intent(this, AddMySentenceActivity.class);
        intent.putExtra("original", "");
        intent.putExtra("translated", "");
        intent.putExtra("fromNotebook", true);
        intent.putExtra("notebook", flow.getNotebook().getId());

        startActivityForResult(intent, 1);
    }

    /**
     * Three cases: an own flow opens an edit screen, a flow shared to this user asks to unshare,
     * and any other flow asks to remove. Each network step finishes the screen only on success.
     */
    @OnClick(R.id.asc_action_imageview)
    void onActionClick(){
        final WeakReference<StudyflowContentActivity> activityRef = new WeakReference<>(this);
        if (flow.isMyFlow(this)){
            // Daily archives are edited through CreateRepetitionActivity and other flows through
            // EditDetailActivity; both use request 0.
            if (flow.isDailyArchive()){
                Intent intent = new Intent(this, CreateRepetitionActivity.class);
                intent.putExtra("flow", flow);
                startActivityForResult(intent, 0);
            }
            else {
                Intent intent = new Intent(this, EditDetailActivity.class);
                intent.putExtra("flow", flow);
                startActivityForResult(intent, 0);
            }
        }
        else if (flow.isSharedToMe(this)){
            // If the logged-in user's id appears among the shared users, the flow was shared to
            // them directly; otherwise it reached them through a class.
            int loginId = new UserPref(this).getUserId();

            boolean isUserShared = false;
            for (User u : flow.getSharedUsers()){
                if (u.getId() == loginId){
                    isUserShared = true;
                    break;
                }
            }

            if (isUserShared){
                SpannableString str = new SpannableString(String.format("Unshare this flow?\n\nShared by %s", flow.getUsername()));
                // "Unshare this flow?" is 18 characters long. Indices 0..18 cover it with the
                // question mark, and the rest is regular at 80% size.
                str.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new TypefaceSpan("MuliRegular.ttf"), 18, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.8f), 18, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                View view = Utils.createInfoDialog(this, str);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.show();

                // The cancel button is hidden in the info dialog until it is shown here.
                final Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
                cancelButton.setText("No");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                okButton.setText("Unshare");
                okButton.setTextColor(Color.parseColor("#FFFF1600"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(StudyflowContentActivity.this);
                        // The delete request carries the parameters from Macros.createParams; the
                        // screen closes only when the second element of the parsed result code is
                        // "00", and any other code leaves it open.
                        client.delete("https://service.example:5000/study_flow/share/" + activityRef.get().flow.getId(), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                activityRef.get().showNetworkError();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                activityRef.get().hideNetworkError();

                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    activityRef.get().finish();
                                }
                            }
                        });
                    }
                });
            }
            else{
                // Takes the first class among the flow's shared classes that is also in the local
                // class cache; contains depends on OTGClass.equals.
                ArrayList<OTGClass> allClasses = flow.getSharedClasses();
                ArrayList<OTGClass> cachedClasses = new ClassCacheManager(this).getallCachedClasses();

                OTGClass targetClass = null;
                for (OTGClass c : allClasses){
                    if (cachedClasses.contains(c)){
                        targetClass = c;
                        break;
                    }
                }

                // Same layout as the direct case, with the class name added after the sharer; the
                // bold span still covers only the first 18 characters.
                SpannableString str = new SpannableString(String.format("Unshare this flow?\n\nShared by %s via CLASS, %s", flow.getUsername(), targetClass.getName()));
                str.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new TypefaceSpan("MuliRegular.ttf"), 18, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.8f), 18, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                View view = Utils.createInfoDialog(this, str);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.show();

                final Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
                cancelButton.setText("No");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                okButton.setText("Unshare");
                okButton.setTextColor(Color.parseColor("#FFFF1600"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(StudyflowContentActivity.this);
                        client.delete("https://service.example:5000/study_flow/share/" + activityRef.get().flow.getId(), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                activityRef.get().showNetworkError();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                activityRef.get().hideNetworkError();

                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    activityRef.get().finish();
                                }
                            }
                        });
                    }
                });
            }
        }
        else{
            // For a flow that is neither own nor shared, removal is confirmed first; a network
            // error keeps the screen open and shows the banner, and any other result closes it.
            final View view = Utils.createInfoDialog(this, "Are you sure to remove?");

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            dialog.show();

            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
            okButton.setText("Yes, remove");
            okButton.setTextColor(Color.parseColor("#FFFF1600"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    activityRef.get().flow.remove(StudyflowContentActivity.this, new Studyflow.StudyflowProcessListener() {
                        @Override
                        public void onDone(boolean done, boolean networkError) {
                            if (networkError){
                                activityRef.get().showNetworkError();
                            }
                            else{
                                activityRef.get().hideNetworkError();
                                activityRef.get().finish();
                            }
                        }
                    });
                }
            });

            Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText("No");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other cancel handlers, this one calls dismiss without a null
                    // check.
                    dialog.dismiss();
                }
            });
        }
    }

    @OnClick(R.id.asc_rate_imageview)
    void onRateClick(){
        // The bar is built in code with a step of 1 so that only whole values are chosen; the int
        // cast drops the fraction of the stored rate, so 3.7 shows as 3.
        final MaterialRatingBar ratingBar = new MaterialRatingBar(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx2(this, 40));
        lp.bottomMargin = Utils.dpToPx2(this, 8);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        ratingBar.setLayoutParams(lp);
        ratingBar.setStepSize(1f);
        ratingBar.setProgress((int) flow.getRate());

        final View view = Utils.createInfoDialog(this, "Rate This StudyFlow");
        ((LinearLayout) view).addView(ratingBar, 1);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }

                // The chosen progress is sent through setRate, and its empty listener means
                // nothing on screen reacts to success or failure.
                int rate = ratingBar.getProgress();
                flow.setRate(StudyflowContentActivity.this, rate, new Studyflow.StudyflowProcessListener() {
                    @Override
                    public void onDone(boolean done, boolean networkError) {
                    }
                });
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    @OnClick(R.id.asc_share_imageview)
    void onShareClick(){
        // Request 2: a RESULT_OK from the share screen is passed back to the opener and closes
        // this screen in onActivityResult.
        Intent intent = new Intent(this, ShareAddDetailActivity.class);
        intent.putExtra("sharingFlow", flow);
        intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
        intent.putExtra("type", Constants.ShareAddType.ADD);
        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.asc_comment_imageview)
    void onCommentClick(){
        // Started without a request code, so no result comes back from the comment screen.
        Intent intent = new Intent(this, StudyflowCommentActivity.class);
        intent.putExtra("flow", flow);
        startActivity(intent);
    }

    @OnClick(R.id.asc_dismiss_imageview)
    void onDismissClick(){
        finish();
    }

    /**
     * Position 0 is the glass page, 1 the notebook page and every other position the lingo page.
     * getItem returns the instances built in onCreate instead of new ones.
     */
    class FragmentAdapter extends FragmentPagerAdapter{

        public FragmentAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0){
                return glassFragment;
            }
            else if (position == 1){
                return notebookFragment;
            }
            else{
                return lingoFragment;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position == 0){
                backgroundIv.setImageResource(R.mipmap.ic_studyflow_background);
                backgroundIv.setBackgroundColor(Color.TRANSPARENT);
                notebookFragment.hideInitialOverlay();
                glassFragment.showInitialAlert();

                // Any exception from reaching the notebook tutorial container is caught and
                // logged, so the page switch still completes.
                try{
                    notebookFragment.getTutorialCt().setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if (position == 1){
                backgroundIv.setImageBitmap(null);
                backgroundIv.setBackgroundColor(Color.parseColor("#FF47647D"));
                notebookFragment.showInitialAlert();

                ImageView iv = notebookFragment.getBackgroundIv();
                // Loads the profile image only when the notebook image view exists and is still
                // empty, which covers the case skipped in onCreate.
                if (iv != null && iv.getDrawable() == null){
                    notebookFragment.setBackgroundImage(flow.getProfileImage());
                }

                try{
                    glassFragment.getTutorialCt().setVisibility(View.GONE);
                    lingoFragment.getTutorialCt().setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                backgroundIv.setImageBitmap(null);
                notebookFragment.hideInitialOverlay();
                backgroundIv.setBackgroundColor(Color.parseColor("#FF0DAAE8"));
                lingoFragment.showInitialAlert();

                try{
                    notebookFragment.getTutorialCt().setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the branches in getItem and setPrimaryItem.
            return 3;
        }
    }

}
