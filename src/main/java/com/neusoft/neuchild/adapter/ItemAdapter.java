/*
 * Lets a data-binding row type claim entries through its own isForItem test, which isForViewType
 * simply calls.
 */
package com.neusoft.neuchild.adapter;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * A data-binding row type that claims its entries through isForItem.
 */
public abstract class ItemAdapter<P, T, B extends ViewDataBinding> extends BaseBindingAdapter<P, T, B> {

    /**
     * Gets the entry, the whole list and its position, so the test may look beyond the entry
     * itself.
     */
    protected abstract boolean isForItem(P item, List<P> items, int position);

    @Override
    protected boolean isForViewType(@NonNull P item, List<P> items, int position) {
        return isForItem(item, items, position);
    }
}
