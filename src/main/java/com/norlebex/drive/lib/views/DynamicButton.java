/*
 * Button that paints its own text, upper-cased and centred, rescaling the text size on each draw
 * until the bounds fit the area left by padding and a 5dp margin.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class DynamicButton extends AppCompatButton {
    private Rect rect;
    private int rightPadding = 0;
    /**
     * Both hold the values last passed to setPadding, which onDraw uses for horizontal layout.
     */
    private int leftPadding;

    public DynamicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        rect = new Rect();
    }

    public DynamicButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override protected void onDraw(@NonNull Canvas canvas) {
        TextPaint painter = getPaint();
        painter.setColor(getCurrentTextColor());
        painter.setTextAlign(Paint.Align.CENTER);
        painter.drawableState = getDrawableState();

        String text = getText().toString().toUpperCase();

        int offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

        float widthLimit = getMeasuredWidth() - leftPadding - rightPadding - offset;
        float heightLimit = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - 2;
        float size = painter.getTextSize();

        // At most ten passes, each scaling the size by the smaller of the width and height ratios,
        // so the text can shrink or grow. Limits of 200 x 40 with bounds of 250 x 30 give factors
        // 0.8 and 1.33, so 0.8 is used.
        for(int i=0;i<10;i++) {
            painter.getTextBounds(text, 0, text.length(), rect);

            float widthAdjustment = rect.width() - widthLimit;
            float heightAdjustment = rect.height() - heightLimit;

            boolean heightOK = heightAdjustment <= 0, widthOK = widthAdjustment <= 0;

            // Stops when the width fits and the height overflows by under a pixel, or the reverse.
            if(widthOK && (heightAdjustment < 1.0f))
                break;

            if(heightOK && widthAdjustment < 1.0f)
                break;

            float widthScaleFactor = widthLimit/rect.width();
            float heightScaleFactor = heightLimit/rect.height();

            float scaleFactor = widthScaleFactor < heightScaleFactor ? widthScaleFactor : heightScaleFactor;

            size *= scaleFactor;
            // The size is stored in the shared paint, so the next draw starts from it.
            painter.setTextSize(size);
        }

        float x = (leftPadding + (widthLimit / 2f));
        // Baseline that centres the measured bounds vertically; rect.top is negative above the
        // baseline.
        float y = (heightLimit / 2f) - rect.top - (rect.height() / 2f) + getPaddingTop();

        canvas.drawText(text, x, y, painter);
    }

    @Override public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        leftPadding = left;
        rightPadding = right;
    }
}
