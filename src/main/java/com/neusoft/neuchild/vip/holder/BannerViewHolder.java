/*
 * Holds the looping pager and circle indicator of the VIP order banner cell, looked up once from
 * the item view so the adapter can set them up without repeated lookups.
 */
package com.neusoft.neuchild.vip.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.neusoft.neuchild.widget.CircleIndicatorView;
import com.neusoft.neuchild.widget.LoopViewPager;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * vip 订单 banner view
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    public LoopViewPager bannerPager;
    public CircleIndicatorView bannerIndicator;
    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerPager = (LoopViewPager) itemView.findViewById(R.id.vippaybannerViewPager);
        bannerIndicator = (CircleIndicatorView) itemView.findViewById(R.id.vippaybannerIndicator);
    }
}
