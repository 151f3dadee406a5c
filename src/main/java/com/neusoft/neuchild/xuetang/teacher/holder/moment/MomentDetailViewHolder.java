/*
 * Keeps the views of one moment cell so binding code can reach them through public fields instead
 * of searching the view tree on every bind. The constructor looks up every field once, by id, in
 * the inflated cell. Nothing else in the holder sets or changes the fields; the adapter that owns
 * the holder reads them and fills them.
 */
package com.neusoft.neuchild.xuetang.teacher.holder.moment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.LikedTextView;
import com.neusoft.neuchild.xuetang.teacher.view.MomentCompositionView;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoSquareView;
import com.neusoft.neuchild.xuetang.teacher.view.linearlistview.LinearListView;

/**
 * The views of one class-circle moment (layout xt_cell_moment): author, text, photos or a
 * composition, the like / comment / collect bar, the names that liked it and its comments.
 */
public class MomentDetailViewHolder extends RecyclerView.ViewHolder {
    public View cellBackground;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView publishTimeView;
    public TextView deleteView;
    public TextView momentTextView;
    public ImageView singleImageView;
    public PhotoSquareView photoGridView;
    public MomentCompositionView compositionView;
    public TextView likedView;
    public TextView followedView;
    public TextView collectedView;
    public View bottomView;
    public LikedTextView likedTextView;
    public LinearListView commentListView;
    public View dividerView;

    /**
     * Each lookup is cast to the field's declared type, so the cell must hold a view of that type
     * under each id or construction throws ClassCastException. An id that is absent from the cell
     * leaves its field null.
     */
    public MomentDetailViewHolder(View itemView) {
        super(itemView);
        // The background, bottom and divider fields are kept as plain View with no cast, so any
        // kind of view works under those ids.
        cellBackground = itemView.findViewById(R.id.xtcellmomentBgLayout);
        avatarView = (ImageView) itemView.findViewById(R.id.xtcellmomentAvatarImgView);
        userNameView = (TextView) itemView.findViewById(R.id.xtcellmomentNameTxtView);
        publishTimeView = (TextView) itemView.findViewById(R.id.xtcellmomentTimeTxtView);
        deleteView = (TextView) itemView.findViewById(R.id.xtcellmomentDeleteTxtView);
        momentTextView = (TextView) itemView.findViewById(R.id.xtcellmomentTextTxtView);
        singleImageView = (ImageView) itemView.findViewById(R.id.xtcellmomentSingleImgView);
        photoGridView = (PhotoSquareView) itemView.findViewById(R.id.xtcellmomentPhotoGridView);
        compositionView = (MomentCompositionView) itemView.findViewById(R.id.xtcellmomentCompositionView);
        likedView = (TextView) itemView.findViewById(R.id.xtcellmomentLikeTxtView);
        // This field is filled from the comment control's id (CommentTxtView), not from a follow
        // control.
        followedView = (TextView) itemView.findViewById(R.id.xtcellmomentCommentTxtView);
        collectedView = (TextView) itemView.findViewById(R.id.xtcellmomentCollectTxtView);
        bottomView = itemView.findViewById(R.id.xtcellmomentBottomLayout);
        // This view is separate from likedView: likedView comes from the like control's id, and
        // this one from the id of the line that lists who liked the moment.
        likedTextView = (LikedTextView) itemView.findViewById(R.id.xtcellmomentLikedNamesTxtView);
        commentListView = (LinearListView) itemView.findViewById(R.id.xtcellmomentCommentListView);
        dividerView = itemView.findViewById(R.id.xtcellmomentDividerView);
    }
}
