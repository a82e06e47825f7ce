/*
 * Shows one panorama, photo or looping video, full screen in a 360 viewer, with a switch to a
 * stereo headset view. onCreate reads the "isPhoto" and "url" extras and builds the viewer on
 * panoIv. It feeds the viewer either a bitmap loaded by Picasso or a MediaPlayer created once the
 * viewer's surface is ready, and either path hides the progress animation and shows the watermark
 * when content arrives. Lifecycle callbacks forward to the viewer, the GL view and the player.
 * dispatchTouchEvent turns short taps into play/pause or VR-controls toggles, and onVrStart and
 * onFinishVr move between normal and headset modes.
 */
package com.wellanex.onthego.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PanoDetailActivity extends BaseActivity {
    @Bind(R.id.apd_pano_imageview)
    GLSurfaceView panoIv;
    @Bind(R.id.apd_vr_imageview)
    ImageView vrIv;
    @Bind(R.id.apd_pano_video_play_imageview)
    ImageView videoPlayIv;
    @Bind(R.id.apd_pano_progress_imageview)
    ImageView progressIv;
    @Bind(R.id.apd_pano_wave_imageview)
    ImageView panoWaveIv;
    @Bind(R.id.apd_pano_watermark_imageview)
    ImageView panoWatermarkIv;
    @Bind(R.id.apd_vr_container)
    ConstraintLayout vrCt;

    private MDVRLibrary mVRLibrary;
    private float startX;
    private float startY;
    /**
     * Largest movement on either axis, in the pixel units MotionEvent reports, that still counts
     * as a tap; see isAClick.
     */
    private int CLICK_ACTION_THRESHOLD = 80;

    /**
     * Set in onDestroy so the delayed wave-hint task posted in onCreate does nothing once the
     * activity is gone.
     */
    private boolean isDestroyed;

    /**
     * Stays null for photos, and for videos until the viewer reports its surface ready, hence the
     * null checks wherever it is used.
     */
    MediaPlayer player;
    private boolean wasPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pano_detail);

        try{
            getSupportActionBar().hide();
        }catch (Exception e){
            e.printStackTrace();
        }

        ButterKnife.bind(this);

        Glide.with(this).load(R.drawable.pano_processing).into(progressIv);

        Intent intent = getIntent();
        // A missing flag defaults to photo mode; for video the url is first passed through the
        // application's proxy.
        final boolean isPhoto = intent.getBooleanExtra("isPhoto", true);
        final String url = intent.getStringExtra("url");

        MDVRLibrary.Builder builder = MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_TOUCH)
                .pinchConfig(new MDPinchConfig().setMax(isPhoto ? 4.0f : 2.0f))
                .pinchEnabled(true);
        // The viewer asks this provider for its texture; Picasso loads the url into the Target,
        // whose onBitmapLoaded passes the bitmap on through the callback.
        mVRLibrary = (isPhoto ? builder.asBitmap(new MDVRLibrary.IBitmapProvider() {
            @Override
            public void onProvideBitmap(final MD360BitmapTexture.Callback callback) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        progressIv.setVisibility(View.GONE);
                        panoWatermarkIv.setVisibility(View.VISIBLE);
                        callback.texture(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Keep a strong reference so Picasso's weakly held target is not collected
                panoIv.setTag(target);
                Picasso.with(PanoDetailActivity.this)
                        .load(url)
                        .into(target);
            }
        }) : builder.asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
            @Override
            public void onSurfaceReady(Surface surface) {
                // The player is created only here because it renders straight into the surface the
                // viewer hands over; it reads the address the application's proxy returns for the
                // url.
                Uri uri = Uri.parse(Application.getProxy().getProxyUrl(url));
                player = new MediaPlayer();
                try {
                    player.setDataSource(PanoDetailActivity.this, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.setSurface(surface);
                // prepareAsync returns at once, so playback starts in onPrepared, which is also
                // where the loading animation gives way to the watermark.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressIv.setVisibility(View.GONE);
                        panoWatermarkIv.setVisibility(View.VISIBLE);
                        mediaPlayer.start();
                    }
                });
                player.setLooping(true);
                player.prepareAsync();
            }
        })).build(panoIv);
        mVRLibrary.updateCamera()
                .setEyeZ(22f);

        // The Handler is created on the main thread, so the task runs there after 2.5 seconds. It
        // shows the wave hint only if the hint is still INVISIBLE: a touch or onVrStart sets it
        // GONE first, and then it never appears.
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (panoWaveIv.getVisibility() == View.INVISIBLE && !isDestroyed) {
                            panoWaveIv.setVisibility(View.VISIBLE);
                            Glide.with(PanoDetailActivity.this).load(R.drawable.pano_wave).into(panoWaveIv);
                        }
                    }
                }, 2500L);

        isDestroyed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if onPause stopped a running player, so a video the user paused
        // by tapping stays paused after returning.
        mVRLibrary.onResume(this);
        panoIv.onResume();
        if (wasPlaying && player != null) {
            player.start();
        }
        wasPlaying = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mVRLibrary.onPause(this);
        panoIv.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        mVRLibrary.onDestroy();

        if(player != null){
            player.stop();
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // In headset mode Back leaves VR through onFinishVr instead of closing the screen; a
        // second Back from normal mode finishes.
        if (mVRLibrary.getDisplayMode() == MDVRLibrary.DISPLAY_MODE_GLASS) {
            onFinishVr();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the viewer adjust to the orientation that onVrStart and onFinishVr request.
        mVRLibrary.onOrientationChanged(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();

                panoWaveIv.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();
                // In headset mode a tap shows or hides the VR control container; otherwise it
                // toggles video playback and the play icon. For photos the player is null, so taps
                // outside headset mode do nothing here.
                if (isAClick(startX, endX, startY, endY)) {
                    if (mVRLibrary.getDisplayMode() == MDVRLibrary.DISPLAY_MODE_GLASS) {
                        if (vrCt.getVisibility() == View.VISIBLE) {
                            vrCt.setVisibility(View.GONE);
                        } else {
                            vrCt.setVisibility(View.VISIBLE);
                        }
                    } else if(player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                            videoPlayIv.setVisibility(View.VISIBLE);
                        } else {
                            player.start();
                            videoPlayIv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private boolean isAClick(float startX, float endX, float startY, float endY) {
        // Worked example: down at (100, 100) and up at (150, 170) gives differences 50 and 70,
        // both within 80, so it is a tap. Up at (100, 190) gives 90 on Y, so it is a drag. A
        // difference of exactly 80 still counts as a tap.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    @OnClick(R.id.apd_vr_imageview)
    void onVrStart() {
        // Enters headset view: hides the hint and VR icon, switches to the stereo display and
        // locks landscape. A paused video is restarted and its play icon hidden so playback runs
        // inside the headset.
        panoWaveIv.setVisibility(View.GONE);
        vrIv.setVisibility(View.GONE);
        mVRLibrary.switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_GLASS);
        // Cardboard motion interactive mode
        mVRLibrary.switchInteractiveMode(this, 4);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(player != null && !player.isPlaying()){
            player.start();

            videoPlayIv.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.apd_pano_finish_vr_imageview)
    void onFinishVr() {
        // Reverses onVrStart's display, control and orientation changes but leaves playback as it
        // is.
        vrCt.setVisibility(View.GONE);
        vrIv.setVisibility(View.VISIBLE);
        mVRLibrary.switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_NORMAL);
        mVRLibrary.switchInteractiveMode(this, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @OnClick(R.id.apd_pano_dismiss_imageview)
    void onExit() {
        finish();
    }
}
