package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.ui.LuxMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuxMarketFragmentTest {

    @Test
    public void openStartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        LuxMainActivity main = Robolectric.buildActivity(LuxMainActivity.class).setup().get();
        main.findViewById(R.id.tab_market).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = main.findViewById(R.id.main_pager);
        TextView open = pager.getChildAt(1).findViewById(R.id.open);
        open.performClick();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
    }
}
