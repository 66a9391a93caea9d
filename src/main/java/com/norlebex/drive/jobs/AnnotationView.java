/*
 * Records finger strokes as Paths over whatever image the view shows and draws them on top in
 * onDraw. Each stroke keeps the color that was current when it started, so a later setColor only
 * affects new strokes. The listener hears whether any stroke exists, after each new stroke and
 * after clear. getBitmap renders the view as it looks on screen; getAnnotatedBitmap maps the
 * strokes into the image's own pixel space.
 */
package com.norlebex.drive.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norlebex.drive.lib.lambda.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view the user draws on with a finger: signatures, and notes over a captured photo.
 */
public class AnnotationView extends ImageView {

    /**
     * paths and colors grow and shrink together; entry i of colors is the color of stroke i.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;
    private boolean annotationEnabled = true;
    private Path current;
    private Action1<Boolean> annotationChangeListener;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4dp in pixels, for example 12 px on a density-3 screen.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.annotationEnabled = enabled;
    }

    public void setAnnotationChangeListener(Action1<Boolean> listener) {
        this.annotationChangeListener = listener;
    }

    public void clear() {
        paths.clear();
        colors.clear();
        current = null;
        invalidate();
        notifyChanged();
    }

    private void notifyChanged() {
        if (annotationChangeListener != null) annotationChangeListener.act(!paths.isEmpty());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With annotation off, touches go to the ImageView's own handling and no stroke starts.
        if (!annotationEnabled) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                // a tap alone leaves a dot
                current.lineTo(x + 0.5f, y);
                paths.add(current);
                colors.add(color);
                // Fires only when a stroke starts, because moves never change whether any stroke
                // exists.
                notifyChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                // current is null when a move comes without a down seen by this view, for instance
                // when annotation was switched on in the middle of a gesture; such moves are
                // dropped.
                if (current != null) current.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        // Consuming every event while enabled is what keeps the move and up events of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawPath(paths.get(i), paint);
        }
    }

    /**
     * The view as shown (background image and strokes) on white, or null when nothing shows.
     */
    public Bitmap getBitmap() {
        if (paths.isEmpty() && getDrawable() == null) return null;
        // At least 1x1, because createBitmap rejects a zero size before the view has been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw runs onDraw, so the result holds the background image, the padding and the strokes
        // at view size.
        draw(canvas);
        return bitmap;
    }

    /**
     * The image at its own size with the strokes mapped onto it.
     */
    public Bitmap getAnnotatedBitmap() {
        Drawable drawable = getDrawable();
        // Without a bitmap drawable there is no image to map onto, so the view-sized render is
        // returned instead, which is null when nothing shows.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) return getBitmap();
        // A mutable ARGB_8888 copy, so the displayed bitmap itself is not drawn on.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Matrix toImage = new Matrix();
        // Strokes are in view coordinates. The padding shift and then the inverted image matrix
        // map them to image pixels. Example: with padding 10 and an image shown at 2x, view point
        // (30, 30) becomes (20, 20) and then image pixel (10, 10).
        getImageMatrix().invert(toImage);
        toImage.preTranslate(-getPaddingLeft(), -getPaddingTop());
        canvas.concat(toImage);
        drawPaths(canvas);
        return bitmap;
    }
}
