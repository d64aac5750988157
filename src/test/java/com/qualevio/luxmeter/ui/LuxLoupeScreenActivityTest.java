package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.screenpick.FloatService;
import com.qualevio.luxmeter.screenpick.PathView;
import com.qualevio.luxmeter.util.LuxUiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuxLoupeScreenActivityTest {

    @Test
    public void theSlidersChangeTheLensSizeAndRateShown() {
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.set_seekbar_size)).setProgress(30);
        assertEquals(LuxUiUtil.dp2px(screen, 80), PathView.RADIUS);
        assertEquals(String.valueOf(PathView.RADIUS * 2), ((TextView) screen.findViewById(R.id.seek_zoom_size)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.set_seekbar_rate)).setProgress(10);
        assertEquals("1.5", ((TextView) screen.findViewById(R.id.seek_zoom_rate)).getText().toString());
    }

    @Test
    public void startAsksForScreenCaptureAndTheConsentStartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        TextView open = screen.findViewById(R.id.open);
        open.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen.getApplication()).getNextStartedService());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(FloatService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(screen.getString(R.string.close_btn_str), open.getText().toString());
    }

    @Test
    public void withoutOverlayPermissionStartOnlyShowsAToast() {
        ShadowSettings.setCanDrawOverlays(false);
        LuxLoupeScreenActivity screen = Robolectric.buildActivity(LuxLoupeScreenActivity.class).setup().get();
        screen.findViewById(R.id.open).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
    }
}
