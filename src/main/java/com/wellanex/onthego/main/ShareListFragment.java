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

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate, UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    private static final String TAG = "Share List Fragment";

    private ListView mListView;
    private ShareListAdapter mAdapter;

	private EditText mSearchEt;
	private ProgressDialog mProgressDialog;

	private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    private int mSeekMax;
    private Animation mSlideDownAni, mSlideUpAni;
	private LinearLayout mOverflowUserAddMenu, mOverflowUserRemoveMenu, mOverflowAddNotebookMenu, mOverflowAddNotebookUnfollowMenu, mOverflowRemoveNotebookMenu, mOverflowRemoveNotebookUnfollowMenu;
    private LinearLayout mBuildToNotebookMenu, mBuildRemoveNotebookMenu;
    private boolean mIsOverflowMenuUp;
	private View mFadeBg;

	private boolean isLoading = false;

    @Bind(R.id.fsl_quick_link) public LinearLayout quickLink;
    public ImageView quickLinkArrow;

	private boolean mAllLoaded;
	
	private static boolean reload;

	private static Notice mNotice;

	private int userType;

    private ImageView mPlayBut;
	private TextView mCurrentTimeTv;
	private TextView mTotalTimeTv;
	private ProgressBar mSeekbar;
	private ProgressBar mSeekBarProgressBar;
    private ImageView mSpictIv;

	private Share uploadingShare;
    private Share playingShare;

    // Receives playback updates from the audio service
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };
    private Intent mServiceIntent;

	private boolean mBroadcastIsRegistered;

    private boolean startedUploadingShare = false;

    private Share share;
    private Build build;
    private Build mBuild;

    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    TextToSpeech speech;

    public static final int LINGO_QUICK_LINK = 1010;

    private static final int INTENT_GALLERY = 1;

	private boolean usefulExpressionLoading = true;
	private boolean selectingLevel, selectLevel, isSelectingLevelForExpressionToNotebook;
    private boolean initialSharePostGuideSeen;
	private String selectedEnglishLevel;

	private ProgressBar uploadingProgressbar;

    private FriendRecommendationView friendRecommendationView;

    private ArrayList<GlassPad> pads;
    private ArrayList<Topic> topics;
    private ArrayList<Studyflow> flows;

    @Bind(R.id.fsl_english_level_selector) LinearLayout englishLevelCt;
    @Bind(R.id.fsl_beginner_textview) TextView beginnerTv;
    @Bind(R.id.fsl_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.fsl_advanced_textview) TextView advancedTv;

    private ShareGuideView shareGuideView;

    public Rect quickLinkRect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_list, container, false);

        ButterKnife.bind(this, rootView);

        quickLinkArrow = (ImageView) getActivity().findViewById(R.id.at_share_information_imageview);

        mListView = (ListView) rootView.findViewById(R.id.fsl_main_list);

        mAdapter = new ShareListAdapter();
        mListView.setAdapter(mAdapter);

        mOverflowUserAddMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_remove_menu);
		mOverflowAddNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_menu);
		mOverflowAddNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_unfollow_menu);
		mOverflowRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_notebook_menu);
		mOverflowRemoveNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_unfollow_notebook_menu);

        mBuildToNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_to_notebook_menu);
        mBuildRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_from_notebook_menu);

		mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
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

		mIsOverflowMenuUp = false;

		mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        selectLevel = false;
        selectingLevel = false;
        usefulExpressionLoading = true;
        isSelectingLevelForExpressionToNotebook = false;

        selectedEnglishLevel = "Beginner";

        Share.addCallback(this);

        pads = new ArrayList<>();
        topics = new ArrayList<>();
        flows = new ArrayList<>();

        UsefulExpressionGuideHolder.setListener(this);
        UsefulExpressionSelectLevelGuideHolder.setListener(this);
        UpdateInformationGuideHolder.setListener(this);
        ShareUploadCache cache = new ShareUploadCache(getActivity());

        if (cache.isCacheExists() && !cache.isCacheUploading())
            cache.reuploadShare();

        UserPref pref = new UserPref(getActivity());
        userType = pref.getUserType();

        initialSharePostGuideSeen = pref.initialSharePostGuideSeen();

        final FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof TabActivity) {
            TabActivity tabActivity = (TabActivity) activity;

            if (tabActivity.getCachedPads() != null)
                pads = tabActivity.getCachedPads();
            if (tabActivity.getCachedTopics() != null)
                topics = tabActivity.getCachedTopics();
            if (tabActivity.getCachedFlows() != null)
                flows = tabActivity.getCachedFlows();

            if (tabActivity.getCachedExpressions() != null) {
                mAdapter.clearExpressions();
                mAdapter.addExpressions(tabActivity.getCachedExpressions());
            }
            if (tabActivity.getCachedShares() != null) {
                mAdapter.clear();
                for (Share share : tabActivity.getCachedShares())
                    mAdapter.addItem(share);
            }

            mAdapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Application application = (Application) getActivity().getApplication();
         application.setListener(new Application.OnConstantsLoadedListener() {
            @Override
            public void onLoaded() {}
        });
        application.loadConstants(false);

        UserPref pref = new UserPref(getActivity());
        int type = pref.getUserType();
        if(type != userType) {
            mAdapter.notifyDataSetChanged();
        }
        userType = type;


        if (shareGuideView != null) {
            if (mAdapter.getExpressions().size() > 0)
                shareGuideView.setExpression((UsefulExpression) mAdapter.getExpressions().get(0));
            shareGuideView.setPads(pads);
            shareGuideView.setTopics(topics);
        }

        if (!startedUploadingShare && userType != 0) {
            reload = true;
            mAllLoaded = false;

            if (mListView.getChildCount() > 1)
                mListView.getChildAt(1).invalidate();

            loadShares(0, mAdapter.getItems().size(), "");
        }
        else if (userType == 0)
            startActivity(new Intent(getActivity(), UserTypeActivity.class));

        startedUploadingShare = false;

        speech=new TextToSpeech(getActivity(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if(speech != null) {
                            Locale loc = Locale.ENGLISH;
                            int result = speech.isLanguageAvailable(loc);
                            if(result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA)
                                return;
                            try {
                                speech.setLanguage(Locale.ENGLISH);
                                speech.setSpeechRate((float) 0.9);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                if(android.os.Build.VERSION.SDK_INT >= 21)
                                    try {
                                        speech.setLanguage(speech.getDefaultVoice().getLocale());
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                            }
                        }
                    }
                });

        UsefulExpressionContainer.setContext(getActivity());
        UsefulExpressionContainer.setSpeech(speech);
        SelectLevelContainer.setContext(getActivity());
        SelectLevelContainer.setOnDone(new SelectLevelContainer.OnDoneSelecting() {
            @Override
            public void onDone(String level, final TextView doneTv) {
                doneTv.setAlpha(0.3f);
                doneTv.setClickable(false);

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("eng_level", level);
                params.put("is_showed_eng_level", String.valueOf(1));

                client.post(getActivity(), "http://backend.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        throwable.printStackTrace();

                        if (errorResponse != null)
                            Log.e(TAG, errorResponse.toString());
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

                        if (JsonUtils.getResultCode(response)[1].equals("00")) {
                            loadShares(0, 0, "");
                            UserPref pref = new UserPref(getActivity());
                            if (pref.getBaseLanguage().equals("English") && !pref.isEnglishWarningSeen()) {
                                pref.setEnglishWarningSeen(true);
                                String msg = "Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.";
                                Spannable sp = new SpannableString(msg);
                                sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sp.setSpan(new StyleSpan(Typeface.NORMAL), 35, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                View view = Utils.createInfoDialog(getActivity(), sp);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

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
                            selectingLevel = false;
                            selectLevel = false;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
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

        ImageView quickLink = (ImageView) getActivity().findViewById(R.id.at_share_information_imageview);
        if (quickLink.getVisibility() == View.VISIBLE)
            quickLink.setVisibility(View.GONE);

        Share.removeCallback(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (boolMusicPlaying) {
            stopPlayingAudio();
        }
    }

    @Override
    public void scrollToTop() {
        mListView.setSelectionFromTop(0, 0);
    }

    @Override
    public void uploaingShare(Share uploadingShare) {
        if (this.uploadingShare != null)
            mAdapter.removeUploading();

        startedUploadingShare = true;
        this.uploadingShare = uploadingShare;
        mAdapter.insertUploading(this.uploadingShare);
        mAdapter.notifyDataSetChanged();
        updateUploadingProgress();
    }

    @Override
    public void onUploadingDone(boolean success, Constants.ShareAddType type) {
        if (success) {
            // wait for a running load before reloading the list
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadingShare = null;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reload = true;
                            mAllLoaded = false;
                            loadShares(0, 0, "");
                        }
                    }, 500L);
                }
            }, isLoading ? 800L : 0L);
        } else {
            Share failedShare = uploadingShare;
            if (failedShare != null) {
                // -2 marks a failed upload
                failedShare.setShareId(-2);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

	private void onStartUsefulExpressionInitialInfo() {
		final FragmentActivity activity = getActivity();
		
		if (activity == null) {
			return;
		}
		
		UserPref pref = new UserPref(activity);

		if (!pref.isUsefulExpressionTapInfoShown() || !pref.isUsefulExpressionToggleSentenceSeen() || !pref.isUsefulExpressionGetStartedSeen()) {
			if (mAdapter.getExpressions().size() > 0) {
				Intent intent = new Intent(activity, UsefulExpressionInitialInfoActivity.class);
				intent.putExtra("expression", (Serializable) mAdapter.getExpressions().get(0));
				startActivity(intent);
			}
		}
	}

    public boolean canScrollToTop() {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (mListView instanceof AbsListView) {
                final AbsListView absListView = mListView;
                return !(absListView.getChildCount() <= 0 || (absListView.getFirstVisiblePosition() <= 0 && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop()));
            } else {
                return mListView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mListView, -1);
        }
    }
}
