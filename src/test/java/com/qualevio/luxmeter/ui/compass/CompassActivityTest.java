/*
 * Checks that the plain compass screen turns its own CompassView from sensor events. An
 * accelerometer and a magnetic sensor are added to the shadow sensor manager before the screen is
 * built. LuxCompassActivityTest.pointWest then sends its west-pointing readings, and the dial must
 * reach 270° within half a degree.
 */
package com.qualevio.luxmeter.ui.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void thePlainScreenTurnsItsOwnDial() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        CompassView dial = activity.findViewById(R.id.activity_compass_compassview);
        // The sibling test's readings are reused, so both compass screens are held to the same
        // heading.
        LuxCompassActivityTest.pointWest(sensors, accelerometer, magnetic);
        assertEquals(270, dial.getVal(), 0.5f);
    }
}
