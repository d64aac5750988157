/*
 * Exercises the light-meter page inside the real main activity. A shadow light sensor feeds
 * readings, and the tests check the gauge, the level text, the recording statistics and chart,
 * saving to the database, the help dialog and pausing. The Before step opens the page through its
 * tab and finds it among the fragments. The After step closes the database and clears two static
 * singletons, so each test starts with no open store and no recording. feed sends one event and
 * then drains the main looper, so updates posted there are visible to the next assertion.
 */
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
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.util.LuxUtil;
import com.qualevio.luxmeter.view.LuxmeterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuxLoupeFragmentTest {
    private Sensor light;
    private ShadowSensorManager sensors;
    private ActivityController<LuxMainActivity> controller;
    private LuxMainActivity main;
    /**
     * Set in openTheLightMeterPage; if no LuxLoupeFragment is found it stays null, and the view
     * helpers below throw.
     */
    private LuxLoupeFragment page;

    @Before
    public void openTheLightMeterPage() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Registered before the activity is built, so the sensor exists when the page first looks
        // for it.
        sensors.addSensor(light);
        controller = Robolectric.buildActivity(LuxMainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_loupe).performClick();
        // If several fragments match, the last one in the list is kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LuxLoupeFragment) {
                page = (LuxLoupeFragment) fragment;
            }
        }
    }

    /** The next test starts as a new process would: no open store, no recording. */
    @After
    public void closeThePage() throws Exception {
        forgetTheSingletons();
    }

    /**
     * Package-visible and static, so other tests in this package can reset the same singletons.
     */
    static void forgetTheSingletons() throws Exception {
        // Reflection reaches the private static store instance so that it can be closed and then
        // set to null.
        Field store = DatabaseFactory.class.getDeclaredField("databaseFactory");
        store.setAccessible(true);
        ((DatabaseFactory) store.get(null)).close();
        store.set(null, null);
        // Nulling luxUtil drops any recording state that would otherwise carry over to the next
        // test.
        Field recording = LuxUtil.class.getDeclaredField("luxUtil");
        recording.setAccessible(true);
        recording.set(null, null);
    }

    private void feed(float lux) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{lux}).build());
        // Draining the looper runs whatever the listener posted, so the page's texts are current
        // when they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private LineChart chart() {
        return page.getView().findViewById(R.id.luxmeter_linechart);
    }

    @Test
    public void aReadingShowsAsNumberOnTheGaugeAndAsItsLevel() {
        // 420 lux must show as the number, on the gauge and as the light_str6 level; with no
        // recording, the chart stays empty.
        feed(420);
        assertEquals("420", text(R.id.luxmeter_text));
        assertEquals(420, ((LuxmeterView) page.getView().findViewById(R.id.luxmeter_center)).getLux());
        assertEquals(main.getString(R.string.light_str6), text(R.id.lux_des));
        assertEquals(0, chart().getData().getEntryCount());
    }

    @Test
    public void aRecordingShowsMinMaxAverageTotalTheChartAndItsTimeSpan() throws Exception {
        long before = System.currentTimeMillis();
        click(R.id.start_lux);
        assertEquals(main.getString(R.string.str_stop_record), text(R.id.start_lux));
        feed(100);
        // The half-second pause between the first two readings gives the recording a real time
        // span to add up over.
        Thread.sleep(500);
        feed(300);
        feed(200);
        click(R.id.start_lux);
        // Wall time from before the first click to after the stop bounds the recording's length
        // for the upper limit below.
        double seconds = (System.currentTimeMillis() - before) / 1000.0;
        assertEquals(main.getString(R.string.str_start_record), text(R.id.start_lux));
        // Min 100, max 300 and average (100 + 300 + 200) / 3 = 200.
        assertEquals(main.getString(R.string.str_min1, 100), text(R.id.lux_min));
        assertEquals(main.getString(R.string.str_max1, 300), text(R.id.lux_max));
        assertEquals(main.getString(R.string.str_average1, 200), text(R.id.lux_average));
        // total = sum of lux * seconds: at least 300 lux over the half second slept, at most 300 lux all along
        int total = LuxUtil.get().getLuxTotal();
        assertEquals(main.getString(R.string.str_total1, total), text(R.id.lux_total));
        // 147 is just below 300 × 0.5 = 150, and the upper limit is 300 lux over the whole
        // measured time.
        assertTrue(total >= 147 && total <= 300 * seconds);
        // One chart entry for each reading received while recording.
        assertEquals(3, chart().getData().getEntryCount());
        // The time line is the start and end times, each as yyyy-MM-dd HH:mm:ss, joined by two
        // dashes.
        assertEquals(LuxUiUtil.formatDateTime(LuxUtil.get().getStartTime()) + "--"
                + LuxUiUtil.formatDateTime(LuxUtil.get().getEndTime()), text(R.id.lux_time));
        // a new recording starts from its own first reading, on an emptied chart
        click(R.id.start_lux);
        assertEquals(0, chart().getData().getEntryCount());
        feed(500);
        // A minimum of 500 rather than 100 shows that the earlier statistics were cleared.
        assertEquals(main.getString(R.string.str_min1, 500), text(R.id.lux_min));
        assertEquals(1, chart().getData().getEntryCount());
    }

    private Dialog openTheSaveDialog() {
        // With not_open_key unset, a save click must open a dialog, and the isShowing check fails
        // otherwise.
        click(R.id.save_lux);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private List<Luxinfo> stored() {
        // Tests take index 0 as the most recent save, which depends on this descending order.
        return DatabaseFactory.get(main).getLuxinfoDao().findAllByDESC();
    }

    @Test
    public void savingATypedNameStoresTheRecording() {
        click(R.id.start_lux);
        feed(100);
        feed(300);
        click(R.id.start_lux);
        Dialog dialog = openTheSaveDialog();
        ((EditText) dialog.findViewById(R.id.main_edit)).setText("kitchen");
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.str_save_success), ShadowToast.getTextOfLatestToast());
        Luxinfo saved = stored().get(0);
        assertEquals("kitchen", saved.getName());
        assertEquals(100, saved.getLuxmin());
        assertEquals(300, saved.getLuxmax());
        assertEquals(200, saved.getLuxaverage());
        // The stored data is the recorded readings joined by bars, here 100|300.
        assertEquals("100|300", saved.getData());
        assertEquals(LuxUtil.get().getEndTime(), saved.getEndtime());
    }

    @Test
    public void anEmptyNameStoresADatedOneAndDontAskSavesAtOnce() {
        // With no recording, the single current reading is saved, so min and max are both 42.
        feed(42);
        Dialog dialog = openTheSaveDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box)).setChecked(true);
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(Myapp.mSettings.getBoolean("not_open_key", false));
        Luxinfo saved = stored().get(0);
        // An empty name is replaced by a timestamp in the formatDate_name form: eight digits, an
        // underscore and six digits.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}"));
        assertEquals(42, saved.getLuxmin());
        assertEquals(42, saved.getLuxmax());

        click(R.id.save_lux);
        // No new dialog appears, since the latest dialog is still the first one, and the save goes
        // straight to the store, making two rows.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals(2, stored().size());
    }

    @Test
    public void savingWhileRecordingOrAgainAfterASaveKeepsTheRightValues() {
        // With not_open_key set up front, every save click below stores at once without a dialog.
        Myapp.mSettings.edit().putBoolean("not_open_key", true).commit();
        click(R.id.start_lux);
        feed(100);
        feed(300);
        click(R.id.save_lux);
        // Saving in the middle of a recording leaves the recording running and stores the readings
        // so far.
        assertTrue(LuxUtil.get().isRecording());
        assertEquals("100|300", stored().get(0).getData());
        click(R.id.start_lux);
        click(R.id.save_lux);
        // After the stop, the first save still stores the full 100|300 series.
        assertEquals("100|300", stored().get(0).getData());
        // the stopped recording is saved once; a further save keeps only the current reading
        click(R.id.save_lux);
        Luxinfo last = stored().get(0);
        // The saved row has no data series, and its min and average are the current reading, 300.
        assertEquals(null, last.getData());
        assertEquals(300, last.getLuxmin());
        assertEquals(300, last.getLuxaverage());
        // Three rows: one from mid-recording, one after stopping and one with only the reading.
        assertEquals(3, stored().size());
    }

    @Test
    public void theHelpDialogLinkOpensTheWebPage() {
        click(R.id.question);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the help text must start LuxSimpleWebView with the guide page in its url extra.
        dialog.findViewById(R.id.protoco_content1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LuxSimpleWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.luxguide.example/threeweb/1.html", next.getStringExtra("url"));
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePausedPageStopsListening() {
        // While the page is paused, the 900 reading is not shown and the text keeps its initial 0;
        // after resume the same reading shows.
        controller.pause();
        feed(900);
        assertEquals("0", text(R.id.luxmeter_text));
        controller.resume();
        feed(900);
        assertEquals("900", text(R.id.luxmeter_text));
    }
}
