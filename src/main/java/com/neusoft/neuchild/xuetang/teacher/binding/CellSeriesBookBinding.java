/*
 * Gives the adapter of a series page direct handles on one book cell: the nested cover binding,
 * two text views and the action button. Callers either inflate the layout through DataBindingUtil,
 * or bind an existing root that carries this layout's tag. The constructor walks the views once
 * with mapBindings, wraps the included cover in its own binding, and clears the root's tag after
 * finding it. mDirtyFlags tracks one pending pass, and since no variables exist, executeBindings
 * only resets it.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_series_book, one book of a series page: cover, name, original price and its action button.
 */
public class CellSeriesBookBinding extends ViewDataBinding {

    /**
     * No included layouts are declared to mapBindings. The cover is found by its id as a plain
     * view and is bound separately in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public final CellSeriesCoverBinding coverLayout;

    public final TextView nameView;

    public final TextView originalPriceView;

    public final Button actionButton;

    private final LinearLayout rootLayout;

    /**
     * Starts at -1 (all bits set), becomes 1 in invalidateAll, and becomes 0 once a pass has run.
     * It is read and written only under the lock on this.
     */
    private long mDirtyFlags = -1L;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coverLayout, 1);
        sViewsWithIds.put(R.id.nameView, 2);
        sViewsWithIds.put(R.id.originalPriceView, 3);
        sViewsWithIds.put(R.id.actionButton, 4);
    }

    public static CellSeriesBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The result is cast to this type, so this layout id must be the one this class binds.
        return (CellSeriesBookBinding) DataBindingUtil.inflate(inflater, R.layout.cell_series_book, root, attachToRoot, bindingComponent);
    }

    public static CellSeriesBookBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesBookBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout root carries this tag; any other view is not this layout.
        if (!"layout/cell_series_book_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellSeriesBookBinding(bindingComponent, view);
    }

    public CellSeriesBookBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 5 is the root at slot 0 plus the four mapped slots, 1 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // An included layout: its own binding is made from the include's root.
        this.coverLayout = CellSeriesCoverBinding.bind((View) bindings[1], bindingComponent);
        this.nameView = (TextView) bindings[2];
        this.originalPriceView = (TextView) bindings[3];
        this.actionButton = (Button) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // After this the root's tag is null, so a later bind(view) on the same root fails the tag
        // check and throws.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set to 1 rather than left at -1. Any non-zero value counts as pending.
            mDirtyFlags = 0x1L;
        }
        // Asks the base class to schedule a binding pass. That pass later calls executeBindings,
        // which clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings use to
            // write it.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound from variables; the flags are only cleared.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
