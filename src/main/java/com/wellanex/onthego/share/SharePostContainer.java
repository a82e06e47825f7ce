/*
 * Displays one shared post in a list row and wires its taps. The constructor binds the row's
 * views, builds a 360-degree renderer over the pano surface, prepares a muted inline video view
 * and starts a YouTube player whose readiness is recorded in a flag. setShare then fills the
 * header, the tagged and linked description, and exactly one media area (inline video, pano video,
 * pano photo, photo set, YouTube), plus one link-preview variant and the like and comment
 * counters. Because the container is reused for different shares, setShare cancels pending pano
 * loads and YouTube retries from the previous share before starting new ones.
 */
package com.wellanex.onthego.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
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
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.VideoSizePref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.YoutubeTitleRetriever;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkMovement;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SharePostContainer {
    /**
     * The share most recently passed to setShare; click handlers capture the method's share
     * argument, which is the same object.
     */
    public Share share;
    @Bind(R.id.csp_profile_imageview) public ImageView profileIv;
    @Bind(R.id.csp_name_textview) public TextView nameTv;
    @Bind(R.id.csp_play_build_textview) public TextView buildSpeakTv;
    @Bind(R.id.csp_post_type_textview) public TextView typeTv;
    @Bind(R.id.csp_title_textview) public TextView titleTv;
    @Bind(R.id.csp_date_textview) public TextView dateTv;
    @Bind(R.id.csp_hashtag_textview) public TextView tagTv;
    @Bind(R.id.csp_description_textview) public TextView descriptionTv;
    @Bind(R.id.csp_read_more_textview) public TextView readMoreTv;
    @Bind(R.id.csp_youtube_container) public ConstraintLayout youtubeCt;
    @Bind(R.id.csp_youtube_player) public YouTubePlayerView youTubePlayerView;
    @Bind(R.id.csp_youtube_overlay) public View youtubeOverlay;
    @Bind(R.id.csp_sound_button_container) public LinearLayout soundLayout;
    @Bind(R.id.csp_play_button) public ImageView playButon;
    @Bind(R.id.csp_current_time_textview) public TextView currentTimeTv;
    @Bind(R.id.csp_sound_progressview) public SeekBar progressBar;
    @Bind(R.id.csp_seekbar_progressbar) public ProgressBar seekBarProgressBar;
    @Bind(R.id.csp_total_time_textview) public TextView totalTimeTv;
    @Bind(R.id.csp_looping_button) public ImageView loopingBt;
    @Bind(R.id.csp_spict_imageview) public ImageView spictIv;
    @Bind(R.id.csp_video_view) public EMVideoView videoV;
    @Bind(R.id.csp_video_play_imageview) public ImageView videoPlayIv;
    @Bind(R.id.csp_pano_container) public ConstraintLayout panoCt;
    @Bind(R.id.csp_pano_imageview) public GLSurfaceView panoIv;
    @Bind(R.id.csp_pano_video_play_imageview) public ImageView panoVideoPlayerIv;
    @Bind(R.id.csp_pano_clickable_overlay) public View panoClickOverlay;
    @Bind(R.id.csp_pano_progress_imageview) public GifImageView panoProgressIv;
    @Bind(R.id.csp_pano_watermark_imageview) public ImageView panoWatermarkIv;
    @Bind(R.id.csp_main_imageview_container) public RelativeLayout mainIvCt;
    @Bind(R.id.csp_main_imageview) public SharePhotoView mainIv;
    @Bind(R.id.csp_looping_imageview) public ImageView loopingIv;
    @Bind(R.id.csp_link_preview) public LinkPreview linkPreview;
    @Bind(R.id.csp_like_button) public Button likeBt;
    @Bind(R.id.csp_liked_button) public Button likedBt;
    @Bind(R.id.csp_comment_button) public Button commentBt;
    @Bind(R.id.csp_overflow_button) public Button menuBt;
    @Bind(R.id.csp_top_more) public ImageView topMore;
    @Bind(R.id.csp_uploading_cover) public RelativeLayout uploadingCover;
    @Bind(R.id.csp_uploading_progressbar) public ProgressBar uploadingProgressbar;
    @Bind(R.id.csp_uploading_spinner) public ProgressBar uploadingProgressSpinner;
    @Bind(R.id.csp_uploading_container) public LinearLayout uploadingCt;
    @Bind(R.id.csp_uploading_textview) public TextView uploadingTv;
    @Bind(R.id.csp_reupload_container) public LinearLayout reuploadCt;
    @Bind(R.id.csp_reupload_textview) public TextView reuploadTv;
    @Bind (R.id.csp_cancel_reupload_imageview) public ImageView cancelReuploadIv;
    /**
     * Renderer for panoramic photos and videos drawn into panoIv; paused with onPause whenever a
     * share has no pano to show and resumed when a pano bitmap arrives.
     */
    public MDVRLibrary mVrLibrary;
    private SharePostDelegate delegate;
    /**
     * Texture callback handed over by the VR library through the bitmap provider; it stays null
     * until the library asks for a bitmap, which is why pano code checks it and retries after 500
     * ms.
     */
    public MD360BitmapTexture.Callback callback;
    /**
     * Set to true from the player's onReady listener; setYoutubeId only cues a video after this
     * flips, and otherwise keeps rescheduling itself.
     */
    private boolean isYoutubePlayerReady = false;
    /**
     * Identity token of the latest setYoutubeId call. A delayed retry proceeds only while this
     * still holds its own token, so a newer call, or setShare clearing it to null, ends older
     * retry chains.
     */
    private Object youtubeRequest;
    public YouTubePlayer youTubePlayer;
    /**
     * The pano video loader started by the last setShare; cancelled before a new pano load starts
     * so a reused row does not receive the old share's result.
     */
    public AsyncTask asyncTask;
    private Context context;
    /**
     * Picasso target for the current pano photo; setting canceled on it makes its onBitmapLoaded
     * return early once a newer share replaces it.
     */
    public CancelableTarget target;

    /**
     * Expects the inflated row view and the context that hosts it; the context is later cast to
     * Activity and BaseActivity by click handlers, so it should be an activity.
     */
    public SharePostContainer(View view, Context context) {
        this.context = context;
        // Must run first: every field used below is assigned by this call, and a missing view id
        // throws here.
        ButterKnife.bind(this, view);
        cancelReuploadIv.setColorFilter(Color.parseColor("#FF06ACEE"));

        panoIv.setVisibility(View.VISIBLE);

        // The renderer is built on panoIv in normal display mode with motion interaction and fed
        // through a bitmap provider instead of a fixed image, so setShare can supply textures
        // later through the stored callback.
        mVrLibrary = MDVRLibrary.with(context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                    @Override
                    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                        // Only stores the callback; no bitmap is supplied at this moment. Pano
                        // photo loading in setShare calls callback.texture once its image is
                        // downloaded.
                        SharePostContainer.this.callback = callback;
                    }
                })
                .build(panoIv);

        nameTv.setHighlightColor(Color.BLACK);
        // LinkMovement is attached as a touch listener so the clickable spans written into the
        // name line by setShare respond to taps.
        nameTv.setOnTouchListener(new LinkMovement());
        nameTv.setLinksClickable(true);
        // Inline videos play muted; setVideo and setShare set volume to 0 again before each start.
        videoV.setVolume(0);
        videoV.getPreviewImageView().setBackgroundResource(android.R.color.transparent);
        // A 10 by 10 white bitmap used as the preview image, so the video area shows white instead
        // of the default preview until frames arrive.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        videoV.setPreviewImage(bitmap);
        videoV.setScaleType(ScaleType.CENTER_CROP);

        // Reaches into the video widget for its texture view by id to make it non-opaque with a
        // white background. Any failure, such as the id being absent or of another class, is
        // caught and printed, so the constructor still completes.
        try {
            ResizingTextureView resizingTextureView =
                    (ResizingTextureView)videoV.findViewById(R.id.exomedia_video_view);
            resizingTextureView.setOpaque(false);
            resizingTextureView.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildSpeakTv.setVisibility(View.GONE);
        topMore.setVisibility(View.VISIBLE);
        tagTv.setVisibility(View.VISIBLE);
        // The player callbacks reach the container only through this weak reference, so the
        // listeners do not keep a strong reference to the container.
        WeakReference wr = new WeakReference(this);
        // Initialization is asynchronous: onInitSuccess stores the player, and the readiness flag
        // is set only when onReady fires later, which setYoutubeId polls for.
        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer player) {
                ((SharePostContainer)wr.get()).youTubePlayer = player;
                player.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        super.onReady();
                        ((SharePostContainer)wr.get()).isYoutubePlayerReady = true;
                    }
                });
            }
        }, true);
        Utils.disableEntireView(youTubePlayerView, false);
        // Only when the context is a BaseActivity is the player view added as a lifecycle
        // observer, letting it react to the activity's lifecycle events; other contexts skip this.
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).getLifecycle().addObserver(youTubePlayerView);
        }
    }

    /**
     * Item decoration that paints the line_divider drawable between RecyclerView children; the
     * drawable is loaded once in the constructor and reused for each draw.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        // Draws a vertical divider at the left edge of every child except the first.
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            // Starting at index 1 skips the first visible child, so n children give n - 1
            // dividers.
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider sits at the child's left edge shifted by its right margin and is as
                // wide as the drawable's intrinsic width, spanning the parent's padded height; for
                // a child at left 300 with margin 8 and a 2 px drawable, bounds are 308 to 310.
                int left = child.getLeft() + params.rightMargin;
                int right = left + mDivider.getIntrinsicWidth();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

        }
    }

    /**
     * Shows the inline video for a link and sizes it from a remembered aspect ratio, then, 500 ms
     * later, installs listeners and starts loading through the caching proxy. The share id is
     * parsed from the link's file name: ".../1234-7.mp4" gives "1234-7", which contains "-", so
     * the id is 1234; ".../88.mp4" gives 88. A file name whose leading part is not an integer
     * makes parseInt throw.
     */
    public void setVideo(String link) {
        videoV.setVisibility(View.VISIBLE);
        videoPlayIv.setVisibility(View.GONE);

        String[] components = link.split("/");
        String id = components[components.length - 1].split("\\.")[0];
        int sid;
        if (id.contains("-")) sid = Integer.parseInt(id.split("-")[0]);
        else sid = Integer.parseInt(id);
        int shareId = sid;

        // height / width ratio, capped
        float ratio = VideoSizePref.getInstance().getRatio(shareId);
        // A stored ratio above the cap is reduced to 1.5555556. A ratio of 0 leaves the layout
        // unchanged, and a width of 0 (view not yet laid out) does too; for ratio 0.75 and width
        // 800 the height becomes 600.
        ratio = Math.min(ratio, 1.5555556f);
        if (ratio != 0) {
            int width = videoV.getWidth();
            if (width != 0) {
                LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams)videoV.getLayoutParams();
                params.width = width;
                params.height = (int)(ratio * width);
                videoV.setLayoutParams(params);
            }
        }

        // Resetting clears the previous source of this reused view before a new URI is set.
        videoV.reset();

        // The delay gives the view time to be laid out, since width is read inside the runnable; a
        // width of 0 there leads to a 0-wide layout in onPrepared.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams)videoV.getLayoutParams();
                final int width = videoV.getWidth();

                // On prepare, the first track list with a positive height decides the size. For
                // rotation 0 or 180 the branch below swaps the stored dimensions: a 1920 by 1080
                // format gives actualWidth 1080 and actualHeight 1920, ratio 0.5625, so width 800
                // yields height 450. With no usable track the current view height is kept.
                videoV.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        Crashlytics.log("Video prepared");
                        Map<Integer, List<MediaFormat>> list = videoV.getAvailableTracks();
                        int height = videoV.getHeight();
                        if (list != null) {
                            for (List<MediaFormat> formatList : list.values()) {
                                if (formatList.size() > 0) {
                                    MediaFormat format = formatList.get(0);
                                    if (format.height > 0) {
                                        int actualWidth;
                                        int actualHeight;
                                        if (format.rotationDegrees == 0 || format.rotationDegrees == 180) {
                                            actualWidth = format.height;
                                            actualHeight = format.width;
                                        } else {
                                            actualWidth = format.width;
                                            actualHeight = format.height;
                                        }
                                        float ratio = actualWidth / (float)actualHeight;
                                        ratio = Math.min(ratio, 1.5555556f);
                                        // Remembering the capped ratio under the share id lets the
                                        // next setVideo for the same share size the view before
                                        // any frames are loaded.
                                        VideoSizePref.getInstance().setVideoSize(shareId, ratio);
                                        height = (int)(width * ratio);
                                        break;
                                    }
                                }
                            }
                        }

                        params.width = width;
                        params.height = height;
                        videoV.setLayoutParams(params);
                        videoV.setVolume(0);
                        // Playback starts only after the layout params are applied, so the first
                        // frame appears at the final size.
                        videoV.start();
                    }
                });
                // The link is replaced by the caching proxy's local URL, so replays after
                // completion read from the cache; setShare compares against the same proxy URL to
                // detect an already loaded video.
                final String proxyLink = Application.getProxy(videoV.getContext()).getProxyUrl(link);
                // On completion the same URI is set again with a new prepared listener that starts
                // and immediately pauses, leaving the video at its first frame with the play icon
                // showing instead of restarting playback.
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
                        videoV.setVideoURI(Uri.parse(proxyLink));
                        videoPlayIv.setVisibility(View.VISIBLE);
                    }
                });
                videoV.setVideoURI(Uri.parse(proxyLink));
            }
        }, 500);
    }

    /**
     * Pauses and hides the inline video; it does not reset the source, so setShare can resume the
     * same URI later without reloading.
     */
    public void stopVideo() {
        videoV.pause();
        videoV.setVisibility(View.GONE);
    }

    public void setDelegate(SharePostDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Rebinds every part of the row to the given share. Sections run in a fixed order: upload
     * state, header, tag and description, sound, video or pano, photos, YouTube, link preview,
     * counters. Later media sections hide or show the pano container depending on what earlier
     * ones set, so reordering them changes which media stays visible. A share id of -1 marks a
     * post still uploading, and several tap handlers below do nothing in that state.
     */
    public void setShare(final Share share) {
        this.share = share;

        if (share.getShareId() == -1) {
            uploadingCover.setVisibility(View.VISIBLE);
            uploadingCover.bringToFront();
            uploadingCt.setVisibility(View.VISIBLE);
            uploadingProgressbar = uploadingProgressbar;

            // The uploading label fades from 0 to 1 alpha over 500 ms, then back, repeating
            // without end until clearAnimation runs when the row shows an uploaded share.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            uploadingTv.startAnimation(anim);
        } else {
            uploadingCover.setVisibility(View.GONE);
            uploadingCt.setVisibility(View.GONE);
            uploadingTv.clearAnimation();
        }

        // An empty profile image string loads the placeholder resource directly; otherwise the
        // placeholder is shown while the real image loads. Both are cropped with CircleTransform.
        if (share.getProfileImage().equals("")) {
            Picasso.with(context)
                    .load(R.mipmap.ic_placeholder)
                    .transform(new CircleTransform())
                    .into(profileIv);
        } else {
            Picasso.with(context)
                    .load(share.getProfileImage())
                    .placeholder(R.mipmap.ic_placeholder)
                    .transform(new CircleTransform())
                    .into(profileIv);
        }
        SpannableString ss = null;
        if (share.isUserInstructor()) {
            ss = new SpannableString("" + share.getUsername());
        } else {
            ss = new SpannableString(share.getUsername());
        }
        // The whole user name is one tappable span opening that user's profile, drawn without an
        // underline; later spans on the same range set color and bold weight.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, MeActivity.class);
                intent.putExtra("user_id", share.getUserId());
                context.startActivity(intent);
            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.info_blue)),
                0, "".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK),
                "".length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTv.setText(ss);

        // The header is built by appending to the name: a lecture post adds " posted a lecture",
        // and class links then follow " via ", while other posts use " posted via ".
        if (share.isSoundForLecture()) {
            nameTv.append(" posted a lecture");
        }

        if (share.getClasses().size() > 0) {
            if (share.isSoundForLecture()) {
                nameTv.append(" via ");
            } else {
                nameTv.append(" posted via ");
            }
            // A public post lists "Public" first, in bold black, and joins the class names to it
            // with " and ".
            if (share.isPublic()) {
                SpannableString ss2 = new SpannableString("Public");
                ss2.setSpan(new StyleSpan(Typeface.BOLD),
                        0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss2.setSpan(new ForegroundColorSpan(Color.BLACK),
                        0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.append(ss2);
            }
            if (share.getClasses().size() > 0) {
                if (share.isPublic()) {
                    nameTv.append(" and ");
                }
                final ArrayList<OTGClass> classes = share.getClasses();
                // Each class name becomes a bold span opening its class page. After each append
                // the line count is checked, and once the text exceeds the view's max lines the
                // loop stops, so remaining classes are dropped rather than wrapped.
                for (int i = 0; i < classes.size(); i++) {
                    final OTGClass otgClass = classes.get(i);
                    SpannableString ss2 = new SpannableString(otgClass.getName());
                    ss2.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, ClassDetailActivity.class);
                            intent.putExtra("class", otgClass);
                            context.startActivity(intent);
                        }
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.BOLD),
                            0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.BLACK),
                            0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameTv.append(ss2);

                    if (nameTv.getMaxLines() < nameTv.getLineCount()) {
                        break;
                    }

                    // The joiner is added only between names; for classes A, B, C the text reads
                    // "A and B and C".
                    if (i < classes.size() - 1) {
                        nameTv.append(" and ");
                    }
                }
            }
        }

        dateTv.setText(share.getDate());
        // An empty hashtag and the hashtag "Other" both leave the tag line blank; anything else is
        // shown with a leading "#".
        if (!share.getHashtag().equals("") && !share.getHashtag().equals("Other")) {
            tagTv.setText("#" + share.getHashtag());
        } else {
            tagTv.setText("");
        }

        // stringToSpannable first links every #word in the content; tag, class, email and URL
        // spans are then layered on the same text.
        SpannableString content = stringToSpannable(share.getContent());
        // Tagged ranges are shifted by the title length plus one when a title exists. For title
        // "Hello", offset is 6, so a tagged range 0 to 4 is spanned at 6 to 10; with no title the
        // ranges are used as given. Tagged users and their ranges are read by the same index, so
        // both lists must have matching lengths.
        int titleOffset = !share.getTitle().equals("") ? share.getTitle().length() + 1 : 0;
        for (int i = 0; i < share.getTaggedUsers().size(); i++) {
            final User user = share.getTaggedUsers().get(i);
            MSRange range = share.getTaggedUserRanges().get(i);
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, MeActivity.class);
                    intent.putExtra("user_id", user.getId());
                    context.startActivity(intent);
                }
                public void updateDrawState(TextPaint ds){
                    ds.setUnderlineText(false);
                }
            }, titleOffset + range.getLower(), titleOffset + range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                    titleOffset + range.getLower(), titleOffset + range.getUpper(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Tagged classes follow the same index pairing and title offset as tagged users, but open
        // the class page instead of a profile.
        for (int i = 0; i < share.getTaggedClasses().size(); i++) {
            final OTGClass cls = share.getTaggedClasses().get(i);
            MSRange range = share.getTaggedClassRanges().get(i);
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    intent.putExtra("class", cls);
                    context.startActivity(intent);
                }
                public void updateDrawState(TextPaint ds){
                    ds.setUnderlineText(false);
                }
            }, titleOffset + range.getLower(), titleOffset + range.getUpper(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                    titleOffset + range.getLower(), titleOffset + range.getUpper(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Every blank-line break ("\n\n") is drawn at half the text size, which tightens paragraph
        // spacing in the description.
        Pattern pattern = Pattern.compile("\n\n");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            content.setSpan(new RelativeSizeSpan(0.5f),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Email match ranges are collected here so the URL pass below can skip any URL match that
        // overlaps an email, such as the domain part of an address, which would otherwise get a
        // second link.
        List<MSRange> emailPositions = new ArrayList<>();
        pattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(content);
        while (matcher.find()) {
            final String email = matcher.group();
            emailPositions.add(new MSRange(matcher.start(), matcher.end()));
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Taps on an email open a chooser for a mailto intent addressed to the matched
                    // text.
                    Intent email1Intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                    context.startActivity(Intent.createChooser(email1Intent, "Send email..."));
                }
                public void updateDrawState(TextPaint ds){
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                    matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(content);
        while (matcher.find()) {
            final String url = matcher.group();
            MSRange urlRange = new MSRange(matcher.start(), matcher.end());
            boolean intersects = false;
            for (MSRange emailRange : emailPositions) {
                if (emailRange.intersects(urlRange)) {
                    intersects = true;
                    break;
                }
            }
            if (!intersects) {
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, TutorialActivity.class);
                        if (url.toLowerCase().startsWith("http")) {
                            intent.putExtra("url", url);
                        } else {
                            intent.putExtra("url", "http://" + url);
                        }
                        context.startActivity(intent);
                    }
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        descriptionTv.setText(content);
        descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionTv.setLinksClickable(true);
        // The line limit comes from the share. Line count is only known after layout, so the check
        // is posted to the view: when the text has more lines than the limit, the read-more label
        // is shown, otherwise it is hidden.
        descriptionTv.setMaxLines(share.getMaxCommentLines());
        descriptionTv.post(new Runnable() {
            @Override public void run() {
                if (descriptionTv.getLineCount() > descriptionTv.getMaxLines()) {
                    readMoreTv.setVisibility(View.VISIBLE);
                } else {
                    readMoreTv.setVisibility(View.GONE);
                }
            }
        });

        loopingIv.setVisibility(View.GONE);
        if (!share.getSound().equals("")) {
            spictIv.setVisibility(View.GONE);
            soundLayout.setVisibility(View.VISIBLE);
            currentTimeTv.setText("00:00");
            totalTimeTv.setText("00:00");
            // The seek listener is removed before resetting progress so the reset does not reach a
            // listener left from the previous share in this reused row.
            progressBar.setOnSeekBarChangeListener(null);
            progressBar.setProgress(0);
        } else {
            soundLayout.setVisibility(View.GONE);
            spictIv.setVisibility(View.GONE);
            loopingIv.setVisibility(View.GONE);
        }

        // A non-pano share pauses the VR renderer and hides the pano views up front; the video and
        // photo branches below may show them again for pano shares.
        if (!share.isPano()) {
            panoCt.setVisibility(View.GONE);
            panoIv.setVisibility(View.GONE);
            mVrLibrary.onPause(context);
        }
        panoVideoPlayerIv.setVisibility(View.GONE);
        if (!share.getVideo().equals("")) {
            if (share.isPano()) {
                panoVideoPlayerIv.setVisibility(View.VISIBLE);
                stopVideo();
                panoIv.setVisibility(View.VISIBLE);
                panoCt.setVisibility(View.VISIBLE);
                panoClickOverlay.setBackgroundColor(Color.BLACK);
                panoProgressIv.setVisibility(View.VISIBLE);
                panoWatermarkIv.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.pano_processing).into(panoProgressIv);
                // Before a pano video load, both the previous photo target and the previous loader
                // task are cancelled, so results for an earlier share in this reused row are
                // dropped.
                if (target != null) {
                    target.canceled = true;
                }
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                Activity activity = (Activity)context;
                if (activity != null) {
                    final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                    param.activity = activity;
                    param.library = mVrLibrary;
                    param.callback = callback;
                    param.clickOverlay = panoClickOverlay;
                    param.panoIv = panoIv;
                    param.share = share;
                    param.progressIv = panoProgressIv;
                    param.watermarkIv = panoWatermarkIv;
                    // The same param object passed to the task is updated here: if the VR library
                    // supplied its texture callback only after the task was created, it is copied
                    // in 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (param.callback == null && callback != null) {
                                param.callback = callback;
                            }
                        }
                    }, 500);
                    PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                    task.execute(param);
                    this.asyncTask = task;
                }

                panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity)context;
                        if (activity != null) {
                            Intent intent = new Intent(activity, PanoDetailActivity.class);
                            intent.putExtra("isPhoto", false);
                            intent.putExtra("url", share.getVideo());
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // A non-pano video whose proxy URL equals the URI already in the view is resumed
                // muted, with no reload. Any other video goes through setVideo, with a tap opening
                // the full player at the current position; taps are ignored while the share is
                // uploading.
                HttpProxyCacheServer proxyCacheServer = Application.getProxy();
                Uri previousVideoUri = videoV.getVideoUri();
                videoV.setVisibility(View.VISIBLE);
                if (previousVideoUri != null
                        && previousVideoUri.equals(Uri.parse(proxyCacheServer.getProxyUrl(share.getVideo())))) {
                    videoV.setVolume(0);
                    videoV.start();
                    videoPlayIv.setVisibility(View.GONE);
                } else {
                    setVideo(share.getVideo());
                    videoV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (share.getShareId() == -1) return;
                            Intent intent = new Intent(context, VideoPlayingActivity.class);
                            intent.putExtra("link", share.getVideo());
                            intent.putExtra("position", videoV.getCurrentPosition());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else {
            stopVideo();

            if (!share.isPano()) {
                panoCt.setVisibility(View.GONE);
                panoIv.setVisibility(View.GONE);
                mVrLibrary.onPause(context);
            }
        }

        if (share.getPhotos().size() != 0) {
            if (share.isPano()) {
                mainIv.setVisibility(View.GONE);
                mainIvCt.setVisibility(View.GONE);

                panoCt.setVisibility(View.VISIBLE);
                panoIv.setVisibility(View.VISIBLE);
                panoClickOverlay.setBackgroundColor(Color.BLACK);
                panoProgressIv.setVisibility(View.VISIBLE);
                panoWatermarkIv.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.pano_processing).into(panoProgressIv);
                // The new target is created before the old one is flagged cancelled and replaces
                // it in the field, so only the latest share's bitmap reaches the renderer.
                CancelableTarget previousTarget = target;
                CancelableTarget target1 = new CancelableTarget() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A cancelled target ignores its bitmap. When the texture callback is
                        // still null, one retry runs after 500 ms; if it is still null then, the
                        // bitmap is dropped and the processing animation stays visible.
                        if (canceled) return;
                        Activity activity = (Activity)context;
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
                if (previousTarget != null) {
                    previousTarget.canceled = true;
                }
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                target = target1;
                // Only the first photo is used as the panorama, and tapping opens the pano detail
                // screen with that same first photo URL.
                Picasso.with(context).load(share.getPhotos().get(0)).into(target1);
                panoIv.onResume();

                panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity)context;
                        if (activity != null) {
                            Intent intent = new Intent(activity, PanoDetailActivity.class);
                            intent.putExtra("isPhoto", true);
                            intent.putExtra("url", share.getPhotos().get(0));
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // The pano views are hidden here only when there is no video, since the video
                // branch may have shown them for a pano video on this share.
                if (share.getVideo().equals("")) {
                    panoCt.setVisibility(View.GONE);
                    panoIv.setVisibility(View.GONE);
                    mVrLibrary.onPause(context);
                }
                mainIvCt.setVisibility(View.VISIBLE);
                mainIv.setVisibility(View.VISIBLE);
                mainIv.setPhotos(share);
                // Photo taps are disabled while the share is still uploading (id -1) and enabled
                // otherwise.
                if (share.getShareId() == -1) {
                    mainIv.setClickable(false);
                } else {
                    mainIv.setClickable(true);
                }
            }
        } else {
            mainIv.setVisibility(View.GONE);
            mainIvCt.setVisibility(View.GONE);

            if (share.getVideo().equals("")) {
                panoCt.setVisibility(View.GONE);
                panoIv.setVisibility(View.GONE);
                mVrLibrary.onPause(context);
            }
        }

        // An empty YouTube id sets youtubeRequest to null, which ends any pending retry from a
        // previous share in this row.
        if (share.getYoutubeId().equals("")) {
            youtubeRequest = null;
            youtubeCt.setVisibility(View.GONE);
        } else {
            youtubeCt.setVisibility(View.VISIBLE);
            setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
        }

        // Only one preview variant is shown, picked in this order: a plain URL, a shared post, a
        // shared lecture, a shared topic; with none of them the preview is reset and hidden.
        if (!share.getUrl().equals("")) {
            linkPreview.setVisibility(View.VISIBLE);
            linkPreview.resetPreview();

            if (share.getPreview() != null) {
                linkPreview.setPreview(share.getPreview());
            } else {
                // Without a cached preview the URL is fetched, and the loaded preview is stored on
                // the share so the next bind can use it directly; uploading shares do not store
                // it.
                linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                    @Override
                    public void linkLoaded(SourceContent preview) {
                        if (share.getShareId() == -1) return;
                        share.setPreview(preview);
                    }
                });
                linkPreview.setUrl(share.getUrl());
            }
            linkPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (share.getShareId() == -1) return;
                    Intent intent = new Intent(context, TutorialActivity.class);
                    intent.putExtra("url", share.getUrl());
                    context.startActivity(intent);
                }
            });
        } else if (share.getSharedShare() != null) {
            linkPreview.setVisibility(View.VISIBLE);
            linkPreview.resetPreview();

            linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
            // The shared post's title and comment are joined by a newline; an empty title shows
            // only the comment.
            String title = share.getSharedShare().getTitle();
            if (title.equals("")) {
                title = share.getSharedShare().getComment();
            } else {
                title += "\n" + share.getSharedShare().getComment();
            }
            linkPreview.titleTv.setText(title);
            linkPreview.domainTv.setText(share.getSharedShare().getUsername());
            linkPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (share.getShareId() == -1) return;
                    AsyncHttpClient client = new OTGHttpClient();
                    RequestParams params = Macros.createParams(context);
                    // Tapping fetches the shared post by id and opens its detail screen only when
                    // the second element of the result code is "00"; a failed request shows the
                    // host activity's network error.
                    params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));
                    client.get(context,
                            "https://api-balancer.example:5000/get_share_by_post_id",
                            params,
                            new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    ((BaseActivity)context).showNetworkError();
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ((BaseActivity)context).hideNetworkError();
                                    String[] result = JsonUtils.getResultCode(response);
                                    if (result[1].equals("00")) {
                                        Share sharedShare = new Share(JsonUtils.getJsonObject(response, "data"));
                                        Intent intent = new Intent(context, ShareDetailActivity.class);
                                        intent.putExtra("share", sharedShare);
                                        context.startActivity(intent);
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
                    if (share.getShareId() == -1) return;
                    AsyncHttpClient client = new OTGHttpClient();
                    RequestParams params = Macros.createParams(context);
                    params.put("num_of_posts", "1");
                    // The request asks for one lecture with last_lecture_id set to the shared
                    // lecture's id plus one, for example 41 gives "42", then opens the first entry
                    // of the returned data array.
                    params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));
                    client.get(context,
                            "https://api-balancer.example:5000/get_new_lecture",
                            params,
                            new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    ((BaseActivity)context).showNetworkError();
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ((BaseActivity)context).hideNetworkError();
                                    String[] result = JsonUtils.getResultCode(response);
                                    if (result[1].equals("00")) {
                                        JSONObject sharedLectureObj = JsonUtils.getJSONObjectFromArray(
                                                JsonUtils.getJSONArray(response, "data"), 0);
                                        Lecture lecture = new Lecture(sharedLectureObj);
                                        Intent intent = new Intent(context, LectureDetailActivity.class);
                                        intent.putExtra("lecture", lecture);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                }
            });
        } else if (share.getSharedTopic() != null) {
            linkPreview.setVisibility(View.VISIBLE);
            linkPreview.resetPreview();

            Picasso.with(context)
                    .load(share.getSharedTopic().getProfileImage())
                    .transform(new RoundedCornerTransform())
                    .into(linkPreview.imageView);
            linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
            linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());
            linkPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic.loadTopic(context, share.getSharedTopic().getId(),
                            new Topic.OnTopicLoaded() {
                                @Override public void loaded(List<Topic> topicList) {
                                    // A null list counts as a failed load and shows the network
                                    // error; otherwise the first topic is opened, so a non-null
                                    // empty list would fail at get(0).
                                    if (topicList != null) {
                                        ((BaseActivity) context).hideNetworkError();
                                        Intent intent = new Intent(context, LingoBotSelectionActivity.class);
                                        intent.putExtra("topic", topicList.get(0));
                                        context.startActivity(intent);
                                    } else {
                                        ((BaseActivity) context).showNetworkError();
                                    }
                                }
                            });
                }
            });
        } else {
            linkPreview.resetPreview();
            linkPreview.setVisibility(View.GONE);
        }

        if (share.isUserLikedPost()) {
            likeBt.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.mipmap.ic_like_blue, 0, 0);
        } else {
            likeBt.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.mipmap.ic_like_grey, 0, 0);
        }
        // Zero counts show the "LIKED" and "COMMENT" labels; any other count replaces the label
        // with the number itself.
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
     * Wraps the text and links each run matching "#" followed by word characters; in "Try #java
     * now" the span covers "#java" and a tap searches for that tag.
     */
    private SpannableString stringToSpannable(CharSequence content) {
        SpannableString spannableString = new SpannableString(content);
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            final String group = matcher.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(group);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.tag_color)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void showTags(String tagString) {
        if (tagString.equals("") || !tagString.startsWith("#")) return;
        // Every "#" is removed, not only the first, so "#java" searches for "java".
        String tagToSearch = tagString.replace("#", "");
        Intent intent = new Intent(context, TagSearchActivity.class);
        intent.putExtra("tag", tagToSearch);
        context.startActivity(intent);
    }

    /**
     * Cues the video with its start time once the player is ready and sets the title in the player
     * UI when the title lookup returns. Before readiness it retries every 500 ms, but each retry
     * continues only while the container is still referenced and its youtubeRequest is this call's
     * token; a newer call replaces the token and ends the older chain.
     */
    public void setYoutubeId(final String youtubeId, final float seconds) {
        WeakReference wr = new WeakReference(this);
        final Object request = new Object();
        youtubeRequest = request;
        if (isYoutubePlayerReady) {
            youTubePlayer.cueVideo(youtubeId, seconds);
            YoutubeTitleRetriever retriever = new YoutubeTitleRetriever(context);
            retriever.getYoutubeTitle(youtubeId, new YoutubeTitleRetriever.YoutubeTitleLoadListener() {
                @Override
                public void titleLoaded(String title) {
                    ((SharePostContainer)wr.get()).youTubePlayerView.getPlayerUIController().
                            setVideoTitle(title);
                }
            });
        } else {
            Crashlytics.log("Youtube Not loaded");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharePostContainer container = (SharePostContainer)wr.get();
                    if (container != null && container.youtubeRequest == request) {
                        container.setYoutubeId(youtubeId, seconds);
                    }
                }
            }, 500);
        }
    }

    /**
     * Audio callbacks a list owner can supply through setDelegate: setSoundPlaying receives the
     * share together with its seek bar, play button, progress bar and time labels; the others stop
     * playback or report a sound-button press.
     */
    public interface SharePostDelegate {
        void setSoundPlaying(Share share, SeekBar seekBar, ImageView playButton,
                             ProgressBar progressBar, TextView timeTv, TextView totalTimeTv);
        void stopPlayingAudio();
        void onSoundButtonPressed(Share share);
    }
}
