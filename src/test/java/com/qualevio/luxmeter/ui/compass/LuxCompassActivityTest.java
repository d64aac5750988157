/*
 * Exercises the compass screen. Sensor events must turn its dial, and a location fix must fill the
 * coordinate, hemisphere, altitude, LuxUiUtil.getAtmos and address fields. A first-run tip must
 * show only once, and taps on the dial must set and then clear a saved mark. addSensors gives
 * every test an accelerometer and a magnetic sensor before any screen is built. pointWest is
 * shared with CompassActivityTest so that both compass screens are checked against identical
 * readings.
 */
package com.qualevio.luxmeter.ui.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LuxCompassActivityTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetic;

    /**
     * Runs before each test; the fields keep the sensors so later events can be sent to them.
     */
    @Before
    public void addSensors() {
        Application app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
    }

    /** Lying flat with magnetic north along the phone's right edge: the top points west, 270°. */
    static void pointWest(ShadowSensorManager sensors, Sensor accelerometer, Sensor magnetic) {
        // The magnetic reading goes first and the accelerometer second. Gravity lies entirely on
        // z, so the phone is flat. The field's horizontal part (30, 0) points along +x, the right
        // edge. The top edge (+y) is therefore 90° counter-clockwise from north, which gives a
        // heading of 270°.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{30, 0, -40}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sensorReadingsTurnTheDial() {
        LuxCompassActivity activity = Robolectric.buildActivity(LuxCompassActivity.class).setup().get();
        LuxCompassView dial = activity.findViewById(R.id.activity_compass_compassview);
        pointWest(sensors, accelerometer, magnetic);
        assertEquals(270, dial.getVal(), 0.5f);
    }

    @Test
    public void aLocationFixFillsTheFieldsWithTheirHemispheres() {
        // Fine location is granted before the screen is built, and the test then needs the
        // location client to exist.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LuxCompassActivity> controller = Robolectric.buildActivity(LuxCompassActivity.class).setup();
        LuxCompassActivity activity = controller.get();
        assertNotNull(activity.mLocationClient);

        // A negative latitude and longitude must read S and W. The altitude must show as the
        // double 500.0, and the address must follow a leading space.
        AMapLocation south = new AMapLocation("gps");
        south.setLatitude(-33.5);
        south.setLongitude(-70.25);
        south.setAltitude(500);
        south.setAddress("Santiago");
        activity.mLocationListener.onLocationChanged(south);
        assertEquals("W", text(activity, R.id.jingdu_str));
        assertEquals("S", text(activity, R.id.weidu_str));
        assertEquals("500.0", text(activity, R.id.haiba));
        assertEquals(LuxUiUtil.getAtmos(500), text(activity, R.id.atmos));
        assertEquals(" Santiago", text(activity, R.id.position));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.position).getVisibility());

        // A later fix without altitude or address keeps the saved altitude and the last address.
        AMapLocation north = new AMapLocation("gps");
        north.setLatitude(48.5);
        north.setLongitude(2.25);
        north.setAddress("");
        activity.mLocationListener.onLocationChanged(north);
        assertEquals("E", text(activity, R.id.jingdu_str));
        assertEquals("N", text(activity, R.id.weidu_str));
        // Degrees are split into minutes and seconds: 2.25° gives 2° and 0.25 × 60 = 15′, and
        // 48.5° gives 48° and 30′, both with 0″.
        assertEquals("2°15′0″", text(activity, R.id.jingdu));
        assertEquals("48°30′0″", text(activity, R.id.weidu));
        assertEquals("500.0", text(activity, R.id.haiba));
        assertEquals(" Santiago", text(activity, R.id.position));
        controller.destroy();
    }

    @Test
    public void theFirstRunTipShowsOnce() {
        Robolectric.buildActivity(LuxCompassActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The looper is idled after the click so that work posted by it has run before the flag is
        // read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Myapp.mSettings.getBoolean("haveshowdialog", false));

        Robolectric.buildActivity(LuxCompassActivity.class).setup();
        // getShownDialogs counts every dialog shown during the test, so a count still at 1 means
        // the second build showed no tip.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTapOnTheDialSavesAndClearsTheMark() {
        LuxCompassActivity activity = Robolectric.buildActivity(LuxCompassActivity.class).setup().get();
        LuxCompassView dial = activity.findViewById(R.id.activity_compass_compassview);
        pointWest(sensors, accelerometer, magnetic);
        // The first tap saves the dial's current reading as the mark, and the second tap clears it
        // back to 0.
        dial.performClick();
        assertEquals(dial.getVal(), dial.getSaveVal(), 0);
        dial.performClick();
        assertEquals(0, dial.getSaveVal(), 0);
    }
}
