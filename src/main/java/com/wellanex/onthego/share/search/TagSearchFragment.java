/*
 * Shows tag search results as one scrolling list that mixes Share posts and Build items. Each
 * query change or scroll to the list end sends a search request, and TagsResponseHandler fills
 * TagsAdapter from the reply. TagsAdapter renders each row into a SharePostContainer, with
 * clickable spans, media, link previews and audio controls. Row listeners read the item position
 * from view tags and act through shared fields (share, build, playingShare, the audio views), the
 * overflow menus in the host activity, and AudioPlayService, which reports progress back by
 * broadcast. onCreateView must run before onTextChange, because the adapter and menus it sets up
 * are used by everything else.
 */
package com.wellanex.onthego.share.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives query text from the host search screen through onTextChange. The list stays empty until
 * the first such call, because onCreateView starts no request.
 */
public class TagSearchFragment extends Fragment implements TotalSearchActivity.OnSearchListener {
    /**
     * Request code for the YouTube player screen; onActivityResult only acts on a RESULT_OK reply
     * carrying this code.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    private ListView mListView;
    private TagsAdapter mAdapter;
    private String searchQuery;
    /**
     * Set when a search page comes back with zero rows, which stops getView from requesting more
     * pages. loadShare clears it when called with offset 0, and the DELETE result code clears it
     * too.
     */
    private boolean mAllLoaded;
    /**
     * Guards against duplicate page requests. getView sets it just before asking for the next
     * page, and TagsResponseHandler clears it on success or failure, but only for handlers built
     * as paging requests.
     */
    private boolean mLoadingMore;
    /**
     * The Share whose overflow was opened last by OnMoreClickedListener. The action sheet and the
     * slide-up menu buttons read this field at click time, not the row they were opened from.
     */
    private Share share;
    /**
     * The Build last picked by OnSpeakClickedListener or OnMoreClickedListener; the build notebook
     * menu buttons send this item's id.
     */
    private Build build;
    /**
     * Rebuilt by onSoundButtonPressed on each press; stopPlayingAudio stops the service through it
     * inside a try block, because it stays null until the first press.
     */
    private Intent mServiceIntent;
    /**
     * The inline play button of the row now driving audio. onSoundButtonPressed checks it before
     * mSpictIv, so it wins when both are set, and stopPlayingAudio resets it to null.
     */
    private ImageView mPlayBut;
    private ImageView mSpictIv;
    /**
     * Together with boolMusicPaused this encodes the playback state: false/false is idle,
     * true/false is playing, true/true is paused. stopPlayingAudio returns both to false.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Tracks whether broadcastReceiver is registered, so stopPlayingAudio unregisters it once and
     * skips the call when nothing was registered.
     */
    private boolean mBroadcastIsRegistered;
    /**
     * The playing row's seek bar, typed as ProgressBar. updateUI sets its max and progress from
     * service broadcasts, and stopPlayingAudio resets it to 0 and drops the reference.
     */
    private ProgressBar mSeekbar;
    /**
     * Loading indicator for the inline player. playAudioService shows it, and it is hidden by the
     * first progress broadcast or by stopPlayingAudio; the photo-overlay mode sets it to null so
     * nothing is shown.
     */
    private ProgressBar mSeekBarProgressBar;
    /**
     * Duration in milliseconds, parsed from the "mediamax" extra on each progress broadcast.
     */
    private int mSeekMax;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    /**
     * The Share bound to the current audio. onSoundButtonPressed compares against it, and updateUI
     * reads its looping flag when playback nears the end.
     */
    private Share playingShare;
    /**
     * Text-to-speech engine, replaced on every onResume and shut down in onDestroy;
     * OnSpeakClickedListener speaks through it.
     */
    TextToSpeech speech;

    /**
     * These eight overflow menus, the fade view and their buttons belong to the host activity's
     * layout, not to this fragment's view, so they are found through getActivity().
     */
    private LinearLayout mOverflowUserAddMenu;
    private LinearLayout mOverflowUserRemoveMenu;
    private LinearLayout mOverflowAddNotebookMenu;
    private LinearLayout mOverflowAddNotebookUnfollowMenu;
    private LinearLayout mOverflowRemoveNotebookMenu;
    private LinearLayout mOverflowRemoveNotebookUnfollowMenu;
    private LinearLayout mBuildToNotebookMenu;
    private LinearLayout mBuildRemoveNotebookMenu;
    private Animation mSlideUpAni;
    private Animation mSlideDownAni;
    /**
     * Set by slideMenuUp and cleared by slideMenuDown; read from outside through
     * isIsOverflowMenuUp.
     */
    private boolean mIsOverflowMenuUp;
    /**
     * Dim backdrop shown with any slide-up menu and hidden as soon as a slide-down starts.
     */
    private View mFadeBg;
    /**
     * Player of the YouTube row whose overlay was tapped last; onActivityResult cues it at the
     * time returned by the player screen.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own layout holds only the list; every row is inflated later by
        // TagsAdapter.getView.
        View view = inflater.inflate(R.layout.fragment_tag_search, container, false);

        mAdapter = new TagsAdapter();

        mListView = (ListView) view.findViewById(R.id.fts_main_list);
        mListView.setAdapter(mAdapter);

        // A missing id in the activity layout leaves the field null, and later visibility calls on
        // it would throw.
        mOverflowUserAddMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_remove_menu);
        mOverflowAddNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_menu);
        mOverflowAddNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_unfollow_menu);
        mOverflowRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_notebook_menu);
        mOverflowRemoveNotebookUnfollowMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_unfollow_notebook_menu);
        mBuildToNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_to_notebook_menu);
        mBuildRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_from_notebook_menu);

        mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
        // slideMenuDown only starts this animation. The listener hides all eight menus when it
        // ends, which covers whichever one was up without tracking it.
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
                mBuildToNotebookMenu.setVisibility(View.GONE);
                mBuildRemoveNotebookMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);
        // The menus start hidden, so the flag starts false as well.
        mIsOverflowMenuUp = false;
        mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);
        // Starts empty rather than null, because getView and stringToSpannable call
        // searchQuery.length() before any query arrives.
        searchQuery = "";
        return view;
    }

    @Override
    public void onTextChange(String query) {
        // The query is stored before loading, because loadShare reads searchQuery for the
        // search_key parameter and TagsResponseHandler captures it when constructed.
        this.searchQuery = query;
        // Offset 0 makes the handler a refresh that clears the list when the reply arrives. A
        // reply for an older query is dropped by the handler's query check.
        loadShare(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shuts down the engine from a previous resume before creating a new one, so only one
        // engine is held at a time.
        if (speech != null) {
            try {
                speech.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The engine starts asynchronously, so language setup runs in onInit. There, missing or
        // unsupported English data shows a dialog, and otherwise English is selected.
        speech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int arg0) {
                Locale locale = Locale.ENGLISH;
                try {
                    int result1 = speech.isLanguageAvailable(locale);
                    if (result1 == TextToSpeech.LANG_NOT_SUPPORTED || result1 == TextToSpeech.LANG_MISSING_DATA) {
                        displayInfoDialog("English TTS is not supported, please download the TTS module first");
                    }
                    else{
                        speech.setLanguage(Locale.ENGLISH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Audio is stopped only while the playing flag is set; a paused track still has that flag
        // set, so it is stopped too.
        if (boolMusicPlaying)
            stopPlayingAudio();
        if (speech != null) {
            try {
                speech.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs the list with a single untyped list holding Share and Build objects. getView and every
     * click listener tell them apart by exact runtime class. TagsResponseHandler fills and clears
     * it, and the other handlers mutate items by index or by reference.
     */
    class TagsAdapter extends BaseAdapter {
        /**
         * Also exposed through getItems, which onActivityResult walks to find the Share returned
         * by the YouTube player.
         */
        ArrayList<Object> items;

        public TagsAdapter(){
            items = new ArrayList<>();
        }

        /**
         * Clears the data without notifying the list; the caller triggers a redraw later, for
         * example when a refresh reply calls notifyDataSetChanged.
         */
        public void clear() {
            items.clear();
        }

        public ArrayList<Object> getItems() {
            return items;
        }

        public void addItem(Object o) {
            items.add(o);
        }

        /**
         * Looks up by equals and returns -1 when absent. Handlers built for follow and notebook
         * actions store this index and read the item at that index when the reply arrives.
         */
        public int getIndex(Object o) {
            return items.indexOf(o);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is refreshed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SharePostContainer holder;
            // On API level N and above a new row is inflated on every call and the recycled view
            // is ignored; below N a recycled view keeps its holder. Listeners are attached only at
            // inflation. They work on any later row because they read the position from the view
            // tags set at the end of this method.
            if (convertView == null || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                convertView = View.inflate(getActivity(), R.layout.container_share_post, null);
                holder = new SharePostContainer(convertView, getActivity());
                convertView.setTag(holder);

                //<editor-fold desc="Set Listeners">
                OnUserClickedListener onUserClickedListener = new OnUserClickedListener();
                // A single listener instance serves the profile image; the name text has its own
                // clickable span instead.
                holder.profileIv.setOnClickListener(onUserClickedListener);

                // Passes the displayed label, such as "#travel", to showTags. An empty label does
                // nothing, because showTags needs a leading '#'.
                holder.tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hashtag = holder.tagTv.getText().toString();
                        showTags(hashtag);
                    }
                });

                // The speak button is shown only for Build rows, so this listener always finds a
                // Build at the tagged position.
                holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                OnLikeClickedListener onLikeListener = new OnLikeClickedListener();
                holder.likeBt.setOnClickListener(onLikeListener);
                OnLikedClikedListener onLikedClikedListener = new OnLikedClikedListener();
                holder.likedBt.setOnClickListener(onLikedClikedListener);
                OnCommentClickedListener onCommentClickedListener = new OnCommentClickedListener();
                // "Read more" and the comment button share a listener, so both open the same
                // detail screen.
                holder.readMoreTv.setOnClickListener(onCommentClickedListener);
                holder.commentBt.setOnClickListener(onCommentClickedListener);

                OnAddMySentenceClickListener onAddMySentenceClickListener = new OnAddMySentenceClickListener();
                // menuBt opens AddMySentenceActivity prefilled from the item, not a menu.
                holder.menuBt.setOnClickListener(onAddMySentenceClickListener);

                // topMore is shown only on Share rows; for Build items the same listener slides up
                // a notebook menu instead.
                holder.topMore.setOnClickListener(new OnMoreClickedListener());
                //</editor-fold>
            }
            else{
                holder = (SharePostContainer) convertView.getTag();
            }

            Object o = getItem(position);
            // Only items whose class is exactly Share take this branch; anything else is cast to
            // Build in the else branch.
            if (o.getClass() == Share.class) {
                Share share = (Share) o;
                //<editor-fold desc="Set Share Data">
                holder.buildSpeakTv.setVisibility(View.GONE);
                holder.topMore.setVisibility(View.VISIBLE);
                // An empty image URL loads the placeholder resource itself as the circular avatar;
                // otherwise the placeholder only shows while the URL loads.
                if (share.getProfileImage().equals(""))
                    Picasso.with(getActivity()).load(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);
                else
                    Picasso.with(getActivity()).load(share.getProfileImage()).placeholder(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);

                SpannableString name;
                if (share.isUserInstructor()) {
                    name = new SpannableString("" + share.getUsername());
                } else
                    name = new SpannableString(share.getUsername());
                // The whole user name is one clickable span that opens MeActivity for the post's
                // author. updateDrawState removes the default link underline.
                name.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), MeActivity.class);
                        intent.putExtra("user_id", share.getUserId());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)), 0, "".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setSpan(new ForegroundColorSpan(Color.BLACK), "".length(), name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Bold covers the full name, on top of the color spans above.
                name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The append calls below grow the header. A lecture sound post that is public and
                // in classes A and B reads "Name posted a lecture via Public and A and B"; a
                // non-lecture, non-public post in one class A reads "Name posted via A".
                holder.nameTv.setText(name);
                if (share.isSoundForLecture()) {
                    holder.nameTv.append(" posted a lecture");
                }
                if (share.getClasses().size() > 0) {
                    if (share.isSoundForLecture()) {
                        holder.nameTv.append(" via ");
                    } else {
                        holder.nameTv.append(" posted via ");
                    }
                    // "Public" is styled in its own SpannableString so the plain connector text
                    // around it stays unstyled.
                    if (share.isPublic()) {
                        SpannableString ss = new SpannableString("Public");
                        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.nameTv.append(ss);
                    }
                    if (!(share.getClasses().size() <= 0)) {
                        if (share.isPublic()) {
                            holder.nameTv.append(" and ");
                        }
                        // Each class name becomes a bold, black, clickable span that opens
                        // ClassDetailActivity with that OTGClass. " and " goes between names but
                        // not after the last.
                        ArrayList<OTGClass> classes = share.getClasses();
                        for (int i = 0; i < classes.size(); i++) {
                            final OTGClass otgClass = classes.get(i);
                            SpannableString className = new SpannableString(otgClass.getName());
                            className.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                                    intent.putExtra("class", otgClass);
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, 0, className.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            className.setSpan(new StyleSpan(Typeface.BOLD), 0, className.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            className.setSpan(new ForegroundColorSpan(Color.BLACK), 0, className.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.nameTv.append(className);
                            if (i < (classes.size() - 1)) {
                                holder.nameTv.append(" and ");
                            }

                        }
                    }
                }

                // Maps the post type to a short label. Any other type leaves the label empty,
                // while the view is still made visible.
                String type = "";
                if (share.getPostType() == Constants.SharePostType.EXPRESSION) {
                    type = "EXP";
                } else if (share.getPostType() == Constants.SharePostType.QUESTION) {
                    type = "QUE";
                } else if (share.getPostType() == Constants.SharePostType.JUST_TALK) {
                    type = "Just Talk";
                }
                holder.typeTv.setVisibility(View.VISIBLE);
                holder.typeTv.setText(type);
                holder.titleTv.setText(share.getTitle());
                holder.dateTv.setText(share.getDate());
                holder.tagTv.setVisibility(View.VISIBLE);
                // An empty hashtag or the value "Other" clears the label; any other value gets a
                // leading '#', so "travel" shows as "#travel".
                if (share.getHashtag().equals("") || share.getHashtag().equals("Other")) {
                    holder.tagTv.setText("");
                } else {
                    String hashtag = "#" + share.getHashtag();
                    holder.tagTv.setText(hashtag);
                }

                // LinkMovementMethod is required for the ClickableSpans added below to receive
                // taps.
                CharSequence description = share.getContent();
                holder.descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
                // stringToSpannable adds hashtag, notebook-sentence and keyword spans first; the
                // loops below add tagged users, classes, emails and URLs on the same spannable.
                SpannableString commentSS = stringToSpannable(description, share);

                // Stored tag ranges are shifted past the title plus one character when a title
                // exists. For a title "Hello" the shift is 6, so a stored range 0..4 is applied at
                // 6..10.
                int titleLength = 0;
                if (!share.getTitle().equals("")) {
                    titleLength = share.getTitle().length() + 1;
                }
                // Pairs the i-th tagged user with the i-th range, so both lists must have the same
                // length and order; each span opens MeActivity for that user.
                for (int i = 0; i < share.getTaggedUsers().size(); i++) {
                    final User user = share.getTaggedUsers().get(i);
                    MSRange range = share.getTaggedUserRanges().get(i);
                    commentSS.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), MeActivity.class);
                            intent.putExtra("user_id", user.getId());
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, range.getLower() + titleLength, range.getUpper() + titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + titleLength, range.getUpper() + titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Same pairing rule as for users, using the tagged class list and its range list;
                // a tap opens ClassDetailActivity.
                for (int i = 0; i < share.getTaggedClasses().size(); i++) {
                    final OTGClass otgClass = share.getTaggedClasses().get(i);
                    MSRange range = share.getTaggedClassRanges().get(i);
                    commentSS.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                            intent.putExtra("class", otgClass);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, range.getLower() + titleLength, range.getUpper() + titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + titleLength, range.getUpper() + titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Each blank-line pair is drawn at half size to tighten paragraph gaps. Matches do
                // not overlap, so four newlines in a row give two spans, 0..2 and 2..4.
                final String regex = "\n\n";
                final Pattern pattern = Pattern.compile(regex);
                final Matcher matcher = pattern.matcher(commentSS);

                while (matcher.find()) {
                    commentSS.setSpan(new RelativeSizeSpan(0.5f), matcher.start(),
                            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Email matches are recorded here so the URL pass below can skip anything inside
                // an address.
                ArrayList<MSRange> emailRanges = new ArrayList<>();

                // The email pattern comes from Utils and matches case-insensitively; each hit
                // becomes a colored span that opens a mailto chooser for that exact address.
                final String email_regex = Utils.emailRegex();
                Pattern email_pattern = Pattern.compile(email_regex, Pattern.CASE_INSENSITIVE);
                final Matcher email_matcher = email_pattern.matcher(commentSS);

                while (email_matcher.find()) {
                    final String email = email_matcher.group();
                    emailRanges.add(new MSRange(email_matcher.start(), email_matcher.end()));

                    // The address is captured per match in a final local, so each span sends to
                    // its own address.
                    commentSS.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                            startActivity(Intent.createChooser(intent, "Send email..."));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, email_matcher.start(), email_matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), email_matcher.start(), email_matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                final String MY_REGEX =
                        Utils.urlRegex();
                final Pattern MY_PATTERN = Pattern.compile(MY_REGEX, Pattern.CASE_INSENSITIVE);
                Matcher my_matcher = MY_PATTERN.matcher(commentSS);
                while (my_matcher.find()) {

                    // The URL pattern from Utils also runs case-insensitively over the same
                    // spannable.
                    final String url = my_matcher.group();

                    MSRange range = new MSRange(my_matcher.start(), my_matcher.end());

                    // links inside an e-mail address are not made clickable again
                    boolean overlaps = false;
                    for (MSRange emailRange : emailRanges) {
                        if (emailRange.intersects(range)) {
                            overlaps = true;
                            break;
                        }
                    }
                    // Non-overlapping URL matches open TutorialActivity rather than an external
                    // browser.
                    if (!overlaps) {
                        commentSS.setSpan(new ClickableSpan() {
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
                        }, my_matcher.start(), my_matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        commentSS.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), my_matcher.start(), my_matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.descriptionTv.setText(commentSS);
                holder.descriptionTv.setLinksClickable(true);

                // The line limit comes from the Share, so "read more" toggles depend on the
                // per-item value.
                holder.descriptionTv.setMaxLines(share.getMaxCommentLines());
                // Posted so the check runs after layout, when getLineCount reflects the wrapped
                // text. "Read more" shows only when the text has more lines than the limit.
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
                // Hidden by default; only the sound-with-photos branch shows the looping toggle.
                holder.loopingIv.setVisibility(View.GONE);
                // Three audio layouts: sound plus photos uses the round overlay on the image,
                // sound without photos uses the inline player with a seek bar, and no sound hides
                // all audio controls.
                if(!share.getSound().equals("")){
                    if(share.getPhotos().size() != 0){
                        holder.soundLayout.setVisibility(View.GONE);
                        holder.spictIv.setVisibility(View.VISIBLE);
                        // Stops any other audio first, then points playingShare and mSpictIv at
                        // this row. Pressing the same overlay again skips the stop, so
                        // onSoundButtonPressed toggles pause or resume instead.
                        holder.spictIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPlayBut != null) {
                                    stopPlayingAudio();
                                }
                                if(mSpictIv != null && !mSpictIv.equals(v))
                                    stopPlayingAudio();
                                playingShare = share;
                                mSpictIv = holder.spictIv;
                                mSeekBarProgressBar = null;
                                onSoundButtonPressed(share);
                            }
                        });
                        holder.loopingIv.setVisibility(View.VISIBLE);
                        // Flips the flag on the Share itself and swaps the icon. updateUI reads
                        // playingShare.isLooping() near the end of the track to decide between
                        // restarting and stopping.
                        holder.loopingIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                share.setLooping(!share.isLooping());
                                if(share.isLooping())
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                else
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                            }
                        });

                        // Restores the icon from the item's flag, because the view may have shown
                        // another row before.
                        if(share.isLooping()){
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                        }
                        else
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                    }
                    else{
                        holder.spictIv.setVisibility(View.GONE);
                        holder.soundLayout.setVisibility(View.VISIBLE);

                        // Clears any seek listener left by an earlier row; a real listener is
                        // attached only once this row's play button is pressed.
                        holder.progressBar.setOnSeekBarChangeListener(null);
                        // Pauses this row's video, stops other audio, then records this row's
                        // views in the fragment fields so progress broadcasts update this row.
                        holder.playButon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.videoV.pause();
                                if (mSpictIv != null) {
                                    stopPlayingAudio();
                                }
                                if (mPlayBut != null && !mPlayBut.equals(v))
                                    stopPlayingAudio();
                                playingShare = share;
                                mPlayBut = holder.playButon;
                                mSeekbar = holder.progressBar;
                                mSeekBarProgressBar = holder.seekBarProgressBar;
                                mCurrentTimeTv = holder.currentTimeTv;
                                mTotalTimeTv = holder.totalTimeTv;

                                // Only user drags are forwarded: the PAUSE action is broadcast
                                // with a "seek" extra holding the new progress in milliseconds.
                                // Progress set by updateUI has fromUser false and is ignored.
                                holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                        // Resets the bar so a recycled row does not show another track's position.
                        holder.progressBar.setProgress(0);
                        // This button stops playback outright through stopPlayingAudio rather than
                        // toggling a flag.
                        holder.loopingBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopPlayingAudio();
                            }
                        });
                    }
                }
                else{
                    holder.soundLayout.setVisibility(View.GONE);
                    holder.spictIv.setVisibility(View.GONE);
                    holder.loopingIv.setVisibility(View.GONE);
                }
                // A non-pano post hides the pano views and pauses the VR library for this holder.
                if (!share.isPano()) {
                    holder.panoCt.setVisibility(View.GONE);
                    holder.panoIv.setVisibility(View.GONE);
                    holder.mVrLibrary.onPause(getActivity());
                }
                // Hidden by default; the pano-video branch further down shows it again.
                holder.panoVideoPlayerIv.setVisibility(View.GONE);
                // Photos present: a pano post renders the first photo as a 360 texture, otherwise
                // the regular photo pager is used.
                if (share.getPhotos().size() != 0) {
                    if (share.isPano()) {
                        holder.mainIv.setVisibility(View.GONE);
                        holder.mainIvCt.setVisibility(View.GONE);
                        holder.panoCt.setVisibility(View.VISIBLE);
                        holder.panoIv.setVisibility(View.VISIBLE);
                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.glass_loading_white).into(holder.panoProgressIv);

                        // The canceled flag lets an older load on a reused row be ignored. On load
                        // the bitmap goes to the VR callback. If the callback is not ready, one
                        // retry runs after 500 ms; if it is still null then, the texture is not
                        // applied and the loading icon stays.
                        final CancelableTarget target = new CancelableTarget() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Returns before touching views once a newer load on this holder
                                // has marked this target canceled.
                                if (canceled)
                                    return;
                                final FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    // The VR library is resumed only when the fragment is still
                                    // attached.
                                    holder.mVrLibrary.onResume(activity);
                                    if (holder.callback != null) {
                                        holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                        holder.panoIv.setVisibility(View.VISIBLE);
                                        holder.callback.texture(bitmap);
                                        holder.panoProgressIv.setVisibility(View.GONE);
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // the callback may not have been set yet
                                                if (holder.callback != null) {
                                                    holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                    holder.panoIv.setVisibility(View.VISIBLE);
                                                    holder.callback.texture(bitmap);
                                                    holder.panoProgressIv.setVisibility(View.GONE);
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

                        // Cancels this holder's previous photo target and pano task before
                        // starting a new load, so a stale result cannot land in the reused row.
                        if (holder.target != null) {
                            holder.target.canceled = true;
                        }
                        if (holder.asyncTask != null) {
                            holder.asyncTask.cancel(true);
                        }
                        holder.target = target;
                        // Only the first photo is used as the pano texture.
                        Picasso.with(getContext()).load(share.getPhotos().get(0)).into(target);
                        holder.panoIv.onResume();

                        // The overlay tap opens PanoDetailActivity in photo mode with the first
                        // photo URL.
                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        // Regular photos: setPhotos hands the Share to the pager view to load.
                        holder.mainIv.setVisibility(View.VISIBLE);
                        holder.mainIv.setPhotos(share);
                        holder.mainIvCt.setVisibility(View.VISIBLE);

                        // The pano container is left alone when a video exists, because the video
                        // branch below may reuse it for a pano video.
                        if (share.getVideo().equals("")) {
                            holder.panoCt.setVisibility(View.GONE);
                            holder.panoIv.setVisibility(View.GONE);
                            holder.mVrLibrary.onPause(getActivity());
                        }
                    }
                } else {
                    holder.mainIv.setVisibility(View.GONE);
                    holder.mainIvCt.setVisibility(View.GONE);
                    if (share.getVideo().equals("")) {
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }
                // Picks one attachment preview in fixed priority: external URL, shared post,
                // shared lecture, shared Lingobot topic, shared study flow, or none.
                if (!share.getUrl().equals("")) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    // A preview cached on the Share is reused. Otherwise it is fetched, and the
                    // result is stored back on the Share unless the share id is -1.
                    if (share.getPreview() != null) {
                        holder.linkPreview.setPreview(share.getPreview());
                    } else {
                        holder.linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                if (share.getShareId() == -1) {
                                    return;
                                }
                                share.setPreview(sourceContent);
                            }
                        });
                        holder.linkPreview.setUrl(share.getUrl());
                    }

                    // Opens the URL in TutorialActivity; shares with id -1 ignore the tap.
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (share.getShareId() == -1) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), TutorialActivity.class);
                            intent.putExtra("url", share.getUrl());
                            startActivity(intent);
                        }
                    });

                } else if (share.getSharedShare() != null) {
                    // Shared post preview: a fixed icon, the shared post's title and comment as
                    // the text, and its author as the domain line.
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);

                    // A title "T" with comment "C" shows "T\nC"; an empty title shows the comment
                    // alone.
                    String title = share.getSharedShare().getTitle();
                    if (title.equals("")) {
                        title = share.getSharedShare().getComment();
                    } else {
                        title += "\n" + share.getSharedShare().getComment();
                    }
                    holder.linkPreview.titleTv.setText(title);
                    holder.linkPreview.domainTv.setText(share.getSharedShare().getUsername());
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        // Per-listener flag that ignores repeated taps while a request is in
                        // flight; both response callbacks reset it.
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View v) {
                            if (isLoading) {
                                return;
                            }
                            isLoading = true;

                            if (share.getShareId() == -1) {
                                return;
                            }

                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());

                            // Fetches the shared post by its id. A matching success code turns the
                            // "data" object into a Share and opens ShareDetailActivity.
                            params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));

                            client.get(getActivity(),
                                    "https://api.backend.example:5000/get_share_by_post_id", params,
                                    new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                                            isLoading = false;
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            isLoading = false;
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                            // getResultCode returns a pair; index 1 is compared
                                            // with "00" here, while index 0 carries the action
                                            // code used by the fragment's response handlers.
                                            String[] result = JsonUtils.getResultCode(response);
                                            if (result[1].equals("00")) {
                                                JSONObject data = JsonUtils.getJsonObject(response, "data");
                                                Share sharedShare = new Share(data);
                                                Intent detailIntent = new Intent(getActivity(), ShareDetailActivity.class);
                                                detailIntent.putExtra("share", sharedShare);

                                                startActivity(detailIntent);
                                            }
                                        }
                                    });


                        }
                    });
                } else if (share.getSharedLecture() != null) {
                    // Shared lecture preview: title and instructor name, with a tap fetching the
                    // lecture before opening it.
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                    holder.linkPreview.titleTv.setText(share.getSharedLecture().getTitle());
                    holder.linkPreview.domainTv.setText(share.getSharedLecture().getInstructorName());
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (share.getShareId() == -1) {
                                return;
                            }

                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());

                            // Requests one post with last_lecture_id set to the lecture id plus
                            // one (lecture 41 sends "42") and opens the first row of "data" as the
                            // lecture.
                            params.put("num_of_posts", "1");
                            params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));
                            client.get(getActivity(),
                                    "https://api.backend.example:5000/get_new_lecture", params,
                                    new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                            String[] result = JsonUtils.getResultCode(response);
                                            if (result[1].equals("00")) {

                                                JSONArray ja = JsonUtils.getJSONArray(response, "data");
                                                JSONObject data = JsonUtils.getJSONObjectFromArray(ja, 0);
                                                Lecture lecture = new Lecture(data);

                                                Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                                                intent.putExtra("lecture", lecture);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    });
                } else if (share.getSharedTopic() != null) {
                    // Shared topic preview: the topic image with rounded corners, the topic name
                    // and the organization.
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    Picasso.with(getActivity()).load(share.getSharedTopic().getProfileImage())
                            .transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);
                    holder.linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                    holder.linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View v) {
                            if (isLoading)
                                return;
                            isLoading = true;

                            // A null topic list is treated as a network error; otherwise the first
                            // topic opens in LingoBotSelectionActivity.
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
                    // Shared study flow preview with a fixed icon and the flow owner's name.
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    Picasso.with(getActivity())
                            .load(R.mipmap.ic_studyflow_icon)
                            .transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);

                    String title = share.getSharedFlow().getTitle();
                    SpannableString sTitle = new SpannableString(title);
                    // Text before the first U+2063 invisible-separator character is bolded; a
                    // title without that character stays plain.
                    if(title.contains("\u2063")) {
                        sTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\u2063"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.linkPreview.titleTv.setText(sTitle);
                    holder.linkPreview.domainTv.setText("Provided by " + share.getSharedFlow().getUsername());
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View v) {
                            if (isLoading)
                                return;
                            isLoading = true;

                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());

                            // Loads the flow by id. Flows that are added, owned or shared with the
                            // user open the content screen; all others open the detail screen.
                            client.get("https://api.backend.example:5000/study_flow/" + share.getSharedFlow().getId(), params,
                                    new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            isLoading = false;
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            throwable.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            isLoading = false;
                                            // Calling the super handler here runs the base class's
                                            // success handling before the result code is read.
                                            super.onSuccess(statusCode, headers, response);

                                            String[] result = JsonUtils.getResultCode(response);
                                            if (result[1].equals("00")) {
                                                JSONObject data = JsonUtils.getJsonObject(response, "data");
                                                Studyflow studyflow = new Studyflow(data);
                                                Intent intent;
                                                if (studyflow.isAdded() || studyflow.isMyFlow(getContext()) || studyflow.isSharedToMe(getContext())) {
                                                    intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                                } else {
                                                    intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                                }
                                                intent.putExtra("flow", studyflow);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    // No attachment: the preview is reset before hiding, so a recycled row does
                    // not keep the old content.
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.setVisibility(View.GONE);
                }

                // Video branch: a pano video loads through PanoLoaderAsyncTask into the VR view,
                // and a regular video plays inline through the holder.
                if (!share.getVideo().equals("")) {
                    if (share.isPano()) {
                        // Stops any inline video the recycled holder was playing before the VR
                        // view takes over.
                        holder.stopVideo();
                        holder.stopVideo();
                        holder.panoVideoPlayerIv.setVisibility(View.VISIBLE);
                        holder.stopVideo();
                        holder.panoIv.setVisibility(View.VISIBLE);
                        holder.panoCt.setVisibility(View.VISIBLE);
                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.glass_loading_white).into(holder.panoProgressIv);
                        // Cancels the previous photo target and pano task, as the photo branch
                        // does, before starting a new load.
                        if (holder.target != null) {
                            holder.target.canceled = true;
                        }

                        if (holder.asyncTask != null) {
                            holder.asyncTask.cancel(true);
                        }
                        FragmentActivity activity;
                        activity = getActivity();
                        if (activity != null) {
                            // Bundles everything the background task needs into one param object,
                            // including the activity, the VR library, the views and the Share.
                            PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                            param.activity = activity;
                            param.library = holder.mVrLibrary;
                            param.callback = holder.callback;
                            param.clickOverlay = holder.panoClickOverlay;
                            param.panoIv = holder.panoIv;
                            param.share = share;
                            param.progressIv = holder.panoProgressIv;

                            // If holder.callback was still null when param was built, this fills
                            // param.callback from the holder 500 ms later; the running task holds
                            // the same param object.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (param.callback == null) {
                                        param.callback = holder.callback;
                                    }
                                }
                            }, 500);
                            PanoLoaderAsyncTask asyncTask = new PanoLoaderAsyncTask();
                            asyncTask.execute(param);
                            holder.asyncTask = asyncTask;
                        }
                        // The tap opens PanoDetailActivity in video mode with the video URL.
                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        holder.setVideo(share.getVideo());
                        // Passes the current inline playback position, so the full-screen player
                        // can continue from that point.
                        holder.videoV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                                intent.putExtra("link", share.getVideo());
                                intent.putExtra("position", holder.videoV.getCurrentPosition());
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    // No video: stops inline playback and hides the pano views unless the post is
                    // a pano photo.
                    holder.stopVideo();
                    if (!share.isPano()) {
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }

                // Without a YouTube id the container is hidden and any player left on the recycled
                // holder is paused.
                if(share.getYoutubeId().equals("")){
                    holder.youtubeCt.setVisibility(View.GONE);
                    if(holder.youTubePlayer != null){
                        holder.youTubePlayer.pause();
                    }
                }
                else{
                    // The player is cued at the time stored on the Share, so a position returned
                    // earlier from the player screen is kept.
                    holder.youtubeCt.setVisibility(View.VISIBLE);
                    holder.setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
                    // The tap records this holder's player before starting the player screen for a
                    // result, so onActivityResult can cue it at the returned time.
                    WeakReference wr = new WeakReference(TagSearchFragment.this);
                    holder.youtubeOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TagSearchFragment) wr.get()).recentlyPlayedYoutubePlayer = holder.youTubePlayer;
                            Intent intent = new Intent(((TagSearchFragment) wr.get()).getActivity(), YoutubePlayerActivity.class);
                            intent.putExtra("share", share);
                            ((TagSearchFragment) wr.get()).startActivityForResult(intent, INTENT_YOUTUBE_PLAYER);
                        }
                    });

                }

                // The like icon reflects the item's flag, which only changes when a like or unlike
                // reply arrives.
                if (share.isUserLikedPost())
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                else
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);

                // A zero count shows the word label instead of a number; a count of 3 shows "3".
                // The comment button follows the same rule below.
                if (share.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                } else
                    holder.likedBt.setText("" + share.getLikeCount());
                if (share.getReviewCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                } else
                    holder.commentBt.setText("" + share.getReviewCount());
                //</editor-fold>
            }
            else{
                // Build rows reuse the Share layout, hiding the share-only parts and showing the
                // speak button.
                Build build = (Build) o;

                //<editor-fold desc="Set Build Data">
                holder.buildSpeakTv.setVisibility(View.VISIBLE);
                holder.soundLayout.setVisibility(View.GONE);
                holder.topMore.setVisibility(View.GONE);
                holder.readMoreTv.setVisibility(View.GONE);

                // Stops any video left on the recycled holder, since Build rows show none.
                holder.stopVideo();

                // The avatar and name come from static Build methods rather than from the item.
                Picasso.with(getActivity()).load(Build.getProfileUrl()).placeholder(R.mipmap.ic_placeholder).into(holder.profileIv);
                holder.typeTv.setVisibility(View.GONE);
                holder.tagTv.setVisibility(View.GONE);
                holder.mainIv.setVisibility(View.GONE);
                holder.mainIvCt.setVisibility(View.GONE);
                holder.nameTv.setText(Build.getUserName());
                holder.titleTv.setText(build.getTheme());
                holder.dateTv.setText(R.string.build);

                // The raw text is searched while the styled content receives the spans, so
                // highlight offsets assume both have the same characters.
                String rawString = build.getRawContent();
                Spannable content = build.getContent(getActivity());

                // Highlighting needs a query longer than two characters; here the whole query is
                // matched as one phrase, unlike the word split used for Share rows.
                if (searchQuery.length() > 2) {

                    // The match is case-insensitive because both sides are lowercased.
                    int indexOfKeyword = rawString.toLowerCase().indexOf(searchQuery.toLowerCase());
                    while (indexOfKeyword > -1) {
                        content.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.info_blue)),
                                indexOfKeyword,
                                indexOfKeyword + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Searching from the last index plus one also finds overlapping hits:
                        // query "aaa" in "aaaa" is highlighted at 0 and at 1.
                        indexOfKeyword = rawString.toLowerCase().indexOf(searchQuery.toLowerCase(), indexOfKeyword + 1);
                    }
                }
                holder.descriptionTv.setText(content);
                // Build likes use isCheckLike, and BuildResponseHandler updates it when the server
                // confirms.
                if (build.isCheckLike())
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                else
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                if (build.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                } else
                    holder.likedBt.setText("" + build.getLikeCount());
                if (build.getReplyCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                } else
                    holder.commentBt.setText("" + build.getReplyCount());
                //</editor-fold>

            }
            // Every clickable view carries the current position, and the shared listeners attached
            // at inflation read it to find their item.
            holder.nameTv.setTag(position);
            holder.profileIv.setTag(position);
            holder.buildSpeakTv.setTag(position);
            holder.likeBt.setTag(position);
            holder.likedBt.setTag(position);
            holder.commentBt.setTag(position);
            holder.readMoreTv.setTag(position);
            holder.menuBt.setTag(position);
            holder.topMore.setTag(position);

            // reaching the last row loads the next page
            if (position == getCount() - 1 && !mAllLoaded && !mLoadingMore) {
                // The flag is set before the request so rebinding the last row cannot send a
                // second page request.
                mLoadingMore = true;
                // The current count is the paging offset: with 20 items this sends
                // num_of_posts=20, and the handler appends instead of clearing.
                loadShare(getCount(), 0);
            }
            return convertView;
        }
    }

    /**
     * Pages through a list of photo URLs, one ImageView per page.
     */
    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        private ArrayList<String> photos;
        private LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> photos, final ViewPager pager) {
            this.photos = photos;
            inflater = LayoutInflater.from(getActivity());
            // Auto-sliding starts only when there is at least one photo; Utils.Checker is given
            // the list and the pager.
            if(photos.size() > 0) {
                Utils.Slider slider = new Utils.Slider(this.photos.size(), pager, this, getActivity());
                Utils.Checker checker = new Utils.Checker(slider, mListView, pager);
                checker.start();
            }
        }

        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object is the root view itself, so identity comparison is enough.
            return view == o;
        }

        /**
         * Inflates a page, loads its URL with a placeholder and inserts it into the pager. A tap
         * opens ShowImagesActivity with the whole list, not just this photo.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            String url = photos.get(position);

            View root = inflater.inflate(R.layout.container_imageview, null, false);
            ImageView imageView = (ImageView) root.findViewById(R.id.ci_main_imageview);

            Picasso.with(container.getContext()).load(url).placeholder(R.mipmap.empty_photo).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ShowImagesActivity.class);
                    i.putExtra("photos", photos);
                    startActivity(i);
                }
            });

            ((ViewPager) container).addView(root, 0);
            return root;
        }
    }

    /**
     * Sends a like or unlike request for the tapped row. The displayed state changes only when the
     * reply's action code arrives, not when tapped.
     */
    class OnLikeClickedListener implements View.OnClickListener {
        /**
         * Holds the activity seen when the listener was created; the vibration call goes through
         * it.
         */
        WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());

        @Override
        public void onClick(View v) {
            int position;
            // Assigns the tagged row position and proceeds only when it is not negative.
            if ((position = (int) v.getTag()) > -1) {

                Object o = mAdapter.getItem(position);

                // Share likes give a 50 ms vibration and log an analytics event with the share id
                // before the request.
                if (o.getClass() == Share.class) {
                    ((Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                    Share share = (Share) o;
                    Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like")
                            .putCustomAttribute("id", share.getShareId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());

                    params.put("share_post_id", String.valueOf(share.getShareId()));

                    // The current flag picks the unlike or like request. The handler is built with
                    // the row index, so its reply updates the item at that position.
                    client.get(share.isUserLikedPost() ?
                                    "https://api.backend.example:5000/set_share_unlike" :
                                    "https://api.backend.example:5000/set_share_like",
                            params,
                            new TagsResponseHandler((int) v.getTag()));

                } else {
                    // Build likes use BuildResponseHandler, which holds the Build object itself
                    // rather than an index.
                    Build build = (Build) o;
                    Answers.getInstance().logCustom(new CustomEvent("Build Like")
                            .putCustomAttribute("id", build.getBuildId()));
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());

                    params.put("build_id", String.valueOf(build.getBuildId()));

                    // An already-liked build sends the unset request, otherwise the set request.
                    String url;
                    if(build.isCheckLike())
                        url = "https://api.backend.example:5000/unset_build_like";
                    else
                        url = "https://api.backend.example:5000/set_build_like";
                    client.get(url,
                            params,
                            new BuildResponseHandler(build));
                }
            }
        }
    }

    /**
     * Opens the list of users who liked the item; "key" tells WhoLikedActivity which id parameter
     * the postId belongs to.
     */
    class OnLikedClikedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position;
            if ((position = (int) v.getTag()) > -1) {

                // Stops audio before leaving the screen, so playback does not continue behind the
                // new activity.
                if (boolMusicPlaying)
                    stopPlayingAudio();
                Object o = mAdapter.getItem(position);

                if (o.getClass() == Share.class) {
                    Share share = (Share) o;
                    Intent i = new Intent(getActivity(), WhoLikedActivity.class);
                    i.putExtra("postId", share.getShareId());
                    i.putExtra("key", "share_post_id");
                    startActivity(i);
                } else {
                    Build build = (Build) o;
                    Intent i = new Intent(getActivity(), WhoLikedActivity.class);
                    i.putExtra("postId", build.getBuildId());
                    i.putExtra("key", "build_id");
                    startActivity(i);
                }

            }
        }
    }

    /**
     * Reads a Build's raw text aloud and records it in the build field.
     */
    class OnSpeakClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            build = (Build) mAdapter.getItem(position);
            String text = build.getRawContent();
            // QUEUE_FLUSH drops anything still being spoken, so a new tap replaces the current
            // speech.
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Opens the detail screen for the item, after stopping any audio.
     */
    class OnCommentClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position;
            if ((position = (int) v.getTag()) > -1) {

                if (boolMusicPlaying)
                    stopPlayingAudio();
                Object o = mAdapter.getItem(position);

                if (o.getClass() == Share.class) {
                    Share share = (Share) o;

                    // A post that is not public and whose class the user has not joined shows an
                    // alert instead of the detail screen.
                    if (!share.isJoinedToClass(getActivity()) && !share.isPublic()) {
                        Utils.createAlert(getActivity(), "This post is only for class members. If you want to see this post more, please join this class.");
                    } else {
                        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                        intent.putExtra("share", share);
                        startActivity(intent);
                    }
                } else {
                    Build build = (Build) o;
                    Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                    intent.putExtra("build", build);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the author's profile for Share rows; taps on Build rows are ignored.
     */
    class OnUserClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position;
            if ((position = (int) v.getTag()) > -1) {

                Object o = mAdapter.getItem(position);

                if (o.getClass() == Share.class) {
                    if (boolMusicPlaying)
                        stopPlayingAudio();
                    Share share = (Share) o;
                    Intent i = new Intent(getActivity(), MeActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Opens AddMySentenceActivity prefilled from the tapped item.
     */
    class OnAddMySentenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            Object o = mAdapter.getItem(index);
            if (boolMusicPlaying)
                stopPlayingAudio();
            // A Build passes its raw text. A Share passes its comment when it has no title,
            // otherwise its title and translated title.
            if (o.getClass() == Build.class) {
                Build build = (Build) o;
                Intent i = new Intent(getActivity(), AddMySentenceActivity.class);
                i.putExtra("original", build.getRawContent());
                startActivity(i);
            } else {
                Share share = (Share) o;
                Intent i = new Intent(getActivity(), AddMySentenceActivity.class);
                if (share.getTitle().equals("")) {
                    i.putExtra("original", share.getComment());
                } else {
                    i.putExtra("original", share.getTitle());
                    i.putExtra("translated", share.getTranslatedTitle());
                }
                startActivity(i);
            }
        }
    }

    /**
     * Share rows get an action sheet built for the current user; Build rows slide up the add or
     * remove notebook menu, depending on whether the build is already saved.
     */
    class OnMoreClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (position > -1) {
                Object o = mAdapter.getItem(position);

                if (o.getClass() == Share.class) {
                    share = (Share) mAdapter.getItem(position);
                    // Tapping outside the sheet cancels it.
                    final OTGActionSheet.Builder builder = OTGActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                            .setCancelButtonTitle("Cancel")
                            .setCancelableOnTouchOutside(true);

                    final ArrayList<String> titles;
                    // The post's author sees save, edit, delete and share. Everyone else sees
                    // message, follow toggle, save toggle, share and report.
                    if (share.getUserId() == new UserPref(getActivity()).getUserId()) {
                        titles = new ArrayList<>(Arrays.asList(
                                share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Edit",
                                "Delete",
                                "Share This Post"));
                    } else {
                        titles = new ArrayList<>(Arrays.asList(
                                "Send Message",
                                share.isFollowing() ? "Unfollow" : "Follow",
                                share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Share This Post",
                                "Report"));
                    }
                    // "Send To Study Notes" is added at the front only when the post has exactly
                    // one class, non-empty content, and that class is among the locally cached
                    // classes.
                    if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {

                        final OTGClass otgClass = share.getClasses().get(0);
                        ClassCacheManager cacheManager = new ClassCacheManager(getActivity());
                        if (cacheManager.getallCachedClasses().contains(otgClass)) {
                            titles.add(0, "Send To Study Notes");
                        }
                    }

                    // Delete is colored red, and Share This Post and Send Message black; other
                    // buttons keep the sheet's default color.
                    builder.setOtherButtonTitles(titles.toArray(new String[0]))
                            .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                                @Override
                                public void decorateTextView(Button bt, String title, int index) {
                                    if (title.equals("Delete")) {
                                        bt.setTextColor(Color.RED);
                                    } else if (title.equals("Share This Post") || title.equals("Send Message")) {
                                        bt.setTextColor(Color.BLACK);
                                    }
                                }
                            }).setListener(new OTGActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(OTGActionSheet actionSheet, int position) {
                            // Dispatch goes by title text, because positions shift with the
                            // optional first entry. For an owner with that entry, index 3 is
                            // "Delete".
                            String str = titles.get(position);
                            // Sends the post content as a study note to its single class; only a
                            // successful call without a network error shows the toast.
                            if (str.equals("Send To Study Notes")) {
                                StudyNote.createNote(getActivity(), share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean networkError) {
                                        if(networkError){
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        } else {
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                            if(success){
                                                Toast.makeText(getActivity(), "Successfully Sent", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            } else if (str.equals("Edit")) {

                                if (boolMusicPlaying)
                                    stopPlayingAudio();

                                // Opens the editor with the Share and its post type, after
                                // stopping audio.
                                Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                intent.putExtra("type", Constants.ShareAddType.EDIT);
                                intent.putExtra("share", share);
                                intent.putExtra("PostType", share.getPostType());
                                startActivity(intent);
                            } else if (str.equals("Delete")) {
                                // Deletion asks for confirmation first; only the OK button sends
                                // the delete.
                                final View infoDialog = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(infoDialog);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                // The divider between the two dialog buttons is shown, because
                                // this dialog also shows Cancel.
                                infoDialog.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        share.delete(getActivity(), new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    ((BaseActivity) getActivity()).showNetworkError();
                                                } else {
                                                    ((BaseActivity) getActivity()).hideNetworkError();
                                                    if (success) {
                                                        // After a successful delete, reloads from offset 0
                                                        // with a limit equal to the current count, so the
                                                        // refreshed list keeps about the same length.
                                                        loadShare(0, mAdapter.getCount());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                                Button cancelButton = (Button) infoDialog.findViewById(R.id.dai_cancel_button);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (str.equals("Save Post") || str.equals("UnSave Post")) {
                                // The callback only shows or hides the network error banner.
                                share.toggleSave(getActivity(), new Share.ShareProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean networkError) {
                                        if (networkError) {
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        } else {
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                        }
                                    }
                                });
                            } else if (str.equals("Report")) {
                                // The success dialog appears only after a reply without a network
                                // error and with success set.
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
                                        final View infoDialog = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.report_success));
                                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                        b.setView(infoDialog);
                                        final AlertDialog dialog = b.create();
                                        dialog.show();
                                        ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });

                            } else if (str.equals("Send Message")) {
                                // Opens a chat with the author by id and name, after stopping
                                // audio.
                                if (boolMusicPlaying)
                                    stopPlayingAudio();
                                Intent intent = new Intent(getActivity(), MessageActivity.class);
                                intent.putExtra("user_id", share.getUserId());
                                intent.putExtra("name", share.getUsername());
                                startActivity(intent);
                            } else if (str.equals("Follow") || str.equals("Unfollow")) {
                                // The callback only shows or hides the network error banner.
                                share.toggleFollow(getActivity(), new Share.ShareProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean networkError) {
                                        if (networkError) {
                                            ((BaseActivity) getActivity()).showNetworkError();
                                        } else {
                                            ((BaseActivity) getActivity()).hideNetworkError();
                                        }
                                    }
                                });
                            } else if (str.equals("Share This Post")) {
                                // Starts a new expression post that embeds this Share as the
                                // shared item.
                                Intent shareIntent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                shareIntent.putExtra("sharingShare", share);
                                shareIntent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                                shareIntent.putExtra("type", Constants.ShareAddType.ADD);
                                startActivity(shareIntent);
                            }
                        }
                    })
                            .show();
                } else {
                    // Stores the Build so the notebook menu buttons send its id.
                    build =(Build) mAdapter.getItem(position);
                    if (build.isCheckNotebook()) {
                        slideMenuUp(mBuildRemoveNotebookMenu);
                    } else {
                        slideMenuUp(mBuildToNotebookMenu);
                    }
                }
            }
        }
    }

    /**
     * Shows a menu and binds its buttons each time it opens. The buttons act on the share and
     * build fields when tapped. Every button first slides the menu down, then starts its action.
     */
    private void slideMenuUp(final LinearLayout menu){
        mIsOverflowMenuUp = true;
        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);
        // Each menu is matched by identity with one of the fields set in onCreateView; a menu
        // matching none of them gets no listeners.
        if (menu.equals(mOverflowUserAddMenu)) {
            menu.findViewById(R.id.at_user_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    // The request is sent with the row index that share has when the button is
                    // tapped.
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ua_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);

                    if (boolMusicPlaying)
                        stopPlayingAudio();
                    // Opens the editor for the current share after stopping audio.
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
                    final View infoDialog = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(infoDialog);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    infoDialog.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            // The list is cleared before the delete request. The DELETE reply then
                            // reloads with the count it reads at that moment.
                            mAdapter.clear();
                            // A handler with no arguments has refresh and page both false, so this
                            // reply never touches the paging flag.
                            client.get("https://api.backend.example:5000/delete_share_post", params,
                                    new TagsResponseHandler());
                        }
                    });
                    Button cancelButton = (Button) infoDialog.findViewById(R.id.dai_cancel_button);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                public void onClick(View v) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ur_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);

                    if (boolMusicPlaying)
                        stopPlayingAudio();
                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    startActivity(intent);
                }
            });
            menu.findViewById(R.id.at_ur_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                    final View infoDialog = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(infoDialog);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    infoDialog.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            mAdapter.clear();
                            client.get("https://api.backend.example:5000/delete_share_post", params,
                                    new TagsResponseHandler());
                        }
                    });
                    Button cancelButton = (Button) infoDialog.findViewById(R.id.dai_cancel_button);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    // Follows the post's author; the reply sets the following flag on the item at
                    // the captured index.
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api.backend.example:5000/follow_user", params,
                            new TagsResponseHandler(mAdapter.getIndex(share)));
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
                    client.get("https://api.backend.example:5000/follow_user", params,
                            new TagsResponseHandler(mAdapter.getIndex(share)));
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
        } else if (menu.equals(mBuildToNotebookMenu)) {
            menu.findViewById(R.id.at_to_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    // The build id comes from the build field set when the menu was opened.
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://api.backend.example:5000/set_build_to_notebook", params,
                            new BuildResponseHandler(build));
                }
            });
            menu.findViewById(R.id.at_to_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mBuildRemoveNotebookMenu)) {
            menu.findViewById(R.id.at_remove_from_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://api.backend.example:5000/unset_build_to_notebook", params,
                            new BuildResponseHandler(build));
                }
            });
            menu.findViewById(R.id.at_remove_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mOverflowAddNotebookUnfollowMenu)){
            menu.findViewById(R.id.at_add_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    // Unfollows the post's author, using the same index-based reply handling as
                    // follow.
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api.backend.example:5000/unfollow_user", params,
                            new TagsResponseHandler(mAdapter.getIndex(share)));
                }
            });
            menu.findViewById(R.id.at_add_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_an_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_an_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mOverflowRemoveNotebookUnfollowMenu)){
            menu.findViewById(R.id.at_remove_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://api.backend.example:5000/unfollow_user", params,
                            new TagsResponseHandler(mAdapter.getIndex(share)));
                }
            });
            menu.findViewById(R.id.at_remove_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_rn_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_rn_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        }
    }

    /**
     * Only starts the slide-down; the menu itself is hidden by the animation listener set in
     * onCreateView, while the backdrop is hidden right away.
     */
    private void slideMenuDown(LinearLayout menu) {
        mIsOverflowMenuUp = false;
        menu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Slides down the first visible menu in a fixed order and leaves the others alone.
     */
    public void slideAllMenuDown(){
        if (mOverflowUserAddMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowUserAddMenu);
        } else if (mOverflowUserRemoveMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowUserRemoveMenu);
        } else if (mOverflowAddNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowAddNotebookMenu);
        } else if (mOverflowRemoveNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowRemoveNotebookMenu);
        } else if (mBuildToNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mBuildToNotebookMenu);
        } else if (mBuildRemoveNotebookMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mBuildRemoveNotebookMenu);
        } else if(mOverflowAddNotebookUnfollowMenu.getVisibility() == View.VISIBLE){
            slideMenuDown(mOverflowAddNotebookUnfollowMenu);
        } else if(mOverflowRemoveNotebookUnfollowMenu.getVisibility() == View.VISIBLE){
            slideMenuDown(mOverflowRemoveNotebookUnfollowMenu);
        }
    }

    /**
     * Exposes whether a slide-up menu is currently marked as open.
     */
    public boolean isIsOverflowMenuUp() {
        return mIsOverflowMenuUp;
    }

    /**
     * Saves the share to the notebook; the reply sets the saved flag on the item at the captured
     * index.
     */
    private void addNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api.backend.example:5000/set_share_notebook", params,
                new TagsResponseHandler(mAdapter.getIndex(share)));

    }

    /**
     * Removes the share from the notebook, mirroring addNotebook with the unset request.
     */
    private void removeNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api.backend.example:5000/unset_share_notebook", params,
                new TagsResponseHandler(mAdapter.getIndex(share)));

    }

    /**
     * Reports the share; a successful reply shows the report success dialog through
     * TagsResponseHandler.
     */
    private void reportShare(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://api.backend.example:5000/report_share", params,
                new TagsResponseHandler());
    }

    /**
     * Shows a one-button info dialog; exceptions from building or showing it are printed and
     * swallowed.
     */
    private void displayInfoDialog(String message) {
        try {
            final View infoDialog = Utils.createInfoDialog(getActivity(), message);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(infoDialog);
            final AlertDialog dialog = builder.create();
            dialog.show();
            ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies replies by action code in result[0], once result[1] matches SUCCESS. The three
     * constructors set the use: none for report and delete, a boolean for search pages, and an int
     * for item updates by index.
     */
    class TagsResponseHandler extends OTGJsonHttpResponseHandler {
        /**
         * Action codes compared with result[0]; WORDS marks a search page reply.
         */
        private static final String UNFOLLOW = "13";
        private static final String FOLLOW = "12";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        /**
         * Row position for the like, unlike, notebook and follow codes, captured when the request
         * was made.
         */
        private int index;
        private static final String REPORT = "14";
        private static final String WORDS = "30";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String SUCCESS = "00";
        private static final String DELETE = "03";
        /**
         * True for offset-0 searches: the reply clears the adapter before adding rows.
         */
        private boolean refresh;
        /**
         * True for paging searches: the reply clears mLoadingMore on success or failure.
         */
        private boolean page;
        /**
         * Captures the query when the request is made, so a reply for an older query can be
         * recognised later.
         */
        private String query = searchQuery;

        /**
         * Report and delete requests need neither paging flags nor an index.
         */
        public TagsResponseHandler() {

        }

        /**
         * Called only by loadShare with offset == 0.
         */
        public TagsResponseHandler(boolean refresh) {
            this.refresh = refresh;
            this.page = !refresh;
        }

        /**
         * Used for requests whose reply updates the item at this index.
         */
        public TagsResponseHandler(int index) {
            this.index = index;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Clears the paging guard even on failure, so reaching the end of the list again can
            // retry.
            if (page) {
                mLoadingMore = false;
            }
            throwable.printStackTrace();
            if (errorResponse != null) {
                // Error bodies are logged under an empty tag.
                Log.e("", errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Cleared before any checks, so stale or failed-code page replies also release the
            // guard.
            if (page) {
                mLoadingMore = false;
            }
            // Each branch below is chosen by the action code in result[0], once result[1] equals
            // SUCCESS.
            String[] result = JsonUtils.getResultCode(response);
            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(WORDS)) {
                    // Drops replies for an outdated query: if "ca" was sent and the user has since
                    // typed "cat", the reply for "ca" is ignored.
                    if (query != null && !query.equals(searchQuery)) {
                        return;
                    }
                    JSONArray shareArray = JsonUtils.getJSONArray(response, "data");
                    // A refresh clears the list only when the reply arrives, so old rows stay
                    // visible while the request is in flight.
                    if (refresh) {
                        mAdapter.clear();
                    }
                    for (int i = 0; i < shareArray.length(); i++) {
                        JSONObject o = JsonUtils.getJSONObjectFromArray(shareArray, i);
                        // Rows with post_type 2 become Build items and all other rows Share items,
                        // which is the split getView relies on.
                        if (JsonUtils.getJSONInt(o, "post_type") == 2) {
                            final Build build = new Build(o);
                            mAdapter.addItem(build);
                        } else {
                            final Share share = new Share(o);
                            mAdapter.addItem(share);
                        }
                    }
                    // Redraws once after all rows are added.
                    mAdapter.notifyDataSetChanged();
                    // An empty page, including a refresh with no results, marks the list as fully
                    // loaded and stops further paging.
                    if (shareArray.length() == 0) {
                        mAllLoaded = true;
                    }
                } else if (result[0].equals(LIKE)) {
                    // Updates the item at the captured index in place, then redraws.
                    Share d = (Share) mAdapter.getItem(index);
                    d.setUserLikedPost(true);
                    d.setLikeCount(d.getLikeCount() + 1);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNLIKE)) {
                    Share d = (Share) mAdapter.getItem(index);
                    d.setUserLikedPost(false);
                    d.setLikeCount(d.getLikeCount() - 1);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(DELETE)) {
                    // The reload runs only while attached. It uses the current count as the limit
                    // and clears mAllLoaded so paging can resume.
                    if (getActivity() != null) {
                        int count = mAdapter.getCount();
                        mAllLoaded = false;
                        loadShare(0, count);
                    }
                } else if (result[0].equals(REPORT)) {
                    // Shows the report success dialog.
                    final View infoDialog = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.report_success));
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setView(infoDialog);
                    final AlertDialog dialog = b.create();
                    dialog.show();
                    ((Button) infoDialog.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if(result[0].equals(SETNOTEBOOK)){
                    // The notebook and follow codes only change flags; they are shown the next
                    // time the overflow menu is built.
                    Share d = (Share) mAdapter.getItem(index);
                    d.setUserAddedNotebook(true);
                } else if(result[0].equals(UNSETNOTEBOOK)){
                    Share d = (Share) mAdapter.getItem(index);
                    d.setUserAddedNotebook(false);
                } else if(result[0].equals(FOLLOW)){
                    Share d = (Share) mAdapter.getItem(index);
                    d.setFollowing(true);
                } else if(result[0].equals(UNFOLLOW)){
                    Share d = (Share) mAdapter.getItem(index);
                    d.setFollowing(false);
                }
            }
        }
    }

    /**
     * Starts a search request. Examples: (0,0) sends only search_key; (20,0) adds num_of_posts=20
     * for the next page; (0,35) adds limit_posts=35 to refresh about the same number of rows.
     */
    private void loadShare(int offset, int limitPost) {
        // A fresh first page re-enables paging.
        if (offset == 0) {
            mAllLoaded = false;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());

        // Zero or negative values leave these parameters out.
        if (offset > 0) {
            params.put("num_of_posts", String.valueOf(offset));
        }
        if (limitPost > 0) {
            params.put("limit_posts", String.valueOf(limitPost));
        }
        // An empty query sends no search_key.
        if(searchQuery != null && !searchQuery.equals("")) {
            params.put("search_key", searchQuery);
        }

        // offset == 0 makes the handler a refresh; any other offset makes it a paging request.
        client.get(getActivity(),
                "https://api.backend.example:5000/v1.4/search_in_tags",
                params, new TagsResponseHandler(offset == 0));
    }

    /**
     * Applies build replies directly to the Build held from the request, independent of its row
     * position.
     */
    class BuildResponseHandler extends OTGJsonHttpResponseHandler {
        /**
         * The Build is held by reference, so the reply updates that object even if its row
         * position has changed.
         */
        private Build build;
        private static final String SUCCESS = "00";
        private static final String LIKE = "31";
        private static final String UNLIKE = "32";
        private static final String SETNOTEBOOK = "38";
        private static final String UNSETNOTEBOOK = "39";

        public BuildResponseHandler(Build b) {
            this.build = b;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e("", errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Only the like and unlike codes redraw; the notebook codes just set the flag read by
            // the overflow menu.
            String[] result = JsonUtils.getResultCode(response);
            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(LIKE)) {
                    // Count and flag move together, so tapping again sends the opposite request.
                    build.setLikeCount(build.getLikeCount() + 1);
                    build.setCheckLike(true);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNLIKE)) {
                    build.setLikeCount(build.getLikeCount() - 1);
                    build.setCheckLike(false);
                    mAdapter.notifyDataSetChanged();
                } else if(result[0].equals(SETNOTEBOOK)){
                    // Changes the flag only; the notebook menu reads it the next time the overflow
                    // is opened.
                    build.setCheckNotebook(true);
                } else if(result[0].equals(UNSETNOTEBOOK)){
                    build.setCheckNotebook(false);
                }
            }
        }
    }

    /**
     * Builds the base description spannable: hashtags become clickable tag links, a notebook
     * sentence block becomes a link to AddMySentenceActivity, and query words are highlighted.
     */
    private SpannableString stringToSpannable(CharSequence comment, final Share share) {
        SpannableString commentSS = new SpannableString(comment);
        final String regex = "#\\w+";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(comment);

        while (matcher.find()) {
            final int matchStart = matcher.start();
            final int matchEnd = matcher.end();
            final String group = matcher.group();
            commentSS.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(group);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, matchStart, matchEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag_color)), matchStart, matchEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Posts with a title carry a "NOTEBOOK SENTENCE\n" marker; the span runs from the marker
        // through the title and, if present, the translated title.
        if (!share.getTitle().equals("")) {
            // The marker is searched in the full content while spans are set on commentSS, so both
            // are built from the same text.
            int startIndex = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            String title = share.getTitle();
            // The marker is 18 characters long, so with the marker at 0 and title "Hi" the span
            // ends at 20.
            int endIndex = startIndex + "NOTEBOOK SENTENCE\n".length() + title.length();
            // The extra 1 covers one separator character before the translated title: a
            // 5-character translation moves the end from 20 to 26.
            if (!share.getTranslatedTitle().equals("")) {
                endIndex += share.getTranslatedTitle().length() + 1;
            }
            commentSS.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    Intent i = new Intent(getActivity(), AddMySentenceActivity.class);
                    if (share.getTitle().equals("")) {
                        i.putExtra("original", share.getComment());
                    } else {
                        i.putExtra("original", share.getTitle());
                        i.putExtra("translated", share.getTranslatedTitle());
                    }
                    startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The length check applies to the whole query, so "a b" (3 characters) highlights "a" and
        // "b" separately.
        if (searchQuery.length() > 2) {
            // Splitting on single spaces gives empty pieces for double spaces; those are skipped
            // below.
            String[] keywords = searchQuery.split(" ");
            for (String keyword : keywords) {
                if (keyword.isEmpty()) {
                    continue;
                }
                // Case-insensitive search over the comment: keyword "go" in "Go to go" is
                // highlighted at 0 and 6.
                int indexOfKeyword = comment.toString().toLowerCase().indexOf(keyword.toLowerCase());
                while (indexOfKeyword > -1) {
                    commentSS.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.info_blue)),
                            indexOfKeyword,
                            indexOfKeyword + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Continuing from the last index plus one also catches overlapping
                    // occurrences.
                    indexOfKeyword = comment.toString().toLowerCase().indexOf(keyword.toLowerCase(), indexOfKeyword + 1);
                }
            }
        }
        return commentSS;
    }

    /**
     * Opens TagSearchActivity for a hashtag; text without a leading '#' is ignored.
     */
    private void showTags(String hashtag) {
        if (!hashtag.equals("")) {
            if (hashtag.startsWith("#")) {
                // replace removes every '#', not just the first, so "#a#b" searches "ab".
                hashtag = hashtag.replace("#", "");
                Intent i = new Intent(getActivity(), TagSearchActivity.class);
                i.putExtra("tag", hashtag);
                startActivity(i);
            }
        }
    }

    /**
     * Drives the audio state through idle, playing, paused and resumed for whichever control the
     * caller registered. The inline button is checked first, then the photo overlay.
     */
    public void onSoundButtonPressed(Share share) {
        // A different share stops playback first. stopPlayingAudio clears playingShare, so the
        // recursive call takes the else branch.
        if (playingShare != null && !share.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(share);
        } else {
            // Each press builds a new service intent with the share's sound path, which
            // stopPlayingAudio later uses to stop the service.
            if (mPlayBut != null) {
                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", share.getSound());
                // From idle: mark playing, show the pause icon and start the service. From
                // playing: pause. From paused: resume.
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
            }
            else if (mSpictIv != null) {
                // Same state machine as the inline button, but with the overlay's own play and
                // pause icons.
                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", share.getSound());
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
        }
    }

    /**
     * Returns all audio state to idle: unregisters the progress receiver, stops the service,
     * restores the active control's icon, clears the time labels and resets both flags and
     * playingShare.
     */
    public void stopPlayingAudio() {
        // The loading bar is hidden here too, in case no progress broadcast arrived before the
        // stop.
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null)
                    mSeekBarProgressBar.setVisibility(View.GONE);
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The try also covers a null service intent before any play.
        try {
            getActivity().stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The inline button takes precedence, so only one of the two controls is reset per call.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;

        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            // Moves the overlay icon back to the centre of its parent by adding CENTER_IN_PARENT
            // and removing the bottom and right alignment rules (0 removes a rule).
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(p);
            mSpictIv = null;
        }
        // Both labels go back to "00:00" if the fragment still holds them.
        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText("00:00");
        if (mTotalTimeTv != null)
            mTotalTimeTv.setText("00:00");
        // Resetting the flags makes the next press start playback from scratch.
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    /**
     * Shows the loading indicator, starts the service, then registers for progress broadcasts.
     */
    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null)
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            getActivity().startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration happens even if starting the service threw, and it is marked so
        // stopPlayingAudio unregisters it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    /**
     * The PAUSE action is used three ways, told apart only by extras: "pause" here, "seek" from
     * the seek bar and looping, and none for resume.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;

        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        // The extra's value is an empty string; only its presence matters to the receiver.
        intent.putExtra("pause", "");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Broadcasts the PAUSE action with no extras and clears the paused flag.
     */
    private void resumeAudioService() {
        boolMusicPaused = false;
        getActivity().sendBroadcast(new Intent("com.wellanex.onthego.PAUSE"));
    }

    /**
     * Forwards each progress broadcast from the audio service to updateUI.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Takes the Share and time returned by the YouTube player, stores the time on the matching
     * list item, and cues the last-tapped player there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == INTENT_YOUTUBE_PLAYER){
            // The returned Share is a separate object, so the list item is found with equals
            // below.
            Share share = data.getParcelableExtra("share");
            float currentTime = data.getFloatExtra("time", 0);

            // Only the first match is updated, because the loop breaks after it.
            for(Object item : mAdapter.getItems()){
                if(item instanceof Share){
                    Share _share = (Share) item;
                    if(_share.equals(share)){
                        _share.setCurrentYoutubeTime(currentTime);
                        // Cues rather than plays, so the inline player waits at the returned time.
                        if(recentlyPlayedYoutubePlayer != null){
                            recentlyPlayedYoutubePlayer.cueVideo(_share.getYoutubeId(), currentTime);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies one progress broadcast: updates both time labels, moves the seek bar, and near the
     * end either restarts the track or stops it.
     */
    private void updateUI(Intent serviceData) {
        String counter = serviceData.getStringExtra("counter");
        String mediamax = serviceData.getStringExtra("mediamax");
        // Both extras are millisecond values sent as strings; a missing or non-numeric value makes
        // parseInt throw.
        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        // Formats the duration as mm:ss; 125000 ms becomes "02:05".
        int maxDuration = mSeekMax;
        int minutes = (maxDuration / 1000) / 60;
        int seconds = (maxDuration / 1000) % 60;
        if (mTotalTimeTv != null)
            mTotalTimeTv.setText(String.format("%02d:%02d", minutes, seconds));

        // The current position uses the same formatting as the duration.
        int minutes2 = ((seekProgress / 1000) / 60);
        int seconds2 = ((seekProgress / 1000) % 60);
        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText(String.format("%02d:%02d", minutes2, seconds2));

        // The inline player sets the bar's max to the duration and its progress to the position
        // before the end check.
        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);
            // Within 100 ms of the end counts as finished: max 30000 and counter 29950 leave 50,
            // so the end handling runs.
            if (mSeekMax - seekProgress < 100) {
                // A looping share seeks back to 0 and returns early, which skips hiding the
                // loading bar below.
                if (playingShare.isLooping()) {
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                } else {
                    // Without looping, the bar and icon are reset before stopPlayingAudio clears
                    // the fields.
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null) {
            // The overlay mode has no seek bar, so it only needs the same end-of-track check.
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
        // The first progress update hides the loading indicator shown when playback started.
        if (mSeekBarProgressBar != null)
            mSeekBarProgressBar.setVisibility(View.GONE);
    }
}
