/*
 * Runs the location-based notes screen: it collects GPS and network fixes, loads the pads closest
 * to the best fix, and shows them over the live camera feed, either as a swipeable full-width
 * pager or in a single pad view steered by compass heading. Control flows from
 * startLocationUpdates through LocationListener.onLocationChanged to loadPads and padsLoaded,
 * which orders the pads, builds the theme strip and the tag and rest lists, then calls showPad or
 * onPadPressed. The callbacks share pads, lastLocation and several flags, and the static
 * cachedPads and cachedLocation let a later onResume show an earlier result without a new load.
 * allCollected and shouldNotRefreshLocation are set before other screens open so that returning
 * skips a reload, while onActivityResult drops the cache when data changed. It also saves camera
 * snapshots combined with the on-screen overlay.
 */
package com.wellanex.onthego.glass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.create.CreateGlassActivity;
import com.wellanex.onthego.glass.utils.HeadingUtil;
import com.wellanex.onthego.glass.view.CameraView;
import com.wellanex.onthego.glass.view.GlassIndicatorView;
import com.wellanex.onthego.glass.view.GlassListView;
import com.wellanex.onthego.glass.view.GlassPadView;
import com.wellanex.onthego.notebook.SelectTargetActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.glass.GlassPadSoundStopper;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.SimpleGestureListener;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements GlassListViewDelegate so that the tag list and the rest list report taps through
 * onPadPressed; onCreate registers the activity as the delegate of both.
 */
public class GlassActivity extends BaseActivity implements GlassListView.GlassListViewDelegate{

    /**
     * Request code for the list screen. onActivityResult tells it apart from 0 (create or notebook
     * pick) and from EDIT_GLASS_INTENT (1).
     */
    private static final int GLASS_LIST_INTENT = 2;
    @Bind(R.id.ag_camera_view) CameraView cameraView;
    private HeadingUtil headingManager;
    /**
     * Latest compass heading from HeadingListener. startLocationUpdates sets it to 1000 and the
     * next heading callback replaces that. padsLoaded and the hold-to-move logic pass it to
     * Utils.locationFrom.
     */
    private double heading;
    private final static int EDIT_GLASS_INTENT = 1;
    /**
     * Holder of the page the pager last settled on. It is set 100 ms after scrolling goes idle or
     * after onPadPressed, and it is null in camera mode, where the like and collect buttons then
     * do nothing.
     */
    GlassPadHolder currentPadHolder;
    private Animation mSlideDownAni;
    private GestureDetector mDetector;
    /**
     * Index into pads of the pad shown in the single glassPadView. The prev and next buttons wrap
     * it around both ends.
     */
    private int showAllIndex;
    SoundPool soundPool;
    int resId;
    /**
     * Pad returned by the create screen. The next padsLoaded moves the matching pad in front of
     * the user and then clears this field.
     */
    private GlassPad createdPad;
    /**
     * Set before another screen opens so the next onResume keeps the current pads instead of
     * reloading them; that onResume resets it to false.
     */
    private boolean allCollected;
    /**
     * Holds one map per distinct pad theme, with keys id, theme, distance and profileImage.
     * padsLoaded rebuilds it and ThemeAdapter reads it.
     */
    private ArrayList<HashMap<String, String>> themes;

    /**
     * View holder for one pager page. Its constructor wires the page's GlassPadView callbacks to
     * the activity, and onBindViewHolder sets pad again each time the page is reused.
     */
    class GlassPadHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cgp_instruction_container) LinearLayout instructionCt;
        @Bind(R.id.cgp_instruction_imageview) ImageView instructionIv;
        @Bind(R.id.cgp_glass_pad_view) GlassPadView padView;
        GlassPad pad;
        Handler handler;
        public GlassPadHolder(View itemView) {
            super(itemView);

            // Captured by the swipe listener below, which records the instruction flags through
            // it.
            final UserPref pref = new UserPref(GlassActivity.this);
            final WeakReference<GlassActivity> activityRef = new WeakReference<>(GlassActivity.this);
            ButterKnife.bind(this, itemView);
            padView.setNoteClickListener(new GlassPadView.OnNoteClickListener() {
                @Override
                public void onNoteClick(GlassNote note) {
                    speakNote(note);
                }
            });
            padView.setBounceStartListener(new GlassPadView.OnBounceStartListener() {
                @Override
                public void onBounceStart() {
                    // bouncing is a single flag for the whole activity, so a bounce on any page
                    // flips it for all pages; the adapter passes it to each page on the next bind.
                    bouncing = !bouncing;
                    // The refresh is posted rather than run inside the pad view's callback, so it
                    // happens on a later pass of the main loop.
                    glassPadRv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            padView.setLikedClickListener(new GlassPadView.OnLikedClickListener() {
                @Override
                public void onLikedClick() {
                    // Sets allCollected so the next onResume keeps the current pads rather than
                    // reloading them.
                    allCollected = true;
                }
            });
            padView.setEditClickListener(new GlassPadView.OnEditClickListener() {
                @Override
                public void onEditClick(GlassPad pad) {
                    // With a flow id of 0 the pad is edited here: daily archive pads go to
                    // EditGlassActivity and other pads to EditGlassDetailActivity, and
                    // onActivityResult answers both under EDIT_GLASS_INTENT. Any other id fetches
                    // that study flow and opens its content screen without waiting for a result.
                    // In both cases allCollected keeps the return from reloading.
                    final int flowId = pad.getFlowId();
                    allCollected = true;
                    if (flowId == 0) {
                        if (pad.isDailyArchive()) {
                            Intent intent = new Intent(GlassActivity.this, EditGlassActivity.class);
                            intent.putExtra("glass", pad);
                            startActivityForResult(intent, EDIT_GLASS_INTENT);
                        } else {
                            Intent intent = new Intent(GlassActivity.this, EditGlassDetailActivity.class);
                            intent.putExtra("glass", pad);
                            startActivityForResult(intent, EDIT_GLASS_INTENT);
                        }
                    } else {
                        AsyncHttpClient client = new OTGHttpClient();
                        RequestParams params = Macros.createParams(GlassActivity.this);
                        // Only a response whose result code (the second element from
                        // JsonUtils.getResultCode) is "00" opens the flow. Other codes are
                        // ignored, and failures only print the stack trace.
                        client.get("https://api.glassnotes.example:5000/study_flow/" + flowId, params, new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                String resultCode = JsonUtils.getResultCode(response)[1];
                                if (resultCode.equals("00")) {
                                    JSONObject obj = JsonUtils.getJsonObject(response, "data");
                                    Studyflow flow = new Studyflow(obj);
                                    Intent intent = new Intent(GlassActivity.this, StudyflowContentActivity.class);
                                    intent.putExtra("flow", flow);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });
            padView.setScaleChangedListener(new GlassPadView.OnScaleChangedListener() {
                @Override
                public void onScale(float scaleFactor) {
                    // A pinch resets the summed vertical drag and marks scaling. Each scale event
                    // cancels the pending reset, so isScaling stays true until 100 ms after the
                    // last event.
                    sumDy = 0f;
                    isScaling = true;
                    // handler is assigned at the end of this constructor. The listener reads the
                    // field when it fires, which happens after construction.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScaling = false;
                        }
                    }, 100);
                }
            });
            padView.setUnShareClickListener(new GlassPadView.OnUnShareClickListener() {
                @Override
                public void onUnshareClick(final GlassPad pad) {
                    // The unshare is the user's own only if the current user id is among the pad's
                    // shared users. Otherwise the pad was shared through a class, and the alert
                    // explains that it cannot be unshared here.
                    int myId = new UserPref(GlassActivity.this).getUserId();
                    boolean isMine = false;
                    for (User u : pad.getSharedUsers()) {
                        if (u.getId() == myId) {
                            isMine = true;
                            break;
                        }
                    }
                    if (!isMine) {
                        StringBuilder sb = new StringBuilder("You can’t unshare this because it’s shared via CLASS\n\n");
                        sb.append("Shared via CLASS, ");
                        ArrayList<OTGClass> sharedClasses = pad.getSharedClasses();
                        ArrayList<OTGClass> cachedClasses = new ClassCacheManager(GlassActivity.this).getallCachedClasses();
                        // Names only the first shared class that is also in the local class cache.
                        // If none match, the message ends with the trailing comma.
                        for (OTGClass c : sharedClasses) {
                            if (cachedClasses.contains(c)) {
                                sb.append(c.getName());
                                break;
                            }
                        }
                        SpannableString ss = new SpannableString(sb.toString());
                        // If setting a span throws, the error is logged and sent to Crashlytics,
                        // and the alert still shows with the spans set so far.
                        try {
                            // The headline before the blank line is 52 characters long, which is
                            // the range the bold span covers. The text after it gets the regular
                            // face at 80% size, so changing the headline means changing 52 as
                            // well.
                            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new TypefaceSpan("MuliRegular.ttf"), 52, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new RelativeSizeSpan(0.8f), 52, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log(e.toString());
                        }
                        Utils.createAlert(GlassActivity.this, ss);
                    } else {
                        // "Unshare this Notes?" is 19 characters, so 0..19 is the bold headline
                        // and the rest, from the blank line on, is the smaller owner line.
                        SpannableString ss = new SpannableString(String.format("Unshare this Notes?\n\nShared by %s", pad.getUsername()));
                        ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new RelativeSizeSpan(0.8f), 19, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        View view = Utils.createInfoDialog(GlassActivity.this, ss);
                        AlertDialog.Builder builder = new AlertDialog.Builder(GlassActivity.this);
                        builder.setView(view);
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        Button cancel = (Button) view.findViewById(R.id.dai_cancel_button);
                        cancel.setText("No");
                        cancel.setVisibility(View.VISIBLE);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                        Button unshare = (Button) view.findViewById(R.id.dai_ok_button);
                        unshare.setText("Unshare");
                        unshare.setTextColor(Color.parseColor("#FFFF1600"));
                        unshare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unsharing is asynchronous. On completion without a network error
                                // the pads are reloaded through loadPads; on a network error only
                                // the error banner shows.
                                dialog.dismiss();
                                pad.unshare(GlassActivity.this, new Topic.OnTopicProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean hasNetworkError) {
                                        if (hasNetworkError) {
                                            showNetworkError();
                                        } else {
                                            hideNetworkError();
                                            loadPads();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
            padView.setSwipedListener(new GlassPadView.OnSwipedListener() {
                @Override
                public void onSwiped() {
                    // Only the first swipe counts: it records the swipe instruction as seen and
                    // switches this page's image to the touch instruction.
                    if (!pref.isSeenGlassSwipeInstruction()) {
                        pref.setSeenGlassSwipeInstruction(true);
                        instructionIv.setImageResource(R.mipmap.ic_glass_touch_instruction);
                    }
                }
            });

            // Registered with GlassPadSoundStopper, whose stopAudio and resetScale the activity
            // calls on pause, when it leaves the pager and when a fling settles.
            GlassPadSoundStopper.addView(padView);
            handler = new Handler();
        }

        /**
         * Speaks one note through the shared synthesizer. The note's preparing flag drives the pad
         * view's waiting state: it is set before the request and cleared in onReady, and
         * setPreparingToSpeak refreshes the view each time. Once the swipe step is done, tapping a
         * note also marks the touch instruction as seen.
         */
        private void speakNote(final GlassNote note) {
            final UserPref pref = new UserPref(GlassActivity.this);
            note.setPreparingToSpeak(true);
            padView.setPreparingToSpeak();

            if (pref.isSeenGlassSwipeInstruction() && !pref.isSeenGlassTouchInstruction()) {
                pref.setSeenGlassTouchInstruction(true);
                instructionIv.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(GlassActivity.this, note.getNote(), 1, new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onDone() {

                }

                @Override
                public void onReady() {
                    note.setPreparingToSpeak(false);
                    padView.setPreparingToSpeak();
                }
            });
        }

        /**
         * A first tap on the instruction overlay acknowledges the swipe step and switches to the
         * touch image. A later tap acknowledges the touch step, hides the overlay and speaks the
         * first visible note, as if the user had tapped it.
         */
        @OnClick(R.id.cgp_instruction_container)
        void onInstructionClick() {
            final UserPref pref = new UserPref(GlassActivity.this);
            if (!pref.isSeenGlassSwipeInstruction()) {
                pref.setSeenGlassSwipeInstruction(true);
                instructionIv.setImageResource(R.mipmap.ic_glass_touch_instruction);
                mAdapter.notifyDataSetChanged();
            } else {
                pref.setSeenGlassTouchInstruction(true);
                instructionIv.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                int pos;
                try {
                    // Position comes from this page's pad view note list. A failed
                    // lookup, or -1 when nothing is visible, falls back to note 0.
                    LinearLayoutManager lm = (LinearLayoutManager) padView.notesRv.getLayoutManager();
                    pos = lm.findFirstVisibleItemPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                    pos = 0;
                }
                // An index past the end of the pad's notes throws inside get and is only logged,
                // so nothing is spoken.
                try {
                    pos = pos >= 0 ? pos : 0;
                    GlassNote note = pad.getNotes().get(pos);
                    speakNote(note);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private GlassPadAdapter mAdapter;
    @Bind(R.id.ag_pad_recyclerview) RecyclerView glassPadRv;
    @Bind(R.id.ag_rest_pad_recyclerview) GlassListView restPadRv;
    @Bind(R.id.ag_tag_pad_recyclerview) GlassListView tagPadRv;
    /**
     * When true, the next showPad leaves the swipe refresh layout hidden and clears the flag.
     * onResume's no-refresh path and onPadPressed set it.
     */
    private boolean noInAnimationForGlassPadRv = false;
    @Bind(R.id.ag_pad_swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter for the full-screen pager. It reads the activity's pads list directly, so every
     * change to pads must be followed by a notify call.
     */
    class GlassPadAdapter extends RecyclerView.Adapter<GlassPadHolder> {
        @Override
        public GlassPadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(GlassActivity.this).inflate(R.layout.container_glass_pad, parent, false);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Each page is 97% of the screen width, matching the pager width set in onCreate. On a
            // 1080 px wide screen, 1080 * 0.97 = 1047.6, which the cast cuts to 1047.
            int w = (int) ((metrics.widthPixels * 0.97f));
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    w, ViewGroup.LayoutParams.MATCH_PARENT));
            return new GlassPadHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GlassPadHolder holder, int position) {
            GlassPad item = pads.get(position);
            UserPref pref = new UserPref(GlassActivity.this);
            // The instruction overlay appears only on expression-note pages. It shows the initial
            // image until the swipe step is seen, then the touch image until that step is seen
            // too. After that, and on other pad types, it is hidden.
            if (!pref.isSeenGlassSwipeInstruction() && item.isExpressionNotes()) {
                holder.instructionIv.setVisibility(View.VISIBLE);
                holder.instructionIv.setImageResource(R.mipmap.ic_glass_initial_instruction);
            } else if (pref.isSeenGlassSwipeInstruction() && !pref.isSeenGlassTouchInstruction() && item.isExpressionNotes()) {
                holder.instructionIv.setVisibility(View.VISIBLE);
                holder.instructionIv.setImageResource(R.mipmap.ic_glass_touch_instruction);
            } else {
                holder.instructionIv.setVisibility(View.GONE);
            }
            // pad is set on every bind because holders are recycled; onInstructionClick reads it
            // to pick the note to speak.
            holder.pad = item;
            holder.padView.setGlassPad(item);
            // showOnePerPage and bouncing apply to the whole activity, so toggling either and
            // notifying the adapter reapplies it to every bound page.
            holder.padView.setShowOnePerPage(showOnePerPage);
            holder.padView.setBouncing(bouncing);
        }

        @Override
        public int getItemCount() {
            return pads.size();
        }
    }

    /**
     * Controls for normal camera mode. onShowPadStopClick makes them visible and onPadPressed
     * hides them when it opens the pager.
     */
    @Bind({R.id.ag_info_imageview, R.id.ag_title_textview, R.id.ag_exit_imageview, R.id.ag_normal_controls}) View[] viewsToBeHidden;
    /**
     * Controls for pager mode, handled as the reverse of viewsToBeHidden.
     */
    @Bind({R.id.ag_show_border, R.id.ag_pad_rv_controls}) View[] viewsToBeShown;
    @Bind(R.id.ag_show_all_controls) LinearLayout showAllCt;
    @Bind(R.id.ag_indicator) GlassIndicatorView indicatorView;
    @Bind(R.id.ag_title_textview) TextView titleTv;
    @Bind(R.id.ag_normal_controls) LinearLayout normalCt;
    @Bind(R.id.ag_pad_count_textview) TextView padCountTv;
    @Bind(R.id.ag_pad_view) GlassPadView glassPadView;
    @Bind(R.id.ag_info_imageview) ImageView infoIv;
    @Bind(R.id.ag_collected_textview) TextView collectedTv;
    @Bind(R.id.ag_accuracy_container) LinearLayout accuracyCt;
    @Bind(R.id.ag_location_permission_container) LinearLayout locationPermissionCt;
    @Bind(R.id.ag_location_permission_textview) TextView locationPermissionTv;
    /**
     * Pads of the last load, with repeat ids removed and ordered by padsLoaded. The pager adapter,
     * the prev and next buttons and the theme lookups all index into it. padsLoaded replaces the
     * list object, while startLocationUpdates and the edit result clear it in place.
     */
    private ArrayList<GlassPad> pads;
    @Bind(R.id.ag_wait_progress_imageview) ImageView waitProgressIv;
    @Bind(R.id.ag_wait_container) LinearLayout waitTv;
    /**
     * Most recent accepted fix. Loads, bearings and distances are computed from it, and it stays
     * null until the first fix passes the accuracy filter.
     */
    private Location lastLocation;
    private Location lastLocationForCreate; // location used when creating glass notes

    /**
     * Pad tied to the single glassPadView. The heading logic reads its location for bearings, and
     * startLocationUpdates sets it to null.
     */
    private GlassPad glassPad;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private final Handler locationHandler = new Handler();
    /**
     * Upper bound, in meters, on a fix's reported accuracy. onLocationChanged drops fixes at or
     * above it, and startLocationUpdates sets it to 450.
     */
    private float locationFilter;
    private boolean isLoading = false;

    /**
     * Starts true. The pad view's bounce callback flips it and the unbounce button forces it to
     * false.
     */
    private boolean bouncing = true;
    @Bind(R.id.ag_created_imageview) ImageView createdIv;
    @Bind(R.id.ag_theme_container) RecyclerView themeView;
    @Bind(R.id.ag_theme_remove_container) RelativeLayout themeRemoveCt;
    private ThemeAdapter themeAdapter;
    @Bind(R.id.ag_camera_view_overlay) ImageView cameraViewOverlay;
    /**
     * Static, so the one-per-page choice carries over to later instances of the activity in the
     * same process.
     */
    static boolean showOnePerPage = true;
    @Bind(R.id.ag_moving_indicator) TextView movingIndicatorTv;
    @Bind(R.id.ag_one_or_all_imageview) ImageView allOrOneIv;
    @Bind(R.id.ag_add_imageview) ImageView addIv;
    @Bind(R.id.ag_choose_add_type_container) LinearLayout chooseAddTypeCt;
    /**
     * Set by the tag-along prompt's Create button. The next create request carries addTagAlong and
     * clears this flag.
     */
    private boolean addTagAlongPad;
    @Bind(R.id.ag_snapnig_contaienr) RelativeLayout snapingCt;
    @Bind(R.id.ag_collect_imageview) ImageView collectIv;
    @Bind(R.id.ag_unbounce_imageview) ImageView unbounceIv;
    @Bind(R.id.ag_swipe_information_container) LinearLayout swipeInformationCt;
    @Bind(R.id.ag_like_imageview) ImageView likeIv;
    /**
     * Pad id from the launching intent, 0 when the extra is absent. The first padsLoaded opens
     * that pad in the pager if it is present, then resets the id to 0 so later loads do not open
     * it again.
     */
    private int initialShowPadId;
    @Bind(R.id.ag_nearby_imageview) ImageView nearbyIv;
    /**
     * True while a pager page is being pinch-scaled; it is cleared 100 ms after the last scale
     * event.
     */
    private boolean isScaling = false;
    /**
     * padLocked stops HeadingListener from showing the searching indicator, and padMoving makes
     * heading changes drag glassPad along. padsLoaded resets both.
     */
    private boolean padLocked;
    private boolean padMoving;
    @Bind(R.id.ag_access_location_textivew) TextView locationTv;
    @Bind(R.id.ag_accuracy_textview) TextView accuracyTv;
    private TextToSpeech speech;
    private boolean isInitialLaunch;

    /**
     * Builds the screen once. It binds views, creates the location and heading helpers, wires
     * glassPadView, sets up the pager with its snap helper and scroll listener, and prepares the
     * theme strip and the localized texts. Loading starts in onResume, so pads is still empty when
     * this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass);
        ButterKnife.bind(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 0 when the extra is missing, which padsLoaded treats as no pad to open.
        initialShowPadId = getIntent().getIntExtra("initial_show_pad_id", 0);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // LocationListener here is the inner class below, not the platform interface it
        // implements.
        locationListener = new LocationListener();
        headingManager = new HeadingUtil(this, new HeadingListener());

        pads = new ArrayList<>();
        // A tap on a note in the single pad view uses the same speak flow as a pager page, without
        // the instruction handling.
        glassPadView.setNoteClickListener(new GlassPadView.OnNoteClickListener() {
            @Override
            public void onNoteClick(final GlassNote note) {
                note.setPreparingToSpeak(true);
                glassPadView.setPreparingToSpeak();
                OTGSpeechSynthesizer.getSharedInstances().speakSentence(GlassActivity.this, note.getNote(), 1, new OTGSpeechSynthesizer.OnSpeechDone() {
                    @Override
                    public void onDone() {

                    }

                    @Override
                    public void onReady() {
                        note.setPreparingToSpeak(false);
                        glassPadView.setPreparingToSpeak();
                    }
                });
            }
        });
        glassPadView.setPadHoldStatusChangeListener(new GlassPadView.OnPadHoldStatusChangeListener() {
            @Override
            public void onHoldStart() {
                padMoving = true;
                movingIndicatorTv.setVisibility(View.VISIBLE);
            }

            // Logs the heading, the bearing to glassPad folded into 0..360, and the distance.
            // lastLocation and glassPad are dereferenced here, so both must be set by the time a
            // hold ends.
            @Override
            public void onHoldEnd() {
                padMoving = false;
                movingIndicatorTv.setVisibility(View.GONE);
                Log.d("Heading", heading + "");
                float b = lastLocation.bearingTo(glassPad.getLocation());
                b = b < 0 ? 360 + b : b;
                Log.d("Heading", (b > 360 ? b - 360 : b) + "");
                Log.d("Heading", lastLocation.distanceTo(glassPad.getLocation()) + "");
            }
        });
        glassPadView.setLockStatusToggleListener(new GlassPadView.OnStatusToggleListener() {
            @Override
            public void onToggle(boolean toggled) {

            }
        });
        // On a collect toggle the title shows "Bookmarked" in yellow for 2 s, then the saved text
        // and color come back.
        glassPadView.setCollectStatusToggleListener(new GlassPadView.OnStatusToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                if (toggled) {
                    final String text = titleTv.getText().toString();
                    final int color = titleTv.getCurrentTextColor();
                    titleTv.setText("Bookmarked");
                    titleTv.setTextColor(Color.parseColor("#FFFFF601"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleTv.setText(text);
                            titleTv.setTextColor(color);
                        }
                    }, 2000);
                }
            }
        });
        glassPadView.setScaleChangedListener(new GlassPadView.OnScaleChangedListener() {
            @Override
            public void onScale(float scaleFactor) {
                int padding = Utils.dpToPx2(GlassActivity.this, 16);
                int titleHeight = titleTv.getMeasuredHeight();
                int countHeight = padCountTv.getMeasuredHeight();
                int minimumPadding = Utils.dpToPx2(GlassActivity.this, 370);
                int remainingHeight = snapingCt.getMeasuredHeight() - minimumPadding;
            }
        });
        // Shows the unbounce button. The title shows "Bounced" for 3 s unless it is already
        // yellow; the check stops a running yellow message from being saved and later restored as
        // the normal title.
        glassPadView.setBounceStartListener(new GlassPadView.OnBounceStartListener() {
            @Override
            public void onBounceStart() {
                unbounceIv.setVisibility(View.VISIBLE);
                final String t = titleTv.getText().toString();
                final int t_c = titleTv.getCurrentTextColor();
                if (t_c != Color.parseColor("#FFFFF601")) {
                    titleTv.setText("Bounced");
                    titleTv.setTextColor(Color.parseColor("#FFFFF601"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleTv.setText(t);
                            titleTv.setTextColor(t_c);
                        }
                    }, 3000);
                }
            }
        });

        // Both lists report taps to onPadPressed.
        tagPadRv.setDelegate(this);
        restPadRv.setDelegate(this);

        showAllIndex = 0;

        themes = new ArrayList<>();
        themeAdapter = new ThemeAdapter();
        themeView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeView.setAdapter(themeAdapter);
        themeView.addItemDecoration(new HorizontalSpaceItemDecoration(Utils.dpToPx2(this, 13)));

        // One stream on the system audio stream. resId is the loaded sound, played when pads are
        // shown or flipped.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        resId = soundPool.load(this, R.raw.glass_sound, 1);
        String baseLanguage = new UserPref(this).getBaseLanguage();
        SpannableString ss;

        // Location Description
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf");
        locationTv.setTypeface(typeface);
        String locationInfoText;
        // The highlighted ranges are fixed character offsets into the exact sentence for each
        // language, so editing a sentence means recomputing its offsets; unmatched languages get
        // the English text. In English, 26..45 covers "English expressions".
        if (baseLanguage.equals("Korean")) {
            locationInfoText = "사용자의 현재 위치에서 사용할 수 있는 영어표현을 제공하고, 팔로우할 강사를 추천하기 위해서, 스쿨 앱은 사용자 폰의 위치에 접근 할 수 있어야 합니다.";
            ss = new SpannableString(locationInfoText);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 22, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 59, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (baseLanguage.equals("Japanese")) {
            locationInfoText = "場所に基づいた英語の表現と講師フォロー機能を利用するために、SCHOOOLアプリはあなたの場所にアクセスする必要があります。";
            ss = new SpannableString(locationInfoText);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 45, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (baseLanguage.equals("Portuguese")) {
            locationInfoText = "Para fornecer expressões em inglês baseadas em localização e professores para seguir, o aplicativo SCHOOOL precisa acessar a localização do seu dispositivo.";
            ss = new SpannableString(locationInfoText);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 14, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 125, 155, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (baseLanguage.equals("Chinese")) {
            locationInfoText = "要提供基于位置的英语表达和教师，SCHOOOL应用程序需要访问您的设备位置。";
            ss = new SpannableString(locationInfoText);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 33, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            locationInfoText = "To provide location-based English expressions and teachers to follow, SCHOOOL app needs to access your device location.";
            ss = new SpannableString(locationInfoText);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 26, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 110, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        locationTv.setText(ss);
        ((ImageView) findViewById(R.id.ag_location_info_imageview)).setColorFilter(Color.BLACK);

        // Accuracy info text
        String info = "The number and types of Glass Notes can change depending on the GPS accuracy.\n\nThe accuracy decreases especially when you are indoors.";
        // Offsets 36..46, 92..101 and 126..133 color three phrases yellow; for example, 36..46 is
        // "can change".
        ss = new SpannableString(info);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF8E81C")), 36, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF8E81C")), 92, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF8E81C")), 126, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accuracyTv.setText(ss);

        isInitialLaunch = true;

        // Horizontal pager whose layout manager never scrolls vertically.
        final LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        glassPadRv.setLayoutManager(lm);
        glassPadRv.setNestedScrollingEnabled(false);
        glassPadRv.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        final WeakReference<LinearLayoutManager> layoutManagerRef = new WeakReference<>(lm);
        final WeakReference<GlassActivity> activityRef = new WeakReference<>(this);
        glassPadRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a fling starts settling, page scale is reset. Once the pager is idle, after
                // 100 ms the first fully visible page becomes currentPadHolder and sets the
                // control buttons. A position of -1 (no page fully visible) or past the end of
                // pads is ignored.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    GlassPadSoundStopper.resetScale();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int pos = layoutManagerRef.get().findFirstCompletelyVisibleItemPosition();
                            if (pos < 0 || (activityRef.get().pads.size() - 1) < pos) return;
                            currentPadHolder = (GlassPadHolder) glassPadRv.findViewHolderForAdapterPosition(pos);
                            setControlButtonStatus(pos);
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                UserPref pref = new UserPref(GlassActivity.this);
                // Any real scroll counts as seeing the swipe instruction, and the rebind lets
                // every page hide or switch its overlay.
                if (!pref.isSeenGlassSwipeInstruction() && (dx != 0 || dy != 0)) {
                    pref.setSeenGlassSwipeInstruction(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mAdapter = new GlassPadAdapter();
        glassPadRv.setAdapter(mAdapter);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams p = glassPadRv.getLayoutParams();
        // Matches the 97% page width from onCreateViewHolder, so each page fills the pager's width
        // for the snap helper.
        p.width = (int) ((metrics.widthPixels * 0.97f));
        glassPadRv.setLayoutParams(p);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(glassPadRv);
        allCollected = false;

        // Starts false so the first onResume takes one of the loading paths.
        shouldNotRefreshLocation = false;

        addTagAlongPad = false;

        Glide.with(this).load(R.drawable.glass_loading_white).into(waitProgressIv);

        SimpleGestureListener mListener = new SimpleGestureListener();
        mListener.setListener(new SimpleGestureListener.Listener() {
            @Override
            public void onScrollHorizontal(float distanceX) {

            }

            @Override
            public void onScrollVertical(float distanceY) {

            }
        });
        mDetector = new GestureDetector(this, mListener);

        mSlideDownAni = AnimationUtils.loadAnimation(this,
                R.anim.ani_slide_down_in);

        // Empties the GlassPadSoundStopper registry before this instance's pages register with it.
        GlassPadSoundStopper.clear();
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf");
        locationPermissionTv.setTypeface(tf);
        SpannableString locationPermissionText;
        // Same fixed-offset highlighting as the location description; the Japanese sentence has no
        // highlight.
        if (baseLanguage.equals("Korean")) {
            String locationPermissionInfoText = "이 서비스를 이용하려면, 설정에서 위치 접근을 허용해야 합니다.";
            locationPermissionText = new SpannableString(locationPermissionInfoText);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (baseLanguage.equals("Japanese")) {
            String locationPermissionInfoText = "このサービスを利用するには、設定画面からロケーションアクセスを有効にお願いします。";
            locationPermissionText = new SpannableString(locationPermissionInfoText);
        } else if (baseLanguage.equals("Portuguese")) {
            String locationPermissionInfoText = "Para usar este serviço, acesse as configurações e ative o acesso à localização.";
            locationPermissionText = new SpannableString(locationPermissionInfoText);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 34, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 67, 78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (baseLanguage.equals("Chinese")) {
            String locationPermissionInfoText = "想要使用这项服务，您需要去设置里允许应用访问您的位置。";
            locationPermissionText = new SpannableString(locationPermissionInfoText);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 20, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 24, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String locationPermissionInfoText = "To use this service, go to settings and enable location access.";
            locationPermissionText = new SpannableString(locationPermissionInfoText);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 27, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationPermissionText.setSpan(new TypefaceSpan("MuliBold.ttf"), 40, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        locationPermissionTv.setText(locationPermissionText);
        ((ImageView) findViewById(R.id.ag_location_permission_imageview)).setColorFilter(Color.BLACK);

        // Pull-to-refresh drops the shared cache and sets shouldLoadPads again, so the next
        // accepted fix from startLocationUpdates triggers a fresh load. The spinner view is
        // replaced with the loading animation each time.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                glassPadRv.setVisibility(View.GONE);
                cachedPads = null;
                shouldLoadPads = true;
                try {
                    // mCircleView is read by reflection from the superclass of the layout's
                    // runtime class. If the field cannot be found or read, the exception is logged
                    // and the standard spinner stays.
                    Field mCircleViewField = swipeRefreshLayout.getClass().getSuperclass().getDeclaredField("mCircleView");
                    swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
                    mCircleViewField.setAccessible(true);
                    ImageView mCircleView = (ImageView) mCircleViewField.get(swipeRefreshLayout);
                    Glide.with(GlassActivity.this).load(R.drawable.glass_loading_white).into(mCircleView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startLocationUpdates();
            }
        });

        // An alpha of 102 out of 255, about 40%, applied to a dark gray tint.
        cameraViewOverlay.setColorFilter(Color.argb(102 /* transparency */, 30, 30, 30));

        // Same spinner replacement as in onRefresh, done once at start so the first pull already
        // shows the animation.
        try {
            Field mCircleViewField = swipeRefreshLayout.getClass().getSuperclass().getDeclaredField("mCircleView");
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
            mCircleViewField.setAccessible(true);
            ImageView mCircleView = (ImageView) mCircleViewField.get(swipeRefreshLayout);
            Glide.with(this).load(R.drawable.glass_loading_white).into(mCircleView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gate for onLocationChanged: a fix triggers loadPads only while this is true, and the first
     * such fix clears it.
     */
    private boolean shouldLoadPads = true;
    /**
     * Takes one of three paths. Returning from a screen that set allCollected keeps everything and
     * resets the flag. After the list screen returned OK, and with a fix, the pad views are hidden
     * and nothing reloads. Otherwise cached pads are shown at once, or, with no cache, the
     * controls are dimmed and a fresh location search starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        Application app = (Application) getApplication();
        // The application-level location updates stop while this screen runs its own listener.
        app.stopLocationUpdate();
        if (!allCollected && shouldNotRefreshLocation && lastLocation != null) {
            glassPadRv.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            cameraViewOverlay.setVisibility(View.GONE);
            shouldNotRefreshLocation = false;

            noInAnimationForGlassPadRv = true;
        } else if (!allCollected) {
            // cachedPads is static, so it may hold a result from an earlier instance;
            // cachedLocation holds the fix it was loaded for.
            final ArrayList<GlassPad> cPads = cachedPads;
            if (cPads != null) {
                lastLocation = cachedLocation;
                padsLoaded(cPads);
                nearbyIv.setAlpha(1f);
                nearbyIv.setClickable(true);
                addIv.setAlpha(1f);
                addIv.setClickable(true);
            } else {
                nearbyIv.setAlpha(0.3f);
                nearbyIv.setClickable(false);
                addIv.setAlpha(0.3f);
                addIv.setClickable(false);

                glassPadRv.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
                cameraViewOverlay.setVisibility(View.GONE);
                // The app's last known fix is passed to the listener after 1 s so a load can start
                // before a new fix arrives; it still has to pass the accuracy filter.
                final Location location = app.getLastLocation();
                if (location != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locationListener.onLocationChanged(location);
                        }
                    }, 1000);
                }
                shouldLoadPads = true;
                startLocationUpdates();
                // Every fresh load after the first calls CameraView.setShouldDelay(false); the
                // initial launch leaves that setting alone.
                if (isInitialLaunch) {
                    isInitialLaunch = false;
                } else {
                    cameraView.setShouldDelay(false);
                }
            }
        } else {
            allCollected = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location callbacks and cancels the pending 3 s and 10 s timers from
        // startLocationUpdates, which would otherwise register updates again while paused.
        locationManager.removeUpdates(locationListener);
        locationHandler.removeCallbacksAndMessages(null);
        GlassPadSoundStopper.stopAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPool.release();
        // Pads edited on this screen are sent to the server on the way out, and the outcome is
        // ignored.
        for (GlassPad pad : pads) {
            if (pad.isEditted()) {
                pad.applyUpdate(this, new GlassPad.OnPadProcessListener() {
                    @Override
                    public void onDone(boolean success, boolean hasNetworkError) {

                    }
                });
            }
        }
    }

    /**
     * Resets the screen to a searching state and asks both the GPS and network providers for fixes
     * every 100 ms or 100 m. Two timers follow. At 3 s, updates are registered again and loadPads
     * runs if nothing is loaded yet. At 10 s, updates stop and the whole search restarts if there
     * is still no fix. Without location permission, it shows either the settings hint or, the
     * first time, the explanation screen.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Both fine and coarse location must be granted.
        if (Utils.isPermissionsGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            padCountTv.setText("");
            titleTv.setText("");
            lastLocationForCreate = null;
            glassPadView.setVisibility(View.INVISIBLE);
            glassPad = null;
            pads.clear();
            indicatorView.setVisibility(View.GONE);
            // The wait view is skipped during a pull-to-refresh, which already shows its own
            // spinner.
            if (!swipeRefreshLayout.isRefreshing()) waitTv.setVisibility(View.VISIBLE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 100, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, locationListener);
            locationFilter = 450;
            titleTv.setText("Tracking GPS");
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(locationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 100, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, locationListener);
                    locationFilter = 450;
                    // loadPads returns early while lastLocation is null, so this loads only once a
                    // fix has been accepted.
                    if (pads.size() == 0) loadPads();
                }
            }, 3000);
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(locationListener);
                    // The restart repeats every 10 s as long as no fix is accepted and the
                    // activity has not paused.
                    if (lastLocation == null) {
                        startLocationUpdates();
                    }
                }
            }, 10000);
        } else {
            UserPref pref = new UserPref(this);
            if (pref.isLocationMessageSeen()) {
                locationPermissionCt.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ag_location_info_view).setVisibility(View.VISIBLE);
                findViewById(R.id.ag_goback_textview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                findViewById(R.id.ag_start_textview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.ag_location_info_view).setVisibility(View.GONE);
                        UserPref pref = new UserPref(GlassActivity.this);
                        pref.setLocationMessageSeen(true);
                        promptRequestPermission();
                    }
                });
            }
        }
        heading = 1000;
    }

    /**
     * Shows a rationale dialog first when the system asks for one, and otherwise requests the
     * permission directly.
     */
    private void promptRequestPermission() {
        if (Utils.shouldShowPermissionRationale(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            String message = "SCHOOOL needs permission to access your location.";
            showRequestPermissionRationale(message, 0);

        } else requestLocationPermission();
    }

    /**
     * code decides what the OK button requests: 0 for location, anything else for storage.
     */
    private void showRequestPermissionRationale(String message, final int code) {
        View view = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (code == 0) requestLocationPermission();
                else requestStoragePermission();
            }
        });
    }

    /**
     * Request code 0 sends the answer to the location branch of onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // Both requested location permissions must come back granted; any other answer shows
            // the settings hint.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) startLocationUpdates();
            else locationPermissionCt.setVisibility(View.VISIBLE);
        } else if (requestCode == 1) {
            // The snap is retried only once storage permission has been granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onSnapClick();
        }
    }

    /**
     * Turns raw fixes into lastLocation and, for the first accepted fix after a reset, a pad load.
     */
    class LocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // With locationFilter at 450, a fix with accuracy 450 or 600 is dropped and one with
            // 449 passes.
            if (location == null || !location.hasAccuracy() || location.getAccuracy() >= locationFilter) return;

            // lastLocationForCreate keeps the most accurate fix of at most 100 m since the last
            // reset, and a tie replaces it. Fixes of 80, 60 and 90 leave the 60 one. Within this
            // listener, only such a fix enables the add button.
            if (location.getAccuracy() <= 100 && (lastLocationForCreate == null || lastLocationForCreate.getAccuracy() >= location.getAccuracy())) {
                lastLocationForCreate = location;
                if (lastLocationForCreate.getAccuracy() <= 100) {
                    addIv.setAlpha(1f);
                    addIv.setClickable(true);
                }
            }
            nearbyIv.setAlpha(1f);
            nearbyIv.setClickable(true);

            lastLocation = location;
            Application app = (Application) getApplication();
            app.setLastLocation(location);
            // shouldLoadPads is cleared even when a load is already running, so later fixes
            // trigger no load until something sets it again.
            if (!isLoading && shouldLoadPads) loadPads();
            shouldLoadPads = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Hides the settings hint and runs the permission request again.
     */
    @OnClick(R.id.ag_location_permission_ok_textview) void onPermissionOkayClick() {
        locationPermissionCt.setVisibility(View.GONE);
        promptRequestPermission();
    }

    /**
     * Compass callback. While a pad is held, the pad follows the heading. Otherwise, while the
     * single pad view is visible and not locked, it checks whether the pad is still roughly ahead.
     */
    class HeadingListener implements HeadingUtil.OnHeadingChanged {

        @Override
        public void onHeadingChange(double heading) {
            GlassActivity.this.heading = heading;
            if (pads.size() > 0) {
                if (padMoving && glassPadView.getVisibility() == View.VISIBLE) {
                    Location location = Utils.locationFrom(lastLocation, 200, heading);
                    Log.e("Moving", location.toString());
                    glassPad.setLocation(location);
                } else if (glassPadView.getVisibility() == View.VISIBLE && !padLocked) {
                    // bearingTo returns -180..180, and the next two steps fold it into 0..360, so
                    // -90 becomes 270.
                    float b = lastLocation.bearingTo(glassPad.getLocation());
                    b = b < 0 ? 360 + b : b;
                    b = b > 360 ? b - 360 : b;

                    // diff is the signed turn from the heading to the bearing, wrapped into
                    // -180..180. A bearing of 10 with a heading of 350 gives -340, which wraps to
                    // 20.
                    double diff = b - heading;
                    if (diff > 180) diff -= 360;
                    else if (diff < -180) diff += 360;
                    double distance = Math.abs(diff);

                    // Beyond 20 degrees the pad view is hidden and the indicator shows. The back
                    // cue appears past 130, the arrow side follows the sign of diff, and the rate
                    // is distance / 80 * 500. For a bearing of 100 and a heading of 40, diff is
                    // 60: right arrow, no back cue, rate 375.
                    if (distance > 20) {
                        titleTv.setText("Searching");
                        glassPadView.setVisibility(View.INVISIBLE);
                        indicatorView.setVisibility(View.VISIBLE);
                        if (distance > 130) indicatorView.setBackOn();
                        else indicatorView.setBackOff();
                        if (diff < 0) indicatorView.toggleLeft();
                        else indicatorView.toggleRight();
                        indicatorView.setRate((long) ((Math.abs(distance)/80) * 500));
                    }
                }
            }
        }
    }

    @OnClick(R.id.ag_exit_imageview) void onExitClick() {
        finish();
    }

    /**
     * Runs the indicator's arrow animation. After 400 ms it sets the title, hides the indicator
     * and the count, and shows the swipe refresh layout unless noInAnimationForGlassPadRv asks to
     * skip that once.
     */
    private void showPad() {
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.toggleOff();
        indicatorView.toggleLeft();
        indicatorView.toggleRight();
        indicatorView.animateArrow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                titleTv.setText("Glass Notes");
                indicatorView.toggleOff();
                indicatorView.setVisibility(View.GONE);
                padCountTv.setVisibility(View.GONE);
                if (noInAnimationForGlassPadRv) {
                    noInAnimationForGlassPadRv = false;
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 400);
    }

    /**
     * Opens the pager at the first pad with the slide-in animation. When the animation ends, more
     * than 4 themes replace the normal controls with the theme strip, and the sound plus a 200 ms
     * vibration mark the arrival.
     */
    private void animatePadRvIn() {
        padCountTv.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        glassPadRv.setVisibility(View.VISIBLE);
        glassPadRv.scrollToPosition(0);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ani_glass_pad_rv_in);
        glassPadRv.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                glassPadRv.setAnimation(null);
                titleTv.setText("Glass Notes");
                if (themes.size() > 4) {
                    themeRemoveCt.setVisibility(View.VISIBLE);
                    normalCt.setVisibility(View.GONE);
                }
                soundPool.play(resId, 1, 1, 0, 0, 1);
                Vibrator v=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * The info, nearby and list buttons first return to camera mode and set allCollected, so
     * coming back does not reload.
     */
    @OnClick(R.id.ag_info_imageview) void onInfoClick() {
        onShowPadStopClick();
        allCollected = true;
        UserPref pref = new UserPref(this);
        pref.setGlassInfoSeen(true);
        startActivity(new Intent(this, GlassInfoActivity.class));
    }

    @OnClick(R.id.ag_nearby_imageview) void onNearbyClick() {
        onShowPadStopClick();
        allCollected = true;
        // Nearby needs a fix for its coordinates; without one, nothing opens.
        if (lastLocation == null) return;
        Intent intent = new Intent(this, GlassNearbyActivity.class);
        intent.putExtra("lat", lastLocation.getLatitude());
        intent.putExtra("lng", lastLocation.getLongitude());
        startActivity(intent);
    }

    @OnClick(R.id.ag_list_imageview) void onGlassListClick() {
        onShowPadStopClick();
        allCollected = true;
        Intent intent = new Intent(this, GlassListActivity.class);
        // The list opens even without a fix, in that case without coordinates.
        if (lastLocation != null) {
            intent.putExtra("lat", lastLocation.getLatitude());
            intent.putExtra("lng", lastLocation.getLongitude());
        }
        startActivityForResult(intent, GLASS_LIST_INTENT);
    }

    @OnClick(R.id.ag_accuracy_container) void onRemoveAccuracyContainerClick() {
        accuracyCt.setVisibility(View.GONE);
    }

    /**
     * Adapter for the theme strip; each item is a plain ImageView set up by ThemeHolder.
     */
    class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {
        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(GlassActivity.this);
            return new ThemeHolder(iv);
        }

        @Override
        public void onBindViewHolder(ThemeHolder holder, int position) {
            holder.setTheme(themes.get(position));
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }

    class ThemeHolder extends RecyclerView.ViewHolder {
        HashMap<String, String> theme;
        ImageView iv;
        public ThemeHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView;
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    Utils.dpToPx2(GlassActivity.this, 58), Utils.dpToPx2(GlassActivity.this, 58));
            iv.setLayoutParams(p);
            // Tapping a theme scrolls the pager to the first pad with the id stored in that theme.
            // If none matches, indexOf gives -1, and any exception from the scroll is logged.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlassPad selPad = null;
                    for (GlassPad pad : pads) {
                        // The id is parsed from the map on every comparison; padsLoaded wrote it
                        // with String.valueOf.
                        if (pad.getId() == Integer.parseInt(theme.get("id"))) {
                            selPad = pad;
                            break;
                        }
                    }
                    int pos = pads.indexOf(selPad);
                    try {
                        glassPadRv.smoothScrollToPosition(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void setTheme(HashMap<String, String> theme) {
            this.theme = theme;
            // Picasso loads the theme owner's profile image, cropped into the 58 dp square with
            // rounded corners.
            Picasso.with(GlassActivity.this).load(theme.get("profileImage")).fit().centerCrop().transform(new RoundedCornerTransform()).into(iv);
        }
    }

    /**
     * Flips the shared one-per-page mode. The icon is ic_glass_show_all while one-per-page is on
     * and ic_glass_show_one while it is off.
     */
    @OnClick(R.id.ag_one_or_all_imageview) void onToggleOneOrAllClick() {
        showOnePerPage = !showOnePerPage;
        allOrOneIv.setImageResource(showOnePerPage ? R.mipmap.ic_glass_show_all : R.mipmap.ic_glass_show_one);
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.ag_add_imageview) void onGlassAddClick() {
        chooseAddTypeCt.setVisibility(View.VISIBLE);
        chooseAddTypeCt.startAnimation(mSlideDownAni);
    }

    @OnClick(R.id.ag_cancel_add_textview) void onGlassAddCancel() {
        chooseAddTypeCt.setVisibility(View.GONE);
    }

    /**
     * Both add buttons open the create screen, with type 1 for expression notes and 0 for any
     * notes. The best fix for creating is passed when there is one, and a pending tag-along
     * request is used up. The result arrives under request code 0.
     */
    @OnClick({R.id.ag_add_expression_notes_textview, R.id.ag_add_any_notes_textview}) void onGlassAddTypeClick(View v) {
        chooseAddTypeCt.setVisibility(View.GONE);
        Intent intent = new Intent(this, CreateGlassActivity.class);
        if (lastLocationForCreate != null) {
            intent.putExtra("location", lastLocationForCreate);
        }
        if (addTagAlongPad) {
            addTagAlongPad = false;
            intent.putExtra("addTagAlong", true);
        }
        intent.putExtra("type", v.getId() == R.id.ag_add_expression_notes_textview ? 1 : 0);
        startActivityForResult(intent, 0);
    }

    /**
     * Picking from the notebook uses the same request code 0 as create, so onActivityResult
     * handles both the same way.
     */
    @OnClick(R.id.ag_add_from_notebook_textview) void onGlassAddFromNotebookClick() {
        chooseAddTypeCt.setVisibility(View.GONE);
        Intent intent = new Intent(this, SelectTargetActivity.class);
        if (lastLocationForCreate != null) {
            intent.putExtra("location", lastLocationForCreate);
        }
        intent.putExtra("glassNotes", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the two-section help text: each section has a bold heading and a localized body,
     * appended as spans to the dialog's text view.
     */
    @OnClick(R.id.ag_glass_type_info_imageview) void onGlassTypeInfoClick() {
        View view = Utils.createInfoDialog(this, "");
        TextView infoTv = (TextView) view.findViewById(R.id.dai_info_textview);
        infoTv.setGravity(Gravity.LEFT);
        String baseLanguage = new UserPref(this).getBaseLanguage();
        SpannableString ss;
        String s1_1;
        String s2_1;
        if (baseLanguage.equals("Korean")) {
            s1_1 = "영어 표현과 한국어 뜻으로 구성된 노트이고 Glass Notes에 나온 표현을 누르면 원어민 발음으로 읽어줍니다.\n\n";
            s2_1 = "애니노트에는 텍스트, 사진, 음성을 넣을 수 있어서 가상의 위치기반 영어 노트로 사용할 수 있습니다. ";
        } else if (baseLanguage.equals("Japanese")) {
            s1_1 = "英語表現と日本語翻訳で構成されています。\n\n";
            s2_1 = "ノートには文字、イメージ、音を含むことができ、バーチャルノートとしてご活用いただけます。";
        } else if (baseLanguage.equals("Chinese")) {
            s1_1 = "它包含了英语的表达以及中文的翻译\n\n";
            s2_1 = "你可以在笔记里包括任何文本，图片和声音.将它用作于你的虚拟的位置笔记";
        } else if (baseLanguage.equals("Portuguese")) {
            s1_1 = "Consiste em expressões inglesas e tradução na sua língua materna.\n\n";
            s2_1 = "Você pode incluir textos, fotos e sons nas notas. Use-o como suas notas baseadas em localização virtual.";
        } else {
            s1_1 = "Consists of English expressions and translation in your mother language.\n\n";
            s2_1 = "You can include any texts, photo and sound in the notes. Use it as your virtual location-based notes.";
        }
        ss = new SpannableString("Expression Notes\n");
        ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(ss);
        ss = new SpannableString(s1_1);
        ss.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(ss);
        ss = new SpannableString("Any Notes\n");
        ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(ss);
        ss = new SpannableString(s2_1);
        ss.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoTv.append(ss);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button ok = (Button) view.findViewById(R.id.dai_ok_button);
        ok.setText("Okay");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns to camera mode from the pager or the single view. It does nothing before the first
     * fix and while the wait view shows. The first return after the swipe instruction was seen
     * also shows the swipe information panel, once.
     */
    @OnClick({R.id.ag_pad_swipe_maximize_container, R.id.ag_exit_textview, R.id.ag_stop_imageview}) void onShowPadStopClick() {
        if (lastLocation == null || waitTv.getVisibility() == View.VISIBLE) return;
        titleTv.setText("Glass Notes");
        titleTv.setTextColor(Color.parseColor("#FF06ACEE"));
        normalCt.setVisibility(View.VISIBLE);
        themeRemoveCt.setVisibility(View.GONE);
        glassPadRv.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        unbounceIv.setVisibility(View.GONE);
        GlassPadSoundStopper.stopAudio();
        UserPref pref = new UserPref(this);
        if (pref.isSeenGlassSwipeInstruction() && !pref.isSeenGlassSwipableInstruction()) {
            pref.setSeenGlassSwipableInstruction(true);
            swipeInformationCt.setVisibility(View.VISIBLE);
        }
        cameraViewOverlay.setVisibility(View.GONE);
        // The camera restarts here because onPadPressed pauses it 2 s after opening the pager.
        cameraView.startCamera();
        for (View v : viewsToBeHidden) {
            v.setVisibility(View.VISIBLE);
        }
        for (View v : viewsToBeShown) {
            v.setVisibility(View.GONE);
        }
        // Clearing the holder disables like and collect until a pager page settles again.
        currentPadHolder = null;
    }

    @OnClick({R.id.ag_collect_textview}) void onShowAllClick() {
    }

    /**
     * Wraps around: with 3 pads, prev from index 0 goes to 2, and next from 2 goes back to 0.
     */
    @OnClick(R.id.ag_show_prev_container) void onShowPrevPadClick() {
        showAllIndex--;
        if (showAllIndex < 0) {
            showAllIndex = pads.size() - 1;
        }
        glassPadView.setGlassPad(pads.get(showAllIndex));
        soundPool.play(resId, 1, 1, 0, 0, 1);
    }

    @OnClick(R.id.ag_show_next_container) void onShowNextPadClick() {
        showAllIndex++;
        if (showAllIndex >= pads.size()) {
            showAllIndex = 0;
        }
        glassPadView.setGlassPad(pads.get(showAllIndex));
        soundPool.play(resId, 1, 1, 0, 0, 1);
    }

    /**
     * Turns bouncing off everywhere: directly on the single view, and on pager pages when they are
     * bound again.
     */
    @OnClick(R.id.ag_unbounce_imageview) void onUnbounceClick() {
        bouncing = false;
        unbounceIv.setVisibility(View.GONE);
        glassPadView.setBouncing(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The icon is set to the opposite of the pad's current state before the pad view toggles it,
     * so it shows the state after the tap.
     */
    @OnClick(R.id.ag_like_imageview) void onLikeClick() {
        if (currentPadHolder == null) return;
        GlassPad pad = currentPadHolder.padView.getPad();
        likeIv.setImageResource(!pad.isLiked() ? R.mipmap.ic_glass_liked : R.mipmap.ic_glass_like);
        currentPadHolder.padView.onLikeClick();
    }

    @OnClick(R.id.ag_collect_imageview) void onCollectClick() {
        if (currentPadHolder == null) return;
        GlassPad pad = currentPadHolder.padView.getPad();
        collectIv.setImageResource(!pad.isCollected() ? R.mipmap.ic_glass_collected : R.mipmap.ic_glass_collect);
        currentPadHolder.padView.onCollectClick();
    }

    /**
     * Needs write access to storage. A denial ends here, while a later grant runs this again
     * through onRequestPermissionsResult with code 1.
     */
    @OnClick(R.id.ag_snap_imageview) void onSnapClick() {
        if (Utils.isPermissionsGranted(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            cameraView.setShouldSaveBitmap(true);
            getBitmapAndSnap();
        } else {
            if (Utils.shouldShowPermissionRationale(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                String message = "SCHOOOL needs permission to access your media.";
                showRequestPermissionRationale(message, 1);
            } else {
                requestStoragePermission();
            }
        }
    }

    /**
     * Dismissing the swipe panel forces a refresh, as a pull-to-refresh does: spinner on, cache
     * dropped and location search restarted.
     */
    @OnClick(R.id.ag_swipe_information_ok_textview) void onSwipeInformationClick() {
        swipeInformationCt.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        glassPadRv.setVisibility(View.GONE);
        cachedPads = null;
        shouldLoadPads = true;
        try {
            Field mCircleViewField = swipeRefreshLayout.getClass().getSuperclass().getDeclaredField("mCircleView");
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
            mCircleViewField.setAccessible(true);
            ImageView mCircleView = (ImageView) mCircleViewField.get(swipeRefreshLayout);
            Glide.with(this).load(R.drawable.glass_loading_white).into(mCircleView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startLocationUpdates();
    }

    /**
     * Polls every 100 ms, with no limit, until the camera view has a bitmap; onSnapClick calls
     * setShouldSaveBitmap(true) right before this.
     */
    private void getBitmapAndSnap() {
        Bitmap bitmap = cameraView.getBitmap();
        if (bitmap == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBitmapAndSnap();
                }
            }, 100);
        } else {
            saveSnapWithBitmap(bitmap);
        }
    }

    /**
     * Rotates the camera frame to the screen orientation, scales it to the overlay container and
     * draws the container's own image on top. It then writes a JPEG at quality 100 to
     * Utils.getImageDownloadPath and registers the file with the media store.
     */
    private void saveSnapWithBitmap(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int deg = 0, rd = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rd = 0;
                break;
            case Surface.ROTATION_90:
                rd = 90;
                break;
            case Surface.ROTATION_180:
                rd = 180;
                break;
            case Surface.ROTATION_270:
                rd = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The camera view shows the first back-facing camera, so its info is looked up by its id.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
        }
        // Rotation math: a back camera with orientation 90 on a display at rotation 0 gives (90 -
        // 0 + 360) % 360 = 90; a front camera at 270 gives (270 + 0) % 360 = 270, which (360 -
        // 270) % 360 turns into 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            deg = (info.orientation + rd) % 360;
            deg = (360 - deg) % 360;
        } else {  // back-facing
            deg = (info.orientation - rd + 360) % 360;
        }
        bitmap = Utils.rotateImage(bitmap, deg);
        int width = snapingCt.getMeasuredWidth();
        int height = snapingCt.getMeasuredHeight();
        // The frame is stretched to the container's measured size, so its aspect ratio may change;
        // the overlay is then drawn at the same origin.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The drawing cache is turned on only long enough to copy the container's pixels.
        snapingCt.setDrawingCacheEnabled(true);
        canvas.drawBitmap(snapingCt.getDrawingCache(), 0, 0, null);
        snapingCt.setDrawingCacheEnabled(false);

        String filePath = Utils.getImageDownloadPath();
        FileOutputStream fileOutputStream = null;
        try {
            // The inner block returns on a failed open or compress, its finally closes the stream,
            // and the outer catch handles a failing close. The toast and the media store entry
            // follow only a complete write.
            try {
                fileOutputStream = new FileOutputStream(new File(filePath));
                if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            Toast.makeText(GlassActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        // DATA points the entry at the written file path, and DATE_TAKEN is the current time.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Vibrator v=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(400);
    }

    /**
     * Set when the list screen returns OK. The next onResume, if a fix exists, then skips
     * reloading and clears it.
     */
    private boolean shouldNotRefreshLocation;

    /**
     * Request code 0 is create or notebook pick, EDIT_GLASS_INTENT (1) is edit, and
     * GLASS_LIST_INTENT (2) is the list. For edit and list, result code 1 also drops the cache and
     * clears allCollected, so the next onResume loads again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Resets the app's shared last fix to the one the cache was built for, remembers the
            // new pad so padsLoaded can place it in front of the user, and drops the cache so
            // onResume reloads.
            if (cachedLocation != null) ((Application)getApplication()).setLastLocation(cachedLocation);
            createdPad = data.getParcelableExtra("glass");
            createdIv.setVisibility(View.VISIBLE);
            cachedPads = null;
            createdIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createdIv.setVisibility(View.GONE);
                }
            }, 2000);
        } else if (requestCode == EDIT_GLASS_INTENT) {
            if (resultCode == RESULT_OK) {
                GlassPad editedPad = data.getParcelableExtra("glass");
                // After a saved edit the pager controls give way to the normal ones, the list
                // empties and the cache is dropped, so onResume loads again.
                allCollected = false;
                for (View v : viewsToBeHidden) {
                    v.setVisibility(View.VISIBLE);
                }
                for (View v : viewsToBeShown) {
                    v.setVisibility(View.GONE);
                }
                pads.clear();
                cachedPads = null;
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == 1) {
                glassPadRv.setVisibility(View.GONE);
                cachedPads = null;
                allCollected = false;
            }
        } else if (requestCode == GLASS_LIST_INTENT) {
            if (resultCode == RESULT_OK) {
                shouldNotRefreshLocation = true;
                allCollected = false;
            } else if (resultCode == 1) {
                cachedPads = null;
                allCollected = false;
            }
        }
    }

    /**
     * Static, so a loaded result and its fix outlive this activity instance and are reused by the
     * next onResume in the same process; null means load again.
     */
    private static ArrayList<GlassPad> cachedPads;
    private static Location cachedLocation;

    /**
     * Lets other screens set the shared cache; null forces the next resume to load.
     */
    public static void setCachedPads(ArrayList<GlassPad> pads) {
        cachedPads = pads;
    }

    /**
     * Takes a fresh or cached load and rebuilds all derived state. It removes repeat ids, orders
     * the pads, rebuilds themes and splits the pads into the tag list and the rest list, then
     * either opens initialShowPadId or runs showPad. The result becomes the new cache, together
     * with lastLocation, which must be set because distances are measured from it.
     */
    private void padsLoaded(ArrayList<GlassPad> pads) {
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;

        nearbyIv.setAlpha(1f);
        nearbyIv.setClickable(true);

        waitTv.clearAnimation();
        waitTv.setVisibility(View.GONE);
        padMoving = false;
        padLocked = false;

        final int myId = new UserPref(GlassActivity.this).getUserId();

        ArrayList<GlassPad> validPads = new ArrayList<>();
        ArrayList<Integer> valids = new ArrayList<>();
        // Keeps the first pad for each id, so a repeated id later in the list is dropped.
        for (GlassPad pad : pads) {
            if (!valids.contains(pad.getId())) {
                validPads.add(pad);
                valids.add(pad.getId());
            }
        }
        try {
            // Sort order: the daily archive comes first, then shared before unshared. For one
            // owner, pads with isPublic 2 come first, newest date first, then the rest by title.
            // Across owners, id 0 goes last and the current user's pads first; any other pair
            // compares equal. If sorting throws, the exception is logged and the list is used as
            // it stands.
            Collections.sort(validPads, new Comparator<GlassPad>() {
                @Override
                public int compare(GlassPad o1, GlassPad o2) {
                    boolean o1dilyArchive = o1.isDailyArchive();
                    boolean o2dilyArchive = o2.isDailyArchive();
                    if (o1dilyArchive) return -1;
                    if (o2dilyArchive) return 1;
                    if (o1.isShared() && !o2.isShared()) return -1;
                    if (!o1.isShared() && o2.isShared()) return 1;

                    if (o1.getUserId() == o2.getUserId()) {
                        if (o1.isPublic() == 2) {
                            if (o2.isPublic() == 2) return o2.getDate().compareTo(o1.getDate());
                            else return -1;
                        } else {
                            if (o2.isPublic() == 2) return 1;
                            else return o1.getTitle().compareTo(o2.getTitle());
                        }
                    } else if (o1.getId() == 0) return 1;
                    else if (o2.getId() == 0) return -1;
                    else if (o1.getUserId() == myId) return -1;
                    else if (o2.getUserId() == myId) return 1;
                    else return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The field now points at a new list; the method parameter pads still holds the raw input.
        this.pads = validPads;

        // Calculate themes
        ArrayList<HashMap<String, String>> themes = new ArrayList<>();
        Location location;
        double distance;
        boolean contains;
        for (GlassPad pad : this.pads) {
            // The pad just made on the create screen is placed with Utils.locationFrom from the
            // current fix, 200 and the heading, then marked as unedited so onDestroy does not send
            // this placement to the server.
            if (pad.equals(createdPad) ) {
                pad.setLocation(Utils.locationFrom(lastLocation, 200, heading));
                pad.setEditted(false);
            }
            // Pads without a theme add no entry to the strip.
            if (pad.getTheme().equals("")) continue;
            final String themeName = pad.getTheme();
            location = pad.getLocation();
            distance = lastLocation.distanceTo(location);
            contains = false;
            for (HashMap<String, String> hMap : themes) {
                if (hMap.get("theme").equals(themeName)) {
                    contains = true;
                    break;
                }
            }
            // The first pad in sorted order with a given theme supplies that entry's id, distance
            // and image.
            if (!contains) {
                HashMap<String, String> themeHMap = new HashMap<>();
                themeHMap.put("id", String.valueOf(pad.getId()));
                themeHMap.put("theme", pad.getTheme());
                themeHMap.put("distance", String.valueOf(distance));
                themeHMap.put("profileImage", pad.getProfileImage());
                themes.add(themeHMap);
            }
        }
        this.themes = themes;
        themeAdapter.notifyDataSetChanged();

        createdPad = null;
        padCountTv.setText(this.pads.size() + "");
        titleTv.setText("Searching");
        if (this.pads.size() > 0) {
            ArrayList<GlassPad> tagGlassPads = new ArrayList<>();
            ArrayList<GlassPad> restGlassPads = new ArrayList<>();
            GlassPad dailyArchivePad = null, tagAlongPad = null;
            // A pad with user id 0 is the tag-along pad and joins neither list. Other pads with
            // isPublic 2 go to the tag list and the rest go to the rest list.
            for (GlassPad p : this.pads) {
                if (p.isDailyArchive()) dailyArchivePad = p;
                if (p.getUserId() == 0) {
                    tagAlongPad = p;
                } else {
                    if (p.isPublic() == 2) {
                        tagGlassPads.add(p);
                        continue;
                    }
                    restGlassPads.add(p);
                }
            }
            // The daily archive pad moves to the front of pads and of the tag list, and it is
            // inserted into the tag list even if it was not there. The tag-along pad is then put
            // in front of it in pads.
            if (dailyArchivePad != null) {
                this.pads.remove(dailyArchivePad);
                this.pads.add(0, dailyArchivePad);
                tagGlassPads.remove(dailyArchivePad);
                tagGlassPads.add(0, dailyArchivePad);
            }
            if (tagAlongPad != null) {
                this.pads.remove(tagAlongPad);
                this.pads.add(0, tagAlongPad);
            }
            tagPadRv.setPads(tagGlassPads);
            tagPadRv.setExpression(tagAlongPad);
            restPadRv.setPads(restGlassPads);
            restPadRv.setExpression(null);
        }
        swipeRefreshLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        glassPadRv.setVisibility(View.GONE);
        if (cameraViewOverlay.getVisibility() == View.VISIBLE) {
            cameraViewOverlay.setVisibility(View.GONE);
            cameraView.startCamera();
        }

        // The search runs over the method parameter, the raw list, and onPadPressed then looks up
        // the pad's index in this.pads.
        if (initialShowPadId > 0) {
            GlassPad selected = null;
            for (GlassPad glassPad : pads) {
                if (glassPad.getId() == initialShowPadId) {
                    selected = glassPad;
                    break;
                }
            }
            if (selected != null) onPadPressed(selected);
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPad();
                    }
                }, 100);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPad();
                }
            }, 100);
        }
        // initialShowPadId applies to the first load only.
        initialShowPadId = 0;
        // The cache and pads now refer to the same list object.
        cachedPads = this.pads;
        cachedLocation = lastLocation;
    }

    private void loadPads() {
        // At most one load at a time, and none before a fix. isLoading is cleared whenever the
        // load answers, so a later refresh or fix can load again.
        if (lastLocation == null || isLoading) return;
        isLoading = true;
        GlassPad.loadClosestPads(this, lastLocation, new GlassPad.OnPadLoadedListener() {
            @Override
            public void onLoaded(ArrayList<GlassPad> pads, boolean hasNetworkError) {
                isLoading = false;
                if (hasNetworkError) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if (pads != null) {
                        padsLoaded(pads);
                    }
                }
            }
        });
    }

    /**
     * Closes without a transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back first closes the add chooser, then the pager, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (chooseAddTypeCt.getVisibility() == View.VISIBLE) {
            onGlassAddCancel();
        } else if (glassPadRv.getVisibility() == View.VISIBLE) {
            onShowPadStopClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * sumDy is reset to zero on each touch release and each pinch. downScrolled decides what a
     * release does in onTouchEvent.
     */
    private float sumDy = 0;
    private boolean downScrolled = false;

    /**
     * Receives touches no view consumed. A release either restarts the location search when
     * downScrolled is set, or returns to camera mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (downScrolled) {
                glassPadRv.setVisibility(View.GONE);
                cachedPads = null;
                shouldLoadPads = true;
                startLocationUpdates();
                downScrolled = false;
            } else {
                onShowPadStopClick();
            }
            sumDy = 0f;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector before normal dispatch, so the detector also
        // sees events that child views consume.
        this.mDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Sets the pager controls for the pad at pos. The tag-along pad, with user id 0, disables
     * like, collect and the one-or-all toggle. Other pads show their like and collect states, and
     * the toggle works only for expression notes. A pos out of range is ignored.
     */
    private void setControlButtonStatus(int pos) {
        if (pos < 0 || pos >= pads.size()) return;
        GlassPad pad = pads.get(pos);
        if (pad.getUserId() == 0) {
            likeIv.setClickable(false);
            likeIv.setAlpha(0.3f);
            likeIv.setImageResource(R.mipmap.ic_glass_like);
            collectIv.setClickable(false);
            collectIv.setAlpha(0.3f);
            collectIv.setImageResource(R.mipmap.ic_glass_collect);
            allOrOneIv.setClickable(false);
            allOrOneIv.setAlpha(0.3f);
        } else {
            likeIv.setClickable(true);
            likeIv.setAlpha(1f);
            likeIv.setImageResource(pad.isLiked() ? R.mipmap.ic_glass_liked : R.mipmap.ic_glass_like);
            collectIv.setClickable(true);
            collectIv.setAlpha(1f);
            collectIv.setImageResource(pad.isCollected() ? R.mipmap.ic_glass_collected : R.mipmap.ic_glass_collect);
            if (pad.isExpressionNotes()) {
                allOrOneIv.setClickable(true);
                allOrOneIv.setAlpha(1f);
            } else {
                allOrOneIv.setClickable(false);
                allOrOneIv.setAlpha(0.3f);
            }
        }
    }

    /**
     * Waits 500 ms for a camera bitmap; if one arrives, it is blurred at radius 25, turned 90
     * degrees and shown as the pager background. With no bitmap it tries again while the pager is
     * visible, so a count of 10 allows up to 11 attempts over about 5.5 s.
     */
    private void blurBackground(final int repeatCount) {
        cameraView.setShouldSaveBitmap(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = cameraView.getBitmap();
                if (bitmap != null) {
                    cameraViewOverlay.setVisibility(View.VISIBLE);
                    Bitmap b = Utils.blurBitmap(GlassActivity.this, bitmap, 25);
                    b = Utils.rotateImage(b, 90);
                    cameraViewOverlay.setImageBitmap(b);
                } else if (repeatCount > 0 && glassPadRv.getVisibility() == View.VISIBLE) {
                    blurBackground(repeatCount - 1);
                }
            }
        }, 500);
    }

    /**
     * Shows the pad whose id the theme entry holds in the single pad view and stops location and
     * heading updates; nothing happens if no pad matches.
     */
    private void showPadWithTheme(HashMap<String, String> theme) {
        int id = Integer.parseInt(theme.get("id"));
        for (GlassPad pad : pads) {
            if (pad.getId() != id) continue;
            titleTv.setText("All Collected");
            titleTv.setTextColor(Color.WHITE);
            normalCt.setVisibility(View.GONE);
            showAllCt.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.GONE);
            padCountTv.setVisibility(View.GONE);
            themeRemoveCt.setVisibility(View.GONE);
            locationManager.removeUpdates(locationListener);
            headingManager.stop();
            glassPadView.setVisibility(View.VISIBLE);
            glassPadView.setGlassPad(pad);
            showAllIndex = pads.indexOf(pad);
            soundPool.play(resId, 1, 1, 0, 0, 1);
            break;
        }
    }

    /**
     * Request code 1 sends the answer to the snapshot retry.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Called by both pad lists. A null pad opens the tag-along prompt, whose Create button opens
     * the add chooser in tag-along mode. Otherwise the pager opens on that pad and the pager
     * controls replace the normal ones. The background blur then starts, the camera pauses after 2
     * s if the pager is still open, and after 100 ms the fully visible page becomes
     * currentPadHolder.
     */
    @Override
    public void onPadPressed(GlassPad pad) {
        if (pad == null) {
            String baseLanguage = new UserPref(this).getBaseLanguage();
            String desc;
            if (baseLanguage.equals("Korean")) {
                desc = "Tag Along Glass Notes는 어디든 당신을 따라 다니고, 오직 당신만이 노트를 볼 수 있습니다.";
            } else if (baseLanguage.equals("Japanese")) {
                desc = "Tag Alongはあなたがどこにいても後をたどり、それを確認することができます。";
            } else if (baseLanguage.equals("Chinese")) {
                desc = "无论您身在何处，Tag Along都会跟随您，只有您能看到它。";
            } else if (baseLanguage.equals("Portuguese")) {
                desc = "TAG ALONG O Notes segue você onde você estiver. Só você pode ver as notas.";
            } else {
                desc = "TAG ALONG Notes follows you wherever you are. Only you can see the notes.";
            }
            String text = "Create TAG ALONG Notes\n\n" + desc;
            SpannableString ss = new SpannableString(text);
            // "Create TAG ALONG Notes" is 22 characters, so 0..22 is the bold title and the rest
            // is the smaller gray description.
            ss.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 22, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.9375f), 22, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF464646")), 22, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            View view = Utils.createInfoDialog(this, ss);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button create = (Button) view.findViewById(R.id.dai_ok_button);
            create.setText("Create");
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addTagAlongPad = true;
                    chooseAddTypeCt.setVisibility(View.VISIBLE);
                    chooseAddTypeCt.startAnimation(mSlideDownAni);
                }
            });

            Button later = (Button) view.findViewById(R.id.dai_cancel_button);
            later.setVisibility(View.VISIBLE);
            later.setText("Later");
            later.setVisibility(View.VISIBLE);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            int pos = pads.indexOf(pad);
            // A pad that is not in pads gives pos -1 and is ignored.
            if (pos < 0 || pos > pads.size()) return;
            titleTv.setText("Glass Notes");
            swipeRefreshLayout.setVisibility(View.GONE);
            // Stops the next showPad from showing the swipe refresh layout again.
            noInAnimationForGlassPadRv = true;
            glassPadRv.setVisibility(View.VISIBLE);
            glassPadRv.scrollToPosition(pos);
            for (View v : viewsToBeHidden) {
                v.setVisibility(View.GONE);
            }
            for (View v : viewsToBeShown) {
                v.setVisibility(View.VISIBLE);
            }
            setControlButtonStatus(pos);
            blurBackground(10);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (glassPadRv.getVisibility() == View.VISIBLE) cameraView.pauseCamera();
                }
            }, 2000);

            final WeakReference<LinearLayoutManager> layoutManagerRef = new WeakReference<>((LinearLayoutManager) glassPadRv.getLayoutManager());
            final WeakReference<GlassActivity> activityRef = new WeakReference<>(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same lookup as the idle scroll handler; scrollToPosition jumps without a
                    // fling, so that handler may not run after it.
                    int pos = layoutManagerRef.get().findFirstCompletelyVisibleItemPosition();
                    if (pos < 0 || (activityRef.get().pads.size() - 1) < pos) return;
                    currentPadHolder = (GlassPadHolder) glassPadRv.findViewHolderForAdapterPosition(pos);
                    setControlButtonStatus(pos);
                }
            }, 100);
        }
    }
}
