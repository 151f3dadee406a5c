/*
 * Holds the views of a series page's head, so the page can fill in the name, publisher and ages
 * and wire up the two buttons. Callers inflate the layout through DataBindingUtil, or bind an
 * existing root that carries this layout's tag. The constructor maps all views in one walk, hands
 * the included cover to CellSeriesCoverBinding.bind, keeps the rest as fields, and clears the root
 * tag. mDirtyFlags marks one pending pass, and executeBindings only clears it because nothing is
 * bound from variables.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_series_info, the head of a series page on a phone: cover, name, publisher, ages and the VIP and whole-series buttons.
 */
public class CellSeriesInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Built from the included root at slot 1, so its views are reached through it, for example
     * coverLayout.coverImage.
     */
    public final CellSeriesCoverBinding coverLayout;

    public final TextView nameView;

    public final TextView publisherView;

    public final TextView ageView;

    public final Button vipButton;

    public final Button seriesButton;

    private final RelativeLayout rootLayout;

    /**
     * Is -1 at first, 1 after invalidateAll and 0 after a pass. It is guarded by this.
     */
    private long mDirtyFlags = -1L;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coverLayout, 1);
        sViewsWithIds.put(R.id.nameView, 2);
        sViewsWithIds.put(R.id.publisherView, 3);
        sViewsWithIds.put(R.id.ageView, 4);
        sViewsWithIds.put(R.id.vipButton, 5);
        // The highest slot is 6, so mapBindings below gets size 7.
        sViewsWithIds.put(R.id.seriesButton, 6);
    }

    public static CellSeriesInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellSeriesInfoBinding) DataBindingUtil.inflate(inflater, R.layout.cell_series_info, root, attachToRoot, bindingComponent);
    }

    public static CellSeriesInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout root carries this tag; any other view is not this layout.
        if (!"layout/cell_series_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellSeriesInfoBinding(bindingComponent, view);
    }

    public CellSeriesInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 7 is the root at slot 0 plus slots 1 to 6. A new id needs its own slot and a larger
        // size.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // An included layout: its own binding is made from the include's root.
        this.coverLayout = CellSeriesCoverBinding.bind((View) bindings[1], bindingComponent);
        this.nameView = (TextView) bindings[2];
        this.publisherView = (TextView) bindings[3];
        this.ageView = (TextView) bindings[4];
        this.vipButton = (Button) bindings[5];
        this.seriesButton = (Button) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Once the tag is cleared, binding this root again throws in bind.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks a pass as pending at once, so a new binding reports hasPendingBindings as true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules a pass through the base class, which later runs executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock used by invalidateAll and executeBindings.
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
