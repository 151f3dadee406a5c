/*
 * Writes one tag's name into the tag cell's text view. setCategoryTag, or setVariable given a
 * CategoryTag, stores the tag and marks the binding dirty. requestRebind then schedules
 * executeBindings, which clears the flag and sets the text. Until that pass runs,
 * hasPendingBindings reports true.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.data.CategoryTag;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_category_tag. A tag of a tag group: its name.
 */
public class CellCategoryTagBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tagView, 1);
    }

    public final TextView tagView;

    private CategoryTag mCategoryTag;
    /**
     * Starts true, so the first pass writes the view even before any tag is set.
     */
    private boolean dirty = true;

    public static CellCategoryTagBinding bind(View view, DataBindingComponent component) {
        return new CellCategoryTagBinding(component, view);
    }

    public CellCategoryTagBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.tagView = (TextView) bindings[1];
        setRootTag(root);
        // Runs invalidateAll, so a fresh binding shows empty text until a tag is given.
        invalidateAll();
    }

    /**
     * Shows the tag's name.
     */
    public void setCategoryTag(CategoryTag categoryTag) {
        mCategoryTag = categoryTag;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Matches on the value's type, not on variableId, so any CategoryTag is taken whatever id
        // comes with it. Any other value is refused with false.
        if (variable instanceof CategoryTag) {
            setCategoryTag((CategoryTag) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // With no tag set, the text is cleared instead of reading a name.
        tagView.setText(mCategoryTag == null ? null : mCategoryTag.getTag());
    }
}
