/*
 * Turns rotation-vector sensor readings into a heading in degrees for a listener. start registers
 * for updates at UI rate and stop unregisters. In between, onSensorChanged derives each heading
 * and reports it only when it moves at least mFilter degrees from the last one reported.
 */
package com.wellanex.onthego.glass.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeadingUtil implements SensorEventListener {

    private Context context;
    private OnHeadingChanged callback;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private double mAzimuth = 0.0;
    private double newAzimuth = 0.0;

    /**
     * Minimum change in degrees, measured against mAzimuth, that counts as a new heading.
     */
    private float mFilter = 0.5f;
    private float[] orientation = new float[3];
    private float[] rMat = new float[9];

    public HeadingUtil(Context c, OnHeadingChanged callback) {
        this.context = c.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        // The manager and sensor are fetched once and reused on later starts, so stop needs a
        // prior start.
        if (mSensorManager == null) mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensor == null) mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        if (e.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // calculate the rotation matrix
            SensorManager.getRotationMatrixFromVector(rMat, e.values);
            // azimuth (orientation[0]) minus roll (orientation[2]), in degrees within [0, 360)
            newAzimuth = (Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0]) + 360) % 360 - Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[2]) + 360;
            // Example: azimuth -30 gives (-30 + 360) % 360 = 330, and roll 10 gives 330 - 10 + 360
            // = 680, which this step brings to 320.
            newAzimuth = newAzimuth % 360;

            if (Math.abs(mAzimuth - newAzimuth) < mFilter) {
                return;
            }

            callback.onHeadingChange(newAzimuth);
            mAzimuth = newAzimuth;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }

    public interface OnHeadingChanged {
        void onHeadingChange(double newAzimuth);
    }
}
