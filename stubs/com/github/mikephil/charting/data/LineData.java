// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (no registry serves the library):
// the list of data sets a LineChart draws. Only the members the app calls, and the getters to read it back.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets = new ArrayList<>();

    public LineData() {
    }

    public void addDataSet(ILineDataSet d) {
        mDataSets.add(d);
    }

    public void addEntry(Entry e, int dataSetIndex) {
        mDataSets.get(dataSetIndex).addEntry(e);
    }

    public void clearValues() {
        mDataSets.clear();
    }

    public void notifyDataChanged() {
        // 取值范围由 LineChart 在绘制时计算
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
