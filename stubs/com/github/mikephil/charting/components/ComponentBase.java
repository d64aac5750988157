// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (no registry serves the
// library): the base of the chart's axes, legend and description. The stand-in chart does not draw them.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
