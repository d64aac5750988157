// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (no registry serves the library).
// Only the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
