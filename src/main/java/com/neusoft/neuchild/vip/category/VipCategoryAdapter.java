/*
 * Binds each VIP category in a mixed list to a selectable cell showing the per-day price, the
 * days, any bonus days, and the original and paid prices, and reports selection to a
 * CategorySelectListener. Taps report with isClick true; binding a default category reports with
 * false.
 */
package com.neusoft.neuchild.vip.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.neusoft.neuchild.adapter.ItemAdapter;
import com.neusoft.neuchild.data.VipCategoryList.VipCategory;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.binding.CellVipReadCategoryBinding;

import java.util.List;

/**
 * 分类列表适配器
 */
public class VipCategoryAdapter extends ItemAdapter<Object, VipCategory, CellVipReadCategoryBinding> {

    private CategorySelectListener listener;

    public VipCategoryAdapter(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isForItem(Object item, List<Object> items, int position) {
        // Only VipCategory entries in the mixed list use this cell.
        return item instanceof VipCategory;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_vip_read_category;
    }

    @Override
    protected void bindData(final VipCategory category, CellVipReadCategoryBinding binding, int position) {
        Context context = binding.getRoot().getContext();

        // 计算公式 当前分类价格／当前分类下无限看天数
        float price = category.getDiscountPrice() == 0 ? category.getPrice() : category.getDiscountPrice();
        float pricePerDay = price / (category.getDays() + category.getDelay());
        binding.pricePerDayView.setText(context.getResources().getString(R.string.vip_read_price_per_day, DeviceUtils.formatPrice(pricePerDay)));
        binding.daysView.setText("" + category.getDays());
        binding.orgPriceView.setText(DeviceUtils.formatPrice(category.getPrice()) + context.getString(R.string.vip_pay_price_unit));
        // The bonus-day row appears only for a positive delay.
        if (category.getDelay() > 0) {
            binding.delayDaysLayout.setVisibility(View.VISIBLE);
            binding.delayDaysView.setText("" + category.getDelay());
        } else {
            binding.delayDaysLayout.setVisibility(View.GONE);
        }
        binding.discountPriceView.setText(DeviceUtils.formatPrice(price) + context.getString(R.string.vip_pay_price_unit));
        if (category.getDiscountPrice() == 0) {
            // Paint flags and visibility are set in both branches because cells are reused, so a
            // strike-through left from an earlier category is removed.
            binding.orgPriceView.getPaint().setFlags(0);
            binding.orgPriceView.setVisibility(View.GONE);
        } else {
            binding.orgPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            binding.orgPriceView.setVisibility(View.VISIBLE);
        }
        binding.contentLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Tapping a cell that is already selected does nothing; this method never clears
                // the selection of other cells.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    if (listener != null) {
                        listener.onCategorySelected(category, true);
                    }
                }
            }
        });
        // 选中默认分类
        if (category.isDefault()) {
            binding.contentLayout.setSelected(true);
            if (listener != null) {
                listener.onCategorySelected(category, false);
            }
        } else {
            binding.contentLayout.setSelected(false);
        }
    }

    public interface CategorySelectListener {
        void onCategorySelected(VipCategory category, boolean isClick);
    }
}
