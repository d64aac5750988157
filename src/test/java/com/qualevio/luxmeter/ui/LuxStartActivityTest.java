/*
 * Covers the launch screen's agreement dialog and countdown, and the main screen's bottom bar.
 * Time on the main looper advances only through idle(). The agreement flag sits in the shared
 * settings under agree_protoco_key: refusing leaves it false and finishes the screen, while
 * accepting stores it and lets the countdown open the main screen. A stored flag skips the dialog.
 * Each of the main screen's four tabs must select its own page and mark itself selected.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuxStartActivityTest {

    /**
     * Runs main-looper tasks due within the given seconds; this is how the countdown's delayed
     * steps are released.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        LuxStartActivity start = Robolectric.buildActivity(LuxStartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(start.isFinishing());
        assertFalse(Myapp.mSettings.getBoolean("agree_protoco_key", false));
    }

    @Test
    public void agreeingSavesItAndTheCountdownOpensTheMainScreen() {
        LuxStartActivity start = Robolectric.buildActivity(LuxStartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Myapp.mSettings.getBoolean("agree_protoco_key", false));
        // After three seconds the countdown has opened nothing yet; by eight seconds in total it
        // has launched the main screen.
        idle(3);
        assertNull(shadowOf(start).getNextStartedActivity());
        idle(5);
        assertEquals(LuxMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void aLaterStartSkipsTheDialogAndTappingTheCountSkipsAhead() {
        // commit() writes synchronously, so the flag is stored before the screen is built.
        Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
        LuxStartActivity start = Robolectric.buildActivity(LuxStartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // One second in, the countdown has not yet launched anything, so the launch checked below
        // comes from the tap.
        idle(1);
        start.findViewById(R.id.symmetry_count).performClick();
        assertEquals(LuxMainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomBarSwitchesTheFourPages() {
        ActivityController<LuxMainActivity> controller = Robolectric.buildActivity(LuxMainActivity.class).setup();
        LuxMainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.tab_loupe, R.id.tab_market, R.id.tab_record, R.id.tab_my};
        // The tabs are walked from last to first because the pager starts on page 0, so every
        // click, including the first tab's, moves it to a different page.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }
}
