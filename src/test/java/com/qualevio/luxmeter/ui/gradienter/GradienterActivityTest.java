package com.qualevio.luxmeter.ui.gradienter;

import static org.junit.Assert.assertEquals;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradienterActivityTest {

    @Test
    public void thePlainScreenMovesItsOwnBubble() {
        GradienterActivity activity = LuxGradienterActivityTest.tiltedScreen(GradienterActivity.class);
        GradienterView level = activity.findViewById(R.id.gradienter_view);
        assertEquals(36, level.getValue());
        LuxGradienterActivityTest.assertAngleTexts(activity);
    }
}
