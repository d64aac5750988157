/*
 * Robolectric checks on LoupeScreenActivity: moving its size and rate sliders must change the
 * shown lens diameter, the static PathView.factor and the rate label, and tapping open must ask
 * for screen capture, whose consent starts FloatService. The recreation case runs through the
 * shared Magnifiers helper.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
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

/** The other version's screen magnifier screen. */
@RunWith(RobolectricTestRunner.class)
public class LoupeScreenActivityTest {

    @Test
    public void slidersSetTheLensAndStartAsksForScreenCapture() {
        // Overlay drawing is granted before the screen is built, so the open button goes on to ask
        // for capture.
        ShadowSettings.setCanDrawOverlays(true);
        LoupeScreenActivity screen = Robolectric.buildActivity(LoupeScreenActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.set_seekbar_size)).setProgress(0);
        // Progress 0 gives a 50 dp radius, and the label shows the diameter, twice that.
        assertEquals(String.valueOf(LuxUiUtil.dp2px(screen, 50) * 2),
                ((TextView) screen.findViewById(R.id.seek_zoom_size)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.set_seekbar_rate)).setProgress(35);
        // PathView.factor is static, so this value also stays in place for anything that reads it
        // later in the same run.
        assertEquals(4f, PathView.factor, 0.001f);
        assertEquals("4.0", ((TextView) screen.findViewById(R.id.seek_zoom_rate)).getText().toString());

        screen.findViewById(R.id.open).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The capture request is answered with RESULT_OK and an empty intent, as a user's consent
        // would be.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(FloatService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theConsentGivenAfterTheScreenIsRecreatedStartsTheService() {
        // The helper checks that consent arriving after the activity is rebuilt still starts the
        // service.
        Magnifiers.assertTheConsentAfterARecreationStartsTheService(LoupeScreenActivity.class);
    }
}
