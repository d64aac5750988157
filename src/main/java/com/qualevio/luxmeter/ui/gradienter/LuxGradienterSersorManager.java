/*
 * Turns device sensor readings into three-float callbacks to a SersorCallback. On API level P and
 * below it registers one listener on the orientation sensor and forwards that sensor's values
 * directly. On newer levels one listener serves both the magnetic and accelerometer sensors and
 * keeps their latest readings. Each accelerometer event then derives azimuth, pitch and roll in
 * degrees through a rotation matrix. initSersor must run before unregister has anything to remove.
 */
package com.qualevio.luxmeter.ui.gradienter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class LuxGradienterSersorManager {
    private Context context;
    private SensorManager mSensorManager;
    private float[] gravity;
    private float[] geomagnetic;
    private float[] values;
    private float[] rotationMatrix;
    private SensorEventListener mSensorEventListener;
    private MySensorEventListener listener;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;
    private SersorCallback sersorCallback;

    /**
     * Only stores its arguments; no sensor is touched until initSersor runs.
     */
    public LuxGradienterSersorManager(Context context, SersorCallback sersorCallback) {
        this.context = context;
        this.sersorCallback = sersorCallback;
    }


    public void initSersor() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent e) {
                    if (null != sersorCallback) {
                        // Passes values[0] as x, the negated values[2] as y and values[1] as z.
                        sersorCallback.refreshData(e.values[SensorManager.DATA_X], -e.values[SensorManager.DATA_Z], e.values[SensorManager.DATA_Y]);
                    }

                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {

                }
            };
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Buffers for the newer path: three-axis readings, orientation output in radians, and
            // a 3x3 rotation matrix stored row by row in nine floats.
            values = new float[3];
            gravity = new float[3];
            rotationMatrix = new float[9];
            geomagnetic = new float[3];
            listener = new MySensorEventListener();
            magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            // The same listener receives both sensors and tells them apart by sensor type.
            mSensorManager.registerListener(listener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Reached only from an accelerometer event, and it uses whatever magnetic reading was stored
     * last.
     */
    public void getValue() {
        //获取旋转矩阵
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        //获取手机的方向
        SensorManager.getOrientation(rotationMatrix, values);
        //手机方向，用z轴表示，传入的是角度，正北是0度
        double azimuth = Math.toDegrees(values[0]);
        //当tempValue<0时，实际方向
        if (azimuth < 0) {
            // Maps the -180..180 range onto 0..360, so -90 becomes 270.
            azimuth = 360 + azimuth;
        }

        double pitch = Math.toDegrees(values[1]);
        double roll = Math.toDegrees(values[2]);
        if (null != sersorCallback) {
            // The arguments go in the order azimuth, roll, pitch, so a caller that reads y and z
            // receives roll and pitch.
            sersorCallback.refreshData((float) azimuth, (float) roll, (float) pitch);
        }
    }

    /**
     * 注销监听
     */
    public void unregister() {
        // Does nothing if initSersor never ran. Only the listener created by the branch that did
        // run is non-null.
        if (mSensorManager != null) {
            if (mSensorEventListener != null)
                mSensorManager.unregisterListener(mSensorEventListener);
            if (listener != null)
                mSensorManager.unregisterListener(listener);
        }
    }


    /**
     * What the three floats mean depends on which branch initSersor took.
     */
    public interface SersorCallback {
        void refreshData(float x, float y, float z);
    }

    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Magnetic events only update the stored reading, while accelerometer events also
                // trigger getValue, so callbacks arrive at the accelerometer's rate.
                geomagnetic = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
                //计算返回值
                getValue();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
