package com.neusoft.neuchild.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;

import java.util.List;

/**
 * A row type of a multi-type list whose row is a data-binding layout: the subclass names the
 * layout and writes an entry into the layout's binding.
 *
 * @param <P> the type of the list's entries
 * @param <T> the entry type this row shows
 * @param <B> the binding of the row's layout
 */
public abstract class BaseBindingAdapter<P, T, B extends ViewDataBinding> extends ItemDelegate<T, P, BaseViewHolder<B>> {

    public abstract int getLayoutId();

    protected abstract void bindData(T entity, B binding, int position);

    @NonNull
    @Override
    public BaseViewHolder<B> onCreateViewHolder(@NonNull ViewGroup parent) {
        return createBindingHolder(parent);
    }

    @NonNull
    public BaseViewHolder<B> createBindingHolder(@NonNull ViewGroup parent) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BaseViewHolder<>(binding);
    }

    @Override
    protected void onBindViewHolder(@NonNull T item, @NonNull BaseViewHolder<B> holder) {
        bindData(item, holder.getBinding(), holder.getAdapterPosition());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull List<P> items, int position, @NonNull BaseViewHolder<B> holder, Object payload) {
        bindData((T) items.get(position), holder.getBinding(), position);
    }
}
