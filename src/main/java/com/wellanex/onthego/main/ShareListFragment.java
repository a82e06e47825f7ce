/*
 * Shows the main feed as a nine-section list in which fixed rows (header, notice, guide, initial
 * post guide, finder, friend recommendations) sit between slices of one list of posts and builds.
 * loadShares sends the feed request and ShareResponseHandler parses the reply into
 * ShareListAdapter, using the static reload flag to decide whether the list is replaced or
 * appended to and whether pads, topics and flows are refreshed. The adapter binds post rows
 * through setPostToHolder and asks for the next page when the last row of the final section is
 * bound, until an empty page sets mAllLoaded. Audio playback is shared fragment state: one current
 * play button or picture button, the playing share, two state flags and a broadcast receiver
 * registered while the service runs. Overflow menus, the action sheet, level and location dialogs
 * and the first-visit intro dialogs all report back into the same adapter, flags and reload path.
 */
package com.wellanex.onthego.main;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.FriendRecommendationView;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Notice;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.initial_info.UsefulExpressionInitialInfoActivity;
import com.wellanex.onthego.share.views.ShareGuideView;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionSelectLevelGuideHolder;
import com.wellanex.onthego.useful_expression.SelectLevelContainer;
import com.wellanex.onthego.useful_expression.UsefulExpressionContainer;
import com.wellanex.onthego.useful_expression.UserPromptContainer;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.object_cache.ShareUploadCache;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

import cz.msebera.android.httpclient.Header;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;
import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import butterknife.OnClick;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.darsh.multipleimageselect.models.Image;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lecture.InstructorListActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderInfoActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionTranslation;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.HowToUseActivity;
import com.wellanex.onthego.share.NoticeContainer;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.guide.InitialGuideHolder;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.studyflow.notebook.StudyflowNotebookActivity;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.movement.ClickOnlyMovementMethod;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import pl.droidsonroids.gif.GifDrawable;
import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

/**
 * Feed screen. Server responses are handled by ShareResponseHandler and rows are laid out by
 * ShareListAdapter. The fixed sections sit between slices of the shared items list.
 * The adapter splits the list into sections: 0 is the header, 1 the notice, 2 the
 * guide, 3 the initial post guide, 4 and 6 and every section above 7 are posts, 5 is the lingo
 * finder, and 7 is friend recommendations.
 */
public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate, UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code for the video player screen. onActivityResult uses it to copy the returned
     * playback time onto the matching share and to cue the player that was tapped last.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    /**
     * Log tag. Several handlers below log with the same literal text instead of reading this
     * constant.
     */
    private static final String TAG = "Share List Fragment";

    /**
     * The list is created in onCreateView; every method that touches it, including scrollToTop and
     * canScrollToTop, needs the view to exist first.
     */
    private ListView mListView;
    /**
     * The only adapter instance. It holds both the post list and the expression list, and every
     * server reply handler in this class writes into it.
     */
    private ShareListAdapter mAdapter;

	private EditText mSearchEt;
	/**
	 * Set only while a delete request is running. ShareResponseHandler.onSuccess dismisses and
	 * clears it on any success reply, whatever the request type.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Together with boolMusicPaused this encodes three playback states: idle (both false), playing
	 * (this true, paused false) and paused (both true). Pausing does not clear this flag; only
	 * stopPlayingAudio resets both.
	 */
	private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Track length in milliseconds from the latest progress broadcast; updateUI sets it as the
     * seek bar maximum.
     */
    private int mSeekMax;
    /**
     * mSlideDownAni carries an end listener that hides all eight menus, so sliding down any one
     * menu also hides the others. mSlideUpAni has no listener.
     */
    private Animation mSlideDownAni, mSlideUpAni;
	/**
	 * These menus belong to the host activity's layout, not this fragment's view. slideMenuUp
	 * tells them apart by identity to decide which buttons to wire.
	 */
	private LinearLayout mOverflowUserAddMenu, mOverflowUserRemoveMenu, mOverflowAddNotebookMenu, mOverflowAddNotebookUnfollowMenu, mOverflowRemoveNotebookMenu, mOverflowRemoveNotebookUnfollowMenu;
    private LinearLayout mBuildToNotebookMenu, mBuildRemoveNotebookMenu;
    /**
     * Set by slideMenuUp and cleared by slideMenuDown; the host reads it through
     * isIsOverflowMenuUp.
     */
    private boolean mIsOverflowMenuUp = false;
	/**
	 * Dimming view from the activity layout, shown with any overflow menu and hidden as soon as a
	 * menu starts sliding down.
	 */
	private View mFadeBg;

	/**
	 * Set by loadShares and cleared only by a successful GETSHARE reply. onUploadingDone waits an
	 * extra 800 ms before reloading while it is set.
	 */
	private boolean isLoading = false;

    /**
     * Quick menu panel inside this fragment's own layout, bound by ButterKnife. showQuickLink and
     * hideQuickLink toggle it and the action bar title together.
     */
    @Bind(R.id.fsl_quick_link) public LinearLayout quickLink;
    /**
     * Looked up in the activity layout in onCreateView, not bound from this fragment's view.
     */
    public ImageView quickLinkArrow;

	/**
	 * Once true, binding the last row of the final post section no longer requests another page.
	 */
	private boolean mAllLoaded;
	
	/**
	 * Static one-shot flag. The next GETSHARE response that sees it true clears the list, refills
	 * it and also refreshes pads, topics and flows, then resets it.
	 */
	private static boolean reload = false;

	/**
	 * Static, so the notice is shared by every instance of this fragment and outlives a recreated
	 * view. Section 1 reads it without a null check, so that section must only have rows once it
	 * is set.
	 */
	private static Notice mNotice;

	/**
	 * Last user type read from preferences. onResume compares it with the stored value to force a
	 * redraw on change, and a value of 0 sends the user to UserTypeActivity instead of loading the
	 * feed.
	 */
	private int userType;

    /**
     * Views of the row whose audio is current. mPlayBut, mSeekbar, mCurrentTimeTv, mTotalTimeTv
     * and mSeekBarProgressBar belong to a sound-bar row; mSpictIv belongs to a picture row. The
     * click handlers stop playback through one kind before setting the other.
     */
    private ImageView mPlayBut;
	private TextView mCurrentTimeTv;
	private TextView mTotalTimeTv;
	private ProgressBar mSeekbar;
	private ProgressBar mSeekBarProgressBar;
    private ImageView mSpictIv;

	/**
	 * The share being uploaded. It is inserted at the top of the list, re-added after every
	 * reload, skipped when caching shares in the activity, and cleared when the upload finishes or
	 * the user stops it.
	 */
	private Share uploadingShare;
    /**
     * Share whose audio is current. onSoundButtonPressed compares it with equals to decide whether
     * a press toggles this share or stops it and switches.
     */
    private Share playingShare;

    // Receives playback updates from the audio service
    /**
     * Progress broadcasts from the service drive the time labels, the seek bar and end-of-track
     * handling.
     */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A registered receiver without a handler gets its broadcasts on the main thread, so
            // updateUI can touch views directly.
            updateUI(intent);
        }
    };
    /**
     * Rebuilt on every button press with the share's sound path. Only a start uses it to launch
     * the service, but stopPlayingAudio stops the service through the latest one.
     */
    private Intent mServiceIntent;

	/**
	 * Set by playAudioService right after registering and cleared by stopPlayingAudio after
	 * unregistering.
	 */
	private boolean mBroadcastIsRegistered;

    /**
     * Set when an upload begins so the next onResume skips its reload once. onResume clears it
     * after the check.
     */
    private boolean startedUploadingShare = false;

    /**
     * Post that the overflow menus and the action sheet act on. OnMoreClickedListener sets it
     * before either opens, and the menu buttons read it only when clicked.
     */
    private Share share;
    //This is the variable for setting below menu for build to add notebook or to remove notebook
    private Build build;
    /**
     * Build from the latest feed reply, or null when the reply has none. It is replaced on every
     * GETSHARE reply, paging ones included, and OnSpeakClickedListener falls back to it.
     */
    private Build mBuild;

    /**
     * Player of the row whose video overlay was tapped last. onActivityResult cues it at the time
     * returned by the player screen.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    /**
     * Recreated in every onResume and stopped and shut down in every onPause, so it is only usable
     * while the fragment is resumed.
     */
    TextToSpeech speech;

    public static final int LINGO_QUICK_LINK = 1010;

    /**
     * Request code for the image picker. Its result path is handed to the cropper, whose own
     * request code then drives the upload.
     */
    private static final int INTENT_GALLERY = 1;

	/**
	 * Starts true, so the guide view shows its loading state until this is cleared.
	 */
	private boolean usefulExpressionLoading = true;
	/**
	 * selectingLevel and selectLevel are raised by the level prompts; a failed level update or the
	 * next feed reply clears them, and either being set forces a redraw.
	 * isSelectingLevelForExpressionToNotebook makes the next feed reply call expressionToNotebook,
	 * which clears it.
	 */
	private boolean selectingLevel, selectLevel, isSelectingLevelForExpressionToNotebook;
    /**
     * Set by a tap on the section 3 guide and saved to UserPref in the same step.
     */
    private boolean initialSharePostGuideSeen;
	/**
	 * Level chosen in the inline selector. It starts as Beginner on every view creation and is
	 * what onEnglishLevelSelected sends.
	 */
	private String selectedEnglishLevel;

	/**
	 * Progress bar of the uploading row, captured when that row is bound. updateUploadingProgress
	 * writes into it on each 100 ms tick.
	 */
	private ProgressBar uploadingProgressbar;

    /**
     * Captured when section 7 binds. Every feed reply then asks it to reload friends.
     */
    private FriendRecommendationView friendRecommendationView;

    /**
     * Guide data. Each starts empty, is replaced by the tab activity's cache if one exists, and is
     * otherwise replaced only by a reloading feed reply.
     */
    private ArrayList<GlassPad> pads;
    private ArrayList<Topic> topics;
    private ArrayList<Studyflow> flows;

    /**
     * Inline level selector in this fragment's layout. expressionToNotebook shows it when no
     * expressions are loaded, and onEnglishLevelSelected hides it.
     */
    @Bind(R.id.fsl_english_level_selector) LinearLayout englishLevelCt;
    @Bind(R.id.fsl_beginner_textview) TextView beginnerTv;
    @Bind(R.id.fsl_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.fsl_advanced_textview) TextView advancedTv;

    /**
     * Captured when section 2 binds for a user type other than 0. onResume and reloading replies
     * push expression, pads, flows and topics into it.
     */
    private ShareGuideView shareGuideView;

    public Rect quickLinkRect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_list, container, false);

        // Binds the annotated views and click handlers of this fragment's layout; it must run
        // before quickLink or the level selector views are used.
        ButterKnife.bind(this, rootView);

        // The arrow lives in the host activity's layout, so it is found through the activity
        // rather than rootView.
        quickLinkArrow = (ImageView) getActivity().findViewById(R.id.at_share_information_imageview);

        mListView = (ListView) rootView.findViewById(R.id.fsl_main_list);

        // The adapter is created and attached before the activity caches below are read, since
        // those caches fill it.
        mAdapter = new ShareListAdapter();
        mListView.setAdapter(mAdapter);

        // All eight overflow menus are looked up in the activity layout; slideMenuUp and
        // slideAllMenuDown rely on these exact references.
        mOverflowUserAddMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_remove_menu);
		mOverflowAddNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_menu);
		mOverflowAddNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_unfollow_menu);
		mOverflowRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_notebook_menu);
		mOverflowRemoveNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_unfollow_notebook_menu);

        mBuildToNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_to_notebook_menu);
        mBuildRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_from_notebook_menu);

		mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
		// The end listener hides every menu, so slideMenuDown only has to start the animation on
		// the one that is showing.
		mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
                mOverflowUserAddMenu.setVisibility(View.GONE);
                mOverflowUserRemoveMenu.setVisibility(View.GONE);
				mOverflowAddNotebookMenu.setVisibility(View.GONE);
				mOverflowAddNotebookUnfollowMenu.setVisibility(View.GONE);
				mOverflowRemoveNotebookMenu.setVisibility(View.GONE);
				mOverflowRemoveNotebookUnfollowMenu.setVisibility(View.GONE);

                mBuildToNotebookMenu.setVisibility(View.GONE);
                mBuildRemoveNotebookMenu.setVisibility(View.GONE);
			}
		});

		mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);

		// Menu and level flags are reset whenever the view is created, because the fragment
		// instance can live on while its view is rebuilt.
		mIsOverflowMenuUp = false;

		mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        selectLevel = false;
        selectingLevel = false;
        usefulExpressionLoading = true;
        isSelectingLevelForExpressionToNotebook = false;

        // Default sent if the confirm button is tapped before any level tab.
        selectedEnglishLevel = "Beginner";

        // Registers for upload callbacks (uploaingShare, onUploadingDone); onDestroy removes the
        // registration.
        Share.addCallback(this);

        // Empty lists first, so the guide view never receives null even when the activity has no
        // cache.
        pads = new ArrayList<>();
        topics = new ArrayList<>();
        flows = new ArrayList<>();

        // These are class-level setters, so the fragment that called them most recently receives
        // the guide holders' clicks.
        UsefulExpressionGuideHolder.setListener(this);
        UsefulExpressionSelectLevelGuideHolder.setListener(this);
        UpdateInformationGuideHolder.setListener(this);
        // A cached upload that exists and is not already uploading is started again each time the
        // view is created.
        ShareUploadCache cache = new ShareUploadCache(getActivity());

        if (cache.isCacheExists() && !cache.isCacheUploading())
            cache.reuploadShare();

        UserPref pref = new UserPref(getActivity());
        // Read before the adapter first counts rows: section 2 picks its layout from the user type
        // and sections 3 onward depend on the guide flag read next.
        userType = pref.getUserType();

        initialSharePostGuideSeen = pref.initialSharePostGuideSeen();

        final FragmentActivity activity = getActivity();

        // Data cached by the tab activity fills the list immediately, before any network reply, so
        // a recreated view does not start empty.
        if (activity != null && activity instanceof TabActivity) {
            TabActivity tabActivity = (TabActivity) activity;

            if (tabActivity.getCachedPads() != null)
                pads = tabActivity.getCachedPads();
            if (tabActivity.getCachedTopics() != null)
                topics = tabActivity.getCachedTopics();
            if (tabActivity.getCachedFlows() != null)
                flows = tabActivity.getCachedFlows();

            if (tabActivity.getCachedExpressions() != null) {
                // Cleared first so expressions are not doubled if the adapter already held some.
                mAdapter.clearExpressions();
                mAdapter.addExpressions(tabActivity.getCachedExpressions());
            }
            if (tabActivity.getCachedShares() != null) {
                // The list is cleared before refilling, and addItem drops duplicates, so the
                // cached order is kept as is.
                mAdapter.clear();
                for (Share share : tabActivity.getCachedShares())
                    mAdapter.addItem(share);
            }

            // One notify after all cached data is in place.
            mAdapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces any earlier constants listener with one that does nothing, then asks the
        // application to load its constants.
        final Application application = (Application) getActivity().getApplication();
         application.setListener(new Application.OnConstantsLoadedListener() {
            @Override
            public void onLoaded() {}
        });
        application.loadConstants(false);

        UserPref pref = new UserPref(getActivity());
        // A changed user type redraws the list, because section 2 chooses between the initial
        // guide and the regular guide from the user type.
        int type = pref.getUserType();
        if(type != userType) {
            mAdapter.notifyDataSetChanged();
        }
        userType = type;


        // Pushes expressions, pads and topics that may have arrived while the fragment was paused
        // into the guide view.
        if (shareGuideView != null) {
            if (mAdapter.getExpressions().size() > 0)
                shareGuideView.setExpression(mAdapter.getExpressions().get(0));
            shareGuideView.setPads(pads);
            shareGuideView.setTopics(topics);
        }

        // Every resume, except the one right after an upload started, refetches from offset 0 with
        // a limit equal to the items held, so the list refreshes without shrinking. Example: with
        // 25 items held the request has limit_posts 25 and no paging offset.
        if (!startedUploadingShare && userType != 0) {
            reload = true;
            mAllLoaded = false;

            // Invalidates only the second visible child; the rest of the list is refreshed when
            // the reply arrives.
            if (mListView.getChildCount() > 1)
                mListView.getChildAt(1).invalidate();

            loadShares(0, mAdapter.getItems().size(), "");
        }
        else if (userType == 0)
            startActivity(new Intent(getActivity(), UserTypeActivity.class));

        // Cleared after the check, so only the first resume after an upload skips the reload.
        startedUploadingShare = false;

        // A new speech engine is made on every resume, because onPause shuts the previous one
        // down.
        speech=new TextToSpeech(getActivity(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Skips setup if the field is null when initialization finishes.
                        if(speech != null) {
                            Locale loc = Locale.ENGLISH;
                            int result = speech.isLanguageAvailable(loc);
                            // Missing or unsupported English leaves the engine on its default
                            // language and skips the rate change.
                            if(result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA)
                                return;
                            try {
                                speech.setLanguage(Locale.ENGLISH);
                                speech.setSpeechRate((float) 0.9);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                // If setting English or the rate throws, Lollipop and later fall
                                // back to the default voice's locale; older versions keep whatever
                                // the engine had. Errors in the fallback are only printed.
                                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                    try {
                                        speech.setLanguage(speech.getDefaultVoice().getLocale());
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                            }
                        }
                    }
                });

        // The containers receive the activity and the new speech engine through class-level
        // setters, so this must run on each resume after the old engine was shut down.
        UsefulExpressionContainer.setContext(getActivity());
        UsefulExpressionContainer.setSpeech(speech);
        SelectLevelContainer.setContext(getActivity());
        // The level container's Done button posts the chosen level. It is dimmed and made
        // unclickable until the reply, so a second tap cannot send a duplicate request.
        SelectLevelContainer.setOnDone(new SelectLevelContainer.OnDoneSelecting() {
            @Override
            public void onDone(String level, final TextView doneTv) {
                doneTv.setAlpha(0.3f);
                doneTv.setClickable(false);

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("eng_level", level);
                // is_showed_eng_level is sent as 1 with every level update in this class.
                params.put("is_showed_eng_level", String.valueOf(1));

                client.post(getActivity(), "https://backend.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();

                        if (errorResponse != null)
                            Log.e(TAG, errorResponse.toString());
                        // On failure the button is re-enabled and both level prompt flags are
                        // dropped, redrawing the list without the prompt.
                        doneTv.setAlpha(1f);
                        doneTv.setClickable(true);
                        selectingLevel = false;
                        selectLevel = false;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        doneTv.setAlpha(1f);
                        doneTv.setClickable(true);

                        // Element 1 of the result code is the status, and "00" means success. A
                        // success reloads the feed from the start so expressions for the new level
                        // arrive.
                        if (JsonUtils.getResultCode(response)[1].equals("00")) {
                            loadShares(0, 0, "");
                            UserPref pref = new UserPref(getActivity());
                            // The native-speaker question is asked at most once and only for an
                            // English base language. The flag is saved before the dialog shows, so
                            // closing it in any way counts as seen.
                            if (pref.getBaseLanguage().equals("English") && !pref.isEnglishWarningSeen()) {
                                pref.setEnglishWarningSeen(true);
                                String msg = "Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.";
                                Spannable sp = new SpannableString(msg);
                                // The first 35 characters are bold: "Are you an English Native
                                // Speaker?" is 34 characters and index 34 is the first newline, so
                                // 0 to 35 covers the question and that newline. The rest is set to
                                // normal style.
                                sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sp.setSpan(new StyleSpan(Typeface.NORMAL), 35, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                View view = Utils.createInfoDialog(getActivity(), sp);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                // The dialog's OK button is relabelled No and leads to the base
                                // language chooser; the cancel button is shown, relabelled Yes,
                                // and only dismisses.
                                final Button okBut = (Button) view.findViewById(R.id.dai_ok_button);
                                okBut.setText("No");
                                okBut.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
                                        intent.putExtra("type", Constants.BaseLanguageChooseType.GENERAL);
                                        startActivity(intent);
                                    }
                                });

                                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                Button cancelBut = (Button) view.findViewById(R.id.dai_cancel_button);
                                cancelBut.setVisibility(View.VISIBLE);
                                cancelBut.setText("Yes");
                                cancelBut.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // A non-success code drops the level prompts instead of reloading.
                            selectingLevel = false;
                            selectLevel = false;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // One click handler is shared by the expression container and the user prompt container.
        // It raises both level flags and redraws the list.
        UsefulExpressionContainer.OnSelectLevelClick o = new UsefulExpressionContainer.OnSelectLevelClick() {
            @Override
            public void onClick() {
                selectingLevel = true;
                selectLevel = true;
                mAdapter.notifyDataSetChanged();
            }
        };
        UsefulExpressionContainer.setOnLevelClick(o);
        UserPromptContainer.setContext(getActivity());
        UserPromptContainer.setOnClick(o);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops and shuts down the engine created in onResume, then stops the shared synthesizer.
        // Any exception is printed and dropped, so if an earlier call throws, the later ones in
        // this block are skipped.
        try {
            speech.stop();
            speech.shutdown();
            OTGSpeechSynthesizer.getSharedInstances().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the activity's information image if it is showing, then stops receiving upload
        // callbacks.
        ImageView quickLink = (ImageView) getActivity().findViewById(R.id.at_share_information_imageview);
        if (quickLink.getVisibility() == View.VISIBLE)
            quickLink.setVisibility(View.GONE);

        Share.removeCallback(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Audio stops with the view because the current play button and seek bar belong to rows of
        // that view.
        if (boolMusicPlaying) {
            stopPlayingAudio();
        }
    }

    @Override
    public void scrollToTop() {
        // Jumps straight to the first row with no offset and no smooth scrolling.
        mListView.setSelectionFromTop(0, 0);
    }

    @Override
    public void uploaingShare(Share uploadingShare) {
        // Only one upload row is kept: a previous uploading share is removed from the list before
        // the new one is stored and inserted.
        if (this.uploadingShare != null)
            mAdapter.removeUploading();

        // Tells the next onResume to skip its reload, since returning from the post editor resumes
        // this fragment while the upload runs.
        startedUploadingShare = true;
        this.uploadingShare = uploadingShare;
        mAdapter.insertUploading(this.uploadingShare);
        mAdapter.notifyDataSetChanged();
        // Starts the 100 ms progress polling, which stops by itself once uploadingShare is null.
        updateUploadingProgress();
    }

    @Override
    public void onUploadingDone(boolean success, Constants.ShareAddType type) {
        // On success, uploadingShare is cleared on the first tick so the reloaded list no longer
        // re-adds it, and the reload runs 500 ms later. Example: with a load running, the reload
        // starts about 1300 ms after this callback; otherwise about 500 ms.
        if (success) {
            // wait for a running load before reloading the list
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadingShare = null;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // reload makes the reply replace the list, and clearing mAllLoaded
                            // lets paging resume after it.
                            reload = true;
                            mAllLoaded = false;
                            loadShares(0, 0, "");
                        }
                    }, 500L);
                }
            }, isLoading ? 800L : 0L);
        } else {
            // On failure the share stays in the list. setPostToHolder shows the retry controls for
            // any negative id other than -1.
            Share failedShare = uploadingShare;
            if (failedShare != null) {
                // -2 marks a failed upload
                failedShare.setShareId(-2);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Opens the expression intro screen with the first expression. It is called after each feed
	 * reply that brings expressions, so it can open again until all three seen flags are set.
	 */
	private void onStartUsefulExpressionInitialInfo() {
		final FragmentActivity activity = getActivity();
		
		// The fragment may have been detached before the reply that calls this.
		if (activity == null) {
			return;
		}
		
		UserPref pref = new UserPref(activity);

		// Any one of the three flags still unset is enough to open the intro, provided at least
		// one expression is loaded.
		if (!pref.isUsefulExpressionTapInfoShown() || !pref.isUsefulExpressionToggleSentenceSeen() || !pref.isUsefulExpressionGetStartedSeen()) {
			if (mAdapter.getExpressions().size() > 0) {
				Intent intent = new Intent(activity, UsefulExpressionInitialInfoActivity.class);
				// The expression is passed as a Serializable extra.
				intent.putExtra("expression", (Serializable) mAdapter.getExpressions().get(0));
				startActivity(intent);
			}
		}
	}

    public boolean canScrollToTop() {
        // Before Ice Cream Sandwich the check is done by hand: the list can scroll up unless it
        // has no children, or its first visible item is the first one and that child's top is at
        // or below the top padding.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mListView instanceof AbsListView) {
                final AbsListView absListView = mListView;
                return !(absListView.getChildCount() <= 0 || (absListView.getFirstVisiblePosition() <= 0 && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop()));
            } else {
                return mListView.getScrollY() > 0;
            }
        } else {
            // A negative direction asks whether the list can still scroll toward its top.
            return ViewCompat.canScrollVertically(mListView, -1);
        }
    }

    // Share list screen: uploading progress, info dialogs, English level selection and
    // navigation to the Lingo, class and notebook screens.

    public ShareListAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * Polls every 100 ms while uploadingShare is non-null and stops on the first tick after it
     * becomes null. Each tick builds a new Handler, so this must run on a thread with a Looper,
     * normally the main thread.
     */
    private void updateUploadingProgress() {
        if (this.uploadingShare == null) {
            return;
        }
        // The bar may not exist yet; polling carries on anyway so the bar picks up the current
        // value once it appears.
        if (this.uploadingProgressbar != null) {
            // Progress comes from a class-level getter on Share, not from the uploading instance.
            this.uploadingProgressbar.setProgress(Share.getUploadingProgress());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUploadingProgress();
            }
        }, 100);
    }

    /**
     * Shows a one-button dialog with the given message. Any exception while building or showing it
     * is printed and dropped, so the caller is never told whether it appeared.
     */
    private void displayInfoDialog(String message) {
        try {
            // Uses the shared info dialog layout, which provides the OK button looked up below.
            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The OK button lives inside the custom view, so it is wired after show() and only
            // dismisses.
            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first visit this shows an intro dialog in the user's base language before opening
     * LingoTopicActivity; later visits open it directly.
     */
    public void showLingo() {
        // Held in a final local so the OK handler can mark the intro as seen.
        final UserPref userPref = new UserPref(this.getActivity());
        // The seen flag is set only from the OK button. Closing the dialog any other way leaves it
        // unset, opens nothing, and the intro shows again next time.
        if (!userPref.isLingoMainAlertSeen()) {
            String baseLanguage = userPref.getBaseLanguage();
            SpannableString firstString, secondString, thirdString, fourthString;

            // Any base language not listed here, including "English", falls through to the English
            // text.
            if (baseLanguage.equals("Korean")) {
                // Every part ends in "\n", so after concatenation each one is its own paragraph
                // for the alignment span. The second part ends in "\n\n" to leave a blank line
                // before the second heading.
                firstString = new SpannableString("링고봇과 스피킹 연습하세요\n");
                secondString = new SpannableString("Lingobot은 영어 스피킹 연습에 최적화된 인공지능 챗봇입니다. 마음에드는 링고봇을 선택하면 바로 스피킹 연습을 시작 할 수 있습니다.\n\n");
                thirdString = new SpannableString("나만의 링고봇을 만들어보세요\n");
                fourthString = new SpannableString("자신의 필요에 맞춘 나만의 링고봇을 간단히 만들어 사용할 수 있습니다.");
            } else if (baseLanguage.equals("Portuguese")) {
                firstString = new SpannableString("Pratique Falando Inglês\n");
                secondString = new SpannableString("Lingo Bot é um chatbot da IA projetado para ajudar os alunos de inglês a praticar o inglês.\n\n");
                thirdString = new SpannableString("Crie Seu Próprio\n");
                fourthString = new SpannableString("Você também pode criar seus próprios bots personalizados de acordo com suas necessidades.");
            } else if (baseLanguage.equals("Chinese")) {
                firstString = new SpannableString("与Lingobot练习口语\n");
                secondString = new SpannableString("Lingo Bot，我们的人工智能聊天机器（chatbot），是一个用来帮助学生 练习口语的新工具。选择最适合您的Lingobot并立即开始练习。\n\n");
                thirdString = new SpannableString("创建自己的Lingobot\n");
                fourthString = new SpannableString("您还可以根据自己的需要创建自己的机器人。");
            } else if (baseLanguage.equals("Japanese")) {
                firstString = new SpannableString(".チャットボットと話そう\n");
                secondString = new SpannableString("Lingo Botは、英語学習者が英語を話すのを助けるためのAIチャットボットです。あなたに一番適しているものを選び、直ちに勉強が始められます。\n\n");
                thirdString = new SpannableString("あなたのLingobotを作成する\n");
                fourthString = new SpannableString("あなたのニーズに合わせて独自のLingo Botを作成することも可能です。");
            } else {
                firstString = new SpannableString("Practice Speaking\n");
                secondString = new SpannableString("Lingo Bot is an AI chatbot that helps you to practice speaking English. Choose a Lingobot and start right away.\n\n");
                thirdString = new SpannableString("Create Your Own\n");
                fourthString = new SpannableString("You can also create your own bot customized to your needs.");
            }

            // SPAN_EXCLUSIVE_EXCLUSIVE: the span does not grow if text is
            // inserted at either end. Headings use the bold face and body parts the regular face.
            firstString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            firstString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            secondString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            thirdString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, thirdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            thirdString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, thirdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            fourthString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, fourthString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fourthString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, fourthString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // TextUtils.concat keeps the spans of each part, so headings stay bold and every part
            // keeps its alignment.
            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), TextUtils.concat(firstString, secondString, thirdString, fourthString));

            // 52 dp square icon; the notebook intro uses 50 dp.
            int pixelForDensity = Utils.dpToPx2(this.getActivity(), 52);
            ImageView iv = new ImageView(this.getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelForDensity, pixelForDensity);
            // Gravity.CENTER centres the icon horizontally within the vertical dialog layout.
            layoutParams.gravity = Gravity.CENTER;
            // 10 dp top margin separates the icon from the dialog's top edge.
            layoutParams.topMargin = Utils.dpToPx2(this.getActivity(), 10);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(R.mipmap.ic_lingo_grey_profile);
            ((LinearLayout) infoDialogView).addView(iv, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK dismisses, saves the seen flag and then opens the topic screen, so the
                    // next tap goes straight there.
                    alertDialog.dismiss();
                    userPref.setLingoMainAlertSeen(true);
                    Intent intent = new Intent(getActivity(), LingoTopicActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this.getActivity(), LingoTopicActivity.class);
            startActivity(intent);
        }
    }

    public void showClass() {
        // Opens the class list with no extras.
        Intent intent = new Intent(this.getActivity(), ClassListActivity.class);
        startActivity(intent);
    }

    /**
     * Same first-visit intro flow as showLingo, with notebook text and StudyflowNotebookActivity
     * as the target.
     */
    public void showNotebook() {
        // Held in a final local so the OK handler can mark the intro as seen.
        final UserPref userPref = new UserPref(this.getActivity());
        // As with Lingo, only tapping OK marks the intro as seen.
        if (!userPref.isNotebookMainAlertSeen()) {
            String baseLanguage = userPref.getBaseLanguage();
            SpannableString firstString, secondString, thirdString, fourthString;

            // Each language keeps the same four-part layout used for Lingo: heading, body with a
            // blank line after it, second heading, body.
            if (baseLanguage.equals("Korean")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook은 당신의 영어 표현 저장고입니다. 영어 표현을 모아두고 매일 연습하세요.\n\n");
                thirdString = new SpannableString("반복 연습\n");
                fourthString = new SpannableString("PLAY 버튼을 눌러 원하는 횟수만큼 영어 표현을 반복 연습할 수 있습니다. ");
            } else if (baseLanguage.equals("Portuguese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook é o seu armazenamento de expressão em inglês.\n\n");
                thirdString = new SpannableString("Ouça e repita\n");
                fourthString = new SpannableString("Ouça e repita as expressões em inglês arquivadas tocando no botão \"PLAY\".");
            } else if (baseLanguage.equals("Chinese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook是您的英文表达库。存档您在此处接触到的所有英语短语和句子。\n\n");
                thirdString = new SpannableString("倾听并重复\n");
                fourthString = new SpannableString("点按“PLAY”按钮，您可以收听并跟读存档的英语表达。");
            } else if (baseLanguage.equals("Japanese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebookはあなたの英語表現を保存する箱です。学んだ表現を箱に入れ、保管しましょう。\n\n");
                thirdString = new SpannableString("Listen and Repeat\n");
                fourthString = new SpannableString("Playボタンをクリックすると箱に入れた表現が繰り返し再生されます。");
            } else {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook is your English expression storage. Archive English phrases and sentences you get to know.\n\n");
                thirdString = new SpannableString("Listen and Repeat\n");
                fourthString = new SpannableString("Tap ‘Play’ button to listen and repeat archived English expressions.");
            }

            firstString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            firstString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            secondString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            thirdString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, thirdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            thirdString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, thirdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            fourthString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, fourthString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fourthString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, fourthString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), TextUtils.concat(firstString, secondString, thirdString, fourthString));

            // The icon is inserted above the text at index 0, like the Lingo intro.
            int pixelForDensity = Utils.dpToPx2(this.getActivity(), 50);
            ImageView iv = new ImageView(this.getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelForDensity, pixelForDensity);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = Utils.dpToPx2(this.getActivity(), 10);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(R.mipmap.ic_archive_info);
            ((LinearLayout) infoDialogView).addView(iv, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // Marks the intro seen only when OK is tapped, then opens the notebook screen.
                    userPref.setNotebookMainAlertSeen(true);
                    Intent intent = new Intent(getActivity(), StudyflowNotebookActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this.getActivity(), StudyflowNotebookActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The host must be a TabActivity with a support action bar, or the cast or the title call
     * fails.
     */
    public void showQuickLink() {
        // The title changes to Quick Menu while the panel shows; hideQuickLink sets it back.
        TabActivity activity = (TabActivity) this.getActivity();
        activity.getSupportActionBar().setTitle("Quick Menu");
        quickLink.setVisibility(View.VISIBLE);
    }

    /**
     * Opens AddMySentenceActivity with the first loaded expression. With no expressions loaded, it
     * shows the level selector and returns early, leaving isSelectingLevelForExpressionToNotebook
     * unchanged.
     */
    public void expressionToNotebook() {
        if (this.mAdapter.getExpressions().size() == 0) {
            this.englishLevelCt.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first loaded expression is sent to the notebook screen.
        final UsefulExpression expression = this.mAdapter.getExpressions().get(0);
        UserPref userPref = new UserPref(this.getActivity());
        final String baseLanguage = userPref.getBaseLanguage();

        final Intent intent = new Intent(this.getActivity(), AddMySentenceActivity.class);
        // The expression's sentence becomes the original text of the new notebook entry.
        intent.putExtra("original", expression.getSentence());
        // Non-English users, or a pending level selection, need a translation from the comments.
        // English users otherwise go straight in with an empty translation and no alert.
        if (!baseLanguage.equals("English") || isSelectingLevelForExpressionToNotebook) {
            // The activity starts only once a translation whose language equals baseLanguage is
            // found. With null comments or no match, nothing opens.
            expression.loadComments(getActivity(), new UsefulExpression.OnCommentsLoaded() {
                @Override
                public void onLoaded(ArrayList comments) {
                    if (comments != null) {
                        for (Object objComment : comments) {
                            if (objComment instanceof UsefulExpressionTranslation) {
                                UsefulExpressionTranslation comment = (UsefulExpressionTranslation) objComment;
                                if (comment.getLanguage().equals(baseLanguage)) {
                                    intent.putExtra("translated", comment.getComment());
                                    startActivity(intent);
                                    // Stops at the first matching translation so only one activity
                                    // is started.
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            intent.putExtra("translated", "");
            intent.putExtra("show_alert", false);
            startActivity(intent);
        }

        // Cleared right after the request is made, not when the comments arrive, so the flag
        // affects only this one call.
        isSelectingLevelForExpressionToNotebook = false;
    }

    /**
     * Exactly one of the three tabs ends up highlighted; the other two are reset to the outlined
     * style.
     */
    @OnClick({R.id.fsl_beginner_textview, R.id.fsl_intermediate_textview, R.id.fsl_advanced_textview})
    void onEnglishLevelChanged(View view) {
        // Any view id other than the beginner and intermediate tabs counts as advanced.
        if (view.getId() == R.id.fsl_beginner_textview) {
            this.selectedEnglishLevel = "Beginner";
        } else if (view.getId() == R.id.fsl_intermediate_textview) {
            this.selectedEnglishLevel = "Intermediate";
        } else {
            this.selectedEnglishLevel = "Advanced";
        }

        // A filled background with white text marks the selected tab; the outlined background with
        // grey text marks the other two.
        if (this.selectedEnglishLevel.equals("Beginner")) {
            this.beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
            this.beginnerTv.setTextColor(Color.WHITE);
        } else {
            this.beginnerTv.setBackgroundResource(R.drawable.selector_left_gray);
            this.beginnerTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }

        if (this.selectedEnglishLevel.equals("Intermediate")) {
            this.intermediateTv.setBackgroundResource(R.drawable.selector_middle_filled_gray);
            this.intermediateTv.setTextColor(Color.WHITE);
        } else {
            this.intermediateTv.setBackgroundResource(R.drawable.selector_middle_gray);
            this.intermediateTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }

        if (this.selectedEnglishLevel.equals("Advanced")) {
            this.advancedTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
            this.advancedTv.setTextColor(Color.WHITE);
        } else {
            this.advancedTv.setBackgroundResource(R.drawable.selector_right_gray);
            this.advancedTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }
    }

  @OnClick(R.id.fel_confirm_btn) void onEnglishLevelSelected() {
    // The selector hides and the prompt flags drop before the request, so the list redraws at once
    // whatever the outcome.
    englishLevelCt.setVisibility(View.GONE);
    selectingLevel = false;
    selectLevel = false;
    mAdapter.notifyDataSetChanged();

    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("eng_level", selectedEnglishLevel);
    // Same parameters as the other level updates: the level text and is_showed_eng_level set to 1.
    params.put("is_showed_eng_level", String.valueOf(1));

    client.post(getActivity(), "https://service-gateway.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
        super.onFailure(statusCode, headers, t, response);
        // Failure is only logged; the selector stays hidden and no reload happens.
        t.printStackTrace();
        if(response != null) Log.e("Share List Fragment", response.toString());
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        if(JsonUtils.getResultCode(response)[1].equals("00")) {
          // Raised on success so the next feed reply calls expressionToNotebook with expressions
          // for the new level.
          isSelectingLevelForExpressionToNotebook = true;
          // A reload from offset 0 fetches expressions for the level just saved.
          loadShares(0, 0, "");
        }
      }
    });
  }

  @OnClick(R.id.fsl_quick_link_close_btn) public void hideQuickLink() {
    ((TabActivity) getActivity()).getSupportActionBar().setTitle("White Board");
    quickLink.setVisibility(View.GONE);
    ((TabActivity) getActivity()).menuItem.setIcon(getResources().getDrawable(R.mipmap.ic_pull_down));
  }

  public boolean isQuickLinkVisible(){
    return quickLink.getVisibility() == View.VISIBLE;
  }

  @OnClick(R.id.fsl_quick_link_btn2) public void howToUse(){
    // The panel closes before the help screen opens, and "new" is passed as true.
    hideQuickLink();
    Intent intent = new Intent(getActivity(), HowToUseActivity.class);
    intent.putExtra("new", true);
    startActivity(intent);
  }

  @OnClick(R.id.fsl_quick_link_btn3) public void inviteFriends(){
    // An sms: URI with no number opens a messaging app with the invite text filled in.
    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
    smsIntent.putExtra("sms_body", "Hey, come to LearnSpace to learn and teach English SOCIALLY!\n\nDownload App: http://short-link.example/download");
    startActivity(smsIntent);
  }

  @OnClick(R.id.fsl_quick_link_btn4) public void chooseInstructors(){
    // Opens the instructor list with no extras.
    startActivity(new Intent(getActivity(), InstructorListActivity.class));
  }

  @OnClick(R.id.fsl_quick_link_btn5) public void editProfile(){
    // Fetches the user's own info and opens the profile editor only when the reply carries action
    // code 34 with status 00. Failures and other codes open nothing.
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("user_id", new UserPref(getActivity()).getUserId());

    client.get("https://service-gateway.example:5000/v1.3/get_me_info", params, new JsonHttpResponseHandler(){
      // Codes as they appear in the reply: 00 is the success status, 34 the user info action.
      private static final String SUCCESS = "00";
      private static final String GET_USER_INFO = "34";

      @Override
      public void onSuccess(final int statusCode, final Header[] headers, JSONObject response) {
        String[] code = JsonUtils.getResultCode(response);
        if(code[1].equals(SUCCESS)){
          if(code[0].equals(GET_USER_INFO)) {
            // The data object becomes a map, which is passed as a HashMap extra.
            Map<String, Object> user = JsonUtils.jsonToMap(JsonUtils.getJsonObject(response, "data"));
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            intent.putExtra("user", (HashMap<String, Object>) user);
            startActivity(intent);
          }
        }
      }
    });
  }

  @OnClick(R.id.fsl_quick_link_btn1) public void changeTheme(){
    // Opens the theme chooser in its general mode.
    Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
    intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
    startActivity(intent);
  }

  private void addShare(Constants.SharePostType type) {
    // Opens the post editor in add mode for the given post type.
    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
    intent.putExtra("PostType", type);
    intent.putExtra("type", Constants.ShareAddType.ADD);
    startActivity(intent);
  }
  public static void setNotice(Notice notice) {
    // Class-level, so every instance shares the notice. No redraw happens here; section 1 picks it
    // up on the next adapter refresh.
    mNotice = notice;
  }

  private void loadShares(int numOfPost, int limitPosts, String searchKey) {
    // The cast requires a TabActivity host; the null check covers a detached fragment.
    final TabActivity activity = (TabActivity) getActivity();
    // Offline, no request is sent and the activity shows its network error banner.
    if(activity != null && Utils.isOnline(activity)) {
      AsyncHttpClient client = new AsyncHttpClient();
      client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
      RequestParams params = Macros.createParams(activity);

      if (numOfPost > 0) {
        // A positive offset is sent as num_of_posts for paging.
        params.put("num_of_posts", String.valueOf(numOfPost));
      }
      else {
        // no expressions yet: fold the offset into the limit and load from the start
        if (mAdapter.getExpressions().size() == 0) {
          // Example: with no expressions held, loadShares(0, 25, "") sends num_of_posts 0 and
          // limit_posts 25; with expressions held, num_of_posts is left out.
          limitPosts += numOfPost;
          params.put("num_of_posts", String.valueOf(0));
          numOfPost = 0;
        }
      }

      // A limit of 0 or less is left out of the request.
      if (limitPosts > 0) {
        params.put("limit_posts", String.valueOf(limitPosts));
      }
      // Null or empty search keys are left out; the delete reloads pass null.
      if (searchKey != null && !searchKey.equals("")) {
        params.put("search_key", searchKey);
      }

      // set location
      Location location = Application.getContext().getLastLocation();
      // The last known location is attached only when one exists.
      if (location != null) {
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
      }

      // Any request from offset 0 is a reload, so its reply replaces the list; a paging request
      // appends. This overwrites whatever reload value a caller set just before.
      reload = numOfPost == 0;
      // Both flags stay true until a GETSHARE success reply arrives.
      isLoading = true;
      usefulExpressionLoading = true;
      // Handled by a ShareResponseHandler without an index, since the GETSHARE branch does not use
      // one.
      client.get("https://service-gateway.example:5000/v1.5/get_share_with_class", params, new ShareResponseHandler());
    }
    else if(activity != null) activity.showNetworkError();
  }

  private void addNotebook(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    // The handler gets the post's current adapter index so the SETNOTEBOOK reply updates that
    // post; getIndex returns -1 when the post is missing.
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("https://service-gateway.example:5000/set_share_notebook", params, new ShareResponseHandler(mAdapter.getIndex(share)));
  }

  private void removeNotebook(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    // Same as addNotebook; the UNSETNOTEBOOK reply clears the flag on the post at that index.
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("https://service-gateway.example:5000/unset_share_notebook", params, new ShareResponseHandler(mAdapter.getIndex(share)));

  }

  private void reportShare(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    // The REPORT reply shows a confirmation dialog, so no index is needed.
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("https://service-gateway.example:5000/report_share", params, new ShareResponseHandler());

  }

  public void showUser() {
    // Same first-visit pattern as showLingo, but OK calls showUser again, which then takes the
    // permission path below.
    UserPref pref = new UserPref(getActivity());

    if(!pref.isGlassMainAlertSeen()) {
      SpannableString title;
      SpannableString body;
      SpannableString passionate;
      SpannableString passionateInfo;

      // Text is chosen by exact base language name; any other name gets the English text.
      String cursorLanguage = pref.getBaseLanguage();
      if(cursorLanguage.equals("Korean")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes\ub294 \uc704\uce58\uae30\ubc18 \uac00\uc0c1 \ub178\ud2b8\uc785\ub2c8\ub2e4. \ub2f9\uc2e0\uc758 \ud604\uc7ac \uc704\uce58\uc5d0\uc11c \uc0ac\uc6a9\ud560 \uc218 \uc788\ub294 \uc601\uc5b4 \ud45c\ud604 \ub178\ud2b8\ub97c \uacf5\uae09\ud569\ub2c8\ub2e4.\n\n\ub9cc\uc57d \uc9c0\uae08 Starbucks \uadfc\ucc98\uc5d0 \uc788\ub2e4\uba74 \uc2a4\ud0c0\ubc85\uc2a4\uc5d0\uc11c \ud754\ud788 \uc0ac\uc6a9\ub418\ub294 \uc601\uc5b4 \ud45c\ud604\uc774 \ub2f9\uc2e0\uc758 \uc2a4\ub9c8\ud2b8\ud3f0\uc5d0 \ub739\ub2c8\ub2e4.\n\n");
        passionate = new SpannableString("\ud130\uce58\ud558\uba74 \uc77d\uc5b4\uc90d\ub2c8\ub2e4\n");
        passionateInfo = new SpannableString("\ub178\ud2b8\uc5d0 \uc788\ub294 \uc601\uc5b4 \ud45c\ud604\uc744 \ud130\uce58\ud558\uba74 \uc6d0\uc5b4\ubbfc \ubc1c\uc74c\uc73c\ub85c \uc77d\uc5b4\uc90d\ub2c8\ub2e4.");
      }
      else if(cursorLanguage.equals("Portuguese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Notas de vidro \u00e9 suas notas virtuais baseadas em localiza\u00e7\u00e3o. Capture Glass Notes virtuais que contenham frases de ingl\u00eas \u00fateis para seu uso di\u00e1rio com base em sua localiza\u00e7\u00e3o.\n\n");
        passionate = new SpannableString("Toque, Ou\u00e7a e Repita\n");
        passionateInfo = new SpannableString("Toque nas express\u00f5es em ingl\u00eas no Notes e o Glass Notes as l\u00ea para voc\u00ea.");
      }
      else if(cursorLanguage.equals("Chinese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("\u6839\u636e\u60a8\u7684\u4f4d\u7f6e\u64b7\u53d6\u5305\u542b\u5b9e\u7528\u82f1\u8bed\u77ed\u8bed\u7684\u865a\u62df\u73bb\u7483\u4fbf\u7b3a\uff0c\n\n\u5982\u679c\u60a8\u5728\u94f6\u884c\u9644\u8fd1\uff0c\u94f6\u884c\u4e2d\u5e38\u7528\u7684\u82f1\u8bed\u8868\u8fbe\u4f1a\u5f39\u51fa\u667a\u80fd\u624b\u673a\u3002\u4ee5\u4f9b\u65e5\u5e38\u4f7f\u7528\u3002\n\n");
        passionate = new SpannableString("Tap, Listen and Repeat\n");
        passionateInfo = new SpannableString("\u70b9\u51fb\u4fbf\u7b3a\u4e0a\u7684\u82f1\u6587\u77ed\u8bed\uff0c\u73bb\u7483\u4fbf\u7b3a\u5c31\u4f1a\u5927\u58f0\u5ff5\u51fa\u8be5\u77ed\u8bed\u3002");
      }
      else if(cursorLanguage.equals("Japanese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes\u306f\u4f4d\u7f6e\u3059\u308b\u5834\u6240\u306b\u57fa\u3065\u3044\u305f\u30d0\u30fc\u30c1\u30e3\u30eb\u30ce\u30fc\u30c8\u3067\u3059\u3002\u30e6\u30fc\u30b6\u30fc\u306e\u73fe\u5728\u5730\u3067\u4f7f\u3048\u305d\u3046\u306a\u82f1\u8a9e\u8868\u73fe\u3092\u63d0\u4f9b\u3057\u307e\u3059\u3002\n\n\u4f8b\u3048\u3070\u3001\u4eca\u30b9\u30bf\u30d0\u306b\u3044\u305f\u3089\u3001\u30b9\u30bf\u30d0\u3067\u3088\u304f\u4f7f\u7528\u3055\u308c\u308b\u82f1\u8a9e\u8868\u73fe\u304c\u30a2\u30d7\u30ea\u306b\u8868\u793a\u3055\u308c\u307e\u3059\u3002\n\n");
        passionate = new SpannableString("\u30bf\u30c3\u30c1\u3059\u308b\u3068\u8aad\u3093\u3067\u304f\u308c\u307e\u3059\n");
        passionateInfo = new SpannableString("\u30ce\u30fc\u30c8\u306b\u4fdd\u5b58\u3055\u308c\u3066\u3044\u308b\u82f1\u8a9e\u8868\u73fe\u3092\u30bf\u30c3\u30c1\u3059\u308b\u3068\u30cd\u30a4\u30c6\u30a3\u30d6\u30b9\u30d4\u30fc\u30ab\u30fc\u304c\u8aad\u3093\u3067\u304f\u308c\u307e\u3059\u3002");
      }

      else{
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes is your location-based virtual notes. Capture virtual Glass Notes that contain useful English expressions for daily use based on your location.\n\nIf you are near a bank, the English expressions commonly used in the bank pop up on your smartphone.\n\n");
        passionate = new SpannableString("Tap, Listen and Repeat\n");
        passionateInfo = new SpannableString("Tap the English phrases on the Notes, and Glass reads them out loud.");
      }
      title.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      body.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      body.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      passionate.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, passionate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      passionate.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, passionate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      passionateInfo.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, passionateInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      passionateInfo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, passionateInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


      View view = Utils.createInfoDialog(getActivity(), TextUtils.concat(title, body, passionate, passionateInfo));
      // A 70 dp icon, larger than the icons of the Lingo and notebook intros.
      int dim =  Utils.dpToPx2(getActivity(), 70);
      ImageView userProfileView = new ImageView(getActivity());
      LinearLayout.LayoutParams userProfileParams = new LinearLayout.LayoutParams(dim, dim);
      userProfileParams.gravity = Gravity.CENTER;
      userProfileParams.topMargin = Utils.dpToPx2(getActivity(), 10);
      userProfileView.setLayoutParams(userProfileParams);
      userProfileView.setImageResource(R.mipmap.ic_new_glass_indicator);
      ((LinearLayout)view).addView(userProfileView, 0);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(view);
      final AlertDialog infoAlertDialog = builder.create();
      infoAlertDialog.show();

      Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          infoAlertDialog.dismiss();
          // Marks the intro seen and calls showUser again, so the version and permission checks
          // below run right away.
          pref.setGlassMainAlertSeen(true);
          showUser();
        }
      });
    }
    else {
      // Below Lollipop the feature is refused with an alert.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        Utils.createAlert(getActivity(), "Your OS version is not compatible with this feature.");
      }
      else if(Utils.isPermissionsGranted(getContext(), new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION })){
        startActivity(new Intent(getActivity(), GlassActivity.class));
        getActivity().overridePendingTransition(R.anim.righttoleft, R.anim.stable);
      }
      else if(pref.isLocationMessageSeen()){
        if(Utils.isPermissionsGranted(getContext(), new String[]{ Manifest.permission.CAMERA })){
          startActivity(new Intent(getActivity(), GlassActivity.class));
          getActivity().overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        }
        else if(Utils.shouldShowPermissionRationale(getActivity(), new String[]{ Manifest.permission.CAMERA })){
          showRequestPermissionRationale("LearnSpace needs permission to access your camera.", 0);
        }
        else{
          requestCameraPermission();
        }
      }
      else startActivity(new Intent(getActivity(), GlassPermissionActivity.class));
    }
  }

  private void showRequestPermissionRationale(String message, int type){
    // OK dismisses and then requests camera permission; closing the dialog any other way requests
    // nothing.
    View view = Utils.createInfoDialog(getActivity(), message);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view);
    final AlertDialog infoAlertDialog = builder.create();
    infoAlertDialog.show();

    Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        infoAlertDialog.dismiss();
        requestCameraPermission();
      }
    });
  }

  private void requestCameraPermission() {
    // Requests the camera alone, so its result has one entry; onRequestPermissionsResult relies on
    // that count to tell it from the two-entry storage request, which also uses code 0.
    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
  }

  // one result comes from the camera request, two from the profile request
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // A single granted result re-enters showUser; two granted results reopen the image picker. Any
    // denial does nothing.
    if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
      showUser();
    }
    else if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
      selectProfile();
    }
  }


    private void slideMenuUp(final LinearLayout l)
    {
        // The buttons are wired after the menu shows, and each reads the share or build field only
        // when clicked, so it acts on whatever was selected last.
        mIsOverflowMenuUp = true;
        l.startAnimation(mSlideUpAni);
        l.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);

        // Wire the buttons of the menu being shown
        if (l.equals(mOverflowUserAddMenu)) {
            // This menu offers add to notebook, edit, delete and cancel. Every button slides the
            // menu down before acting.
            l.findViewById(R.id.at_user_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });
            l.findViewById(R.id.at_ua_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    // Edit opens the editor in edit mode with the share and its post type.
                    Intent i = new Intent(getActivity(), ShareAddDetailActivity.class);
                    i.putExtra("type", Constants.ShareAddType.EDIT);
                    i.putExtra("share", share);
                    i.putExtra("PostType", share.getPostType());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_ua_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    // Delete asks for confirmation in the info dialog with both buttons shown.
                    final View messageView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setView(messageView);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    messageView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button ok = (Button) messageView.findViewById(R.id.dai_ok_button);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A progress dialog shows until the reply; ShareResponseHandler
                            // dismisses it on a success reply.
                            mProgressDialog = ProgressDialog.show(getActivity(), "", "Deleting");
                            AsyncHttpClient request = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            // The DELETE reply triggers a full reload from offset 0, whose reply
                            // replaces the list.
                            reload = true;
                            request.get("https://api-host.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    Button cancel = (Button) messageView.findViewById(R.id.dai_cancel_button);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            l.findViewById(R.id.at_ua_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowUserRemoveMenu)) {
            // Same as the menu above but with notebook removal; this edit does not pass the post
            // type.
            l.findViewById(R.id.at_user_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });
            l.findViewById(R.id.at_ur_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), ShareAddDetailActivity.class);
                    i.putExtra("type", Constants.ShareAddType.EDIT);
                    i.putExtra("share", share);
                    startActivity(i);
                }
            });
            l.findViewById(R.id.at_ur_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    final View messageView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setView(messageView);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    messageView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button ok = (Button) messageView.findViewById(R.id.dai_ok_button);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mProgressDialog = ProgressDialog.show(getActivity(), "", "Deleting");
                            AsyncHttpClient request = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            reload = true;
                            request.get("https://api-host.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    Button cancel = (Button) messageView.findViewById(R.id.dai_cancel_button);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            l.findViewById(R.id.at_ur_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowAddNotebookMenu)) {
            // Menu for another user's post: message, follow, add to notebook, report and cancel.
            l.findViewById(R.id.at_add_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            // The FOLLOW reply sets the following flag on the share at the index captured here.
            l.findViewById(R.id.at_add_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("https://api-host.example:5000/follow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });

            l.findViewById(R.id.at_an_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_an_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowRemoveNotebookMenu)) {
            l.findViewById(R.id.at_remove_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_remove_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("https://api-host.example:5000/follow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });

            l.findViewById(R.id.at_rn_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_rn_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mBuildToNotebookMenu)) {
            // Build menus send the build id, and BuildResponseHandler updates the same build
            // object when the reply arrives.
            l.findViewById(R.id.at_to_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://api-host.example:5000/set_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            l.findViewById(R.id.at_to_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mBuildRemoveNotebookMenu)) {
            l.findViewById(R.id.at_remove_from_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://api-host.example:5000/unset_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            l.findViewById(R.id.at_remove_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowAddNotebookUnfollowMenu)) {
            // Same as the add-to-notebook menu, with unfollow in place of follow.
            l.findViewById(R.id.at_add_unfollow_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_add_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("https://api-host.example:5000/unfollow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_add_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });

            l.findViewById(R.id.at_an_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_an_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowRemoveNotebookUnfollowMenu)) {
            // Same as the remove-from-notebook menu, with unfollow in place of follow.
            l.findViewById(R.id.at_remove_unfollow_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_remove_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("https://api-host.example:5000/unfollow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_remove_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });

            l.findViewById(R.id.at_rn_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_rn_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        }
    }

    private void slideMenuDown(LinearLayout l)
    {
        // Only starts the animation and hides the background; the animation's end listener hides
        // every menu view.
        mIsOverflowMenuUp = false;
        l.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    public void slideAllMenuDown()
    {
        // Only the first visible menu in this order is slid down; the end listener then hides all
        // of them.
        if (mOverflowUserAddMenu.getVisibility() == View.VISIBLE)
        {
            slideMenuDown(mOverflowUserAddMenu);
        }
        else if (mOverflowUserRemoveMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowUserRemoveMenu);
        }
        else if(mOverflowAddNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowAddNotebookMenu);
        }
        else if(mOverflowRemoveNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowRemoveNotebookMenu);
        }
        else if(mBuildToNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mBuildToNotebookMenu);
        }
        else if(mBuildRemoveNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mBuildRemoveNotebookMenu);
        }
        else if(mOverflowAddNotebookUnfollowMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowAddNotebookUnfollowMenu);
        }
        else if(mOverflowRemoveNotebookUnfollowMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowRemoveNotebookUnfollowMenu);
        }
    }
    public boolean isIsOverflowMenuUp(){
        // Reports the flag kept by slideMenuUp and slideMenuDown.
        return mIsOverflowMenuUp;
    }

    @Override
    public void onSoundButtonPressed(Share userShare) {
        // stopPlayingAudio clears playingShare, so the recursive call sees no other share and does
        // not recurse again.
        if (playingShare != null && !userShare.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(userShare);
            return;
        }
        // A sound-bar row takes priority: mSpictIv is used only when mPlayBut is null.
        if (mPlayBut != null) {
            // A new service intent is built on every press. Only the start path launches it, but
            // stopPlayingAudio stops the service through the latest one.
            mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", userShare.getSound());
            // Three states: neither flag set starts playback, playing without pause pauses, paused
            // resumes.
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
            mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", userShare.getSound());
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
        // Recorded last, so the next press for this share toggles instead of switching.
        playingShare = userShare;
    }

    @Override
    public void stopPlayingAudio() {

        // Unregistering a receiver that is not registered throws, so the flag guards the call and
        // is cleared once it succeeds.
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null) {
                    mSeekBarProgressBar.setVisibility(View.GONE);
                }
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The service stop is tried every time, even when no receiver was registered; any
            // exception, such as no intent yet, is only printed.
            getActivity().stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mPlayBut and mSeekbar are assigned together in setSoundPlaying, so mSeekbar is expected
        // to be non-null here.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            // The picture button gets its idle icon back.
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            // The spict button is moved back to the centre of its parent, with the bottom and
            // right alignment rules removed.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(layoutParams);
            mSpictIv = null;
        }

        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText("00:00");
        if (mTotalTimeTv != null)
            mTotalTimeTv.setText("00:00");

        // After this call, the next button press starts a fresh playback.
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    @Override
    public void setSoundPlaying(final Share item, SeekBar seekBar, ImageView seekBarBut, ProgressBar progressBar,
                                TextView currentTimeTv, TextView totalTimeTv) {
        // Shares with a negative id are ignored and get no playback.
        if (item.getShareId() < 0) {
            return;
        }
        // Only one player view is active at a time. Switching from the spict view, or to another
        // row's button, stops the current audio first.
        if (mSpictIv != null) {
            stopPlayingAudio();
        }

        if (mPlayBut != null && !mPlayBut.equals(seekBarBut)) {
            stopPlayingAudio();
        }
        // playingShare is set before onSoundButtonPressed, so that call toggles this share instead
        // of stopping it.
        playingShare = item;
        // These become the current player views; updateUI writes to them and stopPlayingAudio
        // resets them.
        mPlayBut = seekBarBut;
        mSeekbar = seekBar;
        mSeekBarProgressBar = progressBar;
        mCurrentTimeTv = currentTimeTv;
        mTotalTimeTv = totalTimeTv;

        // seekbar change event
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent, so progress set from service updates is not
                // echoed back as a seek.
                if (fromUser) {
                    // Pause, resume and seek all share this action. The extras tell them apart:
                    // "pause" pauses, "seek" jumps, and no extra resumes.
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", seekBar.getProgress());
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Starts, pauses or resumes through the shared toggle; playingShare already equals item,
        // so no switch happens.
        onSoundButtonPressed(item);
    }

    private void playAudioService() {
        try {
            // The row's spinner shows until the first progress broadcast, whose update hides it.
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            getActivity().startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receiver is registered after the service starts, and the flag records this so
        // stopPlayingAudio can unregister it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    private void pauseAudioService() {
        // Marks the pause, then broadcasts the shared action with a "pause" extra.
        boolMusicPaused = true;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        getActivity().sendBroadcast(intent);
    }

    private void resumeAudioService() {
        // Clears the pause flag; a broadcast with no extra resumes.
        boolMusicPaused = false;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        getActivity().sendBroadcast(intent);
    }

    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        // Extras come from the audio service's progress broadcast.
        String mediamax = serviceIntent.getStringExtra("mediamax");
        // Both extras are parsed as integer milliseconds. A missing or non-numeric value makes
        // parseInt throw NumberFormatException.
        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        // The duration is shown as mm:ss, e.g. 125500 ms gives 125 s, which is 2 min 5 s and shows
        // as "02:05".
        int totalSeconds = (mSeekMax / 1000) % 60;
        int totalMinutes = (mSeekMax / 1000) / 60;

        String finalOutputTotalTime = String.format("%02d:%02d", totalMinutes, totalSeconds);
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(finalOutputTotalTime);
        }

        // Example: a counter of 65000 ms gives 65 s, which is 1 min 5 s and shows as "01:05".
        int counterSeconds = (seekProgress / 1000) % 60;
        int counterMinutes = (seekProgress / 1000) / 60;

        String finalOutputCurrentMinutes = String.format("%02d:%02d", counterMinutes, counterSeconds);
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(finalOutputCurrentMinutes);
        }

        if (mSeekbar != null) {
            // The maximum is set before the progress so the bar scales to the track length.
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);

            // Within 100 ms of the end counts as finished. A looping share seeks back to 0 and
            // returns early; any other share is stopped.
            if (mSeekMax - seekProgress < 100) {
                // playingShare is set whenever a player view is, so it is read here without a
                // check.
                if (playingShare.isLooping()) {
                    // restart from the beginning
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                } else {
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null) {
            // The same end-of-track rule applies to the spict view, which has no seek bar to
            // reset.
            if (mSeekMax - seekProgress < 100) {
                if (playingShare.isLooping()) {
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                } else {
                    stopPlayingAudio();
                }
            }
        }
        // Hidden after every update, so it only shows between starting and the first broadcast.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    private SpannableString stringToSpannable(final Share share, final CharSequence content){
        SpannableString spannableString = new SpannableString(content);
        // Every hashtag of word characters becomes a tappable, coloured, non-underlined span.
        // Example: "#daily" passes "#daily" to showTags, which searches for "daily".
        final Matcher m2 = Pattern.compile("#\\w+").matcher(content);
        while(m2.find()) {
            int start = m2.start();
            int end = m2.end();
            final String tagName= m2.group();

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(tagName);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            },start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With a title, the block starting at the "NOTEBOOK SENTENCE\n" marker opens the notebook
        // editor. The end adds 18, the marker's length, plus the title and, if present, the
        // translated title and one newline. Example: title "Hi" and translation "Hola" give start
        // + 18 + 2 + 4 + 1 = start + 25.
        if(!share.getTitle().equals("")){
            int start = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int end = start + share.getTitle().length() + 18;
            if(!share.getTranslatedTitle().equals(""))
                end = end + share.getTranslatedTitle().length() + 1;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                    if(share.getTitle().equals("")){
                        intent.putExtra("original", share.getComment());
                    }else {
                        intent.putExtra("original", share.getTitle());
                        intent.putExtra("translated", share.getTranslatedTitle());
                    }
                    startActivity(intent);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        }
        // A share pointing at a notebook gets the username and the word Notebook bolded, with
        // Notebook tappable and coloured.
        if(share.getSharedNotebookId() != 0 && content.toString().contains("Notebook")){//If this share contains notebook style
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Notebook");
            if(start >= 0) {
                int end = start + "Notebook".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int notebookId = share.getSharedNotebookId();

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        // The tap fetches the notebook first. It opens only when the reply has
                        // data; a success without data shows the removed alert and a failure code
                        // shows the network error.
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "https://backend.example:5000/" + String.format(Locale.US, "notebook/%d", notebookId), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);
                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    if(data != null){
                                        Intent intent = new Intent(getActivity(), MySentenceActivity.class);
                                        intent.putExtra("id_from_noti", notebookId);
                                        startActivity(intent);
                                    }else{
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }


                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }


                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Same link colour as tagged users, emails and URLs.
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Text from just after the first comma up to the first newline, or to the end if there
            // is none, is bolded. Example: "X shared a Notebook, Daily\nmore" bolds " Daily". With
            // no comma, indexOf gives -1 and the bold starts at 0.
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 17 is the length of "Only the sharer, ", so the bold starts at the username itself.
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedLingoCommentId() != 0 && content.toString().contains("Lingobot")){//if this share contains lingo style
            // Same layout as the notebook branch; the tap fetches the topic and opens the bot
            // selection with it.
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Lingobot");
            if(start >= 0) {
                final int topic_id = share.getSharedLingoCommentId();
                int end = start + "Lingobot".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "https://backend.example:5000/" + String.format(Locale.US, "lingo/%d", topic_id), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);
                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    if(data != null){
                                        Topic topic = new Topic(data);
                                        Intent intent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                        intent.putExtra("topic", topic);
                                        startActivity(intent);
                                    }else{
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }
                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }
                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedGlassId() != 0 && content.toString().contains("Glass Notes")){//If this share is Glass
            // Same layout again. The tap only checks that the pad exists and then runs showUser,
            // with its intro and permission checks.
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = content.toString().indexOf("Glass Notes");
            if(start >= 0){

                int end = start + "Glass Notes".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int glassId = share.getSharedGlassId();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "https://backend.example:5000/" + String.format(Locale.US, "glass/%d", glassId), params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);

                                if(resultCode[1].equals("00")){
                                    showUser();
                                }
                                else{
                                    if(parent != null){
                                        parent.showNetworkError();
                                    }
                                }

                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if(share.getSharedFlowCommentId() != 0 && content.toString().contains("StudyFlow")){//If this share is Study Flow
            // Same layout again; the fetched flow opens in its detail screen unless it is added,
            // owned or shared to the user, which opens its content.
            int start = content.toString().indexOf(share.getUsername());
            if(start >= 0){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start+share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            start = content.toString().indexOf("StudyFlow");
            if(start >= 0){


                int end = start + "StudyFlow".length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int flowId = share.getSharedFlowCommentId();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "https://backend.example:5000/study_flow/" + flowId, params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                TabActivity parent = (TabActivity)getActivity();
                                if(parent != null){
                                    parent.hideNetworkError();
                                }
                                String[] resultCode = JsonUtils.getResultCode(response);

                                if(resultCode[1].equals("00")){
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    Studyflow studyflow = new Studyflow(data);
                                    if(!studyflow.isAdded() && !studyflow.isMyFlow(getActivity())
                                            && !studyflow.isSharedToMe(getActivity())){
                                        Intent intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                        intent.putExtra("flow", studyflow);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                        intent.putExtra("flow", studyflow);
                                        startActivity(intent);
                                    }

                                }
                                else{
                                    // A non-success code here shows the removed alert rather than
                                    // the network error.
                                    if(parent != null){
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }
                                }

                            }
                        });
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color2 = Color.parseColor("#FF06ACEE");
                spannableString.setSpan(new ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if(content.toString().contains("\n")) {
                start = content.toString().indexOf(",")+1;
                int end = content.toString().indexOf("\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                start = content.toString().indexOf(",")+1;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(content.toString().contains("Only the sharer, " + share.getUsername())){
                start = content.toString().indexOf("Only the sharer, " + share.getUsername());
                start = start + 17;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD) , start, start + share.getUsername().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    private void showTags(String tagName){
        // Empty text or text without a leading # is ignored; every # is removed before the search
        // opens. Example: "#daily" searches "daily".
        if(!tagName.equals("") && tagName.startsWith("#")){
            tagName = tagName.replace("#","");
            Intent intent = new Intent(getActivity(), TagSearchActivity.class);
            intent.putExtra("tag", tagName);
            startActivity(intent);
        }
    }

    @Override
    public void selectEnglishLevel() {
        // Builds a three-tab row in code and inserts it, with a note, into the standard info
        // dialog under its message.
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = Utils.dpToPx2(getActivity(), 22);
        llParams.rightMargin = Utils.dpToPx2(getActivity(), 22);
        // 30 / 2 is integer division, so the margin is 15 dp.
        llParams.bottomMargin = Utils.dpToPx2(getActivity(), 30 / 2);
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        final TextView beginner = new TextView(getActivity());
        beginner.setText("Beginner");
        beginner.setBackgroundResource(R.drawable.selector_left_filled_gray);
        beginner.setGravity(Gravity.CENTER);
        beginner.setTextColor(Color.WHITE);
        beginner.setClickable(true);
        // Each tab has zero width and weight 1, so the three split the row evenly; each is 30 dp
        // tall.
        LinearLayout.LayoutParams beginnerParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        beginnerParams.weight = 1;
        beginner.setLayoutParams(beginnerParams);
        ll.addView(beginner);

        final TextView intermediate = new TextView(getActivity());
        intermediate.setText("Intermediate");
        intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
        intermediate.setGravity(Gravity.CENTER);
        intermediate.setTextColor(Color.parseColor("#FF707070"));
        intermediate.setClickable(true);
        LinearLayout.LayoutParams intermediateParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        intermediateParams.weight = 1;
        intermediate.setLayoutParams(intermediateParams);
        ll.addView(intermediate);

        final TextView advanced = new TextView(getActivity());
        advanced.setText("Advanced");
        advanced.setBackgroundResource(R.drawable.selector_right_gray);
        advanced.setGravity(Gravity.CENTER);
        advanced.setTextColor(Color.parseColor("#FF707070"));
        advanced.setClickable(true);
        LinearLayout.LayoutParams advancedParams = new LinearLayout.LayoutParams(0, Utils.dpToPx2(getActivity(), 30));
        advancedParams.weight = 1;
        advanced.setLayoutParams(advancedParams);
        ll.addView(advanced);

        // Each click fills its own tab, sets its tag to "1" and outlines the other two with tag
        // "0". Done reads only the tags.
        beginner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_filled_gray);
                beginner.setTextColor(Color.WHITE);
                beginner.setTag("1");

                intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
                intermediate.setTextColor(Color.parseColor("#FF707070"));
                intermediate.setTag("0");

                advanced.setBackgroundResource(R.drawable.selector_right_gray);
                advanced.setTextColor(Color.parseColor("#FF707070"));
                advanced.setTag("0");
            }
        });

        intermediate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_gray);
                beginner.setTextColor(Color.parseColor("#FF707070"));
                beginner.setTag("0");

                intermediate.setBackgroundResource(R.drawable.selector_middle_filled_gray);
                intermediate.setTextColor(Color.WHITE);
                intermediate.setTag("1");

                advanced.setBackgroundResource(R.drawable.selector_right_gray);
                advanced.setTextColor(Color.parseColor("#FF707070"));
                advanced.setTag("0");
            }
        });

        advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginner.setBackgroundResource(R.drawable.selector_left_gray);
                beginner.setTextColor(Color.parseColor("#FF707070"));
                beginner.setTag("0");

                intermediate.setBackgroundResource(R.drawable.selector_middle_gray);
                intermediate.setTextColor(Color.parseColor("#FF707070"));
                intermediate.setTag("0");

                advanced.setBackgroundResource(R.drawable.selector_right_filled_gray);
                advanced.setTextColor(Color.WHITE);
                advanced.setTag("1");
            }
        });

        // The stored level is applied by a simulated click, which also sets all three tags. Any
        // value other than Beginner or Intermediate selects Advanced.
        String level = new UserPref(getActivity()).getLevel();
        if (level.equals("Beginner")) {
            beginner.performClick();
        } else if (level.equals("Intermediate")) {
            intermediate.performClick();
        } else {
            advanced.performClick();
        }

        TextView info = new TextView(getActivity());
        info.setTextColor(Color.parseColor("#FF030303"));
        info.setText("You can change this later.");
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        info.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.leftMargin = Utils.dpToPx2(getActivity(), 22);
        infoParams.rightMargin = Utils.dpToPx2(getActivity(), 22);
        infoParams.bottomMargin = Utils.dpToPx2(getActivity(), 30 / 2);
        info.setLayoutParams(infoParams);

        LinearLayout infoPopupBigContainer = (LinearLayout) Utils.createInfoDialog(getActivity(), "Select your English Level");
        // Indices 1 and 2 place the tabs and the note right after the dialog's first child.
        infoPopupBigContainer.addView(ll, 1);
        infoPopupBigContainer.addView(info, 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(infoPopupBigContainer);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setText("Done");
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final String level;
                // After the simulated click exactly one tag is "1", so the first match gives the
                // level.
                if (beginner.getTag().equals("1")) {
                    level = "Beginner";
                } else if (intermediate.getTag().equals("1")) {
                    level = "Intermediate";
                } else {
                    level = "Advanced";
                }

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("eng_level", level);
                params.put("is_showed_eng_level", String.valueOf(1));
                client.post(getActivity(), "https://api-balancer.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e("Share List Fragment", errorResponse.toString());
                        }

                        // A failure drops both prompt flags and redraws without the prompt.
                        ShareListFragment.this.selectingLevel = false;
                        ShareListFragment.this.selectLevel = false;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (JsonUtils.getResultCode(response)[1].equals("00")) {
                            // Stops if the fragment detached before the reply.
                            if (getActivity() == null) return;

                            // Reload shares for the new level
                            mAdapter.clearExpressions();
                            ShareListFragment.this.loadShares(0, 0, "");

                            // English native warning alert
                            UserPref pref = new UserPref(getActivity());
                            // The level is saved locally only after the server accepts it.
                            pref.setLevel(level);

                            // Same once-only native-speaker question as the level container's Done
                            // handler.
                            if (pref.getBaseLanguage().equals("English") && pref.isEnglishWarningSeen() == false) {
                                pref.setEnglishWarningSeen(true);

                                Spannable s = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");
                                s.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(new StyleSpan(Typeface.NORMAL), 35, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View infoPopup = Utils.createInfoDialog(getActivity(), s);
                                builder.setView(infoPopup);
                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                ((Button) infoPopup.findViewById(R.id.dai_ok_button)).setText("No");
                                ((Button) infoPopup.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
                                        intent.putExtra("type", Constants.BaseLanguageChooseType.GENERAL);
                                        startActivity(intent);
                                    }
                                });
                                infoPopup.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                Button cancelButton = (Button) infoPopup.findViewById(R.id.dai_cancel_button);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setText("Yes");
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // A non-success code drops the prompts instead of reloading.
                            ShareListFragment.this.selectingLevel = false;
                            ShareListFragment.this.selectLevel = false;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void selectLocation() {
        // An edit field is inserted under the dialog message; Done sends its text as the location
        // along with the stored organization and an empty homepage.
        final EditText locationEditText = new EditText(getActivity());
        locationEditText.setBackgroundResource(R.drawable.background_rounded_light_grey);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.leftMargin = Utils.dpToPx2(getActivity(), 22);
        param.rightMargin = Utils.dpToPx2(getActivity(), 22);
        param.bottomMargin = Utils.dpToPx2(getActivity(), 30);
        locationEditText.setLayoutParams(param);
        locationEditText.setHintTextColor(Color.parseColor("#FF555555"));
        locationEditText.setHint("Location");

        LinearLayout infoPopupBigContainer = (LinearLayout) Utils.createInfoDialog(getActivity(), "Where do you live?");
        infoPopupBigContainer.addView(locationEditText, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(infoPopupBigContainer);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setText("Done");
        ((Button) infoPopupBigContainer.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Skips the request if the fragment detached while the dialog was open.
                if (getActivity() == null) return;

                final String location = locationEditText.getText().toString();
                final UserPref pref = new UserPref(getActivity());
                String organization = pref.getOrganization();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("location", location);
                params.put("organization", organization);
                params.put("homepage", "");
                client.get(getActivity(), "https://api-balancer.example:5000/v1.2/update_instructor_profile", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Failure only shows the network banner; the preference is unchanged.
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).hideNetworkError();

                            // The location is saved locally only after a success code, then the
                            // list redraws.
                            if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                pref.setLocation(location);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });

        // After the dialog shows, the field is prefilled from the last known location by reverse
        // geocoding one result into "city, country". Example: locality Lisbon and country Portugal
        // give "Lisbon, Portugal".
        Location currentLocation = Application.getContext().getLastLocation();
        if (currentLocation != null) {
            List<Address> addresses = new ArrayList<Address>();
            try {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.US);
                // An IOException leaves the list empty, so nothing is prefilled.
                addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1 /* maxResults */);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses.size() == 1) {
                Address address = addresses.get(0);
                String city = address.getLocality();
                String country = address.getCountryName();
                // A result without a locality prefills nothing, even if it has a country.
                if (city != null) {
                    locationEditText.setText(city + ", " + country);

                    try {
                        // Puts the cursor at the end of the prefilled text.
                        locationEditText.setSelection((city + ", " + country).length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void selectProfile() {
        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without both storage permissions, a rationale dialog comes first if the system asks for
        // one, otherwise the request goes straight out. Two granted results call this method
        // again.
        if (!Utils.isPermissionsGranted(getActivity(), permission)) {
            if (Utils.shouldShowPermissionRationale(getActivity(), permission)) {
                View permissionDialog = Utils.createInfoDialog(getActivity(), "SCHOOOL needs permission to access your media.");
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(permissionDialog);
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button okButton = (Button) permissionDialog.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestStoragePermissions();
                    }
                });
            } else {
                requestStoragePermissions();
            }
        } else {
            Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
            // The picker library's class-level limit is set as well as the extra, so only one
            // image can be picked.
            com.darsh.multipleimageselect.helpers.Constants.limit = 1;
            intent.putExtra("limit", 1);
            // The pick comes back to onActivityResult with INTENT_GALLERY.
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    @Override
    public void selectTheme() {
        Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
        intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
        startActivity(intent);
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results are handled; cancelled pickers, crops and player returns do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_GALLERY) {
                ArrayList<Image> images = intent.getParcelableArrayListExtra("images");
                // The first picked image goes to the cropper.
                cropImage(images.get(0).path);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped image is read back as a bitmap, and its file path is chosen below.
                final CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();

                try {
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);

                    final String filePath;
                    // Example: a crop 1500 px wide is resized with getResizedBitmap(…, 1000, 1000)
                    // and saved as profile_temp.png in the cache directory; a crop 800 px wide
                    // keeps its own file path.
                    if (croppedBitmap.getWidth() > 1000) {
                        croppedBitmap = Utils.getResizedBitmap(croppedBitmap, 1000, 1000);
                        File file = new File(getActivity().getCacheDir(), "profile_temp.png");
                        FileOutputStream fos = new FileOutputStream(file);
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        filePath = file.getAbsolutePath();
                    } else {
                        filePath = Utils.getPath(resultUri);
                    }

                    // The progress dialog is dismissed on failure and on both success branches.
                    final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Uploading");
                    final AsyncHttpClient client = new AsyncHttpClient();
                    final RequestParams params = Macros.createParams(getActivity());
                    // The image is sent as a base64 string in the post body.
                    params.put("new_profile_image", Utils.imageToBase64(filePath, 1));
                    client.post(getContext(), "https://api-balancer.example:5000/update_profile_image", params, new OTGJsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            loading.dismiss();
                            Activity activity = getActivity();
                            if (activity != null) {
                                ((BaseActivity) activity).showNetworkError();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    ((BaseActivity) activity).hideNetworkError();
                                }

                                loading.dismiss();

                                JSONObject data = JsonUtils.getJsonObject(response, "data");
                                // The returned image location is saved and the list redraws, so
                                // the header row loads the new picture.
                                String profileImage = JsonUtils.getJSONString(data, "profile_image_dir");
                                UserPref userPreference = new UserPref(getActivity());
                                userPreference.setProfileImage(profileImage);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                loading.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while reading, resizing, writing or encoding shows a failure
                    // alert and sends nothing.
                    e.printStackTrace();
                    Utils.createAlert(getActivity(), "Failed to upload the image.");
                }
            } else if(requestCode == INTENT_YOUTUBE_PLAYER) {
                // The player returns the share and the playback time. The first equal share in the
                // list stores the time, and the last tapped player is cued there.
                Share returnedShare = intent.getParcelableExtra("share");
                float time = intent.getFloatExtra("time", 0);
                for (Object object : mAdapter.getItems()) {
                    if (object instanceof Share) {
                        Share share = (Share) object;
                        if (share.equals(returnedShare)) {
                            share.setCurrentYoutubeTime(time);
                            if (recentlyPlayedYoutubePlayer != null) {
                                recentlyPlayedYoutubePlayer.cueVideo(share.getYoutubeId(), time);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // Opens the square cropper for the image file at the given path.
    private void cropImage(String path) {
        CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
        // The image is cropped to a square (1:1) with guidelines shown. The result goes back to
        // the hosting activity, not to this fragment.
        CropImage.activity(Uri.fromFile(new File(path)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(shape)
                .setAspectRatio(1, 1)
                .start(getActivity());
    }

    /**
     * Only Share tags open a profile. Clicks on Build tags do nothing.
     */
    class OnUserClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag was set on bind to the row's post.
            Object tag = v.getTag();

            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                // Shares with an id of zero or less do not open a profile.
                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The view tag must be exactly a Share or a Build. The check compares classes exactly, so a
     * Share subclass or any other object falls through to the Build cast.
     */
    class OnAddMySentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                    // With an empty title, the comment becomes the sentence and no translation is
                    // passed. Otherwise the title and its translation are passed together.
                    if(share.getTitle().equals("")) {
                        intent.putExtra("original", share.getComment());
                    }
                    else {
                        intent.putExtra("original", share.getTitle());
                        intent.putExtra("translated", share.getTranslatedTitle());

                    }
                    startActivity(intent);
                }
            } else {
                // A Build sends its raw content as the sentence, with no translation.
                Build build = (Build) tag;
                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                intent.putExtra("original", build.getRawContent());
                startActivity(intent);
            }
        }
    }


    class OnCommentClickedListener implements View.OnClickListener {

        /**
         * Opens the detail screen of the tapped post.
         */
        @Override
        public void onClick(View v) {
            // Audio from an audio post is stopped before leaving for the detail screen.
            if (boolMusicPlaying)
                stopPlayingAudio();

            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    // Members of the post's class can open any post; everyone else can open only
                    // public posts. Non-members get an alert instead of the detail screen.
                    if (share.isJoinedToClass(getActivity()) || share.isPublic()) {
                    Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                    intent.putExtra("share", share);
                    startActivity(intent);
                    } else {

                        Utils.createAlert(getActivity(),"This post is only for class members. If you want to see this post more, please join this class.");

                    }
                }
            } else {
                Build build = (Build) tag;
                // Builds always open their detail screen, with no id or membership check.
                Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                intent.putExtra("build", build);
                startActivity(intent);
            }
        }
    }

    class OnLikeClickedListener implements View.OnClickListener {
        /**
         * Holds the activity that hosted the fragment when this listener was created. Vibration
         * uses that activity, not the current one.
         */
        WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Vibrator vibrator1 = (Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration gives feedback on every like tap on a share, before the share
                // id is checked.
                vibrator1.vibrate(50);

                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    // The pre-tap state is captured first. The request URL, the local flip and the
                    // icon choice below must all use this state, not the value after
                    // setUserLikedPost changes it.
                    boolean mustUnlike = share.isUserLikedPost();
                    // Logs a custom analytics event with the share id.
                    Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like")
                            .putCustomAttribute("id", share.getShareId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("share_post_id", String.valueOf(share.getShareId()));
                    // isUserLikedPost has not changed yet, so the URL choice agrees with
                    // mustUnlike.
                    client.get(share.isUserLikedPost() ? "https://service.example:5000/set_share_unlike"
                            : "https://service.example:5000/set_share_like"
                            , params
                            , new ShareResponseHandler(mAdapter.getIndex(share)));

                    // The like is applied locally right away, without waiting for the server
                    // response. The count changes by exactly one in either direction.
                    if (mustUnlike) {
                        share.setUserLikedPost(false);
                        // Example: a liked post at 3 likes becomes unliked at 2; an unliked post
                        // at 0 becomes liked at 1.
                        share.setLikeCount(share.getLikeCount() - 1);
                    } else {
                        share.setUserLikedPost(true);
                        share.setLikeCount(share.getLikeCount() + 1);
                    }

                    //update the like button after changing like counting
                    LinearLayout parent = (LinearLayout) v.getParent();
                    // The count button is found through the tapped button's parent row.
                    Button commentButton = (Button) parent.findViewById(R.id.csp_liked_button);
                    // Shows the new count, or the text "LIKED" when the count is zero.
                    commentButton.setText(String.valueOf(share.getLikeCount() == 0 ? "LIKED" : share.getLikeCount()));

                    if (mustUnlike) {
                        ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                    } else {
                        ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                    }
                }
            } else {
                Build build = (Build) tag;
                // Unlike shares, a build's like flag and count are not changed here.
                // BuildResponseHandler updates them only when the server reports success, so only
                // the icon changes at once.
                boolean mustUnlike = build.isCheckLike();

                // Logs a custom analytics event with the build id.
                Answers.getInstance().logCustom(new CustomEvent("Build Like")
                        .putCustomAttribute("id", build.getBuildId()));

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("build_id", String.valueOf(build.getBuildId()));
                client.get(build.isCheckLike() ? "https://service.example:5000/unset_build_like"
                        : "https://service.example:5000/set_build_like"
                        , params
                        , new BuildResponseHandler(build));

                if (mustUnlike) {
                    ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                } else {
                    ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                }


            }
        }
    }
    /**
     * Opens the list of users who liked the post. "key" tells the receiver whether postId is a
     * share id or a build id.
     */
    class OnLikedClikedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                    intent.putExtra("postId", share.getShareId());
                    // The key names the request parameter the id belongs to. It uses the same
                    // names as the like requests, share_post_id and build_id.
                    intent.putExtra("key", "share_post_id");
                    startActivity(intent);
                }
            } else {
                Build build = (Build) tag;
                Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                intent.putExtra("postId", build.getBuildId());
                intent.putExtra("key", "build_id");
                startActivity(intent);
            }
        }
    }
    class OnSpeakClickedListener implements View.OnClickListener {

        /**
         * Reads a build's raw content aloud with the fragment's speech engine.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            Build build = null;
            if (tag.getClass() == Build.class) {
                build = (Build) tag;
            } else {
                // Any tag that is not a Build falls back to mBuild.
                build = mBuild;
            }

            // QUEUE_FLUSH drops any speech still playing, so only the latest tap is heard.
            speech.speak(build.getRawContent(), TextToSpeech.QUEUE_FLUSH, null);
        }

    }



    class OnMoreClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                // The share is kept in a field because the action sheet callbacks read it later.
                // Opening the sheet again for another post replaces it before any pending callback
                // runs.
                share = (Share) tag;

                // Only negative ids are ignored here. Other listeners also skip an id of zero.
                if (share.getShareId() < 0)
                    return;

                // Get the index of selected share post correctly.
                ArrayList<Object> adapterItems = mAdapter.getItems();
                // This swaps the tapped share for the equal element held in the adapter's list.
                // Edit, delete and the save or follow toggles then act on the adapter's own
                // instance, which keeps remove(share) and the redraw consistent. The lookup
                // depends on Share's equals.
                if (adapterItems.contains(share)) {
                    int idx = adapterItems.indexOf(share);
                    if (idx >= 0 && idx < adapterItems.size()) {
                        share = (Share)adapterItems.get(idx);
                    }
                }

                final ArrayList<String> titles;

                // The sheet closes on an outside touch and has a Cancel button.
                OTGActionSheet.Builder builder = OTGActionSheet.createBuilder(getActivity()
                        , getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setCancelableOnTouchOutside(true);

                UserPref pref = new UserPref(getActivity());

                // Owners get Save, Edit, Delete and Share. Everyone else gets Message, Follow,
                // Save, Share and Report. The Save and Follow labels follow the post's current
                // state.
                if (share.getUserId() == pref.getUserId()) {
                    titles = new ArrayList<>(Arrays.asList(
                            share.isUserAddedNotebook() ? "UnSave Post" : "Save Post"
                            , "Edit"
                            , "Delete"
                            , "Share This Post"

                    ));
                } else {
                    titles = new ArrayList<>(Arrays.asList(
                             "Send Message"
                            , share.isFollowing() ? "Unfollow" : "Follow"
                            , share.isUserAddedNotebook() ? "UnSave Post" : "Save Post"
                            , "Share This Post"
                            , "Report"
                    ));
                }

                // add "Send To Study Notes" to the list if the share has only one class tag and that class is cached
                if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {
                    // Membership is tested with contains, so it depends on OTGClass equals.
                    OTGClass clss = share.getClasses().get(0);
                    ClassCacheManager classCacheManager = new ClassCacheManager(getActivity());
                    ArrayList<OTGClass> classes = classCacheManager.getallCachedClasses();
                    if (classes.contains(clss)) {
                        titles.add(0, "Send To Study Notes");
                    }
                }

                builder.setOtherButtonTitles(titles.toArray(new String[0]))
                        .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                            @Override
                            public void decorateTextView(Button buttonView, String value, int index) {
                                // Delete is red; Share This Post and Send Message are black; other
                                // titles keep the default colour.
                                if (value.equals("Delete")) {
                                    buttonView.setTextColor(Color.RED);
                                } else if (value.equals("Share This Post")
                                        || value.equals("Send Message")) {
                                    buttonView.setTextColor(Color.BLACK);
                                }
                            }
                        })
                        .setListener(new OTGActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
                                // The index from the action sheet maps straight into titles, so
                                // every entry, including "Send To Study Notes" inserted at
                                // position 0, must be added before setOtherButtonTitles and never
                                // changed afterwards. Each branch below matches on the exact title
                                // text, so any wording change must be made in both places.
                                String title = titles.get(index);
                                if (title.equals("Edit")) {
                                    // Stop playing audio of 'Audio' post.
                                    if (boolMusicPlaying)
                                        stopPlayingAudio();

                                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                                    intent.putExtra("share", share);
                                    intent.putExtra("PostType", share.getPostType());
                                    startActivity(intent);
                                } else if (title.equals("Delete")) {
                                    // Show confirm dialog.
                                    View root = Utils.createInfoDialog(getActivity()
                                            , getResources().getString(R.string.sure));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(root);
                                    final AlertDialog dialog = builder.create();
                                    dialog.show();

                                    root.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                    Button okButton = (Button)root.findViewById(R.id.dai_ok_button);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Delete the share post.
                                            dialog.dismiss();

                                            // The share's own delete call runs the request and
                                            // reports back here.
                                            share.delete(getActivity(), new Share.ShareProcessListener() {
                                                @Override
                                                public void onDone(boolean success, boolean hasConnectionError) {
                                                    if (hasConnectionError) {
                                                        ((BaseActivity) getActivity()).showNetworkError();
                                                    } else {
                                                        ((BaseActivity) getActivity()).hideNetworkError();
                                                        // The post leaves the list only after a confirmed
                                                        // delete with no connection error. A failed delete
                                                        // leaves the list as it was.
                                                        if (success) {
                                                            mAdapter.getItems().remove(share);
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    Button cancelButton = (Button)root.findViewById(R.id.dai_cancel_button);
                                    cancelButton.setVisibility(View.VISIBLE);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                                    // Only the network banner is handled here; the list is not
                                    // redrawn.
                                    share.toggleSave(getActivity(), new Share.ShareProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                            }
                                        }
                                    });
                                } else if (title.equals("Report")) {
                                    // Sends the report; its answer shows the report complete alert.
                                    reportShare(share);
                                } else if (title.equals("Send Message")) {
                                    // Stop playing audio of 'Audio' post.
                                    if (boolMusicPlaying)
                                        stopPlayingAudio();

                                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                                    intent.putExtra("user_id", share.getUserId());
                                    intent.putExtra("name", share.getUsername());
                                    startActivity(intent);
                                } else if (title.equals("Follow") || title.equals("Unfollow")) {
                                    // Only the network banner is handled here; the list is not
                                    // redrawn.
                                    share.toggleFollow(getActivity(), new Share.ShareProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                            }
                                        }
                                    });
                                } else if (title.equals("Share This Post")) {
                                    // Opens the editor in add mode as an expression post that
                                    // carries this share.
                                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                    intent.putExtra("sharingShare", share);
                                    intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                                    intent.putExtra("type", Constants.ShareAddType.ADD);
                                    startActivity(intent);

                                } else if (title.equals("Send To Study Notes")) {
                                    // Sends the post text to the study notes of its single class
                                    // and shows a toast on success.
                                    StudyNote.createNote(getActivity(), share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                                if (success) {
                                                    Toast.makeText(getActivity(), "Successfully Sent", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).show();

            }
            else {
                // This is for more button of build
                build = (Build) tag;
                // If build is already checked notebook, that mean we need remove notebook
                if (build.isCheckNotebook()) {
                    slideMenuUp(mBuildRemoveNotebookMenu);
                }
                // Otherwise, we need to add notebook
                else {
                    slideMenuUp(mBuildToNotebookMenu);
                }
            }
        }
    }

    public void showInformation(Activity activity) {
    }

    /**
     * Handles like, unlike and notebook responses for one build. The build is held so the matching
     * item can be updated when the response arrives.
     */
    class BuildResponseHandler extends OTGJsonHttpResponseHandler {
        /**
         * Codes as they appear in the reply: element 1 is the status, element 0 the action.
         */
        private static final String SUCCESS = "00";
        private static final String LIKE = "31";
        private static final String UNLIKE = "32";
        private static final String SETNOTEBOOK = "38";
        private static final String UNSETNOTEBOOK = "39";
        /**
         * The build whose request this handler answers; it is updated in place.
         */
        private Build build;

        public BuildResponseHandler(Build build) {
            this.build = build;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject obj) {
            super.onFailure(statusCode, headers, t, obj);
            t.printStackTrace();
            // The response body is logged only when the server sent one.
            if (obj != null)
                Log.e("Share List Fragment", obj.toString());


            // Requires a TabActivity host to show the banner.
            if (getActivity() != null)
                ((TabActivity) getActivity()).showNetworkError();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            String[] resultCode = JsonUtils.getResultCode(obj);

            // Element 1 of the result code is the status and element 0 is the action. Nothing
            // changes unless the status equals SUCCESS, and unknown action codes are ignored.
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(LIKE)) {
                    // Example: a build at 4 likes goes to 5 on a LIKE reply and back to 4 on an
                    // UNLIKE reply.
                    build.setLikeCount(build.getLikeCount() + 1);
                    build.setCheckLike(true);

                    // Only like changes refresh the list. Notebook changes only update the flag,
                    // which the More button reads the next time it is tapped.
                    mAdapter.notifyDataSetChanged();

                } else if (resultCode[0].equals(UNLIKE)) {
                    build.setLikeCount(build.getLikeCount() - 1);
                    build.setCheckLike(false);

                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(SETNOTEBOOK)) {
                    build.setCheckNotebook(true);
                } else if (resultCode[0].equals(UNSETNOTEBOOK)) {
                    build.setCheckNotebook(false);
                }
            }
        }
    }

    /**
     * One handler serves every request type. The request code in the response picks the branch,
     * and index is only meaningful for the per-post requests that pass it.
     */
    class ShareResponseHandler extends OTGJsonHttpResponseHandler {

        private static final String DELETE = "03";
        private static final String SUCCESS = "00";
        private static final String GETSHARE = "24";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String REPORT = "14";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        /**
         * Item position captured when the request was sent; the no-argument constructor leaves it
         * 0.
         */
        private int index;

        public ShareResponseHandler() {

        }

        public ShareResponseHandler(int index) {
            this.index = index;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            throwable.printStackTrace();

            if (response != null) {
                Log.e("Share List Fragment", response.toString());
            }

            // getActivity() is null once the fragment is detached, so every activity call below is
            // guarded.
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {

            // A failure whose body is not JSON only shows the network banner.
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            // Requires a TabActivity host; null once the fragment is detached.
            TabActivity activity = (TabActivity) getActivity();

            if (activity != null) {
                activity.hideNetworkError();
            }

            // Element 0 is matched against the request codes below and element 1 against SUCCESS.
            String[] results = JsonUtils.getResultCode(response);

            // Dismissed before any branching, so a success response of any type closes the dialog.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (results[1].equals(SUCCESS)) {
                if (results[0].equals(GETSHARE)) {
                    // changed decides whether the adapter is notified at the end of this branch.
                    boolean changed = false;
                    isLoading = false;

                    ArrayList<UsefulExpression> cachedExpressions = new ArrayList<UsefulExpression>(mAdapter.getExpressions());

                    final JSONArray expressionsJsonArray = JsonUtils
                            .getJSONArray(response, "useful_expression");

                    // An empty expression array leaves the current expressions in place rather
                    // than wiping them.
                    if (expressionsJsonArray.length() > 0) {


                        // Expressions are replaced in the order the server sent them.
                        mAdapter.clearExpressions();

                        for (int i = 0; i < expressionsJsonArray.length(); i++) {

                            UsefulExpression usefulExpression = new UsefulExpression(
                                    JsonUtils.getJSONObjectFromArray(
                                            expressionsJsonArray, i));
                            mAdapter.addExpression(usefulExpression);
                        }
                        if (mAdapter.getExpressions().size() == 0) {
                            selectLevel = true;
                        } else {

                            if (getActivity() != null) {
                                UsefulExpression firstExpr = mAdapter
                                        .getExpressions().get(0);

                                UserPref userPref = new UserPref(
                                        getActivity());

                                // A new first expression restarts the guide at index 0; the same
                                // one keeps the stored position.
                                if (firstExpr.getId() != userPref
                                        .getLastUsefulExpressionId()) {
                                    userPref.setGuideStartIndex(0);
                                }
                                // The first expression's id is stored so the next reply can tell
                                // whether it changed.
                                userPref.setLastUsefulExpressionId(firstExpr
                                        .getId());
                            }
                        }

                        if (activity != null) {
                            // The activity cache receives the adapter's expression list.
                            activity.setCachedExpressions(mAdapter.expressions);
                        }
                        // May open the expression intro screen when its seen flags are not all
                        // set.
                        onStartUsefulExpressionInitialInfo();

                    }

                    JSONObject buildJsonObject = JsonUtils.getJsonObject(
                            response, "build");

                    if (buildJsonObject != null) {
                        // Replaced on every GETSHARE reply, paging ones included.
                        mBuild = new Build(buildJsonObject);
                    } else {
                        mBuild = null;
                    }

                    final JSONArray optJSONArray = JsonUtils.getJSONArray(
                            response, "data");

                    // Snapshot taken before any clearing, so the change check compares with what
                    // was shown.
                    ArrayList<Object> oldItems = new ArrayList<Object>(mAdapter.getItems());

                    // Captured before reload is cleared, so the pad, topic and flow block further
                    // down runs only for a reloading response.
                    boolean sendRequest = reload;
                    if (reload) {
                        reload = false;
                        mAdapter.clear();

                        // Re-added first after the clear so a post still uploading stays at the
                        // top of the refreshed list.
                        if (uploadingShare != null) {
                            mAdapter.addItem(uploadingShare);
                        }
                    }

                    // An empty page marks the end of pagination.
                    if (optJSONArray.length() == 0) {
                        mAllLoaded = true;
                    }

                    int editingShareId;

                    // Id of the post the upload replaces, or 0 with no upload in progress.
                    if (uploadingShare != null) {
                        editingShareId = uploadingShare.getEdittingShareId();
                    } else {
                        editingShareId = 0;
                    }

                    for (int i = 0; i < optJSONArray.length(); i++) {
                        final JSONObject shareJsonObject = JsonUtils
                                .getJSONObjectFromArray(optJSONArray, i);
                        int postType = JsonUtils.getJSONInt(shareJsonObject,
                                "post_type");

                        // Post type 2 is a Build; every other type is parsed as a Share.
                        if (postType == 2) {
                            final Build build = new Build(shareJsonObject);
                            mAdapter.addItem(build);

                        } else {

                            final Share share = new Share(shareJsonObject);

                            // Skips the server copy of a post that the uploading share is
                            // replacing, so the edit never shows twice.
                            if (editingShareId != 0
                                    && share.getShareId() == editingShareId) {
                                continue;
                            }

                            mAdapter.addItem(share);

                        }
                    }

                    // Runs after the new items and expressions are in place; expressionToNotebook
                    // then clears the flag.
                    if (isSelectingLevelForExpressionToNotebook) {
                        expressionToNotebook();
                    }

                    // Redraws only when the list differs. Items are compared position by position
                    // with equals, and plain Shares also with exactlyEquals, so a same-id post
                    // whose content changed still counts. With equal sizes and all items matching,
                    // changed stays false.
                    if (oldItems.size() == mAdapter.getItems().size()) {
                        for (int i = 0; i < oldItems.size(); i++) {
                            Object oldItem = oldItems.get(i);
                            Object newItem = mAdapter.getItems().get(i);

                            if (!oldItem.equals(newItem)) {
                                changed = true;
                                break;
                            } else {
                                // Exact class match, so Share subclasses and Builds are compared
                                // with equals only.
                                if (oldItem.getClass() == Share.class) {
                                    Share oldShare = (Share) oldItem;
                                    Share newShare = (Share) newItem;
                                    if (!oldShare.exactlyEquals(newShare)) {
                                        changed = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        changed = true;
                    }

                    if (activity != null) {
                        ArrayList<Share> shares = new ArrayList<Share>();

                        for (Object item : mAdapter.getItems()) {
                            // The uploading share is left out of the activity cache because it is
                            // not a server post yet.
                            if (item instanceof Share && item != uploadingShare) {
                                shares.add((Share) item);
                            }
                        }
                        activity.setCachedShares(shares);
                    }

                    // A level prompt that was showing must disappear, so a redraw is forced even
                    // if the items are unchanged.
                    if (selectingLevel || selectLevel) {
                        changed = true;
                    }
                    selectingLevel = false;
                    selectLevel = false;

                    // True only when both posts and expressions are empty.
                    usefulExpressionLoading = mAdapter.getItems().size() == 0 && mAdapter.getExpressions().size() == 0;

                    if (sendRequest) {
                        // Pads, topics and flows are replaced wholesale from the reply.
                        JSONArray padsJsonArray = JsonUtils.getJSONArray(response, "glass_pads");

                        ArrayList<GlassPad> newPads = new ArrayList<>();
                        for (int i = 0; i < padsJsonArray.length(); i++) {
                            newPads.add(new GlassPad(JsonUtils.getJSONObjectFromArray(padsJsonArray, i)));
                        }

                        // Only a change in the pad count forces a redraw; changed topics or flows
                        // alone do not.
                        if (pads.size() != newPads.size()) {
                            changed = true;
                        }

                        pads = newPads;

                        JSONArray topicsJsonArray = JsonUtils.getJSONArray(response, "lingo_topics");

                        ArrayList<Topic> newTopics = new ArrayList<>();
                        for (int i = 0; i < topicsJsonArray.length(); i++) {
                            newTopics.add(new Topic(JsonUtils.getJSONObjectFromArray(topicsJsonArray, i)));
                        }

                        topics = newTopics;

                        JSONArray studyFlowsJsonArray = JsonUtils.getJSONArray(response, "study_flows");

                        ArrayList<Studyflow> newFlows = new ArrayList<>();
                        for (int i = 0; i < studyFlowsJsonArray.length(); i++) {
                            newFlows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(studyFlowsJsonArray, i)));
                        }

                        flows = newFlows;

                        if (shareGuideView != null) {
                            shareGuideView.setLoading(usefulExpressionLoading);

                            if (mAdapter.getExpressions().size() > 0) {
                                shareGuideView.setExpression(mAdapter.getExpressions().get(0));
                            }

                            shareGuideView.setPads(pads);
                            shareGuideView.setFlows(flows);
                            shareGuideView.setTopics(topics);
                        }

                        if (activity != null) {
                            activity.setCachedPads(newPads);
                            activity.setCachedTopics(newTopics);
                            activity.setCachedFlows(newFlows);
                        }
                    }

                    // One notify at the end for all the changes above.
                    if (changed) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // Recommendations reload on every feed reply, changed or not.
                    if (friendRecommendationView != null) {
                        friendRecommendationView.reloadFriends();
                    }

                } else if (results[0].equals(LIKE)) {

                    // The LIKE reply also follows a like that OnLikeClickedListener already
                    // applied locally; this guard stops a second increment.
                    Share share = (Share) mAdapter.getPost(index);
                    // The guard makes a repeated LIKE response a no-op, so the count never climbs
                    // twice for one post.
                    if (!share.isUserLikedPost()) {
                        share.setUserLikedPost(true);
                        share.setLikeCount(share.getLikeCount() + 1);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (results[0].equals(UNLIKE)) {

                    Share share = (Share) mAdapter.getPost(index);
                    // Same guard as LIKE, so the count drops at most once per liked post.
                    if (share.isUserLikedPost()) {
                        share.setUserLikedPost(false);
                        share.setLikeCount(share.getLikeCount() - 1);
                        mAdapter.notifyDataSetChanged();
                    }

                } else if (results[0].equals(DELETE)) {

                    if (getActivity() != null) {

                        // The adapter's row count becomes the limit of the reload.
                        int numItems = mAdapter.getCount();

                        // Refetches from offset 0 using the adapter's current count, so the
                        // deleted post disappears without losing how far the user had scrolled.
                        reload = true;
                        mAllLoaded = false;
                        loadShares(0, numItems, null);
                    }

                } else if (results[0].equals(REPORT)) {
                    // A report shows a confirmation dialog whose OK only dismisses.
                    final View reportsuccess = Utils.createInfoDialog(
                            getActivity(),
                            getResources().getString(
                                    R.string.report_success));
                    final AlertDialog.Builder reportsuccessdialog = new AlertDialog.Builder(
                            getActivity());
                    reportsuccessdialog.setView(reportsuccess);
                    final AlertDialog rsd = reportsuccessdialog.create();
                    rsd.show();
                    ((Button) reportsuccess.findViewById(R.id.dai_ok_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rsd.dismiss();
                                }
                            });
                } else if (results[0].equals(SETNOTEBOOK)) {

                    // Notebook and follow replies only set flags and do not redraw; the action
                    // sheet reads the new values the next time it opens.
                    final Share sth = (Share) mAdapter.getPost(index);
                    sth.setUserAddedNotebook(true);

                } else if (results[0].equals(UNSETNOTEBOOK)) {

                    final Share sth = (Share) mAdapter.getPost(index);
                    sth.setUserAddedNotebook(false);

                } else if (results[0].equals(FOLLOW)) {

                    final Share sth = (Share) mAdapter.getPost(index);
                    sth.setFollowing(true);

                } else if (results[0].equals(UNFOLLOW)) {

                    final Share sth = (Share) mAdapter.getPost(index);
                    sth.setFollowing(false);

                }
            } else {

                // A DELETE that does not report SUCCESS also triggers the full reload, so the list
                // matches the server either way.
                if (results[0].equals(DELETE)) {
                    int numItems = mAdapter.getCount();

                    reload = true;
                    mAllLoaded = false;
                    loadShares(0, numItems, null);
                }
            }
        }
    }

    /**
     * Sections in order: 0 header, 1 notice, 2 guide, 3 initial post guide, 4 items[0], 5 lingo
     * finder, 6 items[1..3], 7 friend recommendation, 8 items[4..]. With 10 items, sections 4, 6
     * and 8 show 1, 3 and 6 rows.
     */
    class ShareListAdapter extends SectionedAdapter {
        /**
         * Holds Share and Build objects in feed order; addItem refuses duplicates by equals.
         */
        private ArrayList<Object> items = new ArrayList<Object>();
        /**
         * Only the first expression reaches the guide view. An empty list passes null.
         */
        private ArrayList<UsefulExpression> expressions = new ArrayList<>();

        /**
         * Each identifier maps to a layout that the sectioned adapter inflates for rows returning
         * that identifier.
         */
        public ShareListAdapter() {
            super(getActivity());

            registerLayoutIdentifier("Header", R.layout.container_share_header);
            registerLayoutIdentifier("Cell",
                    R.layout.container_share_post);
            registerLayoutIdentifier("Notice",
                    R.layout.container_notice);
            registerLayoutIdentifier("UsefulExpression",
                    R.layout.container_useful_expression);
            registerLayoutIdentifier("LingoQuickLink",
                    R.layout.container_lingo_quick_link_list_cell);
            registerLayoutIdentifier("SelectingLevel",
                    R.layout.container_select_level);
            registerLayoutIdentifier("SelectLevel",
                    R.layout.container_user_prompt_select_level);
            registerLayoutIdentifier("FriendRecommendation",
                    R.layout.container_friend_recommendation_cell);
            registerLayoutIdentifier("ShareGuide",
                    R.layout.container_share_guide);
            registerLayoutIdentifier("ShareInitialGuide",
                    R.layout.container_share_initial_guide);
            registerLayoutIdentifier("LingoFinder",
                    R.layout.container_share_lingo_finder);
            registerLayoutIdentifier("InitialPostGuide",
                    R.layout.container_initial_post_guide);

        }

        @Override
        public int getNumRows(int section) {
            // Sections 0 and 2 always have one row; section 1 only while a notice is set.
            if (section == 0) {
                return 1;
            }

            if (section == 1) {
                return mNotice == null ? 0 : 1;
            }

            if (section == 2) {
                return 1;
            }

            if (section == 3) {
                return initialSharePostGuideSeen ? 0 : 1;
            }

            // Until the initial post guide has been seen, every section from 4 on is empty, so no
            // posts, finder or recommendations show.
            if (!initialSharePostGuideSeen) {
                return 0;
            }

            // Example with 1 item: section 4 has 1 row and sections 6 and 8 have none.
            if (section == 4) {
                return Math.min(1, items.size());
            }

            if (section == 5) {
                return 1;
            }

            if (section == 6) {
                // The clamp keeps the count at 0 for an empty list. For 2 items it yields 1, and
                // for 4 or more it yields 3.
                return Math.min(3, Math.max(0, items.size() - 1));
            }

            if (section == 7) {
                return 1;
            }

            // Rows for items from index 4 on. This is 0 when there are 4 or fewer items.
            return Math.max(0, items.size() - 4);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public void addItem(Object item) {
            // Duplicates by equals are dropped, so overlapping pages never add the same post
            // twice.
            if (!items.contains(item)) {
                items.add(item);
            }
        }

        public ArrayList<Object> getItems() {
            return items;
        }

        public void insertUploading(Share uploadingShare) {
            // An upload already in the list is not inserted again.
            if (!items.contains(uploadingShare)) {
                items.add(0, uploadingShare);

                // The post being edited is looked for only when the share id is negative.
                if (uploadingShare.getShareId() < 0) {
                    int editingShareId = uploadingShare
                            .getEdittingShareId();
                    if (editingShareId != 0) {
                        // Drop the original post that this upload replaces
                        for (Object item : items) {
                            if (item.getClass() == Share.class) {
                                Share share = (Share) item;
                                if (share.getShareId() == editingShareId) {
                                    // The break right after removing ends the loop, so the
                                    // for-each never advances over the changed list, which would
                                    // throw ConcurrentModificationException.
                                    items.remove(share);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        public void removeUploading() {
            // Removes the fragment's uploadingShare field, not a parameter. If that field is null,
            // nothing in the list matches.
            items.remove(uploadingShare);
        }

        public void clear() {
            items.clear();
        }

        public void clearExpressions() {
            expressions.clear();
        }

        public void addExpression(UsefulExpression item) {
            expressions.add(item);
        }

        public void addExpressions(ArrayList<UsefulExpression> items) {
            expressions.addAll(items);
        }

        public ArrayList<UsefulExpression> getExpressions() {
            return expressions;
        }

        /**
         * Returns -1 when the share is not in the list.
         */
        public int getIndex(Share share) {
            return items.indexOf(share);
        }

        /**
         * Indexes items directly, unlike getItem, which takes a section and a row.
         */
        public Object getPost(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int section, int position) {

            if (section == 0) {
                return "";
            } else if (section == 1) {
                return mNotice;
            } else if (section == 2) {
                // This uses the row position inside section 2, which getNumRows always reports as
                // 1.
                return expressions.get(position);
            } else if (section == 3) {
                return "";
            } else if (section == 4) {
                return items.get(position);
            } else if (section == 5) {
                return null;
            } else if (section == 6) {
                // Offsets match getNumRows. Section 6 starts at items[1] and section 8 at
                // items[4].
                return items.get(position + 1);
            } else if (section == 7) {
                return null;
            } else {
                // Example: row 2 of section 8 is items[6].
                return items.get(position + 4);
            }
        }

        @Override
        public String identifierForIndex(int section, int position) {
            if (section == 0) {
                return "Header";
            } else if (section == 1) {
                return "Notice";
            } else if (section == 2) {

                // User type 0 gets the initial guide layout; every other type gets the regular
                // guide.
                if (new UserPref(getActivity()).getUserType() == 0) {
                    return "ShareInitialGuide";
                } else {
                    return "ShareGuide";
                }

            } else if (section == 3) {
                return "InitialPostGuide";
            } else if (section == 5) {
                return "LingoFinder";
            } else if (section == 7) {
                return "FriendRecommendation";
            } else {
                // Sections 4, 6 and 8 fall through here and all use the post cell layout.
                return "Cell";
            }
        }

        /**
         * v arrives already created for its section. This method only binds data and listeners to
         * it.
         */
        @Override
        public View getView(final int section, final int row, View v) {

            if (section == 0) {
                // Header buttons open Lingo, the class list, the notebook and the expression
                // editor.
                View lingoBt = ButterKnife.findById(v, R.id.csh_lingo);
                lingoBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLingo();
                    }
                });
                View classBt = ButterKnife.findById(v, R.id.csh_class);
                classBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showClass();
                    }
                });
                View notebookBt = ButterKnife.findById(v, R.id.csh_notebook);
                notebookBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNotebook();
                    }
                });
                View addShareContainer = ButterKnife.findById(v, R.id.csh_add_share_container);
                addShareContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addShare(Constants.SharePostType.EXPRESSION);
                    }
                });

                // The header's listeners hold these weak references rather than the fragment or
                // activity themselves.
                final WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());
                final WeakReference<ShareListFragment> weakSelf = new WeakReference<>(ShareListFragment.this);


                // The same preferences object is read by the finder tap and the pulse check below.
                final UserPref pref = new UserPref(getActivity());

                final ImageView finderIv = ButterKnife.findById(v, R.id.csh_finder_imageview);
                finderIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping stops the pulse and restores full opacity before leaving the
                        // screen.
                        finderIv.clearAnimation();
                        finderIv.setAlpha((float) 1.0);
                        Intent finderIntent;
                        // The info screen is shown first until the alert is marked seen. The pulse
                        // below uses a different flag, isLingoFinderSeenInfo.
                        if (pref.isLingoFinderAlertSeen()) {
                            finderIntent = new Intent(wr.get(), LingoFinderActivity.class);
                            weakSelf.get().startActivity(finderIntent);
                        } else {
                            finderIntent = new Intent(wr.get(), LingoFinderInfoActivity.class);
                            weakSelf.get().startActivity(finderIntent);
                        }

                    }
                });
                // Reset before deciding whether to pulse, so a rebound header never stacks
                // animations and stops pulsing once the info is seen.
                finderIv.clearAnimation();
                finderIv.setAlpha(1f);
                if (!pref.isLingoFinderSeenInfo()) {

                    // Fades from 1.0 to 0.3 over 500 ms and back again forever, a full cycle of 1
                    // s.
                    AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.3f);
                    alphaAnim.setDuration(500);
                    alphaAnim.setRepeatCount(Animation.INFINITE);
                    alphaAnim.setRepeatMode(Animation.REVERSE);
                    finderIv.startAnimation(alphaAnim);
                }
                ImageView userProfileIv = ButterKnife.findById(v, R.id.csh_user_profile_imageview);
                // The picture path comes from preferences, which the profile upload updates before
                // redrawing.
                Picasso.with(getActivity())
                        .load(pref.getProfileImage())
                        .transform(new CircleTransform())
                        .into(userProfileIv);

                userProfileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(wr.get(), MeActivity.class);
                        weakSelf.get().startActivity(myIntent);
                    }
                });
                View userProfileContainer = v.findViewById(R.id.csh_profile_imageview);
                userProfileContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile container runs showUser, with its intro and permission
                        // checks.
                        weakSelf.get().showUser();
                    }
                });
            } else if (section == 1) {
                NoticeContainer holder;
                // The holder is cached in the view tag, so views are looked up only on the first
                // bind.
                if (v.getTag() == null) {
                    holder = new NoticeContainer(v);
                    v.setTag(holder);
                } else {
                    holder = (NoticeContainer) v.getTag();
                }

                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Height is 190/640 of the screen width, used as both minimum and maximum. For
                // example, 1080 px wide gives 190 * 1080 / 640 = 320.625, truncated to 320 px.
                int maxHeight = (int) (190f * size.x / 640f);
                holder.noticeIv.setMaxHeight(maxHeight);
                holder.noticeIv.setMinimumHeight(maxHeight);
                // mNotice is read without a null check; section 1 has a row only while it is set.
                Picasso.with(getActivity())
                        .load(mNotice.getPhoto())
                        .into(holder.noticeIv);
                holder.titleTv.setText(mNotice.getTitle());
                holder.bodyTv.setText(mNotice.getBody());
            } else if (section == 2) {
                // userType stays 1 when there is no activity or reading the preference throws, so
                // only a stored 0 shows the initial guide.
                FragmentActivity activity = getActivity();
                int userType = 1;
                if (activity != null) {
                    try {
                        UserPref pref = new UserPref(activity);
                        userType = pref.getUserType();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (userType == 0) {
                    InitialGuideHolder holder;
                    if (v.getTag() == null) {
                        holder = new InitialGuideHolder(v, ShareListFragment.this.getActivity());
                    } else {
                        holder = (InitialGuideHolder) v.getTag();
                    }
                    // The guide animation starts again on every bind of this row.
                    holder.startAnimate();
                } else {
                    // Any failure here, including v not being a ShareGuideView, is only logged. If
                    // the cast fails, the field keeps its previous view.
                    try {
                        ShareListFragment.this.shareGuideView = (ShareGuideView) v;
                        if (expressions.size() == 0) {
                            ShareListFragment.this.shareGuideView.setExpression(null);
                        } else {
                            ShareListFragment.this.shareGuideView.setExpression(expressions.get(0));
                        }
                        ShareListFragment.this.shareGuideView.setLoading(ShareListFragment.this.usefulExpressionLoading);
                        ShareListFragment.this.shareGuideView.setPads(ShareListFragment.this.pads);
                        ShareListFragment.this.shareGuideView.setFlows(ShareListFragment.this.flows);
                        ShareListFragment.this.shareGuideView.setTopics(ShareListFragment.this.topics);
                        // The guide gets a weak reference to the fragment rather than a strong
                        // one.
                        ShareListFragment.this.shareGuideView.setWr(new WeakReference<>(ShareListFragment.this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (section == 3) {
                ImageView contentIv = (ImageView) v.findViewById(R.id.cipg_content_imageview);
                // The image is looked up by name in a localized form.
                contentIv.setImageDrawable(Utils.getLocalizedImage("share_initial_post", ShareListFragment.this.getActivity()));
                ImageView tapIv = (ImageView) v.findViewById(R.id.cipg_tap_imageview);
                final WeakReference<ShareListFragment> wr = new WeakReference(ShareListFragment.this);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bail out if the fragment has been collected or detached, since UserPref
                        // needs a live activity.
                        if (wr.get() == null || wr.get().getActivity() == null) {
                            return;
                        }
                        // The flag is set, then saved, then the list is redrawn, so the next bind
                        // sees the new value.
                        wr.get().initialSharePostGuideSeen = true;
                        new UserPref(wr.get().getActivity()).setInitialSharePostGuideSeen(wr.get().initialSharePostGuideSeen);
                        wr.get().mAdapter.notifyDataSetChanged();
                    }
                };
                contentIv.setOnClickListener(listener);
                tapIv.setOnClickListener(listener);
            } else if (section == 4) {
                // A full bind happens when the view is new or untagged, the item is a Build, the
                // holder has no share, or the item differs from the shown share or has different
                // counts while not being exactly equal to it. A Build is always fully rebound.
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    // Declared final because the hashtag listener below reads it when clicked.
                    final SharePostContainer holder;
                    // Listeners are attached only when the holder is first created. Recycled views
                    // keep them, and only their tags are updated below.
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        // Every new holder's mVrLibrary is added to TabActivity.libraries, one
                        // entry per created post view.
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        // Listeners are created once per holder; each reads its post from the view
                        // tag at click time.
                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.setDelegate(ShareListFragment.this);
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    // For video posts, the old player is stopped and released and is not reused. A
                    // fresh EMVideoView takes its place.
                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        // The new view is inserted at the old child index so its position among
                        // its siblings is unchanged.
                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        // 300 dp tall, hidden and without controls. It starts GONE here.
                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        // Reuses the old id so lookups by R.id.csp_video_view find the
                        // replacement.
                        videoV.setId(R.id.csp_video_view);

                        // A new centred play icon goes inside the replacement view and replaces
                        // the holder's reference.
                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    // Reattached on every full bind. The tag text is read at click time, not bind
                    // time.
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    // setPostToHolder fills every part of the row from the item and records it as
                    // the holder's share.
                    setPostToHolder(holder, item);

                    // The shared click listeners find their post through these tags, so they are
                    // reset on every full bind.
                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);
                } else {
                    // Light path: the view already shows this post, so media and text are left as
                    // they are.
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    // Like state and counts are refreshed only when the posts are equal with no
                    // count difference. If only exactlyEquals held, nothing is touched.
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        // A zero count shows the label text instead of "0".
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }
            } else if (section == 5) {
                // Same tap handling as the header's finder icon, with a short press effect and no
                // pulse.
                final ImageView finderIv = (ImageView) v.findViewById(R.id.cslf_lingo_finder_imageview);

                final WeakReference<ShareListFragment> wr = new WeakReference<>(ShareListFragment.this);
                final UserPref pref = new UserPref(getActivity());

                finderIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (wr.get() == null || wr.get().getActivity() == null) {
                            return;
                        }
                        // Dims to 0.3 for 100 ms as press feedback.
                        finderIv.setAlpha((float) 0.3);
                        // Created during the click, so the Handler posts back to the thread
                        // handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finderIv.setAlpha((float) 1.0);
                            }
                        }, 100);
                        Intent finderIntent;
                        // Same seen-flag choice as the header's finder icon.
                        if (pref.isLingoFinderAlertSeen()) {
                            finderIntent = new Intent(wr.get().getActivity(), LingoFinderActivity.class);
                            wr.get().startActivity(finderIntent);
                        } else {
                            finderIntent = new Intent(wr.get().getActivity(), LingoFinderInfoActivity.class);
                            wr.get().startActivity(finderIntent);
                        }
                    }
                });
            } else if (section == 6) {
                // Binds the same way as section 4.
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    final SharePostContainer holder;
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.setDelegate(ShareListFragment.this);
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        videoV.setId(R.id.csp_video_view);

                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    setPostToHolder(holder, item);

                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);
                } else {
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }
            } else if (section == 7) {
                // The cast requires the FriendRecommendation layout's root to be a
                // FriendRecommendationView.
                ShareListFragment.this.friendRecommendationView = (FriendRecommendationView) v;
                // Friends are reloaded only when the adapter holds items.
                if (ShareListFragment.this.mAdapter.getItems().size() > 0) {
                    ShareListFragment.this.friendRecommendationView.reloadFriends();
                }
            } else {
                // Binds the same way as section 4, and also requests the next page.
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    final SharePostContainer holder;
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                        holder.setDelegate(ShareListFragment.this);
                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        videoV.setId(R.id.csp_video_view);

                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    setPostToHolder(holder, item);

                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);

                    // Binding the last row of this final section loads more, offset by the posts
                    // held. This only happens on the full-bind path and only while mAllLoaded is
                    // false.
                    if (row == getNumRows(section) - 1 && !mAllLoaded) {
                        // Example: with 30 items, section 8 has 26 rows; binding row 25, which is
                        // items[29], requests offset 30 with no limit, and that reply appends.
                        loadShares(items.size(), 0, "");
                    }
                } else {
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }

            }
            return v;
        }

        private void setPostToHolder(SharePostContainer holder, Object object) {
            // Exact class check: only plain Shares get the share layout; anything else is bound as
            // a Build.
            if (object.getClass() == Share.class) {
                final Share b = (Share) object;
                // The holder's share is what the bind path compares against next time.
                holder.share = b;

                //Upload cover if uploading
                if (b.getShareId() < 0) {
                    holder.uploadingCover.setVisibility(View.VISIBLE);
                    holder.uploadingCover.bringToFront();

                    //If uploading, show uploading message. Otherwise show reuploadCt
                    if (b.getShareId() == -1) {
                        // An id of -1 means still uploading; any other negative id, such as the -2
                        // set on failure, shows the retry controls.
                        holder.uploadingCt.setVisibility(View.VISIBLE);
                        holder.reuploadCt.setVisibility(View.GONE);

                        //Blink the uploading text
                        Animation a = new AlphaAnimation(0.0f , 1.0f);
                        a.setDuration(500); // You can manage the time of the blink with this parameter
                        a.setStartOffset(20);
                        a.setRepeatMode(Animation.REVERSE);
                        a.setRepeatCount(Animation.INFINITE);
                        holder.uploadingTv.startAnimation(a);
                    }
                    //Has error, leave it be
                    else {
                        holder.reuploadCt.setVisibility(View.VISIBLE);
                        holder.uploadingCt.setVisibility(View.GONE);

                        // The blink stops once the upload has failed.
                        holder.uploadingTv.clearAnimation();
                        holder.reuploadTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    ShareUploadCache cache = new ShareUploadCache(activity);
                                    // Retries only when the cache is not already uploading, so
                                    // repeated taps start one upload.
                                    if (!cache.isCacheUploading()) {
                                        cache.reuploadShare();
                                    }
                                }
                            }
                        });

                        //On Cancel click for uploading error, popup alert to confirm if they want it deleted
                        //otherwise retry to upload it again
                        holder.cancelReuploadIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SpannableString spannableString = new SpannableString("Stop Posting?\n\nWhen connected to internet again, we’ll post it for you.");
                                // 13 is the length of "Stop Posting?", the bold heading.
                                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 13,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 13,
                                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                View alertLayout = Utils.createInfoDialog(getActivity(), spannableString);
                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());

                                alert.setView(alertLayout);
                                final android.support.v7.app.AlertDialog dialog = alert.create();
                                dialog.show();

                                Button okButton = (Button) alertLayout.findViewById(R.id.dai_ok_button);
                                okButton.setText("Stop");
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        // Stop removes the row, clears the field, empties the
                                        // upload cache and drops the editor's saved bundle.
                                        mAdapter.removeUploading();
                                        uploadingShare = null;
                                        mAdapter.notifyDataSetChanged();

                                        //Clear the share cache
                                        ShareUploadCache cache = new ShareUploadCache(getActivity());
                                        cache.clear();

                                        //Clear the bundle
                                        ShareAddDetailActivity.setUploadingBundle(null);
                                    }
                                });
                                alertLayout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                                //Handle cancel
                                Button cancelButton = (Button) alertLayout.findViewById(R.id.dai_cancel_button);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setText("Keeping Trying");
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    //Keep the progress bar of the uploading row
                    uploadingProgressbar = holder.uploadingProgressbar;
                }
                //Not uploading? We might want to hide uploading cover
                else {
                    // Regular posts hide every part of the upload cover, including the blink.
                    holder.uploadingCover.setVisibility(View.GONE);
                    holder.uploadingCt.setVisibility(View.GONE);
                    holder.uploadingTv.clearAnimation();
                    holder.reuploadCt.setVisibility(View.GONE);
                }

                // HIDE BUILDs UI
                holder.buildSpeakTv.setVisibility(View.GONE);

                //Hide top more if the content has been shared before
                holder.topMore.setVisibility(View.VISIBLE);
                if(b.isShared()) { // If shared: hide the ...
                    holder.topMore.setVisibility(View.GONE);
                }

                //Set profile, name,
                if(b.getProfileImage().equals("")) {
                    Picasso.with(getActivity()).load(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);
                }
                else {
                    Picasso.with(getActivity()).load(b.getProfileImage()).placeholder(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);
                }

                SpannableString nameString;
                if (b.isUserInstructor()) {
                    nameString = new SpannableString("" + b.getUsername());
                } else {
                    nameString = new SpannableString(b.getUsername());
                }

                //Set click on name to go to profile
                nameString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //Open the poster's profile
                        Intent i = new Intent(getActivity(), MeActivity.class);
                        i.putExtra("user_id", b.getUserId());
                        startActivity(i);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, 0, nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);


                // With verifiedString empty, the blue span has zero length and the black span
                // covers the whole name.
                String verifiedString = "";
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.info_blue));
                nameString.setSpan(span, 0, verifiedString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                nameString.setSpan(blackSpan, verifiedString.length(), nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                nameString.setSpan(new StyleSpan(Typeface.BOLD), 0, nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameTv.setText(nameString);

                // Example: a public post in classes A and B reads "name posted via Public and A
                // and B"; a lecture sound post reads "name posted a lecture via …".
                if (b.isSoundForLecture()) {
                    holder.nameTv.append(" posted a lecture");
                }


                if (b.getClasses().size() > 0) {

                    if (b.isSoundForLecture())
                        holder.nameTv.append(" via ");
                    else
                        holder.nameTv.append(" posted via ");

                    if (b.isPublic()) {
                        SpannableString publicSpan = new SpannableString("Public");
                        publicSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, publicSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                        publicSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, publicSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.nameTv.append(publicSpan);

                    }

                    if (b.getClasses().size() > 0) {
                        if (b.isPublic()) {
                            holder.nameTv.append(" and ");
                        }

                        final ArrayList<OTGClass> classes = b.getClasses();
                        for (int i = 0; i < classes.size(); i++) {
                            final OTGClass cls = classes.get(i);
                            SpannableString classSpan = new SpannableString(cls.getName());

                            classSpan.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    //Open the class
                                    Intent i = new Intent(getActivity(), ClassDetailActivity.class);
                                    i.putExtra("class", cls);
                                    startActivity(i);
                                }
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                            classSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                            classSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.nameTv.append(classSpan);
                            // Stops appending class names once the text needs more lines than the
                            // view allows.
                            if (holder.nameTv.getMaxLines() < holder.nameTv.getLineCount()) // if number of rows > maxline: cancel adding
                                break;
                            if (i < classes.size() - 1)
                                holder.nameTv.append(" and ");
                        }
                    }

                }

                // Type
                holder.typeTv.setVisibility(View.VISIBLE);
                // EXPRESSION, QUESTION and JUST_TALK get labels; any other type shows an empty
                // label.
                String typeText = "";
                if (b.getPostType() == Constants.SharePostType.EXPRESSION) {
                    typeText = "EXP";
                } else if (b.getPostType() == Constants.SharePostType.QUESTION) {
                    typeText = "QUE";
                }
                else if (b.getPostType() == Constants.SharePostType.JUST_TALK) {
                    typeText = "Just Talk";
                }

                holder.typeTv.setText(typeText);
                holder.titleTv.setText(b.getTitle());
                holder.dateTv.setText(b.getDate());

                //Update tag
                holder.tagTv.setVisibility(View.VISIBLE);
                // Empty or "Other" hashtags show no tag text.
                if (b.getHashtag().equals("") || b.getHashtag().equals("Other")) {
                    holder.tagTv.setText("");
                } else {
                    holder.tagTv.setText("#" + b.getHashtag());
                }

                //Set comment to the textview
                SpannableString mainSpan = stringToSpannable(b, b.getContent());

                // mulVal shifts tagged ranges past the title and one separator when a title is
                // present. Example: title "Hello" gives 6, so a range 0 to 3 becomes 6 to 9.
                int mulVal;
                if (!b.getTitle().equals("")) {
                    mulVal = b.getTitle().length() + 1;
                } else {
                    mulVal = 0;
                }

                //Handle tag names
                for (int i = 0; i < b.getTaggedUsers().size(); i++) {
                    // Tagged users and their ranges are read by the same index, so both lists must
                    // have the same length.
                    final User user = b.getTaggedUsers().get(i);
                    MSRange range = b.getTaggedUserRanges().get(i);

                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {

                            //Enter user profile
                            Intent intent = new Intent(getActivity(), MeActivity.class);
                            intent.putExtra("user_id", user.getId());
                            startActivity(intent);
                        }
                    }, range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);

                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Handle class names
                for (int i = 0; i < b.getTaggedClasses().size(); i++) {
                    // Tagged classes and their ranges are read by the same index, like the user
                    // tags.
                    final OTGClass cls = b.getTaggedClasses().get(i);
                    MSRange range = b.getTaggedClassRanges().get(i);
                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {
                            // Start class detail activity here
                            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                            intent.putExtra("class", cls);
                            startActivity(intent);
                        }
                    }, range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Handle text after double enter
                SpannableString wordToSpan = mainSpan;
                // Each double newline is drawn at half size, narrowing the gap between paragraphs.
                Matcher spanRex = Pattern.compile("\n\n").matcher(wordToSpan);
                while (spanRex.find()) {
                    wordToSpan.setSpan(new RelativeSizeSpan(0.5f), spanRex.start(),spanRex.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Highlight emails
                final ArrayList<MSRange> emailRanges = new ArrayList<MSRange>();
                Pattern pattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(mainSpan);
                while (matcher.find()) {
                    final String url = matcher.group();
                    emailRanges.add(new MSRange(matcher.start(), matcher.end()));
                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Tapping an email opens a chooser for a mailto intent.
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", url, null));
                            startActivity(Intent.createChooser(mailIntent, "Send email..."));
                        }
                    }, matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Highlight URL
                Pattern urlPattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
                matcher = urlPattern.matcher(mainSpan);
                while (matcher.find()) {

                    //Check if we need to pass in the URL or not
                    final String url = matcher.group();

                    //Check if located in email or not
                    MSRange range = new MSRange(matcher.start(), matcher.end());

                    //If has email in any part, then cancel the handling
                    boolean lol = false;
                    for (MSRange emailRange : emailRanges) {
                        if (emailRange.intersects(range)) {
                            lol = true;
                            break;
                        }
                    }
                    if (lol) {
                        continue;
                    }

                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Handling clicks on url
                            Intent intent = new Intent(getActivity(), TutorialActivity.class);
                            if (url.toLowerCase().startsWith("http")) {
                                intent.putExtra("url", url);
                            } else {
                                intent.putExtra("url", "http://" + url);
                            }
                            startActivity(intent);
                        }
                    }, matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);

                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Set the text and show it
                holder.descriptionTv.setText(mainSpan);
                holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                holder.descriptionTv.setLinksClickable(true);
                // Max lines come from the share; after layout, text that needs more lines shows
                // the read-more button.
                holder.descriptionTv.setMaxLines(b.getMaxCommentLines());
                // Posted so the line count is measured after the text has been laid out.
                holder.descriptionTv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.descriptionTv.getLineCount() > holder.descriptionTv.getMaxLines()) {
                            holder.readMoreTv.setVisibility(View.VISIBLE);
                        } else {
                            holder.readMoreTv.setVisibility(View.GONE);
                        }
                    }
                });

                //Sound profile
                holder.loopingIv.setVisibility(View.GONE);
                // A sound with photos uses the large picture button and loop toggle; a sound alone
                // uses the sound bar.
                if (!b.getSound().equals("")) {

                    //Set looping profile
                    if (b.getPhotos().size() != 0) {
                        holder.soundLayout.setVisibility(View.GONE);
                        holder.spictIv.setVisibility(View.VISIBLE);
                        holder.spictIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Posts not yet on the server do not play.
                                if (b.getShareId() < 0) {
                                    return;
                                }

                                if (mPlayBut != null) {
                                    stopPlayingAudio();
                                }

                                if (mSpictIv != null && !mSpictIv.equals(v)) {
                                    stopPlayingAudio();
                                }

                                playingShare = b;
                                mSpictIv = holder.spictIv;

                                // The picture button has no spinner, so none is shown while it
                                // loads.
                                mSeekBarProgressBar = null;

                                //Hide all previously playing sound and show the one we are pressing
                                onSoundButtonPressed(b);
                            }
                        });

                        // A rebound row of the share already playing becomes the current picture
                        // button and shows the matching icon.
                        if (playingShare != null && playingShare.equals(b)) {
                            mSpictIv = holder.spictIv;
                            if (boolMusicPlaying && !boolMusicPaused) {
                                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                            }
                            else {
                                mSpictIv.setImageResource(R.mipmap.ic_spict_large_play);
                            }
                        }

                        holder.loopingIv.setVisibility(View.VISIBLE);
                        holder.loopingIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looping is a flag on the share; updateUI reads it at the end of
                                // the track to seek back to 0.
                                b.setLooping(!b.isLooping());

                                if (b.isLooping()) {
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                } else {
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                }
                            }
                        });

                        if (b.isLooping()) {
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                        } else {
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                        }
                    }
                    else {
                        holder.spictIv.setVisibility(View.GONE);
                        holder.soundLayout.setVisibility(View.VISIBLE);

                        // The sound bar is reset on every bind, and its seek listener is removed
                        // until the play button is pressed.
                        holder.currentTimeTv.setText("00:00");
                        holder.totalTimeTv.setText("00:00");
                        holder.progressBar.setOnSeekBarChangeListener(null);
                        holder.playButon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Pause video
                                holder.videoV.pause();

                                // Posts not yet on the server do not play.
                                if (b.getShareId() < 0) {
                                    return;
                                }

                                if (mSpictIv != null) {
                                    stopPlayingAudio();
                                }

                                if (mPlayBut != null && !mPlayBut.equals(v)) {
                                    stopPlayingAudio();
                                }

                                playingShare = b;
                                mPlayBut = holder.playButon;
                                mSeekbar = holder.progressBar;
                                mSeekBarProgressBar = holder.seekBarProgressBar;
                                mCurrentTimeTv = holder.currentTimeTv;
                                mTotalTimeTv = holder.totalTimeTv;

                                final SeekBar computedSeekBar = holder.progressBar;
                                holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        //Broadcast the seek position to the player
                                        if(fromUser) {
                                            Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                                            intent.putExtra("seek", computedSeekBar.getProgress());
                                            getActivity().sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                });

                                //Hide all previously playing sound and show the one we are pressing
                                onSoundButtonPressed(b);
                            }
                        });

                        //Seekbar progress stuffs
                        holder.progressBar.setProgress(0);

                        // If this row's share is the one playing, its button becomes the current
                        // one with the matching icon.
                        if(playingShare != null)
                            if(playingShare.equals(b)) {
                                mPlayBut = holder.playButon;
                                if (boolMusicPlaying && !boolMusicPaused) {
                                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                                }
                                else {
                                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                                }
                            }
                        // This button stops playback rather than toggling looping.
                        holder.loopingBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Handle click, stop the audio
                                stopPlayingAudio();
                            }
                        });
                    }

                }
                else {
                    holder.soundLayout.setVisibility(View.GONE);
                    holder.spictIv.setVisibility(View.GONE);
                    holder.loopingIv.setVisibility(View.GONE);
                }

                // Posts that are not pano pause the VR library.
                if(!b.isPano()) {
                    holder.panoCt.setVisibility(View.GONE);
                    holder.panoIv.setVisibility(View.GONE);
                    holder.mVrLibrary.onPause(getActivity());
                }


                //Youtube VIDEO
                if(b.getYoutubeId().equals("")) {
                    // No video id hides the player and pauses any player already on the holder.
                    holder.youtubeCt.setVisibility(View.GONE);

                    if(holder.youTubePlayer != null) {
                        holder.youTubePlayer.pause();
                    }
                }
                else {
                    holder.youtubeCt.setVisibility(View.VISIBLE);

                    //PUT THE YOUTUBE ID IN HERE
                    holder.setYoutubeId(b.getYoutubeId(), b.getCurrentYoutubeTime());

                    //To prevent memory leak on fragment
                    final WeakReference<ShareListFragment> context = new WeakReference<ShareListFragment>(ShareListFragment.this);
                    holder.youtubeOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remembered so onActivityResult can cue this player at the returned
                            // time.
                            context.get().recentlyPlayedYoutubePlayer = holder.youTubePlayer;

                            //Open youtube player activity
                            Intent i = new Intent(context.get().getActivity(), YoutubePlayerActivity.class);
                            i.putExtra("share", b);
                            context.get().startActivityForResult(i, INTENT_YOUTUBE_PLAYER);
                        }
                    });
                }
                //Video profile
                holder.panoVideoPlayerIv.setVisibility(View.GONE);
                // Pano videos load through an async task; other videos play in the row through the
                // proxy cache.
                if(!b.getVideo().equals("")) {
                    if (b.isPano()) {

                        // Show play small icon
                        holder.panoVideoPlayerIv.setVisibility(View.VISIBLE);

                        holder.stopVideo();
                        holder.panoIv.setVisibility(View.VISIBLE);
                        holder.panoCt.setVisibility(View.VISIBLE);

                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        ((GifDrawable) holder.panoProgressIv.getDrawable()).start();
                        holder.panoWatermarkIv.setVisibility(View.GONE);

                        //Cancel any async task previously
                        if (holder.target != null) {
                            // Earlier loads for this holder are cancelled so a late result cannot
                            // land on a reused row.
                            holder.target.canceled = true;
                        }

                        if (holder.asyncTask != null)
                            holder.asyncTask.cancel(true);

                        //Asynchronously show the video instead
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            //Run in async task
                            final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                            param.activity = activity;
                            param.library = holder.mVrLibrary;
                            param.callback = holder.callback;
                            param.clickOverlay = holder.panoClickOverlay;
                            param.panoIv = holder.panoIv;
                            param.share = b;
                            param.progressIv = holder.panoProgressIv;
                            param.watermarkIv = holder.panoWatermarkIv;

                            //Asynchronously load callback when it is up
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (param.callback == null) {
                                        param.callback = holder.callback;
                                    }
                                }
                            }, 500);

                            PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                            task.execute(param);

                            holder.asyncTask = task;
                        }

                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Open pano detail activity if not null
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PanoDetailActivity.class);
                                    intent.putExtra("isPhoto", false);
                                    intent.putExtra("url", b.getVideo());
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // The proxy URL is compared with the view's current URI; the same link
                        // restarts muted playback instead of reloading.
                        HttpProxyCacheServer proxy = Application.getProxy(); // replace the raw url
                        Uri parse = holder.videoV.getVideoUri();
                        holder.videoV.setVisibility(View.VISIBLE);
                        if (parse != null && parse.equals(Uri.parse(proxy.getProxyUrl(b.getVideo())))) {   // if same link: skip creating new videoplayer
                            holder.videoV.setVolume(0.0f);
                            holder.videoV.start();
                            holder.videoPlayIv.setVisibility(View.GONE);

                        } else {
                            // Start videoplayer
                            holder.setVideo(b.getVideo());

                            holder.videoV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the full player at the current position; posts not on
                                    // the server yet ignore taps.
                                    if (b.getShareId() < 0)
                                        return;
                                    Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                                    intent.putExtra("link", b.getVideo());
                                    intent.putExtra("position", holder.videoV.getCurrentPosition());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
                else {
                    // Without a video, any running video stops.
                    holder.stopVideo();
                    if(!b.isPano()) {
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }

                //Main IMAGE profile of the image
                if(b.getPhotos().size() != 0) {
                    if (b.isPano()) {
                        // Pano photos hide the normal image and load the first photo into a
                        // cancelable target 500 ms later.
                        holder.mainIv.setVisibility(View.GONE);
                        holder.mainIvCt.setVisibility(View.GONE);

                        holder.panoCt.setVisibility(View.VISIBLE);
                        holder.panoIv.setVisibility(View.VISIBLE);

                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        ((GifDrawable) holder.panoProgressIv.getDrawable()).start();
                        holder.panoWatermarkIv.setVisibility(View.GONE);

                        final CancelableTarget target = new CancelableTarget() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                if(canceled) {
                                    return;
                                }

                                final FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    holder.mVrLibrary.onResume(activity);

                                    //Check if callback is null or not
                                    if (holder.callback != null) {
                                        holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                        holder.panoIv.setVisibility(View.VISIBLE);

                                        holder.callback.texture(bitmap);

                                        holder.panoProgressIv.setVisibility(View.GONE);
                                        ((GifDrawable) holder.panoProgressIv.getDrawable()).stop();
                                        holder.panoWatermarkIv.setVisibility(View.VISIBLE);
                                    }
                                    // Run in delay to load bitmap in at the border
                                    else {
                                        // One retry after 500 ms; if the callback is still missing
                                        // then, the texture is not applied.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (holder.callback != null) {
                                                    holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                    holder.panoIv.setVisibility(View.VISIBLE);

                                                    holder.callback.texture(bitmap);

                                                    holder.panoProgressIv.setVisibility(View.GONE);
                                                    ((GifDrawable) holder.panoProgressIv.getDrawable()).stop();
                                                    holder.panoWatermarkIv.setVisibility(View.VISIBLE);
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

                        //Cancel any async task previously
                        if (holder.target != null) {
                            holder.target.canceled = true;
                        }

                        if (holder.asyncTask != null)
                            holder.asyncTask.cancel(true);

                        // Stored on the holder so the next bind can cancel it.
                        holder.target = target;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getContext()).load(b.getPhotos().get(0)).into(target);
                                holder.panoIv.onResume();
                            }
                        }, 500);

                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Open pano detail activity if not null
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PanoDetailActivity.class);
                                    intent.putExtra("isPhoto", true);
                                    intent.putExtra("url", b.getPhotos().get(0));
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    //Not pano, we will just load the image normally
                    else {
                        // Without a video, the pano views are hidden and the VR library paused.
                        if(b.getVideo().equals("")) {
                            //Stop panoiv
                            holder.panoCt.setVisibility(View.GONE);
                            holder.panoIv.setVisibility(View.GONE);
                            holder.mVrLibrary.onPause(getActivity());
                        }

                        holder.mainIvCt.setVisibility(View.VISIBLE);
                        holder.mainIv.setVisibility(View.VISIBLE);
                        holder.mainIv.setPhotos(b);

                        // Photos cannot be tapped while the post is uploading.
                        if(b.getShareId() < 0) {
                            holder.mainIv.setClickable(false);
                        }
                        else {
                            holder.mainIv.setClickable(true);
                        }
                    }
                }
                else {
                    holder.mainIv.setVisibility(View.GONE);
                    holder.mainIvCt.setVisibility(View.GONE);
                    if(b.getVideo().equals("")) {
                        //Stop panoiv
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }

                //Preview the link
                if(!b.getUrl().equals("")) {
                    holder.linkPreview.setVisibility(View.VISIBLE);

                    holder.linkPreview.resetPreview();
                    // A preview loaded earlier is reused from the share; otherwise it loads from
                    // the URL and is stored on the share once loaded.
                    if(b.getPreview() != null) {
                        holder.linkPreview.setPreview(b.getPreview());
                    }
                    else {
                        //Keep the loaded preview on the share
                        holder.linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                if (b.getShareId() < 0)
                                    return;

                                //RESET THE SHARE PREVIEW
                                b.setPreview(sourceContent);
                            }
                        });
                        holder.linkPreview.setUrl(b.getUrl());
                    }

                    //Set click to open tutorial activity
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (b.getShareId() < 0) {
                                return;
                            }
                            Intent i = new Intent(getActivity(), TutorialActivity.class);
                            i.putExtra("url", b.getUrl());
                            startActivity(i);
                        }
                    });
                }
                else if (b.getSharedShare() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);

                    String title = b.getSharedShare().getTitle();
                    // Shows the shared post's title and comment on two lines, or only the comment
                    // when there is no title.
                    String text = title.equals("") ? b.getSharedShare().getComment() : title + "\n" + b.getSharedShare().getComment();
                    holder.linkPreview.titleTv.setText(text);
                    holder.linkPreview.domainTv.setText(b.getSharedShare().getUsername());

                    //Set click lisetner
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        // Per-listener flag that drops taps while its request is running.
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {

                            if (b.getShareId() < 0) {
                                return;
                            }

                            if (isLoading)
                                return;

                            // Taps are ignored when the activity is not the root of its task.
                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;

                            //Load the share post of the request shared post id
                            //And start the activity
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(b.getSharedShare().getShareId()));

                            client.get(getActivity(), "https://api.service.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    isLoading = false;
                                    ((BaseActivity)getActivity()).showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    isLoading = false;
                                    ((BaseActivity)getActivity()).hideNetworkError();

                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Share share = new Share(data);

                                        //Start Share detail with SHARE object
                                        Intent detailIntent = new Intent(getActivity(), ShareDetailActivity.class);
                                        detailIntent.putExtra("share", share);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                //Preview of lecture instead
                else if (b.getSharedLecture() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);

                    holder.linkPreview.titleTv.setText(b.getSharedLecture().getTitle());
                    holder.linkPreview.domainTv.setText(b.getSharedLecture().getInstructorName());

                    //Set click lisetner
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (b.getShareId() < 0) {
                                return;
                            }

                            //Load the lecture of the request lecture id
                            //And start the activity
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("num_of_posts", "1");
                            // Requests one lecture with last_lecture_id set to the lecture id plus
                            // one, and opens the first result. Example: lecture 41 sends 42.
                            params.put("last_lecture_id", String.valueOf(b.getSharedLecture().getLectureId() + 1));

                            client.get(getActivity(), "https://api.service.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    ((BaseActivity)getActivity()).showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ((BaseActivity)getActivity()).hideNetworkError();
                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONArray data = JsonUtils.getJSONArray(response, "data");
                                        JSONObject lectureObj = JsonUtils.getJSONObjectFromArray(data, 0);
                                        Lecture lecture = new Lecture(lectureObj);

                                        //Start Lecture detail intent
                                        Intent detailIntent = new Intent(getActivity(), LectureDetailActivity.class);
                                        detailIntent.putExtra("lecture", lecture);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                else if (b.getSharedTopic() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();

                    //Set the profile image
                    Picasso.with(getActivity()).load(b.getSharedTopic().getProfileImage()).transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);

                    holder.linkPreview.titleTv.setText("Lingobot: " + b.getSharedTopic().getTopic());
                    holder.linkPreview.domainTv.setText("Provided by " + b.getSharedTopic().getOrganization());

                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {
                            if (isLoading)
                                return;

                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;
                            // The loaded topic list's first entry opens the bot selection.
                            Topic.loadTopic(getActivity(), b.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                                @Override
                                public void loaded(List<Topic> topic) {
                                    isLoading = false;
                                    if (topic != null) {

                                        ((BaseActivity)getActivity()).hideNetworkError();
                                        //Start the activity
                                        Intent theIntent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                        theIntent.putExtra("topic", topic.get(0));
                                        startActivity(theIntent);
                                    }
                                    else {
                                        ((BaseActivity)getActivity()).showNetworkError();
                                    }
                                }
                            });
                        }
                    });
                }
                else if (b.getSharedFlow() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    Picasso.with(getActivity()).load(R.mipmap.ic_studyflow_icon).transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);

                    String title = b.getSharedFlow().getTitle();
                    SpannableString spannableString = new SpannableString(title);
                    if (title.contains("\u2063")) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\u2063"),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.linkPreview.titleTv.setText(spannableString);

                    holder.linkPreview.domainTv.setText("Provided by " + b.getSharedFlow().getUsername());

                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {
                            if (isLoading)
                                return;

                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());

                            client.get("https://api.service.example:5000/study_flow/" + b.getSharedFlow().getId(), params, new OTGJsonHttpResponseHandler() {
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
                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Studyflow studyflow = new Studyflow(data);
                                        Intent detailIntent;
                                        // Added, owned or shared flows open their content; others
                                        // open their detail page.
                                        if (studyflow.isAdded() || studyflow.isMyFlow(getContext()) || studyflow.isSharedToMe(getContext())) {
                                            detailIntent = new Intent(getActivity(), StudyflowContentActivity.class);
                                        }
                                        else {
                                            detailIntent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                        }
                                        detailIntent.putExtra("flow", studyflow);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.setVisibility(View.GONE);
                }

                //Like button
                if(b.isUserLikedPost()) {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_blue,0,0);
                }
                else {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_grey,0,0);
                }

                if(b.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                }
                else {
                    holder.likedBt.setText("" + b.getLikeCount());
                }

                if(b.getReviewCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                }
                else {
                    holder.commentBt.setText("" + b.getReviewCount());
                }
            }

            //Handle build updated information
            else {


                Build b = (Build) object;
                // Builds hide the share-only parts and show the speak button; the name and picture
                // come from class-level Build values.
                holder.buildSpeakTv.setVisibility(View.VISIBLE);
                holder.soundLayout.setVisibility(View.GONE);

                holder.topMore.setVisibility(View.GONE);
                holder.spictIv.setVisibility(View.GONE);
                holder.linkPreview.setVisibility(View.GONE);
                holder.stopVideo();

                holder.uploadingCover.setVisibility(View.GONE);

                holder.readMoreTv.setVisibility(View.GONE);


                Picasso.with(getActivity()).load(Build.getProfileUrl()).placeholder(R.mipmap.ic_placeholder).into(holder.profileIv);
                holder.typeTv.setVisibility(View.GONE);
                holder.tagTv.setVisibility(View.GONE);
                holder.mainIv.setVisibility(View.GONE);
                holder.mainIvCt.setVisibility(View.GONE);

                holder.nameTv.setText(Build.getUserName());
                holder.titleTv.setText(b.getTheme()); // for time being, this theme string is the message
                // The date line also shows the theme.
                holder.dateTv.setText(b.getTheme());
                holder.descriptionTv.setText(b.getContent(getActivity()));

                if(b.isCheckLike()) {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_blue,0,0);
                }
                else {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_grey,0,0);
                }

                if(b.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                }
                else {
                    holder.likedBt.setText("" + b.getLikeCount());
                }

                // Builds count replies rather than reviews.
                if(b.getReplyCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                }
                else {
                    holder.commentBt.setText("" + b.getReplyCount());
                }
            }
        }

        @Override
        public int getNumSections() {
            // Nine sections, 0 to 8, matching getNumRows and getItem.
            return 9;
        }
    }
}
