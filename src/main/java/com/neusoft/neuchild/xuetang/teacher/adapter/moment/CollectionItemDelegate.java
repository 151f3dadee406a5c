/*
 * Renders one saved moment as a RecyclerView row and lets the user drop it from the collection.
 * The owning multi-type adapter sends TaskDetail items here, and binding runs in a fixed order:
 * bindMediaType first decides which media views are visible, and the photo, grid and composition
 * steps then fill only the views it left visible. Role-dependent colors and divider sizes are read
 * once by loadStyles in the constructor. A confirmed delete sends an un-collect request through a
 * TeacherRequest and, on success, passes the row's position to the IndexListener.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.PhotoViewActivity;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.MomentViewHolder;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏项管理类
 */
public class CollectionItemDelegate extends ItemDelegate {

    /**
     * Simple class name, used as the log tag and also passed to the TeacherRequest built in the
     * constructor.
     */
    public final String tag = CollectionItemDelegate.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Color resource id and pixel height for the divider under each cell, both set by loadStyles
     * from the role.
     */
    private int dividerBackground;
    private int dividerHeight;
    private ColorStateList deleteTextColor;
    private ColorStateList timeTextColor;
    /**
     * Color resource applied to the whole cell background in bindAuthor, chosen per role.
     */
    private int backgroundRes;
    private Role role;
    /**
     * Its resource id goes into the un-collect and comment calls. isEnabled() picks Role.TEACHER
     * or Role.STUDENT for the request, 1 or 2 for the composition comment user, and whether
     * tablets route detail navigation through the navigator.
     */
    private MediaResource publisher;
    /**
     * On tablets with an enabled publisher, this receives the detail bundle instead of an activity
     * being started.
     */
    private StateCallback navigator;
    private TeacherRequest collectionManager;
    /**
     * Receives the adapter position of a row whose un-collect request came back with response id
     * 0.
     */
    private IndexListener collectionCallback;

    /**
     * Casts item to BaseItem before delegating, so a list entry of any other type throws
     * ClassCastException here.
     */
    @Override
    protected boolean isForViewType(Object item, List dataList, int index) {
        return isMomentItem((BaseItem) item, dataList, index);
    }

    @Override
    protected void onBindViewHolder(Object viewData, RecyclerView.ViewHolder holder) {
        // Assumes isForViewType matched a TaskDetail and that createViewHolder made the holder.
        bindMoment((TaskDetail) viewData, (MomentViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    /**
     * context must be an Activity, because bindDeleteButton casts it to show the confirmation
     * dialog.
     */
    public CollectionItemDelegate(Context context, Role role, MediaResource publisher, StateCallback callback, IndexListener collectionCallback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.publisher = publisher;
        this.role = role;
        this.navigator = callback;
        this.collectionCallback = collectionCallback;

        collectionManager = new TeacherRequest(context, tag);

        // Runs last because it reads role and context, which must already be assigned.
        loadStyles();
    }

    /**
     * 判断是否是班级说说动态数据
     */
    protected boolean isMomentItem(BaseItem item, List<BaseItem> list, int position) {
        // Matches any TaskDetail; the list and the position are not consulted.
        return (item instanceof TaskDetail);
    }

    /**
     * 班级说说动态Holder创建
     */
    public MomentViewHolder createHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the cell's layout params are resolved.
        return new MomentViewHolder(inflater.inflate(R.layout.xt_cell_collection, parent, false));
    }

    /**
     * 绑定班级说说数据
     */
    protected void bindMoment(TaskDetail taskDetail, MomentViewHolder holder) {
        // Order matters. bindMediaType sets the visibilities that the cover, grid, composition and
        // click steps read. bindDescription runs after it so it can override momentTextView for
        // hidden or empty text.
        bindMediaType(taskDetail, holder);
        bindAuthor(taskDetail, holder);
        bindDescription(taskDetail, holder);
        bindCoverPhoto(taskDetail, holder);
        bindPhotoGrid(taskDetail, holder);
        bindComposition(taskDetail, holder);
        bindDeleteButton(taskDetail, holder);
        bindDivider(holder);
        bindClickListeners(taskDetail, holder);
    }

    /**
     * Chooses the media views from getSequence(): 1 is text only, 2 is photos and 3 is a
     * composition.
     */
    private void bindMediaType(TaskDetail taskDetail, MomentViewHolder holder) {

        // 多媒体状态
        switch (taskDetail.getSequence()) {
            case 1:// 文本
                holder.momentTextView.setVisibility(View.VISIBLE);
                holder.singleImageView.setVisibility(View.GONE);
                holder.photoGridView.setVisibility(View.GONE);
                holder.compositionView.setVisibility(View.GONE);
                break;
            case 2:// 图片
                holder.compositionView.setVisibility(View.GONE);
                // 单图显示大图模式，否则显示九宫格
                if (taskDetail.getTags().size() == 1) {
                    // Example: a moment with tags ["a.jpg"] shows the large single image, while
                    // two or more tags, or zero, show the grid; getTags() must be non-null for
                    // sequence 2.
                    holder.singleImageView.setVisibility(View.VISIBLE);
                    holder.photoGridView.setVisibility(View.GONE);
                } else {
                    holder.photoGridView.setVisibility(View.VISIBLE);
                    holder.singleImageView.setVisibility(View.GONE);
                }
                break;
            case 3:// 文章
                holder.singleImageView.setVisibility(View.GONE);
                holder.photoGridView.setVisibility(View.GONE);
                holder.compositionView.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void bindAuthor(TaskDetail taskDetail, MomentViewHolder holder) {
        // 头像
        if (taskDetail.getCover().isEnabled()) {
            // A placeholder is set first and then the loader is given the cover URL; when the
            // cover is enabled the teacher placeholder is used.
            holder.avatarView.setImageResource(R.drawable.xt_img_teahcer_default);
            ImageLoader.getInstance().displayImage(taskDetail.getCover().getUrl(), holder.avatarView, ImageLoader.ImageType.SORT_IMAGE);
        } else {
            // When the cover is not enabled, getSize() is compared with Gender.BOY's value; any
            // other value, not only a girl value, gets the girl placeholder.
            if (taskDetail.getCover().getSize() == Gender.BOY.getValue()) {
                holder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(taskDetail.getCover().getUrl(), holder.avatarView, ImageLoader.ImageType.SORT_IMAGE);
            } else {
                holder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(taskDetail.getCover().getUrl(), holder.avatarView, ImageLoader.ImageType.SORT_IMAGE);
            }
        }

        // 用户名称
        holder.userNameView.setText(taskDetail.getCover().getTitle());

        // 显示时间
        holder.publishTimeView.setTextColor(timeTextColor);
        // The publish time text comes from the item's getTitle(), formatted by
        // StringUtils.formatTime with its flag set to true.
        holder.publishTimeView.setText(StringUtils.formatTime(taskDetail.getTitle(), true));

        holder.cellBackground.setBackgroundResource(backgroundRes);

    }

    private void bindDescription(TaskDetail taskDetail, MomentViewHolder holder) {

        // A hidden item shows the deleted-collection notice in place of its text, forcing
        // momentTextView visible even for photo or composition sequences.
        if (taskDetail.isHidden()) {
            holder.momentTextView.setVisibility(View.VISIBLE);
            holder.momentTextView.setText(context.getResources().getString(
                    R.string.xt_moment_collection_has_deleted));
        } else {
            // A null or empty summary hides the text view, so a photo-only moment shows no blank
            // text line.
            if (taskDetail.getSummary() != null && taskDetail.getSummary().length() > 0) {
                holder.momentTextView.setVisibility(View.VISIBLE);
                holder.momentTextView.setText(taskDetail.getSummary());
            } else {
                holder.momentTextView.setVisibility(View.GONE);
            }
        }
    }

    private void bindCoverPhoto(final TaskDetail taskDetail, MomentViewHolder holder) {

        // Hidden items never show the cover image, whatever bindMediaType chose.
        if (taskDetail.isHidden()) {
            holder.singleImageView.setVisibility(View.GONE);
        } else {
            // bindMediaType makes this view visible only for sequence 2 with exactly one tag, so
            // get(0) exists in that case.
            if (holder.singleImageView.getVisibility() == View.VISIBLE && taskDetail.getTags() != null) {
                ImageLoader.getInstance().displayImage(taskDetail.getTags().get(0), holder.singleImageView,
                        ImageLoader.ImageType.SQUARE);

                holder.singleImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoViewActivity.class);
                        // getTags() must really be an ArrayList or this cast throws
                        // ClassCastException on click; the viewer opens on the first photo, index
                        // 0.
                        intent.putStringArrayListExtra("xt_intent_photo_list", (ArrayList<String>) taskDetail.getTags());
                        intent.putExtra("xt_intent_photo_list_focus", 0);
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    private void bindPhotoGrid(final TaskDetail taskDetail, MomentViewHolder holder) {

        if (taskDetail.isHidden()) {
            holder.photoGridView.setVisibility(View.GONE);
        } else {
            if (holder.photoGridView.getVisibility() == View.VISIBLE && taskDetail.getTags() != null) {

                // The same ArrayList requirement applies here; the grid receives the full tag
                // list.
                holder.photoGridView.setData((ArrayList<String>) taskDetail.getTags());
            }
        }
    }

    private void bindComposition(TaskDetail taskDetail, MomentViewHolder holder) {
        if (taskDetail.isHidden()) {
            holder.compositionView.setVisibility(View.GONE);
        } else {
            // 复合数据
            if (holder.compositionView.getVisibility() == View.VISIBLE && taskDetail.getComposition() != null) {
                // Fills the composition, styles it for the role and makes it its own click
                // listener. It also passes the moment author's name, the publisher id and 1 for an
                // enabled publisher or 2 otherwise.
                CompositionInfo compositionData = taskDetail.getComposition();
                holder.compositionView.setData(compositionData);
                holder.compositionView.setBackground(role);
                holder.compositionView.setOnClickListener(holder.compositionView);
                holder.compositionView.setCommentUser(taskDetail.getCover().getTitle(), publisher.getResourceId(), publisher
                        .isEnabled() ? 1 : 2);
            }
        }
    }

    /**
     * The item and holder are captured by the listeners, so the position is looked up only when
     * the user confirms, not at bind time.
     */
    private void bindDeleteButton(final TaskDetail taskDetail, final MomentViewHolder holder) {
        holder.deleteView.setTextColor(deleteTextColor);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.log(tag, "删除自己的收藏");
                // The dialog is shown from context cast to Activity; a non-Activity context fails
                // here with ClassCastException.
                DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(
                        R.string.xt_moment_collection_delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Read on confirmation and before the asynchronous request, so the
                        // callback reports the index at confirmation time; getAdapterPosition
                        // gives RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
                        final int position = holder.getAdapterPosition();

                        // Sends the task id, the publisher id, Role.TEACHER's or Role.STUDENT's
                        // value depending on publisher.isEnabled(), and the fixed argument 1.
                        collectionManager.updateMomentCollected(taskDetail.getTaskId(), publisher.getResourceId(), publisher
                                .isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(), 1,
                                new ApiCallback.RequestCallback() {

                                    @Override
                                    public void onResult(int responseId, String result) {
                                        // Only response id 0 reaches the listener; every other id
                                        // is just logged, and nothing changes here.
                                        if (responseId == 0) {
                                            collectionCallback.onIndexChanged(position);
                                        } else {
                                            Logger.e(tag, "取消收藏失败");
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    private void bindDivider(MomentViewHolder holder) {
        // A new LayoutParams is built on every bind with the role height from loadStyles; for
        // example, a teacher on a density-2.0 screen gets 20 px.
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        holder.bottomView.setLayoutParams(bottomParams);
        holder.bottomView.setBackgroundResource(dividerBackground);
        holder.bottomView.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners(final TaskDetail taskDetail, final MomentViewHolder holder) {

        // Hidden collections get no click targets, so neither the composition nor the cell opens
        // anything.
        if (taskDetail.isHidden()) {
            holder.compositionView.setOnClickListener(null);
            holder.cellBackground.setOnClickListener(null);
        } else {
            // A visible composition for sequence 3 handles its own clicks, and the cell listener
            // is cleared so a tap does not also open the moment detail.
            if (taskDetail.getSequence() == 3
                    && holder.compositionView.getVisibility() == View.VISIBLE) {
                holder.compositionView.setOnClickListener(holder.compositionView);
                holder.cellBackground.setOnClickListener(null);
            } else {
                // In every other case the cell opens the moment detail, with the role and the task
                // id in the bundle.
                holder.cellBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassMomentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("xt_intent_role_type", role);
                        bundle.putInt("xt_intent_moment_id", taskDetail.getTaskId());
                        intent.putExtras(bundle);
                        // On tablets with an enabled publisher, the bundle goes to the navigator
                        // and the Intent is not started.
                        if (DeviceUtils.isTablet(context) && publisher.isEnabled()) {
                            navigator.onStateRestored(bundle);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Teachers get a 10 dp transparent divider and the teacher background; students get a 1 dp
     * colored divider and a transparent background. Any other role leaves the colors null and the
     * ids and height at 0.
     */
    private void loadStyles() {

        if (role == Role.TEACHER) {
            deleteTextColor = context.getResources().getColorStateList(R.color.xt_moment_student_time_text);
            timeTextColor = context.getResources().getColorStateList(R.color.xt_moment_student_time_text);

            backgroundRes = R.color.xt_moment_teacher_bg;
            dividerBackground = R.color.xt_transparent;

            // Converts dp to px, adding 0.5 before truncating: at density 1.5, 10*1.5+0.5 = 15.5,
            // which gives 15 px.
            dividerHeight = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        } else if (role == Role.STUDENT) {
            deleteTextColor = context.getResources().getColorStateList(R.color.xt_moment_student_text);
            timeTextColor = context.getResources().getColorStateList(R.color.xt_moment_student_text);
            backgroundRes = R.color.xt_transparent;

            dividerBackground = R.color.xt_moment_student_devider;
            // The same rounding for 1 dp: density 1.5 gives 2.0, so 2 px, and density 3.0 gives
            // 3.5, so 3 px.
            dividerHeight = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
