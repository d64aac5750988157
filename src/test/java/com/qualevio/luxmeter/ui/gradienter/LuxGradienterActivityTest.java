/*
 * Checks how the level screen responds to a tilt. tiltedScreen registers both sensors, builds the
 * given screen and sends one magnetic event and then one accelerometer event. assertAngleTexts
 * compares the four angle labels and takes the decimal separator as a parameter, so the same
 * expectations also serve a German locale. GradienterActivityTest reuses both helpers.
 */
package com.qualevio.luxmeter.ui.gradienter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LuxGradienterActivityTest {

    /** Adds the sensors, builds the screen and tips the phone's top up by asin(0.6) = 36.87°. */
    static <T extends Activity> T tiltedScreen(Class<T> screen) {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        T activity = Robolectric.buildActivity(screen).setup().get();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{0, 30, -40}).build());
        // Gravity (0, 3, 4) has length 5, so the tilt is asin(3/5) = 36.87°.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 3, 4}).build());
        return activity;
    }

    static void assertAngleTexts(Activity activity) {
        // Uses the dot separator.
        assertAngleTexts(activity, ".");
    }

    /** The radians are written with the locale's decimal separator. */
    static void assertAngleTexts(Activity activity, String separator) {
        // The expected values follow from 36.87°. The angle shows as a whole 36 and its supplement
        // as 180 − 36 = 144. The radian 0.6435 shows as 0.64, and the supplementary radian π −
        // 0.6435 = 2.498 shows as 2.5.
        assertEquals("Angle: 36°", text(activity, R.id.gradienter_degree));
        assertEquals("Supplementary angle: 144°", text(activity, R.id.gradienter_sangle));
        assertEquals("Radian: 0" + separator + "64", text(activity, R.id.gradienter_radian));
        assertEquals("Supplementary radian: 2" + separator + "5", text(activity, R.id.gradienter_sradian));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTiltMovesTheBubbleAndTheAngleTexts() {
        LuxGradienterActivity activity = tiltedScreen(LuxGradienterActivity.class);
        LuxGradienterView level = activity.findViewById(R.id.gradienter_view);
        assertEquals(36, level.getValue());
        assertEquals(180, level.angelShort, 0.01f);
        assertAngleTexts(activity);
    }

    @Test
    public void aCommaDecimalLocaleStillShowsTheRadians() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertAngleTexts(tiltedScreen(LuxGradienterActivity.class), ",");
        } finally {
            Locale.setDefault(locale);
        }
    }
}
