/*
 * Shows one GlassPad as a card with title, author, date, like, lock, collect, edit and bounce
 * controls, and a RecyclerView of the pad's content. setGlassPad stores the pad, refreshes the
 * list and recomputes each control's visibility from owner id, flow id, detail mode and
 * daily-archive state; setTintColors then picks icons and colors. The inner TempAdapter turns the
 * pad into rows: notes for expression pads, else one row each for non-empty sound, photo or
 * comment. Mode setters change flags that setGlassPad and the row holders read, so a refresh must
 * follow them. Sound rows share view-wide playback state.
 */
package com.wellanex.onthego.glass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.glass.LikedActivity;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.EmptyViewHolder;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import me.grantland.widget.AutofitTextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Extends LinearLayout, but the visible content is the view_glass_pad layout that initialize
 * inflates into it as children.
 */
public class GlassPadView extends LinearLayout {

    @Bind(R.id.vgp_background_imageview)
    ImageView backgroundIv;
    @Bind(R.id.vgp_pad_title_textview)
    TextView padTitleTv;
    @Bind(R.id.vgp_alert_info_imageview)
    ImageView alertInfoIv;
    @Bind(R.id.vgp_top_border)
    View topBorder;
    @Bind(R.id.vgp_title_textview)
    TextView titleTv;
    @Bind(R.id.vgp_any_notes_indicator_imageview)
    ImageView anyNotesIndicatorIv;
    @Bind(R.id.vgp_notes_recycler_view)
    public RecyclerView notesRv;
    @Bind(R.id.vgp_daily_archive_info_imageview)
    ImageView dailyArchiveInfoIv;
    @Bind(R.id.vgp_creator_textview)
    TextView creatorTv;
    @Bind(R.id.vgp_like_imageview)
    ImageView likeIv;
    @Bind(R.id.vgp_liked_textview)
    TextView likeCountTv;
    @Bind(R.id.vgp_lock_imageview)
    ImageView lockIv;
    @Bind(R.id.vgp_hold_imageview)
    ImageView holdIv;
    @Bind(R.id.vgp_collect_imageview)
    ImageView collectIv;
    @Bind(R.id.vgp_bounce_imageview)
    ImageView bounceIv;
    @Bind(R.id.vgp_media_container)
    LinearLayout mediaCt;
    @Bind(R.id.vgp_glass_pad_container)
    RelativeLayout glassPadCt;
    @Bind(R.id.vgp_useful_expression_container)
    LinearLayout usefulExpressionCt;
    @Bind(R.id.vgp_useful_expression_textview)
    TextView usefulExpressionTv;
    @Bind(R.id.vgp_glass_initial_alert_textview)
    TextView glassInitialAlertTv;

    @Bind(R.id.vgp_date_textview)
    AutofitTextView dateTv;
    @Bind(R.id.vgp_studyflow_info_textview)
    TextView infoTv;
    @Bind(R.id.vgp_edit_imageview)
    ImageView editIv;
    @Bind(R.id.vgp_emoticon_imageview)
    public GifImageView emoticonIv;
    @Bind(R.id.vgp_tutorial_container)
    RelativeLayout tutorialCt;

    /**
     * The pad on display, null until setGlassPad gets a non-null pad. setTintColors, the click
     * handlers and getItemViewType read it without a null check, so a pad must be set before the
     * view is shown or tapped.
     */
    private GlassPad pad;

    /**
     * Created once in initialize; setGlassPad, setStudyflowMode and setPreparingToSpeak refresh
     * it.
     */
    private TempAdapter mAdapter;;

    /**
     * Lock state shown by lockIv. It is flipped only by onLockClick, and only when a lock listener
     * is set, and every setGlassPad resets it to false.
     */
    private boolean lockToggled;
    /**
     * Detail mode hides editIv and, for pads with flow id 0, holdIv and bounceIv, and turns the
     * date black. setViewForDetail applies only the edit part at once; the rest waits for the next
     * setGlassPad.
     */
    private boolean viewForDetail;
    /**
     * Bounce mode flag, toggled by onBounceClick through setBouncing. When on, it picks the
     * clear-grey background and white text for the title, notes and comments; when off, the white
     * background and black text. Studyflow mode takes priority for the background.
     */
    private boolean bouncing;
    /**
     * True from a second finger going down on the list until ACTION_UP. The list's touch listener
     * returns it, so the list ignores moves during a pinch. setGlassPad clears it.
     */
    private boolean shouldInterceptTouch;
    /**
     * Gates pinch scaling twice: onTouchEvent feeds the detector only when true, and ScaleListener
     * applies the factor only when true.
     */
    private boolean isScaleEnabled;
    private Animation downAnimation;
    private float x1, x2;
    private float y1, y2;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Running product of all pinch factors, floored at 0.7 by ScaleListener. For example, factors
     * 1.2 then 0.5 give 0.6, which is raised to 0.7. setGlassPad resets the drawn scale to 1 but
     * leaves this value.
     */
    private float mScaleFactor = 1f;

    /**
     * Length of the current sound as last reported by the service broadcast, in the same units as
     * the progress counter.
     */
    private int mSeekMax;
    /**
     * Playback flags shared by all sound rows. Both false means stopped, playing without paused
     * means playing, and both true means paused. setTintColor, onPlayClick and stopAudioService
     * move between these states.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Intent naming AudioPlayService and the pad's sound path. Each GlassSoundHolder constructor
     * and each playAudioService rebuild it, and both stop paths pass it to stopService.
     */
    private Intent mServiceIntent;
    /**
     * Receiver of the most recently created sound row, copied in by its constructor;
     * stopPlayingAudio unregisters it.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * True between playAudioService's registerReceiver and the next successful unregister. Both
     * stop paths check it so the receiver is not unregistered twice.
     */
    private boolean mBroadcastIsRegistered;

    /**
     * Set by setStudyflowMode and not cleared in this class. It picks the rolling note layout and
     * the bold note font, gives expression notes view type 5, and selects the studyflow background
     * and title color.
     */
    private boolean studyflowMode = false;
    private boolean dynamicNoteColor = false;
    /**
     * When false, taps on note rows do nothing; set by setNoteClickable.
     */
    private boolean noteClickable = true;
    /**
     * One-note-per-page mode adds snapping and the scroll listener, makes expression notes type 5
     * with no footer row, and gives new note rows the bold font.
     */
    private boolean showOnePerPage = false;

    /**
     * Makes notesRv settle a fling with one row aligned. setShowOneScrollListener attaches it and
     * setShowOnePerPage(false) detaches it.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    private OnScaleChangedListener scaleChangedListener;
    private OnPadHoldStatusChangeListener padHoldStatusChangeListener;
    private OnEditClickListener editClickListener;
    private OnUnShareClickListener unShareClickListener;
    private OnStatusToggleListener lockStatusToggleListener;
    private OnStatusToggleListener collectStatusToggleListener;
    private OnNoteClickListener noteClickListener;
    private OnBounceStartListener bounceStartListener;
    private OnLikedClickListener likedClickListener;
    private OnSwipedListener swipedListener;

    /**
     * Every constructor calls initialize right after super, so the layout and bound fields exist
     * however the view is created.
     */
    public GlassPadView(Context context) {
        super(context);
        initialize();
    }

    public GlassPadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GlassPadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public GlassPadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Sets the view up in a fixed order. The layout is inflated before ButterKnife.bind, because
     * bind looks the ids up in the inflated children; adapter and layout manager come before any
     * rows appear; then gestures, fonts and texts. The context must be an Activity, since the
     * window-metrics lookup casts it.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initialize(){
        // Passing this as root attaches the inflated layout as children of this view, which is
        // where bind searches.
        inflate(getContext(), R.layout.view_glass_pad, this);
        // ViewGroups skip their own drawing by default. Clearing that flag lets invalidate in the
        // scale listener redraw this view.
        setWillNotDraw(false);
        ButterKnife.bind(this);

        lockToggled = false;
        viewForDetail = false;
        shouldInterceptTouch = false;
        isScaleEnabled = false;

        mAdapter = new TempAdapter();
        notesRv.setAdapter(mAdapter);
        // Vertical scrolling is always reported possible, whatever the content height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        notesRv.setLayoutManager(layoutManager);
        notesRv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A second finger going down starts a pinch, so the touch is kept from the list
                if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                    shouldInterceptTouch = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    shouldInterceptTouch = false;
                }
                // The detector sees every list touch even while scaling is disabled, so
                // mScaleFactor keeps changing; ScaleListener only skips applying it. The detector
                // is created a few lines down, which works because touches arrive only after
                // initialize returns.
                mScaleDetector.onTouchEvent(event);
                return shouldInterceptTouch;
            }
        });

        // Starts with the left-right hint; setStudyflowMode and setShowOnePerPage(true) switch to
        // the up-down one.
        setLeftRightInfo();

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        downAnimation = new TranslateAnimation(1, 0, 1, 40);
        downAnimation.setDuration(900);
        downAnimation.setRepeatMode(Animation.REVERSE);
        downAnimation.setRepeatCount(100);
        downAnimation.setInterpolator(new AccelerateInterpolator(0.7f));
        bouncing = false;

        // getContext() must be an Activity; any other context makes the cast on the next line
        // throw.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // Both fonts are loaded from assets: bold for the pad title, semi-bold for the author
        // line.
        Typeface padTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliBold.ttf");
        padTitleTv.setTypeface(padTypeface);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliSemiBold.ttf");
        titleTv.setTypeface(typeface);

        SpannableString str = new SpannableString("Glass Notes");
        // The span covers indices 0 to 11, the whole 11-character text, so a different text needs
        // a different end index.
        str.setSpan(new TypefaceSpan("MuliBlack.ttf"), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        glassInitialAlertTv.setText(str);

        ((GifDrawable) emoticonIv.getDrawable()).stop();

        // The edit icon starts visible; setViewForDetail and setGlassPad then recompute it.
        editIv.setVisibility(VISIBLE);
    }

    /**
     * Both branches clear the list animation and re-run setGlassPad, so the new flag reaches the
     * background, colors and rows. Before any pad is set, that call returns at once and only the
     * icon changes apply. Turning bouncing off also shows the like, count, bounce and date views
     * again.
     */
    public void setBouncing(boolean bouncing){
        this.bouncing = bouncing;

        if (!bouncing){
            likeIv.setVisibility(VISIBLE);
            likeCountTv.setVisibility(VISIBLE);
            bounceIv.setVisibility(VISIBLE);
            bounceIv.setImageResource(R.mipmap.ic_glass_unpad_note);
            notesRv.clearAnimation();

            dateTv.setVisibility(VISIBLE);

            setGlassPad(pad);
        }
        else{
            bounceIv.setImageResource(R.mipmap.ic_glass_pad_note);
            // In bounce mode the background image is dropped, so only the background resource that
            // setGlassPad picks stays visible.
            backgroundIv.setImageBitmap(null);
            notesRv.clearAnimation();

            setGlassPad(pad);
        }
    }

    /**
     * Always returns true, so this view consumes every touch that reaches it and a parent's
     * onTouchEvent does not get it. Touches reach the detector here only when scaling is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScaleEnabled) mScaleDetector.onTouchEvent(ev);

        Log.d("Touch", "" + ev.getAction());
        return true;
    }

    /**
     * Used for pads whose user id is not 0: the list container shows and the expression container
     * hides.
     */
    private void setGlassPadMode() {
        glassPadCt.setVisibility(VISIBLE);
        usefulExpressionCt.setVisibility(GONE);
    }

    /**
     * Used for pads with user id 0, which getItemCount gives no rows. The pad must have at least
     * one note, and only the first is shown: white note text, a blank line, then the translation
     * at 0.9 of the size.
     */
    private void setUsefulExpressionMode() {
        glassPadCt.setVisibility(GONE);
        usefulExpressionCt.setVisibility(VISIBLE);

        // append adds to the current text, so the text is cleared first.
        usefulExpressionTv.setText("");
        SpannableString s = new SpannableString(pad.getNotes().get(0).getNote());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usefulExpressionTv.append(s);

        usefulExpressionTv.append("\n\n");

        s = new SpannableString(pad.getNotes().get(0).getTranslation());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(0.9f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usefulExpressionTv.append(s);
    }

    /**
     * Swaps the top bar, switches to the up-down hint and sets the flags, then calls
     * setBouncing(true), which re-runs setGlassPad. The flags must be set first so that run picks
     * the studyflow background and rolling rows.
     */
    public void setStudyflowMode() {
        findViewById(R.id.vgp_top_container).setVisibility(GONE);
        findViewById(R.id.vgp_studyflow_top_container).setVisibility(VISIBLE);

        ((ImageView) findViewById(R.id.vgp_studyflow_alert_info_imageview)).setColorFilter(Color.WHITE);

        setUpDownInfo();

        dynamicNoteColor = false;
        studyflowMode = true;

        titleTv.setTextColor(Color.parseColor("#FF06ACEE"));
        padTitleTv.setTextColor(Color.parseColor("#FF06ACEE"));
        // Refreshes the rows so expression notes switch to view type 5, the rolling layout.
        mAdapter.notifyDataSetChanged();

        alertInfoIv.setVisibility(VISIBLE);
        alertInfoIv.setColorFilter(Color.WHITE);

        LinearLayout.LayoutParams padTitleLayoutParams = (LinearLayout.LayoutParams) padTitleTv.getLayoutParams();
        padTitleLayoutParams.rightMargin = Utils.dpToPx2(getContext(), 10);
        padTitleTv.setLayoutParams(padTitleLayoutParams);

        dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_studyflow_indicator);

        mediaCt.setVisibility(GONE);

        LinearLayout.LayoutParams notesLayoutParams = (LinearLayout.LayoutParams) notesRv.getLayoutParams();
        notesLayoutParams.bottomMargin = Utils.dpToPx2(getContext(), 20);
        notesRv.setLayoutParams(notesLayoutParams);

        setBouncing(true);
        // Attaches snapping and the scroll listener, as one-per-page mode does, without setting
        // showOnePerPage.
        setShowOneScrollListener();
    }

    public void setUpDownInfo() {
        // The spans at 0-3 and 15-21 cover "TAP" and "SCROLL". Both hint texts share that prefix,
        // so the same indices work in both, and they must change with the wording.
        SpannableString s = new SpannableString("TAP SENTENCE ∙ SCROLL UP & DOWN");
        s.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan("MuliBold.ttf"), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.setText(s);
    }

    public void setLeftRightInfo() {
        SpannableString s = new SpannableString("TAP SENTENCE ∙ SCROLL RIGHT & LEFT");
        s.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan("MuliBold.ttf"), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.setText(s);
    }

    /**
     * Rebuilds the whole card for a pad; owner checks compare pad.getUserId with the stored user
     * id. For example, a flow-id-0 pad owned by the user, outside detail mode, shows editIv and
     * holdIv and hides collectIv. The same pad owned by someone else hides both and shows
     * collectIv. The last step resets the drawn scale to 1.
     */
    public void setGlassPad(GlassPad pad){
        // A null pad is ignored and the previous pad stays shown.
        if (pad == null) return;

        this.pad = pad;

        mAdapter.notifyDataSetChanged();

        // Background priority is studyflow mode first, then bounce mode, else the white rounded
        // background.
        if (studyflowMode) backgroundIv.setBackgroundResource(R.drawable.drawable_background_rounded_studyflow_glass_pad);
        else if (bouncing) backgroundIv.setBackgroundResource(R.drawable.drawable_background_rounded_clear_grey);
        else backgroundIv.setBackgroundResource(R.drawable.background_rounded_white);

        // In detail mode only the date color changes; otherwise the date is made visible.
        if (viewForDetail) dateTv.setTextColor(Color.BLACK);
        else dateTv.setVisibility(VISIBLE);

        mAdapter.notifyDataSetChanged();
        if (pad.getUserId() == new UserPref(getContext()).getUserId()){
            if (viewForDetail) editIv.setVisibility(GONE);
            else editIv.setVisibility(VISIBLE);
        }
        else editIv.setVisibility(View.GONE);

        // For a pad with a non-zero flow id, the hold icon becomes the studyflow indicator and
        // collect hides, whatever the owner or mode. holdIv still routes taps to onEditClick.
        if (pad.getFlowId() != 0){
            collectIv.setVisibility(GONE);
            holdIv.setVisibility(VISIBLE);
            holdIv.setImageResource(R.mipmap.ic_studyflow_indicator);
        }
        else{
            holdIv.setImageResource(R.mipmap.ic_glass_edit_white);
            if (viewForDetail) {
                holdIv.setVisibility(GONE);
                // INVISIBLE, not GONE, keeps the collect icon's space for the user's own or shared
                // pads in detail mode.
                collectIv.setVisibility(pad.getUserId() == new UserPref(getContext()).getUserId() || pad.isShared() ? INVISIBLE : VISIBLE);
                bounceIv.setVisibility(GONE);
            } else {
                if (pad.getUserId() == new UserPref(getContext()).getUserId()) {
                    holdIv.setVisibility(VISIBLE);
                    collectIv.setVisibility(GONE);
                } else {
                    holdIv.setVisibility(GONE);
                    collectIv.setVisibility(VISIBLE);
                }
            }
        }

        likeIv.setSelected(pad.isLiked());
        likeCountTv.setText("" + pad.getLikeCount());

        // Each pad starts unlocked, with the lock state and pinch interception reset.
        lockIv.setImageResource(R.mipmap.ic_glass_unlocked);
        lockToggled = false;
        shouldInterceptTouch = false;
        padTitleTv.setText(pad.getTitle());
        titleTv.setText(pad.getUsername());
        creatorTv.setText("Created by " + pad.getUsername());

        // Must run after the like selection and lock reset above, because setTintColors reads
        // both.
        setTintColors();

        // A user id of 0 marks a single expression drawn in its own container instead of the list.
        if (pad.getUserId() == 0) setUsefulExpressionMode();
        else setGlassPadMode();

        // Daily-archive pads disable like, count and hold and dim them to 0.3 alpha. Other pads
        // get them back at full alpha, because the view may have shown an archive pad before.
        if (pad.isDailyArchive()) {
            likeIv.setEnabled(false);
            likeIv.setAlpha(0.3f);
            likeCountTv.setEnabled(false);
            likeCountTv.setAlpha(0.3f);
            holdIv.setEnabled(false);
            holdIv.setAlpha(0.3f);
        }
        else {
            likeIv.setEnabled(true);
            likeIv.setAlpha(1f);
            likeCountTv.setEnabled(true);
            likeCountTv.setAlpha(1f);
            holdIv.setEnabled(true);
            holdIv.setAlpha(1f);
        }

        // Only an empty daily-archive pad shows the info image, picked by base language with a
        // default for other languages. getBaseLanguage must not return null, since equals is
        // called on it.
        if (pad.isDailyArchive() && pad.getNotes().size() == 0) {
            String baseLang = (new UserPref(getContext())).getBaseLanguage();
            if (baseLang.equals("Korean")) dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_daily_archive_info_korean);
            else if (baseLang.equals("Japanese")) dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_daily_archive_info_japanese);
            else if (baseLang.equals("Chinese")) dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_daily_archive_info_chinese);
            else if (baseLang.equals("Portuguese")) dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_daily_archive_info_portuguese);
            else dailyArchiveInfoIv.setImageResource(R.mipmap.ic_glass_daily_archive_info);

            dailyArchiveInfoIv.setVisibility(VISIBLE);
        }
        else dailyArchiveInfoIv.setVisibility(GONE);

        dateTv.setText(pad.getDateString());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notesRv.getLayoutParams();
        // A one-note expression pad lets the list wrap its content; other pads fill the parent.
        if (pad.isExpressionNotes() && pad.getNotes().size() == 1) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        notesRv.setLayoutParams(params);

        setScaleX(1f);
        setScaleY(1f);
    }

    public GlassPad getPad() {
        return pad;
    }

    /**
     * Changes the snap, scroll listener and hint at once, but does not refresh the adapter. Rows
     * take the new view types and footer rule at the next refresh, such as setGlassPad.
     */
    public void setShowOnePerPage(boolean showOnePerPage) {
        this.showOnePerPage = showOnePerPage;
        if (showOnePerPage) {
            setShowOneScrollListener();
            setUpDownInfo();
        } else {
            setLeftRightInfo();
            // This setter holds a single listener, so null removes the one
            // setShowOneScrollListener added.
            notesRv.setOnScrollListener(null);
            snapHelper.attachToRecyclerView(null);
        }
    }

    /**
     * On each drag start, the listener records the first visible position, waits 50 ms, reads it
     * again and animates the rows around it. Moving toward later rows shrinks the top row and
     * grows the next; moving back does the reverse. For example, with 5 notes, a drag toward later
     * rows starting at position 4 animates nothing and sets scrolled to false. When the list goes
     * idle after a counted drag, swipedListener fires.
     */
    private void setShowOneScrollListener() {
        snapHelper.attachToRecyclerView(notesRv);

        final WeakReference wr = new WeakReference<>(notesRv);
        // The list is held weakly, so the delayed runnable does not keep it alive. The pad is read
        // from the view when the runnable runs, so a later setGlassPad is seen.
        final WeakReference weakPad = new WeakReference<>(pad);
        notesRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the latest onScrolled call: true when dy is positive, toward later
            // positions. It starts true before any scroll.
            private boolean scrollUp = true;
            // Set by the delayed check when a drag passes the edge guard, and read when the list
            // goes idle.
            private boolean scrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (wr.get() == null) return;
                    final int initial = ((LinearLayoutManager)((RecyclerView)wr.get()).getLayoutManager()).findFirstVisibleItemPosition();

                    // new Handler() binds to the current thread's looper, the main thread for
                    // scroll callbacks. The delay lets the drag move the list before the position
                    // is read again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wr.get() == null || pad == null)
                                return;

                            int scrolledTo = ((LinearLayoutManager)((RecyclerView)wr.get()).getLayoutManager()).findFirstVisibleItemPosition();
                            // && binds tighter than ||, so the drag is ignored when moving toward
                            // later rows from the last note, or back from the first.
                            if (scrollUp && initial == pad.getNotes().size() - 1 ||
                                    !scrollUp && initial == 0) {
                                scrolled = false;
                                return;
                            }

                            scrolled = true;
                            if (scrollUp) {
                                // findViewHolderForAdapterPosition returns null for rows not laid
                                // out, and null fails instanceof, so missing rows are skipped.
                                RecyclerView.ViewHolder beforeViewHolder = ((RecyclerView)wr.get()).findViewHolderForAdapterPosition(scrolledTo);
                                if (beforeViewHolder instanceof GlassNoteHolder) {
                                    ((GlassNoteHolder) beforeViewHolder).animateShrink();
                                }

                                RecyclerView.ViewHolder afterViewHolder = ((RecyclerView)wr.get()).findViewHolderForAdapterPosition(scrolledTo + 1);
                                if (afterViewHolder instanceof GlassNoteHolder) {
                                    ((GlassNoteHolder) afterViewHolder).animate();
                                }
                            } else {
                                RecyclerView.ViewHolder beforeViewHolder = ((RecyclerView)wr.get()).findViewHolderForAdapterPosition(scrolledTo);
                                if (beforeViewHolder instanceof GlassNoteHolder) {
                                    ((GlassNoteHolder) beforeViewHolder).animate();
                                }

                                RecyclerView.ViewHolder afterViewHolder = ((RecyclerView)wr.get()).findViewHolderForAdapterPosition(scrolledTo + 1);
                                if (afterViewHolder instanceof GlassNoteHolder) {
                                    ((GlassNoteHolder) afterViewHolder).animateShrink();
                                }
                            }
                        }
                    }, 50);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled && swipedListener != null) {
                    swipedListener.onSwiped();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollUp = dy > 0;
            }
        });
    }

    public void setScaleEnabled(boolean is) {
        this.isScaleEnabled = is;
    }

    public void setNoteClickListener(OnNoteClickListener listener) {
        this.noteClickListener = listener;
    }

    public void setPadHoldStatusChangeListener(OnPadHoldStatusChangeListener listener) {
        this.padHoldStatusChangeListener = listener;
    }

    public void setLockStatusToggleListener(OnStatusToggleListener listener) {
        this.lockStatusToggleListener = listener;
    }

    public void setCollectStatusToggleListener(OnStatusToggleListener listener) {
        this.collectStatusToggleListener = listener;
    }

    public void setScaleChangedListener(OnScaleChangedListener listener) {
        this.scaleChangedListener = listener;
    }

    public void setBounceStartListener(OnBounceStartListener listener) {
        this.bounceStartListener = listener;
    }

    public void setLikedClickListener(OnLikedClickListener likedClickListener) {
        this.likedClickListener = likedClickListener;
    }

    public void setEditClickListener(OnEditClickListener listener) {
        this.editClickListener = listener;
    }

    public void setUnShareClickListener(OnUnShareClickListener listener) {
        this.unShareClickListener = listener;
    }

    public void setSwipedListener(OnSwipedListener listener) {
        this.swipedListener = listener;
    }

    /**
     * Applies only the edit icon now; the rest of detail mode waits for the next setGlassPad.
     */
    public void setViewForDetail(boolean viewForDetail) {
        this.viewForDetail = viewForDetail;
        if (viewForDetail) editIv.setVisibility(GONE);
        else editIv.setVisibility(VISIBLE);
    }

    /**
     * For a user id 0 pad, dims the expression text to 0.3 while the first note is preparing to
     * speak. For other pads it refreshes the rows so each note row applies its own note's flag.
     */
    public void setPreparingToSpeak() {
        if (pad.getUserId() == 0) {
            if (pad.getNotes().get(0).isPreparingToSpeak())
                usefulExpressionTv.setAlpha(0.3f);
            else
                usefulExpressionTv.setAlpha(1f);
        } else {
            usefulExpressionTv.setAlpha(1f);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setNoteClickable(boolean b) {
        noteClickable = b;
    }

    /**
     * Unregisters the shared receiver and stops the audio service. Each step catches and prints
     * its own exception, so a failed unregister does not skip stopService. The play flags and row
     * controls are left as they are.
     */
    public void stopPlayingAudio() {
        if (mBroadcastIsRegistered) {
            try {
                getContext().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            getContext().stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each first-run hint once per stored preference. The title alert hides after 2000 ms
     * and is marked seen only then. The tutorial is marked seen at once and stays up until tapped.
     */
    public void showInitialAlert() {
        if (getContext() == null || glassInitialAlertTv == null) return;

        final UserPref pref = new UserPref(getContext());
        if (!pref.isStudyflowGlassTitleAlertSeen()) {
            glassInitialAlertTv.setVisibility(VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    glassInitialAlertTv.setVisibility(GONE);
                    pref.setStudyflowGlassTitleAlertSeen(true);
                }
            }, 2000);
        }

        if (!pref.isStudyflowGlassTutorialSeen()) {
            tutorialCt.setVisibility(VISIBLE);
            pref.setStudyflowGlassTutorialSeen(true);
        }
    }

    public RelativeLayout getTutorialCt() {
        return tutorialCt;
    }

    @OnClick(R.id.vgp_tutorial_container)
    void onTutorialClick() {
        tutorialCt.setVisibility(GONE);
    }

    /**
     * Builds the info dialog text in the user's base language, with English as the default, from
     * four parts: title, info, subtitle and note. Each part gets the same alignment and relative
     * size, bold for title and subtitle and regular for the rest; the parts are then joined and
     * shown in a dialog.
     */
    @OnClick({R.id.vgp_studyflow_alert_info_imageview, R.id.vgp_alert_info_imageview})
    void onAlertClick() {
        String lang = (new UserPref(getContext())).getBaseLanguage();
        SpannableString title = new SpannableString("Glass Notes\n");
        SpannableString info, subtitle, note;
        if (lang.equals("Korean")) {
            info = new SpannableString("Glass Notes는 NOTECRAFT이 개발한 위치기반 가상 노트입니다. StudyFlow는 글래스노트를 재미적 요소가 가미된 영어 표현 노트패드로 사용합니다.\n\n");
            subtitle = new SpannableString("터치하면 읽어줍니다\n");
            note = new SpannableString("노트에 있는 영어 표현을 터치하면 원어민 발음으로 읽어줍니다. 반복해서 따라 해보세요.");
        } else if (lang.equals("Portuguese")) {
            info = new SpannableString("Notas de Vidro são as notas virtuais baseadas em localização desenvolvidas pela NOTECRAFT. O StudyFlow usa AAA como blocos de notas de expressões em inglês, onde você pode ouvir e repetir expressões em inglês.\n\n");
            subtitle = new SpannableString("Toque, Ouça e Repita\n");
            note = new SpannableString("Toque nas expressões em inglês no Notes e o Glass Notes as lê para você.");
        } else if (lang.equals("Chinese")) {
            info = new SpannableString("Glass Notes是由NOTECRAFT开发的基于位置的虚拟笔记。 StudyFlow使用Glass Notes作为英语表达记事本，您可以在其中收听和重复英语表达。\n\n");
            subtitle = new SpannableString("Tap, Listen and Repeat\n");
            note = new SpannableString("点击便笺上的英文短语，玻璃便笺就会大声念出该短语。");
        } else if (lang.equals("Japanese")) {
            info = new SpannableString("Glass Notesは、NOTECRAFTが開発したロケーションベースのバーチャルノートです。StudyFlowは英語表現を聞いてリピート練習可能な英語表現のメモ帳としてGlass Notesを利用します。\n\n");
            subtitle = new SpannableString("Tap, Listen and Repeat\n");
            note = new SpannableString("Notesで英語表現をタップすると、Glass Notesがそれを読み込みます。");
        } else {
            info = new SpannableString("Glass Notes is the location-based virtual notes developed by NOTECRAFT. StudyFlow uses Glass Notes as English expression notepads where you can listen and repeat English expressions.\n\n");
            subtitle = new SpannableString("Tap, Listen and Repeat\n");
            note = new SpannableString("Tap the English phrases on the Notes, and Glass reads them out loud.");
        }

        title.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new RelativeSizeSpan(0.88888888888888888888888888888889f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        info.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(new RelativeSizeSpan(0.88888888888888888888888888888889f), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        subtitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new RelativeSizeSpan(0.88888888888888888888888888888889f), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        note.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        note.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        note.setSpan(new RelativeSizeSpan(0.88888888888888888888888888888889f), 0, note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The returned view is cast to LinearLayout below and must contain dai_ok_button.
        View view = Utils.createInfoDialog(getContext(), TextUtils.concat(title, info, subtitle, note));

        int padding = Utils.dpToPx2(getContext(), 60);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(padding, padding);
        imageViewParams.gravity = Gravity.CENTER;
        imageViewParams.topMargin = Utils.dpToPx2(getContext(), 10);
        imageView.setLayoutParams(imageViewParams);
        // The icon is added at index 0 so it sits above the text.
        imageView.setImageResource(R.mipmap.ic_new_glass_indicator);
        ((LinearLayout) view).addView(imageView, 0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // The dialog is created before the OK listener is attached, so the listener can capture it
        // and dismiss it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        view.findViewById(R.id.dai_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Without a lock listener a tap does nothing at all. Otherwise the state flips, the listener
     * gets the new state, and then the icon and tint follow. For example, from unlocked a tap
     * sends true and shows the locked icon.
     */
    @OnClick(R.id.vgp_lock_imageview)
    void onLockClick() {
        if (lockStatusToggleListener != null) {
            lockToggled = !lockToggled;

            lockStatusToggleListener.onToggle(lockToggled);

            lockIv.setImageResource(lockToggled ? R.mipmap.ic_glass_locked : R.mipmap.ic_glass_unlocked);
            setTintColors();
        }
    }

    @OnClick({R.id.vgp_edit_imageview, R.id.vgp_hold_imageview, R.id.vgp_daily_archive_info_imageview})
    void onEditClick(){
        // Passes the current pad, which is null if no pad has been set yet.
        if (editClickListener != null) editClickListener.onEditClick(pad);
    }

    /**
     * For a shared pad, the tap goes to the unshare listener. Otherwise setCollected runs with a
     * callback that reports pad.isCollected to the collect listener on success. setTintColors runs
     * right after the call, not in the callback, so the icon shows whatever isCollected holds at
     * that moment.
     */
    @OnClick(R.id.vgp_collect_imageview)
    public void onCollectClick(){
        if (pad.isShared()) {
            if (unShareClickListener != null) unShareClickListener.onUnshareClick(pad);
        } else {
            pad.setCollected(getContext(), new GlassPad.OnPadProcessListener() {
                @Override
                public void onDone(boolean b, boolean isShared) {
                    if (b && collectStatusToggleListener != null) collectStatusToggleListener.onToggle(pad.isCollected());
                }
            });
            setTintColors();
        }
    }

    @OnClick(R.id.vgp_like_imageview)
    public void onLikeClick(){
        // The like icon flips before the request, so the tap shows at once. setTintColors reads
        // isSelected to pick the icon, so the selection must be set first. On success, the view
        // re-syncs to the pad's liked state and count; on failure, only the icon re-syncs.
        likeIv.setSelected(!pad.isLiked());
        setTintColors();

        pad.like(getContext(), new GlassPad.OnPadProcessListener() {
            @Override
            public void onDone(boolean b, boolean isShared) {
                if (b) {
                    likeIv.setSelected(pad.isLiked());
                    likeCountTv.setText("" + pad.getLikeCount());
                    setTintColors();
                } else {
                    likeIv.setSelected(pad.isLiked());
                    setTintColors();
                }
            }
        });
    }

    /**
     * The listener runs first, then LikedActivity starts with the pad under the "pad" extra.
     */
    @OnClick(R.id.vgp_liked_textview)
    void onLikedClick(){
        if (likedClickListener != null) likedClickListener.onLikedClick();

        Intent intent = new Intent(getContext(), LikedActivity.class);
        intent.putExtra("pad", pad);

        getContext().startActivity(intent);
    }

    @OnClick(R.id.vgp_bounce_imageview)
    void onBounceClick(){
        // The listener hears the start before the flag flips and setBouncing redraws the card.
        if (bounceStartListener != null) bounceStartListener.onBounceStart();

        setBouncing(!bouncing);
    }

    @OnClick(R.id.vgp_useful_expression_textview)
    void onUsefulExpressionClick() {
        // Only for user id 0 pads, whose single expression is the first note.
        if (noteClickListener != null) noteClickListener.onNoteClick(pad.getNotes().get(0));
    }

    /**
     * Derives icons and colors from the pad and the flags, and needs a non-null pad. The lock tint
     * depends on lockToggled and on whether the background is White, and the like icon follows
     * likeIv.isSelected. The collect icon shows collected or not for the user's own or unshared
     * pads, and the shared icon for others' shared pads. The title color follows studyflow mode,
     * then bounce mode.
     */
    private void setTintColors(){
        if (lockToggled)
            lockIv.setColorFilter(pad.getBackgroundColor() == GlassPad.BackgroundColor.White ? Color.parseColor("#FF0085CF") : Color.parseColor("#FF000000"));
        else
            lockIv.setColorFilter(pad.getBackgroundColor() == GlassPad.BackgroundColor.White ? Color.parseColor("#FF15C7FF") : Color.WHITE);

        likeIv.setImageResource(likeIv.isSelected() ? R.mipmap.ic_glass_liked_white : R.mipmap.ic_glass_like_white);
        likeCountTv.setBackgroundResource(R.mipmap.ic_glass_like_count_white);
        likeCountTv.setTextColor(Color.WHITE);

        if (pad.isMyNotebook(getContext()) || !pad.isShared()) {
            collectIv.setImageResource(pad.isCollected() ? R.mipmap.ic_glass_collect_selected_white : R.mipmap.ic_glass_collect_unselected_white);
        } else {
            collectIv.setImageResource(R.mipmap.ic_shared_glass);
        }

        if (pad.getFlowId() != 0) holdIv.setImageResource(R.mipmap.ic_studyflow_indicator);
        else holdIv.setImageResource(R.mipmap.ic_glass_edit_white);

        if (studyflowMode) {
            padTitleTv.setTextColor(Color.parseColor("#FF06ACEE"));
            titleTv.setTextColor(Color.parseColor("#FF06ACEE"));
        } else if (bouncing) {
            // In bounce mode only titleTv turns white; padTitleTv keeps its color.
            titleTv.setTextColor(Color.WHITE);
        } else {
            titleTv.setTextColor(Color.BLACK);
        }
    }

    public interface OnNoteClickListener {
        void onNoteClick(GlassNote note);
    }

    public interface OnPadHoldStatusChangeListener {
        void onHoldStart();
        void onHoldEnd();
    }

    /**
     * Shared by lock and collect: lock sends the new lock state, and collect sends pad.isCollected
     * after a successful change.
     */
    public interface OnStatusToggleListener {
        void onToggle(boolean b);
    }

    /**
     * Receives the running product mScaleFactor, which is never below 0.7.
     */
    public interface OnScaleChangedListener {
        void onScale(float scale);
    }

    public interface OnBounceStartListener {
        void onBounceStart();
    }

    public interface OnLikedClickListener {
        void onLikedClick();
    }

    public interface OnEditClickListener {
        void onEditClick(GlassPad pad);
    }

    public interface OnUnShareClickListener {
        void onUnshareClick(GlassPad pad);
    }

    public interface OnSwipedListener {
        void onSwiped();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Multiplies the stored factor by this step's factor and floors it at 0.7. Returning true
         * tells the detector the step was used, so the next factor is measured from here.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small.
            mScaleFactor = Math.max(0.7f, mScaleFactor);

            // The factor accumulates even while scaling is disabled, so enabling it later applies
            // the stored product at the next step.
            if (isScaleEnabled) {
                setScaleX(mScaleFactor);
                setScaleY(mScaleFactor);

                invalidate();

                if (scaleChangedListener != null) scaleChangedListener.onScale(mScaleFactor);
            }
            return true;
        }
    }

    /**
     * Maps the pad to rows with view types 0 (note row), 1 (sound), 2 (photo), 3 (comment), 4
     * (footer image built in code) and 5 (rolling note row). The type and count methods must agree
     * on row order: sound, then photo, then comment, or notes followed by the footer.
     */
    class TempAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // The layout is chosen by studyflowMode when the holder is created, so an existing
                // holder keeps its layout after the flag changes.
                View view = studyflowMode ? LayoutInflater.from(getContext()).inflate(R.layout.container_glass_note_rolling, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.container_glass_note, parent, false);
                return new GlassNoteHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_pad_sound, parent, false);
                return new GlassSoundHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_pad_photo, parent, false);
                return new GlassPhotoHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_pad_comment, parent, false);
                return new GlassCommentHolder(view);
            } else if (viewType == 4) {
                // The footer row is built in code: a left-aligned 105 by 20 dp image with 20 dp
                // above and below, held in an EmptyViewHolder.
                LinearLayout ll = new LinearLayout(getContext());
                ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.setGravity(Gravity.LEFT);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(Utils.dpToPx2(getContext(), 105), Utils.dpToPx2(getContext(), 20));
                imageViewParams.topMargin = Utils.dpToPx2(getContext(), 20);
                imageViewParams.bottomMargin = imageViewParams.topMargin;
                imageView.setLayoutParams(imageViewParams);
                imageView.setImageResource(R.mipmap.ic_translated_by_ai);
                ll.addView(imageView);
                return new EmptyViewHolder(ll);
            } else if (viewType == 5) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_note_rolling, parent, false);
                return new GlassNoteHolder(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Note rows are bound only inside the note range, so the footer position never reads
            // past the list. Sound and comment rows re-tint, and photo rows reload.
            if (pad.isExpressionNotes() && holder instanceof GlassNoteHolder) {
                if (position < pad.getNotes().size()) ((GlassNoteHolder) holder).setGlassNote(pad.getNotes().get(position));
            } else if (holder instanceof GlassSoundHolder) {
                ((GlassSoundHolder) holder).setTintColor();
            } else if (holder instanceof GlassCommentHolder) {
                ((GlassCommentHolder) holder).setTintColor();
            } else if (holder instanceof GlassPhotoHolder) {
                ((GlassPhotoHolder) holder).setPhoto();
            }
        }

        /**
         * For expression pads, list mode gives type 0 for notes and 4 for the position just past
         * them; one-per-page or studyflow mode gives 5 for every position. Other pads build the
         * list of present media. For example, a pad with no sound but a photo and a comment gets
         * [2, 3], so position 0 is the photo row and 1 the comment row.
         */
        @Override
        public int getItemViewType(int position) {
            if (pad.isExpressionNotes()) {
                if (!showOnePerPage && !studyflowMode) {
                    if (position == pad.getNotes().size())
                        return 4;
                    else
                        return 0;
                }
                return 5;
            } else {
                ArrayList<Integer> list = new ArrayList<>();

                // Empty strings mark absent media. The dir and comment getters must not return
                // null, since equals is called on them.
                if (!pad.getSoundDir().equals("")) list.add(1);
                if (!pad.getPhotoDir().equals("")) list.add(2);
                if (!pad.getComment().equals("")) list.add(3);

                return list.get(position);
            }
        }

        @Override
        public int getItemCount() {
            // The item count is the number of non-empty media fields plus, for expression pads,
            // the note count. A null
            // pad or a pad with user id 0 shows no rows, because that pad is drawn in the
            // expression container instead of the list.
            if (pad == null || pad.getUserId() == 0) return 0;
            else {
                int count = 0;
                if (!pad.getSoundDir().equals("")) count++;
                if (!pad.getPhotoDir().equals("")) count++;
                if (!pad.getComment().equals("")) count++;

                String baseLang = (new UserPref(getContext())).getBaseLanguage();
                boolean addOne = !Arrays.asList("English", "Korean", "Chinese", "Portuguese", "Japanese").contains(baseLang);
                // One extra row is counted only for expression pads when the base language is
                // outside the five listed, the pad's user id is 6 and one-per-page is off. In list
                // mode, getItemViewType maps position notes.size() to the footer type 4.
                if (addOne && pad.getUserId() == 6 && !showOnePerPage && pad.isExpressionNotes()) {
                    count++;
                }

                // For example, an expression pad with 3 notes and no media, a base language
                // outside the five, user id 6 and list mode gives 0 + 1 + 3 = 4 rows, with
                // position 3 as the footer.
                return count + (pad.isExpressionNotes() ? pad.getNotes().size() : 0);
            }
        }
    }

    /**
     * A note-only adapter over pad.getNotes that always uses the plain note layout. It gives no
     * rows for a null or user id 0 pad.
     */
    class GlassNoteAdapter extends RecyclerView.Adapter<GlassNoteHolder> {

        @Override
        public GlassNoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_note, parent, false);

            return new GlassNoteHolder(view);
        }

        @Override
        public void onBindViewHolder(GlassNoteHolder holder, int position) {
            holder.setGlassNote(pad.getNotes().get(position));
        }

        @Override
        public int getItemCount() {
            return pad == null || pad.getUserId() == 0 ? 0 : pad.getNotes().size();
        }
    }

    /**
     * One sound row. Its constructor overwrites the view's service intent and receiver, so the
     * view-wide stop acts on the newest sound row. The playback flags belong to the view and are
     * shared across rows. A non-null pad is needed when the row is created.
     */
    public class GlassSoundHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cgps_play_imageview)
        ImageView playIv;
        @Bind(R.id.cgps_current_time_textview)
        TextView currentTimeTv;
        @Bind(R.id.cgps_seekbar)
        SeekBar seekBar;
        @Bind(R.id.cgps_seekbar_progressbar)
        ProgressBar progressBar;
        @Bind(R.id.cgps_total_time_textview)
        TextView totalTimeTv;

        /**
         * Receives progress broadcasts while registered and hands each one to updateUI.
         */
        private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUI(intent);
            }
        };

        public GlassSoundHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mServiceIntent = new Intent(getContext(), AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", pad.getSoundDir());
            GlassPadView.this.broadcastReceiver = broadcastReceiver;
        }

        public void setTintColor() {
            // Clear, Yellow and White backgrounds get the same fixed text color, and Pink and Blue
            // get white. Any other value leaves the colors unchanged.
            switch (pad.getBackgroundColor()) {
                case Clear:
                case Yellow:
                case White: {
                    currentTimeTv.setTextColor(Color.parseColor("#FF8B4513"));
                    totalTimeTv.setTextColor(Color.parseColor("#FF8B4513"));
                } break;
                case Pink:
                case Blue: {
                    currentTimeTv.setTextColor(Color.WHITE);
                    totalTimeTv.setTextColor(Color.WHITE);
                } break;
            }

            // A bind while the sound plays (its receiver still registered) keeps the current state;
            // otherwise every bind resets the time labels, play icon, seek bar and the view-wide
            // play flags.
            if (boolMusicPlaying && mBroadcastIsRegistered) return;
            currentTimeTv.setText("00:00");
            totalTimeTv.setText("00:00");

            playIv.setImageResource(R.mipmap.ic_glass_sound_play);
            seekBar.setProgress(0);

            boolMusicPaused = false;
            boolMusicPlaying = false;
        }

        /**
         * Moves between states: stopped starts the service, playing sends pause, and paused sends
         * resume. The pause icon is set first, and the pause branch sets the play icon back. From
         * stopped, for example, the flags become playing and not paused, and the service starts.
         */
        @OnClick(R.id.cgps_play_imageview)
        void onPlayClick(){
            playIv.setImageResource(R.mipmap.ic_glass_sound_pause);

            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                playAudioService();
            } else if (!boolMusicPaused) {
                playIv.setImageResource(R.mipmap.ic_glass_sound_play);
                pauseAudioService();
            } else {
                resumeAudioService();
            }
        }

        private void pauseAudioService() {
            boolMusicPaused = true;

            // Pause, resume and seek all send this one action and differ only in extras: "pause"
            // here, none for resume, and "seek" with the progress.
            Intent broadCastIntent = new Intent("com.wellanex.onthego.PAUSE");
            broadCastIntent.putExtra("pause", "");

            playIv.setImageResource(R.mipmap.ic_glass_sound_play);
            getContext().sendBroadcast(broadCastIntent);
        }

        private void resumeAudioService() {
            boolMusicPaused = false;
            playIv.setImageResource(R.mipmap.ic_glass_sound_pause);
            getContext().sendBroadcast(new Intent("com.wellanex.onthego.PAUSE"));
        }

        /**
         * Runs when playback reaches its end: it unregisters the receiver, stops the service, and
         * zeros both labels and the flags. Failures are printed and shown as a long toast, and
         * each step runs even if the other failed.
         */
        private void stopAudioService() {
            if (mBroadcastIsRegistered) {
                try {
                    getContext().unregisterReceiver(broadcastReceiver);
                    mBroadcastIsRegistered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            try {
                getContext().stopService(mServiceIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            currentTimeTv.setText("00:00");
            totalTimeTv.setText("00:00");

            boolMusicPlaying = false;
            boolMusicPaused = false;
        }

        /**
         * Shows the loader, rebuilds the intent from the current pad, starts the service and sets
         * the seek listener. The receiver is registered after the try block, so it is registered
         * even if starting failed.
         */
        private void playAudioService() {
            try {
                progressBar.setVisibility(VISIBLE);

                mServiceIntent = new Intent(getContext(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", pad.getSoundDir());

                getContext().startService(mServiceIntent);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A seek is sent only when the user lets go of the thumb, carrying the
                        // bar's progress in the units the service reports.
                        int progress = seekBar.getProgress();
                        Intent broadCastIntent = new Intent("com.wellanex.onthego.PAUSE");
                        broadCastIntent.putExtra("seek", progress);
                        getContext().sendBroadcast(broadCastIntent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            getContext().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
            mBroadcastIsRegistered = true;
        }

        /**
         * Both extras arrive as strings and are parsed as ints; parseInt throws on null or
         * non-numeric text. Values are read as milliseconds and printed as minutes and seconds. A
         * counter of 75500 gives 75500 / 60000.0 = 1 minute and (75500 % 60000) / 1000 = 15
         * seconds, shown as 01:15.
         */
        private void updateUI(Intent serviceIntent) {
            String counter = serviceIntent.getStringExtra("counter");
            String mediaMax = serviceIntent.getStringExtra("mediamax");
            int seekProgress = Integer.parseInt(counter);
            mSeekMax = Integer.parseInt(mediaMax);

            seekBar.setMax(mSeekMax);
            seekBar.setProgress(seekProgress);

            currentTimeTv.setText(String.format("%02d:%02d",(int)(seekProgress / 60000.0),
                    (seekProgress % 60000) / 1000));
            totalTimeTv.setText(String.format("%02d:%02d",(int)(mSeekMax / 60000.0),
                    (mSeekMax % 60000) / 1000));

            // Being within 100 of the end counts as finished: the bar resets, the play icon
            // returns and stopAudioService resets the flags.
            if (mSeekMax - seekProgress < 100) {
                seekBar.setProgress(0);
                playIv.setImageResource(R.mipmap.ic_glass_sound_play);

                stopAudioService();
            }

            // The loader is hidden on every update, so it shows only from the start until the
            // first broadcast.
            progressBar.setVisibility(GONE);
        }
    }

    public class GlassPhotoHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cgpp_image_view)
        ImageView photoIv;

        public GlassPhotoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Loads the pad's photo path with Picasso, fitted to photoIv's measured size,
         * center-cropped and with 7 dp rounded corners. fit waits until the view is laid out.
         */
        public void setPhoto() {
            Picasso.with(getContext()).load(pad.getPhotoDir())
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornerTransform(Utils.dpToPx2(getContext(), 7)))
                    .into(photoIv);
        }
    }

    public class GlassCommentHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cgpc_comment_textview)
        TextView commentTv;

        public GlassCommentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliSemiBold.ttf");
            commentTv.setTypeface(typeface);
        }

        /**
         * Comment text is white in bounce mode and black otherwise; then the pad's comment is set.
         */
        public void setTintColor() {
            if (bouncing)
                commentTv.setTextColor(Color.WHITE);
            else
                commentTv.setTextColor(Color.BLACK);

            commentTv.setText(pad.getComment());
        }
    }

    /**
     * One note row. Its click listener reports the note last bound by setGlassNote, and its font
     * is chosen once, at creation, from studyflowMode and showOnePerPage.
     */
    public class GlassNoteHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cgn_note_textview)
        TextView noteTv;
        @Bind(R.id.cgn_translation_textview)
        TextView translationTv;

        private GlassNote note;
        private boolean isAnimating = false;

        public GlassNoteHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When noteClickable is false, note taps are turned off without removing the
                    // listener.
                    if (!noteClickable) return;

                    if (noteClickListener != null) noteClickListener.onNoteClick(note);
                    // Stops any running animation on the list after a note tap.
                    notesRv.clearAnimation();
                }
            });

            Typeface typeface;
            if (studyflowMode || showOnePerPage) typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliBold.ttf");
            else typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliSemiBold.ttf");
            noteTv.setTypeface(typeface);
        }

        private void setGlassNote(GlassNote note) {
            this.note = note;

            // The translation must not be null, since equals is called on it; an empty translation
            // hides its view.
            translationTv.setVisibility(note.getTranslation().equals("") ? GONE : VISIBLE);

            if (dynamicNoteColor) {
                // Color.parseColor accepts #RRGGBB or #AARRGGBB, so with the FF prefix the note's
                // color must be six hex digits, or parsing throws.
                noteTv.setTextColor(Color.parseColor("#FF" + note.getColor()));
                translationTv.setTextColor(Color.parseColor("#FF" + note.getColor()));
            } else if (bouncing) {
                noteTv.setTextColor(Color.WHITE);
                translationTv.setTextColor(Color.WHITE);
            } else {
                noteTv.setTextColor(Color.BLACK);
                translationTv.setTextColor(Color.BLACK);
            }

            noteTv.setText(note.getNote());
            translationTv.setText(note.getTranslation());

            // A note preparing to speak is dimmed to 0.3 alpha; any other note is restored to
            // full.
            if (note.isPreparingToSpeak()) {
                noteTv.setAlpha(0.3f);
                translationTv.setAlpha(0.3f);
            } else {
                noteTv.setAlpha(1f);
                translationTv.setAlpha(1f);
            }
        }

        /**
         * Grows the row from half to full size around its center over 500 ms. isAnimating blocks a
         * second start until the first ends. The view animated is noteTv's parent.
         */
        private void animate() {
            if (isAnimating) return;
            isAnimating = true;

            View itemView = (View) noteTv.getParent();
            ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemView.startAnimation(animation);
        }

        /**
         * Shrinks the row from full to half size over 500 ms; without fillAfter, the row jumps
         * back to full size when the animation ends. It shares the isAnimating guard with animate,
         * so a grow and a shrink cannot overlap on one row.
         */
        private void animateShrink() {
            if (isAnimating) return;
            isAnimating = true;

            View itemView = (View) noteTv.getParent();
            ScaleAnimation animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemView.startAnimation(animation);
        }
    }
}
