/*
 * Lays out every item of a ListAdapter as a child of this vertical LinearLayout, with no view
 * recycling. setAdapter moves the one DataSetObserver from the old adapter to the new one and
 * rebuilds. Both observer callbacks rebuild all rows the same way. Each rebuild asks the adapter
 * for a fresh view per position and gives it a click handler that reports the position and item id
 * to the listener. The listener may be set before or after the adapter, because
 * setOnItemClickListener rebinds the current rows and setupChildren binds new ones.
 */
package com.neusoft.neuchild.xuetang.teacher.view.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of a ListAdapter, for short lists inside a
 * scrolling cell; it builds its rows again when the adapter's data change.
 */
public class LinearListView extends LinearLayout {

    /**
     * Told which row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * A single observer instance, so that unregistering in setAdapter removes exactly the one
     * registered earlier. An invalidated adapter is treated like a changed one and is asked again
     * for its count.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps later changes in the old adapter from rebuilding the rows of
        // the new one.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rebinds rows already built, so a listener set after setAdapter still reaches them. With
        // a null listener, bindClick returns early and the earlier handlers stay on the rows.
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void setupChildren() {
        // Every change rebuilds from scratch, and each getView gets a null convertView, so 20
        // items cost 20 new views each time.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            bindClick(child, i);
            // Adding in layout with preventRequestLayout true avoids a layout pass per row; the
            // single requestLayout after the loop covers all of them. Index -1 appends, and the
            // row's own params win over the defaults.
            addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
                    : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    private void bindClick(View child, final int position) {
        if (onItemClickListener == null || adapter == null) {
            return;
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound, but the item id is read from the
                // adapter at click time.
                onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
            }
        });
    }
}
