/*
 * Renders one row in a useful-expression detail list, either a user comment (text, photo or
 * recorded sound) or a translation, and turns taps into activity launches, like requests, deletion
 * and audio playback. setContext must be called before any row is bound, because Picasso,
 * UserPref, intents and broadcasts all use the static context; deletion also needs setReload.
 * Audio state is static and shared by every row, so only one row plays at a time. onPlayClick
 * records the row as current, playAudio starts, pauses or resumes a service, and updateUI applies
 * the service's progress broadcasts until stopAudioService ends playback.
 */
package com.wellanex.onthego.useful_expression;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionComment;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionTranslation;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class UsefulExpressionCommentContainer {
    /**
     * Filled by the generated binder. The ids must exist in the row layout passed to the
     * constructor.
     */
    @Bind(R.id.cuec_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.cuec_name_textview)
    TextView nameTv;
    @Bind(R.id.cuec_date_textview)
    TextView dateTv;
    @Bind(R.id.cuec_comment_textview)
    TextView commentTv;
    @Bind(R.id.cuec_image_view)
    ImageView commentIv;

    @Bind(R.id.cuec_media_layout)
    LinearLayout soundContainer;
    @Bind(R.id.cuec_play_button)
    ImageButton playButton;
    @Bind(R.id.cuec_seekbar)
    SeekBar seekBar;
    @Bind(R.id.cuec_seekbar_progressbar)
    ProgressBar progressBar;
    @Bind(R.id.cuec_stop_button)
    ImageButton stopButton;

    @Bind(R.id.cuec_send_notebook)
    ImageView sendNotebookIv;
    @Bind(R.id.cuec_modify_imageview)
    ImageView modifyIv;
    @Bind(R.id.cuec_like_textview)
    ImageView likeIv;
    @Bind(R.id.cuec_liked_textview)
    TextView likedTv;
    @Bind(R.id.cuec_reply_dividor)
    View replyDividor;
    @Bind(R.id.cuec_reply_textview)
    TextView replyTv;

    @Bind(R.id.cuec_edit_delete_container)
    LinearLayout editDeleteContainer;

    /**
     * Shared by every container. The last value passed to setContext is used for all of them.
     */
    private static Context context;
    private static Intent mServiceIntent;
    /**
     * Playback flags shared by all rows. Both are cleared only by stopAudioService.
     */
    private static boolean boolMusicPlaying,boolMusicPaused;
    /**
     * Points to the views of the row that is playing now, so progress updates and stops reach that
     * row even after another row was tapped.
     */
    private static SeekBar currentPlayingSeekBar;
    private static ProgressBar currentPlayingSeekBarProgressBar;
    private static ImageButton currentPlayingButton;
    private static int mSeekMax;
    /**
     * Tracks whether broadcastReceiver is registered, so stopAudioService unregisters it only when
     * there is something to remove.
     */
    private static boolean mBroadcastIsRegistered;
    private static UsefulExpressionDetailActivity.Reload reload;

    /**
     * Kept in a field so Picasso's weakly held callback stays reachable, and so the callback can
     * tell whether it still belongs to this row's current comment.
     */
    private Target target;

    /**
     * At most one of comment and translation is non-null after a setComment call. The click
     * handlers branch on comment != null.
     */
    private UsefulExpressionComment comment;
    private UsefulExpressionTranslation translation;
    /**
     * The comment whose audio is playing. updateUI reads its loop flag.
     */
    private static UsefulExpressionComment playingComment;

    /**
     * Binds the fields from the given row view. It throws if any required id is missing.
     */
    public UsefulExpressionCommentContainer(View view){
        ButterKnife.bind(this, view);
        
        
    }

    public static void setContext(Context context) {
        UsefulExpressionCommentContainer.context = context;
    }

    public static void setReload(UsefulExpressionDetailActivity.Reload reload) {
        UsefulExpressionCommentContainer.reload = reload;
    }

    /**
     * Chooses the overload by exact runtime class: only UsefulExpressionComment itself takes the
     * comment path, and any other object is cast to UsefulExpressionTranslation. A null argument
     * throws on getClass.
     */
    public void setComment(Object comment) {
        if (comment.getClass() == UsefulExpressionComment.class) {
            setComment((UsefulExpressionComment) comment);
        } else {
            setComment((UsefulExpressionTranslation) comment);
        }
    }

    /**
     * Shows one comment in one of two modes. With no sound, the text and optional photo are shown.
     * With a sound, only the playback controls are shown. Translation-only controls are hidden,
     * and the reply and edit/delete controls depend on whether the viewer wrote the comment.
     */
    public void setComment(UsefulExpressionComment comment) {
        // Clearing translation makes every click handler take the comment branch.
        translation = null;
        this.comment = comment;
        
        
        
        Picasso.with(context)
                .load(comment.getProfileImage())
                .centerCrop()
                .fit()
                .into(profileIv);
        nameTv.setText(comment.getName());
        dateTv.setText(comment.getDate());
        
        
        // When this container is rebound, the photo request started for the previous comment is
        // cancelled so its bitmap cannot land on the new comment.
        if (target != null) {
            Picasso.with(context).cancelRequest(target);
            target = null;
        }
        // An empty sound path selects text/photo mode. Any other value selects sound mode.
        if (comment.getSoundDir().equals("")) {
            soundContainer.setVisibility(View.GONE);
            
            // The send-to-notebook button is shown only when there is text to send.
            if (! comment.getComment().equals("")) {
                sendNotebookIv.setVisibility(View.VISIBLE);
                commentTv.setVisibility(View.VISIBLE);
                commentTv.setText(comment.getComment());
            } else {
                sendNotebookIv.setVisibility(View.GONE);
                commentTv.setVisibility(View.GONE);
            }

            if (! comment.getPhotoDir().equals("")) {
                target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Ignores a bitmap from a request that has since been replaced or
                        // cancelled.
                        if (target != this) return;
                        final Target self = this;
                        int width = commentIv.getWidth();
                        // A width of 0 means the view has not been measured yet. The retry runs
                        // once after 500 ms and checks again that this target is still current.
                        if (width == 0) {
                            // View not laid out yet; retry after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != self) return;
                                    int width = commentIv.getWidth();
                                    int height = (int) ((float) bitmap.getHeight() * width / bitmap.getWidth());
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentIv.getLayoutParams();
                                    params.width = width;
                                    params.height = height;
                                    commentIv.setLayoutParams(params);
                                    commentIv.setImageBitmap(bitmap);
                                }
                            }, 500);
                        } else {
                            // Scales the height to keep the aspect ratio at the view's width: an
                            // 800x600 bitmap in a 400-wide view gives 600 * 400 / 800 = 300. The
                            // float cast keeps the product from being truncated before the
                            // division.
                            int height = (int) ((float) bitmap.getHeight() * width / bitmap.getWidth());
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentIv.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            commentIv.setLayoutParams(params);
                            commentIv.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                commentIv.setVisibility(View.VISIBLE);
                Picasso.with(context).load(comment.getPhotoDir()).into(target);
            } else {
                commentIv.setVisibility(View.GONE);
            }
        } else {
            commentTv.setVisibility(View.GONE);
            commentIv.setVisibility(View.GONE);
            sendNotebookIv.setVisibility(View.GONE);
            soundContainer.setVisibility(View.VISIBLE);
        }
        // These are reset on every bind because the same views may have been set up for a
        // translation before.
        modifyIv.setVisibility(View.GONE);
        replyDividor.setVisibility(View.VISIBLE);

        if (comment.isLiked()) likeIv.setImageResource(R.mipmap.ic_useful_like_blue);
        else likeIv.setImageResource(R.mipmap.ic_useful_like_grey);
        likedTv.setText(String.format("Liked %d", comment.getLikeCount()));
        // The author sees edit/delete instead of reply. That keeps onEditClick and onDeleteClick
        // limited to the user's own comments.
        if (comment.getUserId() == new UserPref(context).getUserId()) {
            replyTv.setVisibility(View.GONE);
            editDeleteContainer.setVisibility(View.VISIBLE);
        } else {
            replyTv.setVisibility(View.VISIBLE);
            editDeleteContainer.setVisibility(View.GONE);
        }

        // The loop icon reflects the comment's own flag, which onStopClick toggles, so the choice
        // survives rebinding.
        if (comment.isLooping()) {
            stopButton.setImageResource(R.mipmap.ic_looping_blue_selected);
        } else {
            stopButton.setImageResource(R.mipmap.ic_looping_blue_unselected);
        }
    }

    /**
     * Translations always show text with the notebook and modify buttons, and never show a photo,
     * sound, reply or edit/delete. Handlers that read comment without a null check are therefore
     * reached only through comment rows.
     */
    public void setComment(UsefulExpressionTranslation translation) {
        comment = null;
        this.translation = translation;

        Picasso.with(context)
                .load(translation.getProfileImage())
                .centerCrop()
                .fit()
                .into(profileIv);
        nameTv.setText(translation.getName());
        dateTv.setText(translation.getDate());

        commentTv.setVisibility(View.VISIBLE);
        commentTv.setText(translation.getComment());
        commentIv.setVisibility(View.GONE);
        soundContainer.setVisibility(View.GONE);
        sendNotebookIv.setVisibility(View.VISIBLE);
        modifyIv.setVisibility(View.VISIBLE);
        replyDividor.setVisibility(View.GONE);

        if (translation.isLiked()) likeIv.setImageResource(R.mipmap.ic_useful_like_blue);
        else likeIv.setImageResource(R.mipmap.ic_useful_like_grey);
        likedTv.setText(String.format("Liked %d", translation.getLikeCount()));
        replyTv.setVisibility(View.GONE);
        editDeleteContainer.setVisibility(View.GONE);
    }

    @OnClick({R.id.cuec_profile_imageview, R.id.cuec_name_textview})
    void onUserClick() {
        // Does nothing for translations.
        if (comment != null) {
            Intent intent = new Intent(context, MeActivity.class);
            intent.putExtra("user_id", comment.getUserId());
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.cuec_image_view)
    void onCommentPhotoClick() {
        ArrayList<String> photos = new ArrayList<>();
        // Passes a one-element list because the image viewer takes a list of photos.
        photos.add(comment.getPhotoDir());
        Intent intent = new Intent(context, ShowImagesActivity.class);
        intent.putExtra("photos", photos);
        context.startActivity(intent);
    }

    @OnClick(R.id.cuec_send_notebook)
    void onSendNotebookClick() {
        String expression, translation;

        if (comment != null) {
            expression = comment.getExpression().getSentence();
            translation = comment.getComment();
        } else {
            expression = this.translation.getExpression().getSentence();
            translation= this.translation.getComment();
        }

        Intent intent = new Intent(context, AddMySentenceActivity.class);
        intent.putExtra("original", expression);
        intent.putExtra("translated", translation);
        context.startActivity(intent);
    }

    @OnClick(R.id.cuec_like_textview)
    void onLikeClick() {
        // After the request, the icon and count are read back from the same model object. The
        // success flag is not consulted.
        UsefulExpression.OnRequestDone onRequestDone = new UsefulExpression.OnRequestDone() {
            @Override
            public void onDone(boolean success) {
                boolean isLiked;
                int likeCount;

                if (UsefulExpressionCommentContainer.this.comment != null) {
                    isLiked = UsefulExpressionCommentContainer.this.comment.isLiked();
                    likeCount = UsefulExpressionCommentContainer.this.comment.getLikeCount();
                } else {
                    isLiked = UsefulExpressionCommentContainer.this.translation.isLiked();
                    likeCount = UsefulExpressionCommentContainer.this.translation.getLikeCount();
                }

                if (isLiked) likeIv.setImageResource(R.mipmap.ic_useful_like_blue);
                else likeIv.setImageResource(R.mipmap.ic_useful_like_grey);
                likedTv.setText(String.format("Liked %d", likeCount));
            }
        };

        if (comment != null) {
            comment.like(context, onRequestDone);
        } else {
            translation.like(context, onRequestDone);
        }
    }

    @OnClick(R.id.cuec_liked_textview)
    void onLikedClick() {
        Intent intent = new Intent(context, WhoLikedActivity.class);

        // Comments and translations send different id keys, endpoints and codes to the shared
        // who-liked screen.
        if (comment != null) {
            intent.putExtra("postId", comment.getId());
            intent.putExtra("key", "useful_expression_comment_id");
            intent.putExtra("url", "https://api-balancer.example:5000/get_useful_expression_comment_likes");
            intent.putExtra("code", "41");
        } else {
            intent.putExtra("postId", translation.getId());
            intent.putExtra("key", "useful_expression_translation_id");
            intent.putExtra("url", "https://api-balancer.example:5000/get_useful_expression_translation_likes");
            intent.putExtra("code", "42");
        }

        context.startActivity(intent);
    }

    @OnClick(R.id.cuec_reply_textview)
    void onReplyClick() {
        Intent intent = new Intent(context, WriteUsefulExpressionCommentActivity.class);

        if (comment != null) {
            intent.putExtra("userId", comment.getUserId());
            intent.putExtra("userName", comment.getName());
            intent.putExtra("expression", comment.getExpression());
        } else {
            // Translations send -1 as the user id. The reply view is hidden for translations, so
            // this branch only runs if onReplyClick is called directly.
            intent.putExtra("userId", -1);
            intent.putExtra("userName", translation.getName());
            intent.putExtra("expression", translation.getExpression());
        }

        intent.putExtra("type", Constants.UsefulExpressionAddReviewType.REPLY);

        context.startActivity(intent);
    }
    
    @OnClick(R.id.cuec_modify_imageview)
    void onModifyClick() {
        Intent intent = new Intent(context, ModifyActivity.class);
        intent.putExtra("expression", translation.getExpression());
        context.startActivity(intent);
    }
    
    @OnClick(R.id.cuec_edit_textview)
    void onEditClick() {
        Intent intent = new Intent(context, WriteUsefulExpressionCommentActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("type", Constants.UsefulExpressionAddReviewType.EDIT);
        context.startActivity(intent);
    }

    @OnClick(R.id.cuec_delete_textview)
    void onDeleteClick() {
        // Shows a confirm dialog. Its cancel button and divider are made visible here.
        View dialogView = Utils.createInfoDialog(context, context.getResources().getString(R.string.sure));
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button btn_ok = (Button) dialogView.findViewById(R.id.dai_ok_button);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final ProgressDialog mProgressDialog = ProgressDialog.show(context, "", "Deleting");
                // On either result, the progress dialog closes and reload receives the success
                // flag, so setReload must have been called first.
                comment.delete(context, new UsefulExpression.OnRequestDone() {
                    @Override
                    public void onDone(boolean success) {
                        mProgressDialog.dismiss();
                        reload.reload(success);
                    }
                });
            }
        });

        Button btn_cancel = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.cuec_play_button)
    void onPlayClick() {
        // Tapping a different row stops the current playback first. Tapping the same row skips
        // this, so playAudio toggles pause and resume instead.
        if (currentPlayingButton != null && ! currentPlayingButton.equals(playButton)) {
            stopPlayingAudio();
        }
        
        playingComment = comment;
        currentPlayingSeekBar = seekBar;
        currentPlayingButton = playButton;
        currentPlayingSeekBarProgressBar = progressBar;

        // The intent is rebuilt on each tap, so stopAudioService later stops the service with the
        // last intent built.
        mServiceIntent = new Intent(context, AudioPlayService.class);
        mServiceIntent.putExtra("sound_dir", comment.getSoundDir());
        playAudio();
    }

    @OnClick(R.id.cuec_stop_button)
    void onStopClick() {
        // Toggles looping on the comment. updateUI checks this flag through playingComment while
        // the track nears its end.
        comment.setLooping(! comment.isLooping());
        if (comment.isLooping()) {
            stopButton.setImageResource(R.mipmap.ic_looping_blue_selected);
        } else {
            stopButton.setImageResource(R.mipmap.ic_looping_blue_unselected);
        }
    }

    /**
     * Resets the previously playing row's button and seek bar and stops the service. It acts only
     * while a track is flagged as playing.
     */
    private void stopPlayingAudio() {
        if (boolMusicPlaying){
            boolMusicPlaying = true;

            if (currentPlayingButton != null) {
                currentPlayingButton.setImageResource(R.mipmap.ic_play_blue);
                currentPlayingButton = null;
            }

            stopAudioService();

            if (currentPlayingSeekBar != null) {
                currentPlayingSeekBar.setProgress(0);
                currentPlayingSeekBar = null;
            }

            if (currentPlayingSeekBarProgressBar != null) currentPlayingSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A three-state toggle on the shared flags. Idle starts the service, playing pauses it, and
     * paused resumes it. So the first tap plays, the second pauses and the third resumes.
     */
    private void playAudio() {
        if (!boolMusicPlaying && !boolMusicPaused){
            boolMusicPlaying = true;
            currentPlayingButton.setImageResource(R.mipmap.ic_pause_blue);
            playAudioService();
        }
        else{
            if (!boolMusicPaused){
                currentPlayingButton.setImageResource(R.mipmap.ic_play_blue);
                pauseAudioService();
            }
            else{
                currentPlayingButton.setImageResource(R.mipmap.ic_pause_blue);
                resumeAudioService();
            }
        }
    }

    private static void pauseAudioService() {
        boolMusicPaused = true;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        context.sendBroadcast(intent);
    }

    /**
     * Sends the same action as pause but without the pause extra.
     */
    private static void resumeAudioService() {
        boolMusicPaused = false;
        context.sendBroadcast(new Intent("com.wellanex.onthego.PAUSE"));
    }

    private static void stopAudioService() {
        // Unregistering a receiver that is not registered throws, so the flag guards the call and
        // any exception is caught.
        if (mBroadcastIsRegistered) {
            try {
                context.unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try{
            context.stopService(mServiceIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Both flags are cleared even if stopping failed, so the next play tap starts fresh.
        boolMusicPlaying = false;
        boolMusicPaused = false;
    }

    private static void playAudioService() {
        try {
            context.startService(mServiceIntent);
            // Shows the loading indicator until the first progress broadcast hides it in updateUI.
            if (currentPlayingSeekBarProgressBar != null) currentPlayingSeekBarProgressBar.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            e.printStackTrace();
        }

        context.registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Applies one progress broadcast to the playing row. counter and mediamax arrive as decimal
     * strings, and a missing or non-numeric value throws NumberFormatException.
     */
    private static void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");

        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        if (currentPlayingSeekBar != null) {
            currentPlayingSeekBar.setMax(mSeekMax);
            currentPlayingSeekBar.setProgress(seekProgress);
        }

        // Fewer than 100 units left counts as finished. For example, mediamax 5000 and counter
        // 4950 leave 50. A looping comment is sent back to 0, and any other track is reset and
        // stopped.
        if (mSeekMax - seekProgress < 100) {
            if (playingComment != null && playingComment.isLooping()) {
                // Near the end while looping: seek back to the start
                Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                // Seeking reuses the pause action with a seek extra. The early return leaves the
                // indicator as it is.
                intent.putExtra("seek", 0);
                context.sendBroadcast(intent);
                return;
            } else {
                if (currentPlayingSeekBar != null) currentPlayingSeekBar.setProgress(0);
                if (currentPlayingButton != null) currentPlayingButton.setImageResource(R.mipmap.ic_play_blue);
                stopAudioService();
            }
        }

        // Every update that does not loop hides the loading indicator.
        if (currentPlayingSeekBarProgressBar != null) currentPlayingSeekBarProgressBar.setVisibility(View.GONE);
    }

    /**
     * Stops the service and clears the playback flags without touching any row's controls.
     */
    public static void stopAllAudio() {
        stopAudioService();
    }
}
