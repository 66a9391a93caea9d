/*
 * Draws the line data sets of an ELD chart with MPAndroidChart, sending linear and stepped sets
 * through a custom path while bezier sets use the library's own methods. drawData sizes a shared
 * off-screen bitmap to the chart and has EldDrawDataSet draw each visible set. It then copies that
 * bitmap onto the view canvas, so dashed sets, which are drawn into the bitmap, end up over solid
 * sets, which go straight to the view canvas. For single-coloured stepped sets, each horizontal
 * step also gets a wide, semi-transparent band drawn just above it. The paint and buffers are
 * reused across sets and frames, so stroke width, colour and path effect are set again before each
 * draw. When exactly two points are highlighted, the span between them is framed and shaded.
 */
package com.renrorel.drive.android.modules.eld.charting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EldLineChartRenderer extends LineChartRenderer {
    /**
     * Stroke width of the step bands in pixels; it is applied after the points are already in
     * pixel space.
     */
    private float widthHorizontalLine = 16f;
    private float[] lineBuffer = new float[4];
    private List<Float> horizontalLinePointsWide = new ArrayList<>();
    private float[] lineBufferBigger = new float[4];
    private boolean useBiggerHorizontalLines = true;
    /**
     * Vertical shift added to every y value before the transform to pixels, so it is in chart
     * value units, not pixels.
     */
    private float lineOffsY = 0;

    /**
     * Alpha out of 255 for the step bands, roughly half opacity.
     */
    private static final int ALPHA_HORIZONTAL_LINE = 122;
    /**
     * Offset installed by initBuffers, moving single-colour lines half a y unit toward lower
     * values.
     */
    protected static final float CHAR_LINE_OFFSET_Y = -0.5f;

    public EldLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setLineOffsetY(float offsetY) {
        lineOffsY = offsetY;
    }

    public float getWidthHorizontalLine() {
        return widthHorizontalLine;
    }

    public void setWidthHorizontalLine(float widthHorizontalLine) {
        this.widthHorizontalLine = widthHorizontalLine;
    }

    @Override
    public void initBuffers() {
        super.initBuffers();
        // Reapplied on every buffer init, so an offset set earlier through setLineOffsetY is
        // overwritten here.
        setLineOffsetY(CHAR_LINE_OFFSET_Y);
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        // The bitmap is rebuilt when it is missing or when the chart size has changed, so it
        // matches the chart in pixels.
        if (mDrawBitmap == null
                || (mDrawBitmap.get().getWidth() != width)
                || (mDrawBitmap.get().getHeight() != height)) {
            // A zero-sized chart, such as one not yet laid out, draws nothing because
            // Bitmap.createBitmap rejects zero dimensions.
            if (width > 0 && height > 0) {
                mDrawBitmap = new WeakReference<>(Bitmap.createBitmap(width, height, mBitmapConfig));
                mBitmapCanvas = new Canvas(mDrawBitmap.get());
            } else
                return;
        }
        // Cleared each frame so dashed lines from the previous draw do not linger.
        mDrawBitmap.get().eraseColor(Color.TRANSPARENT);
        LineData lineData = mChart.getLineData();
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible()) {
                EldDrawDataSet(c, set);
            }
        }
        // The bitmap holds only dashed sets, and compositing it last puts them over the solid
        // lines already drawn on c.
        c.drawBitmap(mDrawBitmap.get(), 0, 0, mRenderPaint);
    }

    protected void EldDrawDataSet(Canvas c, ILineDataSet dataSet) {

        if (dataSet.getEntryCount() < 1)
            return;
        // Width and dash come from the set; EldDrawLinear widens the stroke for bands, so this
        // reset is needed for every set.
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        switch (dataSet.getMode()) {
            case HORIZONTAL_BEZIER:
                drawHorizontalBezier(dataSet);
                break;
            case CUBIC_BEZIER:
                drawCubicBezier(dataSet);
                break;
            case LINEAR:
            case STEPPED:
            default:
                EldDrawLinear(c, dataSet);
                break;

        }
        mRenderPaint.setPathEffect(null);
    }

    protected void EldDrawLinear(Canvas c, ILineDataSet dataSet) {
        int entryCount = dataSet.getEntryCount();
        if (entryCount < 2)
            return;
        boolean isDrawSteppedEnabled = dataSet.isDrawSteppedEnabled();
        // Points per pair of entries: a stepped pair is two segments (four points) and a plain
        // pair is one segment (two points), with two floats per point.
        int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        Canvas canvas;
        // Dashed sets go to the bitmap that drawData composites; the others are drawn directly on
        // the view canvas.
        if (dataSet.isDashedLineEnabled()) {
            canvas = mBitmapCanvas;
        } else
            canvas = c;
        mXBounds.set(mChart, dataSet);
        // The fill goes on c first so the line strokes sit over it.
        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }
        //Если указан список цветов (setColors), обработка ведется по старому.
        if (dataSet.getColors().size() > 1) {

            // This branch draws one pair at a time, so the buffer only needs room for one pair.
            // For example, a stepped set needs 8 floats, so the initial 4-float buffer is replaced
            // by one of 16.
            if (lineBuffer.length <= pointsPerEntryPair * 2) {
                lineBuffer = new float[pointsPerEntryPair * 4];
            }
            //Добавляю массив для рисования жирных горизонтальных линий.
            if (lineBufferBigger.length <= pointsPerEntryPair * 2) {
                lineBufferBigger = new float[pointsPerEntryPair * 4];
            }
            // Walks the visible entries from mXBounds.min to min+range with one draw call per
            // entry, so each segment can take its own colour.
            for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                if (e == null) continue;
                lineBuffer[0] = e.getX();
                lineBuffer[1] = e.getY() * phaseY;
                if (j < mXBounds.max) {
                    e = dataSet.getEntryForIndex(j + 1);
                    if (e == null) break;
                    // Stepped: a horizontal leg to the next x at the current height, then a
                    // vertical leg to the next entry.
                    if (isDrawSteppedEnabled) {
                        lineBuffer[2] = e.getX();
                        lineBuffer[3] = lineBuffer[1];
                        lineBuffer[4] = lineBuffer[2];
                        lineBuffer[5] = lineBuffer[3];
                        lineBuffer[6] = e.getX();
                        lineBuffer[7] = e.getY() * phaseY;
                    } else {
                        lineBuffer[2] = e.getX();
                        lineBuffer[3] = e.getY() * phaseY;
                    }
                } else {
                    // The last visible entry has no successor, so it becomes a zero-length
                    // segment.
                    lineBuffer[2] = lineBuffer[0];
                    lineBuffer[3] = lineBuffer[1];
                }

                trans.pointValuesToPixel(lineBuffer);

                // The points are now in pixels, and a start point past the right edge stops the
                // loop rather than skipping the entry.
                if (!mViewPortHandler.isInBoundsRight(lineBuffer[0]))
                    break;

                // make sure the lines don't do shitty things outside bounds
                if (!mViewPortHandler.isInBoundsLeft(lineBuffer[2])
                        || (!mViewPortHandler.isInBoundsTop(lineBuffer[1]) && !mViewPortHandler.isInBoundsBottom(lineBuffer[3])))
                    continue;
                // Colour is chosen per entry index j from the set's colour list.
                mRenderPaint.setColor(dataSet.getColor(j));
                canvas.drawLines(lineBuffer, 0, pointsPerEntryPair * 2, mRenderPaint);
            }
        } else {
            //Иначе рисуем жирные горизонтальные линии.
            if (lineBuffer.length < Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 2) {
                // Sized for every entry in the set, not just the visible range; the buffer only
                // grows, so a larger one left by an earlier set is kept.
                lineBuffer = new float[Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 4];
            }
            if (useBiggerHorizontalLines) {
                // Rebuilt on every call with four floats per consecutive pair in the whole set;
                // slots past the visible range stay zero.
                lineBufferBigger = new float[(entryCount - 1) * 4];
            }
            if (dataSet.getEntryForIndex(mXBounds.min) != null) {
                // Сокращение используемого кода для случаев, когда не указан список цветов (setColors)
                int count = 0;
                int counthorizontal = 0;
                // Builds one batch for a single drawLines call, pairing each entry with its
                // predecessor: for entries a, b, c it writes a→b and b→c, repeating b.
                for (int j = mXBounds.min + 1; j <= mXBounds.range + mXBounds.min; j++) {
                    Entry prev = dataSet.getEntryForIndex(j == 0 ? 0 : (j - 1));
                    Entry cur = dataSet.getEntryForIndex(j);
                    if (prev == null || cur == null) continue;
                    lineBuffer[count++] = prev.getX();
                    lineBuffer[count++] = prev.getY() * phaseY + lineOffsY;
                    // A stepped pair becomes prev→(cur.x, prev.y)→cur; the corner is written twice
                    // because drawLines treats each four floats as a separate segment.
                    if (isDrawSteppedEnabled) {
                        lineBuffer[count++] = cur.getX();
                        lineBuffer[count++] = prev.getY() * phaseY + lineOffsY;
                        lineBuffer[count++] = cur.getX();
                        lineBuffer[count++] = prev.getY() * phaseY + lineOffsY;
                        // Only the horizontal leg is copied for the band; vertical legs get none.
                        if (useBiggerHorizontalLines) {
                            lineBufferBigger[counthorizontal++] = prev.getX();
                            lineBufferBigger[counthorizontal++] = prev.getY() * phaseY + lineOffsY;
                            lineBufferBigger[counthorizontal++] = cur.getX();
                            lineBufferBigger[counthorizontal++] = prev.getY() * phaseY + lineOffsY;
                        }
                    }
                    lineBuffer[count++] = cur.getX();
                    lineBuffer[count++] = cur.getY() * phaseY + lineOffsY;
                }
                if (count > 0) {
                    trans.pointValuesToPixel(lineBuffer);
                    int size = Math.max((mXBounds.range + 1) * pointsPerEntryPair, pointsPerEntryPair);
                    mRenderPaint.setColor(dataSet.getColor());
                    canvas.drawLines(lineBuffer, 0, count, mRenderPaint);
                    // Alpha is set after the lines are drawn, so only the bands are translucent,
                    // and setColor on the next set restores full opacity.
                    mRenderPaint.setAlpha(ALPHA_HORIZONTAL_LINE);
                    if (useBiggerHorizontalLines) {
                        // The band adjustments below are in pixels, so this transform must come
                        // first.
                        trans.pointValuesToPixel(lineBufferBigger);
                        //Корректировка lineBufferBigger
                        //Обработка горизонтальных линий
                        int entrycount = mChart.getLineData().getEntryCount();
                        int datasetcount = mChart.getLineData().getDataSetCount();
                        int datasetindex = mChart.getLineData().getIndexOfDataSet(dataSet);
                        for (int i = 0; i < lineBufferBigger.length - 3; i += 4) {
                            //start_y - должен быть на 1/2 от line годщ выше стартовой линии
                            lineBufferBigger[i + 0] = lineBufferBigger[i + 0] - dataSet.getLineWidth() * 0.5f;
                            // A stroke is centred on its path, and pixel y grows downward, so
                            // lifting both ends by half the band width puts the band's bottom edge
                            // on the step line. For example, width 16 at pixel y 200 gives a band
                            // from 184 to 200. The start x, moved left by half the line width just
                            // above, covers the vertical leg's stroke at the corner.
                            lineBufferBigger[i + 1] = lineBufferBigger[i + 1] - widthHorizontalLine * 0.5f;
                            lineBufferBigger[i + 3] = lineBufferBigger[i + 3] - widthHorizontalLine * 0.5f;
                            // The end is also stretched by half the line width, except on the
                            // buffer's last segment; a line width of 2 extends an inner band by 1
                            // px at each end.
                            if (i < lineBufferBigger.length - 4)
                                lineBufferBigger[i + 2] = lineBufferBigger[i + 2] + dataSet.getLineWidth() * 0.5f;
                        }
                        // One band per visible pair: with pointsPerEntryPair 4 that is four floats
                        // per band, read from the start of the buffer.
                        size = (mXBounds.range);
                        mRenderPaint.setStrokeWidth(widthHorizontalLine);
                        canvas.drawLines(lineBufferBigger, 0, size * pointsPerEntryPair, mRenderPaint);
                    }
                }
            }
        }
        mRenderPaint.setPathEffect(null);
    }


    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
    }

    /**
     * Рисует горизонтальные линии сверху и снизу графика между двумя выделениями
     * и закрашенный прямоугольник между ними.
     */
    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] indices) {
        super.drawHighlighted(canvas, indices);

        // Only a pair of highlights gets the bracket; other counts get just the library's standard
        // highlight.
        if (indices.length == 2) {
            LineData lineData = mChart.getLineData();
            Highlight highlight = indices[0];
            ILineDataSet dataSet = lineData.getDataSetByIndex(highlight.getDataSetIndex());
            // Looks up the entry at the highlighted x, using y to choose among entries that share
            // that x.
            Entry entry1 = dataSet.getEntryForXValue(highlight.getX(), highlight.getY());

            highlight = indices[1];
            ILineDataSet dataSet2 = lineData.getDataSetByIndex(highlight.getDataSetIndex());
            Entry entry2 = dataSet2.getEntryForXValue(highlight.getX(), highlight.getY());

            MPPointD pix1 = mChart.getTransformer(dataSet.getAxisDependency())
                    .getPixelForValues(entry1.getX(), entry1.getY() * mAnimator.getPhaseY());
            MPPointD pix2 = mChart.getTransformer(dataSet2.getAxisDependency())
                    .getPixelForValues(entry2.getX(), entry2.getY() * mAnimator.getPhaseY());
            // The brackets sit 16 px inside the top and bottom of the full view height, not the
            // content area.
            canvas.drawLine((float) pix1.x, 16, (float) pix2.x, 16, mHighlightPaint);
            canvas.drawLine((float) pix1.x, mChart.getHeight() - 16, (float) pix2.x, mChart.getHeight() - 16, mHighlightPaint);
            // The lowered alpha and fill style turn the rectangle between the two x positions into
            // a translucent shade.
            mHighlightPaint.setAlpha(64);
            mHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect((float) pix1.x, 16, (float) pix2.x, mChart.getHeight() - 16, mHighlightPaint);
        }
    }
}
