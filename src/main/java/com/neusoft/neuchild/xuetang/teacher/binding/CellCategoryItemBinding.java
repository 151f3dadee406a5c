/*
 * Keeps direct references to the four views of a tag-group cell, so an adapter can fill them
 * without looking them up each time. The constructor has mapBindings walk the root once and place
 * each view at the slot the static id table gives it, then reads slots 1 to 4 into the fields. The
 * layout declares no variables, so the hooks for rebinding report nothing pending and accept no
 * value.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_category_item. A tag group: its icon and title over a grid of its tags.
 */
public class CellCategoryItemBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each slot must match the index read in the constructor and stay below the size 5 passed
        // to mapBindings. Slot 0 is not read here.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.iconView, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.tagList, 4);
    }

    public final View container;
    public final ImageView iconView;
    public final TextView titleView;
    public final RecyclerView tagList;

    /**
     * Each call makes a new binding. The view is not checked to be from this layout first.
     */
    public static CellCategoryItemBinding bind(View view, DataBindingComponent component) {
        return new CellCategoryItemBinding(component, view);
    }

    public CellCategoryItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 5 covers slots 0 to 4. With no included layouts passed, the table alone decides
        // which views are found.
        Object[] bindings = mapBindings(bindingComponent, root, 5, null, sViewsWithIds);
        this.container = (View) bindings[1];
        this.iconView = (ImageView) bindings[2];
        this.titleView = (TextView) bindings[3];
        this.tagList = (RecyclerView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The layout declares no variables; its views are filled by the adapter.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
