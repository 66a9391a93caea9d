/*
 * Subclasses the support ViewPager, with two modes set once at construction from
 * android:orientation. In vertical mode each touch event is mapped onto the horizontal pager by
 * swapping x and y, handed to the super class, and swapped back so callers see it unchanged; the
 * page transformer turns the horizontal slide into a vertical one. In both modes onTouchEvent
 * tracks velocity. When a drag ends without a fling, it reruns the settling choice through
 * determineTargetPageBasedOnScroll, fed by a page change listener with the latest scroll state,
 * position and offset.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norlebex.drive.R;

/**
 * The support ViewPager with an optional vertical orientation (android:orientation="vertical"),
 * and a hook that picks the page a drag settles on when it ends without a fling.
 * <p/>
 * Vertical paging runs the horizontal pager on swapped touch coordinates, and a page transformer
 * moves each page up or down instead of sideways.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    /**
     * Both values are converted to pixels in the constructor; at density 2 they become 50 px and
     * 800 px per second.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips

    private boolean orientationHorizontal = true;
    private final int flingDistance;
    private final int minimumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Where the gesture started along the paging axis (the swapped x in vertical mode); used for
     * the fling distance.
     */
    private float initialMotion;
    /**
     * Raw y of the last down seen in onInterceptTouchEvent, before any swap.
     */
    private float lastMotionY;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * The latest values from onPageScrolled: the index of the page at the start edge and how far
     * past it the pager is scrolled.
     */
    private int scrolledPosition;
    private float scrolledOffset;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPager);
            // Any value other than horizontal makes the pager vertical; without the attribute it
            // stays horizontal.
            orientationHorizontal = a.getInt(R.styleable.ViewPager_android_orientation, LinearLayout.HORIZONTAL) == LinearLayout.HORIZONTAL;
            a.recycle();
        }
        if (!orientationHorizontal) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(false, (page, position) -> {
                // Undo the horizontal slide and move the page vertically by the same fraction.
                page.setTranslationX(page.getWidth() * -position);
                // Example: at position -0.25, translationX cancels the pager's sideways shift of a
                // quarter width, and translationY moves the page up a quarter of its height.
                page.setTranslationY(position * page.getHeight());
            });
        }
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrolledPosition = position;
                scrolledOffset = positionOffset;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public boolean isOrientationHorizontal() {
        return orientationHorizontal;
    }

    /**
     * Called when a drag ends without a fling.
     *
     * @param targetPage the page the pager itself would settle on
     * @param pageOffset how far the page left of or above the view's start is scrolled, 0 to 1
     * @return the page to settle on
     */
    protected int determineTargetPageBasedOnScroll(int targetPage, float pageOffset) {
        // The default keeps the pager's own choice; subclasses override it to settle differently.
        return targetPage;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (orientationHorizontal) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        // Vertical: dx is the vertical drag, and x/y are in v's own coordinates.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && canScroll(child, true, dx, cx, cy)) {
                    return true;
                }
            }
        }
        // A downward drag (dx > 0) asks whether v can scroll up, because dragging down reveals the
        // content above.
        return checkV && v.canScrollVertically(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientationHorizontal) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastMotionY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A child that can still scroll this way keeps the drag.
            int dy = (int) (ev.getY() - lastMotionY);
            if (dy != 0 && canScroll(this, false, dy, (int) ev.getX(), (int) ev.getY())) {
                return false;
            }
        }
        // The event object is shared with the rest of dispatch, so it is swapped for the super
        // call and swapped back after it.
        boolean intercept = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In vertical mode event and ev are the same object, swapped in place; it is swapped back
        // at the end.
        MotionEvent event = orientationHorizontal ? ev : swapXY(ev);
        int action = event.getActionMasked();
        // Created on the first event of a gesture and recycled on up or cancel, so each gesture
        // gets a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_DOWN) {
            initialMotion = event.getX();
        }
        // Read before the pager settles, which changes both.
        boolean dragging = scrollState == SCROLL_STATE_DRAGGING;
        int currentPage = getCurrentItem();
        int position = scrolledPosition;
        float offset = scrolledOffset;

        boolean handled = super.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Pixels per second. getXVelocity is along the paging axis because the event was
            // swapped.
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            // Example at density 2: a 60 px drag at 900 px/s is a fling, because it exceeds both
            // 50 px and 800 px/s.
            boolean fling = Math.abs(event.getX() - initialMotion) > flingDistance && Math.abs(velocity) > minimumVelocity;
            // Only a drag the pager had started, released rather than cancelled and too slow to be
            // a fling, gets re-targeted.
            if (action == MotionEvent.ACTION_UP && dragging && !fling && getAdapter() != null) {
                // The same rounding as the pager: 0.4 of a page forward, 0.6 back.
                float truncator = position >= currentPage ? 0.4f : 0.6f;
                // Example with current page 2: position 2 at offset 0.5 gives 2.9, so page 2;
                // offset 0.7 gives 3.1, so page 3. Dragging back to position 1 at offset 0.5 gives
                // 1 + 0.5 + 0.6 = 2.1, so page 2.
                int target = determineTargetPageBasedOnScroll((int) (position + offset + truncator), offset);
                // Clamped to the adapter's range, so an override cannot return a page that does
                // not exist.
                target = Math.max(0, Math.min(target, getAdapter().getCount() - 1));
                // Compared with the page the super class already settled on, so no second scroll
                // starts when both choices agree.
                if (target != getCurrentItem()) {
                    setCurrentItem(target, true);
                }
            }
        }
        if (!orientationHorizontal) {
            // Restores the caller's coordinates; the horizontal path never swapped them.
            swapXY(ev);
        }
        return handled;
    }

    /**
     * Swaps the event's x and y in place, scaled to the other axis.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout there is no size to scale by, so the event passes unchanged.
        if (width == 0 || height == 0) {
            return ev;
        }
        // Example in a 1080x1920 view: (540, 480) becomes (270, 960), and swapping again gives
        // (540, 480) back.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    public static class LayoutParams extends android.support.v4.view.ViewPager.LayoutParams {
        public LayoutParams() {
            super();
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
