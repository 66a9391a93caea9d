/*
 * Adds dashed white vertical guides between the x-axis grid lines: after the library draws the
 * regular grid, guides go at the half, quarter and three-quarter points of each gap. The gap is
 * measured from the first two axis entries and applied after every entry, and every guide is
 * clipped to the grid area. Dash lengths scale with a quarter of the content height, so midpoint
 * guides show longer dashes than quarter guides.
 */
package com.renrorel.drive.android.modules.eld.charting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Path;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class EldXAxisRenderer extends XAxisRenderer {
    /**
     * Number of rows the content height is split into to set the dash period.
     */
    private static final int NUM_ROW = 4;

    public EldXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public void renderGridLines(Canvas canvas) {
        //Сначала просто рисуем линии
        super.renderGridLines(canvas);


        //Теперь сами рисуем пунктир
        int clipRestoreCount = canvas.save();
        canvas.clipRect(getGridClippingRect());
        float[] position = mRenderGridLinesBuffer;
        Path gridLinePath = mRenderGridLinesPath;
        gridLinePath.reset();
        // With fewer than two entries there is no gap to measure, and the clip saved above is
        // undone before returning.
        if (mXAxis == null || mXAxis.mEntries == null || mAxis.mEntries.length < 2) {
            canvas.restoreToCount(clipRestoreCount);
            return;
        }
        float x0 = 0;
        float spacing = 0;
        // Step between the first two entries; for example, entries 0, 60, 120 give x0 = 60 and
        // guides 15, 30 and 45 after each entry.
        x0 = mXAxis.mEntries[1] - mXAxis.mEntries[0];
        spacing = 0.5f * x0;

        // Reuses the library's grid buffer, giving both slots of each entry the same shifted
        // value.
        for (int i = 0; i < position.length; i += 2) {
            position[i] = mXAxis.mEntries[i / 2] + spacing;
            position[i + 1] = mXAxis.mEntries[i / 2] + spacing;
        }
        mTrans.pointValuesToPixel(position);
        mGridPaint.setColor(Color.WHITE);
        float lineLength = mViewPortHandler.contentHeight() / NUM_ROW;
        // With a content height of 400, lineLength is 100, so midpoint guides are 50 px on and 50
        // px off, four dashes top to bottom.
        mGridPaint.setPathEffect(new DashPathEffect(new float[]{lineLength / 2, lineLength - lineLength / 2}, 0));
        for (int i = 0; i < position.length; i += 2) {
            drawGridLine(canvas, position[i], position[i + 1], gridLinePath);
        }

        spacing = 0.25f * x0;

        for (int i = 0; i < position.length; i += 2) {
            position[i] = mXAxis.mEntries[i / 2] + spacing;
            position[i + 1] = mXAxis.mEntries[i / 2] + spacing;
        }
        mTrans.pointValuesToPixel(position);
        mGridPaint.setColor(Color.WHITE);
        // Quarter guides in the same example are 25 px on and 75 px off, so the marks are shorter.
        mGridPaint.setPathEffect(new DashPathEffect(new float[]{lineLength / NUM_ROW, lineLength - lineLength / NUM_ROW}, 0));

        for (int i = 0; i < position.length; i += 2) {
            drawGridLine(canvas, position[i], position[i + 1], gridLinePath);
        }

        // The three-quarter pass keeps the quarter dash pattern because the path effect is not
        // changed again.
        spacing = 0.75f * x0;

        for (int i = 0; i < position.length; i += 2) {
            position[i] = mXAxis.mEntries[i / 2] + spacing;
            position[i + 1] = mXAxis.mEntries[i / 2] + spacing;
        }
        mTrans.pointValuesToPixel(position);
        mGridPaint.setColor(Color.WHITE);
        for (int i = 0; i < position.length; i += 2) {
            drawGridLine(canvas, position[i], position[i + 1], gridLinePath);
        }
        canvas.restoreToCount(clipRestoreCount);
    }

}
