package com.neusoft.neuchild.xuetang.teacher.holder.moment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.MomentMainView;

/**
 * The views of one album entry (layouts xt_teacher_album_list_item and
 * xt_student_album_list_item): the date column with its time line, the moment itself, and the
 * delete and collect controls.
 */
public class MomentAlbumViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row's root, so its layout params are the RecyclerView's.
     */
    public View scrollView;
    public TextView dateTimeView;
    public View lineHeadView;
    public View contentView;
    public MomentMainView albumView;
    public TextView deleteView;
    public TextView collectionView;
    public View dividerView;

    public MomentAlbumViewHolder(View itemView) {
        super(itemView);
        scrollView = itemView;
        dateTimeView = (TextView) itemView.findViewById(R.id.xtalbumitemDateTxtView);
        lineHeadView = itemView.findViewById(R.id.xtalbumitemLineHeadView);
        contentView = itemView.findViewById(R.id.xtalbumitemContentLayout);
        albumView = (MomentMainView) itemView.findViewById(R.id.xtalbumitemMomentView);
        deleteView = (TextView) itemView.findViewById(R.id.xtalbumitemDeleteTxtView);
        collectionView = (TextView) itemView.findViewById(R.id.xtalbumitemCollectTxtView);
        dividerView = itemView.findViewById(R.id.xtalbumitemDividerView);
    }
}
