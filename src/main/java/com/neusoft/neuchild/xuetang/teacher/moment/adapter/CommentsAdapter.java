/*
 * ListView adapter that shows one CommentsTextView per comment attachment of a moment. getView
 * reuses convertView through a holder kept in the view tag and binds the attachment with the
 * source type. It then installs a contact click listener that opens the clicked contact's album.
 * For a teacher on a tablet, the album bundle goes to the StateCallback instead of starting
 * AlbumActivity.
 */
package com.neusoft.neuchild.xuetang.teacher.moment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.common.ItemLoadListener;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.fragment.AlbumFragment;
import com.neusoft.neuchild.xuetang.teacher.view.CommentsTextView;

import java.util.List;

/**
 * 说说评论效果
 */
public class CommentsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, since getCount and getView read it directly.
     */
    private List<TaskDetail.Attachment> comments;
    /**
     * Forwarded unchanged to every bindComment call.
     */
    private int sourceType;
    private Role role;
    private StateCallback actionHandler;

    public CommentsAdapter(Context context, List<TaskDetail.Attachment> comments, int resourceType,
            Role role, StateCallback actionHandler) {
        this.context = context;
        this.comments = comments;
        this.sourceType = resourceType;
        this.role = role;
        this.actionHandler = actionHandler;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentHolder holder;
        // A row is inflated and its holder stored in the view tag only when ListView has no view
        // to recycle; a recycled view gets its holder back from the tag.
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.xt_cell_moment_comments, parent, false);
            holder.commentText = (CommentsTextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        TaskDetail.Attachment comment = comments.get(position);
        // Rebound on every call because a recycled view still holds the previous comment.
        holder.commentText.bindComment(comment, sourceType);
        // LinkMovementMethod lets the clickable spans in the text receive touch events.
        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaced on each bind; the listener gets the clicked MediaResource, not the row
        // position.
        holder.commentText.setOnContactClickListener(new ItemLoadListener() {
            @Override
            public void onItemLoaded(MediaResource resource) {
                DeviceUtils.hideKeyboard(context);
                Intent intent = new Intent(context, AlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", role);
                bundle.putString("fragment_name", AlbumFragment.class.getName());
                bundle.putInt("xt_album_relese_id", resource.getResourceId());
                // The release type is 1 for an enabled resource and 2 otherwise; the id and the
                // name come from the same resource.
                bundle.putInt("xt_album_relese_type", resource.isEnabled() ? 1 : 2);
                bundle.putString("xt_album_relese_name", resource.getTitle());
                intent.putExtras(bundle);
                // For a teacher on a tablet, the bundle goes to actionHandler; every other case
                // starts AlbumActivity with it.
                if (DeviceUtils.isTablet(context) && role == Role.TEACHER) {
                    actionHandler.onStateRestored(bundle);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Kept in the convertView tag so reuse skips findViewById.
     */
    static class CommentHolder {
        public CommentsTextView commentText;
    }

}
