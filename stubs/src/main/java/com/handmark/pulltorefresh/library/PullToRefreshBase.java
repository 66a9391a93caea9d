package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the customised pull-to-refresh library (not to be had): a vertical layout with a
 * header, the refreshable view and a footer. Pulling down at the start of the content or up at
 * its end past a threshold and releasing calls the OnRefreshListener2; onRefreshComplete closes
 * the header or footer again. Only the members the app calls.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Texts of the header (top) and footer (bottom) for each pull state. */
    public class LoadingLayoutProxy {
        CharSequence pullTop, releaseTop, refreshingTop, pullBottom, releaseBottom, refreshingBottom;

        public void setPullLabelTop(CharSequence s) { pullTop = s; }
        public void setReleaseLabelTop(CharSequence s) { releaseTop = s; }
        public void setRefreshingLabelTop(CharSequence s) { refreshingTop = s; }
        public void setPullLabelBottom(CharSequence s) { pullBottom = s; }
        public void setReleaseLabelBottom(CharSequence s) { releaseBottom = s; }
        public void setRefreshingLabelBottom(CharSequence s) { refreshingBottom = s; }

        public void setRefreshingIconVisibility(boolean visible) {
            headerProgress.setVisibility(visible ? VISIBLE : GONE);
            footerProgress.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setHeaderText(CharSequence text) {
            headerText.setText(text);
        }
    }

    private static final int NONE = 0, DOWN = 1, UP = 2;

    private final T refreshableView;
    private final LinearLayout header, footer;
    private final TextView headerText, footerText;
    private final ProgressBar headerProgress, footerProgress;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private final int touchSlop, threshold;
    private OnRefreshListener2<T> listener;
    /**
     * Starts true, so touches pass through to the list while a refresh runs; in the
     * pull-to-refresh library this setting starts false.
     */
    private boolean scrollingWhileRefreshing = true, refreshing;
    private int pull = NONE;
    private float startY, distance;

    /**
     * Both pull directions are always enabled, and the attributes are never read for a pull mode;
     * the library reads its mode and other ptr attributes from the AttributeSet.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerProgress = new ProgressBar(context);
        footerProgress = new ProgressBar(context);
        headerText = new TextView(context);
        footerText = new TextView(context);
        header = bar(headerProgress, headerText);
        footer = bar(footerProgress, footerText);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout bar(ProgressBar progress, TextView text) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(text);
        bar.setVisibility(GONE);
        return bar;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header and footer at once; the library instead scrolls them back out of sight with
     * an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pull = NONE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) return !scrollingWhileRefreshing;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                if (dy > touchSlop && isReadyForPullStart()) pull = DOWN;
                else if (dy < -touchSlop && isReadyForPullEnd()) pull = UP;
                break;
        }
        return pull != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE) return onInterceptTouchEvent(event);
                distance = Math.abs(event.getY() - startY);
                showBar(distance >= threshold
                        ? (pull == DOWN ? proxy.releaseTop : proxy.releaseBottom)
                        : (pull == DOWN ? proxy.pullTop : proxy.pullBottom), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != NONE && distance >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    showBar(pull == DOWN ? proxy.refreshingTop : proxy.refreshingBottom, true);
                    if (listener != null) {
                        if (pull == DOWN) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                distance = 0;
                return true;
        }
        return false;
    }

    /**
     * Only the bar's visibility and text change here; the library moves the layout with the
     * finger, so the header or footer slides in by the pull distance.
     */
    private void showBar(CharSequence text, boolean progress) {
        LinearLayout bar = pull == DOWN ? header : footer;
        (pull == DOWN ? headerText : footerText).setText(text);
        (pull == DOWN ? headerProgress : footerProgress).setVisibility(progress ? VISIBLE : GONE);
        bar.setVisibility(VISIBLE);
    }
}
