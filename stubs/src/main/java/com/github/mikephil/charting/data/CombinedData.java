// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.data;

/** Data of a combined chart; only line data is used here. */
public class CombinedData {
    private LineData mLineData;
    private int mValueTextColor;
    private float mValueTextSize;

    public void setData(LineData data) { mLineData = data; }
    public LineData getLineData() { return mLineData; }
    /**
     * Only stored here, while MPAndroidChart passes the color on to every data set.
     */
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public int getEntryCount() { return mLineData == null ? 0 : mLineData.getEntryCount(); }
}
