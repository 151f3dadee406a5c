/*
 * Holds the payment icon, label and check box of a payment-method cell, looked up once from the
 * item view so each bind reuses them instead of searching the view again.
 */
package com.neusoft.neuchild.vip.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * payment view
 */
public class PaymentViewHolder extends RecyclerView.ViewHolder {
    public TextView paymentView;
    public CheckBox paymentCheckBox;
    public ImageView payIcon;
    public PaymentViewHolder(View itemView) {
        super(itemView);
        payIcon = (ImageView) itemView.findViewById(R.id.payIconView);
        paymentView = (TextView) itemView.findViewById(R.id.cellvippaypaymentView);
        paymentCheckBox = (CheckBox) itemView.findViewById(R.id.cellvippaypaymentCheckBox);
    }
}
