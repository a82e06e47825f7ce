package com.wellanex.onthego.share;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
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
import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.VideoSizePref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkMovement;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one share post and its reviews in a single list. The m-prefixed playback fields point at
 * the views of whatever audio is currently playing, so only one source is tracked at a time.
 */
public class ShareDetailActivity extends BaseActivity {
    private Share share;
    private boolean addedComment;
    /**
     * 0 means no comment should be highlighted.
     */
    private int highlightCommentId;
    public boolean disappearingForPhoto;
    private TextView mCurrentTimeTv;
    private ImageView mPlayBut;
    private ProgressBar mProgressBar;
    private ProgressBar mSeekBarProgressBar;
    private SeekBar mSeekbar;
    private Intent mServiceIntent;
    private ImageView mSpictIv;
    private TextView mTotalTimeTv;
    private MDVRLibrary mVRLibrary;
    private YouTubePlayer youtubePlayer;
    private YouTubePlayerView youtubePlayerView;
    /**
     * When set, a rebuilt post row re-points mPlayBut and shows the pause icon.
     */
    private boolean boolMusicPlaying = false;
    /**
     * Null while the post's own sound is the playing source. Otherwise it holds the review being
     * played.
     */
    private ShareReview playingReview = null;
    Application.IncomingCallback callback;

    class ShareUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ShareDetailActivity.this, MeActivity.class);
            intent.putExtra("user_id", share.getUserId());
            startActivity(intent);
        }
    }

    class ShareLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ShareDetailActivity.this, WhoLikedActivity.class);
            intent.putExtra("postId", share.getShareId());
            intent.putExtra("key", "share_post_id");
            startActivity(intent);
        }
    }

    class OnAddMySentenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Answers.getInstance().logCustom(new CustomEvent("Whiteboard To MySentences").putCustomAttribute("id", share.getShareId()));
            Intent intent = new Intent(ShareDetailActivity.this, AddMySentenceActivity.class);

            // Without a title the comment is the sentence, with no translation. Otherwise the
            // title and its translation are passed.
            if (share.getTitle().equals("")) {
                intent.putExtra("original", share.getComment());
            } else {
                intent.putExtra("original", share.getTitle());
                intent.putExtra("translated", share.getTranslatedTitle());
            }
            startActivity(intent);
        }
    }

    class ShareReviewUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The view tag must be an Integer review index. Any other tag type fails on the cast.
            ShareReview shareReview = mAdapter.getItem((int) view.getTag());
            Intent intent = new Intent(ShareDetailActivity.this, MeActivity.class);
            intent.putExtra("user_id", shareReview.getUserId());
            startActivity(intent);
        }
    }

    class ShareReviewPhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareReview shareReview = mAdapter.getItem((int) view.getTag());
            ArrayList<String> urls = new ArrayList<>();
            urls.add(shareReview.getPhotoDir());
            Intent intent = new Intent(ShareDetailActivity.this, ShowImagesActivity.class);
            intent.putExtra("photos", urls);
            startActivity(intent);
        }
    }

    class ShareReviewLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareReview shareReview = mAdapter.getItem((int) view.getTag());
            Intent intent = new Intent(ShareDetailActivity.this, WhoLikedActivity.class);
            intent.putExtra("postId", shareReview.getReviewId());
            intent.putExtra("key", "share_reply_id");
            startActivity(intent);
        }
    }

    /**
     * Position 0 is the post itself. Position n (n >= 1) is review n - 1.
     */
    class ShareReviewAdapter extends BaseAdapter {
        private ArrayList<ShareReview> reviews = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(ShareDetailActivity.this);

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                // Keep the existing post row after a comment was added
                if (view != null && addedComment) {
                    addedComment = false;
                    return view;
                }
                // Row 0 never uses the recycled view in the normal path. Everything set up below
                // is done again on each bind.
                view = inflater.inflate(R.layout.container_share_post, null);
                ShareUserClickListener shareUserClickListener = new ShareUserClickListener();
                view.findViewById(R.id.csp_profile_imageview).setOnClickListener(shareUserClickListener);
                view.findViewById(R.id.csp_like_button).setOnClickListener(new ShareLikeClickListener());
                view.findViewById(R.id.csp_liked_button).setOnClickListener(new ShareLikedClickListener());
                view.findViewById(R.id.csp_overflow_button).setOnClickListener(new OnAddMySentenceClickListener());
                view.findViewById(R.id.csp_top_more).setOnClickListener(new ShareMoreClickListener());
                // Shared posts do not get the "more" button.
                if(share.isShared()){
                    view.findViewById(R.id.csp_top_more).setVisibility(View.GONE);
                }

                Picasso.with(ShareDetailActivity.this)
                        .load(share.getProfileImage())
                        .placeholder(R.mipmap.ic_placeholder)
                        .transform(new CircleTransform())
                        .into(((ImageView) view.findViewById(R.id.csp_profile_imageview)));

                view.findViewById(R.id.csp_play_build_textview).setVisibility(View.GONE);

                final TextView nameTv = (TextView) view.findViewById(R.id.csp_name_textview);
                nameTv.setHighlightColor(Color.TRANSPARENT);
                nameTv.setOnTouchListener(new LinkMovement());
                nameTv.setLinksClickable(true);

                SpannableString nameSpan;
                if (share.isUserInstructor()) {
                    nameSpan = new SpannableString("" + share.getUsername());
                } else {
                    nameSpan = new SpannableString(share.getUsername());
                }

                nameSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(ShareDetailActivity.this, MeActivity.class);
                        intent.putExtra("user_id", share.getUserId());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, 0, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int colorID = getResources().getColor(R.color.info_blue);
                int end = "".length();
                nameSpan.setSpan(new ForegroundColorSpan(colorID), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSpan.setSpan(new ForegroundColorSpan(Color.BLACK), end, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.setText(nameSpan);
                if (share.isSoundForLecture()) {
                    nameTv.append(" posted a lecture");
                }

                // For example, a lecture shared to a public audience and two classes reads "Name
                // posted a lecture via Public and A and B". Without the lecture flag it reads
                // "Name posted via Public and A and B".
                if (share.getClasses().size() > 0) {
                    if (share.isSoundForLecture()) {
                        nameTv.append(" via ");
                    } else {
                        nameTv.append(" posted via ");
                    }

                    if (share.isPublic()) {
                        SpannableString publicText = new SpannableString("Public");
                        publicText.setSpan(new StyleSpan(Typeface.BOLD), 0, publicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int otherPublicColorID = Color.BLACK;
                        publicText.setSpan(new ForegroundColorSpan(otherPublicColorID), 0, publicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameTv.append(publicText);
                    }

                    if (share.getClasses().size() > 0) {
                        if (share.isPublic()) {
                            nameTv.append(" and ");
                        }

                        final ArrayList<OTGClass> classes = share.getClasses();
                        for (int count = 0; count < classes.size(); count++) {
                            final OTGClass otgClass = classes.get(count);
                            SpannableString classSpan = new SpannableString(otgClass.getName());
                            classSpan.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(ShareDetailActivity.this, ClassDetailActivity.class);
                                    intent.putExtra("class", otgClass);
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, 0, classSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            classSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, classSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int colorBlack = Color.BLACK;
                            classSpan.setSpan(new ForegroundColorSpan(colorBlack), 0, classSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            nameTv.append(classSpan);
                            // " and " goes between class names but never after the last one.
                            if (count < classes.size() - 1) {
                                nameTv.append(" and ");
                            }
                        }
                    }
                }

                TextView postTypeTv = view.findViewById(R.id.csp_post_type_textview);
                postTypeTv.setVisibility(View.VISIBLE);
                String postTypeText = "";
                // Any other post type leaves the label empty.
                if (share.getPostType() == Constants.SharePostType.EXPRESSION) {
                    postTypeText = "EXP";
                } else if (share.getPostType() == Constants.SharePostType.QUESTION) {
                    postTypeText = "QUE";
                } else if (share.getPostType() == Constants.SharePostType.JUST_TALK) {
                    postTypeText = "Just Talk";
                }
                postTypeTv.setText(postTypeText);

                ((TextView) view.findViewById(R.id.csp_title_textview)).setText(share.getTitle());
                ((TextView) view.findViewById(R.id.csp_date_textview)).setText(share.getDate());

                final TextView hashtagTv = view.findViewById(R.id.csp_hashtag_textview);
                // An empty hashtag and "Other" get no tag text and no click handler. The click
                // passes the text including its leading "#".
                if (!share.getHashtag().equals("") && !share.getHashtag().equals("Other")) {
                    hashtagTv.setText("#" + share.getHashtag());
                    view.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTags(hashtagTv.getText().toString());
                        }
                    });
                }

                final TextView descriptionTv = (TextView) view.findViewById(R.id.csp_description_textview);
                // The detail screen shows the whole description with no line limit.
                descriptionTv.setMaxLines(Integer.MAX_VALUE);
                SpannableString spannableString = stringToSpannable(share, share.getContent());

                // Tag ranges are relative to the content, which follows the title and a line break
                int extra = 0;
                if (!share.getTitle().equals("")) {
                    // For example, the title "Hi" gives extra = 3. A tag range of [0,5) in the
                    // content then becomes [3,8) in the combined text.
                    extra = share.getTitle().length() + 1;
                }

                // Tagged users and their ranges are parallel lists. Each range list must be at
                // least as long as its item list, or the get(count) call throws.
                for (int count = 0; count < share.getTaggedUsers().size(); count++) {
                    final User user = share.getTaggedUsers().get(count);
                    MSRange range = share.getTaggedUserRanges().get(count);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ShareDetailActivity.this, MeActivity.class);
                            intent.putExtra("user_id", user.getId());
                            startActivity(intent);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, range.getLower() + extra, range.getUpper() + extra, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + extra, range.getUpper() + extra, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                for (int count = 0; count < share.getTaggedClasses().size(); count++) {
                    final OTGClass otgClass = share.getTaggedClasses().get(count);
                    MSRange range = share.getTaggedClassRanges().get(count);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ShareDetailActivity.this, ClassDetailActivity.class);
                            intent.putExtra("class", otgClass);
                            startActivity(intent);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, range.getLower() + extra, range.getUpper() + extra, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + extra, range.getUpper() + extra, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


                // Each blank line's two newline characters are drawn at half size. This shrinks
                // paragraph gaps without changing the text.
                Pattern bigBreak = Pattern.compile("\n\n");
                Matcher breakMatcher = bigBreak.matcher(spannableString);
                while (breakMatcher.find()) {
                    spannableString.setSpan(new RelativeSizeSpan(0.50f), breakMatcher.start(), breakMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String emailPattern = Utils.emailRegex();
                Pattern email = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
                Matcher emailMatcher = email.matcher(spannableString);
                // Email addresses are matched and recorded before URLs. The URL pass needs the
                // complete list to skip matches that overlap an address, so this order must stay.
                ArrayList<MSRange> emailRanges = new ArrayList<>();
                while (emailMatcher.find()) {
                    final String subString = emailMatcher.group();
                    emailRanges.add(new MSRange(emailMatcher.start(), emailMatcher.end()));

                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The matched address becomes the scheme-specific part of a mailto
                            // URI. The user then picks the mail app from a chooser.
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", subString, null));
                            startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String urlPattern = Utils.urlRegex();
                Pattern webUrl = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
                Matcher webUrlMatcher = webUrl.matcher(spannableString);
                while (webUrlMatcher.find()) {
                    final String subString = webUrlMatcher.group();
                    MSRange range = new MSRange(webUrlMatcher.start(), webUrlMatcher.end());
                    // URLs overlapping an already linked e-mail address are skipped
                    boolean intersects = false;
                    for (MSRange emailRange : emailRanges) {
                        if (emailRange.intersects(range)) {
                            intersects = true;
                            break;
                        }
                    }

                    if (!intersects) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(ShareDetailActivity.this, TutorialActivity.class);
                                if (subString.toLowerCase().startsWith("http")) {
                                    intent.putExtra("url", subString);
                                } else {
                                    intent.putExtra("url", "http://" + subString);
                                }
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, webUrlMatcher.start(), webUrlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), webUrlMatcher.start(), webUrlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                descriptionTv.setText(spannableString);
                descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionTv.setLinksClickable(true);

                final EMVideoView videoV = (EMVideoView) view.findViewById(R.id.csp_video_view);

                view.findViewById(R.id.csp_looping_imageview).setVisibility(View.GONE);
                if (share.getSound().equals("")) {
                    ((ImageView) view.findViewById(R.id.csp_looping_imageview)).setVisibility(View.GONE);
                } else if (share.getSound().equals("")) {
                    final ImageView spictIv = (ImageView) view.findViewById(R.id.csp_spict_imageview);
                    spictIv.setVisibility(View.VISIBLE);
                    spictIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mPlayBut != null) {
                                stopButtonPressed();
                            }

                            if (mSpictIv != null && !mSpictIv.equals(view)) {
                                stopButtonPressed();
                            }

                            if (mSpictIv == null) {
                                mSpictIv = spictIv;
                                playingReview = null;

                                mServiceIntent = new Intent(ShareDetailActivity.this, AudioPlayService.class);
                                mServiceIntent.putExtra("sound_dir", share.getSound());
                            }

                            playButtonPressed();
                        }
                    });
                    if (boolMusicPlaying) {
                        mSpictIv = spictIv;
                        mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    }

                    final ImageView loopingButton = (ImageView) view.findViewById(R.id.csp_looping_imageview);
                    loopingButton.setVisibility(View.VISIBLE);
                    loopingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (loopingButton != null) {
                                    share.setLooping(!share.isLooping());
                                    if (share.isLooping()) {
                                        loopingButton.setImageResource(R.mipmap.ic_looping_grey_selected);
                                    } else {
                                        loopingButton.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        if (share.isLooping()) {
                            loopingButton.setImageResource(R.mipmap.ic_looping_grey_selected);
                        } else {
                            loopingButton.setImageResource(R.mipmap.ic_looping_grey_unselected);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.findViewById(R.id.csp_sound_button_container).setVisibility(View.VISIBLE);
                    final ImageView playButton = (ImageView) view.findViewById(R.id.csp_play_button);

                    final SeekBar progressBar = (SeekBar) view.findViewById(R.id.csp_sound_progressview);
                    // No seek listener is attached until this post's play button is pressed. Drags
                    // before that send no broadcast.
                    progressBar.setOnSeekBarChangeListener(null);

                    final ProgressBar seekbarProgressbar = (ProgressBar) view.findViewById(R.id.csp_seekbar_progressbar);
                    final TextView currentTimeTv = (TextView) view.findViewById(R.id.csp_current_time_textview);
                    final TextView totalTimeTv = (TextView) view.findViewById(R.id.csp_total_time_textview);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The inline video is paused before the post's audio starts.
                            videoV.pause();
                            if (mPlayBut != null && !mPlayBut.equals(view)) {
                                stopButtonPressed();
                            }
                            mPlayBut = playButton;
                            mPlayBut.setTag("SharePlayButton");

                            // The post's own audio uses its SeekBar through mProgressBar. mSeekbar
                            // and playingReview stay null while the post is the playing source.
                            mSeekbar = null;
                            mProgressBar = progressBar;
                            mSeekBarProgressBar = seekbarProgressbar;

                            mServiceIntent = new Intent(ShareDetailActivity.this, AudioPlayService.class);
                            playingReview = null;
                            mServiceIntent.putExtra("sound_dir", share.getSound());

                            mCurrentTimeTv = currentTimeTv;
                            mTotalTimeTv = totalTimeTv;
                            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                                    // Only user drags seek the playing audio
                                    if(b){
                                        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                                        // The drag position reaches the player service as the
                                        // "seek" extra on this broadcast.
                                        intent.putExtra("seek", seekBar.getProgress());
                                        sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            playButtonPressed();
                        }
                    });

                    ImageView stopButton = (ImageView) view.findViewById(R.id.csp_looping_button);
                    stopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mSeekbar != null) {
                                mSeekbar.setProgress(0);
                            }

                            if (mProgressBar != null) {
                                mProgressBar.setProgress(0);
                            }

                            // mPlayBut is null until some play button has been pressed. The
                            // failure is caught and logged so stopButtonPressed still runs.
                            try {
                                mPlayBut.setImageResource(R.mipmap.ic_share_play);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.log(e.toString());
                            }

                            stopButtonPressed();
                        }
                    });

                    // If audio was already playing when row 0 was rebuilt, mPlayBut is pointed at
                    // the new button so it shows the pause icon.
                    if (boolMusicPlaying) {
                        mPlayBut = playButton;
                        try {
                            mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log(e.toString());
                        }
                    }
                }

                ConstraintLayout panoContainer = view.findViewById(R.id.csp_pano_container);
                final GLSurfaceView panoIv = view.findViewById(R.id.csp_pano_imageview);
                if (!share.isPano()) {
                    panoContainer.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                }

                SharePhotoView sharePhotoView = view.findViewById(R.id.csp_main_imageview);
                // The pano surface is hidden by default. Only the pano photo branch below or the
                // pano video branch further down shows it again.
                panoIv.setVisibility(View.GONE);
                if (share.getPhotos().size() != 0) {
                    if (share.isPano()) {
                        sharePhotoView.setVisibility(View.GONE);
                        panoContainer.setVisibility(View.VISIBLE);
                        panoIv.setVisibility(View.VISIBLE);
                        final ImageView progressIv = view.findViewById(R.id.csp_pano_progress_imageview);
                        progressIv.setVisibility(View.VISIBLE);
                        Glide.with(ShareDetailActivity.this).load(R.drawable.pano_processing).into(progressIv);
                        mVRLibrary = MDVRLibrary.with(ShareDetailActivity.this)
                                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                                    @Override
                                    public void onProvideBitmap(final MD360BitmapTexture.Callback callback) {
                                        Target panoTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // The bitmap is handed to the VR library as its
                                                // texture. The progress image is hidden only on
                                                // success, so it stays up if loading fails.
                                                callback.texture(bitmap);
                                                progressIv.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        };

                                        // Holds a strong reference so the target is not collected while loading
                                        panoIv.setTag(panoTarget);
                                        Picasso.with(ShareDetailActivity.this)
                                                .load(share.getPhotos().get(0))
                                                .into(panoTarget);
                                    }
                                })
                                .build(panoIv);
                        // Row 0 is built after the activity has resumed, so the VR library and GL
                        // surface are resumed here to start rendering.
                        mVRLibrary.onResume(ShareDetailActivity.this);
                        panoIv.onResume();

                        view.findViewById(R.id.csp_pano_clickable_overlay).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ShareDetailActivity.this, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", true);
                                // The first photo is the panorama image.
                                intent.putExtra("url", share.getPhotos().get(0));
                                startActivity(intent);
                            }
                        });
                    } else {
                        sharePhotoView.setVisibility(View.VISIBLE);
                        sharePhotoView.setPhotos(share);
                    }
                } else {
                    sharePhotoView.setVisibility(View.GONE);
                    view.findViewById(R.id.csp_main_imageview_container).setVisibility(View.GONE);
                }

                final LinkPreview linkPreview = view.findViewById(R.id.csp_link_preview);
                // Only one preview is shown, checked in this order: a plain URL, then a shared
                // post, lecture, topic and study flow.
                if (!share.getUrl().equals("")) {
                    linkPreview.setVisibility(View.VISIBLE);
                    // A cached preview is reused. Otherwise the loaded preview is stored on the
                    // share, so rebuilding row 0 does not fetch it again.
                    if (share.getPreview() != null) {
                        linkPreview.setPreview(share.getPreview());
                    } else {
                        linkPreview.setUrl(share.getUrl());
                        linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                share.setPreview(sourceContent);
                            }
                        });
                    }
                    linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShareDetailActivity.this, TutorialActivity.class);
                            intent.putExtra("url", share.getUrl());
                            startActivity(intent);
                        }
                    });
                } else if (share.getSharedShare() != null) {
                    linkPreview.setVisibility(View.VISIBLE);
                    linkPreview.resetPreview();
                    linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                    String title = share.getSharedShare().getTitle();
                    String text;
                    // With an empty title the preview shows only the comment. Otherwise it shows
                    // the title, a line break, then the comment.
                    if (title.equals("")) {
                        text = share.getSharedShare().getComment();
                    } else {
                        text = title + "\n" + share.getSharedShare().getComment();
                    }
                    linkPreview.titleTv.setText(text);
                    linkPreview.domainTv.setText(share.getSharedShare().getUsername());

                    linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;
                        @Override
                        public void onClick(View v) {
                            // When the share id is -1, tapping the preview does nothing.
                            if (share.getShareId() == -1) {
                                return;
                            }

                            // isLoading ignores taps while a request is in flight. Both the
                            // success and failure handlers clear it so the next tap works.
                            if (isLoading) {
                                return;
                            }

                            isLoading = true;
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));
                            client.get(ShareDetailActivity.this, "http://api-host.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    isLoading = false;
                                    ShareDetailActivity.this.showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    isLoading = false;
                                    ShareDetailActivity.this.hideNetworkError();
                                    String resultCode[] = JsonUtils.getResultCode(response);
                                    // Only a "00" result code opens the fetched item. Any other
                                    // code does nothing and shows no message.
                                    if (resultCode[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        // This local share is the fetched original post and
                                        // shadows the field. The new screen opens for it, not for
                                        // the current share.
                                        Share share = new Share(data);
                                        Intent intent = new Intent(ShareDetailActivity.this, ShareDetailActivity.class);
                                        intent.putExtra("share", share);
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
                        public void onClick(View v) {
                            if (share.getShareId() == -1) {
                                return;
                            }

                            // Requests the single lecture just below id + 1, i.e. the shared lecture itself
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("num_of_posts", "1");
                            // For example, shared lecture 42 is requested with last_lecture_id 43
                            // and num_of_posts 1.
                            params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));
                            client.get(ShareDetailActivity.this, "http://api-host.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    ShareDetailActivity.this.showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ShareDetailActivity.this.hideNetworkError();
                                    String[] resultCode = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, 0);
                                        Lecture lecture = new Lecture(jsonObject);

                                        Intent intent = new Intent(ShareDetailActivity.this, LectureDetailActivity.class);
                                        intent.putExtra("lecture", lecture);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } else if (share.getSharedTopic() != null) {
                    linkPreview.setVisibility(View.VISIBLE);
                    linkPreview.resetPreview();
                    Picasso.with(ShareDetailActivity.this)
                            .load(share.getSharedTopic().getProfileImage())
                            .transform(new RoundedCornerTransform())
                            .into(linkPreview.imageView);
                    linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                    linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());
                    linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;
                        @Override
                        public void onClick(View v) {
                            if (isLoading) {
                                return;
                            }
                            isLoading = true;
                            Topic.loadTopic(ShareDetailActivity.this, share.getSharedTopic().getId(),  new Topic.OnTopicLoaded() {
                                @Override
                                public void loaded(List<Topic> data) {
                                    // The flag is cleared whether or not data arrived, so a failed
                                    // load can be retried by tapping again.
                                    isLoading = false;
                                    if (data != null) {
                                        hideNetworkError();
                                        Intent intent = new Intent(ShareDetailActivity.this, LingoBotSelectionActivity.class);
                                        // This assumes a non-null list holds at least one topic,
                                        // and the first one is opened.
                                        intent.putExtra("topic", data.get(0));
                                        startActivity(intent);
                                    } else {
                                        showNetworkError();
                                    }
                                }
                            });
                        }
                    });
                } else if (share.getSharedFlow() != null) {
                    linkPreview.setVisibility(View.VISIBLE);
                    linkPreview.resetPreview();
                    Picasso.with(ShareDetailActivity.this)
                            .load(R.mipmap.ic_studyflow_icon)
                            .transform(new RoundedCornerTransform())
                            .into(linkPreview.imageView);
                    String text = share.getSharedFlow().getTitle();
                    SpannableString spannableString1 = new SpannableString(text);
                    // The part before the invisible separator is shown in bold
                    if (text.contains("\u2063")) {
                        // Only the first separator counts. A title without one is shown with no
                        // bold part.
                        int end1 = text.indexOf("\u2063");
                        spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    linkPreview.titleTv.setText(spannableString1);
                    linkPreview.domainTv.setText("Provided by " + share.getSharedFlow().getUsername());
                    linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;
                        @Override
                        public void onClick(View v) {
                            if (isLoading) {
                                return;
                            }
                            isLoading = true;
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            client.get("http://api-host.example:5000/study_flow/" + share.getSharedFlow().getId(), params, new OTGJsonHttpResponseHandler() {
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
                                    String resultCode[] = JsonUtils.getResultCode(response);
                                    if (resultCode[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Studyflow studyflow = new Studyflow(data);
                                        Intent intent;
                                        // The detail screen opens only if the flow is not added,
                                        // not the user's own and not shared to them. Any one of
                                        // those opens the content screen instead.
                                        if (!studyflow.isAdded() && !studyflow.isMyFlow(ShareDetailActivity.this) && !studyflow.isSharedToMe(ShareDetailActivity.this)) {
                                            intent = new Intent(ShareDetailActivity.this, StudyflowDetailActivity.class);
                                        } else {
                                            intent = new Intent(ShareDetailActivity.this, StudyflowContentActivity.class);
                                        }
                                        intent.putExtra("flow", studyflow);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    linkPreview.resetPreview();
                }

                final ConstraintLayout youtubeContainer = view.findViewById(R.id.csp_youtube_container);
                if (!share.getYoutubeId().equals("")) {
                    youtubeContainer.setVisibility(View.VISIBLE);
                    youtubePlayerView = view.findViewById(R.id.csp_youtube_player);

                    // The player view follows the activity's lifecycle through this observer.
                    getLifecycle().addObserver(youtubePlayerView);

                    // Cleared so initializeYoutubePlayer works with this row's view, not a player
                    // from an earlier build of row 0.
                    youtubePlayer = null;

                    initializeYoutubePlayer();

                    WeakReference wr = new WeakReference<>(ShareDetailActivity.this);
                    view.findViewById(R.id.csp_youtube_overlay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ShareDetailActivity) wr.get()).disappearingForPhoto = true;
                            Intent intent = new Intent((Context) wr.get(), YoutubePlayerActivity.class);
                            intent.putExtra("share", share);
                            ((ShareDetailActivity) wr.get()).startActivityForResult(intent, 4);
                        }
                    });
                }

                // With no video, any playback on this view is stopped and the view is hidden.
                if (share.getVideo().equals("")) {
                    videoV.stopPlayback();
                    videoV.setVisibility(View.GONE);
                } else {
                    if (share.isPano()) {
                        videoV.setVisibility(View.GONE);
                        view.findViewById(R.id.csp_pano_video_play_imageview).setVisibility(View.VISIBLE);
                        panoIv.setVisibility(View.VISIBLE);
                        panoContainer.setVisibility(View.VISIBLE);
                        View panoClickOverlay = view.findViewById(R.id.csp_pano_clickable_overlay);

                        final ImageView progressIv =  view.findViewById(R.id.csp_pano_progress_imageview);
                        progressIv.setVisibility(View.VISIBLE);
                        Glide.with(ShareDetailActivity.this).load(R.drawable.pano_processing).into(progressIv);

                        mVRLibrary = MDVRLibrary.with(ShareDetailActivity.this)
                                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                            @Override
                            public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                                PanoLoaderAsyncTask.PanoTaskParam panoTaskParam = new PanoLoaderAsyncTask.PanoTaskParam();
                                panoTaskParam.activity = ShareDetailActivity.this;
                                panoTaskParam.library = mVRLibrary;
                                panoTaskParam.callback = callback;
                                panoTaskParam.clickOverlay = panoClickOverlay;
                                panoTaskParam.panoIv = panoIv;
                                panoTaskParam.share = share;
                                panoTaskParam.progressIv = progressIv;

                                PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                                task.execute(panoTaskParam);
                            }
                        }).build(panoIv);

                        panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ShareDetailActivity.this, PanoDetailActivity.class);
                                intent.putExtra("isPhoto", false);
                                intent.putExtra("url", share.getVideo());
                                startActivity(intent);
                            }
                        });
                    } else {
                        videoV.setVisibility(View.VISIBLE);
                        videoV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ShareDetailActivity.this, VideoPlayingActivity.class);
                                intent.putExtra("link", share.getVideo());
                                // Passes the inline player's current position so the full-screen
                                // player can start from the same point.
                                intent.putExtra("position", videoV.getCurrentPosition());
                                startActivity(intent);
                            }
                        });
                        // Apply a previously stored aspect ratio before the video is prepared
                        float ratio = VideoSizePref.getInstance().getRatio(share.getShareId());
                        // A ratio of 0 means none is stored for this share id. If the view has no
                        // width yet, nothing is resized here. For example, with a ratio of 0.5625
                        // and a width of 1080, the height becomes 607.
                        if (ratio != 0) {
                            int width = videoV.getWidth();
                            if (width != 0) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoV.getLayoutParams();
                                params.width = width;
                                params.height = (int) (ratio * width);
                                videoV.setLayoutParams(params);
                            }
                        }

                        // Runs on the UI thread 500 ms after binding. This gives the freshly
                        // inflated row a chance to be laid out so getWidth is non-zero before the
                        // player is set up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoV.getLayoutParams();
                                // The width is read when the runnable runs, not when the row is
                                // built. If it is still 0, the computed height is 0 and the layout
                                // params are left alone below.
                                final int width = videoV.getWidth();
                                // Clears any earlier playback on this view before new listeners
                                // and a new URI are attached.
                                videoV.stopPlayback();
                                videoV.setOnPreparedListener(new OnPreparedListener() {
                                    @Override
                                    public void onPrepared() {
                                        // Size the view from the first track that reports a height, honouring rotation
                                        Map<Integer, List<MediaFormat>> availableTracks = videoV.getAvailableTracks();
                                        int height = videoV.getHeight();
                                        for (List<MediaFormat> formats : availableTracks.values()) {
                                            if (formats.size() > 0) {
                                                MediaFormat format = formats.get(0);
                                                if (format.height > 0) {
                                                    int realWidth;
                                                    int realHeight;
                                                    // At 90 or 270 degrees the stored frame is sideways,
                                                    // so width and height swap before the aspect ratio
                                                    // is taken.
                                                    if (format.rotationDegrees == 0 || format.rotationDegrees == 180) {
                                                        realWidth = format.width;
                                                        realHeight = format.height;
                                                    } else {
                                                        realWidth = format.height;
                                                        realHeight = format.width;

                                                    }

                                                    // Integer math, multiplied before dividing so
                                                    // precision is not lost. For example, a view 1080 px
                                                    // wide and a 1920x1080 track at rotation 0 give 1080
                                                    // * 1080 / 1920 = 607 px. The same track at rotation
                                                    // 90 gives 1080 * 1920 / 1080 = 1920 px.
                                                    height = width * realHeight / realWidth;
                                                    break;
                                                }
                                            }
                                        }

                                        if (height != 0) {
                                            params.width = width;
                                            params.height = height;
                                            videoV.setLayoutParams(params);
                                        }

                                        // The inline preview plays muted. The completion listener
                                        // below restarts it, so it loops until the row is rebuilt.
                                        videoV.setVolume(0);
                                        videoV.start();
                                    }
                                });
                                videoV.setOnCompletionListener(new OnCompletionListener() {
                                    @Override
                                    public void onCompletion() {
                                        videoV.restart();
                                    }
                                });
                                // Playback goes through the application's proxy URL for the video,
                                // not the raw address from the share.
                                String proxyUrl = Application.getProxy(videoV.getContext()).getProxyUrl(share.getVideo());
                                videoV.setVideoURI(Uri.parse(proxyUrl));
                            }
                        }, 500);
                    }
                }

                Button likeButton = (Button) view.findViewById(R.id.csp_like_button);
                if (share.isUserLikedPost()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                } else {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                }
                Button likedButton = (Button) view.findViewById(R.id.csp_liked_button);
                // Zero counts show a label instead of "0".
                if (share.getLikeCount() == 0) {
                    likedButton.setText("LIKED");
                } else {
                    likedButton.setText("" + share.getLikeCount());
                }
                Button commentButton = (Button) view.findViewById(R.id.csp_comment_button);
                if (share.getReviewCount() == 0) {
                    commentButton.setText("COMMENT");
                } else {
                    commentButton.setText("" + share.getReviewCount());
                }
                nameTv.setTag(i);
                view.findViewById(R.id.csp_profile_imageview).setTag(i);
                likeButton.setTag(i);
                likedButton.setTag(i);
                commentButton.setTag(i);
                view.findViewById(R.id.csp_overflow_button).setTag(i);
            } else {
                ContainerReview containerReview;
                // The recycled view may be the post row, which uses a different layout. Only a
                // view with the review layout's id is reused; anything else is inflated fresh.
                if (view != null && view.getId() == R.id.cr_review) {
                    containerReview = (ContainerReview) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.container_review, viewGroup, false);
                    containerReview = new ContainerReview(ShareDetailActivity.this, view);
                    view.setTag(containerReview);
                    containerReview.profileIv.setOnClickListener(new ShareReviewUserClickListener());
                    containerReview.photoIv.setOnClickListener(new ShareReviewPhotoClickListener());
                    containerReview.likeIv.setOnClickListener(new ShareReviewLikeClickListener());
                    containerReview.likedTv.setOnClickListener(new ShareReviewLikedClickListener());
                    containerReview.replyTv.setOnClickListener(new ShareReviewReplyClickListener());
                }
                // Row 0 is the post itself, so reviews start at row 1
                i--;
                // From here on, i is an index into the reviews, not the list position. The tag set
                // just below uses that review index too.
                final ShareReview review = getItem(i);
                containerReview.setReview(review);
                containerReview.setTag(i);
                if (!review.getSoundDir().equals("")) {
                    final SeekBar seekBar = containerReview.seekBar;
                    final ImageButton playBut = containerReview.playBt;
                    final ProgressBar progressBar = containerReview.progressBar;
                    // A recycled row may still show an earlier review's progress. It is reset to 0
                    // unless this seek bar is the one currently tracking playback.
                    if (mSeekbar == null || !mSeekbar.equals(seekBar)) {
                        seekBar.setProgress(0);
                    }
                    playBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any other source that is playing is stopped first. Pressing the same
                            // button again skips the stop and goes straight to playButtonPressed.
                            if (mPlayBut != null && !mPlayBut.equals(view)) {
                                stopButtonPressed();
                            }
                            // For a review, mSeekbar is set and mProgressBar is null. For the
                            // post, the reverse holds. The stop handler resets whichever one is
                            // set.
                            mSeekbar = seekBar;
                            mProgressBar = null;
                            mSeekBarProgressBar = progressBar;
                            mPlayBut = playBut;
                            mServiceIntent = new Intent(ShareDetailActivity.this, AudioPlayService.class);
                            mServiceIntent.putExtra("sound_dir", review.getSoundDir());
                            playingReview = review;

                            playButtonPressed();
                        }
                    });
                    ImageButton stopBut = containerReview.stopBt;
                    stopBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This button toggles the review's looping flag, and the icon follows
                            // the new state.
                            review.setLooping(!review.isLooping());
                            if (review.isLooping()) {
                                stopBut.setImageResource(R.mipmap.ic_looping_blue_selected);
                            } else {
                                stopBut.setImageResource(R.mipmap.ic_looping_blue_unselected);
                            }
                        }
                    });
                }

                // Indent the divider when the next review is a reply; replies get a thinner divider
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerReview.bottomBorder.getLayoutParams();
                // The divider is indented 50dp when the next review is a reply, that is, when its
                // replyingTo is not -1. The last review has no next item and always gets a zero
                // margin, and the bounds check keeps get(i + 1) in range.
                params.setMargins((i < reviews.size() - 1 && reviews.get(i + 1).getReplyingTo() != -1) ? Utils.dpToPx2(ShareDetailActivity.this,50) : 0, 0, 0, 0);
                float height = Utils.dpToPx2(ShareDetailActivity.this, 1);
                // Replies get half the 1dp divider, truncated to whole pixels. For example, if 1dp
                // is 3 px, a reply's divider is 1 px.
                params.height = (int) (review.getReplyingTo() != -1 ? height / 2 : height);
                containerReview.bottomBorder.setLayoutParams(params);

                // A highlightCommentId of 0 means there is nothing to highlight. It is reset on
                // the first match, so the flash plays once, not on every rebind.
                if (highlightCommentId != 0 && highlightCommentId == review.getReviewId()) {
                    highlightCommentId = 0;
                    final View background = containerReview.holder;
                    Integer colorFrom = 0;
                    Integer colorTo = Color.parseColor("#26FF0000");
                    // The background goes from 0 (fully transparent) to the tint and back again,
                    // all within 3000 ms. With a repeat count of 0 it plays once.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo, colorFrom);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            background.setBackgroundColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.setRepeatCount(0);
                    colorAnimation.setDuration(3000);
                    colorAnimation.start();
                }
            }
            return view;
        }
    }
}
