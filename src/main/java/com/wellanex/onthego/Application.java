/*
 * Sets up process-wide state when the app process starts: crash reporting, the Facebook SDK,
 * static context holders for helper classes, a call-state listener that passes ringing events to
 * registered callbacks, and a location listener that keeps the latest accurate fix. It also holds
 * a lazily built video caching proxy, fetches app constants over HTTP into Build and UserPref, and
 * refreshes the cached class lists when they are stale. A timer pair marks the app as backgrounded
 * when no activity resumes within two seconds. onCreate must run before the static accessors and
 * callback methods, and setActivityStarted gates the delayed alarm and class loading.
 */
package com.wellanex.onthego;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellanex.onthego.main.ShareListFragment;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Notice;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.VideoSizePref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.video.AlarmReceiver;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Application extends MultiDexApplication {
    /**
     * If stopActivityTransitionTimer is not called within this many milliseconds after
     * startActivityTransitionTimer, the app counts as being in the background.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Set to true by the timer task and cleared 500 ms after stopActivityTransitionTimer, so a
     * resuming activity can still read true for that short window.
     */
    public boolean wasInBackground;

    private TelephonyManager telephonyManager;
    private IncomingPhoneStateListener phoneStateListener;

    private LocationListener locationListener;
    private LocationManager locationManager;

    private ApplicationLocationListener applicationLocationListener;

    /**
     * Holds the latest fix that passed the accuracy filter or the value given to setLastLocation;
     * null until either happens.
     */
    private Location lastLocation;

    /**
     * Built on the first getProxy call and reused for the life of the process.
     */
    private HttpProxyCacheServer proxy;

    ///  IncomingCallback
    public interface IncomingCallback {
        void callIncoming();
    }

    /**
     * Created in onCreate, so addCallback and removeCallback need onCreate to have run first;
     * callbacks fire in the order they were added, and one added twice is called twice.
     */
    public static ArrayList<IncomingCallback> callbacks;

    private class IncomingPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("MyPhoneListener", state + "   incoming no:" + incomingNumber);
            // Only the ringing state is passed on; idle and off-hook changes are only logged.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                for (IncomingCallback callback : callbacks) {
                    callback.callIncoming();
                }
            }
        }
    }

    /// location listener
    public interface ApplicationLocationListener {
        void onLocationLoaded(Location location);
    }

    private class LocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Fixes with no accuracy estimate, or with a radius of 450 m or more, are dropped, so
            // lastLocation never holds a coarser fix from this listener.
            if (location != null && location.hasAccuracy() && location.getAccuracy() < 450) {

                lastLocation = location;

                if (applicationLocationListener != null) {
                    applicationLocationListener.onLocationLoaded(location);
                }

                // A fix under 100 m ends updates from both providers; for example, a 300 m fix is
                // stored and reported but updates go on, while a 60 m fix is stored, reported and
                // stops them.
                if (location.getAccuracy() < 100)
                    locationManager.removeUpdates(locationListener);
            }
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

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started before the remaining setup, so failures in the later steps
        // are reported.
        Fabric.with(this, new Crashlytics());
        // The static reference is set once; getContext and the no-argument getProxy both read it.
        if (context == null) {
            context = this;
        }

        // heart beat
        sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));


        // facebook
        FacebookSdk.sdkInitialize(this);

        // Hands this application instance to helpers that keep it in static fields.
        VideoSizePref.getInstance().setContext(this);
        OTGJsonHttpResponseHandler.setContext(this);
        TypefaceSpan.setContext(this);
        Build.context = this;
        Utils.context = this;

        // The list has to exist before the phone listener is registered, because a ringing event
        // iterates over it.
        callbacks = new ArrayList<>();
        phoneStateListener = new IncomingPhoneStateListener();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationListener();
        // Requests updates only when the permission check passes; otherwise no location arrives
        // until startLocationUpdate is called again.
        startLocationUpdate();

        new UserPref(this);

        // The delayed task holds the application only through a weak reference.
        final WeakReference<Application> wr = new WeakReference<>(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after startup and does nothing unless an activity has already
                // called setActivityStarted(true).
                if (wr.get().activityStarted) {
                    Intent myIntent = new Intent(wr.get(), AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(wr.get(), 0, myIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) wr.get().getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        try {
                            // Cancelling the matching PendingIntent first replaces any earlier
                            // schedule, so repeated launches keep one daily alarm; the first
                            // trigger is now.
                            alarmManager.cancel(pendingIntent);
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Passing false reloads classes only when the cache is missing or stale.
                    loadConstants(false);
                }
            }
        }, 1000);
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed before the base context is attached, so classes in the secondary
        // dex files can be loaded.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Forces a class reload whatever the cache age, as long as an activity has started.
     */
    public void loadConstants() {
        loadConstants(true);
    }

    /**
     * Always starts the constants request, whose handler fills Build, the notice and UserPref,
     * then reloads classes when an activity has started and either the cache is stale or
     * isAppUpdate is true. For example, a cache from seven hours ago gives 25,200,000 ms, which is
     * over the limit, so the classes reload.
     */
    public void loadConstants(boolean isAppUpdate) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://api.example:5000/v1.2/get_app_constants", new ConstantsHttpResponseHandler());

        final UserPref pref = new UserPref(this);
        boolean shouldUpdateClasses = false;
        Date last_class_cached_time = pref.getClassCachedTime();
        if (last_class_cached_time == null) {
            shouldUpdateClasses = true;
        } else if (new Date().getTime() - last_class_cached_time.getTime() > 21600000) { // 6 hours
            shouldUpdateClasses = true;
        }

        if (activityStarted && (shouldUpdateClasses || isAppUpdate)) {
            OTGClass.loadClasses(this, new OTGClass.ClassesLoaded() {
                @Override
                public void onLoaded(ArrayList<OTGClass> class0List, ArrayList<OTGClass> class1List, ArrayList<OTGClass> class2List, ArrayList<OTGClass> classFavoriteList, boolean isFail) {
                    // On failure the cache and its timestamp are left as they are, so the next
                    // call tries again; only the first two lists are stored, and class2List and
                    // the favorites are not.
                    if (!isFail) {
                        ArrayList<OTGClass> classesInCache = new ArrayList<>();
                        if (class0List != null)
                            classesInCache.addAll(class0List);
                        if (class1List != null)
                            classesInCache.addAll(class1List);
                        new ClassCacheManager(Application.this).storeAllClasses(classesInCache);
                        // The timestamp is written only after storing, so the six-hour window
                        // counts from the last successful refresh.
                        pref.setClassCachedTime(new Date());
                    }
                }
            });
        }
    }

    /**
     * Each call builds a new Timer and task and replaces the fields; if
     * stopActivityTransitionTimer does not follow within 2000 ms, wasInBackground becomes true.
     */
    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            // Runs on the Timer's own background thread, not the main thread.
            public void run() {
                Application.this.wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancelling the task keeps the flag from being set if the app returns within two seconds; the
     * flag is then cleared after 500 ms.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wasInBackground = false;
            }
        }, 500);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdate() {
        if (Utils.isPermissionsGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            try {
                // Requests updates at least 100 ms and 100 m apart; each provider has its own try
                // block, so a failure for GPS still lets network updates start.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 100, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Updates end after 200 seconds at the latest, even if no fix under 100 m arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLocationUpdate();
                }
            }, 200000);
        }
    }

    public void stopLocationUpdate() {
        locationManager.removeUpdates(locationListener);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Stores a location supplied from outside and notifies the listener as a live fix would, but
     * without the accuracy filter.
     */
    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
        if (applicationLocationListener != null) {
            applicationLocationListener.onLocationLoaded(lastLocation);
        }
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops notifications.
     */
    public void setApplicationLocationListener(ApplicationLocationListener applicationLocationListener) {
        this.applicationLocationListener = applicationLocationListener;
    }

    public void resetGlassIcon() {
    }

    private static Application context;

    public static Application getContext() {
        return context;
    }

    /**
     * Gets the instance of the caching proxy server.
     *
     * @return the proxy
     */
    public static HttpProxyCacheServer getProxy() {
        return getProxy(context);
    }

    /**
     * Uses the application context of whatever Context it is given, so any context from this app
     * leads to the same shared proxy.
     */
    public static HttpProxyCacheServer getProxy(final Context context) {
        Application app = (Application) context.getApplicationContext();

        if (app.proxy == null) {
            app.proxy = app.newProxy();
        }

        return app.proxy;
    }

    /**
     * Creates the new HTTP proxy.
     *
     * @return the HTTP proxy.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(512 * 1024 * 1024) // 512 megabytes max
                .build();
    }


    public interface OnConstantsLoadedListener {
        void onLoaded();
    }

    /**
     * Works one time only: the handler clears it after a successful load.
     */
    private OnConstantsLoadedListener listener;

    public void setListener(OnConstantsLoadedListener l) {
        listener = l;
    }

    private class ConstantsHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);
            // Both parts of the result code must match; otherwise the whole response is ignored
            // and the listener is not called.
            if (result[0].equals("21") && result[1].equals("00")) {

                JSONObject buildUser = JsonUtils.getJsonObject(response, "build_user");
                Build.setUserName(JsonUtils.getJSONString(buildUser, "name"));
                Build.setProfileUrl(JsonUtils.getJSONString(buildUser, "profile_image_dir"));
                Build.setEndString(JsonUtils.getJSONString(buildUser, "end_string"));

                // A response without a notice clears any notice set by an earlier load.
                if (JsonUtils.getJsonObject(response, "notice") == null) {
                    ShareListFragment.setNotice(null);
                } else {
                    ShareListFragment.setNotice(new Notice(JsonUtils.getJsonObject(response, "notice")));
                }

                UserPref pref = new UserPref(Application.this);
                pref.setAcceptableThemes(JsonUtils.getJSONArray(response, "theme"));
                pref.setLanguages(JsonUtils.getJSONArray(response, "languages"));
                pref.setExpressionUsers(JsonUtils.getJSONArray(response, "expression_users"));
                pref.setValidateFunction(JsonUtils.getJSONString(response, "validate_function"));
                pref.setValidateRules(JsonUtils.getJSONArray(response, "validate_rules").toString());

                // Called once and then cleared, so a later load will not call it unless it is set
                // again.
                if (listener != null) {
                    listener.onLoaded();
                }
                listener = null;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            // Failures are only logged; the listener stays set and fires on the next successful
            // load.
            t.printStackTrace();
        }
    }

    public static void addCallback(IncomingCallback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(IncomingCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Stays false until an activity reports that it has started; it gates both the daily alarm and
     * the class reload.
     */
    private boolean activityStarted = false;

    public void setActivityStarted(boolean started) {
        activityStarted = started;
    }
}
