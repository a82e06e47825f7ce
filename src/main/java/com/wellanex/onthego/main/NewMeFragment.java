/*
 * Shows a user profile as one sectioned list: a header with the user's details and follow or edit
 * button, a class strip, a tab bar, and a feed of share posts or lectures that loads more as the
 * last row is bound. A refresh starts in onResume with get_me_info. MeResponseHandler takes most
 * replies, picks a branch by the first result code, fills MeAdapter's items and starts the next
 * list load. Row holders are recycled through view tags and read and write fragment fields such as
 * user, postType, share and the audio control references. Post audio plays in AudioPlayService,
 * controlled by broadcasts, and its progress comes back to broadcastReceiver.
 */
package com.wellanex.onthego.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.exoplayer.MediaFormat;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.general.ShowBioActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.me.FollowingFollowerActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.me.view.UserClassView;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.message.RoomsActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.create.PreClassCreationActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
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
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Registered as a Share upload listener only when the page shows the logged-in user. Its two
 * callbacks add and remove an in-progress placeholder post at the top of the list.
 */
public class NewMeFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener {
    /**
     * Public classes shown in the class strip, at most three. loadClasses replaces the whole list,
     * and ClassHolder indexes into it.
     */
    private ArrayList<OTGClass> classes;
    /**
     * Profile owner. It is 0 until set, and onCreateView replaces 0 with the logged-in user's id,
     * so setUserId must run before the view is created to show someone else.
     */
    private int userId;
    /**
     * Profile fields parsed from the get_me_info reply. It is null until that reply arrives, and
     * several handlers return early while it is null. Values are read by key with direct casts, so
     * a missing or wrongly typed key throws.
     */
    private Map<String, Object> user;
    private ListView mListView;
    private MeAdapter mAdapter;
    /**
     * The header's follow or edit text view, copied here by UserInfoView so that follow() can also
     * be called from a post's action sheet.
     */
    private TextView actionTv;
    /**
     * Set by followUser and cleared on every MeResponseHandler success or failure. actionTarget
     * ignores taps while it is set, so one follow request runs at a time from the header.
     */
    private boolean followingInProgress;

    /**
     * Set when a page comes back empty. Adapter paging stops requesting more rows until a refresh
     * load (first page) clears it again.
     */
    private boolean allLoaded;
    /**
     * True only for another user's profile when that user is not an instructor and has no posts.
     * It adds a seventh section holding the NoPost row.
     */
    private boolean noPosts;

    private static final String TAG = "NewMeFragment";

    /**
     * These menus belong to the host activity's layout, not this fragment's. All of them are
     * hidden together when mSlideDownAni ends.
     */
    private LinearLayout mOverflowUserAddMenu;
    private LinearLayout mOverflowUserRemoveMenu;
    private LinearLayout mOverflowAddNotebookMenu;
    private LinearLayout mOverflowAddNotebookUnfollowMenu;
    private LinearLayout mOverflowRemoveNotebookMenu;
    private LinearLayout mOverflowRemoveNotebookUnfollowMenu;

    private LinearLayout mOverflowPhotoMenu;
    private Animation mSlideDownAni;
    private Animation mSlideUpAni;
    private boolean mIsOverflowMenuUp;
    private View mFadeBg;
    /**
     * Post targeted by the overflow menus. SharePostView.onMoreClick sets it before a menu's
     * buttons act on it.
     */
    private Share share;
    /**
     * Post whose audio is playing or paused, or null when idle. updateUI reads its looping flag
     * without a null check, so it must be set whenever the progress receiver is registered.
     */
    private Share playingShare;
    /**
     * Placeholder post for an upload in progress, with share id -1. A refreshed user-share list
     * keeps it at the top until onUploadingDone clears it.
     */
    private Share uploadingShare;

    /**
     * Request code for YoutubePlayerActivity. onActivityResult acts only on this code with
     * RESULT_OK.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    /**
     * Together with boolMusicPaused this gives three audio states: idle (false, false), playing
     * (true, false) and paused (true, true). onSoundButtonPressed picks start, pause or resume
     * from them, and stopPlayingAudio resets both.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Service intent carrying the post's sound_dir. The same instance is used to start and later
     * to stop AudioPlayService.
     */
    private Intent mServiceIntent;
    /**
     * Controls of the row whose audio is active. They are re-pointed on each tap and nulled by
     * stopPlayingAudio, so broadcasts only update the row that owns playback. A null mSeekbar
     * sends updateUI down the photo-overlay path.
     */
    private ProgressBar mSeekbar, mSeekBarProgressBar, uploadingProgressbar;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private ImageView mPlayBut, mSpictIv;
    /**
     * Track length in milliseconds, taken from the latest progress broadcast.
     */
    private int mSeekMax;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mBroadcastIsRegistered;
    /**
     * Tab the user selected: LECTURE, SHARE or SAVED. It decides which loader runs, how the tab
     * bar is coloured and whether paging applies.
     */
    private Constants.MeTabPostType postType;
    /**
     * Kind of data currently in the list, set when a reply is applied. identifierForIndex picks
     * the Lecture or Share row layout from this field, not from postType.
     */
    private Constants.MeTabPostType showingType;
    public boolean disappearingForPhoto = false; // while true, onResume skips reloading the profile
    /**
     * Player whose overlay opened YoutubePlayerActivity. onActivityResult re-cues it at the
     * returned time.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;
    /**
     * Picasso instance with a request handler that extracts a frame from lecture videos. It is
     * built on first use in getView and shut down in onDestroy.
     */
    private Picasso videoFramePicasso;

    /**
     * Receives AudioPlayService progress broadcasts between playAudioService and stopPlayingAudio.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_me, container, false);

        // Falls back to the logged-in user when setUserId was not called before the view was
        // created.
        if (userId == 0)
            userId = new UserPref(getActivity()).getUserId();
        // A new adapter starts with no items, so the first get_me_info reply switches to the Share
        // tab and loads its first page.
        classes = new ArrayList<>();
        mAdapter = new MeAdapter();
        mListView = (ListView) view.findViewById(R.id.fnm_main_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnLectureItemClickListener());

        // These lookups search the activity's view tree. If the host lacks any of these ids the
        // field is null, and the menu methods throw when they use it.
        mOverflowUserAddMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_remove_menu);
        mOverflowAddNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_menu);
        mOverflowAddNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_unfollow_menu);
        mOverflowRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_notebook_menu);
        mOverflowRemoveNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_unfollow_notebook_menu);

        mOverflowPhotoMenu = (LinearLayout) getActivity().findViewById(R.id.at_profile_photo_menu);
        mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
        // The end listener hides every menu, whichever one was animated, so one slide-down closes
        // all of them.
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOverflowUserAddMenu.setVisibility(View.GONE);
                mOverflowUserRemoveMenu.setVisibility(View.GONE);
                mOverflowAddNotebookMenu.setVisibility(View.GONE);
                mOverflowAddNotebookUnfollowMenu.setVisibility(View.GONE);
                mOverflowRemoveNotebookMenu.setVisibility(View.GONE);
                mOverflowRemoveNotebookUnfollowMenu.setVisibility(View.GONE);
                mOverflowPhotoMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);
        mIsOverflowMenuUp = false;

        mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        // The paging flags are reset because this adapter is new and empty.
        allLoaded = false;
        noPosts = false;

        // Only the owner's own profile listens for uploads. onDestroy removes the callback under
        // the same condition.
        if (userId == new UserPref(getActivity()).getUserId()) {
            Share.addCallback(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set by the YouTube overlay before it leaves. Skipping the reload keeps the
        // list intact, so onActivityResult can find the share and re-cue its player. Clearing the
        // flag afterwards means any other return reloads the whole profile.
        if (!disappearingForPhoto) {
            loadInfo();
        }
        disappearingForPhoto = false;
    }

    @Override
    public void scrollToTop() {
        // Jumps to the first row, the profile header, with no offset.
        mListView.setSelectionFromTop(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same check as onCreateView so the callback added there is removed.
        // getActivity() must still be attached at this point.
        if (userId == new UserPref(getActivity()).getUserId()) {
            Share.removeCallback(this);
        }
        // Shutdown releases the custom Picasso instance. Nulling the field lets getView build a
        // new one if rows are bound again.
        if (videoFramePicasso != null) {
            videoFramePicasso.shutdown();
            videoFramePicasso = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops audio when the view goes, so the service and receiver do not keep updating rows
        // that no longer exist.
        if (boolMusicPlaying) {
            stopPlayingAudio();
        }
    }

    /**
     * Shows the given overflow menu over a faded background and rebinds its buttons. The menu is
     * matched by reference. Listeners are reset on every show, and all of them act on the
     * fragment's share field, so share must be set before calling. Every button first slides the
     * menu back down.
     */
    private void slideMenuUp(final LinearLayout menu) {
        mIsOverflowMenuUp = true;
        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);

        if (menu.equals(mOverflowUserAddMenu)) {
            menu.findViewById(R.id.at_user_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ua_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    // Stops audio before opening the editor so playback does not continue behind
                    // it.
                    if (boolMusicPlaying) {
                        stopPlayingAudio();
                    }
                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    intent.putExtra("PostType", share.getPostType());
                    startActivity(intent);
                }
            });
            menu.findViewById(R.id.at_ua_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    // Confirmation dialog built from the info layout: the ok button deletes and
                    // the cancel button only closes. The border between the two buttons is made
                    // visible because both are shown.
                    View dialogView = Utils.createInfoDialog(getActivity(),
                            getResources().getString(R.string.sure));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button deleteButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // On a DELETE result, MeResponseHandler clears the list and reloads as
                            // many posts as were shown.
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            client.get("https://api-balancer.example:5000/delete_share_post", params, new MeResponseHandler());
                        }
                    });
                    Button button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            menu.findViewById(R.id.at_ua_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowUserRemoveMenu)) {
            menu.findViewById(R.id.at_user_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ur_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    if (boolMusicPlaying) {
                        stopPlayingAudio();
                    }
                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    intent.putExtra("PostType", share.getPostType());
                    startActivity(intent);
                }
            });
            menu.findViewById(R.id.at_ur_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    View dialogView = Utils.createInfoDialog(getActivity(),
                            getResources().getString(R.string.sure));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button deleteButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            client.get("https://api-balancer.example:5000/delete_share_post", params, new MeResponseHandler());
                        }
                    });
                    Button button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            menu.findViewById(R.id.at_ur_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowAddNotebookMenu)) {
            menu.findViewById(R.id.at_add_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    // Follows the post's author. On the owner's profile the FOLLOW result marks
                    // this share as followed; on another user's profile the profile info reloads
                    // instead.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api-balancer.example:5000/follow_user", params, new MeResponseHandler(share));
                }
            });
            menu.findViewById(R.id.at_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_an_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_an_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowRemoveNotebookMenu)) {
            menu.findViewById(R.id.at_remove_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api-balancer.example:5000/follow_user", params, new MeResponseHandler(share));
                }
            });
            menu.findViewById(R.id.at_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_rn_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_rn_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowPhotoMenu)) {
            // The photo menu's buttons only close the menu.
            menu.findViewById(R.id.at_take_photo_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
            menu.findViewById(R.id.at_choose_photo_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
            menu.findViewById(R.id.at_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowAddNotebookUnfollowMenu)) {
            // Same as the follow buttons but sends unfollow_user. On the owner's profile the
            // UNFOLLOW result clears the share's following flag.
            menu.findViewById(R.id.at_add_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api-balancer.example:5000/unfollow_user", params, new MeResponseHandler(share));
                }
            });
            menu.findViewById(R.id.at_add_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_an_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_an_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowRemoveNotebookUnfollowMenu)) {
            menu.findViewById(R.id.at_remove_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api-balancer.example:5000/unfollow_user", params, new MeResponseHandler(share));
                }
            });
            menu.findViewById(R.id.at_remove_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_rn_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_rn_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        }
    }

    /**
     * Saves a post to the notebook. The SETNOTEBOOK result marks the passed share as saved.
     */
    private void addNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api-balancer.example:5000/set_share_notebook", params, new MeResponseHandler(share));
    }

    /**
     * Removes a post from the notebook. The UNSETNOTEBOOK result clears the passed share's saved
     * flag.
     */
    private void removeNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api-balancer.example:5000/unset_share_notebook", params, new MeResponseHandler(share));
    }

    /**
     * No share is passed to the handler because the REPORT result only shows a confirmation
     * dialog.
     */
    private void reportShare(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api-balancer.example:5000/report_share", params, new MeResponseHandler());
    }

    /**
     * The menu stays visible until mSlideDownAni ends and its listener hides every menu. The
     * background fades out at once.
     */
    private void slideMenuDown(final LinearLayout menu) {
        mIsOverflowMenuUp = false;
        menu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Closes only the first visible menu found in this order. Because the animation's end hides
     * all menus, one call is enough when a menu is open. Does nothing when none is visible.
     */
    public void slideAllMenuDown() {
        if (mOverflowUserAddMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowUserAddMenu);
        } else if (mOverflowUserRemoveMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowUserRemoveMenu);
        } else if (mOverflowAddNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowAddNotebookMenu);
        } else if (mOverflowAddNotebookUnfollowMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowAddNotebookUnfollowMenu);
        } else if (mOverflowRemoveNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowRemoveNotebookMenu);
        } else if (mOverflowRemoveNotebookUnfollowMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowRemoveNotebookUnfollowMenu);
        } else if (mOverflowPhotoMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowPhotoMenu);
        }
    }

    /**
     * Reports whether a menu is up, as tracked by slideMenuUp and slideMenuDown rather than by the
     * views' visibility.
     */
    public boolean isIsOverflowMenuUp() {
        return mIsOverflowMenuUp;
    }

    /**
     * Call before the view is created. onCreateView only fills in the logged-in id when this is
     * still 0.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * First step of every refresh. It fetches profile info, and the GET_USER_INFO branch of
     * MeResponseHandler then starts the list load for the current tab. Returns at once when
     * detached, and shows the activity's network error when offline.
     */
    private void loadInfo() {
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) return;
        if (Utils.isOnline(getActivity())) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(getActivity());
            params.put("user_id", userId);
            client.get("https://api-balancer.example:5000/v1.3/get_me_info", params, new MeResponseHandler());
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Merges, in order, the public classes from the first three lists that OTGClass.loadClasses
     * returns, then keeps the first three. The fourth list is not read. For example, with 2, 2 and
     * 1 public classes, the strip shows both from the first list and the first from the second.
     */
    private void loadClasses() {
        OTGClass.loadClasses(getActivity(), userId, new OTGClass.ClassesLoaded() {
            @Override
            public void onLoaded(ArrayList<OTGClass> classes1, ArrayList<OTGClass> classes2, ArrayList<OTGClass> classes3, ArrayList<OTGClass> classes4, boolean error) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (error) {
                    if (activity != null) {
                        activity.showNetworkError();
                    }
                } else if (activity != null) {
                    activity.hideNetworkError();
                    ArrayList<OTGClass> allClasses = new ArrayList<>();
                    if (classes1 != null) {
                        for (OTGClass aClass : classes1) {
                            if (aClass.isPublic())
                                allClasses.add(aClass);
                        }
                    }
                    if (classes2 != null) {
                        for (OTGClass aClass : classes2) {
                            if (aClass.isPublic())
                                allClasses.add(aClass);

                        }
                    }
                    if (classes3 != null) {
                        for (OTGClass aClass : classes3) {
                            if (aClass.isPublic())
                                allClasses.add(aClass);
                        }
                    }
                    // subList is copied into a new list so the stored classes do not depend on
                    // allClasses.
                    ArrayList<OTGClass> showingClasses = (allClasses.size() > 3) ? new ArrayList<>(allClasses.subList(0, 3)) : allClasses;

                    classes = showingClasses;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Pages the instructor's lectures. An id of 0 asks for the first page and marks the reply as a
     * refresh; otherwise the last shown lecture's id is sent as last_lecture_id. Needs user to be
     * loaded, because the instructor id comes from it.
     */
    private void loadLectures(int lastLectureId) {
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) return;

        if (Utils.isOnline(activity)) {
            boolean refresh = (lastLectureId == 0);
            if (lastLectureId == 0)
                allLoaded = false;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(getActivity());
            params.put("instructor_id", String.valueOf(user.get("user_id")));
            if (lastLectureId > 0) {
                params.put("last_lecture_id", String.valueOf(lastLectureId));
            }
            client.get("https://api-balancer.example:5000/get_instructor_lecture_by_id", params, new MeResponseHandler(refresh));
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * numOfPosts is how many posts are already listed; 0 means a refresh, and the handler clears
     * the list first. A positive limitPosts asks for that many at once. getView pages with
     * (items.size(), 0), and reloads use (0, listed count) to refetch the same amount in one
     * request.
     */
    private void loadShares(int numOfPosts, int limitPosts) {
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) return;

        if (Utils.isOnline(activity)) {
            boolean refresh = (numOfPosts == 0);
            if (numOfPosts == 0) {
                allLoaded = false;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(getActivity());
            params.put("user_id", String.valueOf(userId));
            if (limitPosts > 0) {
                params.put("limit_posts", String.valueOf(limitPosts));
            }
            if (numOfPosts > 0) {
                params.put("num_of_posts", String.valueOf(numOfPosts));
            }
            client.get("https://api-balancer.example:5000/v1.3/get_share_by_user_id", params, new MeResponseHandler(refresh));
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Loads the logged-in user's notebook posts in one request, always as a refresh. No paging
     * parameters are sent, and allLoaded is not reset here.
     */
    private void loadSaved() {
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) return;

        if (Utils.isOnline(activity)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(getActivity());
            client.get("https://api-balancer.example:5000/get_share_notebook", params, new MeResponseHandler(true));
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Applies one progress broadcast, where counter and mediamax are millisecond strings. For
     * mediamax 125500 and counter 61000 the labels read 02:05 and 01:01. Near the end, a looping
     * post seeks back to 0 and keeps playing; otherwise playback stops and the row resets. A
     * missing or non-numeric extra makes parseInt throw.
     */
    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediaMax = serviceIntent.getStringExtra("mediamax");
        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediaMax);
        int totalMinutes = mSeekMax / 1000 / 60;
        int totalSeconds = mSeekMax / 1000 % 60;
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(String.format("%02d:%02d", totalMinutes, totalSeconds));
        }
        int currentTime = seekProgress / 1000;
        int currentMinutes = currentTime / 60;
        int currentSeconds = currentTime % 60;
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(String.format("%02d:%02d", currentMinutes, currentSeconds));
        }
        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);
            // Less than 100 ms left counts as the end of the track.
            if (mSeekMax - seekProgress < 100) {
                // playingShare is read without a null check, so playback must have set it before
                // progress arrives.
                if (playingShare.isLooping()) {
                    // restart from the beginning
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                }
                mSeekbar.setProgress(0);
                mPlayBut.setImageResource(R.mipmap.ic_share_play);
                stopPlayingAudio();
            }
        } else if (mSpictIv != null && mSeekMax - seekProgress < 100) {
            if (playingShare.isLooping()) {
                Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                intent.putExtra("seek", 0);
                getActivity().sendBroadcast(intent);
                return;
            }
            stopPlayingAudio();
        }
        // The first progress broadcast means audio has started, so the loading spinner is hidden.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the service with mServiceIntent, then registers the progress receiver and records the
     * registration. A failing startService is only logged, and the receiver is registered anyway.
     */
    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            getActivity().startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    /**
     * Sends the shared PAUSE action with a pause extra. boolMusicPlaying stays true, so the next
     * tap resumes instead of restarting.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sends the same PAUSE action with no extra, which this fragment uses as the resume signal. A
     * seek extra is the third form, sent by the seek bar and by the loop restart.
     */
    private void resumeAudioService() {
        boolMusicPaused = false;
        getActivity().sendBroadcast(new Intent("com.wellanex.onthego.PAUSE"));
    }

    /**
     * Full reset: unregisters the receiver if registered, stops the service, restores the active
     * row's play icon, progress and labels, forgets that row's controls, and clears both state
     * flags and playingShare. Called while idle it only resets fields, since each step is guarded
     * or wrapped in a catch.
     */
    public void stopPlayingAudio() {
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
            getActivity().stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mSeekbar is assigned together with mPlayBut in the play-button listener, so it is taken
        // to be non-null here.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            mSpictIv = null;
        }
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("00:00");
        }
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText("00:00");
        }
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    /**
     * Tapping a different post while one plays first stops the old one, then reruns with
     * playingShare null, so the new post starts from idle. For the same post, the flags choose:
     * idle starts the service, playing pauses and paused resumes. The caller must have pointed
     * mPlayBut or mSpictIv at the tapped row; if both are null, only playingShare is recorded.
     */
    public void onSoundButtonPressed(Share selectedShare) {
        if (playingShare != null && !selectedShare.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(selectedShare);
        } else {
            if (mPlayBut != null) {
                // The intent is rebuilt on every tap so it carries the tapped post's sound_dir,
                // including when the same intent is later passed to stopService.
                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", selectedShare.getSound());
                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    playAudioService();
                } else if (!boolMusicPaused) {
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    pauseAudioService();
                } else {
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    resumeAudioService();
                }
            } else if (mSpictIv != null) {
                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", selectedShare.getSound());
                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    playAudioService();
                } else if (!boolMusicPaused) {
                    mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                    pauseAudioService();
                } else {
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    resumeAudioService();
                }
            }
            playingShare = selectedShare;
        }
    }

    /**
     * Holder for the profile header row, created once per recycled view and kept in its tag. Its
     * click handlers read the fragment's user and userId when tapped, so they use the latest
     * loaded profile.
     */
    class UserInfoView {
        @Bind(R.id.cui_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.cui_action_textview)
        TextView actionTv;

        @Bind(R.id.cui_show_message)
        ImageView showMessageIv;

        @Bind(R.id.cui_follower_textview)
        TextView followerTv;

        @Bind(R.id.cui_username_textview)
        TextView usernameTv;

        @Bind(R.id.cui_info_textview)
        TextView infoTv;

        @Bind(R.id.cui_location_textview)
        TextView locationTv;

        @Bind(R.id.cui_organization_textview)
        TextView organizationTv;

        @Bind(R.id.cui_theme_textview)
        TextView themeTv;

        @Bind(R.id.cui_bio_textview)
        TextView bioTv;

        @Bind(R.id.cui_read_more_textview)
        TextView readMoreTv;

        public UserInfoView(View view) {
            ButterKnife.bind(this, view);

            // Shares the header's action view with the fragment, so follow() can flip its label
            // from the post action sheet as well.
            NewMeFragment.this.actionTv = actionTv;
            showMessageIv.setColorFilter(Color.parseColor("#FF70787C"));
            followerTv.setMovementMethod(new LinkMovementMethod());

            usernameTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliSemiBold.ttf"));
            followerTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
            actionTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));

            infoTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
            locationTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
            organizationTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
            themeTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
            bioTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliRegular.ttf"));
        }

        /**
         * Fills the header from the profile map. String values are cast and then used directly, so
         * a missing string key throws. Returns at once for a null map.
         */
        public void setUser(Map<String, Object> user) {
            if (user == null) return;

            String profileImage = (String) user.get("profile_image_dir");
            if (profileImage.equals("")) {
                Picasso.with(getActivity()).load(R.mipmap.ic_placeholder)
                        .transform(new CircleTransform()).into(profileIv);
            } else {
                Picasso.with(getActivity()).load(profileImage).fit().centerCrop()
                        .transform(new CircleTransform()).into(profileIv);
            }

            String followings = "" + user.get("following");
            String followers = "" + user.get("followers");
            // Builds one string with two tappable halves. With following 12 and followers 340, the
            // text is 'following 12 followers 340' (26 characters). Characters 0 to 12 open the
            // following list, with 0 to 9 grey and 10 to 12 black. Characters 12 to 26 open the
            // follower list, with 12 to 23 grey and 23 to 26 black. The 10 and 11 are the lengths
            // of 'following ' and ' followers '.
            SpannableString bold = new SpannableString("following " + followings + " followers " + followers);
            bold.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showFollowing();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, 10 + followings.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9C9C9C")),
                    0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold.setSpan(new ForegroundColorSpan(Color.BLACK),
                    10, 10 + followings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showFollower();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 10 + followings.length(), 11 + 10 + followings.length() + followers.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9C9C9C")),
                    10 + followings.length(), 11 + 10 + followings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold.setSpan(new ForegroundColorSpan(Color.BLACK),
                    11 + followings.length() + 10, 11 + 10 + followers.length() + followings.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            followerTv.setText(bold);

            // Restores the button's enabled look on each bind.
            actionTv.setAlpha(1);
            actionTv.setClickable(true);

            // The owner's own profile shows Edit. Otherwise a check_following of 1 means the
            // viewer follows this user. The exact label matters, because follow() and followUser()
            // decide what to send by comparing it with 'following'.
            if ((int) user.get("user_id") == new UserPref(getActivity()).getUserId()) {
                actionTv.setText("Edit");
            } else {
                int following = (int) user.get("check_following");
                if (following == 1) {
                    actionTv.setText("following");
                    actionTv.setBackgroundResource(R.drawable.background_me_action_white);
                    actionTv.setTextColor(getResources().getColor(R.color.info_black));
                } else {
                    actionTv.setText("follow");
                    actionTv.setBackgroundResource(R.drawable.background_me_action_blue);
                    actionTv.setTextColor(Color.WHITE);
                }
            }
            usernameTv.setText((String) user.get("name"));

            // The info line is built by appending three spans: language in black, gender in grey
            // and level in black. All are upper-cased and separated by three spaces.
            infoTv.setText("");
            SpannableString bold2 = new SpannableString(((String) user.get("base_language")).toUpperCase() + "   ");
            bold2.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, bold2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold2.setSpan(new RelativeSizeSpan(1.0f),
                    0, bold2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoTv.append(bold2);

            SpannableString bold3 = new SpannableString(((String) user.get("gender")).toUpperCase() + "   ");
            bold3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9C9C9C")),
                    0, bold3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold3.setSpan(new RelativeSizeSpan(1.0f),
                    0, bold3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoTv.append(bold3);
            SpannableString bold4 = new SpannableString(((String) user.get("eng_level")).toUpperCase());
            bold4.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, bold4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bold4.setSpan(new RelativeSizeSpan(1.0f),
                    0, bold4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoTv.append(bold4);

            // An empty location or school shows a placeholder word in black instead.
            String city = (String) user.get("location");
            if (city.equals("")) {
                city = "Location";
                locationTv.setTextColor(Color.BLACK);
            }
            locationTv.setText(city);

            String organization = (String) user.get("school");
            if (organization.equals("")) {
                organization = "School";
                organizationTv.setTextColor(Color.BLACK);
            }
            organizationTv.setText(organization);

            // Themes are joined with commas, so Travel and Music give 'Travel, Music'. An empty
            // list shows the placeholder 'Themes'.
            ArrayList<String> themes = (ArrayList<String>) user.get("user_theme");
            String theme = "";
            for (String aTheme : themes) {
                if (!theme.equals("")) {
                    theme += ", ";
                }
                theme += aTheme;
            }
            if (theme.equals("")) {
                theme = "Themes";
                themeTv.setTextColor(getResources().getColor(R.color.info_black));
            }
            themeTv.setText(theme);

            // Both an empty bio and the literal text 'null' get the default sentence. onBioClick
            // recognises that exact sentence to open the editor.
            String bio = (String) user.get("bio");
            if (bio.equals("") || bio.equals("null")) {
                bio = "No Self Introduction, Yet";
            }
            bioTv.setText(bio);
            bioTv.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * On the owner's profile this opens the room list. On another user's profile it opens a
         * conversation with room_id 0 and the shown name.
         */
        @OnClick(R.id.cui_show_message)
        void showMessage() {
            Intent intent;
            if (new UserPref(getActivity()).getUserId() == userId) {
                intent = new Intent(getActivity(), RoomsActivity.class);
            } else {
                intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("room_id", 0);
                intent.putExtra("user_id", userId);
                intent.putExtra("name", usernameTv.getText());
            }
            startActivity(intent);
        }

        /**
         * Opens the full-screen viewer with the single profile image path.
         */
        @OnClick(R.id.cui_profile_imageview)
        void showImage() {
            if (user == null) return;
            ArrayList<String> photos = new ArrayList<>();
            photos.add((String) user.get("profile_image_dir"));
            Intent intent = new Intent(getActivity(), ShowImagesActivity.class);
            intent.putExtra("photos", photos);
            startActivity(intent);
        }

        void showFollowing() {
            Intent intent = new Intent(getActivity(), FollowingFollowerActivity.class);
            intent.putExtra("type", FollowingFollowerActivity.FOLLOWING);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }

        void showFollower() {
            Intent intent = new Intent(getActivity(), FollowingFollowerActivity.class);
            intent.putExtra("type", FollowingFollowerActivity.FOLLOWER);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }

        /**
         * On the owner's profile, Edit opens the profile editor with the user map cast to HashMap,
         * so the map must be a HashMap. For other users, taps are ignored while a follow request
         * is in flight.
         */
        @OnClick(R.id.cui_action_textview)
        void actionTarget() {
            if (user == null) return;
            if ((int) user.get("user_id") == new UserPref(getActivity()).getUserId()) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("user", (HashMap<String, Object>) user);
                startActivity(intent);
            } else {
                if (!followingInProgress) {
                    NewMeFragment.this.follow(actionTv);
                }
            }
        }

        /**
         * Only the owner can open the theme chooser. Taps on other profiles do nothing.
         */
        @OnClick(R.id.cui_theme_textview)
        void changeTheme() {
            if (user == null) return;
            if ((int) user.get("user_id") == new UserPref(getActivity()).getUserId()) {
                Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
                intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
                startActivity(intent);
            }
        }

        /**
         * Opens the editor only for the owner whose bio still shows the default sentence.
         */
        @OnClick(R.id.cui_bio_textview)
        void onBioClick() {
            if (user == null) return;
            if (userId == new UserPref(getActivity()).getUserId() && bioTv.getText().toString().equals("No Self Introduction, Yet")) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("user", (HashMap<String, Object>) user);
                startActivity(intent);
            }
        }

        /**
         * Sends the raw bio from the map, not the display text, so an empty bio arrives empty.
         */
        @OnClick(R.id.cui_read_more_textview)
        void onReadMoreClick() {
            if (user != null) {
                Intent intent = new Intent(getActivity(), ShowBioActivity.class);
                intent.putExtra("bio", (String) user.get("bio"));
                intent.putExtra("title", "Self Introduction");
                startActivity(intent);
            }
        }
    }

    /**
     * Pager adapter for a list of photo URLs; a tap on any page opens the full-screen viewer with
     * the whole list. When photos exist, it starts a Utils.Slider and a Utils.Checker bound to
     * this pager and the fragment's list.
     */
    private class ImageAdapter extends PagerAdapter {
        private ArrayList<String> photos;
        private LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> photos, ViewPager viewPager) {
            this.photos = photos;
            inflater = LayoutInflater.from(getActivity());

            if (photos.size() > 0) {
                Utils.Slider slider = new Utils.Slider(this.photos.size(), viewPager, this,
                        NewMeFragment.this.getActivity());
                Utils.Checker checker = new Utils.Checker(slider, mListView, viewPager);
                checker.start();
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        /**
         * Adds the page at child index 0 and returns the view itself as the page key, which is why
         * isViewFromObject compares by reference.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            final String url = photos.get(position);
            View view = inflater.inflate(R.layout.container_imageview, null, false);
            ImageView iv = (ImageView) view.findViewById(R.id.ci_main_imageview);
            Picasso.with(container.getContext()).load(url).placeholder(R.mipmap.empty_photo).into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImagesActivity.class);
                    intent.putExtra("photos", photos);
                    startActivity(intent);
                }
            });
            ((ViewPager) container).addView(view, 0);
            // When the activity has a tab pager, each touch on a photo asks it not to intercept,
            // so horizontal drags move this pager rather than the tabs. Returning false leaves the
            // click listener working.
            ViewPager tabPager = (ViewPager) getActivity().findViewById(R.id.at_viewpager);
            if (tabPager != null) {
                iv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewPager tabPager = (ViewPager) getActivity().findViewById(R.id.at_viewpager);
                        tabPager.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }
    }

    /**
     * Holder for one post row, reused through the view tag. setShare rebinds every part for a new
     * post: header text, audio controls, link or shared-content preview, text spans, photos,
     * panorama, inline video, YouTube player and counters. Pending async work (asyncTask, target,
     * youtubeRequest) is replaced on rebind, so late results for an earlier post are dropped.
     */
    class SharePostView {
        @Bind(R.id.csp_uploading_cover)
        RelativeLayout uploadingCover;

        @Bind(R.id.csp_uploading_container)
        LinearLayout uploadingCt;

        @Bind(R.id.csp_uploading_spinner)
        ProgressBar uploadingProgressSpinner;

        @Bind(R.id.csp_uploading_progressbar)
        ProgressBar uploadingProgressbar;

        @Bind(R.id.csp_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.csp_name_textview)
        TextView usernameTv;

        @Bind(R.id.csp_post_type_textview)
        TextView postTypeTv;

        @Bind(R.id.csp_title_textview)
        TextView titleTv;

        @Bind(R.id.csp_date_textview)
        TextView dateTv;

        @Bind(R.id.csp_sound_button_container)
        LinearLayout soundButtonContainer;

        @Bind(R.id.csp_play_button)
        ImageView playBt;

        @Bind(R.id.csp_play_build_textview)
        TextView buildPlayTv;

        @Bind(R.id.csp_sound_progressview)
        SeekBar progressBar;

        @Bind(R.id.csp_current_time_textview)
        TextView currentTimeTv;

        @Bind(R.id.csp_total_time_textview)
        TextView totalTimeTv;

        @Bind(R.id.csp_seekbar_progressbar)
        ProgressBar seekBarProgressBar;

        @Bind(R.id.csp_spict_imageview)
        ImageView spictIv;

        @Bind(R.id.csp_link_preview)
        LinkPreview linkPreview;

        @Bind(R.id.csp_read_more_textview)
        TextView readMoreTv;

        @Bind(R.id.csp_description_textview)
        TextView commentTv;

        @Bind(R.id.csp_hashtag_textview)
        TextView hashtagTv;

        @Bind(R.id.csp_main_imageview_container)
        RelativeLayout mainIvCt;

        @Bind(R.id.csp_main_imageview)
        SharePhotoView mainIv;

        @Bind(R.id.csp_pano_container)
        ConstraintLayout panoCt;

        @Bind(R.id.csp_pano_imageview)
        GLSurfaceView panoIv;

        @Bind(R.id.csp_pano_progress_imageview)
        ImageView panoProgressIv;

        @Bind(R.id.csp_pano_clickable_overlay)
        View panoClickOverlay;

        @Bind(R.id.csp_pano_watermark_imageview)
        ImageView panoWatermarkIv;

        @Bind(R.id.csp_video_view)
        EMVideoView videoV;

        @Bind(R.id.csp_video_play_imageview)
        ImageView videoPlayIv;

        @Bind(R.id.csp_pano_video_play_imageview)
        ImageView panoVideoPlayerIv;

        @Bind(R.id.csp_looping_imageview)
        ImageView loopingIv;

        @Bind(R.id.csp_looping_button)
        ImageView loopingBt;

        @Bind(R.id.csp_like_button)
        Button likeBt;

        @Bind(R.id.csp_liked_button)
        Button likedBt;

        @Bind(R.id.csp_comment_button)
        Button commentBt;

        @Bind(R.id.csp_youtube_player)
        public YouTubePlayerView youTubePlayerView;

        @Bind(R.id.csp_youtube_container)
        public ConstraintLayout youtubeCt;

        @Bind(R.id.csp_youtube_overlay)
        public View youtubeOverlay;

        /**
         * Pending panorama video loader. It is cancelled when the row is rebound.
         */
        public AsyncTask asyncTask;
        /**
         * Pending panorama photo load, marked canceled on rebind. It is kept in a field because
         * Picasso holds its targets only weakly.
         */
        public CancelableTarget target;
        public MDVRLibrary mVrLibrary;
        /**
         * Texture callback delivered by the VR library some time after build. It is null until
         * then, which is why the panorama code retries after 500 ms.
         */
        public MD360BitmapTexture.Callback callback;

        public YouTubePlayer youTubePlayer;

        /**
         * Binds the views, builds the VR renderer on the GLSurfaceView and starts YouTube player
         * setup. activityRef is an instance field initializer, so it is already set when this body
         * runs, even though it is declared later.
         */
        public SharePostView(View v) {
            ButterKnife.bind(this, v);
            panoIv.setVisibility(View.VISIBLE);
            mVrLibrary = MDVRLibrary.with(getActivity())
                    .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                    .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                    .asBitmap(new MDVRLibrary.IBitmapProvider() {
                        @Override
                        public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                            SharePostView.this.callback = callback;
                        }
                    })
                    .build(panoIv);
            v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTags(hashtagTv.getText().toString());
                }
            });
            usernameTv.setHighlightColor(Color.TRANSPARENT);
            usernameTv.setOnTouchListener(new LinkMovement());
            usernameTv.setLinksClickable(true);

            videoV.setScaleType(ScaleType.CENTER_CROP);

            // The player listeners hold the holder weakly. get() is not null-checked, so the
            // holder must still be reachable when the player initializes and becomes ready.
            WeakReference<SharePostView> weakThis = new WeakReference<>(this);
            youTubePlayerView.initialize(new YouTubePlayerInitListener() {
                @Override
                public void onInitSuccess(@NonNull final YouTubePlayer initializedYouTubePlayer) {
                    weakThis.get().youTubePlayer = initializedYouTubePlayer;
                    initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady() {
                            super.onReady();
                            weakThis.get().isYoutubePlayerReady = true;
                        }
                    });
                }
            }, true);
            // Touch on the player itself is disabled. Taps land on youtubeOverlay instead, which
            // opens the full player.
            Utils.disableEntireView(youTubePlayerView, false);
            // Registering the player view as a lifecycle observer lets it follow the activity's
            // lifecycle.
            if (activityRef.get() instanceof BaseActivity) {
                ((BaseActivity) activityRef.get()).getLifecycle().addObserver(youTubePlayerView);
            }
        }

        /**
         * Plays a muted inline video through the local caching proxy. The share id comes from the
         * file name: a URL ending in '/123-abc.mp4' gives '123-abc', then 123. A name that is not
         * numeric before the first '-' makes parseInt throw. A cached ratio sizes the view at
         * once, and the real ratio is stored when the video is prepared.
         */
        public void setVideo(String videoUrl) {
            videoV.setVisibility(View.VISIBLE);
            videoPlayIv.setVisibility(View.GONE);

            String[] parts = videoUrl.split("/");
            String filename = parts[parts.length - 1];
            filename = filename.split("\\.")[0];
            final int shareId;
            if (filename.contains("-")) {
                shareId = Integer.parseInt(filename.split("-")[0]);
            } else {
                shareId = Integer.parseInt(filename);
            }

            // height-to-width ratio, capped
            float ratio = VideoSizePref.getInstance().getRatio(shareId);
            // The height-to-width ratio is capped at 14/9. With width 900, a cached 1.2 gives
            // height 1080, and a cached 2.0 is cut to about 1.556, giving 1400. A ratio of 0 or a
            // width of 0 leaves the layout unchanged.
            ratio = Math.min(ratio, 14 / 9f);
            if (ratio != 0) {
                int width = videoV.getWidth();
                if (width != 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoV.getLayoutParams();
                    params.width = width;
                    params.height = (int) (ratio * width);

                    videoV.setLayoutParams(params);
                }
            }

            videoV.stopPlayback();

            // Listeners and the URI are set 500 ms later. Width and layout params are read inside
            // the runnable, at that later time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoV.getLayoutParams();
                    final int width = videoV.getWidth();
                    videoV.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            // Takes the first track list whose first format reports a height, then
                            // stops looking.
                            Map<Integer, List<MediaFormat>> mediaFormats = videoV.getAvailableTracks();
                            int height = videoV.getHeight();
                            if (mediaFormats != null) {
                                for (List<MediaFormat> format : mediaFormats.values()) {
                                    if (format.size() > 0) {
                                        MediaFormat mediaFormat = format.get(0);
                                        if (mediaFormat.height > 0) {
                                            // h: displayed height, w: displayed width
                                            int w;
                                            int h;
                                            // Trace: an unrotated 1920x1080 track gives w 1080 and
                                            // h 1920, ratio 0.5625, and at width 900 a height of
                                            // 506. A 90-degree track gives w 1920 and h 1080, a
                                            // ratio of 1.78 stored as 1.556, and height 1600,
                                            // since this height uses the raw w and h.
                                            if (mediaFormat.rotationDegrees != 0 && mediaFormat.rotationDegrees != 180) {
                                                w = mediaFormat.width;
                                                h = mediaFormat.height;
                                            } else {
                                                w = mediaFormat.height;
                                                h = mediaFormat.width;
                                            }
                                            float ratio = w / (float) h;
                                            ratio = Math.min(ratio, 14 / 9f);
                                            VideoSizePref.getInstance().setVideoSize(shareId, ratio);
                                            height = w * width / h;
                                            break;
                                        }
                                    }
                                }
                            }
                            // If no track reported a height, the view keeps its current height.
                            params.width = width;
                            params.height = height;
                            videoV.setLayoutParams(params);
                            // Inline playback is muted.
                            videoV.setVolume(0);
                            videoV.start();
                        }
                    });
                    HttpProxyCacheServer proxy = Application.getProxy(videoV.getContext());
                    final String proxyUrl = proxy.getProxyUrl(videoUrl);

                    // At the end, the same proxy URL is loaded again with a prepared listener that
                    // starts and then pauses it. The video is left loaded and stopped with the
                    // play icon shown, rather than looping.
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
                            videoV.setVideoURI(Uri.parse(proxyUrl));
                            videoPlayIv.setVisibility(View.VISIBLE);
                        }
                    });
                    videoV.setVideoURI(Uri.parse(proxyUrl));
                }
            }, 500);
        }

        /**
         * Pauses and hides the inline video. Used for posts without video and for panorama video
         * posts.
         */
        public void stopVideo() {
            videoV.pause();
            videoV.setVisibility(View.GONE);
        }

        /**
         * Rebinds this row to a post. Branches set visibility both ways, because the recycled row
         * may have shown a different kind of post before.
         */
        public void setShare(final Share share) {
            this.share = share;

            // An id of -1 marks an upload placeholder. The cover is shown, and this row's bar
            // becomes the one updateUploadingProgress drives.
            if (share.getShareId() == -1) {
                uploadingCover.setVisibility(View.VISIBLE);
                uploadingCover.bringToFront();
                uploadingCt.setVisibility(View.VISIBLE);
                NewMeFragment.this.uploadingProgressbar = uploadingProgressbar;
                uploadingProgressSpinner.setVisibility(View.GONE);
            } else {
                uploadingCover.setVisibility(View.GONE);
                uploadingCt.setVisibility(View.GONE);
            }

            buildPlayTv.setVisibility(View.GONE);
            if (share.getProfileImage().equals("")) {
                Picasso.with(getActivity()).load(R.mipmap.ic_placeholder)
                        .transform(new CircleTransform()).into(profileIv);
            } else {
                Picasso.with(getActivity()).load(share.getProfileImage()).placeholder(R.mipmap.ic_placeholder).fit()
                        .centerCrop().transform(new CircleTransform()).into(profileIv);
            }

            SpannableString nameContent;
            if (share.isUserInstructor()) {
                nameContent = new SpannableString("" + share.getUsername());
            } else {
                nameContent = new SpannableString(share.getUsername());
            }
            nameContent.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 0, nameContent.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)),
                    0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameContent.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, nameContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameContent.setSpan(new StyleSpan(Typeface.BOLD), 0, nameContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameTv.setText(nameContent);

            // posted by
            if (share.isSoundForLecture()) {
                usernameTv.append(" posted a lecture");
            }
            // Appends the audience: 'posted via', or 'via' after 'posted a lecture', then 'Public'
            // if the post is public, then each class name as a bold link to its page, joined with
            // 'and'. A public post in classes A and B reads 'Name posted via Public and A and B'.
            if (share.getClasses().size() > 0) {
                if (share.isSoundForLecture())
                    usernameTv.append(" via ");
                else
                    usernameTv.append(" posted via ");

                if (share.isPublic()) {
                    SpannableString publicString = new SpannableString("Public");
                    publicString.setSpan(new StyleSpan(Typeface.BOLD), 0, publicString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    publicString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, publicString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    usernameTv.append(publicString);
                }

                if (share.getClasses().size() > 0) {
                    if (share.isPublic())
                        usernameTv.append(" and ");

                    ArrayList<OTGClass> classes = share.getClasses();
                    for (int i = 0; i < classes.size(); i++) {
                        final OTGClass otgClass = classes.get(i);
                        SpannableString classString = new SpannableString(otgClass.getName());
                        classString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                                intent.putExtra("class", otgClass);
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, 0, classString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        classString.setSpan(new StyleSpan(Typeface.BOLD), 0, classString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        classString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, classString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        usernameTv.append(classString);
                        if (i < (classes.size() - 1))
                            usernameTv.append(" and ");
                    }
                }
            }

            // Only three post types get a label; any other type shows empty text.
            String postTypeStr = "";
            if (share.getPostType() == Constants.SharePostType.EXPRESSION) {
                postTypeStr = "EXP";
            } else if (share.getPostType() == Constants.SharePostType.QUESTION) {
                postTypeStr = "QUE";
            } else if (share.getPostType() == Constants.SharePostType.JUST_TALK) {
                postTypeStr = "Just Talk";
            }
            postTypeTv.setText(postTypeStr);

            loopingIv.setVisibility(View.GONE);

            // Sound posts get one of two players. With photos, there is an overlay button on the
            // image plus a looping toggle; without photos, a player bar with a seek bar. An empty
            // sound hides both.
            if (!share.getSound().equals("")) {
                if (share.getPhotos().size() != 0) {
                    soundButtonContainer.setVisibility(View.GONE);
                    spictIv.setVisibility(View.VISIBLE);
                    spictIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap first stops anything playing from another control, then makes
                            // this row's button the active one before onSoundButtonPressed reads
                            // it.
                            if (mPlayBut != null) {
                                stopPlayingAudio();
                            }
                            if (mSpictIv != null) {
                                if (!mSpictIv.equals(view)) {
                                    stopPlayingAudio();
                                }
                            }
                            // playingShare is set before the call, so onSoundButtonPressed takes
                            // the same-post branch.
                            playingShare = share;
                            mSpictIv = spictIv;
                            mSeekBarProgressBar = null;

                            onSoundButtonPressed(share);
                        }
                    });
                    // When a recycled row is rebound to the playing post, the fragment's reference
                    // is reattached to this view and its icon restored.
                    if (playingShare != null) {
                        if (playingShare.equals(share)) {
                            mSpictIv = spictIv;
                            if (boolMusicPlaying && !boolMusicPaused) {
                                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                            } else {
                                mSpictIv.setImageResource(R.mipmap.ic_spict_large_play);
                            }
                        }
                    }

                    loopingIv.setVisibility(View.VISIBLE);
                    loopingIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The looping flag lives on the Share object. updateUI reads it from
                            // playingShare at the end of the track.
                            share.setLooping(!share.isLooping());
                            if (share.isLooping()) {
                                loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                            } else {
                                loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                            }
                        }
                    });
                    if (share.isLooping()) {
                        loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                    } else {
                        loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                    }
                } else {
                    soundButtonContainer.setVisibility(View.VISIBLE);
                    spictIv.setVisibility(View.GONE);
                    // Clears any seek listener left from the post this view showed before.
                    progressBar.setOnSeekBarChangeListener(null);
                    playBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starting audio pauses this row's inline video.
                            videoV.pause();
                            if (mPlayBut != null) {
                                if (!mPlayBut.equals(view)) {
                                    stopPlayingAudio();
                                }
                            }
                            playingShare = share;
                            mPlayBut = playBt;
                            mSeekbar = progressBar;
                            mSeekBarProgressBar = seekBarProgressBar;
                            mCurrentTimeTv = currentTimeTv;
                            mTotalTimeTv = totalTimeTv;
                            // Only drags by the user send a seek. Progress set by updateUI does
                            // not echo back to the service.
                            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                                    if (fromUser) {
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

                            onSoundButtonPressed(share);
                        }
                    });
                    if (playingShare != null) {
                        if (playingShare.equals(share)) {
                            mPlayBut = playBt;
                            if (boolMusicPlaying && !boolMusicPaused) {
                                mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                            } else {
                                mPlayBut.setImageResource(R.mipmap.ic_share_play);
                            }
                        }
                    }

                    // The looping button in the player bar stops playback.
                    loopingBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopPlayingAudio();
                        }
                    });
                }
            } else {
                spictIv.setVisibility(View.GONE);
                soundButtonContainer.setVisibility(View.GONE);
                loopingIv.setVisibility(View.GONE);
            }

            // One preview is shown, chosen in this order: plain URL, shared post, shared lecture,
            // shared topic, shared study flow; otherwise it is hidden. The URL, shared post and
            // shared lecture branches ignore taps while the post is an upload placeholder (id -1).
            if (!share.getUrl().equals("")) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();
                // A loaded preview is cached on the Share, so rebinding does not fetch the URL
                // again. Placeholder posts do not cache it.
                if (share.getPreview() != null) {
                    linkPreview.setPreview(share.getPreview());
                } else {
                    linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                        @Override
                        public void linkLoaded(SourceContent source) {
                            if (share.getShareId() == -1)
                                return;
                            share.setPreview(source);
                        }
                    });
                    linkPreview.setUrl(share.getUrl());
                }
                linkPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (share.getShareId() == -1)
                            return;
                        Intent intent = new Intent(getActivity(), TutorialActivity.class);
                        intent.putExtra("url", share.getUrl());
                        startActivity(intent);
                    }
                });
            } else if (share.getSharedShare() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();
                linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                String title = share.getSharedShare().getTitle();
                String body = share.getSharedShare().getComment();
                String mixed = body;
                if (!title.equals(""))
                    mixed = title + "\n" + body;
                linkPreview.titleTv.setText(mixed);
                linkPreview.domainTv.setText(share.getSharedShare().getUsername());
                linkPreview.setOnClickListener(new View.OnClickListener() {
                    // Per-listener flag that drops repeat taps until the request finishes, whether
                    // it succeeds or fails.
                    private boolean isLoading = false;

                    @Override
                    public void onClick(View view) {
                        if (share.getShareId() == -1) {
                            return;
                        }
                        if (isLoading) {
                            return;
                        }
                        isLoading = true;
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));
                        // Fetches the original post by id and opens its detail page when the
                        // status code is 00.
                        client.get(getActivity(), "https://api-balancer.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                isLoading = false;
                                ((BaseActivity) getActivity()).showNetworkError();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                isLoading = false;
                                ((BaseActivity) getActivity()).hideNetworkError();
                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                                    Share sharedShare = new Share(data);
                                    Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                                    intent.putExtra("share", sharedShare);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            } else if (share.getSharedLecture() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();
                linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                linkPreview.titleTv.setText(share.getSharedLecture().getTitle());
                linkPreview.domainTv.setText(share.getSharedLecture().getInstructorName());
                linkPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (share.getShareId() == -1)
                            return;
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        params.put("num_of_posts", "1");
                        // Asks for one lecture with last_lecture_id one above the shared id, so
                        // lecture 57 sends 58. It then opens the first entry of the returned data
                        // array.
                        params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));
                        client.get(getActivity(), "https://api-balancer.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                ((BaseActivity) getActivity()).showNetworkError();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                ((BaseActivity) getActivity()).hideNetworkError();
                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    JSONObject sharedLectureJson = JsonUtils.getJSONObjectFromArray(JsonUtils.getJSONArray(response, "data"), 0);
                                    Lecture sharedLecture = new Lecture(sharedLectureJson);
                                    Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                                    intent.putExtra("lecture", sharedLecture);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            } else if (share.getSharedTopic() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();

                // Topic previews show the topic's image with rounded corners.
                Picasso.with(getActivity()).load(share.getSharedTopic().getProfileImage()).transform(new RoundedCornerTransform()).into(linkPreview.imageView);

                linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());
                linkPreview.setOnClickListener(new View.OnClickListener() {
                    private boolean isLoading = false;

                    @Override
                    public void onClick(View v) {
                        if (isLoading)
                            return;
                        isLoading = true;
                        // Opens the first loaded topic. A null list means the load failed and
                        // shows the network error.
                        Topic.loadTopic(getActivity(), share.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                            @Override
                            public void loaded(List<Topic> topics) {
                                isLoading = false;
                                if (topics != null) {
                                    ((BaseActivity) getActivity()).hideNetworkError();
                                    Intent intent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                    intent.putExtra("topic", topics.get(0));
                                    startActivity(intent);
                                } else {
                                    ((BaseActivity) getActivity()).showNetworkError();
                                }
                            }
                        });
                    }
                });
            } else if (share.getSharedFlow() != null) {
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.resetPreview();

                Picasso.with(getActivity()).load(R.mipmap.ic_studyflow_icon).transform(new RoundedCornerTransform()).into(linkPreview.imageView);

                String titleStr = share.getSharedFlow().getTitle();
                SpannableString title = new SpannableString(titleStr);
                // The title is bold up to the first U+2063 character, when one is present.
                if (titleStr.contains("\u2063")) {
                    title.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            titleStr.indexOf("\u2063"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                linkPreview.titleTv.setText(title);
                linkPreview.domainTv.setText("Provided by " + share.getSharedFlow().getUsername());
                linkPreview.setOnClickListener(new View.OnClickListener() {
                    private boolean isLoading = false;

                    @Override
                    public void onClick(View view) {
                        if (isLoading)
                            return;
                        isLoading = true;
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get("https://api-balancer.example:5000/study_flow/" + share.getSharedFlow().getId(), params, new OTGJsonHttpResponseHandler() {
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
                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    JSONObject jsonObject = JsonUtils.getJsonObject(response, "data");
                                    Studyflow flow = new Studyflow(jsonObject);
                                    Intent intent;
                                    // Flows the user has added, owns or received open their
                                    // content. Other flows open the detail page.
                                    if (flow.isAdded() || flow.isMyFlow(getContext()) || flow.isSharedToMe(getContext())) {
                                        intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                    } else {
                                        intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                    }
                                    intent.putExtra("flow", flow);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            } else {
                linkPreview.resetPreview();
                linkPreview.setVisibility(View.GONE);
            }

            titleTv.setText(share.getTitle());
            dateTv.setText(share.getDate());

            // An empty hashtag and the hashtag 'Other' are not displayed.
            if (!share.getHashtag().equals("") && !share.getHashtag().equals("Other")) {
                hashtagTv.setText("#" + share.getHashtag());
            }

            // stringToSpannable adds hashtag, notebook-sentence and study-flow spans. Tagged
            // users, tagged classes, blank lines, emails and URLs are added below.
            SpannableString content = stringToSpannable(share.getContent(), share);

            // Add color and onclick to tagged users and classes
            int offset = 0;
            // Tagged ranges are shifted past the title line. A title 'Hi' gives an offset of 3:
            // its two characters plus the newline.
            if (!share.getTitle().equals("")) {
                offset += share.getTitle().length() + 1;
            }
            for (int index1 = 0; index1 < share.getTaggedUsers().size(); index1++) {
                final User taggedUser = share.getTaggedUsers().get(index1);
                MSRange range = share.getTaggedUserRanges().get(index1);
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MeActivity.class);
                        intent.putExtra("user_id", taggedUser.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, range.getLower() + offset, range.getUpper() + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        range.getLower() + offset, range.getUpper() + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (int index1 = 0; index1 < share.getTaggedClasses().size(); index1++) {
                final OTGClass otgClass = share.getTaggedClasses().get(index1);
                MSRange range = share.getTaggedClassRanges().get(index1);
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                        intent.putExtra("class", otgClass);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, range.getLower() + offset, range.getUpper() + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        range.getLower() + offset, range.getUpper() + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Add relative size to empty lines
            Pattern pattern = Pattern.compile("\n\n");
            // Each double newline is drawn at half size, which shrinks the blank line between
            // paragraphs.
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                content.setSpan(new RelativeSizeSpan(0.50f), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Add mail link
            ArrayList<MSRange> emailRanges = new ArrayList<>();
            // Email ranges are remembered so the URL pass below can skip matches that fall inside
            // an address.
            pattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(content);
            while (matcher.find()) {
                final String url = matcher.group();
                MSRange range = new MSRange(matcher.start(), matcher.end());
                emailRanges.add(range);
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url, null));
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Add link onclick
            pattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(content);
            while (matcher.find()) {
                final String url = matcher.group();
                MSRange range = new MSRange(matcher.start(), matcher.end());
                // A URL match that overlaps any email match is left as plain text, so part of an
                // address does not become a web link.
                boolean isOverlapping = false;
                for (MSRange emailRange : emailRanges) {
                    if (emailRange.intersects(range)) {
                        isOverlapping = true;
                        break;
                    }
                }
                if (!isOverlapping) {
                    content.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), TutorialActivity.class);
                            if (url.toLowerCase().startsWith("http")) {
                                intent.putExtra("url", url);
                            } else {
                                intent.putExtra("url", "http://" + url);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            commentTv.setText(content);
            commentTv.setMovementMethod(LinkMovementMethod.getInstance());
            // The line limit comes from the post. The check is posted so it runs after the text
            // view has laid out the new text.
            commentTv.setMaxLines(share.getMaxCommentLines());
            commentTv.post(new Runnable() {
                @Override
                public void run() {
                    if (commentTv.getLineCount() > commentTv.getMaxLines()) {
                        readMoreTv.setVisibility(View.VISIBLE);
                    } else {
                        readMoreTv.setVisibility(View.GONE);
                    }
                }
            });

            // Non-panorama posts hide the panorama views and pause this row's VR library.
            if (!share.isPano()) {
                panoCt.setVisibility(View.GONE);
                panoIv.setVisibility(View.GONE);
                mVrLibrary.onPause(getActivity());
            }
            panoVideoPlayerIv.setVisibility(View.GONE);
            if (share.getPhotos().size() != 0) {
                if (share.isPano()) {
                    mainIv.setVisibility(View.GONE);
                    mainIvCt.setVisibility(View.GONE);
                    panoCt.setVisibility(View.VISIBLE);
                    panoIv.setVisibility(View.VISIBLE);
                    panoClickOverlay.setBackgroundColor(Color.BLACK);
                    panoProgressIv.setVisibility(View.VISIBLE);
                    panoWatermarkIv.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(R.drawable.pano_processing).into(panoProgressIv);

                    // Loads the panorama photo into the VR texture. A target marked canceled
                    // ignores its bitmap, so a row rebound to another post drops the old result.
                    // If the texture callback has not arrived yet, one retry runs 500 ms later; if
                    // it is still null then, the bitmap is not shown.
                    CancelableTarget target1 = new CancelableTarget() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (canceled)
                                return;
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                mVrLibrary.onResume(activity);
                                if (callback != null) {
                                    panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                    panoIv.setVisibility(View.VISIBLE);
                                    callback.texture(bitmap);
                                    panoProgressIv.setVisibility(View.GONE);
                                    panoWatermarkIv.setVisibility(View.VISIBLE);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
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
                    // Cancels earlier loads for this row before starting a new one.
                    if (target != null) {
                        target.canceled = true;
                    }
                    if (asyncTask != null) {
                        asyncTask.cancel(true);
                    }
                    // Kept in a field because Picasso keeps only weak references to targets.
                    target = target1;
                    Picasso.with(getActivity()).load(share.getPhotos().get(0)).into(target1);
                    panoIv.onResume();
                    panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", true);
                                intent.putExtra("url", share.getPhotos().get(0));
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // A photo post with no video closes the panorama views and pauses the renderer
                    // here.
                    if (share.getVideo().equals("")) {
                        panoCt.setVisibility(View.GONE);
                        panoIv.setVisibility(View.GONE);
                        mVrLibrary.onPause(getActivity());
                    }
                    mainIvCt.setVisibility(View.VISIBLE);
                    mainIv.setVisibility(View.VISIBLE);
                    mainIv.setPhotos(share);
                }
            } else {
                mainIv.setVisibility(View.GONE);
                mainIvCt.setVisibility(View.GONE);
                if (share.getVideo().equals("")) {
                    panoCt.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                    mVrLibrary.onPause(getActivity());
                }
            }

            // No video stops inline playback. A panorama video goes to PanoLoaderAsyncTask, and a
            // normal video plays inline, muted.
            if (share.getVideo().equals("")) {
                stopVideo();
                if (!share.isPano()) {
                    panoCt.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                    mVrLibrary.onPause(getActivity());
                }
            } else {
                if (share.isPano()) {
                    stopVideo();
                    panoVideoPlayerIv.setVisibility(View.VISIBLE);
                    panoIv.setVisibility(View.VISIBLE);
                    panoCt.setVisibility(View.VISIBLE);
                    panoClickOverlay.setBackgroundColor(Color.BLACK);
                    panoProgressIv.setVisibility(View.VISIBLE);
                    panoWatermarkIv.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(R.drawable.pano_processing).into(panoProgressIv);

                    if (target != null) {
                        target.canceled = true;
                    }
                    if (asyncTask != null) {
                        asyncTask.cancel(true);
                    }

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The param object is handed to the task. If the texture callback was
                        // still null, the delayed runnable copies it in when it arrives within 500
                        // ms.
                        final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                        param.activity = activity;
                        param.library = mVrLibrary;
                        param.callback = callback;
                        param.clickOverlay = panoClickOverlay;
                        param.panoIv = panoIv;
                        param.share = share;
                        param.progressIv = panoProgressIv;
                        param.watermarkIv = panoWatermarkIv;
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
                        // Stored so that a later rebind can cancel it.
                        asyncTask = task;
                    }
                    panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", false);
                                intent.putExtra("url", share.getVideo());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    HttpProxyCacheServer proxy = Application.getProxy();
                    Uri uri = videoV.getVideoUri();
                    videoV.setVisibility(View.VISIBLE);
                    // setVideo runs only when the view is not already on this video's proxy URL.
                    // Otherwise the current video resumes, muted.
                    if (uri == null || !uri.equals(Uri.parse(proxy.getProxyUrl(share.getVideo())))) {
                        setVideo(share.getVideo());
                        videoV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (share.getShareId() == -1)
                                    return;
                                Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                                intent.putExtra("link", share.getVideo());
                                intent.putExtra("position", videoV.getCurrentPosition());
                                startActivity(intent);
                            }
                        });
                    } else {
                        videoV.setVolume(0);
                        videoV.start();
                        videoPlayIv.setVisibility(View.GONE);
                    }
                }
            }

            // Clearing youtubeRequest stops any pending setYoutubeId retry for the previous post.
            if (share.getYoutubeId().equals("")) {
                youtubeCt.setVisibility(View.GONE);
                youtubeRequest = null;
            } else {
                youtubeCt.setVisibility(View.VISIBLE);
                setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
            }

            if (share.isUserLikedPost()) {
                likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
            } else {
                likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
            }
            // Zero counts show the button labels instead of a number.
            if (share.getLikeCount() == 0) {
                likedBt.setText("LIKED");
            } else {
                likedBt.setText("" + share.getLikeCount());
            }
            if (share.getReviewCount() == 0) {
                commentBt.setText("COMMENT");
            } else {
                commentBt.setText("" + share.getReviewCount());
            }
        }

        /**
         * Vibrates for 50 ms, then likes or unlikes depending on the current state. The LIKE or
         * UNLIKE result changes the share's flag and count by one and refreshes the list.
         */
        @OnClick(R.id.csp_like_button)
        void onLikeClick() {
            Vibrator v = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("share_post_id", String.valueOf(share.getShareId()));
            String url;
            if (share.isUserLikedPost()) {
                url = "https://api-balancer.example:5000/set_share_unlike";
            } else {
                url = "https://api-balancer.example:5000/set_share_like";
            }
            client.get(url, params, new MeResponseHandler(share));
        }

        /**
         * Opens the likers list keyed by share_post_id.
         */
        @OnClick(R.id.csp_liked_button)
        void onLikedClick() {
            if (boolMusicPlaying) {
                stopPlayingAudio();
            }
            Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
            intent.putExtra("postId", share.getShareId());
            intent.putExtra("key", "share_post_id");
            startActivity(intent);
        }

        /**
         * A post that is neither public nor in a class the user has joined shows an alert instead
         * of opening. Opening from MeActivity adds the home extra.
         */
        @OnClick({R.id.csp_comment_button, R.id.csp_post_type_textview})
        void onCommentClick() {
            if (!share.isJoinedToClass(getActivity()) && !share.isPublic()) {
                Utils.createAlert(getActivity(), "This post is only for class members. If you want to see this post more, please join this class.");
            } else {
                if (boolMusicPlaying) {
                    stopPlayingAudio();
                }
                Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                intent.putExtra("share", share);
                if (getActivity().getClass() == MeActivity.class) {
                    intent.putExtra("home", true);
                }
                startActivity(intent);
            }
        }

        /**
         * Post bound to this row. setShare replaces it on each rebind.
         */
        private Share share;

        /**
         * Builds an action sheet whose buttons depend on ownership. Owners get save or unsave,
         * Edit, Delete and Share; others get Send Message, follow or unfollow, save or unsave,
         * Share and Report. The click listener looks up each title by index in the same list, so
         * titles and button order cannot drift apart.
         */
        @OnClick(R.id.csp_more_button)
        void onMoreClick() {
            // Copies the row's post to the fragment, where the overflow menus read it.
            NewMeFragment.this.share = share;

            final OTGActionSheet.Builder sheetBuilder = OTGActionSheet.createBuilder(getActivity(),
                    getActivity().getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setCancelableOnTouchOutside(true);

            ArrayList<String> titlesList;
            if (share.getUserId() == new UserPref(getActivity()).getUserId()) {
                titlesList = new ArrayList<String>(Arrays.asList(share.isUserAddedNotebook() ? "UnSave Post" : "Save Post", "Edit", "Delete", "Share This Post"));
            } else {
                titlesList = new ArrayList<>(Arrays.asList("Send Message", share.isFollowing() ? "Unfollow" : "Follow",
                        share.isUserAddedNotebook() ? "UnSave Post" : "Save Post", "Share This Post", "Report"));
            }
            // A post with content in exactly one class that is in the local class cache also gets
            // 'Send To Study Notes', placed first.
            if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {
                OTGClass otgClass = share.getClasses().get(0);
                ClassCacheManager cacheManager = new ClassCacheManager(getActivity());
                ArrayList<OTGClass> cachedClasses = cacheManager.getallCachedClasses();
                if (cachedClasses.contains(otgClass))
                    titlesList.add(0, "Send To Study Notes");
            }
            final ArrayList<String> titles = titlesList;
            sheetBuilder.setOtherButtonTitles(titles.toArray(new String[0]))
                    .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                        @Override
                        public void decorateTextView(Button textView, String title, int index) {
                            if (title.equals("Delete")) {
                                textView.setTextColor(Color.RED);
                            } else if (title.equals("Share This Post") || title.equals("Send Message")) {
                                textView.setTextColor(Color.BLACK);
                            }
                        }
                    }).setListener(new OTGActionSheetListener() {
                @Override
                public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
                    String title = titles.get(index);
                    if (title.equals("Send To Study Notes")) {
                        StudyNote.createNote(getActivity(), share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                            @Override
                            public void onDone(boolean isSentSuccessfully, boolean error) {
                                if (error) {
                                    ((BaseActivity) getActivity()).showNetworkError();
                                } else {
                                    ((BaseActivity) getActivity()).hideNetworkError();
                                    if (isSentSuccessfully) {
                                        Toast.makeText(getActivity(), "Successfully Sent", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else if (title.equals("Edit")) {
                        if (boolMusicPlaying) {
                            stopPlayingAudio();
                        }
                        Intent intent2 = new Intent(getActivity(), ShareAddDetailActivity.class);
                        intent2.putExtra("type", Constants.ShareAddType.EDIT);
                        intent2.putExtra("share", share);
                        intent2.putExtra("PostType", share.getPostType());
                        startActivity(intent2);
                    } else if (title.equals("Delete")) {
                        View dialogView = Utils.createInfoDialog(getActivity(),
                                getResources().getString(R.string.sure));
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setView(dialogView);
                        final android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                        Button deleteButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                share.delete(getActivity(), new Share.ShareProcessListener() {
                                    @Override
                                    public void onDone(boolean isDeletedSuccessfully, boolean error) {
                                        if (error) {
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        } else {
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                            if (isDeletedSuccessfully) {
                                                // Reloads from scratch, asking for as many posts as
                                                // were listed.
                                                loadShares(0, mAdapter.getItems().size());
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        Button button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                        share.toggleSave(getActivity(), new Share.ShareProcessListener() {
                            @Override
                            public void onDone(boolean success, boolean error) {
                                if (error) {
                                    ((BaseActivity) getActivity()).showNetworkError();
                                } else {
                                    ((BaseActivity) getActivity()).hideNetworkError();
                                    // Only the Saved tab needs a reload after saving or unsaving.
                                    if (postType == Constants.MeTabPostType.SAVED) {
                                        loadSaved();
                                    }
                                }
                            }
                        });
                    } else if (title.equals("Report")) {
                        share.report(getActivity(), new Share.ShareProcessListener() {
                            @Override
                            public void onDone(boolean success, boolean networkError) {
                                if (networkError) {
                                    ((BaseActivity) getActivity()).showNetworkError();
                                    return;
                                }
                                ((BaseActivity) getActivity()).hideNetworkError();
                                if (!success)
                                    return;
                                View dialogView = Utils.createInfoDialog(getActivity(),
                                        getResources().getString(R.string.report_success));
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                builder.setView(dialogView);
                                final android.app.AlertDialog dialog = builder.create();
                                dialog.show();
                                Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    } else if (title.equals("Send Message")) {
                        if (NewMeFragment.this.boolMusicPlaying) {
                            NewMeFragment.this.stopPlayingAudio();
                        }
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra("user_id", share.getUserId());
                        intent.putExtra("name", share.getUsername());
                        startActivity(intent);
                    } else if (title.equals("Follow") || title.equals("Unfollow")) {
                        // When the post's author is this profile's owner, the header button path
                        // is used so its label stays in sync. Otherwise the Share toggles its own
                        // follow state.
                        if (userId == share.getUserId()) {
                            follow(actionTv);
                        } else {
                            share.toggleFollow(getActivity(), new Share.ShareProcessListener() {
                                @Override
                                public void onDone(boolean success, boolean error) {
                                    if (error) {
                                        ((BaseActivity) getActivity()).showNetworkError();
                                    } else {
                                        ((BaseActivity) getActivity()).hideNetworkError();
                                    }
                                }
                            });
                        }
                    } else if (title.equals("Share This Post")) {
                        // Re-sharing opens the composer in add mode with this post attached, as an
                        // expression post.
                        Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                        intent.putExtra("sharingShare", share);
                        intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                        intent.putExtra("type", Constants.ShareAddType.ADD);
                        startActivity(intent);
                    }
                }
            }).show();
        }

        /**
         * Sends the post's title and translation to the sentence screen, or the comment when there
         * is no title.
         */
        @OnClick(R.id.csp_overflow_button)
        void onAddMySentenceClick() {
            if (boolMusicPlaying) {
                stopPlayingAudio();
            }
            Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
            if (share.getTitle().equals("")) {
                intent.putExtra("original", share.getComment());
            } else {
                intent.putExtra("original", share.getTitle());
                intent.putExtra("translated", share.getTranslatedTitle());
            }
            startActivity(intent);
        }

        /**
         * Set by the player's onReady callback. setYoutubeId waits until it is true.
         */
        private boolean isYoutubePlayerReady = false;
        /**
         * Token of the latest setYoutubeId call. A retry continues only while its token is still
         * the current one.
         */
        private Object youtubeRequest;
        WeakReference<FragmentActivity> activityRef = new WeakReference<>(getActivity());

        /**
         * Cues the video at the stored time and loads its title once the player is ready. Each
         * call stores a fresh token, so when the row is rebound to another video or to none, the
         * older retry chain sees a different token and stops. The weak reference lets a dropped
         * holder end its chain.
         */
        public void setYoutubeId(final String youtubeId, final float time) {
            final WeakReference<SharePostView> weakThis = new WeakReference<>(this);
            final Object request = new Object();
            youtubeRequest = request;
            // retry until the player is ready
            if (isYoutubePlayerReady) {
                youTubePlayer.cueVideo(youtubeId, time);
                new YoutubeTitleRetriever(getActivity()).getYoutubeTitle(youtubeId, new YoutubeTitleRetriever.YoutubeTitleLoadListener() {
                    @Override
                    public void titleLoaded(String title) {
                        weakThis.get().youTubePlayerView.getPlayerUIController().setVideoTitle(title);
                    }
                });
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharePostView view = weakThis.get();
                        if (view != null && view.youtubeRequest == request) {
                            view.setYoutubeId(youtubeId, time);
                        }
                    }
                }, 500);
            }
        }

        /**
         * Opens the full player for this post and expects its playback time back. The player and
         * the skip flag are set first, so onResume keeps the list and onActivityResult can re-cue
         * this player.
         */
        @OnClick(R.id.csp_youtube_overlay)
        void onYoutubeOverlayClick() {
            recentlyPlayedYoutubePlayer = youTubePlayer;
            disappearingForPhoto = true;
            Intent intent = new Intent(activityRef.get(), YoutubePlayerActivity.class);
            intent.putExtra("share", share);
            startActivityForResult(intent, INTENT_YOUTUBE_PLAYER);
        }
    }

    /**
     * Marks every '#word' run in the sequence as a tag-coloured link to tag search, so '#travel'
     * searches 'travel'. Offsets come from sequence and are applied to content, so both must hold
     * the same text. A span that fails is logged to Crashlytics and skipped.
     */
    private void stringToHashtag(CharSequence sequence, SpannableString content) {
        Pattern pattern1 = Pattern.compile("#\\w+");
        Matcher matcher1 = pattern1.matcher(sequence);
        while (matcher1.find()) {
            int start = matcher1.start();
            int end = matcher1.end();
            final String group = matcher1.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showTags(group);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            try {
                content.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
        }
    }

    /**
     * Wraps the post text in spans: hashtags; a link over the notebook-sentence block when the
     * post has a title; and, for study-flow comment posts, bold text plus a link to the flow.
     */
    private SpannableString stringToSpannable(CharSequence sequence, final Share share) {
        SpannableString content = new SpannableString(sequence);
        stringToHashtag(sequence, content);

        if (!share.getTitle().equals("")) {
            // The sentence span runs from 'NOTEBOOK SENTENCE\n' (18 characters) over the title
            // and, if present, the translation plus one separator. Title 'Hello' with translation
            // 'Hola' ends 28 characters after the start. If the marker is absent, the start is -1
            // and setSpan throws, which the catch logs.
            int start2 = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int end2 = start2 + "NOTEBOOK SENTENCE\n".length() + share.getTitle().length();
            if (!share.getTranslatedTitle().equals("")) {
                end2 += share.getTranslatedTitle().length() + 1;
            }
            try {
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                        if (share.getTitle().equals("")) {
                            intent.putExtra("original", share.getComment());
                        } else {
                            intent.putExtra("original", share.getTitle());
                            intent.putExtra("translated", share.getTranslatedTitle());
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start2, end2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
        }

        // Applies only to posts with a study-flow comment id whose text contains 'StudyFlow'. The
        // first occurrence of the author name and of 'StudyFlow' are bolded, and the latter links
        // to the flow.
        if (share.getSharedFlowCommentId() != 0 && sequence.toString().contains("StudyFlow")) {
            int start = sequence.toString().indexOf(share.getUsername());
            if (start >= 0)
                content.setSpan(new StyleSpan(Typeface.BOLD), start,
                        start + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = sequence.toString().indexOf("StudyFlow");
            if (start >= 0) {
                content.setSpan(new StyleSpan(Typeface.BOLD), start,
                        start + "StudyFlow".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int finalStart = start;
                final int flowId = share.getSharedFlowCommentId();
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(getActivity());
                        client.get(getActivity(), "https://api-balancer.example:5000/study_flow/" + flowId, params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                                BaseActivity activity = ((BaseActivity) (getActivity()));
                                if (activity != null) {
                                    activity.showNetworkError();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                BaseActivity activity = ((BaseActivity) (getActivity()));
                                if (activity != null) {
                                    activity.hideNetworkError();
                                }
                                // A non-success code means the flow is gone, which is reported
                                // with an alert.
                                if (JsonUtils.getResultCode(response)[1].equals("00")) {
                                    JSONObject jsonObject = JsonUtils.getJsonObject(response, "data");
                                    Studyflow flow = new Studyflow(jsonObject);
                                    Intent intent;
                                    if (flow.isAdded() || flow.isMyFlow(getActivity()) || flow.isSharedToMe(getActivity())) {
                                        intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                    } else {
                                        intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                    }
                                    intent.putExtra("flow", flow);
                                    startActivity(intent);
                                } else {
                                    if (activity != null) {
                                        Utils.createAlert(getActivity(), "Oops, the post was removed.");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, finalStart + "StudyFlow".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 9 is the length of 'StudyFlow'.
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), start, start + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Bolds from just after the first comma up to the first newline, or to the end when
            // there is no newline. Without a comma, indexOf returns -1, so bolding starts at 0.
            if (sequence.toString().contains("\n")) {
                start = sequence.toString().indexOf(",") + 1;
                int end = sequence.toString().indexOf("\n");
                content.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                start = sequence.toString().indexOf(",") + 1;
                content.setSpan(new StyleSpan(Typeface.BOLD), start, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 'Only the sharer, ' is 17 characters long; the name right after it is bolded.
            if (sequence.toString().contains("Only the sharer, " + share.getUsername())) {
                start = sequence.toString().indexOf("Only the sharer, " + share.getUsername()) + "Only the sharer, ".length();
                content.setSpan(new StyleSpan(Typeface.BOLD), start,
                        start + share.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return content;
    }

    /**
     * Ignores empty text and text that does not start with '#'. Every '#' is removed, so '#travel'
     * searches 'travel'.
     */
    private void showTags(String hashTag) {
        if (hashTag.equals("") || !hashTag.startsWith("#")) return;

        hashTag = hashTag.replace("#", "");
        Intent intent = new Intent(getActivity(), TagSearchActivity.class);
        intent.putExtra("tag", hashTag);
        startActivity(intent);
    }

    /**
     * Holder for the tab bar row. Each tab sets postType, refreshes the adapter so the tab colours
     * change at once, and then starts that tab's first load.
     */
    class TypeView {
        @Bind(R.id.cmts_lecture_container)
        LinearLayout lectureContainer;

        @Bind(R.id.cmts_share_container)
        LinearLayout shareContainer;

        @Bind(R.id.cmts_saved_container)
        LinearLayout savedContainer;

        @Bind(R.id.cmts_lecture_textview)
        TextView lectureTv;

        @Bind(R.id.cmts_lecture_bottom_bar)
        View lectureBottomBar;

        @Bind(R.id.cmts_share_textview)
        TextView shareTv;

        @Bind(R.id.cmts_share_bottom_bar)
        View shareBottomBar;

        @Bind(R.id.cmts_saved_textview)
        TextView savedTv;

        @Bind(R.id.cmts_saved_bottom_bar)
        View savedBottomBar;

        public TypeView(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.cmts_lecture_container)
        void showLecture() {
            postType = Constants.MeTabPostType.LECTURE;
            mAdapter.notifyDataSetChanged();
            loadLectures(0);
        }

        @OnClick(R.id.cmts_share_container)
        void showShare() {
            postType = Constants.MeTabPostType.SHARE;
            mAdapter.notifyDataSetChanged();
            loadShares(0, 0);
        }

        @OnClick(R.id.cmts_saved_container)
        void showSaved() {
            postType = Constants.MeTabPostType.SAVED;
            mAdapter.notifyDataSetChanged();
            loadSaved();
        }
    }

    /**
     * The tapped flat position is mapped to a section and row. Only rows of section 5 open a
     * lecture, and only while the Lecture tab is selected.
     */
    class OnLectureItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            int[] index = mAdapter.positionToIndex(position);
            if (index[0] == 5 && postType == Constants.MeTabPostType.LECTURE) {
                Lecture lecture = (Lecture) mAdapter.getItem(index[0], index[1]);
                Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                intent.putExtra("lecture", lecture);
                startActivity(intent);
            }
        }
    }

    /**
     * Reply handler for profile, list and post actions. resultCode[0] names the request and
     * resultCode[1] its status; nothing is applied unless the status is SUCCESS. share carries the
     * post an action targets, and refresh tells list replies to clear the list first.
     */
    class MeResponseHandler extends JsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String GET_SHARE = "17";
        private static final String GET_LECTURE = "21";
        private static final String GET_USER_SHARE = "11";
        private static final String UPDATE_PROFILE = "05";
        private static final String GET_USER_INFO = "34";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String DELETE = "03";
        private static final String REPORT = "14";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        private static final String LOGOUT = "98";

        private Share share;
        private boolean refresh;

        public MeResponseHandler() {
            super();
        }

        public MeResponseHandler(Share share) {
            super();
            this.share = share;
        }

        public MeResponseHandler(boolean refresh) {
            super();
            this.refresh = refresh;
        }

        /**
         * Any failure shows the network error and unblocks follow taps; the list is left
         * unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if (errorResponse != null)
                Log.e(TAG, errorResponse.toString());

            BaseActivity activity = ((BaseActivity) getActivity());
            if (activity != null) {
                activity.showNetworkError();
            }
            followingInProgress = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            BaseActivity activity = ((BaseActivity) getActivity());
            if (activity != null) {
                activity.hideNetworkError();
            }

            String[] resultCode = JsonUtils.getResultCode(response);

            // Cleared on every successful reply, including replies that are not follow results.
            followingInProgress = false;
            if (resultCode[1].equals(SUCCESS)) {
                // Appends posts, skipping entries whose post_type is 2, then decides whether the
                // list really changed. Playing audio is stopped only when it did.
                if (resultCode[0].equals(GET_SHARE)) {
                    if (refresh) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    if (data.length() == 0) {
                        allLoaded = true;
                    }
                    // Snapshot taken after the optional clear and before appending.
                    ArrayList<Object> items = new ArrayList<>(mAdapter.getItems());
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(data, index);
                        int postType = JsonUtils.getJSONInt(jsonObject, "post_type");
                        if (postType != 2) {
                            Share share = new Share(jsonObject);
                            mAdapter.addItem(share);
                        }
                    }

                    // The list counts as unchanged only when it already showed shares, has the
                    // same size, and every entry is equal and exactly equal to the one before it.
                    boolean hasChanged = true;
                    if (showingType != null && showingType.equals(Constants.MeTabPostType.SHARE)) {
                        if (items.size() == mAdapter.getItems().size()) {
                            hasChanged = false;
                            for (int index = 0; index < items.size(); index++) {
                                Object oldItem = items.get(index);
                                Object newItem = mAdapter.getItems().get(index);
                                if (!oldItem.equals(newItem)) {
                                    hasChanged = true;
                                } else if (oldItem.getClass() == Share.class) {
                                    hasChanged = !((Share) oldItem).exactlyEquals((Share) newItem);
                                }
                                if (hasChanged)
                                    break;
                            }
                        }
                    } else {
                        showingType = Constants.MeTabPostType.SHARE;
                    }
                    if (hasChanged && boolMusicPlaying) {
                        stopPlayingAudio();
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(GET_USER_SHARE)) {
                    // A refresh keeps the upload placeholder at the top. The server copy of a post
                    // being edited is skipped so only the placeholder shows; while post 42 is
                    // being edited, the reply's post 42 is dropped.
                    if (refresh) {
                        mAdapter.clear();
                        if (uploadingShare != null) {
                            mAdapter.addItem(uploadingShare);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    if (data.length() == 0) {
                        allLoaded = true;
                    }

                    int editingShareId = 0;
                    if (uploadingShare != null) {
                        editingShareId = uploadingShare.getEdittingShareId();
                    }
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(data, index);
                        Share share = new Share(jsonObject);
                        if (editingShareId == 0 || share.getShareId() != editingShareId) {
                            mAdapter.addItem(share);
                        }
                    }

                    // showingType becomes SAVED here. identifierForIndex treats SAVED like SHARE,
                    // since only LECTURE selects the lecture layout.
                    showingType = Constants.MeTabPostType.SAVED;
                    mAdapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        try {
                            // The casts are wrapped because user may be null or lack a key; on
                            // failure, noPosts keeps its old value.
                            noPosts = mAdapter.getItems().size() == 0 &&
                                    ((int) user.get("is_instructor")) == 0 &&
                                    ((int) user.get("user_id")) != new UserPref(getActivity()).getUserId();
                            noPosts = mAdapter.getItems().size() == 0 &&
                                    ((int) user.get("is_instructor")) == 0 &&
                                    ((int) user.get("user_id")) != new UserPref(getActivity()).getUserId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode[0].equals(GET_LECTURE)) {
                    // Lectures are appended after the optional clear. An empty page ends paging.
                    if (refresh) {
                        mAdapter.clear();
                    }
                    JSONArray data = JsonUtils.getJSONArray(response, "data");
                    if (data.length() == 0) {
                        allLoaded = true;
                    }
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(data, index);
                        Lecture lecture = new Lecture(jsonObject);
                        mAdapter.addItem(lecture);
                    }
                    showingType = Constants.MeTabPostType.LECTURE;
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(GET_USER_INFO)) {
                    // Stores the profile. For the logged-in user's own page it also caches points,
                    // post count and name in preferences, and it passes the name to the host
                    // activity.
                    if (getActivity() == null) return;
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    user = JsonUtils.jsonToMap(data);
                    // if this page shows the logged-in user
                    UserPref pref = new UserPref(getActivity());
                    if (pref.getUserId() == userId) {
                        pref.setActivityPoints((Integer) (user.get("activity_points")));
                        pref.setTotalPosts((Integer) user.get("total_posts"));
                        pref.setUserName((String) user.get("name"));
                    }
                    if (activity instanceof MeActivity) {
                        ((MeActivity) activity).setUserName((String) user.get("name"));
                    } else if (activity instanceof TabActivity) {
                        ((TabActivity) activity).setUserName((String) user.get("name"));
                    }

                    // Then reloads the list. An empty list starts on the Share tab; otherwise the
                    // current tab reloads, with Share asking for as many posts as are listed.
                    if (mAdapter.getItems().size() == 0) {
                        postType = Constants.MeTabPostType.SHARE;
                        loadShares(0, 0);
                    } else if (postType == Constants.MeTabPostType.LECTURE) {
                        loadLectures(0);
                    } else if (postType == Constants.MeTabPostType.SHARE) {
                        loadShares(0, mAdapter.getItems().size());
                    } else {
                        loadSaved();
                    }
                } else if (resultCode[0].equals(FOLLOW)) {
                    // On another user's page the profile reloads to update its counts and button.
                    // On the owner's page, a follow started from a post marks that post.
                    if (getActivity() == null) return;
                    if (userId != new UserPref(getActivity()).getUserId()) {
                        loadInfo();
                    } else if (share != null) {
                        share.setFollowing(true);
                    } else {
                        loadInfo();
                    }
                } else if (resultCode[0].equals(UNFOLLOW)) {
                    if (getActivity() == null) return;
                    if (userId != new UserPref(getActivity()).getUserId()) {
                        loadInfo();
                    } else if (share != null) {
                        share.setFollowing(false);
                    } else {
                        loadInfo();
                    }
                } else if (resultCode[0].equals(LIKE)) {
                    // share must be the one passed to the constructor; these branches do not check
                    // it for null.
                    share.setUserLikedPost(true);
                    share.setLikeCount(share.getLikeCount() + 1);
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(UNLIKE)) {
                    share.setUserLikedPost(false);
                    share.setLikeCount(share.getLikeCount() - 1);
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(DELETE)) {
                    // Clears the list and reloads, asking for the adapter's previous count in one
                    // request.
                    int count = mAdapter.getCount();
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    loadShares(0, count);
                } else if (resultCode[0].equals(REPORT)) {
                    // Shows the report confirmation with a single ok button.
                    View dialogView = Utils.createInfoDialog(getActivity(),
                            getResources().getString(R.string.report_success));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else if (resultCode[0].equals(SETNOTEBOOK)) {
                    share.setUserAddedNotebook(true);
                } else if (resultCode[0].equals(UNSETNOTEBOOK)) {
                    share.setUserAddedNotebook(false);
                }
            }
        }
    }

    /**
     * Holder for a class cell. A null class shows a 'Create a Class' cell that opens class
     * creation; otherwise a tap opens the class page.
     */
    public class ClassHolder extends RecyclerView.ViewHolder {
        private OTGClass otgClass;

        @Bind(R.id.ccl_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.ccl_name_textview)
        TextView nameTv;

        public ClassHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.ccl_container)
        void onClassChoose() {
            if (otgClass == null) {
                Intent intent = new Intent(getActivity(), PreClassCreationActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                intent.putExtra("class", otgClass);
                startActivity(intent);
            }
        }

        private void setClass(OTGClass otgClass) {
            this.otgClass = otgClass;
            if (otgClass != null) {
                Picasso.with(getActivity()).load(otgClass.getProfileImageDir()).fit().centerCrop()
                        .transform(new RoundedCornerTransform()).into(profileIv);
                nameTv.setText(otgClass.getName());
            } else {
                Picasso.with(getActivity()).load(R.mipmap.ic_add_class).into(profileIv);
                nameTv.setText("Create a Class");
            }
        }
    }

    /**
     * Sections: 0 header, 1 class list title, 2 class cells, 3 class strip, 4 tab bar, 5 posts or
     * lectures from items, and 6 the NoPost row when noPosts is set. Sections 1 and 2 report no
     * rows, and the tab bar has a row only on the owner's profile.
     */
    class MeAdapter extends SectionedAdapter {
        ArrayList<Object> items;

        public MeAdapter() {
            super(getActivity());
            items = new ArrayList<>();
            registerLayoutIdentifier("Info", R.layout.container_user_info);
            registerLayoutIdentifier("Share", R.layout.container_share_post);
            registerLayoutIdentifier("Lecture", R.layout.container_lecture);
            registerLayoutIdentifier("Type", R.layout.container_me_type_selector);
            registerLayoutIdentifier("NoPost", R.layout.container_no_post);
            registerLayoutIdentifier("Class", R.layout.container_class_list);
            registerLayoutIdentifier("ShowAllClasses", R.layout.container_show_all_classes);
            registerLayoutIdentifier("ClassListTitle", R.layout.container_list_header);
        }

        @Override
        public int getNumSections() {
            // Six fixed sections, plus the NoPost section when noPosts is true.
            int count = 6;
            if (noPosts)
                count += 1;
            return count;
        }

        @Override
        public int getNumRows(int section) {
            if (section == 0)
                return 1;
            else if (section == 3)
                return 1; // "show Classes"
            else if (section == 1)
                return 0; // "class list" title
            else if (section == 2)
                return 0; // each class
            else if (section == 4)
                return (new UserPref(getActivity()).getUserId() == userId) ? 1 : 0; // Type (Lecture/Share/Saved)
            else if (section == 6)
                return (noPosts ? 1 : 0);
            // Section 5 rows are the items list.
            return items.size();
        }

        @Override
        public Object getItem(int section, int row) {
            // Only section 5 has items; other sections return null.
            if (section == 5) {
                return items.get(row);
            }
            return null;
        }

        @Override
        public String identifierForIndex(int section, int row) {
            if (section == 0)
                return "Info";
            else if (section == 3)
                return "ShowAllClasses";
            else if (section == 1)
                return "ClassListTitle";
            else if (section == 2)
                return "Class";
            else if (section == 4)
                return "Type";
            else if (section == 6)
                return "NoPost";
            // The row layout follows showingType, the kind of data loaded, not the tab just
            // tapped. Rows therefore keep a layout matching their objects until the new reply
            // arrives.
            if (showingType == Constants.MeTabPostType.LECTURE)
                return "Lecture";
            return "Share";
        }

        /**
         * Puts the placeholder first unless it is already present. When it stands for an edit of
         * an existing post, the first item with that id is removed, so edited post 42 is not shown
         * twice. The loop breaks right after the removal, which keeps the for-each iteration
         * valid.
         */
        public void insertUploading(Share share) {
            if (!items.contains(share)) {
                items.add(0, share);
                if (share.getShareId() == -1) {
                    int editingId = share.getEdittingShareId();
                    if (editingId != 0) {
                        for (Object object : items) {
                            if (object.getClass() == Share.class) {
                                Share currentShare = (Share) object;
                                if (currentShare.getShareId() == editingId) {
                                    items.remove(currentShare);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Removes by reference to the fragment's uploadingShare, so it must run before that field
         * is cleared.
         */
        public void removeUploading() {
            items.remove(uploadingShare);
        }

        public void addItem(Object object) {
            items.add(object);
        }

        public int getIndex(Share group) {
            return items.indexOf(group);
        }

        public ArrayList getItems() {
            return items;
        }

        public void clear() {
            items.clear();
        }

        /**
         * Binds one row. Holders are cached in view tags so ButterKnife binding and view setup run
         * once per recycled view.
         */
        @Override
        public View getView(int section, int row, View view) {
            if (section == 0) {
                final UserInfoView holder;
                if (view.getTag() == null) {
                    holder = new UserInfoView(view);
                    view.setTag(holder);
                } else {
                    holder = (UserInfoView) view.getTag();
                }
                if (user != null)
                    holder.setUser(user);
            } else if (section == 4) {
                final TypeView holder;
                if (view.getTag() == null) {
                    holder = new TypeView(view);
                    view.setTag(holder);
                } else {
                    holder = (TypeView) view.getTag();
                }
                if (postType == Constants.MeTabPostType.LECTURE) {
                    holder.lectureTv.setTextColor(getResources().getColor(R.color.info_blue));
                    holder.lectureBottomBar.setBackgroundColor(getResources().getColor(R.color.info_blue));
                    holder.shareTv.setTextColor(Color.BLACK);
                    holder.shareBottomBar.setBackgroundColor(Color.BLACK);
                    holder.savedTv.setTextColor(Color.BLACK);
                    holder.savedBottomBar.setBackgroundColor(Color.BLACK);
                } else if (postType == Constants.MeTabPostType.SHARE) {
                    holder.lectureTv.setTextColor(Color.BLACK);
                    holder.lectureBottomBar.setBackgroundColor(Color.BLACK);
                    holder.shareTv.setTextColor(getResources().getColor(R.color.info_blue));
                    holder.shareBottomBar.setBackgroundColor(getResources().getColor(R.color.info_blue));
                    holder.savedTv.setTextColor(Color.BLACK);
                    holder.savedBottomBar.setBackgroundColor(Color.BLACK);
                } else {
                    holder.lectureTv.setTextColor(Color.BLACK);
                    holder.lectureBottomBar.setBackgroundColor(Color.BLACK);
                    holder.shareTv.setTextColor(Color.BLACK);
                    holder.shareBottomBar.setBackgroundColor(Color.BLACK);
                    holder.savedTv.setTextColor(getResources().getColor(R.color.info_blue));
                    holder.savedBottomBar.setBackgroundColor(getResources().getColor(R.color.info_blue));
                }
                // The lecture tab is hidden in every case. Saved is hidden on other users'
                // profiles, and Share is hidden on other users' profiles when that user is not an
                // instructor.
                holder.lectureContainer.setVisibility(View.GONE);
                if (user != null) {
                    if ((int) user.get("is_instructor") == 0) {
                        holder.lectureContainer.setVisibility(View.GONE);
                    }
                    if ((int) user.get("user_id") != new UserPref(getActivity()).getUserId()) {
                        holder.savedContainer.setVisibility(View.GONE);
                    }
                    if ((int) user.get("user_id") != new UserPref(getActivity()).getUserId() &&
                            (int) user.get("is_instructor") == 0) {
                        holder.shareContainer.setVisibility(View.GONE);
                    }
                }
            } else if (section == 2) {
                final ClassHolder holder;
                if (view.getTag() == null) {
                    holder = new ClassHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ClassHolder) view.getTag();
                }
                // On the owner's page with fewer than three classes, row 0 is the create cell and
                // later rows shift back by one. With two classes, rows 1 and 2 show classes 0 and
                // 1.
                int myId = new UserPref(getActivity()).getUserId();
                if (row == 0 && myId == userId && classes.size() < 3) {
                    holder.setClass(null);
                } else {
                    holder.setClass(classes.get(row - ((myId == userId && classes.size() < 3) ? 1 : 0)));
                }
            } else if (section == 3) {
                // The strip view loads its own classes for userId on every bind.
                UserClassView classView = (UserClassView) view;
                classView.setUserId(userId);
                classView.loadClasses();
            } else if (section == 5) {
                if (showingType == Constants.MeTabPostType.LECTURE) {
                    final Lecture lecture = (Lecture) getItem(section, row);
                    view.findViewById(R.id.cl_initial).setClickable(false);

                    try {
                        // Lectures with only photos show the first photo. Lectures with an
                        // embedded video show a frame pulled from the proxied video.
                        if (lecture.getEmbeddedVideo().equals("")) {
                            Glide.with(getActivity()).load(lecture.getPhotos().get(0)).into((ImageView) view.findViewById(R.id.cl_imageview));
                        } else {
                            HttpProxyCacheServer proxy = Application.getProxy();
                            String proxyUrl = proxy.getProxyUrl(lecture.getEmbeddedVideo());
                            if (videoFramePicasso == null) {
                            // The handler accepts every request, so this Picasso instance only
                            // decodes video frames. It reads the rotation metadata, takes the
                            // frame closest to time 2000 and rotates it. The retriever is released
                            // in finally, even when decoding throws.
                            videoFramePicasso = new Picasso.Builder(getActivity()).addRequestHandler(new RequestHandler() {
                                @Override
                                public boolean canHandleRequest(Request data) {
                                    return true;
                                }

                                @Override
                                public Result load(Request request, int networkPolicy) throws IOException {
                                    FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                                    try {
                                        mediaMetadataRetriever.setDataSource(request.uri.toString());
                                        int deg = Integer.parseInt(mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(2000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                                        bitmap = Utils.rotateImage(bitmap, deg);
                                        return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
                                    } finally {
                                        mediaMetadataRetriever.release();
                                    }
                                }
                            }).build();
                            }
                            videoFramePicasso.load(proxyUrl).placeholder(R.mipmap.ic_placeholder).into((ImageView) view.findViewById(R.id.cl_imageview));
                        }
                    } catch (Exception e) {
                        // Thumbnail failures are only logged; the text fields below are still
                        // filled.
                        e.printStackTrace();
                    }

                    ((TextView) view.findViewById(R.id.cl_title)).setText(lecture.getTitle());
                    ((TextView) view.findViewById(R.id.cl_subtype)).setText(lecture.getType());
                    ((TextView) view.findViewById(R.id.cl_date)).setText(lecture.getDate());
                    TextView nameTv = (TextView) view.findViewById(R.id.cl_initial);
                    nameTv.setText(lecture.getInstructorInitial());
                    // The row index is stored on the initial view's tag.
                    nameTv.setTag(Integer.valueOf(row));
                    ((TextView) view.findViewById(R.id.cl_name_textview)).setText(lecture.getInstructorName());

                    // Binding the last lecture row requests the page after that lecture, until a
                    // page comes back empty.
                    if (row == getNumRows(section) - 1 && !allLoaded) {
                        loadLectures(lecture.getLectureId());
                    }
                } else {
                    final SharePostView holder;
                    if (view.getTag() == null) {
                        holder = new SharePostView(view);
                        view.setTag(holder);
                    } else {
                        holder = (SharePostView) view.getTag();
                    }
                    final Share share = (Share) getItem(section, row);

                    // The old view is stopped and released. The new one takes its index, id, 300
                    // dp height and a centred play icon, and these become the holder's videoV and
                    // videoPlayIv.
                    if (!share.getVideo().equals("")) {
                        // replace the recycled video view with a fresh one
                        holder.videoV.stopPlayback();
                        holder.videoV.release();
                        ViewGroup parent = ((ViewGroup) holder.videoV.getParent());
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);
                        EMVideoView m = new EMVideoView(getActivity());
                        m.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx2(getActivity(), 300)));
                        m.setVisibility(View.GONE);
                        m.setBackgroundColor(Color.WHITE);
                        m.setControls(null);
                        m.setId(R.id.csp_video_view);
                        ImageView iv = new ImageView(getActivity());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        iv.setLayoutParams(params);
                        m.addView(iv);
                        parent.addView(m, index);
                        holder.videoV = m;
                        holder.videoPlayIv = iv;
                    }

                    // Must come after the swap so setShare binds to the new video view.
                    holder.setShare(share);

                    // Posts page only on the Share tab, sending the count already listed as
                    // numOfPosts.
                    if (row == getNumRows(section) - 1 && postType == Constants.MeTabPostType.SHARE && !allLoaded) {
                        loadShares(items.size(), 0);
                    }
                }
            } else if (section == 1) {
                // Styles the class list title row with 10 dp margins and 5 dp below.
                view.setBackgroundColor(Color.WHITE);
                TextView textView = (TextView) view.findViewById(R.id.clh_title_textview);
                textView.setText("CLASS LIST");
                textView.setTextColor(Color.parseColor("#FF06ACEE"));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                int padding = Utils.dpToPx2(getActivity(), 10);
                params.setMargins(padding, padding, padding, Utils.dpToPx2(getActivity(), 5));
                textView.setLayoutParams(params);
            }

            return view;
        }
    }

    /**
     * Upload-start callback, which may arrive off the main thread. List changes run on the UI
     * thread, and progress polling then starts. Returns early when the fragment is detached.
     */
    @Override
    public void uploaingShare(final Share share) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadingShare = share;
                mAdapter.insertUploading(uploadingShare);
                mAdapter.notifyDataSetChanged();
            }
        });
        updateUploadingProgress();
    }

    /**
     * Removes the placeholder before clearing uploadingShare, because removeUploading needs it. A
     * successful upload triggers a fresh first page 500 ms later.
     */
    @Override
    public void onUploadingDone(boolean isSuccessful, Constants.ShareAddType type) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.removeUploading();
                uploadingShare = null;
                mAdapter.notifyDataSetChanged();
            }
        });
        if (isSuccessful) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    allLoaded = false;
                    loadShares(0, 0);
                }
            }, 500);
        }
    }

    /**
     * Polls the shared upload progress every 100 ms and writes it to the placeholder row's bar.
     * Polling stops once uploadingShare is null.
     */
    private void updateUploadingProgress() {
        if (uploadingShare != null) {
            if (uploadingProgressbar != null) {
                uploadingProgressbar.setProgress(Share.getUploadingProgress());
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUploadingProgress();
                }
            }, 100);
        }
    }

    /**
     * Unfollowing asks for confirmation first; following runs at once. The dialog reuses the info
     * layout: the cancel button is relabelled 'Yes' in red and confirms, and the ok button is
     * relabelled 'No'.
     */
    private void follow(final TextView actionTv) {
        if (actionTv.getText().toString().equals("following")) {
            View dialogView = Utils.createInfoDialog(getActivity(), "Unfollow This User?");
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
            Button button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
            button.setText("Yes");
            button.setTextColor(Color.RED);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    followUser(actionTv);
                }
            });
            dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button noButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
            noButton.setText("No");
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            followUser(actionTv);
        }
    }

    /**
     * Flips the button before the request and restores the old label if the request fails. The URL
     * is chosen from the label before the flip, so the label is the state: 'following' sends
     * unfollow_user. Success goes through MeResponseHandler, which reloads the profile on another
     * user's page.
     */
    private void followUser(final TextView actionTv) {
        followingInProgress = true;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("follower_id", String.valueOf(userId));
        String url;
        if (actionTv.getText().toString().equals("following")) {
            url = "https://api-balancer.example:5000/unfollow_user";
        } else {
            url = "https://api-balancer.example:5000/follow_user";
        }
        // Captured before the flip so the failure handler can restore the right label.
        final boolean wasFollowing = actionTv.getText().toString().equals("following");
        if (actionTv.getText().toString().equals("following")) {
            actionTv.setText("follow");
            actionTv.setBackgroundResource(R.drawable.background_me_action_blue);
            actionTv.setTextColor(Color.WHITE);
        } else {
            actionTv.setText("following");
            actionTv.setBackgroundResource(R.drawable.background_me_action_white);
            actionTv.setTextColor(getResources().getColor(R.color.info_black));
        }
        client.get(url, params, new MeResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (wasFollowing) {
                    actionTv.setText("following");
                    actionTv.setBackgroundResource(R.drawable.background_me_action_white);
                    actionTv.setTextColor(actionTv.getResources().getColor(R.color.info_black));
                } else {
                    actionTv.setText("follow");
                    actionTv.setBackgroundResource(R.drawable.background_me_action_blue);
                    actionTv.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * After the full YouTube player returns, finds the same post among the items, saves the
     * returned time and cues the remembered player there, so the inline player resumes at that
     * point. Only the first matching post is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_YOUTUBE_PLAYER) {
                Share share = data.getParcelableExtra("share");
                float currentTime = data.getFloatExtra("time", 0);
                for (Object object : mAdapter.getItems()) {
                    if (object instanceof Share) {
                        Share each = (Share) object;
                        if (each.equals(share)) {
                            each.setCurrentYoutubeTime(currentTime);
                            if (recentlyPlayedYoutubePlayer != null) {
                                recentlyPlayedYoutubePlayer.cueVideo(each.getYoutubeId(), currentTime);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
