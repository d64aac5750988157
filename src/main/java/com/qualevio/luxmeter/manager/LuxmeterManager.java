/*
 * Registers a light-sensor listener as soon as it is constructed and passes each reading's first
 * value to the supplied callback until unregister is called.
 */
package com.qualevio.luxmeter.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/***
 * get the sensor data
 */
public class LuxmeterManager {
    private SensorManager sensorManager;
    private Sensor sensor;
    private Context context;
    private SersorCallback callback;
    public LuxmeterManager(Context context, SersorCallback callback){
        this.context = context;
        this.callback = callback;
        initSensor();
        // register() works here because field initializers, including sensorEventListener, run
        // before the constructor body.
        register();
    }

    public void unregister(){
        if(sensorManager != null){
            // Removes the listener from every sensor it was registered for.
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    public void initSensor(){
        sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public void register(){
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    //定义一个监听器
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 所感应到的值
            float value = event.values[0];
            if(callback != null){
                // Runs on every sensor event; with a null callback, readings are dropped.
                callback.refreshData(value);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface SersorCallback{
        public void refreshData(float value);
    }
}
