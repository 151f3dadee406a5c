/*
 * Keeps the views of one collected-moment cell in public fields, each looked up once in the
 * constructor. It has the same author, text and media fields as the detail holder but no like,
 * comment, collect, liked-names or comment-list views.
 */
package com.neusoft.neuchild.xuetang.teacher.holder.moment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.MomentCompositionView;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoSquareView;

/**
 * The views of one collected moment (layout xt_cell_collection): author, text, photos or a
 * composition, and the control that takes it out of the collection.
 */
public class MomentViewHolder extends RecyclerView.ViewHolder {
    public View cellBackground;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView publishTimeView;
    public TextView deleteView;
    public TextView momentTextView;
    public ImageView singleImageView;
    public PhotoSquareView photoGridView;
    public MomentCompositionView compositionView;
    public View bottomView;

    /**
     * Each result is cast to its field's type, so a view of another type under an id throws
     * ClassCastException, and an absent id leaves its field null.
     */
    public MomentViewHolder(View itemView) {
        super(itemView);
        cellBackground = itemView.findViewById(R.id.xtcellcollectionBgLayout);
        avatarView = (ImageView) itemView.findViewById(R.id.xtcellcollectionAvatarImgView);
        userNameView = (TextView) itemView.findViewById(R.id.xtcellcollectionNameTxtView);
        publishTimeView = (TextView) itemView.findViewById(R.id.xtcellcollectionTimeTxtView);
        deleteView = (TextView) itemView.findViewById(R.id.xtcellcollectionDeleteTxtView);
        momentTextView = (TextView) itemView.findViewById(R.id.xtcellcollectionTextTxtView);
        singleImageView = (ImageView) itemView.findViewById(R.id.xtcellcollectionSingleImgView);
        photoGridView = (PhotoSquareView) itemView.findViewById(R.id.xtcellcollectionPhotoGridView);
        compositionView = (MomentCompositionView) itemView.findViewById(R.id.xtcellcollectionCompositionView);
        // The id here ends in BottomView, while the detail cell's bottom view uses BottomLayout.
        bottomView = itemView.findViewById(R.id.xtcellcollectionBottomView);
    }
}
