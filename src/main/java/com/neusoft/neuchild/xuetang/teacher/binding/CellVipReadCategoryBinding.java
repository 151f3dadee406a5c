/*
 * Binds the views of the cell_vip_read_category layout to typed fields and carries no data
 * variables. The static id table gives each tagged view a slot in the 18-element array that
 * mapBindings fills, and the constructor casts each slot into its field, with slot 0 being the
 * root. The dirty-flag handling is present, but no binding ever writes to a view, so
 * executeBindings only clears the flags. The inflate overloads either inflate through
 * DataBindingUtil, or inflate plainly and then call bind, which checks the root's tag before
 * constructing.
 */
package com.neusoft.neuchild.xuetang.teacher.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

public class CellVipReadCategoryBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings has no include
     * slots to fill.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public final ConstraintLayout contentLayout;

    public final LinearLayout daysLayout;

    public final TextView daysView;

    public final LinearLayout delayDaysLayout;

    public final TextView delayDaysView;

    public final TextView discountPriceView;

    public final Guideline guidelineTop;

    public final Guideline guidelineLeft;

    public final Guideline guidelineRight;

    public final Guideline guidelineEnd;

    public final Guideline guidelineBottom;

    public final ImageView lineView;

    private final ConstraintLayout rootLayout;

    public final TextView orgPriceView;

    public final TextView pricePerDayView;

    public final TextView priceLabelView;

    public final TextView subtitleView;

    public final TextView titleView;

    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true even before
     * invalidateAll narrows it to 0x1; executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    /**
     * Maps view ids to the array slots the constructor reads. For example, R.id.textView9 goes to
     * slot 8, which becomes subtitleView, and R.id.guideline8 goes to slot 17, which becomes
     * guidelineEnd. Slot 0 is left for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentLayout, 1);
        sViewsWithIds.put(R.id.guideline, 2);
        sViewsWithIds.put(R.id.guideline6, 3);
        sViewsWithIds.put(R.id.guideline7, 4);
        sViewsWithIds.put(R.id.guideline9, 5);
        sViewsWithIds.put(R.id.titleView, 6);
        sViewsWithIds.put(R.id.lineView, 7);
        sViewsWithIds.put(R.id.textView9, 8);
        sViewsWithIds.put(R.id.textView10, 9);
        sViewsWithIds.put(R.id.discountPriceView, 10);
        sViewsWithIds.put(R.id.orgPriceView, 11);
        sViewsWithIds.put(R.id.pricePerDayView, 12);
        sViewsWithIds.put(R.id.daysLayout, 13);
        sViewsWithIds.put(R.id.daysView, 14);
        sViewsWithIds.put(R.id.delayDaysLayout, 15);
        sViewsWithIds.put(R.id.delayDaysView, 16);
        sViewsWithIds.put(R.id.guideline8, 17);
    }

    public static CellVipReadCategoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes root and attachToRoot on to DataBindingUtil, which inflates the layout and returns
     * its binding.
     */
    public static CellVipReadCategoryBinding inflate(LayoutInflater _inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent _bindingComponent) {
        return (CellVipReadCategoryBinding) DataBindingUtil.inflate(_inflater, R.layout.cell_vip_read_category, root, attachToRoot, _bindingComponent);
    }

    public static CellVipReadCategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, then goes through bind, so the root tag check
     * applies here too.
     */
    public static CellVipReadCategoryBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        return bind(inflater.inflate(R.layout.cell_vip_read_category, null, false), component);
    }

    public static CellVipReadCategoryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Rejects any view whose tag is not the layout's root marker, throwing a RuntimeException that
     * includes the tag found, which may be null.
     */
    public static CellVipReadCategoryBinding bind(View view, DataBindingComponent component) {
        if (!"layout/cell_vip_read_category_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellVipReadCategoryBinding(component, view);
    }

    public CellVipReadCategoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 18 is the 17 id slots plus slot 0 for the root. A cast below throws if a slot holds a
        // view of another type.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.contentLayout = (ConstraintLayout) bindings[1 ];
        this.daysLayout = (LinearLayout) bindings[13 ];
        this.daysView = (TextView) bindings[14 ];
        this.delayDaysLayout = (LinearLayout) bindings[15 ];
        this.delayDaysView = (TextView) bindings[16 ];
        this.discountPriceView = (TextView) bindings[10 ];
        this.guidelineTop = (Guideline) bindings[2 ];
        this.guidelineLeft = (Guideline) bindings[3 ];
        this.guidelineRight = (Guideline) bindings[4 ];
        this.guidelineEnd = (Guideline) bindings[17 ];
        this.guidelineBottom = (Guideline) bindings[5 ];
        this.lineView = (ImageView) bindings[7 ];
        this.rootLayout = (ConstraintLayout) bindings[0 ];
        // The root's marker tag is cleared once mapping is done, and setRootTag then ties the root
        // view to this binding.
        this.rootLayout.setTag(null);
        this.orgPriceView = (TextView) bindings[11 ];
        this.pricePerDayView = (TextView) bindings[12 ];
        this.priceLabelView = (TextView) bindings[9 ];
        this.subtitleView = (TextView) bindings[8 ];
        this.titleView = (TextView) bindings[6 ];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables are declared, so every id is refused and false is returned.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The 0 passed to super means no observable fields are tracked, so no change is ever handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Copies and clears the flags under the same lock that invalidateAll uses, so a later
     * hasPendingBindings returns false. The copied flags are not read.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

}
