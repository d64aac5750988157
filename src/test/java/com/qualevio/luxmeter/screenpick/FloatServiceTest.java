/*
 * Runs the floating-window service under Robolectric and checks, through the shadow window
 * manager, the window it adds. start calls create and one start command, then advances the main
 * looper 600 ms so delayed work has run, and returns the last view added. The first test feeds a
 * light-sensor event to the table, then checks that destroying the service clears isStart, removes
 * the window and unregisters its listener. The second sends raw touches to the handle to fold the
 * table to the left edge, unfold it and drag it against that edge.
 */
package com.qualevio.luxmeter.screenpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.LuxmeterViewTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {

    /**
     * Advances the main looper's clock by the given time and runs every message that comes due
     * within it.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the service as Android does and returns the floating window it added. */
    private static View start(ServiceController<FloatService> controller, ShadowWindowManagerImpl windows) {
        // Start flags 0 and start id 1, with no intent.
        controller.create().startCommand(0, 1);
        idle(600);
        // The service's window is taken to be the most recently added view.
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and up at the same point, both at time 0, make a tap; x and y are relative to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theFloatingTableShowsTheLightSensorReadingsUntilTheServiceStops() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(light);
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class);
        // Uses the service's own context, so this shadow records the views the service adds.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        View window = start(controller, windows);
        // isStart is static, so it stays set across services until destroy clears it.
        assertTrue(FloatService.isStart);
        LuxmeterViewTable table = window.findViewById(R.id.screen_gradienter);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{321f}).build());
        // The event value 321f reads back from the table as 321.
        assertEquals(321, table.getLux());
        controller.destroy();
        assertFalse(FloatService.isStart);
        assertFalse(windows.getViews().contains(window));
        // An empty listener list shows that destroy unregistered the service from the sensor
        // manager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void tappingTheHandleFoldsTheTableToTheLeftEdgeAndDraggingStopsAtTheEdge() {
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class);
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        View window = start(controller, windows);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        View handle = window.findViewById(R.id.screen_dismiss);
        // The window starts away from the left edge.
        assertTrue(params.x > 0);

        touch(handle, MotionEvent.ACTION_DOWN, 50, 50);
        touch(handle, MotionEvent.ACTION_UP, 50, 50);
        // Lets the delayed folding move finish before x is read.
        idle(200);
        assertEquals(View.GONE, window.findViewById(R.id.screen_gradienter).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.screen_close).getVisibility());
        // Folded state: the table and close button are gone, and the window sits at x 0.
        assertEquals(0, params.x);

        touch(handle, MotionEvent.ACTION_DOWN, 50, 50);
        touch(handle, MotionEvent.ACTION_UP, 50, 50);
        // A second tap unfolds the table straight away, with no idling.
        assertEquals(View.VISIBLE, window.findViewById(R.id.screen_gradienter).getVisibility());

        // A down at x 5000 followed by a move to x 0 drags far to the left; x stops at minus
        // PathView.RADIUS, and the table stays open because a drag does not count as a tap.
        touch(handle, MotionEvent.ACTION_DOWN, 5000, 50);
        touch(handle, MotionEvent.ACTION_MOVE, 0, 80);
        assertEquals(-PathView.RADIUS, params.x);
        assertEquals(View.VISIBLE, window.findViewById(R.id.screen_gradienter).getVisibility());
        controller.destroy();
    }
}
