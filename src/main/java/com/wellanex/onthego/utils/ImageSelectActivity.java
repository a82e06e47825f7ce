/*
 * Lets the user pick gallery images and hands them back to the caller. Each onStart builds a
 * main-thread handler, registers a MediaStore observer and checks the read permission; a grant
 * reaches the handler, which calls loadImages, and a background thread reads the rows into a fresh
 * list that refill merges into images on the UI thread. The adapter wraps that same images list,
 * so the list is refilled in place rather than replaced. Taps flip Image.isSelected and adjust
 * countSelected under an action mode whose Done item returns the selection. The handler must exist
 * before any sendMessage, so messages sent before the first onStart are dropped.
 */
package com.wellanex.onthego.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.ui.CustomImageSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Gallery picker. Shows the device's images (MediaStore, newest first) in a grid; the user selects
 * up to the int extra "limit" (default: the picker library's static Constants.limit), and Done
 * returns RESULT_OK with a ParcelableArrayList of Image under "images". share/create/
 * SelectPanoActivity extends it: it swaps the handler in onStart and overrides loadImages. Handler
 * messages: 2001 loading started, 2002 loading done (arg1 = selected count), 2003 permission
 * granted, 2004 permission denied.
 */
public class ImageSelectActivity extends BaseActivity {

    protected static final int FETCH_STARTED = 2001;
    protected static final int FETCH_COMPLETED = 2002;
    protected static final int PERMISSION_GRANTED = 2003;
    protected static final int PERMISSION_DENIED = 2004;

    /**
     * Checked in onRequestPermissionsResult so that results of other permission requests are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    private static final int MENU_DONE = 1;

    /**
     * Column order matters: the loader reads the id, name and path by index 0, 1 and 2 of this
     * array.
     */
    private final String[] projection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    protected ArrayList<Image> images;
    protected CustomImageSelectAdapter adapter;
    protected GridView gridView;
    protected ProgressBar progressBar;
    protected TextView errorDisplay;
    protected Button grantPermissionBt;

    protected ActionMode actionMode;
    protected int countSelected;
    protected int limit;
    /** The newest image is preselected once, when the first load of this request completes. */
    protected boolean shouldSelectFirst;

    /**
     * Replaced on every onStart and bound to the thread that creates it, the main thread here;
     * sendMessage, refill and the observer all go through it.
     */
    protected Handler handler;
    /**
     * The current loader thread, if any; abortLoading stops it before a new one starts.
     */
    protected Thread thread;
    private ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        setTitle("Photos");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.limit);
        // A limit below 1 is raised to 1, so an extra of 0 or -2 allows a single image.
        if (limit < 1) limit = 1;
        shouldSelectFirst = true;

        errorDisplay = (TextView) findViewById(R.id.ais_error_textview);
        grantPermissionBt = (Button) findViewById(R.id.ais_grant_permission_button);
        grantPermissionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.ais_progress_bar);
        gridView = (GridView) findViewById(R.id.ais_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mode is started before the toggle because creating it resets countSelected
                // to 0, which would otherwise wipe the count of this tap.
                if (actionMode == null) {
                    actionMode = startActionMode(callback);
                }
                toggleSelection(position);
                if (actionMode != null) {
                    actionMode.setTitle(countSelected + " " + getString(R.string.selected));
                    // Deselecting the last image leaves the count at 0 and closes the selection
                    // bar.
                    if (countSelected == 0) {
                        actionMode.finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case FETCH_COMPLETED:
                        // Only the first completed load creates the adapter and reveals the grid;
                        // later loads arrive through refill and just redraw.
                        if (adapter == null) {
                            adapter = new CustomImageSelectAdapter(getApplicationContext(), images);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                // arg1 is the number of earlier selections refill found again, so
                                // images gone from the device drop out of the count: 3 selected
                                // with one deleted gives 2.
                                countSelected = msg.arg1;
                                actionMode.setTitle(countSelected + " " + getString(R.string.selected));
                                if (countSelected == 0)
                                    actionMode.finish();
                            }
                        }
                        // On the first load of this activity instance the newest image, at index
                        // 0, is selected, starting the action mode if needed.
                        if (shouldSelectFirst && images.size() > 0) {
                            if (actionMode == null)
                                actionMode = startActionMode(callback);
                            toggleSelection(0);
                            if (actionMode != null) {
                                actionMode.setTitle(countSelected + " " + getString(R.string.selected));
                                if (countSelected == 0)
                                    actionMode.finish();
                            }
                        }
                        // Cleared even when the list was empty, so an empty first load never leads
                        // to a later preselection.
                        shouldSelectFirst = false;
                        break;
                    case PERMISSION_GRANTED:
                        hidePermissionHelperUI();
                        loadImages();
                        break;
                    case PERMISSION_DENIED:
                        showPermissionHelperUI();
                        progressBar.setVisibility(View.INVISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Images added or removed while the picker is open are picked up by a reload.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);

        // Runs on every start, so coming back to the picker with the permission granted reloads
        // the list.
        checkPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loader, then drops queued messages and posted refills so nothing updates the
        // views while the activity is stopped.
        abortLoading();
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        images = null;
        gridView.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    protected void orientationBasedUI(int orientation) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Portrait uses 3 columns and landscape 5; the cell size is the screen width divided by
        // the columns, e.g. 1080 px / 3 = 360 px per cell.
        int columns = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
        int size = metrics.widthPixels / columns;
        if (adapter != null) {
            adapter.setLayoutParams(size);
        }
        gridView.setNumColumns(columns);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drives the selection bar: creating it adds Done and zeroes countSelected, and closing it by
     * any route clears the selection.
     */
    protected ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, "Done")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMode = mode;
            countSelected = 0;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports the menu as unchanged; Done is added once, in
            // onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MENU_DONE) {
                sendIntent();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Marks are cleared only when something is selected; setting actionMode to null lets
            // the next tap start a new mode.
            if (countSelected > 0) {
                deselectAll();
            }
            actionMode = null;
        }
    };

    protected void toggleSelection(int position) {
        // Out-of-range positions and a missing list are ignored.
        if (images == null || position < 0 || position >= images.size()) return;
        Image image = images.get(position);
        // The limit only blocks new selections; deselecting always works. With limit 3 and three
        // selected, tapping a fourth shows the message and changes nothing, while tapping a
        // selected one drops the count to 2.
        if (!image.isSelected && countSelected >= limit) {
            Toast.makeText(getApplicationContext(),
                    limit == 1 ? "You can select 1 image" : "You can select up to " + limit + " images",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        image.isSelected = !image.isSelected;
        if (image.isSelected) {
            countSelected++;
        } else {
            countSelected--;
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        if (images != null) {
            for (Image image : images) {
                image.isSelected = false;
            }
        }
        countSelected = 0;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private ArrayList<Image> getSelected() {
        ArrayList<Image> selectedImages = new ArrayList<>();
        if (images == null) return selectedImages;
        for (Image image : images) {
            if (image.isSelected) {
                selectedImages.add(image);
            }
        }
        return selectedImages;
    }

    private void sendIntent() {
        Intent intent = new Intent();
        // The result list is built before finish, while the images are still marked.
        intent.putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, getSelected());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void loadImages() {
        // Any running loader is stopped and waited for first, so at most one loader thread is
        // alive.
        abortLoading();
        thread = new Thread(new ImageLoaderRunnable());
        thread.start();
    }

    protected void abortLoading() {
        if (thread == null) return;
        if (thread.isAlive()) {
            thread.interrupt();
            try {
                // join blocks the caller until the loader notices the interrupt at its next row
                // check, or finishes.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Progress is shown only while there is no adapter, so reloads keep the current grid
            // on screen.
            if (adapter == null) {
                sendMessage(FETCH_STARTED, 0);
            }

            Cursor cursor = null;
            final ArrayList<Image> temp = new ArrayList<>();
            try {
                // Rows come sorted by DATE_ADDED ascending; reading from moveToLast back with
                // moveToPrevious puts the newest image at index 0.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED);
                if (cursor != null && cursor.moveToLast()) {
                    do {
                        // Checked once per row; an interrupted loader returns without calling
                        // refill, so its partial list is never delivered.
                        if (Thread.interrupted()) {
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                        // Rows with no file path, or whose file no longer exists, are skipped.
                        if (path == null || !new File(path).exists()) continue;
                        temp.add(new Image(id, name, path, false));
                    } while (cursor.moveToPrevious());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (cursor != null) cursor.close();
            }

            refill(temp);
        }
    }

    /**
     * Refills the list in place on the UI thread, so the adapter keeps pointing at the same list,
     * and reports the load with the count of images still selected.
     */
    protected void refill(final ArrayList<Image> temp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the selection of images that are still on the device across a reload.
                HashSet<Long> selectedIds = new HashSet<>();
                if (images != null) {
                    for (Image image : images) {
                        if (image.isSelected) {
                            selectedIds.add(image.id);
                        }
                    }
                }
                int count = 0;
                // The new Image objects start unselected; marking them by id carries the selection
                // over, e.g. ids 7 and 9 selected and 9 deleted gives a count of 1.
                for (Image image : temp) {
                    if (selectedIds.contains(image.id)) {
                        image.isSelected = true;
                        count++;
                    }
                }
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.clear();
                images.addAll(temp);

                // Sent from inside the posted runnable, so FETCH_COMPLETED is handled after images
                // already holds the new rows.
                sendMessage(FETCH_COMPLETED, count);
            }
        });
    }

    private void sendMessage(int what, int arg1) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    private String readPermission() {
        // From API 33 image access needs READ_MEDIA_IMAGES, given by its string name; older
        // versions use READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void checkPermission() {
        // A permission already held is reported through the handler like a granted request, so
        // both paths reach loadImages the same way.
        if (ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED) {
            sendMessage(PERMISSION_GRANTED, 0);
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{readPermission()}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        // An empty result array, as when the request is interrupted, counts as denied and shows
        // the grant button.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendMessage(PERMISSION_GRANTED, 0);
        } else {
            sendMessage(PERMISSION_DENIED, 0);
        }
    }

    protected void hidePermissionHelperUI() {
        errorDisplay.setVisibility(View.INVISIBLE);
        grantPermissionBt.setVisibility(View.INVISIBLE);
    }

    protected void showPermissionHelperUI() {
        errorDisplay.setVisibility(View.VISIBLE);
        grantPermissionBt.setVisibility(View.VISIBLE);
    }
}
