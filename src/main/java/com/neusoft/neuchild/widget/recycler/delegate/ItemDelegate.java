package com.neusoft.neuchild.widget.recycler.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row type of a {@link BaseMultiTypeAdapter}: tells whether a list entry is its type, creates
 * the row's holder and binds the entry to it.
 *
 * @param <T>  the entry type this delegate binds
 * @param <I>  the type of the adapter's list entries
 * @param <VH> the row's view holder
 */
public abstract class ItemDelegate<T, I, VH extends RecyclerView.ViewHolder> {

    protected abstract boolean isForViewType(@NonNull I item, List<I> items, int position);

    @NonNull
    public abstract VH onCreateViewHolder(@NonNull ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull T item, @NonNull VH holder);

    /**
     * Binds the entry at position; payload is the list of partial-change payloads, empty or null
     * for a full bind. A delegate that updates only part of a row for a payload overrides this.
     */
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull List<I> items, int position, @NonNull VH holder, Object payload) {
        onBindViewHolder((T) items.get(position), holder);
    }
}
