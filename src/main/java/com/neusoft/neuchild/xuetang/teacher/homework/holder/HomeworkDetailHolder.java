/*
 * Caches the title, subtitle, content editor and photo grid of a homework detail row, resolved by
 * id once when the holder is created so binding can fill them directly.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

public class HomeworkDetailHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public EditText contentEdit;
    public PhotoGridView photoGrid;

    /**
     * Expects the homework detail content layout; an id it lacks leaves the matching field null.
     */
    public HomeworkDetailHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.xthomeworkdetailContentTitleTxtView);
        subtitleView = (TextView) itemView.findViewById(R.id.xthomeworkdetailContentSubtitleTxtView);
        contentEdit = (EditText) itemView.findViewById(R.id.xthomeworkdetailContentEditTxt);
        photoGrid = (PhotoGridView) itemView.findViewById(R.id.xthomeworkdetailPhotoGridView);
    }

}
