/*
 * Lets the header take a pull over a RecyclerView only when the view can no longer scroll up.
 */
package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a RecyclerView.
 */
public class PullToRefreshRecyclerView extends PullToRefreshView<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPull(RecyclerView view) {
        // canScrollVertically(-1) asks whether scrolling toward the top is still possible; false
        // means the top has been reached.
        return !view.canScrollVertically(-1);
    }
}
