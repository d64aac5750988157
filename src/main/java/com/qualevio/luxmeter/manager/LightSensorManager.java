/*
 * Wraps the platform light sensor. The constructor looks up a light sensor once. startListening
 * registers this object with a sampling period chosen from the device brand. Each reading is
 * cached in currentLux and forwarded to the stored listener. stopListening unregisters only after
 * a successful start. If no sensor service or light sensor was found, startListening returns false
 * and no readings arrive.
 */
package com.qualevio.luxmeter.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class LightSensorManager implements SensorEventListener {
    private static final String TAG = "LightSensorManager";

    // 常见厂商品牌常量（小写，与小写化后的品牌比较）
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_VIVO = "vivo";

    // 传感器相关成员
    private SensorManager mSensorManager;
    private Sensor mLightSensor;
    private Context mContext;
    private boolean isListening = false;
    /**
     * Last reported reading in lux; it stays 0 until the first sensor event.
     */
    private float currentLux = 0f;

    /**
     * 光照变化监听接口
     */
    public interface OnLightChangeListener {
        void onLightChange(float lux);
    }

    private OnLightChangeListener mListener;

    /**
     * 构造函数
     */
    public LightSensorManager(Context context) {
        // Holds the application context so the manager does not keep a caller's Activity alive.
        mContext = context.getApplicationContext();
        initSensor();
    }

    /**
     * 初始化传感器
     */
    private void initSensor() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            Log.e(TAG, "传感器服务无法获取");
            return;
        }

        // 获取光线传感器
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
        if (sensors != null && !sensors.isEmpty()) {
            // Takes the first light sensor the system lists and ignores any others.
            mLightSensor = sensors.get(0);
            Log.d(TAG, "找到光线传感器: " + mLightSensor.getName());
        } else {
            Log.e(TAG, "未找到光线传感器");
        }
    }

    /**
     * 开始监听光线传感器
     * @return 是否成功启动传感器监听
     */
    public boolean startListening(OnLightChangeListener listener) {
        // Only the first listener is kept: a later call with a different listener still reports to
        // the earlier one, which is stored even when no sensor exists.
        if (mListener == null) {
            mListener = listener;
        }

        if (mSensorManager == null || mLightSensor == null) {
            return false;
        }

        // 根据品牌获取优化的采样率
        int samplingPeriod = getBrandSpecificSamplingPeriod();

        // 注册传感器监听器
        boolean success = mSensorManager.registerListener(this, mLightSensor, samplingPeriod);
        // isListening mirrors the registration result, and stopListening checks it before
        // unregistering.
        isListening = success;

        Log.d(TAG, "传感器监听启动: " + success + ", 采样率: " + samplingPeriod + "μs");
        return success;
    }


    /**
     * 获取不同品牌优化的采样率
     */
    private int getBrandSpecificSamplingPeriod() {
        // 获取设备品牌
        String brand = Build.BRAND.toLowerCase();
        // The value goes to registerListener, which accepts either a SENSOR_DELAY constant or a
        // period in microseconds. 500_000 asks for an update every half second. Unlisted brands
        // fall back to SENSOR_DELAY_NORMAL.
        switch (brand) {
            case BRAND_XIAOMI:
                return SensorManager.SENSOR_DELAY_NORMAL; // 小米使用SENSOR_DELAY_NORMAL
            case BRAND_HUAWEI:
                return SensorManager.SENSOR_DELAY_NORMAL; // 华为使用SENSOR_DELAY_NORMAL
            case BRAND_OPPO:
                return 500_000; // OPPO使用500 000μs（500ms）
            case BRAND_VIVO:
                return 500_000; // VIVO使用500 000μs（500ms）
            case BRAND_SAMSUNG:
                return SensorManager.SENSOR_DELAY_UI; // 三星使用SENSOR_DELAY_UI
            default:
                return SensorManager.SENSOR_DELAY_NORMAL; // 其他品牌使用SENSOR_DELAY_NORMAL
        }
    }



    /**
     * 停止监听光线传感器
     */
    public void stopListening() {
        if (mSensorManager != null && isListening) {
            mSensorManager.unregisterListener(this);
            isListening = false;
            Log.d(TAG, "传感器监听已停止");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 检查是否是光线传感器事件
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // For light sensors the first value is the illuminance in lux.
            currentLux = event.values[0];
            Log.d(TAG, "当前光照强度: " + currentLux + " lux");

            // 通知监听器
            if (mListener != null) {
                mListener.onLightChange(currentLux);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "传感器精度变化: " + accuracy);
    }

    /**
     * 获取当前光线强度
     */
    public float getCurrentLux() {
        return currentLux;
    }

    /**
     * 检查传感器是否可用
     */
    public boolean isSensorAvailable() {
        return mLightSensor != null;
    }

    /**
     * 检查是否正在监听
     */
    public boolean isListening() {
        return isListening;
    }
}
