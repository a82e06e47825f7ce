/*
 * Shows only panoramas from the device's media. A background thread reads images and videos from
 * MediaStore newest first, keeps those whose width-to-height ratio lies between 2 and 2.1, and
 * hands the list to the inherited refill. A main-thread Handler, created anew in each onStart,
 * reacts to numbered messages. It shows progress, builds or refreshes the grid adapter, preselects
 * the first item, or shows the permission helper. The grid adapter adds a video badge over cells
 * whose PanoImage is flagged as a video.
 */
package com.wellanex.onthego.share.create;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CustomImageSelectAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelectPanoActivity extends ImageSelectActivity {
    /**
     * Column order matters because the loader reads the id, display name, file path and media type
     * by their positions 0, 1, 2 and 4.
     */
    protected final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE
    };

    @Override
    public void onStart() {
        super.onStart();

        // A Handler built with no looper argument binds to the thread that runs onStart, so
        // handleMessage can touch views while the loader runs on its own thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2001: // loading started
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case 2002: // loading completed
                        // The first completion creates the adapter over the inherited images list
                        // and reveals the grid. Later completions only refresh it and take the
                        // selected count from arg1, closing the action mode once nothing is
                        // selected.
                        if (adapter == null) {
                            adapter = new PanoImageSelectAdapter(getApplicationContext(), images);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);

                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                countSelected = msg.arg1;
                                actionMode.setTitle(countSelected + " " + getString(R.string.selected));
                                if (countSelected == 0)
                                    actionMode.finish();
                            }
                        }

                        // Preselects the first item once and starts an action mode if none is
                        // open. The flag is cleared afterwards even when the list was empty, so
                        // later reloads do not select again.
                        if (shouldSelectFirst && images.size() > 0) {
                            if (actionMode == null)
                                actionMode = startActionMode(callback);
                            toggleSelection(0);
                            actionMode.setTitle(countSelected + " " + getString(R.string.selected));
                            if (countSelected == 0)
                                actionMode.finish();
                        }
                        shouldSelectFirst = false;
                        break;
                    case 2003: // permission granted
                        hidePermissionHelperUI();
                        loadImages();
                        break;
                    case 2004: // permission denied
                        showPermissionHelperUI();
                        progressBar.setVisibility(View.INVISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    public class PanoImage extends Image {
        /**
         * Set only for video entries; the grid shows the video indicator when it is true.
         */
        public boolean isVideo = false;

        public PanoImage(long id, String name, String path, boolean isSelected) {
            super(id, name, path, isSelected);
        }
    }

    class PanoImageSelectAdapter extends CustomImageSelectAdapter {
        public PanoImageSelectAdapter(Context c, ArrayList<Image> images) {
            super(c, images);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SelectPanoActivity.ViewHolder holder;
            // A new cell is inflated once and then reused through its tag. The layout root must be
            // a FrameLayout, because the video cover is added to it as a child and the checkmark
            // is set as its foreground.
            if (convertView == null) {

                holder = new SelectPanoActivity.ViewHolder();
                convertView = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_image_select);
                holder.view = convertView.findViewById(R.id.view_alpha);

                RelativeLayout videoCover = new RelativeLayout(context);
                ImageView indicator = new ImageView(context);
                indicator.setImageResource(R.mipmap.ic_video_indicator);
                // The indicator is 17 by 11 dp and pinned to the bottom-right corner with a 15 dp
                // inset; the cover spans the whole cell, so the indicator sits over the thumbnail.
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(Utils.dpToPx2(context, 17), Utils.dpToPx2(context, 11));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, Utils.dpToPx2(context, 15), Utils.dpToPx2(context, 15));
                videoCover.addView(indicator, lp);
                FrameLayout.LayoutParams lp1 =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ((FrameLayout) convertView).addView(videoCover, lp1);
                holder.videoCover = videoCover;
                holder.videoIndicator = indicator;

                convertView.setTag(holder);
            } else {
                holder = (SelectPanoActivity.ViewHolder) convertView.getTag();
            }
            // Every bind resizes the thumbnail, the dim layer and the cover to the inherited
            // square size, so a reused cell always matches the current size.
            holder.imageView.getLayoutParams().width = size;
            holder.imageView.getLayoutParams().height = size;
            holder.view.getLayoutParams().width = size;
            holder.view.getLayoutParams().height = size;
            holder.videoCover.getLayoutParams().width = size;
            holder.videoCover.getLayoutParams().height = size;

            // Selected cells get a half-transparent dim layer and a checkmark foreground;
            // unselected cells clear both so a reused cell loses its old state.
            if (arrayList.get(position).isSelected) {
                holder.view.setAlpha(0.5f);
                ((FrameLayout) convertView).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
            } else {
                holder.view.setAlpha(0);
                ((FrameLayout) convertView).setForeground(null);
            }
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.image_placeholder);

            // Glide loads the file path and shows the placeholder until the image is ready.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(arrayList.get(position).path)
                    .into(holder.imageView);

            // List entries must be PanoImage instances, as ImageLoaderRunnable creates them; any
            // other Image fails this cast.
            if (((PanoImage) arrayList.get(position)).isVideo) {
                holder.videoIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.videoIndicator.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView imageView;
        public View view;
        public RelativeLayout videoCover;
        public ImageView videoIndicator;
    }

    @Override
    protected void loadImages() {
        // abortLoading runs before a new loader thread is started and stored in the inherited
        // thread field.
        abortLoading();
        ImageLoaderRunnable imageLoaderRunnable = new ImageLoaderRunnable();
        thread = new Thread(imageLoaderRunnable);
        thread.start();
    }

    class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The loading-started message is sent only for the first load, so a reload keeps the
            // existing grid visible.
            if (adapter == null) {
                Message m = handler.obtainMessage();
                m.what = 2001;
                m.sendToTarget();
            }

            // Interrupts are checked here and on every row, so an aborted scan stops without
            // calling refill.
            if (Thread.interrupted()) {
                return;
            }
            final ArrayList<Image> temp = new ArrayList<>();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            // Rows are sorted by DATE_ADDED in ascending order, so walking backwards from the last
            // row lists the newest media first.
            Cursor cursor = getContentResolver().query(
                    contentUri,
                    projection,
                    selection,
                    null,
                    MediaStore.Images.Media.DATE_ADDED);
            if (cursor.moveToLast()) {
                // One retriever is reused for every video and released on interrupt or after the
                // loop; an empty cursor means it is never created.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                do {
                    if (Thread.interrupted()) {
                        releaseRetriever(mediaMetadataRetriever);
                        cursor.close();
                        return;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    boolean isSelected = false;

                    int type = cursor.getInt(cursor.getColumnIndex(projection[4]));
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        // Only keep equirectangular panoramas (about 2:1)
                        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                            ExifInterface exifInterface = null;
                            try {
                                exifInterface = new ExifInterface(path);
                                // Missing EXIF size tags default to 1, which gives a ratio of 1,
                                // so the image is dropped. A 6000 by 3000 image gives 2.0 and is
                                // kept; 4000 by 3000 gives about 1.33 and is not. Files that
                                // cannot be read are logged and skipped.
                                int w = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,
                                        1);
                                int h = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
                                        1);

                                float ratio = (float)w / (float)h;
                                if (ratio >= 2f && ratio <= 2.1f) {
                                    temp.add(new PanoImage(id, name, path, isSelected));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                            try {
                                mediaMetadataRetriever.setDataSource(path);
                                // The ratio comes from a decoded frame. If no frame is returned,
                                // the null bitmap throws inside the try and the video is skipped.
                                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();

                                float ratio = (float)w / (float)h;
                                if (ratio >= 2f && ratio <= 2.1f) {
                                    PanoImage vimage = new PanoImage(id, name, path, isSelected);
                                    vimage.isVideo = true;
                                    temp.add(vimage);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } while (cursor.moveToPrevious());
                releaseRetriever(mediaMetadataRetriever);
            }
            cursor.close();
            refill(temp);
            // Clears any interrupt that arrived after the last check, so the thread's flag is
            // unset when the run ends.
            Thread.interrupted();
        }
    }

    /**
     * Release errors are logged instead of thrown, so both the interrupted and the finished scan
     * still go on to close the cursor.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling the superclass, so no inherited options menu is inflated
        // here.
        return true;
    }
}
