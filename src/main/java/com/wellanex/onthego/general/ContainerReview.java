/*
 * Holds the views of one review and fills them from a ReviewProtocol. The constructor binds the
 * fields once through ButterKnife. After that, setTag and setReview can be called again and again
 * on the same instance, so setReview resets each section it touches. It loads the profile, photo
 * and emoticon images with Picasso, shows or hides the photo, emoticon, media and link sections by
 * whether their data is empty, and sets the date, like and looping indicators. The photo goes
 * through a Target kept in a field, so a load begun for an earlier review is cancelled or ignored
 * when the views are refilled.
 */
package com.wellanex.onthego.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkMovement;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Container of a single review.
 */
public class ContainerReview {
    @Bind(R.id.cr_profile_imageview) public ImageView profileIv;
    @Bind(R.id.cr_content_textview) TextView contentTv;
    @Bind(R.id.cr_photo_imageview) public ImageView photoIv;
    @Bind(R.id.cr_emoticon_container) RelativeLayout emoticonCt;
    @Bind(R.id.cr_emoticon_imageview) public ImageView emoticonIv;
    @Bind(R.id.cr_media_layout) LinearLayout mediaContainer;
    @Bind(R.id.cr_play_button) public ImageButton playBt;
    @Bind(R.id.cr_seekbar) public SeekBar seekBar;
    @Bind(R.id.cr_seekbar_progressbar) public ProgressBar progressBar;
    @Bind(R.id.cr_stop_button) public ImageButton stopBt;
    @Bind(R.id.cr_link_preview) public LinkPreview linkPreview;
    @Bind(R.id.cr_date_textview) TextView dateTv;
    @Bind(R.id.cr_like_imageview) public ImageView likeIv;
    @Bind(R.id.cr_liked_textview) public TextView likedTv;
    @Bind(R.id.cr_reply_textview) public TextView replyTv;
    @Bind(R.id.cr_bottom_border) public View bottomBorder;

    /**
     * Used for Picasso requests, for building the content text and for starting the link activity.
     */
    private Context context;
    /**
     * Holds the current photo Target. Picasso keeps only a weak reference to a Target, so this
     * field keeps the request alive; it also marks which load is still wanted.
     */
    private Target target;
    /**
     * Root view passed to the constructor, the same view the fields were bound from.
     */
    public View holder;

    /**
     * getPhotoDir, getSoundDir and getUrl must not return null, because their results are compared
     * with equals. An empty string from any of them hides its section.
     */
    public interface ReviewProtocol {
        int getUserId();
        Emoticon getEmoticon();
        String getProfileImage();
        CharSequence content(Context context);
        String getSoundDir();
        String getPhotoDir();
        String getUrl();
        String dateString();
        boolean isUserLikedPost();
        int getLikeCount();
        boolean isLooping();
        void setLooping(boolean loop);
    }

    /**
     * Binding must happen before the contentTv calls below, because the fields are null until
     * then. The LinkMovement touch listener and setLinksClickable let links in the content text
     * respond to taps.
     */
    public ContainerReview(Context context, View view) {
        this.context = context;
        ButterKnife.bind(this, view);
        this.holder = view;
        contentTv.setHighlightColor(Color.BLACK);
        contentTv.setOnTouchListener(new LinkMovement());
        contentTv.setLinksClickable(true);
    }

    /**
     * Stores pos as the tag on five of the views, so code holding one of them can read the
     * position back with getTag.
     */
    public void setTag(int pos) {
        profileIv.setTag(pos);
        photoIv.setTag(pos);
        likeIv.setTag(pos);
        likedTv.setTag(pos);
        replyTv.setTag(pos);
    }

    public void setReview(ReviewProtocol review) {
        // set each part
        Picasso.with(context)
                .load(review.getProfileImage())
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(profileIv);

        contentTv.setText(review.content(context));
        // Cancels and forgets the previous photo load before starting a new one, so an image
        // requested for the earlier review cannot reach this photoIv.
        if (target != null) {
            Picasso.with(context).cancelRequest(target);
            target = null;
        }
        String path = review.getPhotoDir();
        if (path.equals("")) {
            photoIv.setVisibility(View.GONE);
        }
        else {
            photoIv.setVisibility(View.VISIBLE);
            target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Ignores results from a Target that has since been replaced or cancelled.
                    if (target != this) return;
                    final Target self = this;
                    int width = photoIv.getWidth();
                    // The retry runs once, after 500 ms, and checks again that this Target is
                    // still current before touching the view.
                    if (width == 0) {
                        // view not laid out yet, retry once it has a width
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if (target != self) return;
                                int width = photoIv.getWidth();
                                int height = (int)((float)bitmap.getHeight() * (float)width / (float)bitmap.getWidth());
                                // The cast requires photoIv's parent to be a LinearLayout.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)photoIv.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                photoIv.setLayoutParams(params);
                                photoIv.setImageBitmap(bitmap);
                            }
                        }, 500);    //0.5 second
                    }
                    else {
                        // Scales the height to keep the bitmap's aspect ratio at the view's width.
                        // For example, an 800x600 bitmap in a 400-pixel-wide view gets a height of
                        // 600 * 400 / 800 = 300.
                        int height = (int)((float)bitmap.getHeight() * (float)width / (float)bitmap.getWidth());
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)photoIv.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        photoIv.setLayoutParams(params);
                        photoIv.setImageBitmap(bitmap);
                    }
                }

                // Failure and prepare callbacks do nothing, leaving photoIv as it was set above.
                @Override
                public void onBitmapFailed(Drawable drawable) { }
                @Override
                public void onPrepareLoad(Drawable drawable) { }
            };
            Picasso.with(context)
                    .load(path)
                    .into(target);
        }

        // A null emoticon hides its container; otherwise the image is fitted and cropped into
        // emoticonIv.
        Emoticon emoticon = review.getEmoticon();
        if (emoticon != null) {
            emoticonCt.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(emoticon.getPath())
                    .fit()
                    .centerCrop()
                    .into(emoticonIv);
        }
        else {
            emoticonCt.setVisibility(View.GONE);
        }
        // Only visibility is set here; the media section is shown with its progress bar hidden.
        if (review.getSoundDir().equals("")) {
            mediaContainer.setVisibility(View.GONE);
        }
        else {  // media
            mediaContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        String url = review.getUrl();
        if (url.equals("")) {
            linkPreview.setVisibility(View.GONE);
            linkPreview.resetPreview();
        }
        else {
            // The click listener opens TutorialActivity with the link under the "url" extra. url
            // must stay effectively final for the inner class to capture it.
            linkPreview.setVisibility(View.VISIBLE);
            linkPreview.setUrl(url);

            // make link clickable
            linkPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TutorialActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });
        }

        // date text
        dateTv.setText(review.dateString());

        // liked image
        if (review.isUserLikedPost())
            likeIv.setImageResource(R.mipmap.ic_useful_like_blue);
        else
            likeIv.setImageResource(R.mipmap.ic_useful_like_grey);
        // Shows the count as text, so a getLikeCount() of 3 reads "Liked 3".
        likedTv.setText("Liked " + review.getLikeCount());

        // reply text
        replyTv.setVisibility(View.VISIBLE);

        // stop button
        if (review.isLooping()) {
            // The looping state is shown only through the stop button's icon.
            stopBt.setImageResource(R.mipmap.ic_looping_blue_selected);
        }
        else {
            stopBt.setImageResource(R.mipmap.ic_looping_blue_unselected);
        }
    }


}
