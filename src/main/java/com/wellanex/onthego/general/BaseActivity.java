/*
 * Base class for the app's activities: it keeps the screen on, tracks whether the activity is
 * started, clears the launcher badge, runs an activity transition timer on the Application across
 * pause and resume, and offers status bar colour helpers. It also owns a network error banner that
 * is added straight to the WindowManager just below the action bar, not to the layout.
 * showNetworkError and hideNetworkError check the started state and the isViewAdded flag before
 * acting, and onDestroy removes the banner so it does not outlive the activity.
 */
package com.wellanex.onthego.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.object_cache.ShareUploadCache;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BaseActivity extends AppCompatActivity {

    private View mNetworkErrorView;
    private WindowManager windowManager;
    /**
     * Set as soon as a show is scheduled, before the delayed reachability check runs, so repeated
     * calls queue no further checks. It is cleared on removal or when the check answers with what
     * 1.
     */
    private boolean isViewAdded;
    private WindowManager.LayoutParams params;
    /**
     * True between onStart and onStop; both banner methods do nothing outside that span.
     */
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because it is attached through the WindowManager, not the
        // content view.
        mNetworkErrorView = getLayoutInflater().inflate(R.layout.view_network_alert, null);
        mNetworkErrorView.findViewById(R.id.vna_cancel_network_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNetworkError();
            }
        });
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The attached-dialog type with FLAG_NOT_FOCUSABLE floats the banner over this activity
        // without taking input focus from it.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme defines actionBarSize, y becomes that size in pixels, which places the
        // banner just under the bar; otherwise y stays 0 until onPrepareOptionsMenu fills it.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        params.y = actionBarHeight;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        isViewAdded = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(params.y == 0) {
            // Action bar size was not resolved from the theme; use the actual bar height
            params.y = getSupportActionBar().getHeight();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void showNetworkError() {
        // Example: a second call while the first check is pending sees isViewAdded true and
        // returns without scheduling anything.
        if(windowManager != null && !isViewAdded && active && !this.isFinishing()) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show after 100ms, only if the network check fails
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler built inside runOnUiThread runs the 100 ms delay on
                                // the main thread. The banner is added only by the runnable that
                                // ReachabilityHandler runs for a message other than 1.
                                Utils.isNetworkAvailable(new ReachabilityHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            windowManager.addView(mNetworkErrorView, params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // A what of 1 clears isViewAdded so a later
                                        // showNetworkError can try again; super then ignores that
                                        // message, so nothing is added.
                                        if (msg.what == 1) {
                                            isViewAdded = false;
                                        }
                                        super.handleMessage(msg);
                                    }
                                }, 2000);
                            }
                        }, 100);
                    }
                });

                isViewAdded = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideNetworkError() {
        // Acts only after a show has been scheduled. Any failure of removeView is caught and
        // leaves isViewAdded as it was.
        if(windowManager != null && isViewAdded && active && !this.isFinishing()) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Remove after 100ms
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    windowManager.removeView(mNetworkErrorView);
                                    isViewAdded = false;
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View getNetworkErrorView() {
        return mNetworkErrorView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming any of these activities clears the launcher icon badge and the stored badge
        // count together, keeping the two in step.
        ShortcutBadger.removeCount(getApplicationContext());
        UserPref pref = new UserPref(this);
        pref.setBadgeCount(0);

        //Start Upload if there is cache
        Application application = (Application) getApplication();
        // A cached share is re-uploaded only on return from the background, only by TabActivity,
        // and only if no upload of that cache is already running.
        if (application.wasInBackground) {
            if (this instanceof TabActivity) {
                ShareUploadCache uploadCache = new ShareUploadCache(this);
                if (uploadCache.isCacheExists()) {
                    if (!uploadCache.isCacheUploading()) {
                        uploadCache.reuploadShare();
                    }
                }
            }
        }
        // The timer started in onPause is stopped by whichever activity of this class resumes
        // next, so moving between these activities stops it again.
        application.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Application application = (Application) getApplication();
        application.startActivityTransitionTimer();
    }

    @Override
    protected void onStart(){
        active = true;
        super.onStart();
    }

    @Override
    protected void onStop(){
        active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // removeViewImmediate detaches the banner synchronously, so it is gone before the
        // activity's window is torn down; errors are printed and ignored.
        if (windowManager != null && isViewAdded) {
            try {
                windowManager.removeViewImmediate(mNetworkErrorView);
                isViewAdded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideNetworkError();
        super.onDestroy();
    }

    protected void setStatusBarColorWhite() {
        // setStatusBarColor exists from Lollipop on, and it only takes effect while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces every system UI visibility flag with the light status bar flag
                // alone, giving dark icons on the white bar. The black and blue variants instead
                // clear only that one bit and keep the other flags.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(Color.WHITE);
        }
    }
    protected void setStatusBarColorBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //from Android 6, set the status bar icon color
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // Clearing just the light flag gives light icons on the dark bar and keeps the
                // other visibility flags.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
            window.setStatusBarColor(Color.BLACK);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        }
    }
    protected void setStatusBarColorBlue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //from Android 6, clear the light status bar icon flag
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
            window.setStatusBarColor(Color.parseColor("#FF06A6E4"));
        }
    }
    protected void setStatusBarColorBlueWithActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reuses setStatusBarColorBlue and then gives the action bar its own fixed colour.
            // Because of the outer version check, neither bar changes below Lollipop.
            setStatusBarColorBlue();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setBackgroundDrawable(new ColorDrawable(0xFF06ACEE));
            }
        }
    }

    /**
     * The message code decides the outcome: what 1 is ignored, and any other value runs onError if
     * one was given.
     */
    public static class ReachabilityHandler extends Handler {
        private Runnable onError;
        public ReachabilityHandler(Runnable onError) {
            this.onError = onError;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:break;
                default : if(onError != null) onError.run(); break;
            }
        }
    }

}
