/*
 * Hosts a LoupeFragment in a bare FragmentActivity, registers a shadow light sensor and sends it
 * one reading. It then checks that the page shows the raw number and the level text that
 * LuxLevelUtil.getLuxLevel gives for that number.
 */
package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxLevelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class LoupeFragmentTest {

    @Test
    public void thePageShowsTheLightSensorsReading() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is registered before the page is added, so it is already present when the
        // page starts.
        sensors.addSensor(light);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoupeFragment page = new LoupeFragment();
        // commitNow runs the transaction at once, so the page has its view and has reached the
        // host's resumed state before the event is sent.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{321}).build());
        // A reading of 321 must show as the plain integer text, with no decimal part.
        assertEquals("321", ((TextView) page.getView().findViewById(R.id.luxmeter_text)).getText().toString());
        // The expected text comes from the level helper itself, so the check holds whatever
        // wording belongs to 321.
        assertEquals(LuxLevelUtil.getLuxLevel(321),
                ((TextView) page.getView().findViewById(R.id.lux_des)).getText().toString());
    }
}
