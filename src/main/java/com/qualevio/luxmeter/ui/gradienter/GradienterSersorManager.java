/*
 * Supplies device orientation to a SersorCallback and picks the sensor source by Android version.
 * Up to Android 9 it listens to the orientation sensor and forwards that sensor's values
 * reordered. Later versions combine magnetometer and accelerometer readings into a rotation matrix
 * and derive azimuth, pitch and roll from it. The owner calls initSersor after construction and
 * unregister when done; getValue relies on arrays that only the newer path allocates.
 */
package com.qualevio.luxmeter.ui.gradienter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class GradienterSersorManager {
    private Context context;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private SersorCallback sersorCallback;
    private float[] orientation;
    private float[] rotationMatrix;
    private float[] gravity;
    private float[] geomagnetic;
    private MySensorEventListener listener;
    private Sensor magneticSensor, accelerometerSensor;

    public GradienterSersorManager(Context context, SersorCallback sersorCallback) {
        this.context = context;
        this.sersorCallback = sersorCallback;
    }

    public void initSersor() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (sersorCallback != null) {
                        // Passes values[0] unchanged, the negated values[2] as y and values[1] as
                        // z.
                        sersorCallback.refreshData(event.values[0], -event.values[2], event.values[1]);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            orientation = new float[3];
            gravity = new float[3];
            rotationMatrix = new float[9];
            geomagnetic = new float[3];
            listener = new MySensorEventListener();
            magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(listener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    public void getValue() {
        // Until the first magnetometer event arrives, geomagnetic still holds its initial zeros.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, orientation);
        double azimuth = Math.toDegrees(orientation[0]);
        // Azimuth from getOrientation lies in -180..180 degrees; adding 360 to negative values
        // maps it to 0..360, so -90 becomes 270.
        if (azimuth < 0) {
            azimuth += 360;
        }
        double pitch = Math.toDegrees(orientation[1]);
        double roll = Math.toDegrees(orientation[2]);
        if (sersorCallback != null) {
            // The argument order is azimuth, roll, pitch, so the callback's y is roll and its z is
            // pitch.
            sersorCallback.refreshData((float) azimuth, (float) roll, (float) pitch);
        }
    }

    public void unregister() {
        // Only one of the two listeners is created, depending on the path taken in initSersor, so
        // each is checked before it is unregistered.
        if (mSensorManager != null) {
            if (mSensorEventListener != null)
                mSensorManager.unregisterListener(mSensorEventListener);
            if (listener != null)
                mSensorManager.unregisterListener(listener);
        }
    }

    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Magnetometer events only store their values. The orientation is recomputed on
                // accelerometer events, using the latest stored magnetometer values.
                geomagnetic = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
                getValue();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    public interface SersorCallback {
        void refreshData(float xValue, float yValue, float zValue);
    }
}
