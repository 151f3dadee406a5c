/*
 * Binds moment rows (TaskDetail items) of a list whose index 0 holds a MediaResource header, for
 * either the teacher or the student role. isForViewType stores the list, onBindViewHolder stores
 * the Context, and loadUserId stores userId; later binds and click handlers all read these fields.
 * Each bind runs a fixed sequence: date header, dividers, delete button, content, collect icon and
 * click handlers. A delete click opens a confirm dialog, calls TeacherRequest.deleteMoment and, on
 * status 0, removes the row through the fragment and the outer MomentAdapter. A collect click
 * sends the moment's current state and flips the local flag and icon when the call succeeds.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.MomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.MomentAlbumViewHolder;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.FlaggedItem;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.AlbumFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.List;

public class AlbumMomentAdapter extends ItemDelegate<TaskDetail, BaseItem, MomentAlbumViewHolder> {
    /**
     * Set from the holder's view on every bind and used for resources and starting activities, so
     * it stays null until the first bind.
     */
    private Context context;
    private List<BaseItem> items;
    private Activity activity;
    private Role role;
    /**
     * The outer adapter that receives the removal notifications after a delete.
     */
    private MomentAdapter notifier;
    /**
     * Numeric id kept as text; isOwnMoment compares against it and toggleCollect parses it without
     * reloading it.
     */
    private String userId;
    private TeacherRequest operator;
    /**
     * Owns the row data: removeItem, removeFooter and the single refresh callback are all called
     * on it.
     */
    private AlbumFragment fragment;
    /**
     * Read only when a tablet teacher opens a detail, so setListener must have been called before
     * such a click.
     */
    private StateCallback listener;


    /**
     * Stores only the Activity; the context field is filled later from the bound view.
     */
    public AlbumMomentAdapter(Activity context, Role role, AlbumFragment fragment, MomentAdapter notifier) {
        this.activity = context;
        this.operator = new TeacherRequest(this.activity, this);
        this.role = role;
        this.notifier = notifier;
        this.fragment = fragment;
    }

    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    /**
     * Any role other than TEACHER gets the student row layout.
     */
    @Override
    public MomentAlbumViewHolder onCreateViewHolder(ViewGroup parent) {
        if (this.role == Role.TEACHER) {
            return new MomentAlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_teacher_album_list_item, parent, false));
        } else {
            return new MomentAlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_student_album_list_item, parent, false));
        }
    }

    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        // This keeps the list from the latest isForViewType call. Binding, deletion and date headers
        // all read it, so isForViewType has to run before any of them.
        this.items = items;
        return item instanceof TaskDetail;
    }

    /**
     * context is assigned first because the later steps read it. updateDividers runs after
     * updateDateHeader, so its choice for lineHeadView is the one that stands. updateCaption runs
     * last and decides whether collectionView is visible.
     */
    @Override
    protected void onBindViewHolder(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        context = holder.itemView.getContext();
        registerRefresh(taskDetail, holder);
        updateDeleteVisibility(taskDetail, holder);
        updateDateHeader(holder.getAdapterPosition(), taskDetail, holder.dateTimeView, holder.lineHeadView);
        bindDeleteClick(taskDetail, holder);
        updateDividers(holder);
        bindMomentContent(taskDetail, holder);
        bindDetailClick(taskDetail, holder);
        bindCollectClick(taskDetail, holder);
        updateCollectIcon(taskDetail.isPublished(), holder.collectionView);
        applyDividerStyle(taskDetail, holder);
        updateCaption(taskDetail, holder);
    }

    private void updateCaption(TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        // A sequence-3 moment whose composition has a null or empty author hides the collect
        // button; INVISIBLE keeps its space in the row.
        if (taskDetail.getSequence() == 3) {
            if (taskDetail.getComposition().getAuthor() == null || taskDetail.getComposition().getAuthor().length() < 1) {
                holder.collectionView.setVisibility(View.INVISIBLE);
            } else {
                holder.collectionView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.collectionView.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetailClick(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMomentDetail(taskDetail, holder);
            }
        });
    }

    /**
     * Sequence-3 moments open nothing. Otherwise a phone starts ClassMomentDetailActivity, and so
     * does a tablet with the student role; a tablet with the teacher role hands the bundle to the
     * listener. The bundle expects items index 0 to be the MediaResource header.
     */
    private void openMomentDetail(TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        //当为手机时进入详情界面
        Bundle data = new Bundle();
        data.putSerializable("xt_intent_role_type", role);
        data.putSerializable("xt_intent_user_info_in_moment", (MediaResource) items.get(0));
        data.putSerializable("xt_intent_common_moment", taskDetail);
        data.putInt("xt_intent_moment_id", taskDetail.getTaskId());

        if (taskDetail.getSequence() != 3) {
            if (!DeviceUtils.isTablet(context)) {
                Intent intent = new Intent(activity, ClassMomentDetailActivity.class);
                intent.putExtras(data);
                context.startActivity(intent);

            } else {
                if (role == Role.TEACHER) {
                    listener.onStateRestored(data);

                } else {
                    Intent intent = new Intent(activity, ClassMomentDetailActivity.class);
                    intent.putExtras(data);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Position 0 is the header, so position 1 is the first moment and hides the line above it. The
     * last row hides its bottom divider; with 5 items, position 4 hides it.
     */
    private void updateDividers(MomentAlbumViewHolder holder) {
        if (holder.getAdapterPosition() == 1) {
            holder.lineHeadView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineHeadView.setVisibility(View.VISIBLE);
        }

        if (holder.getAdapterPosition() == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }


    private void bindDeleteClick(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(taskDetail, holder);
            }
        });
    }

    private void bindCollectClick(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        holder.collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect(taskDetail, holder.collectionView);
            }
        });
    }

    /**
     * A teacher's id comes from the stored book info's author, a student's from the lesson
     * detail's subject id. The text is cached in userId and then parsed, so text that is not
     * numeric throws NumberFormatException. A new UserInfoStore is built on every call, and each
     * bind calls this twice.
     */
    private int loadUserId() {
        UserInfoStore userInfoStore = new UserInfoStore(activity);
        if (this.role == Role.TEACHER) {
            userId = userInfoStore.loadBookInfo().getAuthor();
        } else {
            userId = userInfoStore.loadLessonDetail().getSubjectId() + "";
        }
        return Integer.parseInt(userId);
    }

    /**
     * INVISIBLE rather than GONE keeps the row layout the same for other users' moments.
     */
    private void updateDeleteVisibility(TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        if (isOwnMoment(taskDetail)) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The fragment holds one callback, and every bind replaces it. A refresh therefore redraws the
     * header only for the row bound most recently, at that holder's current position.
     */
    private void registerRefresh(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        fragment.setCallback(new AlbumFragment.RefreshCallback() {
            @Override
            public void onRefresh() {
                updateDateHeader(holder.getAdapterPosition(), taskDetail, holder.dateTimeView, holder.lineHeadView);
            }
        });
    }

    /**
     * For students on a tablet inside AlbumActivity, side margins are added to the scroll view and
     * a right margin to the photo grid. The teacher role only picks a divider color by device
     * type.
     */
    private void applyDividerStyle(TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        if (role == Role.TEACHER) {
            if (DeviceUtils.isTablet(context)) {
                holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.xt_album_teacher_divider_pad));
            } else {
                holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
        } else {
            holder.albumView.getMomentCompositionView().setBackground(Role.STUDENT);
            if (DeviceUtils.isTablet(context)) {
                if (role != Role.TEACHER && (activity instanceof AlbumActivity)) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.scrollView.getLayoutParams();
                    int horizontalMargin = (int) context.getResources().getDimension(R.dimen.xt_all_screen_margin_left_and_right);
                    layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

                    ((LinearLayout.LayoutParams) holder.albumView.getPhotoSquareView().getLayoutParams()).setMargins(
                            0,
                            0,
                            (int) context.getResources().getDimension(R.dimen.xt_moment_view_photoselector_margin_all_screem),
                            0);
                }
            }
        }
    }

    /**
     * The comparison is on text: cover resource id 42 becomes "42" and matches only a userId of
     * exactly "42".
     */
    private boolean isOwnMoment(TaskDetail taskDetail) {
        loadUserId();
        String coverId = taskDetail.getCover().getResourceId() + "";
        return coverId.equals(userId);
    }

    /**
     * The position is read when the dialog is confirmed, before the request goes out. The role
     * code is 1 for teacher and 2 for student. Any status other than 0 leaves the list unchanged.
     */
    private void confirmDelete(final TaskDetail taskDetail, final MomentAlbumViewHolder holder) {
        DialogUtils.showConfirmDialog(activity, "确定删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                operator.deleteMoment(taskDetail.getTaskId(), loadUserId(), role == Role.TEACHER ? 1 : 2, new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int statusCode, String errorMsg) {
                        if (statusCode == 0) {
                            removeMoment(position, taskDetail, holder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reapplies the header rule at the removed position using the deleted row's views, then
     * notifies the outer adapter. The range refresh spans from the position to the end; with
     * position 3 and 6 items it refreshes 3 rows. The footer is dropped once fewer than 3 items
     * remain.
     */
    private void removeMoment(int position, TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        fragment.removeItem(position);
        updateDateHeader(position, taskDetail, holder.dateTimeView, holder.lineHeadView);
        notifier.notifyItemRemoved(position);
        notifier.notifyItemRangeChanged(position, items.size() - position);
        if (items.size() < 3) {
            fragment.removeFooter();
        }
    }

    /**
     * The request carries the current state: 0 when the moment is not published, 1 when it is.
     * Example: isPublished false sends 0, and on status 0 the icon turns to the collected image
     * and the flag becomes true. userId must already be loaded by an earlier bind.
     */
    private void toggleCollect(final TaskDetail taskDetail, final TextView collectionView) {
        operator.updateMomentCollected(
                taskDetail.getTaskId(),
                Integer.parseInt(userId),
                role == Role.TEACHER ? 1 : 2,
                !taskDetail.isPublished() ? 0 : 1,
                new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int statusCode, String errorMsg) {
                        if (statusCode == 0) {
                            updateCollectIcon(!taskDetail.isPublished(), collectionView);
                            taskDetail.setPublished(taskDetail.isPublished() ? false : true);
                        }
                    }
                });
    }

    /**
     * Sets the left compound drawable from four images chosen by state and role, using the context
     * of the most recent bind.
     */
    private void updateCollectIcon(boolean isCollected, TextView collectionView) {

        if (isCollected) {
            if (role == Role.TEACHER) {
                collectionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_teacher_selected), null, null, null);
            } else {
                collectionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_student_selected), null, null, null);
            }
        } else {
            if (role == Role.TEACHER) {
                collectionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_teacher_normal), null, null, null);
            } else {
                collectionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_student_normal), null, null, null);
            }
        }
    }

    /**
     * Returns early on an empty list or a missing MediaResource header. For position 1 the header
     * is always shown; for position 0 only the text is set and visibility is left unchanged. A
     * negative position, such as RecyclerView.NO_POSITION, matches no branch.
     */
    private void updateDateHeader(int position, TaskDetail taskDetail, TextView dateTimeView, View lineHeadView) {
        // Show the date header only where the date differs from the previous moment's date
        if (items.size() < 1) return;
        if (!(items.get(0) instanceof MediaResource)) return;

        String date;
        // Example: at position 3, if the titles of items 3 and 2 format to the same text, the
        // header is hidden; otherwise it shows item 3's formatted date.
        if (position > 1) {
            if (position + 1 <= items.size()) {
                // Rows that are FlaggedItems are skipped, because the TaskDetail cast would fail
                // on them.
                if (!(items.get(position) instanceof FlaggedItem)) {
                    date = ((TaskDetail) items.get(position)).getTitle();
                    String preDate = ((TaskDetail) items.get(position - 1)).getTitle();
                    if (formatDate(date).equals(formatDate(preDate))) {
                        dateTimeView.setVisibility(View.GONE);
                    } else {
                        dateTimeView.setVisibility(View.VISIBLE);
                        dateTimeView.setText(formatDate(date));
                    }
                }
            }
        } else if (position == 1) {
            lineHeadView.setVisibility(View.INVISIBLE);
            dateTimeView.setVisibility(View.VISIBLE);
            date = formatDate(taskDetail.getTitle());
            dateTimeView.setText(date);

        } else if (position == 0) {
            lineHeadView.setVisibility(View.INVISIBLE);
            date = formatDate(taskDetail.getTitle());
            dateTimeView.setText(date);

        }
    }

    /**
     * Both sides of the header comparison go through this method, so equality is tested on the
     * formatted text rather than the raw titles.
     */
    private String formatDate(String date) {
        // Format date
        return StringUtils.formatDate(date, false);
    }

    /**
     * Passes the cover's title, the numeric user id from loadUserId and the role code (1 teacher,
     * 2 student) to the album view.
     */
    private void bindMomentContent(TaskDetail taskDetail, MomentAlbumViewHolder holder) {
        holder.albumView.setData(taskDetail);
        holder.albumView.setCommentUser(
                taskDetail.getCover().getTitle(),
                loadUserId(),
                role == Role.TEACHER ? 1 : 2);
    }
}
