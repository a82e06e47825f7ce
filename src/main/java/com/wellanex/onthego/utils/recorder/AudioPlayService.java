/*
 * Keeps one MediaPlayer per started sound and drives it from three places. onStartCommand creates
 * it and prepares it asynchronously, the control receiver pauses, seeks or resumes it, and the
 * player's callbacks start playback, report the end or release it on error. The prepared and
 * pausedByUser flags are shared by all three, so a command that arrives before preparation only
 * adjusts pausedByUser, which onPrepared then follows. Progress comes from one Runnable on the
 * Handler that reposts itself every 100 ms. Pause, completion, error and destroy remove it;
 * otherwise it stops once the player is not playing or not prepared.
 */
package com.wellanex.onthego.utils.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays one sound from its URL (extra "sound_dir"), started with startService and ended with
 * stopService. A new start replaces the sound being played.
 *
 * Control: the broadcast "com.wellanex.onthego.PAUSE" pauses when it has the extra "pause", seeks
 * to the int extra "seek" (milliseconds) and plays on, and otherwise resumes.
 * Progress: while playing, and once more at the end, it broadcasts
 * "com.wellanex.onthego.lectures.seekprogress" with the String extras "counter" (position) and
 * "mediamax" (duration), both in milliseconds. The screens treat a position within 100 ms of the
 * duration as the end.
 */
public class AudioPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayService";

    public static final String BROADCAST_ACTION = "com.wellanex.onthego.lectures.seekprogress";
    public static final String CONTROL_ACTION = "com.wellanex.onthego.PAUSE";
    private static final long PROGRESS_INTERVAL_MS = 100;

    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer. Player calls made outside the
     * callbacks check it because the player must be prepared first.
     */
    private boolean prepared = false;
    /**
     * Set by a pause and cleared only by a resume or a new start. This lets a pause sent during
     * preparation, or a later seek, keep playback stopped.
     */
    private boolean pausedByUser = false;
    private final Handler handler = new Handler();
    /**
     * Guards unregisterReceiver in onDestroy, which throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    private final Runnable sendProgress = new Runnable() {
        @Override
        public void run() {
            // These checks end the loop: once the player is paused, completed or released, the
            // runnable does not post itself again.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                broadcastProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before preparation only the flag changes: pause sets it, a plain resume clears it,
            // and a seek is dropped.
            if (mediaPlayer == null || !prepared) {
                if (intent.hasExtra("pause")) {
                    pausedByUser = true;
                } else if (!intent.hasExtra("seek")) {
                    pausedByUser = false;
                }
                return;
            }
            if (intent.hasExtra("pause")) {
                pausedByUser = true;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                handler.removeCallbacks(sendProgress);
            } else if (intent.hasExtra("seek")) {
                // A seek keeps the current pause state. For example, seek 30000 while paused moves
                // to 30 s and stays silent.
                mediaPlayer.seekTo(intent.getIntExtra("seek", 0));
                if (!pausedByUser) {
                    play();
                }
            } else {
                pausedByUser = false;
                play();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(CONTROL_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver takes an export flag. NOT_EXPORTED keeps other
            // apps from sending control broadcasts.
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
        receiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String soundDir = intent == null ? null : intent.getStringExtra("sound_dir");
        // A missing or empty URL stops the service rather than replacing the current sound.
        if (soundDir == null || soundDir.equals("")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The old player is released first so that only one sound plays at a time. This also
        // clears prepared, so control commands wait for the new player.
        releasePlayer();
        pausedByUser = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(soundDir);
            // Playback starts from onPrepared, not here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + soundDir, e);
            releasePlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (!pausedByUser) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(sendProgress);
        // Sends the duration as the position so the screens see the exact end, for example counter
        // 180000 with mediamax 180000.
        int duration = mp.getDuration();
        broadcastProgress(duration, duration);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
        handler.removeCallbacks(sendProgress);
        releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. The service keeps running without a player until the next start.
        return true;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendProgress);
        releasePlayer();
        if (receiverRegistered) {
            unregisterReceiver(controlReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void play() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // Removing before posting keeps a single progress loop even when play is called while
        // already playing.
        handler.removeCallbacks(sendProgress);
        handler.post(sendProgress);
    }

    private void broadcastProgress(int position, int duration) {
        Intent progress = new Intent(BROADCAST_ACTION);
        // Limits the progress broadcast to this app's receivers.
        progress.setPackage(getPackageName());
        progress.putExtra("counter", String.valueOf(position));
        progress.putExtra("mediamax", String.valueOf(duration));
        sendBroadcast(progress);
    }

    private void releasePlayer() {
        // Cleared first so the runnable and the receiver stop using the player.
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }
}
