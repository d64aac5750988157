/*
 * Turns orientation-sensor readings into map and marker rotation. startListening and stopListening
 * register this object with the SensorManager. Each onSensorChanged event, throttled to one per
 * 100 ms, is handed to TaskScheduler, which adds the display rotation, folds the angle into
 * -180..180 and skips changes under 3 degrees. In follow mode the camera bearing changes and the
 * marker is counter-rotated; otherwise only the marker turns. Nothing rotates until setMarker has
 * been given a marker.
 */
package com.amap.api.col.delegate;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;

/**
 * 罗盘服务类
 *
 */
public final class CompassSensorListener implements SensorEventListener {
    private Marker marker;
    private Context context;
    /**
     * Last applied azimuth in degrees, within -180..180, or 0 after a NaN reading; each new
     * reading is compared against it.
     */
    private float bearing;
    /**
     * Updated only after a reading is applied, so readings dropped by the 3-degree check do not
     * restart the 100 ms window.
     */
    private long lastUpdateTime = 0;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private boolean followMode = true;
    private MapDelegate mapDelegate;

    public CompassSensorListener(Context context, MapDelegate mapDelegate) {
        this.context = context.getApplicationContext();
        this.mapDelegate = mapDelegate;

        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // The orientation sensor may be absent, leaving it null, and then startListening
                // and stopListening do nothing.
                orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void startListening() {
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopListening() {
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.unregisterListener(this, orientationSensor);
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * 地图旋转跟随模式（非手势旋转）
     */
    public void setFollowMode(boolean followMode) {
        this.followMode = followMode;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            long currentTime = System.currentTimeMillis();
            // Events within 100 ms of the last applied update are dropped before any work is
            // scheduled.
            if (currentTime - lastUpdateTime < 100) {
                return;
            }

            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                        float azimuth = event.values[0];
                        azimuth += getDisplayRotation(context);
                        // Example: a reading of 300 on a display rotated 90 gives 390, and % 360
                        // gives 30; a reading of 200 with rotation 0 stays 200 and is folded below
                        // to -160.
                        azimuth = azimuth % 360.0F;

                        if (azimuth > 180.0F) {
                            azimuth -= 360.0F;
                        } else if (azimuth < -180.0F) {
                            azimuth += 360.0F;
                        }

                        // Example: with bearing 30 and a new azimuth of 32 the difference is 2, so
                        // nothing is moved.
                        if (Math.abs(bearing - azimuth) < 3.0f) {
                            return;
                        }
                        bearing = azimuth;

                        if (Float.isNaN(bearing)) {
                            bearing = 0;
                        }

                        if (marker != null) {
                            try {
                                // Follow mode turns the map to the bearing and the marker by its
                                // negative; otherwise the marker alone gets 360 - bearing, e.g.
                                // bearing 30 gives 330.
                                if (followMode) {
                                    mapDelegate.moveCamera(CameraUpdateFactory.changeBearing(bearing));
                                    marker.setRotateAngle(-bearing);
                                } else {
                                    marker.setRotateAngle(360 - bearing);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps Surface rotation constants to degrees added to the azimuth. ROTATION_270 gives -90,
     * which ends at the same folded heading as 270 would, e.g. 100 - 90 and (100 + 270) % 360 both
     * give 10. A null context, a null window manager or any exception gives 0.
     */
    public static int getDisplayRotation(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        try {
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return -90;
                default:
                    return 0;
            }
        } catch (Throwable th) {
            return 0;
        }
    }

}
