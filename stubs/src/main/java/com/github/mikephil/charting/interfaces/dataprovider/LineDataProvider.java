// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which cannot be had here: own code with
// only the members the ELD status chart calls; it draws the lines it is given plainly on a Canvas.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider extends BarLineScatterCandleBubbleDataProvider {
    int getHeight();
}
