/*
 * Paints a placeholder tile: a solid background with a short abbreviation centred on it in black
 * or white. The background is a parsed colour string, or else is derived from an Adler32 checksum
 * of the text, so equal text gets an equal colour. setText computes the checksum and abbreviation
 * once for onDraw, while the public static draw computes them on each call for any canvas. Both
 * paths end in the private draw, which uses two static paints and rewrites their text size on
 * every call.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class IconPlaceholderView extends View {

    private String text;
    private String iconText;
    private String backgroundColor;
    private String abbreviation;
    private long hash;
    /**
     * Shared by all instances and by the static draw. Their text size is overwritten on each
     * drawing, so it is never relied on between calls.
     */
    private static Paint paintWhite ;
    private static Paint paintBlack;

    static {
        paintWhite = new Paint(){{
            setColor(Color.WHITE);
            setAntiAlias(true);
        }};
        paintBlack = new Paint(){{
            setColor(Color.BLACK);
            setAntiAlias(true);
        }};
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    /**
     * Null becomes empty and the text is trimmed before hashing, so padded and unpadded text give
     * one colour. Until this runs, text is null and onDraw paints nothing. setIconText and
     * setColor do not invalidate, so they show only on the next redraw.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        this.text = this.text.trim();

        Checksum y = new Adler32();
        byte[] bytes = this.text.getBytes();
        y.update(bytes, 0, bytes.length);
        hash = y.getValue();

        String[] items = this.text.split("\\s+");
        if (items.length == 0) {
            abbreviation = "";
        } else if (items.length == 1) {
            // One word gives its first two characters ("drive" → "dr"). Several words give the
            // first letters of the first two ("blue sky" → "bs"). Empty text gives "".
            abbreviation = (items[0].length() > 1) ? items[0].substring(0, 2) : items[0];
        } else {
            abbreviation = items[0].substring(0, 1) + items[1].substring(0, 1);
        }

        postInvalidate();
    }

    public void setColor(String color) {
        this.backgroundColor = color;
    }

    public IconPlaceholderView(Context context) {
        super(context);
    }

    public IconPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An explicit icon text overrides the abbreviation derived in setText.
        String abbr = (iconText != null) ? iconText : abbreviation;
        draw(canvas, text, backgroundColor, abbr, hash);
    }

    public static void draw(Canvas canvas, String text, String backgroundColor){

        text = (text == null) ? "" : text;
        String abbreviation;

        Checksum y = new Adler32();
        byte[] bytes = text.getBytes();
        // Empty text leaves the checksum at Adler32's start value of 1. Unlike setText, this
        // hashes the untrimmed text, so surrounding spaces change the colour here.
        if (bytes.length > 0)
            y.update(bytes, 0, bytes.length);
        long hash = y.getValue();

        // Only the split input is trimmed, so text made only of whitespace gives one empty item.
        String[] items = text.trim().split("\\s+");
        if (items.length == 0) {
            abbreviation = "";
        } else if (items.length == 1) {
            abbreviation = (items[0].length() > 1) ? items[0].substring(0, 2) : items[0];
        } else {
            abbreviation = items[0].substring(0, 1) + items[1].substring(0, 1);
        }

        draw(canvas,text,backgroundColor,abbreviation,hash);
    }


    private static void draw(Canvas canvas, String text,String backgroundColor,String abbreviation,long hash) {
        if (text == null) {
            return;
        }

        int color = getColor(backgroundColor,hash);
        canvas.drawColor(color);

        // Darkness is one minus the weighted luma, scaled to 0–1. Backgrounds lighter than the
        // midpoint get black letters, and darker ones get white.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        Paint paint;
        if (darkness < 0.5) {
            paint = paintBlack;
        } else {
            paint = paintWhite;
        }

        if (abbreviation != null && abbreviation.length() > 0) {
            Rect textBound = new Rect();
            paint.getTextBounds(abbreviation, 0, abbreviation.length(), textBound);

            // Scales the paint so the glyphs' measured height is 40% of the canvas. On a 100-pixel
            // canvas with glyph bounds 20 high at size 30, the size becomes 40/20·30 = 60. The
            // baseline at (100+40)/2 = 70 places the glyph box between 30 and 70. textWidth is
            // scaled the same way to centre the text horizontally.
            float height = canvas.getHeight() * 0.4f;
            float textHeight = (height / textBound.height() * paint.getTextSize());
            float textWidth = height / textBound.height() * textBound.width();
            paint.setTextSize(textHeight);
            canvas.drawText(abbreviation, (canvas.getWidth() - textWidth) / 2, (canvas.getHeight() + height) / 2, paint);
        }
    }

    private static int getColor(String backgroundColor,long hash) {
        if (backgroundColor != null) {
            try {
                return Color.parseColor(backgroundColor);
            } catch (Exception ignore) {
            }
        }
        // Used when no colour string is set or parsing it throws. The hue is the checksum mod 360.
        // Saturation and value each take one byte of the checksum (bits 10–17 and 18–25), mapped
        // from 0–255 onto 0.4 to just under 1, so neither falls below 0.4.
        return Color.HSVToColor(new float[]{hash % 360, (((hash >> 10) & 0xFF) / 256.0f) * 0.6f + 1.0f - 0.6f, (((hash >> 18) & 0xFF) / 256.0f) * 0.6f + 1.0f - 0.6f});
    }
}
