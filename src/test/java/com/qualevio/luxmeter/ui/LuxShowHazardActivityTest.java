/*
 * Builds the hazard screen and checks that its text, which begins with the heading, went through
 * HTML parsing, so no raw <b> tag shows in the TextView.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuxShowHazardActivityTest {

    @Test
    public void theHazardTextShowsAsHtml() {
        LuxShowHazardActivity activity = Robolectric.buildActivity(LuxShowHazardActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.hazard_text)).getText().toString();
        assertTrue(text.startsWith("Light hazards"));
        assertFalse(text.contains("<b>"));
    }
}
