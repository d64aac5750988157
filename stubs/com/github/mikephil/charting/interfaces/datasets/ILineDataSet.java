// Stand-in for MPAndroidChart's interface com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (no registry serves the library): what LineData holds and hands back. Only the members used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    boolean addEntry(Entry e);

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();
}
