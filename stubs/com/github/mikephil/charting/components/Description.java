// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (no registry serves the
// library). Only the members the app calls; the stand-in chart does not draw a description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
