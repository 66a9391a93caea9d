/*
 * Keeps a frame's content at a set width-to-height ratio by rewriting the measure specs before
 * FrameLayout measures its children. The ratio comes from XML attributes or from setAspectRatio.
 * onMeasure fits the largest box of that ratio into the offered size and passes both sides down as
 * EXACTLY.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norlebex.drive.R;

/**
 * FixedAspectRatioFrameLayout is a FrameLayout that forces a specific aspect
 * ratio on the view.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * Only the quotient of these two terms matters, so 16 and 9 behave the same as 32 and 18. When
     * inflated from XML, each defaults to 1, which gives a square.
     */
    private float aspectRatioWidth;
    private float aspectRatioHeight;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    /**
     * Reads the two ratio terms and recycles the TypedArray straight after, as the framework
     * requires.
     */
    private void Init(Context context, AttributeSet attrs) {
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        aspectRatioWidth = a.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 1f);
        aspectRatioHeight = a.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 1f);
        a.recycle();
    }

    /**
     * Sets the aspect ratio for this view.
     *
     * @param aspectRatioWidth  Relative horizontal size
     * @param aspectRatioHeight Relative vertical size
     */
    public void setAspectRatio(float aspectRatioWidth, float aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Width per unit of height, e.g. 16/9 ≈ 1.78.
        float aspectRatio = aspectRatioWidth / aspectRatioHeight;
        int fixedWidth, fixedHeight;

        // With a bounded height, the box is first sized from the full width and then shrunk to the
        // height if it would overflow. Example: a 16:9 ratio offered 1080 by 500 gives a height of
        // 607, which exceeds 500, so the result is 888 by 500.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Set dimensions based on fixed width
            fixedWidth = width;
            fixedHeight = (int) (width / aspectRatio);
            // Check against height
            if (fixedHeight > height) {
                // Set dimensions based on fixed height
                fixedHeight = height;
                fixedWidth = (int) (height * aspectRatio);
            }
        } else {
            // An UNSPECIFIED height carries no usable size, so the width alone decides. The
            // width's own mode is never checked.
            fixedWidth = width;
            fixedHeight = (int) (width / aspectRatio);
        }

        // Set dimensions
        super.onMeasure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }
}
