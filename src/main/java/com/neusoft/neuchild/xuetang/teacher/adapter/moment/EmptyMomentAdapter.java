/*
 * Defines a list delegate for CompositionHolder items whose own hooks do nothing: it claims no
 * item, binds nothing and creates a null holder, so any behaviour has to come from overriding its
 * protected or public hooks.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.view.ViewGroup;

import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.EmptyViewHolder;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionHolder;

import java.util.List;

public class EmptyMomentAdapter extends ItemDelegate<CompositionHolder, BaseItem, EmptyViewHolder> {
    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        return isMomentItem(item, items, position);
    }

    /**
     * Returns false for every item, so this class by itself matches no row; overriding this is
     * what makes the delegate claim items.
     */
    protected boolean isMomentItem(BaseItem item, List<BaseItem> items, int position) {
        return false;
    }

    @Override
    protected void onBindViewHolder(CompositionHolder item, EmptyViewHolder viewHolder) {
        bindHeader(item, viewHolder);
    }

    protected void bindHeader(final CompositionHolder holder, EmptyViewHolder viewHolder) {}

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public EmptyViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }
}
