package com.neusoft.neuchild.xuetang.teacher.view.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a RecyclerView (with a LinearLayoutManager) comes to rest, or
 * flies on, with its last item in view.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final OnLoadMoreListener listener;

    /**
     * @param pauseOnScroll load only when the list stops, not while it is dragged
     * @param pauseOnFling load only when the list stops, not while it flies on
     */
    public EndlessScrollListener(boolean pauseOnScroll, boolean pauseOnFling, OnLoadMoreListener listener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if ((newState == RecyclerView.SCROLL_STATE_DRAGGING && pauseOnScroll)
                || (newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling)) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0 && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == count - 1
                && listener != null) {
            listener.onLoadMore();
        }
    }
}
