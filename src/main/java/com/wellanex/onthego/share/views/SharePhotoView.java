/*
 * Shows up to four photos of a Share in a grid of image views and opens a full-screen viewer when
 * one is tapped. Each constructor inflates the layout and binds the views. setPhotos then fills
 * the grid: it shows or hides each image view and the spacer before it, cancels any earlier load
 * kept in the view's tag, and queues a Picasso load per photo. With exactly one photo the load
 * goes to a Target that resizes this view to the bitmap's aspect ratio; otherwise the view keeps a
 * fixed height. onImageClick sends the photo list and the tapped position to ShowImagesActivity.
 */
package com.wellanex.onthego.share.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoView extends LinearLayout {

    @Bind(R.id.vsp_first_imageview)
    ImageView firstIv;
    @Bind(R.id.vsp_second_imageview)
    ImageView secondIv;
    @Bind(R.id.vsp_third_imageview)
    ImageView thirdIv;
    @Bind(R.id.vsp_fourth_imageview)
    ImageView fourthIv;

    @Bind(R.id.vsp_bottom_container)
    LinearLayout bottomCt;

    @Bind({R.id.vsp_first_imageview, R.id.vsp_second_imageview, R.id.vsp_third_imageview, R.id.vsp_fourth_imageview})
    List<ImageView> imageViews;

    @Bind({R.id.vsp_first_margin, R.id.vsp_second_margin, R.id.vsp_third_margin})
    List<View> margins;

    /**
     * Photo URLs last shown, compared to skip repeated loads and passed to the image viewer on
     * click; null until setPhotos first runs.
     */
    private ArrayList<String> photos;

    public SharePhotoView(Context context) {
        super(context);
        initView();
    }

    public SharePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SharePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SharePhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates with this as the root so the layout's children attach to this LinearLayout, then
     * binds; the bound fields are null until this runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_share_photo, this);
        ButterKnife.bind(this);
    }

    public void setPhotos(final Share share) {
        final ArrayList<String> photos = share.getPhotos();
        // An equal list (same URLs in the same order) returns early, so a repeated call with the
        // same photos neither restarts loads nor resets the height.
        if (this.photos != null && this.photos.equals(photos)) return;

        this.photos = photos;
        int totalCount = 4;
        for (int i = 0; i < totalCount; i++) {
            final ImageView iv = imageViews.get(i);
            Object oldTarget = iv.getTag();
            // The tag holds the Target from the previous call; cancelling it keeps a late bitmap
            // for an old photo from landing in this view.
            if (oldTarget instanceof Target) Picasso.with(getContext()).cancelRequest((Target) oldTarget);
            if (photos.size() > i) {
                iv.setVisibility(VISIBLE);
                // The placeholder is set at once so the view does not keep showing a previous
                // photo while the new one loads.
                iv.setImageResource(R.mipmap.empty_photo);

                final int index = i;
                // The load is queued with post and runs on a later pass of the UI message loop,
                // after this method has returned and its visibility and height changes are
                // applied.
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A single photo resizes the view to the image's aspect ratio, capped in height
                            final Target target = new Target() {
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Only the single-photo case uses the bitmap here; with
                                    // several photos Picasso loads straight into the image view
                                    // and this target is not passed to it.
                                    if (photos.size() == 1) {
                                        int width = SharePhotoView.this.getWidth();
                                        // A width of 0 means this view has not been laid out yet,
                                        // so the sizing is posted again to read the width on a
                                        // later pass.
                                        if (width == 0) {
                                            iv.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewGroup.LayoutParams params = SharePhotoView.this.getLayoutParams();
                                                    int width = SharePhotoView.this.getWidth();
                                                    // Height is the width times the bitmap's
                                                    // height-to-width ratio, capped at 1.5555556: width
                                                    // 900 with a 1000x2000 bitmap gives ratio 2.0,
                                                    // capped, so height 1400; a 1200x800 bitmap gives
                                                    // 600.
                                                    params.height = (int) (width * Math.min((float) bitmap.getHeight() / bitmap.getWidth(), 1.5555556f));
                                                    SharePhotoView.this.setLayoutParams(params);
                                                    try {
                                                        // The bitmap is rescaled to the view's new size; a
                                                        // failure is only logged and leaves the placeholder
                                                        // showing.
                                                        iv.setImageBitmap(Utils.getResizedBitmap(bitmap, width, params.height));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            ViewGroup.LayoutParams params = SharePhotoView.this.getLayoutParams();
                                            params.height = (int) (width * Math.min((float) bitmap.getHeight() / bitmap.getWidth(), 1.5555556f));
                                            SharePhotoView.this.setLayoutParams(params);
                                            try {
                                                iv.setImageBitmap(Utils.getResizedBitmap(bitmap, width, params.height));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                public void onBitmapFailed(Drawable errorDrawable) {}

                                public void onPrepareLoad(Drawable placeHolderDrawable) {}
                            };
                            // Keeping the Target in the tag lets the next setPhotos cancel it and
                            // gives it a strong reference, since Picasso holds targets only
                            // weakly.
                            iv.setTag(target);

                            if (photos.size() == 1) {
                                // A nonzero shared notebook id or shared lingo comment id crops
                                // the single photo to a circle before the Target sizes it.
                                if (share.getSharedNotebookId() != 0 || share.getSharedLingoCommentId() != 0) {
                                    Picasso.with(getContext())
                                            .load(photos.get(index))
                                            .placeholder(R.mipmap.empty_photo)
                                            .transform(new CircleTransform())
                                            .into(target);
                                } else {
                                    Picasso.with(getContext())
                                            .load(photos.get(index))
                                            .placeholder(R.mipmap.empty_photo)
                                            .into(target);
                                }
                            } else {
                                // With two or more photos each image is scaled to fill its own
                                // view and cropped at the center.
                                Picasso.with(getContext())
                                        .load(photos.get(index))
                                        .placeholder(R.mipmap.empty_photo)
                                        .fit().centerCrop().into(iv);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Image i, for i of 1 or more, shows or hides the spacer before it at margins
                // index i - 1, so spacers appear only between visible images.
                if (i > 0) {
                    View margin = margins.get(i - 1);
                    margin.setVisibility(VISIBLE);
                }
            } else {
                iv.setVisibility(GONE);
                if (i > 0) {
                    View margin = margins.get(i - 1);
                    margin.setVisibility(GONE);
                }
            }
        }

        // The third image is hidden whenever there are fewer than three photos, and the bottom
        // container is hidden in that case too.
        if (imageViews.get(2).getVisibility() == GONE) bottomCt.setVisibility(GONE);
        else bottomCt.setVisibility(VISIBLE);

        // The fixed maximum height is set on every call; for a single photo the Target later
        // replaces it once the bitmap arrives, because the load runs on a later pass.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.image_max_height);
        setLayoutParams(params);
    }

    @OnClick({R.id.vsp_first_imageview, R.id.vsp_second_imageview, R.id.vsp_third_imageview, R.id.vsp_fourth_imageview})
    void onImageClick(View v) {
        // Maps the tapped view's id to its photo position; the first image view and any other id
        // fall through to 0.
        int index = 0;
        if (v.getId() == R.id.vsp_second_imageview) {
            index = 1;
        } else if (v.getId() == R.id.vsp_third_imageview) {
            index = 2;
        } else if (v.getId() == R.id.vsp_fourth_imageview) {
            index = 3;
        }

        Context context = this.getContext();
        // When the context is a ShareDetailActivity, that activity's disappearingForPhoto flag is
        // set before the viewer opens.
        if (context instanceof ShareDetailActivity) {
            ((ShareDetailActivity) context).disappearingForPhoto = true;
        }

        // The viewer gets the full photo list and the tapped position, so it can open at that
        // photo.
        Intent intent = new Intent(context, ShowImagesActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("index", index);
        getContext().startActivity(intent);
    }

    /**
     * Passes the flag on to the four image views as well, because they have their own click
     * listeners and would otherwise still open the viewer.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        firstIv.setClickable(clickable);
        secondIv.setClickable(clickable);
        thirdIv.setClickable(clickable);
        fourthIv.setClickable(clickable);
    }
}
