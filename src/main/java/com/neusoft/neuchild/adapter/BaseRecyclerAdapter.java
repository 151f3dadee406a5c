package com.neusoft.neuchild.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter of one row type whose row is a data-binding layout: the subclass names
 * the layout and fills a row's binding.
 *
 * @param <B> the binding of the row's layout
 * @param <T> the entry type
 */
public abstract class BaseRecyclerAdapter<B extends ViewDataBinding, T> extends RecyclerView.Adapter<BaseViewHolder<B>> {

    private final List<T> items;

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public abstract int getLayoutId();

    public abstract void onBindItem(B binding, int position);

    @Override
    public BaseViewHolder<B> onCreateViewHolder(ViewGroup parent, int viewType) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BaseViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<B> holder, int position) {
        onBindItem(holder.getBinding(), position);
    }
}
