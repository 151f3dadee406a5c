/*
 * Caches the item layout, title and delete image of a composition-response row, resolved once by
 * id so binding code can reach them directly.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

public class CompositionResponseHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;
    public TextView titleView;
    public ImageView deleteImage;

    /**
     * itemView must come from the composition response cell, or the missing ids leave these fields
     * null.
     */
    public CompositionResponseHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.xtcellhomeworkresponsecompositionItemLayout);
        titleView = (TextView) itemView.findViewById(R.id.xtcellhomeworkresponseTitleTxtView);
        deleteImage = (ImageView) itemView.findViewById(R.id.xtcellhomeworkresponseDelImgView);
    }
}
