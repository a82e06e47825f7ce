// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps). The only served
// play-services-maps (17.0.0) extends the androidx Fragment, which this app (android.support 28)
// cannot use; this one extends android.support.v4.app.Fragment. Its view draws no map (a
// renderer): it is a plain surface whose drags pan the GoogleMap's camera. getMapAsync hands the
// map over on the main thread once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one GoogleMap for the fragment's whole life and holds getMapAsync callbacks until
 * onViewCreated, then posts each to the main looper. Its surface answers only a one-finger drag,
 * so the pinch and double-tap zooms and the flings of the real map do nothing here.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean viewReady;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        map.panByPixels(event.getX() - lastX, event.getY() - lastY,
                                v.getResources().getDisplayMetrics().density);
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    default:
                        return true;
                }
            }
        });
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (viewReady) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
