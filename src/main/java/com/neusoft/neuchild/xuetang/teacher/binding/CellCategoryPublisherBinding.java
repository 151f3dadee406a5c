/*
 * Keeps direct references to the five views of the partner row, two of them buttons, so the
 * adapter can set text and images and attach click handlers. The constructor walks the root once
 * through mapBindings, which places each view at the slot from the static id table, then casts
 * slots 1 to 5 into the fields. The layout has no variables, so the rebinding hooks accept nothing
 * and report nothing pending.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_category_publisher. The partner row: its icon and title, the publishers button and the school library button.
 */
public class CellCategoryPublisherBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots here must match the indices cast in the constructor and stay below the size 6
        // given to mapBindings. Adding a view means raising both.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.iconView, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.publisherBtn, 4);
        sViewsWithIds.put(R.id.libraryBtn, 5);
    }

    public final View container;
    public final ImageView iconView;
    public final TextView titleView;
    public final Button publisherBtn;
    public final Button libraryBtn;

    /**
     * Builds a new binding on every call, and the constructor stores it on the root with
     * setRootTag.
     */
    public static CellCategoryPublisherBinding bind(View view, DataBindingComponent component) {
        return new CellCategoryPublisherBinding(component, view);
    }

    public CellCategoryPublisherBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 6 is one more than the highest slot, which is 5 for libraryBtn.
        Object[] bindings = mapBindings(bindingComponent, root, 6, null, sViewsWithIds);
        this.container = (View) bindings[1];
        this.iconView = (ImageView) bindings[2];
        this.titleView = (TextView) bindings[3];
        this.publisherBtn = (Button) bindings[4];
        this.libraryBtn = (Button) bindings[5];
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
