/*
 * Row delegate for the class circle's first row, built from a MediaResource. onCreateViewHolder
 * sets the role's background and the avatar view. onBindViewHolder shows avatar and name, then
 * reads the stored news count for the role to show or hide the news text. Clicking that text hides
 * it and opens the new-message list: in the detail pane through detailOpener on a teacher's pad,
 * otherwise as MomentNewMessageActivity. It then calls badgeHost.refresh() when a host was given.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.MomentNewMessageActivity;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.fragment.MomentNewMessageFragment;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.EmptyViewHolder;

import java.util.List;

/**
 * The first row of the class circle: the user with avatar and name, and the count of new likes
 * and comments on the user's moments, which opens them. Opening them also asks the host screen,
 * when it keeps a count badge, to refresh it.
 */
public class SocialMomentAdapter extends ItemDelegate<MediaResource, BaseItem, EmptyViewHolder> {

    private final Context context;
    /**
     * Picks the background, the badge count read from the store, and the role sent to the
     * new-message screen.
     */
    private final Role role;
    /**
     * Used only on a teacher's pad; its onStateRestored gets the extras naming the fragment to
     * show in the detail pane.
     */
    private final StateCallback detailOpener;
    /**
     * May be null, for hosts without a badge; the click checks for that before refreshing.
     */
    private final Refreshable badgeHost;

    public SocialMomentAdapter(Context context, Role role, StateCallback callback,
                               ActivityResultListener resultListener, Refreshable refreshable,
                               Finishable finishable) {
        this.context = context;
        this.role = role;
        this.detailOpener = callback;
        this.badgeHost = refreshable;
    }

    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        return item instanceof MediaResource;
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent) {
        EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.xt_cell_moment_header, parent, false));
        // TEACHER gets a colour resource; every other role gets the head-background drawable.
        holder.itemView.setBackgroundResource(role == Role.TEACHER
                ? R.color.xt_album_teacher_head_view_bg : R.drawable.xt_img_head_bg);
        StringUtils.initAvatar(context, (ImageView) holder.itemView.findViewById(R.id.xtcellmomentheaderAvatarImgView));
        return holder;
    }

    @Override
    protected void onBindViewHolder(MediaResource user, EmptyViewHolder holder) {
        // isEnabled() true picks the teacher avatar; otherwise getSize() equal to Gender.BOY's
        // value picks boy, and any other value girl.
        ImageLoader.getInstance().displayImage(user.getUrl(),
                (ImageView) holder.itemView.findViewById(R.id.xtcellmomentheaderAvatarImgView),
                user.isEnabled() ? ImageLoader.ImageType.XT_AVATAR_TEACHER
                        : user.getSize() == Gender.BOY.getValue() ? ImageLoader.ImageType.XT_AVATAR_BOY
                        : ImageLoader.ImageType.XT_AVATAR_GIRL);
        ((TextView) holder.itemView.findViewById(R.id.xtcellmomentheaderNameTxtView)).setText(user.getTitle());

        final TextView newsView = (TextView) holder.itemView.findViewById(R.id.xtcellmomentheaderNewsTxtView);
        // Read from the store on every bind, so a rebind after the host refreshes shows the
        // updated count.
        int count = StringUtils.getBadgeCount(context, role);
        // A count of 0 or below hides the text; any positive count shows it, formatted into the
        // string below.
        newsView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        newsView.setText(context.getString(R.string.xt_moment_new_message_count, count));
        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                // Hidden at once on click, without waiting for a rebind from the host.
                newsView.setVisibility(View.GONE);
                Bundle extras = new Bundle();
                extras.putSerializable("xt_intent_role_type", role);
                // The fragment's class name goes into the extras next to the role, so whichever
                // opener is used can tell which fragment to show.
                extras.putString("fragment_name", MomentNewMessageFragment.class.getName());
                // A teacher's pad shows them in its detail pane, as the other rows' albums.
                if (DeviceUtils.isTablet(context) && role == Role.TEACHER) {
                    detailOpener.onStateRestored(extras);
                } else {
                    context.startActivity(new Intent(context, MomentNewMessageActivity.class).putExtras(extras));
                }
                // Runs after the new-message screen is opened, on both the pad and the phone path.
                if (badgeHost != null) {
                    badgeHost.refresh();
                }
            }
        });
    }
}
