/*
 * Drives the app through Robolectric much as a user would. It builds the start activity, accepts
 * its dialog and lets eight seconds of main-looper time pass. It then builds the main activity
 * from the intent the start screen fired and prints every visible text. texts walks the view tree
 * depth-first and gathers TextView text in tree order.
 */
package com.qualevio.luxmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevio.luxmeter.ui.LuxMainActivity;
import com.qualevio.luxmeter.ui.LuxStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts the program in Robolectric as a user would and prints the main screen; not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        LuxStartActivity start = Robolectric.buildActivity(LuxStartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Start screen dialog: " + texts(dialog.getWindow().getDecorView()));
        // The latest dialog must hold a confirm_button, or findViewById gives null and the click
        // throws.
        dialog.findViewById(R.id.confirm_button).performClick();
        // idleFor moves the simulated clock forward and runs everything posted with a delay of up
        // to eight seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Start screen opened: " + next.getComponent().getClassName());
        // Building from the captured intent gives the main activity the same extras it would get
        // from the start screen.
        LuxMainActivity main = Robolectric.buildActivity(LuxMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen shows: " + texts(main.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only TextViews that are shown and have text are printed, each in brackets followed by a
        // space, e.g. a label reading 120 prints as "[120] ".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
