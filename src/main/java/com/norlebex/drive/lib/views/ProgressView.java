/*
 * Draws a horizontal progress bar. A rectangle is filled with the remaining colour and stroked
 * with the outline colour, then covered from the left by a progress-coloured rectangle sized to
 * the progress fraction. Thickness and colours come from the ArcProgressView styleable when
 * inflated from XML. generatePaths rebuilds the rectangles as paths whenever the size or progress
 * changes, and onDraw only paints the cached paths, which stay null until then.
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

public class ProgressView extends View {

    // Properties
    protected float progress = 0.63f;
    protected float outlineThickness = 2f;

    // Colors
    protected int outlineColor = 0xFF808080;
    protected int remainingColor = 0xFF404040;
    protected int progressColor = 0xFF80FF80;

    // Cache objects
    protected Paint outlinePaint = new Paint();
    protected Paint remainingPaint = new Paint();
    protected Paint progressPaint = new Paint();
    protected Path outlinePath;
    protected Path progressPath;
    /**
     * The view's size, replaced in onSizeChanged. It is all zeros before the first layout.
     */
    protected RectF bounds = new RectF(0, 0, 0, 0);

    public ProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);
        // Each attribute falls back to the field's current value, so an absent attribute keeps the
        // default above.
        outlineThickness = a.getDimension(R.styleable.ArcProgressView_outlineThickness, outlineThickness);
        outlineColor = a.getColor(R.styleable.ArcProgressView_outlineColor, outlineColor);
        remainingColor = a.getColor(R.styleable.ArcProgressView_remainingColor, remainingColor);
        progressColor = a.getColor(R.styleable.ArcProgressView_progressColor, progressColor);

        // Create paints
        initPaints();

        a.recycle();
    }

    // Configure the cached paints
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
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        if (value > 1.0f)
            value = 1.0f;
        if (value < 0.0f)
            value = 0.0f;
        this.progress = value;
        generatePaths();
        postInvalidate();
    }

    protected void generatePaths() {
        // Outline path
        Path outlinePath = new Path();
        // The stroke is centred on the path, so an inset of half its thickness keeps the whole
        // outline inside the view. With a width of 200, thickness 2 and progress 0.5, the outline
        // spans x 1 to 199 and the progress rectangle spans x 1 to 99.
        float halfOutlineThickness = outlineThickness / 2f;
        outlinePath.addRect(halfOutlineThickness, halfOutlineThickness, bounds.right - halfOutlineThickness,
                bounds.bottom - halfOutlineThickness, Path.Direction.CW);
        outlinePath.close();
        this.outlinePath = outlinePath;

        // Progress path
        Path progressPath = new Path();
        progressPath.addRect(halfOutlineThickness, halfOutlineThickness,
                bounds.right * progress - halfOutlineThickness, bounds.bottom - halfOutlineThickness, Path.Direction.CW);
        progressPath.close();
        this.progressPath = progressPath;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Update bounds
        bounds = new RectF(0, 0, w, h);
        // Regenerate paths
        generatePaths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background
        if (outlinePath != null) {
            // Fill
            canvas.drawPath(outlinePath, remainingPaint);
            // Outline
            canvas.drawPath(outlinePath, outlinePaint);
        }

        // Progress
        if (progressPath != null) {
            canvas.drawPath(progressPath, progressPaint);
        }
    }
}
