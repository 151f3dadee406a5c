/*
 * Row delegate for an album's header row, built from a MediaResource. onCreateViewHolder fixes the
 * background for the viewer's role and sets up the avatar view once per holder. onBindViewHolder
 * loads the owner's avatar and shows the name.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.EmptyViewHolder;

import java.util.List;

/**
 * The first row of an album: whose album it is, with avatar and name, on the colour of the
 * viewer's role.
 */
public class MomentHeaderAdapter extends ItemDelegate<MediaResource, BaseItem, EmptyViewHolder> {

    private final Activity activity;
    /**
     * Fixed for the adapter's life, so the background can be chosen once per holder instead of on
     * every bind.
     */
    private final Role role;

    public MomentHeaderAdapter(Activity activity, Role role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        return item instanceof MediaResource;
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent) {
        EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.xt_cell_album_header, parent, false));
        // TEACHER gets a colour resource; every other role gets the head-background drawable.
        holder.itemView.setBackgroundResource(role == Role.TEACHER
                ? R.color.xt_album_teacher_head_view_bg : R.drawable.xt_img_head_bg);
        // Avatar setup runs once per holder at creation; binds only load the image into it.
        StringUtils.initAvatar(activity, (ImageView) holder.itemView.findViewById(R.id.xtcellalbumheaderAvatarImgView));
        return holder;
    }

    @Override
    protected void onBindViewHolder(MediaResource owner, EmptyViewHolder holder) {
        ImageView avatarView = (ImageView) holder.itemView.findViewById(R.id.xtcellalbumheaderAvatarImgView);
        // isEnabled() true picks the teacher avatar. Otherwise getSize() equal to Gender.BOY's
        // value picks the boy avatar, and any other value the girl avatar.
        ImageLoader.ImageType type = owner.isEnabled() ? ImageLoader.ImageType.XT_AVATAR_TEACHER
                : owner.getSize() == Gender.BOY.getValue() ? ImageLoader.ImageType.XT_AVATAR_BOY
                : ImageLoader.ImageType.XT_AVATAR_GIRL;
        // getUrl() is the image source; the chosen type is passed along with it.
        ImageLoader.getInstance().displayImage(owner.getUrl(), avatarView, type);
        ((TextView) holder.itemView.findViewById(R.id.xtcellalbumheaderNameTxtView)).setText(owner.getTitle());
    }
}
