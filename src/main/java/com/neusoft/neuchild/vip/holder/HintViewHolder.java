/*
 * Holds the agreement check box and agreement text view of the hint cell, found once in the item
 * view for the adapter to bind.
 */
package com.neusoft.neuchild.vip.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * 提示 view
 */
public class HintViewHolder extends RecyclerView.ViewHolder {
    public CheckBox agreementCheckBox;
    public TextView agreementView;
    public HintViewHolder(View itemView) {
        super(itemView);
        agreementCheckBox = (CheckBox) itemView.findViewById(R.id.vippayhintCheckbox);
        agreementView = (TextView) itemView.findViewById(R.id.vippayhintAgreementView);
    }
}
