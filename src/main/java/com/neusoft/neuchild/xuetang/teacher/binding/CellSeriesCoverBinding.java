/*
 * Binds the cover cell that the series book and series head include: the cover image, a corner tag
 * image, and a view over them that takes taps. It can be inflated on its own, or built by an outer
 * binding from the included root. In that case the root must still hold this layout's tag when
 * bind runs. The constructor maps the views once, keeps the three children and the root frame, and
 * clears the root's tag. Its flag-based pass binds nothing and only resets the flag.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Binding of cell_series_cover, a book or series cover with its corner tag and the area that takes taps.
 */
public class CellSeriesCoverBinding extends ViewDataBinding {

    /**
     * Null, because this layout includes no other layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public final ImageView coverImage;

    public final ImageView tagImage;

    /**
     * Typed as a plain View, so any view class at this id passes the cast.
     */
    public final View clickArea;

    private final FrameLayout rootLayout;

    /**
     * Is -1 at first, set to 1 by invalidateAll, and back to 0 after executeBindings. It is
     * guarded by this.
     */
    private long mDirtyFlags = -1L;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coverImage, 1);
        sViewsWithIds.put(R.id.tagImage, 2);
        sViewsWithIds.put(R.id.clickArea, 3);
    }

    public static CellSeriesCoverBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellSeriesCoverBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellSeriesCoverBinding) DataBindingUtil.inflate(inflater, R.layout.cell_series_cover, root, attachToRoot, bindingComponent);
    }

    public static CellSeriesCoverBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * CellSeriesBookBinding and CellSeriesInfoBinding call this with slot 1 of their own mapping,
     * so the include's root there must keep the tag layout/cell_series_cover_0.
     */
    public static CellSeriesCoverBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout root carries this tag; any other view is not this layout.
        if (!"layout/cell_series_cover_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellSeriesCoverBinding(bindingComponent, view);
    }

    public CellSeriesCoverBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 4 is the root at slot 0 plus the three mapped slots.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.coverImage = (ImageView) bindings[1];
        this.tagImage = (ImageView) bindings[2];
        this.clickArea = (View) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        // With the tag removed, a second bind on this root throws. Each outer binding calls bind
        // once, in its constructor.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Asks the base class to schedule a pass, which ends in executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the lock that guards its writes.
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
