/*
 * Holds the text view that shows a series description, and offers the same inflate and bind entry
 * points as the other series cells. bind checks that the root carries this layout's tag before
 * building the binding. The constructor then maps the views once, keeps the text view, and drops
 * the root's tag. A single dirty flag stands for a pending pass, and the pass only clears it
 * because the layout has no variables.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_series_brief, the description of a series.
 */
public class CellSeriesBriefBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public final TextView briefView;

    /**
     * The root, from slot 0. It is used only to clear its tag in the constructor.
     */
    private final LinearLayout rootLayout;

    /**
     * Is -1 until the constructor's invalidateAll sets it to 1, and executeBindings resets it to
     * 0.
     */
    private long mDirtyFlags = -1L;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.briefView, 1);
    }

    public static CellSeriesBriefBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesBriefBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellSeriesBriefBinding) DataBindingUtil.inflate(inflater, R.layout.cell_series_brief, root, attachToRoot, bindingComponent);
    }

    public static CellSeriesBriefBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A view tagged with another layout's tag, for example layout/cell_series_cover_0, fails the
     * check and throws with that tag in the message.
     */
    public static CellSeriesBriefBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout root carries this tag; any other view is not this layout.
        if (!"layout/cell_series_brief_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellSeriesBriefBinding(bindingComponent, view);
    }

    public CellSeriesBriefBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2 covers the root at slot 0 and briefView at slot 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.briefView = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // With the tag gone, passing this root to bind again throws.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value means a pass is pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock its writers use.
        synchronized (this) {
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
