/*
 * Sees every touch before the wrapped list does. When a vertical drag passes the touch slop while
 * the first child cannot scroll further that way, it tells the listener once. The refreshing flag
 * blocks further reports until stopRefresh or setRefreshComplete(true) clears it, so a caller must
 * end each refresh it was told of.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a list and reports a pull down at its top or a pull up at its end, e.g. to load the next
 * page. One refresh runs at a time, until it is stopped.
 */
public class NeuSwipeRefreshLayout extends FrameLayout {

    public enum SwipeDirection {
        SWIPE_DOWN, SWIPE_UP
    }

    public interface OnSwipeRefreshListener {
        void onSwipe(SwipeDirection direction);
    }

    private OnSwipeRefreshListener listener;
    private boolean swipeDownEnabled = true;
    private boolean swipeUpEnabled = true;
    private boolean refreshing;
    private float downY;
    /**
     * The distance a finger must move before it counts as a drag, scaled to the screen's density.
     */
    private final int touchSlop;

    public NeuSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnSwipeRefreshListener listener) {
        this.listener = listener;
    }

    public void setSwipeDownEnabled(boolean enabled) {
        swipeDownEnabled = enabled;
    }

    public void setSwipeUpEnabled(boolean enabled) {
        swipeUpEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    /**
     * A load has ended; fromSwipe tells whether a swipe started it, which then ends too.
     */
    public void setRefreshComplete(boolean fromSwipe) {
        if (fromSwipe) {
            stopRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the ACTION_DOWN point. A negative value means the finger moved up,
                // which pulls the list's end into view.
                float dy = event.getY() - downY;
                View list = getChildCount() > 0 ? getChildAt(0) : null;
                // canScrollVertically(1) is false at the bottom. Only the first child is checked,
                // and each later move event repeats the test; the flag in startRefresh turns these
                // into a single report.
                if (dy < -touchSlop && swipeUpEnabled && list != null && !list.canScrollVertically(1)) {
                    startRefresh(SwipeDirection.SWIPE_UP);
                } else if (dy > touchSlop && swipeDownEnabled && list != null && !list.canScrollVertically(-1)) {
                    startRefresh(SwipeDirection.SWIPE_DOWN);
                }
                break;
            default:
                break;
        }
        // The event always goes on to the children, so the list still scrolls during a pull.
        return super.dispatchTouchEvent(event);
    }

    private void startRefresh(SwipeDirection direction) {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onSwipe(direction);
        }
    }
}
