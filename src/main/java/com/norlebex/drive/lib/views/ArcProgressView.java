/*
 * Draws a gauge-shaped ring segment centred on the top of a circle, with a filled track, an
 * outline stroke and a filled part proportional to progress. Colours and thicknesses come from XML
 * attributes or setters, which refresh the paints through initPaints. onMeasure keeps the view at
 * the arc's aspect ratio, and onSizeChanged fits a circle into the padded area and derives the
 * outer and inner rectangles. generatePaths then turns those rectangles into the paths that onDraw
 * paints, and it must rerun whenever the rectangles or the progress change.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlebex.drive.R;

public class ArcProgressView extends View {
    /**
     * Fraction of the arc that is filled; setProgress clamps it into 0..1.
     */
    protected float progress = 0;
    protected float thickness = 40.0f;
    protected float outlineThickness = 2.0f;
    protected int outlineColor = 0xFF808080;
    protected int remainingColor = 0xFF404040;
    protected int progressColor = 0xFF80FF80;
    protected int gainingProgressColor = 0xFF0594ED;
    /**
     * Null means no inner fill: initPaints skips its paint, and generatePaths and onDraw skip the
     * inner path.
     */
    protected Integer innerCircleColor = null;
    /**
     * Colour that setGaining(false) returns to; the XML constructor sets it from the progress
     * colour attribute, and setProgressColor leaves it unchanged.
     */
    protected int defaultProgressColor = 0xFF80FF80;

    protected Paint outlinePaint = new Paint();
    protected Paint remainingPaint = new Paint();
    protected Paint progressPaint = new Paint();
    protected Paint progressPaintDisable = new Paint();
    protected Paint innerCirclePaint = new Paint();

    /**
     * Bounding rectangles of the outer and inner circles, rebuilt in onSizeChanged and zero-sized
     * until the first size change.
     */
    protected RectF outerArc = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    protected RectF innerArc = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    protected Path outlinePath;
    protected Path progressPath;
    protected Path innerCirclePath = null;

    /**
     * Total gauge angle in degrees. Arcs start at -90 - 120 = -210 (lower left) and run clockwise
     * through the top to 30 (lower right).
     */
    protected float sweepAngle = 240.0f;

    public ArcProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);

        thickness = a.getDimension(R.styleable.ArcProgressView_arcThickness, thickness);
        outlineThickness = a.getDimension(R.styleable.ArcProgressView_outlineThickness, outlineThickness);

        outlineColor = a.getColor(R.styleable.ArcProgressView_outlineColor, outlineColor);
        remainingColor = a.getColor(R.styleable.ArcProgressView_remainingColor, remainingColor);
        progressColor = a.getColor(R.styleable.ArcProgressView_progressColor, progressColor);
        gainingProgressColor = a.getColor(R.styleable.ArcProgressView_gainingProgressColor, gainingProgressColor);

        // Read only when present, so the inner fill stays off unless the attribute is set and the
        // fallback colour is never used.
        if(a.hasValue(R.styleable.ArcProgressView_innerCircleBackgroundColor))
            innerCircleColor = a.getColor(R.styleable.ArcProgressView_innerCircleBackgroundColor, 0xFFFFFFFF);

        a.recycle();

        defaultProgressColor = progressColor;

        initPaints();
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initPaints() {
        outlinePaint.setStrokeWidth(outlineThickness);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        remainingPaint.setColor(remainingColor);
        remainingPaint.setStyle(Paint.Style.FILL);
        remainingPaint.setAntiAlias(true);

        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        progressPaintDisable.setColor(progressColor);
        progressPaintDisable.setStyle(Paint.Style.FILL);
        progressPaintDisable.setAntiAlias(true);
        // Must follow setColor, which replaces the whole ARGB value including alpha; this
        // translucent copy is used while the view is disabled.
        progressPaintDisable.setAlpha(150);

        if(innerCircleColor != null) {
            innerCirclePaint.setColor(innerCircleColor);
            innerCirclePaint.setStyle(Paint.Style.FILL);
            innerCirclePaint.setAntiAlias(true);
        }
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
        // Reruns the rectangle and path setup at the current size, because ring thickness sets the
        // inner rectangle.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        postInvalidate();
    }

    public float getOutlineThickness() {
        return outlineThickness;
    }

    public void setOutlineThickness(float outlineThickness) {
        this.outlineThickness = outlineThickness;
        initPaints();
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        postInvalidate();
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        initPaints();
        postInvalidate();
    }

    public int getRemainingColor() {
        return remainingColor;
    }

    public void setRemainingColor(int remainingColor) {
        this.remainingColor = remainingColor;
        initPaints();
        postInvalidate();
    }

    public void setGaining(boolean isGaining){
        setProgressColor(isGaining ? gainingProgressColor : defaultProgressColor);
    }


    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        initPaints();
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamps before storing, so 1.3 becomes 1 and -0.2 becomes 0, then rebuilds the paths so
        // the filled sweep matches.
        if(progress > 1) progress = 1;
        this.progress = progress < 0 ? 0 : progress;

        generatePaths();

        postInvalidate();
    }

    protected void generatePaths() {
        Path outlinePath = new Path();

        // Outer arc forward, then inner arc backward from the end angle; close joins the ends into
        // one ring segment used for both fill and stroke.
        outlinePath.addArc(outerArc, -90 - sweepAngle / 2, sweepAngle);
        outlinePath.arcTo(innerArc, -90 + sweepAngle / 2, -sweepAngle);
        outlinePath.close();

        this.outlinePath = outlinePath;

        Path progressPath = new Path();

        // Filled sweep starts at the same angle; progress 0.5 gives 120 degrees, from -210 up to
        // -90 at the top.
        final float sweep = this.sweepAngle * progress;
        progressPath.addArc(outerArc, -90 - sweepAngle / 2, sweep);
        progressPath.arcTo(innerArc, -90 - sweepAngle / 2 + sweep, -sweep);
        progressPath.close();

        this.progressPath = progressPath;

        if(innerCircleColor == null)
            return;

        // Inner arc closed by its chord, covering the part of the inner circle that the gauge
        // wraps around.
        Path ringPathSet = new Path();
        ringPathSet.addArc(innerArc, -90 - sweepAngle / 2, sweepAngle);
        ringPathSet.close();

        // Zero-sweep arcTo calls only reach the points at those angles, forming a quadrilateral
        // between the four arc ends that fills the band between the inner and outer chords.
        Path ringPath = new Path();
        ringPath.arcTo(outerArc, -90 - sweepAngle / 2, 0);
        ringPath.arcTo(outerArc, -90 + sweepAngle / 2, 0);
        ringPath.arcTo(innerArc, -90 + sweepAngle / 2, 0);
        ringPath.arcTo(innerArc, -90 - sweepAngle / 2, 0);
        ringPath.close();

        ringPathSet.addPath(ringPath);

        innerCirclePath = ringPathSet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - outlineThickness;
        double height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - outlineThickness;

        // Height-to-width ratio of the arc's bounding box: for 240 degrees, (1 - cos 120) / 2 = (1
        // + 0.5) / 2 = 0.75.
        double heightToWidthRatio = (1.0-Math.cos(Math.toRadians(sweepAngle/2.0f)))/2.0;

        // With one side unspecified, that side follows from the other through the ratio; otherwise
        // the box shrinks to fit, so 400 x 400 gives height 300 and 400 x 200 gives width 266.
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = (int) (heightToWidthRatio * width);
        }
        else if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (height / heightToWidthRatio);
        }
        else {
            double heightIfWidthIsMin = (int) (width * heightToWidthRatio);
            if(heightIfWidthIsMin < height) {
                height = heightIfWidthIsMin;
            }
            else {
                width = (int) (height / heightToWidthRatio);
            }
        }

        int measuredWidth = (int)(width + getPaddingLeft() + getPaddingRight() + outlineThickness);
        int measuredHeight = (int)(height + getPaddingTop() + getPaddingBottom() + outlineThickness);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The same 0.75 for 240 degrees, written as cos(180 - 120) / 2 + 0.5 = 0.25 + 0.5.
        double heightToWidthRatio = Math.cos(Math.toRadians(180.0f - sweepAngle / 2.0f)) / 2.0 + 0.5;

        // calculate the drawable size
        int maxHeight = (int)((h - getPaddingTop() - getPaddingBottom()) / heightToWidthRatio);
        int maxWidth = w - getPaddingLeft() - getPaddingRight();
        // Diameter that fits both limits; maxHeight is the diameter whose gauge fills the height,
        // e.g. 300 / 0.75 = 400.
        int size = (maxWidth < maxHeight ? maxWidth : maxHeight);

        // calculate position for center
        int x = (size < maxWidth ? ((maxWidth - size) / 2) : 0);
        int y = (size < maxHeight ? ((maxHeight - size) / 2) : 0);

        // reduce the drawing bound by the outline
        float innerOffset = outlineThickness / 2.0f;

        // setup size for outer and inner ring
        float ringOffset = thickness-outlineThickness;
        // The outer rectangle is inset by half the outline stroke so the stroke stays in bounds,
        // and the inner one by thickness - outlineThickness. Defaults 40 and 2 give insets of 1
        // and 38.
        outerArc = new RectF(innerOffset + x + getPaddingLeft(), innerOffset + y + getPaddingTop(), x+size-innerOffset + getPaddingLeft(), y+size-innerOffset + getPaddingTop());
        innerArc = new RectF(ringOffset + x + getPaddingLeft(), ringOffset + y + getPaddingTop(), x+size - ringOffset + getPaddingLeft(), y+size - ringOffset + getPaddingTop());

        generatePaths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(innerCircleColor != null){
            canvas.drawPath(innerCirclePath, innerCirclePaint);
        }

        // draw outer and inner ring
        if(outlinePath != null) {
            // The track is filled and then outlined; progress is painted last so it covers the
            // fill, using the translucent paint when the view is disabled.
            canvas.drawPath(outlinePath, remainingPaint);
            canvas.drawPath(outlinePath, outlinePaint);
        }

        // draw the progress
        if(progressPath != null)
            canvas.drawPath(progressPath, isEnabled() ? progressPaint : progressPaintDisable);
    }
}
