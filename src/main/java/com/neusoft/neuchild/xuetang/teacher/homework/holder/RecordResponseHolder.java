/*
 * Caches the item layout, title and delete image of a record-response row, resolved once by id so
 * binding code can reach them directly.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

public class RecordResponseHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;
    public TextView titleView;
    public ImageView deleteImage;

    /**
     * itemView must come from the record response cell, or the missing ids leave these fields
     * null.
     */
    public RecordResponseHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.xtcellhomeworkresponserecordItemLayout);
        titleView = (TextView) itemView.findViewById(R.id.xtcellhomeworkresponseRecordTitleTxtView);
        deleteImage = (ImageView) itemView.findViewById(R.id.xtcellhomeworkresponseRecordDelImgView);
    }
}
