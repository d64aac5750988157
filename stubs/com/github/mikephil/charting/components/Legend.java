// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (no registry serves the library).
// Only the members the app calls; the stand-in chart does not draw a legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
