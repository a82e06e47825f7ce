/*
 * Shows one class's home screen as a sectioned list: a header row with the class profile and
 * membership controls, then a paged feed of the class's posts. onResume starts loading through
 * loadDetail, loadPosts and loadStudyflow, whose callbacks fill the shared fields otgClass, shares
 * and flows and then refresh ClassDetailAdapter or FlowAdapter. Share upload callbacks insert or
 * drop a pending post, while a 100 ms loop moves its progress bar. Post audio plays through
 * AudioPlayService and is steered by broadcasts; the playing row's views are held in activity
 * fields until stopPlayingAudio clears them.
 */
package com.wellanex.onthego.otg_class;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.devbrackets.android.exomedia.core.video.ResizingTextureView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.exoplayer.MediaFormat;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowBioActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.studyflow.create.CreateStudyflowInfoActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.VideoSizePref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.YoutubeTitleRetriever;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkMovement;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registered as a Share upload listener in onCreate and removed in onDestroy, so uploaingShare and
 * onUploadingDone reach this screen only while it exists. Request code 0 is shared by the edit
 * menu and the members screen; INTENT_YOUTUBE_PLAYER marks returns from the full-screen YouTube
 * player.
 */
public class ClassDetailActivity extends BaseActivity implements Share.ShareUploadingListener {
    @Bind(R.id.acd_main_list)               ListView mainList;
    /**
     * Two-section adapter: section 0 holds the class header, section 1 holds one row per entry of
     * shares.
     */
    private ClassDetailAdapter mAdapter;
    private OTGClass otgClass;
    /**
     * True from playAudioService's registerReceiver until stopPlayingAudio unregisters, so the
     * receiver is unregistered at most once per registration.
     */
    private boolean mBroadcastIsRegistered;
    /**
     * Together with boolMusicPaused this is the playback state read by onSoundButtonPressed: both
     * false means idle, playing without paused means audio runs, and both true means paused.
     * stopPlayingAudio resets both to false.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Rebuilt on every sound-button press with the share's sound path; stopPlayingAudio passes the
     * last one to stopService.
     */
    private Intent mServiceIntent;
    /**
     * Spinner of the row whose audio is loading. playAudioService shows it, and the first progress
     * broadcast or a stop hides it. It is set to null for photo-overlay playback, which has no
     * spinner.
     */
    private ProgressBar mSeekBarProgressBar;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    /**
     * Track length in milliseconds from the last progress broadcast, used as the seek bar maximum.
     */
    private int mSeekMax;

    /**
     * Views of the sound-bar row currently playing. Only one of mPlayBut and mSpictIv drives
     * playback at a time; onSoundButtonPressed and stopPlayingAudio check mPlayBut first.
     */
    private ImageView mPlayBut;
    private ProgressBar mSeekbar;

    /**
     * Play icon drawn over the photo of a post that has both sound and photos; non-null while such
     * a post is the playing one.
     */
    private ImageView mSpictIv;

    /**
     * Study flows of this class, replaced wholesale by loadStudyflow and read by FlowAdapter.
     */
    private ArrayList<Studyflow> flows = new ArrayList<>();
    private FlowAdapter flowAdapter = new FlowAdapter();
    /**
     * Request code for YoutubePlayerActivity; onActivityResult uses it to copy the returned
     * playback time back onto the matching share.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    /**
     * Set before opening the YouTube player so the next onResume skips loadDetail and the feed
     * keeps its position; onResume clears it again.
     */
    public boolean disappearingForPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        setTitle("Class Home");

        // Binds mainList from the layout; this must run before mainList.setAdapter below.
        ButterKnife.bind(this);

        // The class arrives serialized under the "class" extra; when it is missing, onResume
        // finishes the activity before anything reads it.
        otgClass = (OTGClass) getIntent().getSerializableExtra("class");

        // shares must exist before the adapter is attached, because getNumRows and getView read it
        // as soon as the list lays out.
        shares = new ArrayList<>();
        mAdapter = new ClassDetailAdapter();
        mainList.setAdapter(mAdapter);

        // From here on Share reports upload start and end to uploaingShare and onUploadingDone.
        Share.addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards every later use of otgClass; with no class there is nothing to show.
        if (otgClass == null) {
            finish();
            return;
        }

        // Reloads detail and posts on each return to the screen, except right after the YouTube
        // player, where onYoutubeOverlayClick set the flag.
        if (!disappearingForPhoto) loadDetail();
        disappearingForPhoto = false;

        // The study flow strip exists only in the member header, so flows are fetched only for
        // owners and members.
        if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner || otgClass.getStatus() == OTGClass.ClassOwningStatus.Member)
            loadStudyflow();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops upload callbacks from reaching this finished screen and ends any post audio along
        // with its receiver.
        Share.removeCallback(this);
        stopPlayingAudio();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is shown only to the owner; loadDetail calls supportInvalidateOptionsMenu
        // so this runs again once the status is known from the server.
        if (otgClass != null && otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
            getMenuInflater().inflate(R.menu.menu_class_detail, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mcd_edit) {
            // The edit screen returns through onActivityResult with request code 0, carrying
            // either an updated class or result code 1.
            Intent intent = new Intent(this, ClassEditActivity.class);
            intent.putExtra("class", otgClass);
            startActivityForResult(intent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the edit menu and from the members screen of
        // MemberClassDetailHolder.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK carries the changed class, which replaces the current one; it is
                // cached again only when the user still owns or belongs to it.
                otgClass = (OTGClass) data.getSerializableExtra("class");
                if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner || otgClass.getStatus() == OTGClass.ClassOwningStatus.Member)
                    new ClassCacheManager(this).storeClass(otgClass);

                mAdapter.notifyDataSetChanged();
            }
            else if (resultCode == 1) {
                // Result code 1 is handed on unchanged to whoever opened this screen, and this
                // screen closes.
                setResult(1, data);

                finish();
            }

        }
        else if (requestCode == INTENT_YOUTUBE_PLAYER) {
            // The player returns the share and its stop time in seconds. The matching row takes
            // that time and the last-used inline player is cued there, so both pick up where
            // full-screen playback stopped.
            if (resultCode == RESULT_OK) {
                Share share = data.getParcelableExtra("share");
                float seconds = data.getFloatExtra("time", 0);
                // Matching uses Share.equals, since the returned share is a parcelled object
                // rather than the list's own instance.
                for (Object object : shares) {
                    if (object instanceof Share) {
                        Share cmp = (Share) object;
                        if (cmp.equals(share)) {
                            cmp.setCurrentYoutubeTime(seconds);
                            if (recentlyPlayedYoutubePlayer != null) {
                                recentlyPlayedYoutubePlayer.cueVideo(cmp.getYoutubeId(), seconds);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches class detail when otgClass lacks it and otherwise reuses it; both paths end in
     * loadPosts with offset 0, so the feed is rebuilt from the top.
     */
    private void loadDetail() {
        if (!otgClass.isDataAvailable()) {
            otgClass.loadDetail(this, new OTGClass.ClassProccessListener() {
                @Override
                public void onDone(boolean success, boolean networkError) {
                    // A network error shows the shared error banner and leaves the header and feed
                    // as they were.
                    if (networkError) {
                        showNetworkError();
                    }
                    else {
                        hideNetworkError();

                        if (success) {
                            // Order matters: the deletion notice and the options menu need the
                            // status just loaded, and the result intent lets the caller pick up
                            // the refreshed class even if the user leaves at once.
                            alertDeletion();
                            supportInvalidateOptionsMenu();

                            Intent intent = new Intent();
                            intent.putExtra("class", otgClass);
                            setResult(RESULT_OK, intent);

                            mAdapter.notifyDataSetChanged();

                            // Resets paging before the first page load; allLoaded goes true again
                            // only when a page comes back empty.
                            allLoaded = false;
                            loadPosts(0,0);
                        }
                    }
                }
            });
        } else {
            // Detail is already present, so only posts are reloaded, asking for as many as are now
            // shown so the list keeps its length. Example: with 40 posts loaded, this asks for
            // offset 0 and limit 40.
            allLoaded = false;

            alertDeletion();
            loadPosts(0, shares.size());
        }
    }

    /**
     * Shows a one-off dialog while the class is being deleted. The text depends on the status, and
     * viewers who are neither owner nor member see nothing.
     */
    private void alertDeletion() {
        if (otgClass.isDeleting()) {
            String message = null;
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
                // Days left are the millisecond gap divided down to whole days, truncated toward
                // zero. Example: a deletion date 2.5 days away is 216,000,000 ms, which becomes 2.
                message = String.format("This class is scheduled to be deleted in %d days and when the process is completed, the class itself is removed but the posts written by members will remain on each member’s Me Tab post board.\n\nPlease notifiy your members to export their Study Notes as it will be removed when the process is completed.\n\nYou can always undo this class deletion before the process is completed.",
                        (int)((otgClass.getDeletionDate().getTime() - new Date().getTime())/1000/60/60/24));
            }
            else if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Member) {
                // Members see the deletion date in yyyy-MM-dd form instead of a day count.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                message = String.format("This class is scheduled to be deleted on %s, and when the process is completed, the class itself is removed but the posts written by members will remain on each member’s Me Tab post board.\n\nPlease export your Study Notes as it will be removed when the process is completed.",
                        formatter.format(otgClass.getDeletionDate()));
            }
            else return;


            // Builds the shared info dialog layout and enlarges its text to 16 sp for this longer
            // message.
            View view = Utils.createInfoDialog(this, message);
            TextView infoTv = (TextView) view.findViewById(R.id.dai_info_textview);
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            dialog.show();

            // The OK button is looked up after show() and only dismisses; no cancel button is made
            // visible here.
            Button button = (Button)view.findViewById(R.id.dai_ok_button);
            button.setText("Ok, I got it");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /// Posts
    /////////////////////////////////////////////////////////////////////////////////////////////
    private boolean allLoaded;
    /**
     * True while a follow-up page (offset above 0) is in flight; getView checks it so that binding
     * the last row again does not request the same page twice.
     */
    private boolean loadingPage;

    //Adapter Data
    private ArrayList<Share> shares;
    /**
     * Requests posts through otgClass. Offset 0 rebuilds shares, and any other offset appends.
     * Example: offset 20 with limit 20 adds the next 20 posts after the 20 already shown.
     */
    private void loadPosts(int offset, int limit) {
        final int start = offset;
        otgClass.loadPosts(this, offset, limit, new Share.ShareLoadListener() {
            @Override
            public void onDone(ArrayList<Share> shs, boolean networkError) {
                // Only page requests reset loadingPage, since only getView's paging sets it.
                if (start != 0) loadingPage = false;
                if (networkError) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();

                    if (shs != null) {
                        // A rebuild keeps a still-uploading post on top and drops the server copy
                        // of the post it is editing, so the edited post is not shown twice.
                        // Example: while an edit of post 57 uploads, post 57 from the server is
                        // skipped.
                        if (start == 0) {
                            ArrayList<Share> arr = new ArrayList<>();
                            if (uploadingShare != null) arr.add(uploadingShare);

                            int editId = uploadingShare != null ? uploadingShare.getEdittingShareId() : 0;
                            for (Share sh : shs) {
                                if (editId != 0 && sh.getShareId() == editId) continue;

                                arr.add(sh);
                            }
                            shares = arr;
                        } else {
                            // An appended page is added as it is; rows already present are not
                            // checked for duplicates.
                            shares.addAll(shs);
                        }
                        // An empty page marks the feed as fully loaded and stops further paging
                        // from getView.
                        allLoaded = shs.size() == 0;

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Progress bar of the row showing the pending upload; setShare assigns it when that row is
     * bound.
     */
    private ProgressBar uploadingProgressbar;
    /**
     * The post currently uploading, or null; it is the share with id -1 placed at the top of
     * shares.
     */
    private Share uploadingShare;

    /**
     * Replaces flows with the class's study flows; a null list without a network error leaves the
     * old flows shown.
     */
    private void loadStudyflow() {
        Studyflow.loadFlowsForClass(this, otgClass.getId(), new Studyflow.StudyflowSearched() {
            @Override
            public void onLoaded(ArrayList<Studyflow> flows_, boolean networkError) {
                if (networkError) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();

                    if (flows_ != null) {
                        flows = flows_;

                        flowAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Called by Share when an upload starts. The pending post goes to the top once, and if it
     * edits an existing post, that post's row is removed so only the pending copy is visible. Then
     * the progress loop starts.
     */
    @Override
    public void uploaingShare(Share share) {
        uploadingShare = share;
        // contains relies on Share.equals, so a repeat call for the same upload does not add a
        // second row.
        boolean contains = shares.contains(share);
        if (!contains) {
            shares.add(0, share);

            if (share.getShareId() == -1) {
                int edittingId = share.getEdittingShareId();
                if (edittingId != 0) {
                    for (Object object : shares) {
                        // Exact class comparison, so only plain Share objects are matched against
                        // the edited id.
                        if (object.getClass() == Share.class) {
                            Share cmp = (Share)object;
                            if (cmp.getShareId() == edittingId) {
                                shares.remove(cmp);
                                break;
                            }
                        }
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        updateUploadingProgress();
    }

    @Override
    public void onUploadingDone(boolean success, Constants.ShareAddType type) {
        // The pending row is removed in both outcomes; on success the server copy arrives with the
        // reload.
        shares.remove(uploadingShare);
        uploadingShare = null;
        mAdapter.notifyDataSetChanged();

        if (success) {
            // The reload waits 500 ms, resets paging and reloads as many posts as are shown at
            // that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    allLoaded = false;
                    loadPosts(0, shares.size());
                }
            }, 500);
        } else {
            // A failed upload reopens the editor in re-upload mode, flagged as an edit when the
            // failed upload was one.
            Intent intent = new Intent(this, ShareAddDetailActivity.class);
            intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
            intent.putExtra("type", Constants.ShareAddType.REUPLOAD);
            if (type == Constants.ShareAddType.EDIT) intent.putExtra("is_edit", true);
            startActivity(intent);
        }
    }

    /**
     * Polls Share's upload progress every 100 ms while uploadingShare is set; the loop ends on its
     * own once onUploadingDone clears it.
     */
    private void updateUploadingProgress() {
        if (uploadingShare != null) {
            if (uploadingProgressbar != null) uploadingProgressbar.setProgress(Share.getUploadingProgress());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUploadingProgress();
                }
            }, 100);
        }
    }

    /**
     * Inline player of the row last sent to full screen; onActivityResult cues it at the returned
     * time.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    /**
     * One tile of the study flow strip. A null flow turns the tile into a Create button that opens
     * flow creation for this class.
     */
    class FlowHolder extends RecyclerView.ViewHolder {
        private ImageView profileIv;
        private ImageView overlayIv;
        private TextView titleTv;

        private Studyflow flow;
        public FlowHolder(View itemView, ImageView profileIv, ImageView overlayIv, TextView titleTv) {
            super(itemView);

            this.profileIv = profileIv;
            this.overlayIv = overlayIv;
            this.titleTv = titleTv;

            // The click listener reaches the activity through a weak reference instead of holding
            // it directly.
            final WeakReference<ClassDetailActivity> wr = new WeakReference<>(ClassDetailActivity.this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // flow is read at click time, so the tile opens whatever setFlow last bound to
                    // it.
                    if (flow != null) {
                        Intent intent = new Intent(wr.get(), StudyflowContentActivity.class);
                        intent.putExtra("flow", flow);

                        wr.get().startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(wr.get(), CreateStudyflowInfoActivity.class);
                        intent.putExtra("class", otgClass);

                        wr.get().startActivity(intent);
                    }
                }
            });
        }

        /**
         * Binds a flow or the Create placeholder. The pending image request for the recycled view
         * is cancelled first, so a late image from the tile's previous flow cannot land on it.
         */
        public void setFlow(Studyflow flow) {
            this.flow = flow;

            Picasso.with(ClassDetailActivity.this).cancelRequest(profileIv);
            if (flow != null) {
                Picasso.with(ClassDetailActivity.this).load(flow.getProfileImage()).fit().centerCrop().
                        transform(new CircleTransform()).into(profileIv);

                titleTv.setText(flow.getTitle());

                overlayIv.setVisibility(View.VISIBLE);
            }
            else {
                // The placeholder uses a local icon and hides the overlay frame drawn around real
                // flows.
                profileIv.setImageResource(R.mipmap.ic_add_study_flow);
                titleTv.setText("Create");

                overlayIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds the horizontal flow strip in MemberClassDetailHolder; tiles are built in code rather
     * than inflated.
     */
    class FlowAdapter extends RecyclerView.Adapter<FlowHolder> {
        @Override
        public @NonNull FlowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Tile of 80 by 76 dp: a 58 dp square holding the overlay frame, a 53 dp profile image
            // centred inside it, and one ellipsized line of 11.5 sp title text.
            LinearLayout linearLayout = new LinearLayout(ClassDetailActivity.this);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx2(ClassDetailActivity.this, 80), Utils.dpToPx2(ClassDetailActivity.this, 76)));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            int size58 = Utils.dpToPx2(ClassDetailActivity.this, 58);
            RelativeLayout imgCt = new RelativeLayout(ClassDetailActivity.this);
            imgCt.setLayoutParams(new LinearLayout.LayoutParams(size58, size58));
            linearLayout.addView(imgCt);

            ImageView overlayIv = new ImageView(ClassDetailActivity.this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size58, size58);
            layoutParams.alignWithParent = true;
            overlayIv.setLayoutParams(layoutParams);
            overlayIv.setImageResource(R.mipmap.ic_studyflow_icon_overlay);
            imgCt.addView(overlayIv);

            int size53 = Utils.dpToPx2(ClassDetailActivity.this, 53);
            ImageView profileIv = new ImageView(ClassDetailActivity.this);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(size53, size53);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            profileIv.setLayoutParams(layoutParams1);
            imgCt.addView(profileIv);

            TextView titleTv = new TextView(ClassDetailActivity.this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.topMargin = Utils.dpToPx2(ClassDetailActivity.this, 1);
            titleTv.setLayoutParams(layoutParams2);
            titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            titleTv.setMaxLines(1);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setTextColor(Color.parseColor("#FF626262"));
            titleTv.setGravity(Gravity.CENTER);
            linearLayout.addView(titleTv);

            FlowHolder holder = new FlowHolder(linearLayout, profileIv, overlayIv, titleTv);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FlowHolder holder, int position) {
            // Positions past the last flow become Create tiles.
            if (position < flows.size()) {
                holder.setFlow(flows.get(position));
            }
            else {
                holder.setFlow(null);
            }
        }

        @Override
        public int getItemCount() {
            // The strip has at least five tiles: the flows, one Create tile, and extra Create
            // tiles while there are fewer than four flows. Example: 2 flows give 2 + 1 + 2 = 5
            // tiles, with positions 2 to 4 showing Create; 6 flows give 7.
            int delta = Math.max(4 - flows.size(), 0);
            return flows.size() + 1 + delta;
        }
    }

    /**
     * Base holder for the header row; subclasses inflate their own ViewStub of controls and extend
     * setClass. It is built once per view and kept in the view tag.
     */
    abstract class ClassDetailHolder {
        @Bind(R.id.ccd_profile_imageview)       ImageView profileIv;
        @Bind(R.id.ccd_deleting_textview)       TextView deletingTv;
        @Bind(R.id.ccd_hidden_textview)         TextView hiddenTv;
        @Bind(R.id.ccd_locked_textview)         TextView lockedTv;
        @Bind(R.id.ccd_name_textview)           TextView nameTv;
        @Bind(R.id.ccd_creator_textview)        TextView creatorTv;
        @Bind(R.id.ccd_bio_textview)            TextView bioTv;
        @Bind(R.id.ccd_read_more_textview)      TextView readMoreTv;

        public ClassDetailHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebinds the whole header from otgClass, so callers need only notifyDataSetChanged after
         * the class changes.
         */
        public void setClass() {
            // Image loading errors are printed and ignored so the rest of the header still binds.
            try {
                Picasso.with(ClassDetailActivity.this).load(otgClass.getProfileImageDir()).transform(new RoundedCornerTransform()).into(profileIv);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Badges: hidden when the class is not public, locked when it is locked, and deleting
            // while deletion is pending.
            hiddenTv.setVisibility(otgClass.isPublic() ? View.GONE : View.VISIBLE);
            lockedTv.setVisibility(otgClass.isLocked() ? View.VISIBLE : View.GONE);
            deletingTv.setVisibility(otgClass.isDeleting() ? View.VISIBLE : View.GONE);

            nameTv.setText(otgClass.getName());

            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            String date = formatter.format(otgClass.getCreatedDate());

            // Two bold spans, on the owner name and on the date. Example: with a 5-character owner
            // name, bold runs from 11 to 16 and again from 20 to the end, since "Created by " is
            // 11 characters and " on " adds 4.
            String cmt = "Created by " + otgClass.getOwnerName() + " on " + date;
            SpannableString createrStr = new SpannableString(cmt);
            createrStr.setSpan(new StyleSpan(Typeface.BOLD), "Created by ".length(), ("Created by " + otgClass.getOwnerName()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            createrStr.setSpan(new StyleSpan(Typeface.BOLD), ("Created by " + otgClass.getOwnerName() +" on ").length(), cmt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            creatorTv.setText(createrStr);

            // An empty bio gets placeholder text; getBio is read here as non-null.
            String bio = otgClass.getBio();
            if (bio.equals("")) bio = "No bio of this class, yet";
            bioTv.setText(bio);

            // Line count is known only after layout, so the read-more check is posted to run once
            // the text view has measured the bio.
            bioTv.post(new Runnable() {
                @Override
                public void run() {
                    if (bioTv.getLineCount() > bioTv.getMaxLines()) {
                        readMoreTv.setVisibility(View.VISIBLE);
                    }
                    else {
                        readMoreTv.setVisibility(View.GONE);
                    }
                }
            });
        }

        @OnClick(R.id.ccd_creator_textview)
        void onCreatorClick() {
            Intent intent = new Intent(ClassDetailActivity.this, MeActivity.class);
            intent.putExtra("user_id", otgClass.getOwnerId());
            startActivity(intent);
        }

        @OnClick(R.id.ccd_read_more_textview)
        void onReadMoreClick() {
            Intent intent = new Intent(ClassDetailActivity.this, ShowBioActivity.class);
            intent.putExtra("bio", otgClass.getBio());
            startActivity(intent);
        }
    }

    /**
     * Header for viewers who are neither owner nor member: invited, applied, or neither. Its
     * action button answers an invitation, withdraws a request, or applies.
     */
    class NonMemberClassDetailHolder extends ClassDetailHolder {
        @Nullable
        @Bind(R.id.cnmcc_action_textview)       TextView actionTv;

        public NonMemberClassDetailHolder(View itemView) {
            super(itemView);

            // The non-member controls live in a ViewStub; after it is inflated, ButterKnife binds
            // again so the @Nullable views inside the stub get filled.
            ViewStub stub = (ViewStub)itemView.findViewById(R.id.csd_non_member_control);
            stub.inflate();

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setClass() {
            super.setClass();

            // Button look by status: red for a pending invitation, grey for a sent request, and
            // blue otherwise, reading Locked or Join.
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Invited) {
                actionTv.setText("Respond to Invitation");
                actionTv.setBackgroundResource(R.drawable.background_rounded_red_border);
                actionTv.setTextColor(0xffffffff);
            }
            else if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Applied) {
                actionTv.setText("Requested");
                actionTv.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
                actionTv.setTextColor(Color.parseColor("#FF6A7B8A"));
            }
            else {
                actionTv.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
                actionTv.setTextColor(Color.parseColor("#FF06ACEE"));

                if (otgClass.isLocked()) {
                    actionTv.setText("Locked");
                }
                else {
                    actionTv.setText("Join");
                }
            }
        }

        @Nullable
        @OnClick(R.id.cnmcc_members_textview)
        void onMembersClick() {
            Intent intent = new Intent(ClassDetailActivity.this, WhoLikedActivity.class);
            intent.putExtra("url", "https://api.example:5000/class/" + otgClass.getId() + "/members");
            intent.putExtra("key", "");
            intent.putExtra("postId", 0);
            intent.putExtra("code", "06");
            startActivity(intent);
        }

        @Nullable
        @OnClick(R.id.cnmcc_action_textview)
        void onActionClick() {
            // A pending request can be withdrawn after confirmation; on success the caller is told
            // through the result and the header rebinds.
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Applied) {
                View view = Utils.createInfoDialog(ClassDetailActivity.this, "Cancel Request?");
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.show();

                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                Button auButton = (Button)view.findViewById(R.id.dai_ok_button);
                auButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        otgClass.cancelApply(ClassDetailActivity.this, new OTGClass.ClassProccessListener() {
                            @Override
                            public void onDone(boolean success, boolean networkError) {
                                if (networkError) {
                                    showNetworkError();
                                }
                                else {
                                    hideNetworkError();

                                    if (success) {
                                        Intent intent = new Intent();
                                        intent.putExtra("class", otgClass);
                                        setResult(RESULT_OK, intent);

                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });

                Button catButton = (Button)view.findViewById(R.id.dai_cancel_button);
                catButton.setVisibility(View.VISIBLE);
                catButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            else if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Invited) {
                // Invitation choices: button index 0 accepts and index 1 rejects; both share one
                // listener that refreshes the header.
                ActionSheet actionSheet = ActionSheet.createBuilder(ClassDetailActivity.this, getSupportFragmentManager()).setCancelableOnTouchOutside(true).
                        setCancelButtonTitle("Cancel").setOtherButtonTitles("Accept Invitation", "Reject").setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        OTGClass.ClassProccessListener respListener = new OTGClass.ClassProccessListener() {
                            @Override
                            public void onDone(boolean success, boolean networkError) {
                                if (networkError) {
                                    showNetworkError();
                                }
                                else {
                                    hideNetworkError();

                                    if (success) {
                                        Intent intent = new Intent();
                                        intent.putExtra("class", otgClass);
                                        setResult(RESULT_OK, intent);

                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        };

                        if (index == 0) {
                            otgClass.acceptInvitation(ClassDetailActivity.this, respListener);
                        }
                        else {
                            otgClass.rejectInvitation(ClassDetailActivity.this, respListener);
                        }
                    }
                }).show();
            }
            else {
                // A locked class cannot be joined, so the dialog offers a direct message to the
                // owner instead.
                if (otgClass.isLocked()) {
                    SpannableString spannableString = new SpannableString("This class doesn’t accept new members\n\n" + "If you want to send message to the class owner, choose “Message”");
                    spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Three size spans sit over the bold face: one on the heading line, one on the
                    // two characters right after the blank line, and one on the rest, each scaled
                    // relative to the dialog's base text size.
                    spannableString.setSpan(new RelativeSizeSpan(0.9444444f), 0, "This class doesn’t accept new members".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.6666667f), "This class doesn’t accept new members\n\n".length(), "This class doesn’t accept new members\n\n".length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.7222222f), "This class doesn’t accept new members\n\n".length() + 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    View view = Utils.createInfoDialog(ClassDetailActivity.this, spannableString);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                    builder.setView(view);

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button lckButton = (Button)view.findViewById(R.id.dai_ok_button);
                    lckButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button catButton = (Button)view.findViewById(R.id.dai_cancel_button);
                    catButton.setText("Message");
                    catButton.setVisibility(View.VISIBLE);

                    // As in FlowHolder, the message button reaches the activity through a weak
                    // reference.
                    final WeakReference<ClassDetailActivity> wr = new WeakReference<ClassDetailActivity>(ClassDetailActivity.this);
                    catButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(wr.get(), MessageActivity.class);
                            intent.putExtra("user_id", otgClass.getOwnerId());
                            intent.putExtra("name", otgClass.getOwnerName());
                            wr.get().startActivity(intent);
                        }
                    });
                }
                else {
                    // Application request. The callback treats success with networkError set as a
                    // refusal and shows a not-allowed alert; without the flag, the outcome depends
                    // on isAutoApprove.
                    otgClass.apply(ClassDetailActivity.this, new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean success, boolean networkError) {
                            if (success) {
                                hideNetworkError();

                                if (networkError) {
                                    SpannableString string = new SpannableString("You are not allowed to join this class.");
                                    string.setSpan(new TypefaceSpan("MuliBlackItalic.ttf"), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    Utils.createAlert(ClassDetailActivity.this, string);
                                }
                                else {
                                    // Auto-approved joins refresh the cached class list from the
                                    // owner and contributor classes; the cache is written only
                                    // when that combined list is non-empty.
                                    if (otgClass.isAutoApprove()) {
                                        OTGClass.loadClasses(ClassDetailActivity.this, new OTGClass.ClassesLoaded() {
                                            @Override
                                            public void onLoaded(ArrayList<OTGClass> contributor, ArrayList<OTGClass> owner, ArrayList<OTGClass> subscribe, ArrayList<OTGClass> execute, boolean networkError) {
                                                if (!networkError) {
                                                    ArrayList<OTGClass> classes = new ArrayList<>();
                                                    if (contributor != null) classes.addAll(contributor);
                                                    if (owner != null) classes.addAll(owner);

                                                    if (classes.size() > 0) {
                                                        new ClassCacheManager(ClassDetailActivity.this).storeAllClasses(classes);
                                                    }
                                                }
                                            }
                                        });

                                        Utils.createAlert(ClassDetailActivity.this, "Congrats!\nYour request to join the class is approved.");
                                        // After approval the header is rebound through the
                                        // adapter, whose identifierForIndex picks the member
                                        // layout when the status reads Owner or Member.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    else {
                                        // A request awaiting approval needs only this header
                                        // rebound, so setClass is called directly.
                                        Utils.createAlert(ClassDetailActivity.this, "Your request has been sent.");
                                        setClass();
                                    }
                                }

                                // Every successful apply hands the current class back to the
                                // caller.
                                Intent intent = new Intent();
                                intent.putExtra("class", otgClass);
                                setResult(RESULT_OK, intent);
                            }
                            else {
                                // A failure without a network error shows nothing.
                                if (networkError) {
                                    showNetworkError();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Header for owners and members, adding post, members, chat, roll book, study notes and the
     * study flow strip. The action icon opens invitations for owners and asks members to leave the
     * class.
     */
    class MemberClassDetailHolder extends ClassDetailHolder {
        @Nullable
        @Bind(R.id.cmcc_action_imageview)       ImageView actionIv;
        @Nullable
        @Bind(R.id.cmcc_message_imageview)      ImageView messageIv;
        @Nullable
        @Bind(R.id.cmcc_application_badge)      View applicationBadge;

        @Bind(R.id.ccd_study_flow_container)    LinearLayout studyflowCt;
        @Bind(R.id.ccd_study_flow_recyclerview) RecyclerView studyflowRv;

        public MemberClassDetailHolder(View itemView) {
            super(itemView);

            // Same stub-then-rebind order as the non-member header.
            ViewStub stub = (ViewStub)itemView.findViewById(R.id.csd_member_control);
            stub.inflate();

            ButterKnife.bind(this, itemView);

            // The strip container is shown only here; the recycler view uses the activity-wide
            // flowAdapter, so loadStudyflow refreshes it.
            studyflowCt.setVisibility(View.VISIBLE);
            studyflowRv.setAdapter(flowAdapter);
            ((LinearLayoutManager)studyflowRv.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        @Override
        public void setClass() {
            super.setClass();

            // Owners get the invite icon and a badge while applications are waiting; members keep
            // the icon from the layout.
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
                actionIv.setImageResource(R.mipmap.ic_class_invite);

                if (otgClass.getApplicationCount() > 0) {
                    applicationBadge.setVisibility(View.VISIBLE);
                }
                else {
                    applicationBadge.setVisibility(View.GONE);
                }
            }

            // A disabled chat is dimmed to 30 percent and made non-clickable instead of hidden.
            if (otgClass.isMessageDisabled()) {
                messageIv.setClickable(false);
                messageIv.setAlpha(0.3f);
            }
            else {
                messageIv.setClickable(true);
                messageIv.setAlpha(1.0f);
            }
        }

        @Nullable
        @OnClick(R.id.cmcc_post_textview)
        void onPostClick() {
            // New posts from here are non-public and tied to this class, whose id is passed as a
            // one-item string list.
            ArrayList<String> ids = new ArrayList<>();
            ids.add(otgClass.getId() + "");
            Intent intent = new Intent(ClassDetailActivity.this, ShareAddDetailActivity.class);
            intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
            intent.putExtra("type", Constants.ShareAddType.ADD);
            intent.putExtra("isPublic", false);
            intent.putExtra("classIds", ids);
            startActivity(intent);
        }

        @Nullable
        @OnClick(R.id.cmcc_members_textview)
        void onMembersClick() {
            // Request code 0 routes the members screen's result through the same branch as the
            // edit screen.
            Intent intent = new Intent(ClassDetailActivity.this, ClassMemberActivity.class);
            intent.putExtra("class", otgClass);
            startActivityForResult(intent, 0);
        }

        @Nullable
        @OnClick(R.id.cmcc_message_imageview)
        void onMessageClick() {
            Intent intent = new Intent(ClassDetailActivity.this, MessageActivity.class);
            intent.putExtra("room_id", otgClass.getChatRoomId());
            intent.putExtra("name", "Class Group Chat");
            startActivity(intent);
        }

        @Nullable
        @OnClick(R.id.cmcc_action_imageview)
        void onActionClick() {
            // Owners invite; anyone else confirms leaving, and a successful leave closes this
            // screen.
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
                Intent intent = new Intent(ClassDetailActivity.this, ClassInviteActivity.class);
                intent.putExtra("class", otgClass);
                startActivity(intent);
            }
            else {
                View view = Utils.createInfoDialog(ClassDetailActivity.this, "Leave Class");
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.show();

                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button lckButton = (Button)view.findViewById(R.id.dai_ok_button);
                lckButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        otgClass.leave(ClassDetailActivity.this, new OTGClass.ClassProccessListener() {
                            @Override
                            public void onDone(boolean success, boolean networkError) {
                                if (networkError) {
                                    showNetworkError();
                                }
                                else {
                                    hideNetworkError();

                                    if (success) {
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });

                Button catButton = (Button)view.findViewById(R.id.dai_cancel_button);
                catButton.setVisibility(View.VISIBLE);
                catButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        @Nullable
        @OnClick(R.id.cmcc_rollbook_textview)
        void onRollBookClick() {
            Intent intent = new Intent(ClassDetailActivity.this, RollBookActivity.class);
            intent.putExtra("class", otgClass);
            startActivity(intent);
        }

        @Nullable
        @OnClick(R.id.cmcc_study_textview)
        void onStudyNoteClick() {
            Intent intent = new Intent(ClassDetailActivity.this, StudyNotesActivity.class);
            intent.putExtra("class", otgClass);
            startActivity(intent);
        }
    }

    /**
     * Two sections: section 0 is one header row whose layout identifier follows membership, and
     * section 1 is the post feed. Both header identifiers map to the same layout; the holder type
     * decides which ViewStub gets inflated.
     */
    class ClassDetailAdapter extends SectionedAdapter {

        public ClassDetailAdapter() {
            super(ClassDetailActivity.this);

            registerLayoutIdentifier("NonMemberClass", R.layout.container_class_detail);
            registerLayoutIdentifier("MemberClass", R.layout.container_class_detail);
            registerLayoutIdentifier("Share", R.layout.container_share_post);
        }

        @Override
        public int getNumRows(int section) {
            // The header section has exactly one row.
            if (section == 0) return 1;
            return shares.size();
        }

        @Override
        public Object getItem(int section, int row) {
            // The header row's item is the class itself; feed rows are shares by index.
            if (section == 0) return otgClass;
            return shares.get(row);
        }

        @Override
        public String identifierForIndex(int section, int row) {
            if (section == 0) {
                if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner || otgClass.getStatus() == OTGClass.ClassOwningStatus.Member) {
                    return "MemberClass";
                }
                return "NonMemberClass";
            }

            return "Share";
        }

        @Override
        public int getNumSections() {
            return 2;
        }

        @Override
        public View getView(int section, int row, View v) {
            if (section == 0) {
                ClassDetailHolder holder;
                // A view without a tag is new, so a holder is created and stored in its tag;
                // recycled views reuse that holder.
                if (v.getTag() == null) {
                    String identifier = identifierForIndex(section, row);
                    if (identifier.equals("MemberClass")) {
                        holder = new MemberClassDetailHolder(v);
                    }
                    else {
                        holder = new NonMemberClassDetailHolder(v);
                    }
                    v.setTag(holder);
                }
                else {
                    holder = (ClassDetailHolder)v.getTag();
                }

                // Rebinds the header on every pass, so changes to otgClass show after
                // notifyDataSetChanged.
                holder.setClass();
            }
            else {
                SharePostContainer holder;
                if (v.getTag() == null) {
                    holder = new SharePostContainer(v);
                    v.setTag(holder);
                }
                else {
                    holder = (SharePostContainer) v.getTag();
                }

                Share share = shares.get(row);

                // For video posts the row's player is stopped, released and swapped for a new
                // EMVideoView with the same id: 300 dp tall, hidden, white, without controls, and
                // holding a centred play icon. The holder's fields then point at the new views.
                if (!share.getVideo().equals("")) {
                    holder.videoV.stopPlayback();
                    holder.videoV.release();
                    ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                    int index = parent.indexOfChild(holder.videoV);
                    parent.removeView(holder.videoV);

                    EMVideoView newView = new EMVideoView(ClassDetailActivity.this);
                    newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx2(ClassDetailActivity.this, 300)));
                    newView.setVisibility(View.GONE);
                    newView.setBackgroundColor(0xffffffff);
                    newView.setControls(null);
                    newView.setId(R.id.csp_video_view);

                    ImageView imageView = new ImageView(ClassDetailActivity.this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageView.setLayoutParams(layoutParams);
                    newView.addView(imageView);

                    // Inserting at the old child index keeps the player in the same place in the
                    // row's layout.
                    parent.addView(newView, index);

                    holder.videoV = newView;

                    holder.videoPlayIv = imageView;
                }
                holder.setShare(share);

                // Paging happens when the last row is bound, allLoaded is false and no page is
                // in flight. It asks for 20 more starting at the current count. allLoaded becomes
                // true only when a page comes back empty.
                if (row == shares.size() - 1 && !allLoaded && !loadingPage) {
                    loadingPage = true;
                    loadPosts(shares.size(), 20);
                }

                // In a locked class, viewers who are neither owner nor member see each post dimmed
                // and untouchable; tapping one explains the lock.
                if (otgClass.isLocked() && otgClass.getStatus() != OTGClass.ClassOwningStatus.Member && otgClass.getStatus() != OTGClass.ClassOwningStatus.Owner) {
                    holder.setTouchEnabled(false);
                }
                else {
                    holder.setTouchEnabled(true);
                }
            }

            return v;
        }
    }

    /**
     * Holder for one feed row, created once per recycled view. It binds text with spans, audio
     * controls, plain and panoramic video or photo, an inline YouTube player, and link or
     * shared-content previews for one Share at a time.
     */
    class SharePostContainer {
        @Bind(R.id.csp_profile_imageview)                   public ImageView profileIv;
        @Bind(R.id.csp_name_textview)                       public TextView nameTv;
        @Bind(R.id.csp_date_textview)                       public TextView dateTv;
        @Bind(R.id.csp_top_more)                            public ImageView topMore;
        @Bind(R.id.csp_hashtag_textview)                    public TextView tagTv;
        @Bind(R.id.csp_description_textview)                public TextView descriptionTv;
        @Bind(R.id.csp_read_more_textview)                  public TextView readMoreTv;
        @Bind(R.id.csp_play_button)                         public ImageView playButon;
        @Bind(R.id.csp_seekbar_progressbar)
        public ProgressBar seekBarProgressBar;
        @Bind(R.id.csp_sound_progressview)
        public SeekBar progressBar;
        @Bind(R.id.csp_current_time_textview)               public TextView currentTimeTv;
        @Bind(R.id.csp_total_time_textview)                 public TextView totalTimeTv;
        @Bind(R.id.csp_looping_button)                      public ImageView loopingBt;
        @Bind(R.id.csp_sound_button_container)              public LinearLayout soundLayout;
        @Bind(R.id.csp_spict_imageview)                     public ImageView spictIv;
        @Bind(R.id.csp_looping_imageview)                   public ImageView loopingIv;
        @Bind(R.id.csp_overflow_button)                     public Button menuBt;
        @Bind(R.id.csp_like_button)                         public Button likeBt;
        @Bind(R.id.csp_liked_button)                        public Button likedBt;
        @Bind(R.id.csp_comment_button)                      public Button commentBt;
        @Bind(R.id.csp_pin_imageview)                       public ImageView pinIv;

        @Bind(R.id.csp_main_imageview)                      public SharePhotoView mainIv;
        @Bind(R.id.csp_main_imageview_container)            public RelativeLayout mainIvCt;

        @Bind(R.id.csp_pano_container)                      public ConstraintLayout panoCt;
        @Bind(R.id.csp_pano_clickable_overlay)              public View panoClickOverlay;
        @Bind(R.id.csp_pano_imageview)                      public GLSurfaceView panoIv;
        @Bind(R.id.csp_pano_watermark_imageview)            public ImageView panoWatermarkIv;
        @Bind(R.id.csp_pano_progress_imageview)             public ImageView panoProgressIv;
        @Bind(R.id.csp_pano_video_play_imageview)           public ImageView panoVideoPlayerIv;

        @Bind(R.id.csp_youtube_container)                   public ConstraintLayout youtubeCt;
        @Bind(R.id.csp_youtube_player)                      public YouTubePlayerView youTubePlayerView;
        /**
         * Set when the YouTube player view finishes initializing; null until then.
         */
        public YouTubePlayer youTubePlayer;
        @Bind(R.id.csp_youtube_overlay)                     public View youtubeOverlay;
        /**
         * Goes true when the player reports ready; setYoutubeId waits for it.
         */
        private boolean isYoutubePlayerReady = false;
        /**
         * Token of the latest setYoutubeId call. Retries from older calls stop once it changes,
         * and it is cleared for posts without a YouTube id.
         */
        private Object youtubeRequest;

        @Bind(R.id.csp_uploading_cover)                     public RelativeLayout uploadingCover;
        @Bind(R.id.csp_uploading_container)                 public LinearLayout uploadingCt;
        @Bind(R.id.csp_uploading_spinner)                   public ProgressBar uploadingProgressSpinner;
        @Bind(R.id.csp_uploading_progressbar)               public ProgressBar uploadingProgressbar;

        @Bind(R.id.csp_link_preview)                        public LinkPreview linkPreview;
        @Bind(R.id.csp_video_view)                          public EMVideoView videoV;
        @Bind(R.id.csp_video_play_imageview)                public ImageView videoPlayIv;

        /**
         * The share bound last; the YouTube overlay sends it to the full-screen player.
         */
        private Share share;

        /**
         * Picasso target of the pending panoramic photo load; marked canceled when the row is
         * rebound.
         */
        public CancelableTarget target;
        /**
         * Texture callback handed over by the VR library through the bitmap provider; it stays
         * null until the library asks for a bitmap.
         */
        public MD360BitmapTexture.Callback callback;
        /**
         * Panorama renderer built once on panoIv; it is paused for non-panoramic posts and resumed
         * when a panoramic photo arrives.
         */
        public MDVRLibrary mVrLibrary;

        /**
         * Weak handle to the activity, used for the like vibration, the YouTube overlay and
         * lifecycle registration.
         */
        WeakReference<ClassDetailActivity> wr = new WeakReference<>(ClassDetailActivity.this);

        /**
         * Root of the row, which setTouchEnabled dims and disables as a whole.
         */
        private ViewGroup rootView;
        public SharePostContainer(View v) {
            rootView = (ViewGroup) v;

            ButterKnife.bind(this, v);
            ButterKnife.findById(v, R.id.csp_play_build_textview).setVisibility(View.GONE);
            panoIv.setVisibility(View.VISIBLE);

            // The provider only keeps the callback the library passes in; the texture is supplied
            // later, when a bitmap loads.
            MDVRLibrary.IBitmapProvider provider = new MDVRLibrary.IBitmapProvider() {
                @Override
                public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                    SharePostContainer.this.callback = callback;
                }
            };
            int singleTou = 101;
            // The renderer draws into panoIv and takes its image from the bitmap provider above
            // rather than from a URL.
            mVrLibrary = MDVRLibrary.with(ClassDetailActivity.this).displayMode(singleTou)
                    .interactiveMode(1).asBitmap(provider).build(panoIv);

            // A transparent highlight plus LinkMovement touch handling make the name's spans
            // clickable without a coloured press flash.
            nameTv.setHighlightColor(0x00000000);
            nameTv.setOnTouchListener(new LinkMovement());
            nameTv.setLinksClickable(true);

            // Inline videos play muted, and the preview is a plain white 10 by 10 bitmap, so
            // nothing dark shows before playback.
            videoV.setVolume(0.0f);
            videoV.getPreviewImageView().setBackgroundResource(android.R.color.transparent);
            Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            bm.eraseColor(0xffffffff);
            videoV.setPreviewImage(bm);
            videoV.setScaleType(ScaleType.CENTER_CROP);
            // The texture view is made non-opaque with a white background; a failure here is
            // printed and the row keeps its defaults.
            try {
                ResizingTextureView textureView = (ResizingTextureView) videoV.findViewById(R.id.exomedia_video_view);
                textureView.setOpaque(false);
                textureView.setBackgroundColor(0xffffffff);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only the class owner sees the pin icon.
            if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
                pinIv.setVisibility(View.VISIBLE);
            }

            final WeakReference<SharePostContainer> container = new WeakReference<SharePostContainer>(SharePostContainer.this);
            // Player setup is asynchronous: the player is stored through a weak reference to this
            // holder, and a listener sets readiness.
            youTubePlayerView.initialize(new YouTubePlayerInitListener() {
                @Override
                public void onInitSuccess(@NonNull YouTubePlayer initializedYouTubePlayer) {
                    container.get().youTubePlayer = initializedYouTubePlayer;
                    initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady() {
                            super.onReady();
                            isYoutubePlayerReady = true;
                        }
                    });
                }
            }, true);
            // The embedded player ignores touches; taps go to youtubeOverlay, which opens full
            // screen.
            Utils.disableEntireView(youTubePlayerView, false);
            // Registering the player view as a lifecycle observer lets it follow the activity's
            // lifecycle.
            wr.get().getLifecycle().addObserver(youTubePlayerView);
        }

        /**
         * Starts an inline muted video for url. The height comes from a ratio cached per video id
         * when one is known, and is recomputed from the video track once the video is prepared.
         */
        public void setVideo(String url) {
            videoV.setVisibility(View.VISIBLE);
            videoPlayIv.setVisibility(View.GONE);

            // The id is the last path segment before its first dot, cut again at the first hyphen
            // if one is present. Example: a path ending in 123-4.mp4 gives 123, and one ending in
            // 88.mp4 gives 88. A non-numeric segment makes parseInt throw.
            String[] strings = url.split("/");
            final String videoId = strings[strings.length-1].split("\\.")[0];
            int _funcId;
            if (videoId.contains("-")) {
                _funcId = Integer.parseInt(videoId.split("-")[0]);
            }
            else {
                _funcId = Integer.parseInt(videoId);
            }
            final int funcId = _funcId;
            // A cached ratio of 0 means unknown, and sizing waits for onPrepared. Before the first
            // layout the view width is 0, and the cached size is not applied either.
            float ratio = VideoSizePref.getInstance().getRatio(funcId);
            if (ratio != 0) {
                int viewWidth = videoV.getWidth();
                if (viewWidth != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)videoV.getLayoutParams();
                    layoutParams.width = viewWidth;
                    layoutParams.height = (int) (ratio * viewWidth);
                    videoV.setLayoutParams(layoutParams);
                }
            }
            videoV.stopPlayback();
            // Setup waits 500 ms and reads the view width inside the delay, giving the layout pass
            // time to size the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)videoV.getLayoutParams();
                    final int width = videoV.getWidth();
                    videoV.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            // The first track list with a positive height sets the size; if none
                            // has one, the view keeps its current height.
                            Map<Integer, List<MediaFormat>> formats = videoV.getAvailableTracks();
                            int height = videoV.getHeight();
                            if (formats != null) {
                                for (List<MediaFormat> list : formats.values()) {
                                    if (list.size() > 0) {
                                        MediaFormat format = list.get(0);
                                        if (format.height > 0) {
                                            int videoWidth = 0, videoHeight = 0;
                                            // For rotation 0 or 180 the format's width and height
                                            // are swapped before use; otherwise they are taken as
                                            // they are. Example: rotation 0 and a 1920 by 1080
                                            // track give videoWidth 1080 and videoHeight 1920, a
                                            // ratio of 0.5625, and for a 1000 px wide view a
                                            // height of 1000 * 1080 / 1920 = 562 with integer
                                            // division.
                                            if (format.rotationDegrees != 0 && format.rotationDegrees != 180) {
                                                videoWidth = format.width;
                                                videoHeight = format.height;
                                            }
                                            else {
                                                videoWidth = format.height;
                                                videoHeight = format.width;
                                            }

                                            // The ratio is stored per id so later binds of the
                                            // same video size the view before it prepares.
                                            float ratio = (float) videoWidth / videoHeight;
                                            VideoSizePref.getInstance().setVideoSize(funcId, ratio);

                                            height = width * videoWidth / videoHeight;
                                            break;
                                        }
                                    }
                                }
                            }

                            lp.width = width;
                            lp.height = height;
                            videoV.setLayoutParams(lp);
                            videoV.setVolume(0);
                            videoV.start();
                        }
                    });

                    // Playback goes through the app's caching proxy, so the URI set here is the
                    // proxy address for the original url.
                    String realm = Application.getProxy().getProxyUrl(url);

                    // At the end the same URI is loaded again and parked on its first frame
                    // (start, then pause), and the play icon appears so a tap can open the full
                    // player.
                    videoV.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion() {
                            videoV.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    videoV.start();
                                    videoV.pause();
                                }
                            });
                            videoV.setVideoURI(Uri.parse(realm));

                            videoPlayIv.setVisibility(View.VISIBLE);
                        }
                    });

                    // Initial load; the onPrepared listener above sizes and starts the video.
                    videoV.setVideoURI(Uri.parse(realm));
                }
            }, 500);
        }

        /**
         * Pauses rather than releases; getView releases the player when a video row is bound
         * again.
         */
        public void stopVideo() {
            videoV.pause();
            videoV.setVisibility(View.GONE);
        }

        /**
         * Pending panorama video loader for this row; cancelled when the row is rebound to another
         * panorama.
         */
        public AsyncTask asyncTask;
        /**
         * Binds each part of the row for share; each section sets visibility in both branches to
         * clear what a previous share left on a recycled view.
         */
        public void setShare(final Share share) {
            this.share = share;

            // Id -1 marks a post still uploading: a cover blocks interaction, and its progress bar
            // becomes the one updateUploadingProgress feeds.
            if (share.getShareId() == -1) {
                uploadingCover.setVisibility(View.VISIBLE);
                uploadingCover.bringToFront();
                uploadingCt.setVisibility(View.VISIBLE);
                ClassDetailActivity.this.uploadingProgressbar = uploadingProgressbar;
            }
            else {
                uploadingCover.setVisibility(View.GONE);
                uploadingCt.setVisibility(View.GONE);
            }

            // Click handlers read the share back from view tags, so each clickable view is tagged
            // on every bind.
            nameTv.setTag(share);
            profileIv.setTag(share);

            // The blue pin marks the class's pinned post; the tag keeps the share id for
            // onPinClick.
            if (share.getShareId() == otgClass.getPinnedShareId()) {
                pinIv.setImageResource(R.mipmap.ic_pin_blue);
            } else {
                pinIv.setImageResource(R.mipmap.ic_pin_gray);

            }
            pinIv.setTag(share.getShareId());

            likeBt.setTag(share);
            likedBt.setTag(share);
            commentBt.setTag(share);
            menuBt.setTag(share);

            topMore.setTag(share);
            // Reshared posts have no top-right menu.
            if (share.isShared()) {
                topMore.setVisibility(View.GONE);
            } else {
                topMore.setVisibility(View.VISIBLE);
            }

            // An empty profile image falls back to the placeholder, loaded directly rather than as
            // a placeholder.
            if (share.getProfileImage().equals("")) {
                Picasso.with(ClassDetailActivity.this).load(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(profileIv);
            } else {
                Picasso.with(ClassDetailActivity.this).load(share.getProfileImage()).placeholder(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(profileIv);
            }

            SpannableString ownerName ;
            if ( share.isUserInstructor()) {
                String updatedStringName = "" + share.getUsername();
                ownerName = new SpannableString(updatedStringName);
            }
            else {
                String updatedStringName = share.getUsername();
                ownerName = new SpannableString(updatedStringName);
            }

            // The whole name links to the poster's profile, without underline.
            ownerName.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(ClassDetailActivity.this, MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setUnderlineText(false);
                }
            }, 0, ownerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ownerName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)), 0,"".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ownerName.setSpan(new ForegroundColorSpan(0xFF000000), "".length(), ownerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ownerName.setSpan(new StyleSpan(Typeface.BOLD), 0, ownerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            nameTv.setText(ownerName);

            // Builds the heading from the name. Example: a public post in classes A and B reads
            // "name posted via Public and A and B", each class name linking to its own class
            // screen.
            if (share.isSoundForLecture())
                nameTv.append(" posted a lecture");
            if (share.getClasses().size() > 0) {
                if (share.isSoundForLecture())
                    nameTv.append(" via ");
                else
                    nameTv.append(" posted via ");

                // Public is appended as bold black text without a link.
                if (share.isPublic()) {

                    SpannableString publicStr = new SpannableString("Public");
                    publicStr.setSpan(new StyleSpan(Typeface.BOLD), 0, publicStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    publicStr.setSpan(new ForegroundColorSpan(0xFF000000), 0, publicStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nameTv.append(publicStr);
                }
                if (share.getClasses().size() > 0) {
                    if (share.isPublic())
                        nameTv.append(" and ");

                    ArrayList<OTGClass> classes = share.getClasses();

                    int index = 0;
                    // The loop variable shadows the outer otgClass field, so a click opens the
                    // class named in the post, not the one this screen shows.
                    for (final OTGClass otgClass : classes) {
                        SpannableString spannableString = new SpannableString(otgClass.getName());
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ClassDetailActivity.this, ClassDetailActivity.class);
                                intent.putExtra("class", otgClass);
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);

                                ds.setUnderlineText(false);
                            }
                        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        nameTv.append(spannableString);

                        // " and " goes between class names but not after the last one.
                        if (index < classes.size() - 1)
                            nameTv.append(" and ");

                        index++;
                    }
                }
            }

            dateTv.setText(share.getDate());

            tagTv.setVisibility(View.VISIBLE);
            // An empty or "Other" hashtag leaves the tag line blank but visible.
            if (share.getHashtag().equals("") || share.getHashtag().equals("Other"))
                tagTv.setText("");
            else
                tagTv.setText("#" + share.getHashtag());

            SpannableString str = new SpannableString(share.getContent());

            // Tagged ranges are relative to the text after the title and one separator. Example: a
            // 5-character title gives offset 6, so a range of 0 to 4 becomes a span from 6 to 10.
            int offset = 0;
            if (!share.getTitle().equals("")) {
                offset = share.getTitle().length() + 1;
            }

            // Users and ranges are paired by index, so getTaggedUserRanges must hold at least as
            // many entries as getTaggedUsers.
            for (int i = 0; i < share.getTaggedUsers().size(); i ++) {
                final User user = share.getTaggedUsers().get(i);
                final MSRange range = share.getTaggedUserRanges().get(i);

                ClickableSpan userSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(ClassDetailActivity.this, MeActivity.class);
                        intent.putExtra("user_id", user.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                str.setSpan(userSpan, offset + range.getLower(), offset + range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), offset + range.getLower(), offset + range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Tagged classes use the same offset and index pairing and link to that class's
            // screen.
            for (int i = 0; i < share.getTaggedClasses().size(); i ++) {
                final OTGClass otgClass = share.getTaggedClasses().get(i);
                final MSRange range = share.getTaggedClassRanges().get(i);

                ClickableSpan userSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(ClassDetailActivity.this, ClassDetailActivity.class);
                        intent.putExtra("class", otgClass);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                str.setSpan(userSpan, offset + range.getLower(), offset + range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), offset + range.getLower(), offset + range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Hashtags are matched in the raw content with no offset, so their spans sit at the
            // match positions; a tap searches for the tag with its hash signs removed.
            Pattern hashtags = Pattern.compile("#\\w+");

            Matcher hashtagMatcher = hashtags.matcher(share.getContent());
            while(hashtagMatcher.find()) {
                final int start = hashtagMatcher.start();
                final int end = hashtagMatcher.end();
                final String group = hashtagMatcher.group();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String tag = group;
                        if (!tag.equals("") && tag.startsWith("#")) {
                            tag = tag.replace("#", "");

                            Intent intent = new Intent(ClassDetailActivity.this, TagSearchActivity.class);
                            intent.putExtra("tag", tag);

                            startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                str.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Each pair of newlines is drawn at half size, narrowing paragraph gaps.
            Pattern pattern = Pattern.compile("\n\n");
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
                str.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Email ranges are kept so the URL pass below can skip matches that overlap an email.
            ArrayList<MSRange> rangeArrayList = new ArrayList<>();

            Pattern emailPattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
            Matcher emailMatcher = emailPattern.matcher(str);
            while (emailMatcher.find()) {
                final String email = emailMatcher.group();
                rangeArrayList.add(new MSRange(emailMatcher.start(), emailMatcher.end()));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A mailto intent goes through a chooser, so the user picks the mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email ,null));
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                str.setSpan(clickableSpan, emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // URL matches are skipped when they intersect any email range, so part of an address
            // is not linked a second time as a web link.
            Pattern urlPattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
            Matcher urlMatcher = urlPattern.matcher(str);
            while (urlMatcher.find()) {
                final String url = urlMatcher.group();
                boolean found = false;
                MSRange currentRange = new MSRange(urlMatcher.start(), urlMatcher.end());
                for (MSRange range : rangeArrayList) {
                    if (range.intersects(currentRange)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(ClassDetailActivity.this, TutorialActivity.class);
                            if (url.toLowerCase().startsWith("http")) {
                                intent.putExtra("url", url);
                            }
                            else {
                                intent.putExtra("url", "http://" + url);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };
                    str.setSpan(clickableSpan, urlMatcher.start(), urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), urlMatcher.start(), urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // With a title, the text from "NOTEBOOK SENTENCE\n" through the title, plus the
            // translated title and its separator when present, becomes one link to the sentence
            // editor. Example: the heading at index 0 and a 5-character title give 0 + 17 + 1 + 5
            // = 23.
            if (!share.getTitle().equals("")) {
                int notiTitle = str.toString().indexOf("NOTEBOOK SENTENCE\n");
                int length = notiTitle + "NOTEBOOK SENTENCE".length() + 1 + share.getTitle().length();
                if (!share.getTranslatedTitle().equals("")) {
                    length += share.getTranslatedTitle().length() + 1;
                }

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(ClassDetailActivity.this, AddMySentenceActivity.class);
                        // Only the non-empty-title branch runs here, since the span is set only
                        // when a title exists.
                        if (share.getTitle().equals("")) {
                            intent.putExtra("original", share.getComment());
                        }
                        else {
                            intent.putExtra("original", share.getTitle());
                            intent.putExtra("translated", share.getTranslatedTitle());
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                str.setSpan(clickableSpan, notiTitle, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // notebook share
            if(share.getSharedNotebookId() != 0 && share.getContent().toString().contains("Notebook")){
                // Notebook reshares: the first occurrence of the username and the word Notebook
                // turn bold, Notebook becomes a link that loads the notebook, and text after the
                // first comma is bolded. At most one of these four reshare branches runs per post.
                int index = share.getContent().toString().indexOf(share.getUsername());
                if (index>=0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), index, index+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int bookIndex = share.getContent().toString().indexOf("Notebook");
                if(bookIndex >= 0) {
                    // 8 is the length of "Notebook", so the span covers exactly that word.
                    str.setSpan(new StyleSpan(Typeface.BOLD), bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    final int notebookId = share.getSharedNotebookId();

                    ClickableSpan notebookSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ClassDetailActivity.this);

                            String url = String.format(Locale.US, "notebook/%d", notebookId);
                            client.get(ClassDetailActivity.this, "https://api.example:5000/" + url, params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    hideNetworkError();

                                    // A second result-code entry of "00" counts as success; with
                                    // data present the notebook screen opens by id, and otherwise
                                    // a removed-post alert shows.
                                    String[] resultCode = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        if (data != null) {
                                            Intent intent = new Intent(ClassDetailActivity.this, MySentenceActivity.class);
                                            intent.putExtra("id_from_noti", notebookId);
                                            startActivity(intent);
                                        }
                                        else {
                                            Utils.createAlert(ClassDetailActivity.this, "Oops, the post was removed.");
                                        }
                                    }
                                    else {
                                        showNetworkError();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);

                                    throwable.printStackTrace();
                                    showNetworkError();
                                }
                            });
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };

                    str.setSpan(notebookSpan, bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(share.getContent().toString().contains("\n")) {
                    // Bold runs from just past the first comma to the first newline, or to the end
                    // when there is no newline. Without a comma, indexOf gives -1, so the bold
                    // starts at 0.
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    int lineIndex = share.getContent().toString().indexOf("\n");
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, lineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, share.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(share.getContent().toString().contains("Only the sharer, " + share.getUsername())) {
                    // 17 is the length of "Only the sharer, ", so the bold lands on the username
                    // that follows it.
                    int sharerIndex = share.getContent().toString().indexOf("Only the sharer, " + share.getUsername()) + 17;
                    str.setSpan(new StyleSpan(Typeface.BOLD), sharerIndex, sharerIndex + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //Lingobot share
            else if(share.getSharedLingoCommentId() != 0 && share.getContent().toString().contains("Lingobot")){
                // Lingobot reshares mirror the notebook branch; 8 is the length of "Lingobot", and
                // a tap loads the topic and opens the lingo selection screen.
                int index = share.getContent().toString().indexOf(share.getUsername());
                if (index>=0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), index, index+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int bookIndex = share.getContent().toString().indexOf("Lingobot");
                if(bookIndex >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    final int topicId = share.getSharedLingoCommentId();

                    ClickableSpan notebookSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ClassDetailActivity.this);

                            String url = String.format(Locale.US, "lingo/%d", topicId);
                            client.get(ClassDetailActivity.this, "https://api.example:5000/" + url, params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    hideNetworkError();

                                    String[] resultCode = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        JSONObject jsonObject = JsonUtils.getJsonObject(response, "data");
                                        if (jsonObject != null) {
                                            Topic topic = new Topic(jsonObject);

                                            Intent intent = new Intent(ClassDetailActivity.this, LingoBotSelectionActivity.class);
                                            intent.putExtra("topic", topic);
                                            startActivity(intent);
                                        }
                                        else {
                                            Utils.createAlert(ClassDetailActivity.this, "Oops, the post was removed.");
                                        }
                                    }
                                    else {
                                        showNetworkError();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);

                                    throwable.printStackTrace();
                                    showNetworkError();
                                }
                            });
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };

                    str.setSpan(notebookSpan, bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), bookIndex, bookIndex+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(share.getContent().toString().contains("\n")) {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    int lineIndex = share.getContent().toString().indexOf("\n");
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, lineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, share.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(share.getContent().toString().contains("Only the sharer, " + share.getUsername())) {
                    int sharerIndex = share.getContent().toString().indexOf("Only the sharer, " + share.getUsername()) + 17;
                    str.setSpan(new StyleSpan(Typeface.BOLD), sharerIndex, sharerIndex + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //Glass share
            else if(share.getSharedGlassId() != 0 && share.getContent().toString().contains("Glass Notes")){
                // Glass reshares: 11 is the length of "Glass Notes". A tap checks the item on the
                // server and, on success, runs showUser, which handles permissions before opening
                // the glass screen.
                int index = share.getContent().toString().indexOf(share.getUsername());
                if (index >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), index, index+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int bookIndex = share.getContent().toString().indexOf("Glass Notes");
                if(bookIndex >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), bookIndex, bookIndex+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    final int glassId = share.getSharedGlassId();

                    ClickableSpan notebookSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ClassDetailActivity.this);

                            String url = String.format(Locale.US, "glass/%d", glassId);
                            client.get(ClassDetailActivity.this, "https://api.example:5000/" + url, params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    hideNetworkError();

                                    String[] resultCode = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        showUser();
                                    }
                                    else {
                                        showNetworkError();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);

                                    throwable.printStackTrace();
                                    showNetworkError();
                                }
                            });
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };

                    str.setSpan(notebookSpan, bookIndex, bookIndex+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), bookIndex, bookIndex+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(share.getContent().toString().contains("\n")) {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    int lineIndex = share.getContent().toString().indexOf("\n");
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, lineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, share.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(share.getContent().toString().contains("Only the sharer, " + share.getUsername())) {
                    int sharerIndex = share.getContent().toString().indexOf("Only the sharer, " + share.getUsername()) + 17;
                    str.setSpan(new StyleSpan(Typeface.BOLD), sharerIndex, sharerIndex + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            else if(share.getSharedFlowCommentId() != 0 && share.getContent().toString().contains("StudyFlow")){
                // StudyFlow reshares: 9 is the length of "StudyFlow". A tap loads the flow by id
                // and opens one of two flow screens.
                int index = share.getContent().toString().indexOf(share.getUsername());
                if (index >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), index, index+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int bookIndex = share.getContent().toString().indexOf("StudyFlow");
                if(bookIndex >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD), bookIndex, bookIndex+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    final int flowId = share.getSharedFlowCommentId();

                    ClickableSpan notebookSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ClassDetailActivity.this);

                            String url = String.format(Locale.US, "study_flow/%d", flowId);
                            client.get(ClassDetailActivity.this, "https://api.example:5000/" + url, params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    hideNetworkError();

                                    String[] resultCode = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        final JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Studyflow flow = new Studyflow(data);

                                        Intent intent;
                                        // Flows the user has not added, does not own and was not
                                        // sent open on the detail screen; any other flow opens on
                                        // the content screen.
                                        if (!flow.isAdded() && !flow.isMyFlow(ClassDetailActivity.this) && !flow.isSharedToMe(ClassDetailActivity.this)) {
                                            intent = new Intent(ClassDetailActivity.this, StudyflowDetailActivity.class);
                                        }
                                        else {
                                            intent = new Intent(ClassDetailActivity.this, StudyflowContentActivity.class);
                                        }

                                        intent.putExtra("flow", flow);
                                        startActivity(intent);
                                    }
                                    else {
                                        Utils.createAlert(ClassDetailActivity.this, "Oops, the post was removed.");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);

                                    throwable.printStackTrace();
                                    showNetworkError();
                                }
                            });
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };

                    str.setSpan(notebookSpan, bookIndex, bookIndex+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), bookIndex, bookIndex+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(share.getContent().toString().contains("\n")) {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    int lineIndex = share.getContent().toString().indexOf("\n");
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, lineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    int commaIndex = share.getContent().toString().indexOf(",") +1;
                    str.setSpan(new StyleSpan(Typeface.BOLD), commaIndex, share.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(share.getContent().toString().contains("Only the sharer, " + share.getUsername())) {
                    int sharerIndex = share.getContent().toString().indexOf("Only the sharer, " + share.getUsername()) + 17;
                    str.setSpan(new StyleSpan(Typeface.BOLD), sharerIndex, sharerIndex + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            ////////////

            descriptionTv.setText(str);
            // LinkMovementMethod makes the clickable spans built above respond to taps.
            descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionTv.setLinksClickable(true);

            readMoreTv.setTag(share);

            // Max lines come from the share; the read-more check runs after layout, for the same
            // reason as in the header.
            descriptionTv.setMaxLines(share.getMaxCommentLines());
            descriptionTv.post(new Runnable() {
                @Override
                public void run() {
                    if (descriptionTv.getLineCount() > descriptionTv.getMaxLines()) {
                        readMoreTv.setVisibility(View.VISIBLE);
                    } else {
                        readMoreTv.setVisibility(View.GONE);
                    }
                }
            });

            // The looping icon is hidden by default; only the sound-with-photo case shows it.
            loopingIv.setVisibility(View.GONE);
            if (!share.getSound().equals("")) {
                // Sound with photos uses the play icon over the photo; sound alone uses the sound
                // bar.
                if (share.getPhotos().size() != 0) {
                    soundLayout.setVisibility(View.GONE);
                    spictIv.setVisibility(View.VISIBLE);
                    spictIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pending uploads cannot play. A sound-bar row that is playing is
                            // stopped, as is a different photo icon; tapping the same icon falls
                            // through to toggle pause and resume.
                            if (share.getShareId() == -1) return;

                            if (mPlayBut != null) {
                                stopPlayingAudio();
                            }
                            if (mSpictIv != null && !mSpictIv.equals(v)) {
                                stopPlayingAudio();
                            }

                            playingShare = share;

                            mSpictIv = spictIv;

                            // This kind of playback has no spinner, so playAudioService and
                            // updateUI skip it.
                            mSeekBarProgressBar = null;
                            ClassDetailActivity.this.onSoundButtonPressed(share);
                        }
                    });

                    loopingIv.setVisibility(View.VISIBLE);
                    loopingIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looping is a flag on the share; updateUI seeks back to 0 near the
                            // end while it is set.
                            share.setLooping(!share.isLooping());
                            if (share.isLooping())
                                loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                            else
                                loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                        }
                    });

                    if (share.isLooping())
                        loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                    else
                        loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);

                } else {
                    spictIv.setVisibility(View.GONE);
                    soundLayout.setVisibility(View.VISIBLE);

                    // The previous listener is removed at bind so a recycled seek bar does not
                    // send seeks for another share.
                    progressBar.setOnSeekBarChangeListener(null);
                    playButon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The inline video is paused so sound and video do not play together.
                            videoV.pause();
                            if (share.getShareId() == -1) return;

                            if (mSpictIv != null) {
                                stopPlayingAudio();
                            }
                            if (mPlayBut != null && !mPlayBut.equals(v)) {
                                stopPlayingAudio();
                            }

                            playingShare = share;

                            mPlayBut = playButon;
                            mSeekbar = progressBar;
                            mSeekBarProgressBar = seekBarProgressBar;

                            mCurrentTimeTv = currentTimeTv;
                            mTotalTimeTv = totalTimeTv;

                            // The seek listener is attached only once the row plays; a user drag
                            // sends the new position as a "seek" extra on the PAUSE broadcast
                            // action.
                            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    if (fromUser) {
                                        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                                        intent.putExtra("seek", seekBar.getProgress());
                                        sendBroadcast(intent);
                                    }
                                }
                            });

                            ClassDetailActivity.this.onSoundButtonPressed(share);
                        }
                    });

                    progressBar.setProgress(0);
                    // The looping button of the sound bar stops playback.
                    loopingBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClassDetailActivity.this.stopPlayingAudio();
                        }
                    });
                }
            } else {
                soundLayout.setVisibility(View.GONE);
                spictIv.setVisibility(View.GONE);
                loopingIv.setVisibility(View.GONE);
            }

            // Non-panoramic posts hide the panorama views and pause the VR renderer.
            if (!share.isPano()) {
                panoCt.setVisibility(View.GONE);
                panoIv.setVisibility(View.GONE);
                mVrLibrary.onPause(ClassDetailActivity.this);
            }
            panoVideoPlayerIv.setVisibility(View.GONE);
            if (!share.getVideo().equals("")) {
                if (share.isPano()) {
                    // Panorama video: the inline player stops, a processing animation shows, and a
                    // PanoLoaderAsyncTask starts with the row's views and renderer.
                    stopVideo();

                    panoVideoPlayerIv.setVisibility(View.VISIBLE);
                    panoIv.setVisibility(View.VISIBLE);
                    panoCt.setVisibility(View.VISIBLE);
                    panoClickOverlay.setBackgroundColor(0xff000000);
                    panoProgressIv.setVisibility(View.VISIBLE);
                    panoWatermarkIv.setVisibility(View.GONE);
                    Glide.with(ClassDetailActivity.this).load(R.drawable.pano_processing).into(panoProgressIv);

                    // Cancels the previous photo target and loader so a late result for an earlier
                    // share does not draw into this row.
                    if (target != null) target.canceled = true;
                    if (asyncTask != null) asyncTask.cancel(true);

                    if (ClassDetailActivity.this != null) {
                        final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                        param.activity = ClassDetailActivity.this;
                        param.library = mVrLibrary;
                        // callback can still be null here if the library has not yet asked for a
                        // bitmap.
                        param.callback = callback;
                        param.clickOverlay = panoClickOverlay;
                        param.panoIv = panoIv;
                        param.share = share;
                        param.progressIv = panoProgressIv;
                        param.watermarkIv = panoWatermarkIv;

                        // The task holds this same param object, so a callback the VR library
                        // delivers within 500 ms becomes visible through param.callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (param.callback == null) {
                                    param.callback = callback;
                                }
                            }
                        }, 500);

                        PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                        task.execute(param);
                        asyncTask = task;
                    }

                    // Tapping the panorama opens the full viewer for the video URL.
                    panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClassDetailActivity.this != null) {
                                Intent intent = new Intent(ClassDetailActivity.this, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", false);
                                intent.putExtra("url", share.getVideo());

                                ClassDetailActivity.this.startActivity(intent);
                            }
                        }
                    });
                } else {
                    HttpProxyCacheServer proxy = Application.getProxy();
                    Uri videoUri = videoV.getVideoUri();
                    videoV.setVisibility(View.VISIBLE);
                    // When the player already holds this video's proxy URI, playback resumes muted
                    // without loading again.
                    if (videoUri != null && videoUri.equals(Uri.parse(proxy.getProxyUrl(share.getVideo())))) {
                        videoV.setVolume(0);
                        videoV.start();
                        videoPlayIv.setVisibility(View.GONE);
                    } else {
                        // Otherwise the video is loaded anew, and a tap opens the full player at
                        // the current position.
                        setVideo(share.getVideo());
                        videoV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignored for pending uploads.
                                if (share.getShareId() == -1) return;

                                Intent intent = new Intent(ClassDetailActivity.this, VideoPlayingActivity.class);
                                intent.putExtra("link", share.getVideo());

                                int position = videoV.getCurrentPosition();
                                intent.putExtra("position", position);
                                ClassDetailActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                stopVideo();
                if (!share.isPano()) {
                    panoCt.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                    mVrLibrary.onPause(ClassDetailActivity.this);
                }
            }

            // Photos: a panoramic one is loaded into the VR renderer, and others go to
            // SharePhotoView.
            if (share.getPhotos().size() != 0) {
                if (share.isPano()) {
                    mainIv.setVisibility(View.GONE);
                    mainIvCt.setVisibility(View.GONE);
                    panoCt.setVisibility(View.VISIBLE);
                    panoIv.setVisibility(View.VISIBLE);
                    panoClickOverlay.setBackgroundColor(0xff000000);
                    panoProgressIv.setVisibility(View.VISIBLE);
                    panoWatermarkIv.setVisibility(View.GONE);
                    Glide.with(ClassDetailActivity.this).load(R.drawable.pano_processing).into(panoProgressIv);

                    CancelableTarget newTarget = new CancelableTarget() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A canceled target drops its bitmap, so a recycled row shows only its
                            // latest panorama.
                            if (canceled) return;

                            if (ClassDetailActivity.this != null) {
                                mVrLibrary.onResume(ClassDetailActivity.this);
                                // The texture can be set only once the library has supplied its
                                // callback; if it has not, one retry runs 500 ms later and does
                                // nothing if the callback is still missing.
                                if (callback != null) {
                                    panoClickOverlay.setBackgroundColor(0x00000000);
                                    panoIv.setVisibility(View.VISIBLE);
                                    callback.texture(bitmap);
                                    panoProgressIv.setVisibility(View.GONE);
                                    panoWatermarkIv.setVisibility(View.VISIBLE);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                panoClickOverlay.setBackgroundColor(0x00000000);
                                                panoIv.setVisibility(View.VISIBLE);
                                                callback.texture(bitmap);
                                                panoProgressIv.setVisibility(View.GONE);
                                                panoWatermarkIv.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    // Same cancellation as for panorama video; the new target is then kept so the
                    // next bind can cancel it.
                    if (target != null) target.canceled = true;
                    if (asyncTask != null) asyncTask.cancel(true);
                    target = newTarget;
                    Picasso.with(ClassDetailActivity.this).load(share.getPhotos().get(0)).into(target);

                    panoIv.onResume();

                    panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClassDetailActivity.this != null) {
                                Intent intent = new Intent(ClassDetailActivity.this, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", true);
                                intent.putExtra("url", share.getPhotos().get(0));

                                ClassDetailActivity.this.startActivity(intent);
                            }
                        }
                    });
                } else {
                    // Video posts keep the panorama views as the video branch above set them.
                    if (share.getVideo().equals("")) {
                        panoCt.setVisibility(View.GONE);
                        panoIv.setVisibility(View.GONE);
                        mVrLibrary.onPause(ClassDetailActivity.this);
                    }

                    // Regular photos show in SharePhotoView, which receives the whole share.
                    mainIvCt.setVisibility(View.VISIBLE);
                    mainIv.setVisibility(View.VISIBLE);
                    mainIv.setPhotos(share);

                    // Pending uploads show their photos without click handling.
                    if (share.getShareId() == -1)
                        mainIv.setClickable(false);
                    else
                        mainIv.setClickable(true);
                }
            } else {
                mainIv.setVisibility(View.GONE);
                mainIvCt.setVisibility(View.GONE);

                if (share.getVideo().equals("")) {
                    panoCt.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                    mVrLibrary.onPause(ClassDetailActivity.this);
                }
            }

            // Clearing youtubeRequest also stops any retry loop that a previous binding of this
            // row started.
            if (share.getYoutubeId().equals("")) {
                youtubeRequest = null;
                youtubeCt.setVisibility(View.GONE);
            } else {
                youtubeCt.setVisibility(View.VISIBLE);

                // The row cues the video at the time last stored on the share, which
                // onActivityResult updates after full-screen playback.
                setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
            }

            // Preview priority: a plain URL, then a reshared post, lecture, lingo topic and study
            // flow; with none of these the preview is reset and hidden.
            if (!share.getUrl().equals("")) {
                linkPreview.setVisibility(View.VISIBLE);

                linkPreview.resetPreview();
                // A preview fetched once is stored on the share and reused on later binds; pending
                // uploads do not store theirs.
                if (share.getPreview() != null) {
                    linkPreview.setPreview(share.getPreview());
                } else {
                    linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                        @Override
                        public void linkLoaded(SourceContent sourceContent) {
                            if (share.getShareId() == -1) return;

                            share.setPreview(sourceContent);
                        }
                    });
                    linkPreview.setUrl(share.getUrl());
                }

                linkPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (share.getShareId() == -1) return;

                        Intent intent = new Intent(ClassDetailActivity.this, TutorialActivity.class);
                        intent.putExtra("url", share.getUrl());
                        ClassDetailActivity.this.startActivity(intent);
                    }
                });
            }
            else if (share.getSharedShare() != null) {
                // Reshared posts show their title and comment, joined by a newline when a title
                // exists, under the original poster's name.
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();
                linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                String title = share.getSharedShare().getTitle();
                String desc;
                if (title.equals("")) {
                    desc = share.getSharedShare().getComment();
                } else {
                    desc = title + "\n" + share.getSharedShare().getComment();
                }
                linkPreview.titleTv.setText(desc);
                linkPreview.domainTv.setText(share.getSharedShare().getUsername());

                linkPreview.setOnClickListener(new View.OnClickListener() {
                    // isLoading drops taps while the request is in flight and is cleared on both
                    // success and failure.
                    private boolean isLoading = false;
                    @Override
                    public void onClick(View v) {
                        if (share.getShareId() == -1) return;

                        if (isLoading) return;
                        isLoading = true;

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(ClassDetailActivity.this);
                        // The shared post is fetched by its id, so the detail screen gets fresh
                        // data.
                        params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));

                        client.get(ClassDetailActivity.this, "https://api.example:5000/" + "get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                isLoading = false;
                                hideNetworkError();

                                String[] resultCode = JsonUtils.getResultCode(response);
                                if (resultCode[1].equals("00")) {
                                    final JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    Share share = new Share(data);

                                    Intent intent = new Intent(ClassDetailActivity.this, ShareDetailActivity.class);
                                    intent.putExtra("share", share);
                                    ClassDetailActivity.this.startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                isLoading = false;

                                showNetworkError();
                            }
                        });
                    }
                });
            }
            else if (share.getSharedLecture() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();
                linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                linkPreview.titleTv.setText(share.getSharedLecture().getTitle());
                linkPreview.domainTv.setText(share.getSharedLecture().getInstructorName());

                linkPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (share.getShareId() == -1) return;

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(ClassDetailActivity.this);
                        params.put("num_of_posts", "1");
                        // Asks for one lecture with last_lecture_id one above the shared lecture's
                        // id, and opens the first item of the returned array.
                        params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId()+1));
                        client.get(ClassDetailActivity.this, "https://api.example:5000/" + "get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                hideNetworkError();

                                String[] resultCode = JsonUtils.getResultCode(response);
                                if (resultCode[1].equals("00")) {
                                    JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(JsonUtils.getJSONArray(response, "data"), 0);

                                    Lecture lecture = new Lecture(jsonObject);

                                    Intent intent = new Intent(ClassDetailActivity.this, LectureDetailActivity.class);
                                    intent.putExtra("lecture", lecture);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                showNetworkError();
                            }
                        });
                    }
                });
            }
            else if (share.getSharedTopic() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();

                Picasso.with(ClassDetailActivity.this).load(share.getSharedTopic().getProfileImage()).transform(new RoundedCornerTransform()).into(linkPreview.imageView);

                linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());

                linkPreview.setOnClickListener(new View.OnClickListener() {
                    // Same in-flight guard; the first loaded topic opens the lingo selection
                    // screen, and a null list counts as a network error.
                    private boolean isLoading = false;
                    @Override
                    public void onClick(View v) {
                        if (isLoading) return;
                        isLoading = true;

                        Topic.loadTopic(ClassDetailActivity.this, share.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                            @Override
                            public void loaded(List<Topic> _topics) {
                                isLoading = false;

                                if (_topics != null) {
                                    hideNetworkError();

                                    Intent intent = new Intent(ClassDetailActivity.this, LingoBotSelectionActivity.class);
                                    intent.putExtra("topic", _topics.get(0));
                                    ClassDetailActivity.this.startActivity(intent);
                                }
                                else {
                                    showNetworkError();
                                }
                            }
                        });
                    }
                });
            }
            else if (share.getSharedFlow() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();

                Picasso.with(ClassDetailActivity.this).load(R.mipmap.ic_studyflow_icon).transform(new RoundedCornerTransform()).into(linkPreview.imageView);

                String title = share.getSharedFlow().getTitle();
                SpannableString string = new SpannableString(title);
                // The flow title is bold up to the first U+2063 character when one is present, and
                // plain otherwise.
                if (title.contains("\u2063")) {
                    string.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\u2063"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                linkPreview.titleTv.setText(string);
                linkPreview.domainTv.setText("Provided by " + share.getSharedFlow().getUsername());

                linkPreview.setOnClickListener(new View.OnClickListener() {
                    private boolean isLoading = false;
                    @Override
                    public void onClick(View v) {
                        if (isLoading) return;
                        isLoading = true;

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(ClassDetailActivity.this);

                        String url = "study_flow/" + share.getSharedFlow().getId();
                        // Unlike the other requests here, this one is sent without the activity
                        // context; failures only print the trace.
                        client.get("https://api.example:5000/" + url, params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                isLoading = false;

                                super.onFailure(statusCode, headers, throwable, errorResponse);

                                throwable.printStackTrace();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                isLoading = false;

                                super.onSuccess(statusCode, headers, response);

                                String[] resultCode = JsonUtils.getResultCode(response);
                                if (resultCode[1].equals("00")) {
                                    final JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    Studyflow studyflow = new Studyflow(data);

                                    Intent intent;
                                    // Same choice of detail or content screen as the StudyFlow
                                    // reshare link.
                                    if (!studyflow.isAdded() && !studyflow.isMyFlow(ClassDetailActivity.this) && !studyflow.isSharedToMe(ClassDetailActivity.this)) {
                                        intent = new Intent(ClassDetailActivity.this, StudyflowDetailActivity.class);
                                    }
                                    else {
                                        intent = new Intent(ClassDetailActivity.this, StudyflowContentActivity.class);
                                    }

                                    intent.putExtra("flow", studyflow);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            }

            else {
                linkPreview.resetPreview();
                linkPreview.setVisibility(View.GONE);
            }

            // The like icon follows isUserLikedPost.
            if (share.isUserLikedPost()) {
                likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
            } else {
                likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
            }

            // A zero count shows the word label instead of a number.
            if (share.getLikeCount() == 0) {
                likedBt.setText("LIKED");
            } else {
                likedBt.setText(share.getLikeCount() + "");
            }

            if (share.getReviewCount() == 0) {
                commentBt.setText("COMMENT");
            } else {
                commentBt.setText(share.getReviewCount() + "");
            }
        }

        /**
         * Dims and disables the row for locked classes. When disabled, the root stays enabled and
         * the uploading cover becomes a tap target that explains the lock and offers to message
         * the owner; when enabled, the cover loses its click handling.
         */
        public void setTouchEnabled(boolean enabled) {
            rootView.setAlpha(enabled ? 1.0f : 0.3f);
            Utils.disableEntireView(rootView, enabled);
            if (!enabled) {
                // The root is enabled again after disableEntireView so the cover inside it can
                // still receive clicks.
                rootView.setEnabled(true);

                uploadingCover.setVisibility(View.VISIBLE);
                uploadingCover.setClickable(true);
                uploadingCover.setEnabled(true);
                uploadingCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpannableString spannableString = new SpannableString("This class doesn’t accept new members\n\n" + "If you want to send message to the class owner, choose “Message”");
                        spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannableString.setSpan(new RelativeSizeSpan(0.9444444f), 0, "This class doesn’t accept new members".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.6666667f), "This class doesn’t accept new members\n\n".length(), "This class doesn’t accept new members\n\n".length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.7222222f), "This class doesn’t accept new members\n\n".length()+2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        View view = Utils.createInfoDialog(ClassDetailActivity.this, spannableString);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                        builder.setView(view);

                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                        Button lckButton = (Button) view.findViewById(R.id.dai_ok_button);
                        lckButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        Button catButton = (Button) view.findViewById(R.id.dai_cancel_button);
                        catButton.setText("Message");
                        catButton.setVisibility(View.VISIBLE);

                        final WeakReference<ClassDetailActivity> wr = new WeakReference<ClassDetailActivity>(ClassDetailActivity.this);
                        catButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                Intent intent = new Intent(wr.get(), MessageActivity.class);
                                intent.putExtra("user_id", otgClass.getOwnerId());
                                intent.putExtra("name", otgClass.getOwnerName());
                                wr.get().startActivity(intent);
                            }
                        });
                    }
                });
            }
            else {
                // The cover's visibility is left to setShare, which getView calls before this on
                // each bind.
                uploadingCover.setClickable(false);
                uploadingCover.setOnClickListener(null);
            }
        }

        /**
         * The share comes from the view tag set in setShare; a missing tag does nothing.
         */
        @OnClick(R.id.csp_profile_imageview)
        void onProfileClick(View view) {
            Share sc = (Share) view.getTag();
            if (sc != null) {
                Intent intent = new Intent(ClassDetailActivity.this, MeActivity.class);
                intent.putExtra("user_id", sc.getUserId());
                ClassDetailActivity.this.startActivity(intent);
            }
        }

        @OnClick(R.id.csp_like_button)
        void onLikeClick(View v) {
            // A 50 ms vibration on each like tap, before the request.
            Vibrator v2 = (Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE);
            v2.vibrate(50);

            Share share = (Share) v.getTag();
            if (share != null) {
                // The toggle goes to the server; on success the list rebinds to show the new like
                // state and count.
                share.toggleLike(ClassDetailActivity.this, new Share.ShareProcessListener() {
                    @Override
                    public void onDone(boolean success, boolean networkError) {
                        if (networkError) {
                            showNetworkError();
                        }
                        else {
                            hideNetworkError();

                            if (success) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }

        @OnClick(R.id.csp_liked_button)
        void onLikedClick(View v) {
            Share share = (Share) v.getTag();
            if (share != null) {
                // Audio stops before leaving for another screen.
                if (boolMusicPlaying)
                    stopPlayingAudio();

                Intent intent = new Intent(ClassDetailActivity.this, WhoLikedActivity.class);
                intent.putExtra("postId", share.getShareId());
                intent.putExtra("key", "share_post_id");
                startActivity(intent);

            }
        }

        @OnClick({R.id.csp_comment_button, R.id.csp_read_more_textview})
        void onCommentClick(View v) {
            Share share = (Share) v.getTag();
            if (share != null) {
                if (boolMusicPlaying) {
                    stopPlayingAudio();
                }

                // Viewers who are neither owner nor member may open a post only if it is public or
                // they have joined one of its classes; otherwise an alert explains and nothing
                // opens.
                if (otgClass.getStatus() != OTGClass.ClassOwningStatus.Owner && otgClass.getStatus() != OTGClass.ClassOwningStatus.Member && !share.isJoinedToClass(ClassDetailActivity.this) && !share.isPublic()) {
                    Utils.createAlert(ClassDetailActivity.this, "This post is only for class members. If you want to see this post more, please join this class.");
                    return;
                }
                Intent intent = new Intent(ClassDetailActivity.this, ShareDetailActivity.class);
                intent.putExtra("share", share);
                intent.putExtra("home", true);
                ClassDetailActivity.this.startActivity(intent);
            }
        }

        @OnClick(R.id.csp_overflow_button)
        void onSentenceClick(View v) {
            Share share = (Share) v.getTag();
            if (share != null) {
                if (boolMusicPlaying)
                    stopPlayingAudio();

                Intent intent = new Intent(ClassDetailActivity.this, AddMySentenceActivity.class);
                // With no title, the comment text is offered as the sentence; otherwise the title
                // and its translation are.
                if (share.getTitle().equals("")) {
                    intent.putExtra("original", share.getComment());
                }
                else {
                    intent.putExtra("original", share.getTitle());
                    intent.putExtra("translated", share.getTranslatedTitle());
                }
                startActivity(intent);
            }
        }

        /**
         * Builds the action sheet for a post. Own posts offer save, edit, delete and share; other
         * posts offer message, follow, save, share and report.
         */
        @OnClick(R.id.csp_top_more)
        void onMoreClick(View view) {
            final Share share_content = (Share) view.getTag();

            if (share_content != null) {
                OTGActionSheet.Builder builder = OTGActionSheet.createBuilder(ClassDetailActivity.this, getSupportFragmentManager()).setCancelButtonTitle("Cancel").setCancelableOnTouchOutside(true);
                ArrayList<String> arr;
                // Ownership is decided by comparing the post's user id with the logged-in user's
                // id from UserPref.
                if (share_content.getUserId() == new UserPref(ClassDetailActivity.this).getUserId()) {
                    arr = new ArrayList<>(Arrays.asList(share_content.isUserAddedNotebook() ? "UnSave Post" : "Save Post", "Edit", "Delete", "Share This Post"));
                } else {
                    arr = new ArrayList<>(Arrays.asList("Send Message", share_content.isFollowing() ? "Unfollow" : "Follow",
                            share_content.isUserAddedNotebook() ? "UnSave Post" : "Save Post", "Share This Post", "Report"));

                }

                // Send To Study Notes goes first when the post has text and belongs to exactly one
                // class that is in the local class cache.
                if (share_content.getClasses().size() == 1 && !share_content.getContent().toString().equals("")) {
                    OTGClass otgc = share_content.getClasses().get(0);
                    ClassCacheManager ccm = new ClassCacheManager(ClassDetailActivity.this);
                    ArrayList<OTGClass> classes = ccm.getallCachedClasses();
                    if (classes.contains(otgc)) {
                        arr.add(0, "Send To Study Notes");
                    }
                }

                final ArrayList<String> titles = arr;
                builder.setOtherButtonTitles(titles.toArray(new String[]{})).setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                    @Override
                    public void decorateTextView(Button button, String title, int index) {
                        if (title.equals("Delete")) {
                            button.setTextColor(0xffff0000);
                        } else if (title.equals("Share This Post") || title.equals("Send Message")) {
                            button.setTextColor(0xff000000);
                        }
                    }
                }).setListener(new OTGActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
                        // Actions dispatch on the button title, not its index, so the optional
                        // first item does not shift the handlers.
                        String title = titles.get(index);

                        if (title.equals("Send To Study Notes")) {
                            // The note is created in the post's only class, with the post's text.
                            StudyNote.createNote(ClassDetailActivity.this, share_content.getClasses().get(0), share_content.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean networkError) {
                                    if (networkError) {
                                        showNetworkError();
                                    }
                                    else {
                                        hideNetworkError();

                                        if (success) {
                                            Toast.makeText(ClassDetailActivity.this, "Successfully Sent", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else if (title.equals("Edit")) {
                            if (boolMusicPlaying)
                                stopPlayingAudio();

                            Intent intent = new Intent(ClassDetailActivity.this, ShareAddDetailActivity.class);
                            intent.putExtra("type", Constants.ShareAddType.EDIT);
                            intent.putExtra("share", share_content);
                            intent.putExtra("PostType", share_content.getPostType());
                            startActivity(intent);
                        } else if (title.equals("Delete")) {
                            String info = getResources().getString(R.string.sure);
                            View view = Utils.createInfoDialog(ClassDetailActivity.this, info);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                            builder.setView(view);

                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                            Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    share_content.delete(ClassDetailActivity.this, new Share.ShareProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean networkError) {
                                            if (networkError) {
                                                showNetworkError();
                                            }
                                            else {
                                                hideNetworkError();

                                                if (success) {
                                                    // After a delete the feed reloads from offset 0 with
                                                    // its current length; allLoaded is left as it was.
                                                    loadPosts(0, shares.size());
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            Button caButton = (Button) view.findViewById(R.id.dai_cancel_button);
                            caButton.setVisibility(View.VISIBLE);
                            caButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                        } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                            // Save and follow toggles report only errors; the row is not rebound
                            // here.
                            share_content.toggleSave(ClassDetailActivity.this, new Share.ShareProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean networkError) {
                                    if (networkError) {
                                        showNetworkError();
                                    }
                                    else {
                                        hideNetworkError();

                                    }
                                }
                            });
                        } else if (title.equals("Report")) {
                            // A successful report shows a confirmation dialog with only an OK
                            // button.
                            share_content.report(ClassDetailActivity.this, new Share.ShareProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean networkError) {
                                    if (networkError) {
                                        showNetworkError();
                                        return;
                                    }
                                    hideNetworkError();
                                    if (!success)
                                        return;
                                    String info = getResources().getString(R.string.report_success);
                                    View view = Utils.createInfoDialog(ClassDetailActivity.this, info);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
                                    builder.setView(view);

                                    final AlertDialog dialog = builder.create();
                                    dialog.show();

                                    Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });

                        } else if (title.equals("Send Message")) {
                            if (boolMusicPlaying)
                                stopPlayingAudio();

                            Intent intent = new Intent(ClassDetailActivity.this, MessageActivity.class);
                            intent.putExtra("user_id", share_content.getUserId());
                            intent.putExtra("name", share_content.getUsername());
                            startActivity(intent);
                        } else if (title.equals("Follow") || title.equals("Unfollow")) {
                            share_content.toggleFollow(ClassDetailActivity.this, new Share.ShareProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean networkError) {
                                    if (networkError) {
                                        showNetworkError();
                                    }
                                    else {
                                        hideNetworkError();

                                    }
                                }
                            });
                        } else if (title.equals("Share This Post")) {
                            // Resharing opens the editor with this post attached as sharingShare.
                            Intent intent = new Intent(ClassDetailActivity.this, ShareAddDetailActivity.class);
                            intent.putExtra("sharingShare", share_content);
                            intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                            intent.putExtra("type", Constants.ShareAddType.ADD);
                            startActivity(intent);
                        }
                    }
                }).show();
            }
        }

        @OnClick(R.id.csp_pin_imageview)
        void onPinClick() {
            int shareId;
            String title;
            // The pin tag holds the share id. Tapping the pinned post sends 0, which unpins; any
            // other post sends its own id. Example: with post 12 pinned, tag 12 sends 0 and tag 30
            // sends 30.
            if ((Integer)pinIv.getTag() == otgClass.getPinnedShareId()) {
                shareId = 0;
                title = "Remove This From Top";
            }
            else {
                shareId = (Integer)pinIv.getTag();
                title = "Keep This On Top";
            }

            View view = Utils.createInfoDialog(ClassDetailActivity.this, title);
            AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            dialog.show();

            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button pnbutton = (Button) view.findViewById(R.id.dai_ok_button);
            pnbutton.setText("Yes");
            pnbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    otgClass.pinShare(ClassDetailActivity.this, shareId, new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean success, boolean networkError) {
                            if (networkError) {
                                showNetworkError();
                            }
                            else {
                                hideNetworkError();

                                if (success) {
                                    // On success paging resets and the feed reloads so the new
                                    // pinned order shows.
                                    allLoaded = false;
                                    loadPosts(0, shares.size());
                                }
                            }
                        }
                    });
                }
            });

            Button catButton = (Button)view.findViewById(R.id.dai_cancel_button);
            catButton.setText("No");
            catButton.setVisibility(View.VISIBLE);
            catButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        @OnClick(R.id.csp_youtube_overlay)
        void onYoutubeOverlayClick()
        {
            // Keeps onResume from reloading the feed on return, and remembers this row's inline
            // player so onActivityResult can cue it at the returned time.
            wr.get().disappearingForPhoto = true;
            recentlyPlayedYoutubePlayer = youTubePlayer;
            Intent intent = new Intent(wr.get(), YoutubePlayerActivity.class);
            intent.putExtra("share", share);
            // The result comes back through onActivityResult under INTENT_YOUTUBE_PLAYER.
            wr.get().startActivityForResult(intent, INTENT_YOUTUBE_PLAYER);
        }

        /**
         * Cues the video once the player is ready, then loads the title into the player controls.
         * Until then it retries every 500 ms, stopping when a newer call has replaced the request
         * token or the holder is gone.
         */
        public void setYoutubeId(final String youtubeId, final float sec)
        {
            final WeakReference<SharePostContainer> wr = new WeakReference<>(this);
            // A fresh object per call serves as the token, so only the latest call keeps retrying.
            final Object request = new Object();
            youtubeRequest = request;
            if (isYoutubePlayerReady) {
                youTubePlayer.cueVideo(youtubeId, sec);

                YoutubeTitleRetriever retriever = new YoutubeTitleRetriever(ClassDetailActivity.this);
                retriever.getYoutubeTitle(youtubeId, new YoutubeTitleRetriever.YoutubeTitleLoadListener() {
                    @Override
                    public void titleLoaded(String title) {
                        wr.get().youTubePlayerView.getPlayerUIController().setVideoTitle(title);
                    }
                });
            }
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharePostContainer container = wr.get();
                        if (container != null && container.youtubeRequest == request) {
                            container.setYoutubeId(youtubeId, sec);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Opens the glass screen once permissions allow. Below Lollipop it only alerts. With camera
     * and both location permissions it opens at once; otherwise camera alone is enough if the
     * location notice was seen, and if it was not, the permission explainer screen opens.
     */
    public void showUser() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.createAlert(this, "Your OS version is not compatible with this feature.");
        } else if (Utils.isPermissionsGranted(ClassDetailActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            Intent intent = new Intent(ClassDetailActivity.this, GlassActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        } else {
            UserPref userPref = new UserPref(ClassDetailActivity.this);
            boolean locationSeen = userPref.isLocationMessageSeen();

            if (locationSeen) {
                if (Utils.isPermissionsGranted(ClassDetailActivity.this, new String[]{Manifest.permission.CAMERA})) {
                    Intent intent = new Intent(ClassDetailActivity.this, GlassActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.righttoleft, R.anim.stable);
                } else {
                    // When the system advises a rationale, the dialog explains first and asks on
                    // OK; otherwise the camera permission is requested straight away.
                    if (Utils.shouldShowPermissionRationale(ClassDetailActivity.this, new String[]{Manifest.permission.CAMERA})) {
                        showRequestPermissionRationale("SCHOOOL needs permission to access your camera.", 2);
                    } else {
                        requestCameraPermission();
                    }
                }
            } else {
                Intent intent = new Intent(ClassDetailActivity.this, GlassPermissionActivity.class);
                startActivity(intent);
            }
        }
    }


    /**
     * Request code 2 is matched in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
    }


    /**
     * Shows message in the info dialog; requestType selects what OK does.
     */
    private void showRequestPermissionRationale(String message, final int requestType) {
        View view = Utils.createInfoDialog(ClassDetailActivity.this, message);

        AlertDialog.Builder builder = new AlertDialog.Builder(ClassDetailActivity.this);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // With type 2, as passed from showUser, OK asks for the camera permission.
                if (requestType == 2) {
                    requestCameraPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2 comes from requestCameraPermission. showUser runs again once the camera
        // is granted; a denial does not ask again.
        if (requestCode == 2 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showUser();
        }

    }

    /**
     * Receives playback progress broadcasts while playAudioService has it registered.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }

    };

    /**
     * Updates the playing row from a progress broadcast: times, seek bar, and end-of-track
     * handling. Both extras are decimal strings in milliseconds; a missing or non-numeric one
     * makes parseInt throw.
     */
    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        // Milliseconds are split into whole minutes and seconds. Example: 125000 ms gives 2 and 5,
        // shown as 02:05.
        int min = mSeekMax / 1000 / 60;
        int sec = mSeekMax / 1000 % 60;


        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(String.format("%02d:%02d", min, sec));
        }

        int seekcurMin = seekProgress / 1000 / 60;
        int seekcurSec = seekProgress / 1000 % 60;

        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText(String.format("%02d:%02d", seekcurMin, seekcurSec));

        // mSeekbar is set only for sound-bar playback.
        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);

            // When Music is about to end
            if ((mSeekMax - seekProgress) < 100) {
                // Under 100 ms left counts as the end. A looping share seeks back to 0 and returns
                // before the spinner is hidden; any other share resets the bar and stops.
                if (playingShare.isLooping()) {
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    sendBroadcast(intent);
                    return;
                } else {
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null && (mSeekMax - seekProgress) < 100) {
            // Photo-icon playback has no seek bar, so the same end check runs against the icon
            // instead.
            if (playingShare.isLooping()) {
                Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                intent.putExtra("seek", 0);
                sendBroadcast(intent);
                return;
            } else {
                stopPlayingAudio();
            }
        }

        // The first progress broadcast means loading has finished, so the spinner hides.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    // Starts, pauses or resumes the share's sound; a different playing share is stopped first
    public void onSoundButtonPressed(Share shareC) {
        // A different share stops the current one first; playingShare is then null, so the
        // recursive call takes the else branch.
        if (playingShare != null && !shareC.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(shareC);
        } else {
            // Sound-bar playback; mPlayBut is checked before mSpictIv, matching stopPlayingAudio.
            if (mPlayBut != null) {
                mServiceIntent = new Intent(ClassDetailActivity.this, AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", shareC.getSound());

                // Idle starts the service, playing pauses, and paused resumes. Example: three taps
                // on the same row give play, pause, resume.
                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    playAudioService();
                } else {
                    if (!boolMusicPaused) {
                        mPlayBut.setImageResource(R.mipmap.ic_share_play);
                        pauseAudioService();

                    } else {
                        mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                        resumeAudioService();
                    }
                }
            } else if (mSpictIv != null) {
                mServiceIntent = new Intent(ClassDetailActivity.this, AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", shareC.getSound());

                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    playAudioService();
                } else {
                    if (!boolMusicPaused) {
                        mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                        pauseAudioService();

                    } else {
                        mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                        resumeAudioService();
                    }
                }
            }
        }
    }

    /**
     * Starts AudioPlayService with the current intent and registers for its progress broadcasts; a
     * start failure is printed and the receiver still registers.
     */
    private void playAudioService() {
        try {

            if (mSeekBarProgressBar != null) mSeekBarProgressBar.setVisibility(View.VISIBLE);
            startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter("com.wellanex.onthego.lectures.seekprogress");
        registerReceiver(broadcastReceiver, intentFilter);
        mBroadcastIsRegistered = true;
    }

    /**
     * Pause, resume and seek go out on one broadcast action told apart by extras: pause carries a
     * "pause" extra, seek carries a "seek" position, and resume carries neither.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        sendBroadcast(intent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        sendBroadcast(intent);
    }

    /**
     * Ends playback and returns all playback state to idle. The receiver, service, row views and
     * time labels are each touched behind a registration or null check or inside a catch.
     */
    public void stopPlayingAudio() {
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null) mSeekBarProgressBar.setVisibility(View.GONE);
                // An unregister failure is printed, and mBroadcastIsRegistered then stays true.
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Failures from stopService, including when nothing has played yet, are caught and
            // printed.
            stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            // The photo icon's layout is set back to centred, with the bottom and right alignment
            // rules cleared.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(layoutParams);
            mSpictIv = null;
        }

        if (mCurrentTimeTv != null) mCurrentTimeTv.setText("00:00");
        if (mTotalTimeTv != null) mTotalTimeTv.setText("00:00");

        // Resetting both flags and playingShare returns onSoundButtonPressed to its idle branch.
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    private Share playingShare;
}
