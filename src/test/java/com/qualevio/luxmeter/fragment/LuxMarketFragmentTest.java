/*
 * Tests the second page of the main screen, which controls a floating overlay run by FloatService.
 * The switch icon follows the overlay permission, and the open button starts and stops the service
 * and flips its label. A close inside the overlay restores the label by broadcast, and the page's
 * BROAD_STR receiver is registered only while the page's view exists. openPage builds the
 * activity, picks the tab and waits one second of looper time before finding the fragment's view.
 * receivers counts the application's registered receivers whose filter has BROAD_STR.
 */
package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.ui.LuxMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuxMarketFragmentTest {

    private LuxMainActivity main;

    /** Opens the main screen on its second page and waits for the page's delayed permission check. */
    private View openPage() {
        main = Robolectric.buildActivity(LuxMainActivity.class).setup().get();
        main.findViewById(R.id.tab_market).performClick();
        // One simulated second lets the page's delayed permission check run before the switch icon
        // is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LuxMarketFragment) {
                return fragment.getView();
            }
        }
        // Reached only when the tab click left no LuxMarketFragment among the activity's
        // fragments.
        throw new AssertionError("no LuxMarketFragment");
    }

    private static int receivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(LuxMarketFragment.BROAD_STR)) {
                count++;
            }
        }
        return count;
    }

    private static int drawableOf(View page) {
        // getCreatedFromResId tells which drawable resource the switch shows, so it can be
        // compared with change_off or change_on.
        return shadowOf(((ImageView) page.findViewById(R.id.slipbtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutOverlayPermissionTheSwitchIsOffAndOpeningAsksForIt() {
        // The permission is denied before the page opens, so its first check finds it off.
        ShadowSettings.setCanDrawOverlays(false);
        View page = openPage();
        assertEquals(R.drawable.change_off, drawableOf(page));
        page.findViewById(R.id.open).performClick();
        assertEquals(main.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        // Without permission, the open button only shows the xuanfu_jiepin toast and starts no
        // service.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        page.findViewById(R.id.xuanfu_layout).performClick();
        // Tapping the switch row sends the user to the system screen for the overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void openStartsTheFloatingTableAndCloseStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        View page = openPage();
        assertEquals(R.drawable.change_on, drawableOf(page));
        page.findViewById(R.id.xuanfu_layout).performClick();
        // With the permission granted, tapping the row only shows the have_xuanfu toast.
        assertEquals(main.getString(R.string.have_xuanfu), ShadowToast.getTextOfLatestToast());

        TextView open = page.findViewById(R.id.open);
        open.performClick();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals(main.getString(R.string.close_btn_str), open.getText().toString());
        // Robolectric only records the start request, so the service is built from the same intent
        // and given one start command.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);

        open.performClick();
        // The second click stops the service by its class name and turns the label back to the
        // open text.
        assertEquals(FloatService.class.getName(),
                shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.open_btn_str), open.getText().toString());
        // Ends the lifecycle of the service built above.
        service.destroy();
    }

    @Test
    public void closingTheFloatingTableTurnsTheButtonBackByBroadcast() {
        ShadowSettings.setCanDrawOverlays(true);
        View page = openPage();
        TextView open = page.findViewById(R.id.open);
        open.performClick();
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class,
                shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // The shadow window manager lists views added as windows, and the last one is the floating
        // table.
        View table = windows.getViews().get(windows.getViews().size() - 1);
        table.findViewById(R.id.screen_close).performClick();
        // The close button inside the table must make the service stop itself and remove the
        // table's window.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(windows.getViews().contains(table));
        service.destroy();
        // After the service is destroyed and the looper drained, the page has its label back at
        // the open text, set through the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.open_btn_str), open.getText().toString());
    }

    @Test
    public void thePageUnregistersItsReceiverWhenItsViewGoes() {
        ActivityController<LuxMainActivity> controller = Robolectric.buildActivity(LuxMainActivity.class).setup();
        controller.recreate();
        // recreate tears the activity down and builds it again; a count of one shows that the old
        // page's receiver is gone.
        assertEquals(1, receivers());
        controller.pause().stop().destroy();
        // After the activity is destroyed, no receiver for BROAD_STR is left.
        assertEquals(0, receivers());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketFragment page = new MarketFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // Detach destroys the fragment's view and attach builds it again; a count of one shows
        // that registration follows the view rather than the fragment instance.
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(1, receivers());
    }
}
