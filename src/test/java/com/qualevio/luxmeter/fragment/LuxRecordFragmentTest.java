/*
 * Tests the records tab end to end. Records are made by driving the light meter page with fake
 * light-sensor events and saving them through its naming dialog, then read back from the records
 * list, the detail popup, the store and an exported text file. openTheMainScreen registers a light
 * sensor on the shadow sensor manager before it builds the activity, so the meter page can find
 * that sensor. After each test the singletons are cleared through LuxLoupeFragmentTest, so the
 * next test starts with an empty store. page finds a fragment by type among those the activity
 * holds, and row renders one adapter row fresh on each call.
 */
package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.ui.LuxMainActivity;
import com.qualevio.luxmeter.util.LuxUiUtil;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuxRecordFragmentTest {
    /**
     * Every reading is sent from this sensor; sendSensorEventToListeners reaches only listeners
     * registered for it.
     */
    private Sensor light;
    private ShadowSensorManager sensors;
    private LuxMainActivity main;

    @Before
    public void openTheMainScreen() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added before the activity is built, so the meter page's sensor lookup can find it.
        sensors.addSensor(light);
        main = Robolectric.buildActivity(LuxMainActivity.class).setup().get();
    }

    /** The next test starts as a new process would: no open store, no recording. */
    @After
    public void closeThePages() throws Exception {
        // Without this reset, records saved in one test would stay in the store and break counts
        // in the next, such as the two rows expected in savedRecordsListNewestFirst.
        LuxLoupeFragmentTest.forgetTheSingletons();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Returns null when that fragment has not been created yet, so callers then fail with a
        // NullPointerException.
        return null;
    }

    /** Records the readings on the light meter page and saves them under the name. */
    private void saveOnTheLightMeterPage(String name, float... readings) {
        // start_lux toggles recording: the first click starts it and the second, after the
        // readings, stops it; only then does save_lux open the naming dialog.
        main.findViewById(R.id.tab_loupe).performClick();
        View loupe = page(LuxLoupeFragment.class);
        loupe.findViewById(R.id.start_lux).performClick();
        for (float lux : readings) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(light).setValues(new float[]{lux}).build());
            // Idling after each event runs whatever the listener posted to the main thread before
            // the next reading arrives, so readings 100, 200 give a record with two points.
            shadowOf(Looper.getMainLooper()).idle();
        }
        loupe.findViewById(R.id.start_lux).performClick();
        loupe.findViewById(R.id.save_lux).performClick();
        // The latest dialog is the naming dialog that save_lux just opened; confirm stores the
        // record under the typed name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.main_edit)).setText(name);
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    private ListView openTheRecordsPage() {
        main.findViewById(R.id.tab_record).performClick();
        // Runs work posted when the tab becomes current, such as loading rows from the store,
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page(LuxRecordFragment.class).findViewById(R.id.record_list);
    }

    private View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row from current data; the row is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.lux_title)).getText().toString();
    }

    @Test
    public void withNoRecordsTheEmptyViewShows() {
        ListView list = openTheRecordsPage();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page(LuxRecordFragment.class).findViewById(R.id.record_no).getVisibility());
    }

    /** The pager marks its current page visible before it creates that page's view. */
    @Test
    public void theRecordsTabChosenBeforeThePagerIsLaidOutShowsTheRecords() {
        // Saved through the activity built in setup, so the record is already in the store when
        // the second activity is created.
        saveOnTheLightMeterPage("first", 100);
        // Stops short of visible(), so the tab is chosen before the pager has laid out its pages;
        // the records page must still load its rows when its view is created later.
        ActivityController<LuxMainActivity> controller = Robolectric.buildActivity(LuxMainActivity.class)
                .create().start().postCreate(null).resume();
        main = controller.get();
        main.findViewById(R.id.tab_record).performClick();
        // visible attaches the window and lays out the pager, which creates the records page's
        // view; idle then runs its posted loading.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first", title(page(LuxRecordFragment.class).findViewById(R.id.record_list), 0));
    }

    @Test
    public void savedRecordsListNewestFirst() {
        saveOnTheLightMeterPage("first", 100, 200);
        saveOnTheLightMeterPage("second", 300);
        ListView list = openTheRecordsPage();
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the later save, "second", is at position 0.
        assertEquals("second", title(list, 0));
        assertEquals("first", title(list, 1));
        assertEquals(View.GONE, page(LuxRecordFragment.class).findViewById(R.id.record_no).getVisibility());
    }

    @Test
    public void tappingARecordOpensItsPopupWithTimesValuesAndChart() {
        saveOnTheLightMeterPage("first", 100, 300, 200);
        ListView list = openTheRecordsPage();
        // Clicks position 0, the only record.
        list.performItemClick(row(list, 0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        // From readings 100, 300, 200 the minimum is 100, the maximum 300 and the average (100 +
        // 300 + 200) / 3 = 200, formatted into the min_max_average string.
        assertEquals(main.getString(R.string.min_max_average, 100, 300, 200),
                ((TextView) view.findViewById(R.id.record_minmax)).getText().toString());
        // Reads the saved record back to learn its start and end times, which come from the clock
        // during recording.
        Luxinfo saved = DatabaseFactory.get(main).getLuxinfoDao().findAllByDESC().get(0);
        assertEquals(main.getString(R.string.start_end_time, LuxUiUtil.formatDateTime(saved.getStarttime()),
                LuxUiUtil.formatDateTime(saved.getEndtime())),
                ((TextView) view.findViewById(R.id.record_time)).getText().toString());
        // The chart has one entry per reading, so three.
        assertEquals(3, ((LineChart) view.findViewById(R.id.record_data)).getData().getEntryCount());
        // The delete button inside the popup also closes it.
        view.findViewById(R.id.lux_record_delete).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void deletingARecordRemovesItFromTheListAndTheStore() {
        saveOnTheLightMeterPage("first", 100);
        saveOnTheLightMeterPage("second", 300);
        ListView list = openTheRecordsPage();
        // Row 0 is the newest, "second"; deleting it shrinks the adapter at once and leaves only
        // "first" in the store.
        row(list, 0).findViewById(R.id.lux_record_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("first", title(list, 0));
        List<Luxinfo> stored = DatabaseFactory.get(main).getLuxinfoDao().findAllByDESC();
        assertEquals(1, stored.size());
        assertEquals("first", stored.get(0).getName());
    }

    @Test
    public void chosenRecordsExportToATextFileNamedInTheDialog() throws Exception {
        saveOnTheLightMeterPage("first", 100);
        saveOnTheLightMeterPage("second", 300);
        ListView list = openTheRecordsPage();
        View records = page(LuxRecordFragment.class);
        // The download button enters choosing mode, which shows the export button and each row's
        // checkbox.
        records.findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, records.findViewById(R.id.download_lux).getVisibility());
        // Row 0 is "second" because rows are listed newest first; only it is ticked.
        View second = row(list, 0).findViewById(R.id.lux_check);
        assertEquals(View.VISIBLE, second.getVisibility());
        second.performClick();
        records.findViewById(R.id.download_lux).performClick();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_text)).getText().toString();
        // Takes the path from the first '/' in the dialog message, which assumes no slash appears
        // in the text before the path.
        String path = message.substring(message.indexOf('/'));
        assertTrue(path.contains("/luxmeter/record/") && path.endsWith(".txt"));
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // Only the ticked record is written: "second" is in the file and "first" is not.
        assertTrue(text.contains("second"));
        assertFalse(text.contains("first"));
    }

    @Test
    public void exportingWithNoneChosenAsksForOne() {
        saveOnTheLightMeterPage("first", 100);
        openTheRecordsPage();
        View records = page(LuxRecordFragment.class);
        records.findViewById(R.id.download).performClick();
        records.findViewById(R.id.download_lux).performClick();
        // Exporting with nothing ticked only shows a toast asking for at least one ticked record.
        assertEquals("请至少勾选一条记录", ShadowToast.getTextOfLatestToast());
        // A second click on download leaves choosing mode and hides the export button as INVISIBLE
        // rather than GONE.
        records.findViewById(R.id.download).performClick();
        assertEquals(View.INVISIBLE, records.findViewById(R.id.download_lux).getVisibility());
    }
}
