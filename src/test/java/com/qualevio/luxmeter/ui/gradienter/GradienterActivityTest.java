/*
 * Runs the plain level screen through the same tilt and angle-text checks as
 * LuxGradienterActivityTest, reusing its tiltedScreen and assertAngleTexts helpers.
 */
package com.qualevio.luxmeter.ui.gradienter;

import static org.junit.Assert.assertEquals;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GradienterActivityTest {

    @Test
    public void thePlainScreenMovesItsOwnBubble() {
        GradienterActivity activity = LuxGradienterActivityTest.tiltedScreen(GradienterActivity.class);
        GradienterView level = activity.findViewById(R.id.gradienter_view);
        assertEquals(36, level.getValue());
        LuxGradienterActivityTest.assertAngleTexts(activity);
    }

    @Test
    public void aCommaDecimalLocaleStillShowsTheRadians() {
        // The default locale applies to the whole JVM, so the finally block restores it even when
        // an assertion fails, keeping it from leaking into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            LuxGradienterActivityTest.assertAngleTexts(LuxGradienterActivityTest.tiltedScreen(GradienterActivity.class), ",");
        } finally {
            Locale.setDefault(locale);
        }
    }
}
