// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The line data sets of a chart, with their x and y ranges. */
public class LineData {
    private final List<ILineDataSet> mDataSets = new ArrayList<>();

    public void addDataSet(ILineDataSet d) { if (d != null) mDataSets.add(d); }
    public List<ILineDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public int getIndexOfDataSet(ILineDataSet d) { return mDataSets.indexOf(d); }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet d : mDataSets) count += d.getEntryCount();
        return count;
    }

    /** [xMin, xMax, yMin, yMax] over the non-empty sets; y only over the sets of that axis, else over all. */
    public float[] getRange(YAxis.AxisDependency axis) {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean axisHasData = false;
        for (ILineDataSet d : mDataSets) axisHasData |= d.getAxisDependency() == axis && d.getEntryCount() > 0;
        for (ILineDataSet d : mDataSets) {
            for (int i = 0; i < d.getEntryCount(); i++) {
                Entry e = d.getEntryForIndex(i);
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                if (!axisHasData || d.getAxisDependency() == axis) {
                    r[2] = Math.min(r[2], e.getY());
                    r[3] = Math.max(r[3], e.getY());
                }
            }
        }
        return r;
    }
}
