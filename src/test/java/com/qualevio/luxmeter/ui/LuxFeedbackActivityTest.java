/*
 * Tests the feedback screen. The send helper builds the activity, types a text and presses send. A
 * text with content must go out as an ACTION_SENDTO mailto intent that carries the text. A
 * whitespace-only text must start nothing and show the feedback_empty toast.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuxFeedbackActivityTest {

    /**
     * The activity is returned so a caller can read the intents it started and the toasts it
     * showed.
     */
    private LuxFeedbackActivity send(String text) {
        LuxFeedbackActivity feedback = Robolectric.buildActivity(LuxFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText(text);
        feedback.findViewById(R.id.feedback_send).performClick();
        return feedback;
    }

    @Test
    public void sendingATextHandsItToAMailApp() {
        Intent mail = shadowOf(send("too dark")).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare "mailto:" with no recipient; the text travels in EXTRA_TEXT.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("too dark", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyOrBlankTextIsRefused() {
        // Three spaces are blank once trimmed, so they count as empty.
        LuxFeedbackActivity feedback = send("   ");
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
    }
}
