/*
 * Runs the start screen against five combinations of two control files written to the shadow
 * external storage. For each combination, AdChangeFileUtil.getADChange(0) must return the first
 * field of the switch file. After six simulated seconds the start activity must have opened
 * LuxMainActivity. The stored agreement key is set to true first, the state an accepting user
 * leaves behind.
 */
package com.qualevio.luxmeter.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.ui.LuxMainActivity;
import com.qualevio.luxmeter.ui.LuxStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAdTest {

    private static void write(String name, String line) throws IOException {
        // Each call replaces the whole file with one line, so each case reads only its own values.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) {
            writer.write(line + "\n");
        }
    }

    /** The ad-switch file picks no ad, both networks (by the show file), Huawei or DY; each start ends in the main screen. */
    @Test
    public void everyAdBranchOfTheStartEndsInTheMainScreen() throws IOException {
        // Marks the shadow external storage as mounted before any control file is written or read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
        // Each pair holds the switch-file line and then the show-file value; the first field runs
        // 0, 1, 1, 2 and -1, and the case with 1 is tried with show values 1 and 3.
        String[][] cases = {{"0|0|0|0|0", "0"}, {"1|0|0|0|0", "1"}, {"1|0|0|0|0", "3"}, {"2|0|0|0|0", "0"}, {"-1|0|0|0|0", "0"}};
        for (String[] files : cases) {
            write(AdChangeFileUtil.DISMISS_FILE, files[0]);
            write(LuxAdShowFileUtil.AD_CONTROL_FILENAME, files[1]);
            LuxStartActivity start = Robolectric.buildActivity(LuxStartActivity.class).setup().get();
            // The bar is escaped because split takes a regex; e.g. "2|0|0|0|0" gives 2, which
            // getADChange(0) must return.
            assertEquals(Integer.parseInt(files[0].split("\\|")[0]), AdChangeFileUtil.getADChange(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The message names the failing pair, e.g. "1|0|0|0|0 / 3".
            assertEquals(files[0] + " / " + files[1], LuxMainActivity.class.getName(),
                    shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
