/*
 * Holds the name, phone and address inputs and the save button of the VIP order address cell,
 * looked up once from the item view so the adapter can bind and read them without repeated
 * lookups.
 */
package com.neusoft.neuchild.vip.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * vip 订单 地址 view
 */
public class AddressViewHolder extends RecyclerView.ViewHolder {
    public EditText nameEdit;
    public EditText phoneEdit;
    public EditText addressEdit;
    public Button saveButton;
    public AddressViewHolder(View itemView) {
        super(itemView);
        nameEdit = (EditText) itemView.findViewById(R.id.vippayaddressName);
        phoneEdit = (EditText) itemView.findViewById(R.id.vippayaddressPhone);
        addressEdit = (EditText) itemView.findViewById(R.id.vippayaddressAddress);
        saveButton = (Button) itemView.findViewById(R.id.vippayaddressSaveBtn);
    }
}
