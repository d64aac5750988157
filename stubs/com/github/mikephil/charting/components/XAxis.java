// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (no registry serves the library).
// Only the members the app calls; the stand-in chart does not draw axes.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }
}
