/*
 * Lets the pull-to-refresh header take a pull over an AbsListView only when the list shows its
 * first row at the top.
 */
package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Pull-to-refresh around a ListView or GridView.
 */
public class PullToRefreshAdapterView extends PullToRefreshView<AbsListView> {

    public PullToRefreshAdapterView(Context context) {
        super(context);
    }

    public PullToRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPull(AbsListView view) {
        // An empty list is always ready; otherwise row 0 must be visible, with its top not above
        // the top padding.
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }
}
