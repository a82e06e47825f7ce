// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps). The only served
// play-services-maps (17.0.0) is built on androidx, which this app (android.support 28) cannot
// use. No map is drawn (a renderer); this map keeps the camera state: moveCamera sets it, a drag on
// the SupportMapFragment's view pans it (Web Mercator), and each change is reported to the camera
// move listener on the main thread, as the real map reports camera changes after they happen.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Width in dp of the whole world at zoom 0 (one map tile). */
    private static final double WORLD_DP_AT_ZOOM_0 = 256.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraMoveListener onCameraMoveListener;

    GoogleMap() {
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /**
     * Pans the camera as a finger drag of (dxPx, dyPx) pixels does: the map follows the finger, so
     * the camera target moves the other way.
     */
    void panByPixels(float dxPx, float dyPx, float density) {
        double worldPx = WORLD_DP_AT_ZOOM_0 * Math.pow(2, cameraPosition.zoom) * density;
        LatLng t = cameraPosition.target;
        double x = (t.longitude + 180.0) / 360.0 - dxPx / worldPx;
        double sin = Math.sin(Math.toRadians(t.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) - dyPx / worldPx;
        y = Math.max(0.0, Math.min(1.0, y));
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        double lng = x * 360.0 - 180.0;
        setCamera(new CameraPosition(new LatLng(lat, lng), cameraPosition.zoom));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void setCamera(CameraPosition position) {
        cameraPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraMoveListener listener = onCameraMoveListener;
                if (listener != null) {
                    listener.onCameraMove();
                }
            }
        });
    }
}
