// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (no registry serves the library).
// Only the members the app calls; the stand-in chart does not draw axes.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT
    }
}
