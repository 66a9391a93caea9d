/*
 * Draws one line of text scaled to fill the padded area, replacing TextView's own drawing. onDraw
 * measures the text and multiplies the paint's size by the tighter of the width and height ratios,
 * for up to ten passes, then draws it centred. The size stays on the view's paint for the next
 * draw.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

public class LabelView extends AppCompatTextView {

    private Rect rect = new Rect();

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        int gravity = getGravity();
        // Top gravity is added to whatever gravity the attributes set.
        gravity |= Gravity.TOP;
        setGravity(gravity);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {

        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.drawableState = getDrawableState();

        String text = getText().toString();

        int dist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

        // The fit area keeps a 5dp horizontal margin and a 2px vertical one inside the padding.
        float boundX = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - dist;

        float boundY = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - 2;
        float textSize = textPaint.getTextSize();

        // The loop stops once one side fits and the other is within a pixel. Example: for an area
        // of 200 by 50 and text of 400 by 40, the ratios are 0.5 and 1.25, so the size halves. The
        // text then measures about 200 by 20, fits in height and matches the width, so the loop
        // ends.
        for (int i = 0; i < 10; i++) {
            textPaint.getTextBounds(text, 0, text.length(), rect);
            float w = rect.width();
            float h = rect.height();
            boolean isSmall = (w - boundX <= 0);
            boolean isLow = (h - boundY <= 0);

            if (isSmall && Math.abs(h - boundY) < 1)
                break;
            if (isLow && Math.abs(w - boundX) < 1)
                break;

            // Empty text measures zero, and this check keeps the ratios below from dividing by it.
            if (w <= 0 || h <= 0)
                break;
            float k = boundX / w;
            float l = boundY / h;
            float min = (k < l) ? k : l;

            textSize = textSize * min;
            textPaint.setTextSize(textSize);
        }

        // trick to compensate for text bearing
        canvas.drawText(text, boundX / 2 + getPaddingLeft(), boundY / 2 - rect.top - rect.height() / 2f + getPaddingTop(), textPaint);
    }
}
