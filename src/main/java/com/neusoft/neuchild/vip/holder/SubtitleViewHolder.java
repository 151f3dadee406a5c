/*
 * Holds the single title text view of a subtitle cell, looked up once from the item view for the
 * adapter to fill.
 */
package com.neusoft.neuchild.vip.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * 支付方式 支付有礼 小标题 view
 */
public class SubtitleViewHolder extends RecyclerView.ViewHolder {
    public TextView subtitleView;
    public SubtitleViewHolder(View itemView) {
        super(itemView);
        subtitleView = (TextView) itemView.findViewById(R.id.cellvippaysubtitleView);
    }
}
