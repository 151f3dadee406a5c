/*
 * Holds the single picture view of a character cell, so the adapter can load an image into it
 * without a view lookup. The constructor has mapBindings find the view by the id in the static
 * table and keeps slot 1. With no layout variables, every rebinding hook either does nothing or
 * returns false.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_category_role_avatar. A story character's picture.
 */
public class CellCategoryRoleAvatarBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.avatarView, 1);
    }

    public final ImageView avatarView;

    /**
     * Each call builds a new binding. The view is not checked against this layout's tag.
     */
    public static CellCategoryRoleAvatarBinding bind(View view, DataBindingComponent component) {
        return new CellCategoryRoleAvatarBinding(component, view);
    }

    public CellCategoryRoleAvatarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2 holds slot 1 for avatarView. Slot 0 is not read.
        Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.avatarView = (ImageView) bindings[1];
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
