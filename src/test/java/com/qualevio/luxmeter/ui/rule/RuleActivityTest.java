/*
 * Checks under Robolectric at xhdpi that the ruler draws its millimetre scale to physical size: it
 * launches RuleActivity, draws the inner ruler view onto a fresh canvas and reads back a recorded
 * line from the legacy shadow canvas.
 */
package com.qualevio.luxmeter.ui.rule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void theScaleIsDrawnInMillimetresOfTheScreen() {
        RuleActivity activity = Robolectric.buildActivity(RuleActivity.class).setup().get();
        // The ruler is taken as the first child of the first child of the content view, so a
        // change to the layout nesting breaks this lookup.
        View ruler = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ruler = ((ViewGroup) ruler).getChildAt(0);
        Canvas canvas = new Canvas();
        ruler.draw(canvas);

        // Portrait: the marks run down the left edge, one a millimetre = ydpi / 25.4 pixels;
        // the tenth, one centimetre down, is the long one, 8 mm.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ShadowCanvas.LinePaintHistoryEvent cm = ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnLine(10);
        // With ydpi 320, for example, one centimetre is 320 / 2.54 ≈ 125.98 px and the long mark
        // ends at 8 × 320 / 25.4 ≈ 100.79 px.
        assertEquals(dm.ydpi / 2.54f, cm.startY, 0.01f);
        assertEquals(8 * dm.ydpi / 25.4f, cm.stopX, 0.01f);
    }
}
