package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.ui.LuxMainActivity;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.LuxUtil;
import com.qualevio.luxmeter.view.LuxmeterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuxLoupeFragmentTest {
    private Sensor light;
    private ShadowSensorManager sensors;
    private LuxMainActivity main;
    private LuxLoupeFragment page;

    @Before
    public void openTheLightMeterPage() {
        LuxUtil.get().setRecording(false);
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        main = Robolectric.buildActivity(LuxMainActivity.class).setup().get();
        main.findViewById(R.id.tab_loupe).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LuxLoupeFragment) {
                page = (LuxLoupeFragment) fragment;
            }
        }
    }

    @After
    public void forgetTheStore() throws Exception {
        Field field = DatabaseFactory.class.getDeclaredField("databaseFactory");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void feed(float lux, int seconds) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{lux}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private LineChart chart() {
        return page.getView().findViewById(R.id.luxmeter_linechart);
    }

    @Test
    public void aReadingShowsAsNumberOnTheGaugeAndAsItsLevel() {
        feed(420, 0);
        assertEquals("420", text(R.id.luxmeter_text));
        assertEquals(420, ((LuxmeterView) page.getView().findViewById(R.id.luxmeter_center)).getLux());
        assertEquals(main.getString(R.string.light_str6), text(R.id.lux_des));
        assertEquals(0, chart().getData().getEntryCount());
    }

    @Test
    public void aRecordingShowsMinMaxAverageTotalTheChartAndItsTimeSpan() {
        page.getView().findViewById(R.id.start_lux).performClick();
        assertEquals(main.getString(R.string.str_stop_record), text(R.id.start_lux));
        feed(100, 2);
        feed(300, 1);
        feed(200, 0);
        page.getView().findViewById(R.id.start_lux).performClick();
        assertEquals(main.getString(R.string.str_start_record), text(R.id.start_lux));
        assertEquals(main.getString(R.string.str_min1, 100), text(R.id.lux_min));
        assertEquals(main.getString(R.string.str_max1, 300), text(R.id.lux_max));
        assertEquals(main.getString(R.string.str_average1, 200), text(R.id.lux_average));
        assertEquals(main.getString(R.string.str_total1, 800), text(R.id.lux_total));
        assertEquals(3, chart().getData().getEntryCount());
        assertEquals("100|300|200", LuxUtil.get().getListData());
        assertTrue(text(R.id.lux_time).matches("\\d{4}-.*--\\d{4}-.*"));
    }
}
