package com.neusoft.neuchild.customerview;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list comes to rest (or is flung) with its last row in view.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final LoadMoreListener listener;

    /**
     * @param pauseOnScroll load only when the list stops, not while it is dragged
     * @param pauseOnFling load only when the list stops, not while it flies on
     */
    public EndlessScrollListener(boolean pauseOnScroll, boolean pauseOnFling, LoadMoreListener listener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling)) {
            return;
        }
        int count = view.getCount();
        if (count > 0 && view.getLastVisiblePosition() == count - 1 && listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
