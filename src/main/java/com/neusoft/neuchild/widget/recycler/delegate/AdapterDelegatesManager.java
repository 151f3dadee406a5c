/*
 * Maps view types to ItemDelegates for a multi-type adapter. getItemViewType asks each delegate in
 * turn whether it takes an entry. The type found then drives creating and binding that row's
 * holder through the same delegate.
 */
package com.neusoft.neuchild.widget.recycler.delegate;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Keeps the delegates of a {@link BaseMultiTypeAdapter} by view type, and picks the delegate of a
 * list entry: the first, in key order, that claims the entry.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdapterDelegatesManager<T extends List> {

    private final SparseArrayCompat<ItemDelegate> delegates = new SparseArrayCompat<>();

    public AdapterDelegatesManager<T> addDelegate(int viewType, @NonNull ItemDelegate delegate) {
        // A second delegate under the same view type replaces the first.
        delegates.put(viewType, delegate);
        return this;
    }

    public ItemDelegate getDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewType(@NonNull T items, int position) {
        Object item = items.get(position);
        // SparseArrayCompat keeps its keys sorted, so if types 1 and 3 both claim an entry, 1
        // wins; if nothing claims it, the method throws.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalStateException("No delegate for the item at position " + position + ": " + item);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDelegate delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("No delegate for view type " + viewType);
        }
        return delegate.onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder, Object payload) {
        // The holder's view type was chosen by getItemViewType, so the same delegate binds it; the
        // payload is passed on unchanged.
        delegates.get(holder.getItemViewType()).onBindViewHolder(items, position, holder, payload);
    }
}
