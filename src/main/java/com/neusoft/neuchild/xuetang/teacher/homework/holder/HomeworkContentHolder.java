/*
 * Caches the content editor and photo grid of a homework content row, found by id once when the
 * holder is created so an adapter can fill and read them directly.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

public class HomeworkContentHolder extends RecyclerView.ViewHolder {

    public EditText contentEdit;
    public PhotoGridView photoGrid;

    public HomeworkContentHolder(View itemView) {
        super(itemView);
        contentEdit = (EditText) itemView.findViewById(R.id.xtcellhomeworkcontentEditTxt);
        photoGrid = (PhotoGridView) itemView.findViewById(R.id.xtcellhomeworkcontentPhotoGridView);
    }

}
