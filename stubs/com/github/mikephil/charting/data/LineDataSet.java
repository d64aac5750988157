// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (no registry serves the library):
// keeps its entries, colour and line width, which the stand-in LineChart draws. Only the members the app calls;
// the other style setters keep nothing, as the stand-in chart does not draw circles, values, fills or highlights.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> mEntries;
    private int mColor = Color.rgb(140, 234, 255);
    /** 线宽，单位dp */
    private float mLineWidth = 2.5f;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    @Override
    public boolean addEntry(Entry e) {
        return mEntries.add(e);
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    public void setFormLineWidth(float formLineWidth) {
    }

    public void setFormSize(float formSize) {
    }
}
