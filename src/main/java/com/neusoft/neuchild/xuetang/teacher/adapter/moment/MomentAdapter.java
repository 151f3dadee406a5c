/*
 * Binds one moment row (a TaskDetail) in a feed list: the delegate claims TaskDetail items,
 * inflates xt_cell_moment, and bindMoment runs a fixed chain of bind steps. The first step sets
 * section visibility from the moment's sequence, and later steps fill only the sections left
 * visible. Style fields are resolved once from the role in the constructor and read by every bind
 * step. Favorite, like and comment-delete taps call TeacherRequest; on a zero result code they
 * change the moment object and the list captured at bind time, then redraw counts, icons and the
 * footer on the same holder. Whole-moment deletion is reported by position through the
 * IndexListener.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.PhotoViewActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.SendMomentCommentActivity;
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.CommentsAdapter;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.MomentDetailViewHolder;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.ItemLoadListener;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.fragment.AlbumFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.linearlistview.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter delegate for a moment cell.
 */

public class MomentAdapter extends ItemDelegate<TaskDetail, BaseItem, MomentDetailViewHolder> {

	/**
	 * Used as the log tag and handed to TeacherRequest when it is built in the constructor.
	 */
	public final String TAG = MomentAdapter.class.getSimpleName();

    private Context context;
    /**
     * Chooses the style set in initStyles and is passed on to the album, comment-screen and
     * composition views.
     */
    private Role roleType;
    private LayoutInflater inflater;
    /**
     * The signed-in user. Its resource id plus its isEnabled flag is how this class recognises the
     * user's own moments, likes and comments; isEnabled true is sent as the TEACHER role value,
     * false as STUDENT.
     */
    private MediaResource currentUser;
    /**
     * Receives album extras on tablets for a teacher-flagged user instead of an activity start,
     * and is also handed to each CommentsAdapter.
     */
    private StateCallback albumLauncher;
    /**
     * Starts the comment-writing screen so the caller can receive its result.
     */
    private ActivityResultListener activityStarter;
    /**
     * Told the list position of a moment after the server confirms its deletion; this adapter
     * removes nothing from the list itself.
     */
    private IndexListener actionHandler;
    /**
     * Shared by every row for the favorite, like, comment-delete and moment-delete requests.
     */
    private TeacherRequest apiRequester;

    // style resources for the current role
    private ColorStateList textColor;
    private ColorStateList timeColor;
    /**
     * Holds a color resource id, not a resolved color; it is passed as is to the liker strip and
     * to CommentsAdapter.
     */
    private int nameColor;
    private int cellBgRes;
    private int commentBgRes;
    private int footerBgRes;
    private int dividerBgRes;
    /**
     * Pixel height computed in initStyles from dp, used for the divider's layout params.
     */
    private int dividerHeight;
    private int collectNormalIcon;
    private int collectSelectedIcon;
    private int likeNormalIcon;
    private int likeSelectedIcon;
    private int commentNormalIcon;
    private int commentSelectedIcon;

    /**
     * Every reference is stored before initStyles runs, because the style lookup needs both
     * context and roleType. A role other than TEACHER or STUDENT leaves all style fields at null
     * or 0.
     */
    public MomentAdapter(Context context, Role roleType, MediaResource currentUser, StateCallback albumLauncher,
                         ActivityResultListener activityStarter, IndexListener actionHandler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.currentUser = currentUser;
        this.albumLauncher = albumLauncher;
        this.activityStarter = activityStarter;
        this.actionHandler = actionHandler;
        this.roleType = roleType;
        apiRequester = new TeacherRequest(context, TAG);
        initStyles();
    }

    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        return isMomentItem(item, items, position);
    }

    /**
     * Claims every TaskDetail item; a subclass can override this to narrow the match.
     */
    protected boolean isMomentItem(BaseItem item, List<BaseItem> items, int position) {
        return item instanceof TaskDetail;
    }

    @Override
    public MomentDetailViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    /**
     * Inflated with attachToRoot false, so the parent's layout params apply but the view is not
     * added to the parent here.
     */
    public MomentDetailViewHolder createViewHolder(ViewGroup parent) {
        return new MomentDetailViewHolder(inflater.inflate(R.layout.xt_cell_moment, parent, false));
    }

    @Override
    protected void onBindViewHolder(TaskDetail item, MomentDetailViewHolder viewHolder) {
        bindMoment(item, viewHolder);
    }

    /**
     * Order matters here. bindCellType sets the visibilities that bindSinglePhoto, bindPhotoGrid,
     * bindFavoriteButton, bindLikeButton and bindComments test before doing any work, and bindText
     * then overrides the text visibility. updateFooter must run after the like and comment steps,
     * because it reads the visibility they leave on likedTextView and commentListView.
     */
    protected void bindMoment(final TaskDetail moment, MomentDetailViewHolder viewHolder) {

        bindCellType(moment, viewHolder);

        bindAuthor(moment, viewHolder);

        bindText(moment, viewHolder);

        bindSinglePhoto(moment, viewHolder);

        bindPhotoGrid(moment, viewHolder);

        bindFavoriteButton(moment, viewHolder);

        // Runs after bindFavoriteButton, so it can hide the favorite view after that step has
        // already set its listener and icon.
        bindComposition(moment, viewHolder);

        bindDeleteButton(moment, viewHolder);

        bindLikeButton(moment, viewHolder);

        bindComments(moment, viewHolder);

        updateFooter(viewHolder);

        bindDivider(viewHolder);

        adjustMargins(viewHolder);
    }

    /**
     * Sets which sections show from the sequence value. For example, sequence 2 with three tags
     * shows the grid and hides the single image, and with one tag it is the reverse. Sequence 3
     * hides the like, comment and photo sections, so the later like and comment steps skip. Any
     * other value leaves every visibility as the reused holder last had it.
     */
    private void bindCellType(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        switch (moment.getSequence()) {
            case 1:
                // 文本
                viewHolder.momentTextView.setVisibility(View.VISIBLE);
                viewHolder.singleImageView.setVisibility(View.GONE);
                viewHolder.photoGridView.setVisibility(View.GONE);
                viewHolder.compositionView.setVisibility(View.GONE);
                viewHolder.likedView.setVisibility(View.VISIBLE);
                viewHolder.followedView.setVisibility(View.VISIBLE);
                viewHolder.collectedView.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 图片
                viewHolder.compositionView.setVisibility(View.GONE);
                viewHolder.likedView.setVisibility(View.VISIBLE);
                viewHolder.followedView.setVisibility(View.VISIBLE);
                viewHolder.collectedView.setVisibility(View.VISIBLE);
                // Exactly one tag picks the single image. Zero or several tags pick the grid,
                // which bindPhotoGrid then hides again when there are fewer than two.
                if (moment.getTags().size() != 1) {
                    viewHolder.photoGridView.setVisibility(View.VISIBLE);
                    viewHolder.singleImageView.setVisibility(View.GONE);
                } else {
                    viewHolder.singleImageView.setVisibility(View.VISIBLE);
                    viewHolder.photoGridView.setVisibility(View.GONE);
                }
                break;
            case 3:
                // 展评
                viewHolder.singleImageView.setVisibility(View.GONE);
                viewHolder.photoGridView.setVisibility(View.GONE);
                viewHolder.compositionView.setVisibility(View.VISIBLE);
                viewHolder.likedView.setVisibility(View.GONE);
                viewHolder.followedView.setVisibility(View.GONE);
                // The liker strip and comment list are hidden here because bindLikeButton and
                // bindComments, which normally set them, are skipped for this sequence.
                viewHolder.likedTextView.setVisibility(View.GONE);
                viewHolder.commentListView.setVisibility(View.GONE);
                viewHolder.collectedView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void bindAuthor(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // The cover resource is treated as the author. Its isEnabled flag picks the teacher
        // placeholder; otherwise getSize compared with Gender.BOY's value picks the boy or girl
        // placeholder. Each branch sets the local placeholder first and then asks ImageLoader for
        // the URL.
        if (moment.getCover().isEnabled()) {
            viewHolder.avatarView.setImageResource(R.drawable.xt_img_teahcer_default);
            ImageLoader.getInstance().displayImage(moment.getCover().getUrl(), viewHolder.avatarView, ImageLoader.ImageType.PHOTO_VIEW);
        } else if (moment.getCover().getSize() == Gender.BOY.getValue()) {
            viewHolder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
            ImageLoader.getInstance().displayImage(moment.getCover().getUrl(), viewHolder.avatarView, ImageLoader.ImageType.PHOTO_VIEW);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
            ImageLoader.getInstance().displayImage(moment.getCover().getUrl(), viewHolder.avatarView, ImageLoader.ImageType.PHOTO_VIEW);
        }

        viewHolder.userNameView.setText(moment.getCover().getTitle());
        // A new listener is set on every bind, so the click opens the album of the moment now
        // bound, not of a row the holder showed earlier.
        viewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(moment.getCover());
            }
        });

        viewHolder.publishTimeView.setTextColor(timeColor);
        // The moment's title field is what gets formatted as the publish time here.
        viewHolder.publishTimeView.setText(StringUtils.formatTime(moment.getTitle(), true));

        viewHolder.cellBackground.setBackgroundResource(cellBgRes);
    }

    private void bindText(TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // A null or empty summary hides the text, overriding what bindCellType set for sequence 1.
        // A non-empty summary shows it for any sequence.
        if (moment.getSummary() != null && moment.getSummary().length() > 0) {
            viewHolder.momentTextView.setVisibility(View.VISIBLE);
            viewHolder.momentTextView.setText(moment.getSummary());
        } else {
            viewHolder.momentTextView.setVisibility(View.GONE);
        }
    }

    private void bindSinglePhoto(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // Runs only when bindCellType chose the single image and there is exactly one tag. The
        // casts below assume getTags returns an ArrayList.
        if (viewHolder.singleImageView.getVisibility() == View.VISIBLE
                && moment.getTags() != null && moment.getTags().size() == 1) {
            ImageLoader.getInstance().displayImage(moment.getTags().get(0), viewHolder.singleImageView, ImageLoader.ImageType.SQUARE);

            viewHolder.singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo viewer with the full tag list and focus index 0, the only
                    // photo.
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putStringArrayListExtra("xt_intent_photo_list", (ArrayList<String>) moment.getTags());
                    intent.putExtra("xt_intent_photo_list_focus", 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void bindPhotoGrid(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // Needs at least two tags. With fewer tags the grid is hidden so it shows no old
        // data.
        if (viewHolder.photoGridView.getVisibility() == View.VISIBLE
                && moment.getTags() != null && moment.getTags().size() > 1) {
            viewHolder.photoGridView.setData((ArrayList<String>) moment.getTags());
        } else {
            viewHolder.photoGridView.setVisibility(View.GONE);
        }
    }

    private void bindComposition(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // Fills the composition only when bindCellType showed it (sequence 3) and a composition
        // exists; the view serves as its own click listener.
        if (viewHolder.compositionView.getVisibility() == View.VISIBLE && moment.getComposition() != null) {
            CompositionInfo composition = moment.getComposition();
            viewHolder.compositionView.setData(composition);
            viewHolder.compositionView.setBackground(roleType);
            viewHolder.compositionView.setOnClickListener(viewHolder.compositionView);

            // The name comes from the moment's author, while the id and role come from the
            // signed-in user, with isEnabled mapped to TEACHER or STUDENT.
            String userName = moment.getCover().getTitle();
            int userId = currentUser.getResourceId();
            int userType = currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue();
            viewHolder.compositionView.setCommentUser(userName, userId, userType);
        }
        // 端展评 隐藏收藏按钮 作品名称为空才隐藏
        if (moment.getSequence() == 3 && "".equals(moment.getComposition().getTitle())) {
            viewHolder.collectedView.setVisibility(View.GONE);
        } else {
            // For every other case the favorite view is made visible again, so a reused holder
            // does not keep it hidden from an earlier row.
            viewHolder.collectedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delete action shows only when the signed-in user's id and role flag both match the
     * author's and the screen is not the moment detail activity. Otherwise it is made INVISIBLE,
     * which unlike GONE keeps its space in the layout.
     */
    private void bindDeleteButton(final TaskDetail moment, final MomentDetailViewHolder viewHolder) {
        if (currentUser.getResourceId() == moment.getCover().getResourceId()
                && currentUser.isEnabled() == moment.getCover().isEnabled()
                && !(context instanceof ClassMomentDetailActivity)) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setTextColor(timeColor);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(context);

                    Logger.log(TAG, "viewHolder.getPosition()" + viewHolder.getPosition());

                    // The cast requires the context to be an Activity for the confirmation dialog.
                    DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(R.string.xt_moment_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceUtils.playClickSound(context);
                            final int position = viewHolder.getPosition();
                            apiRequester.deleteMoment(moment.getTaskId(), currentUser.getResourceId(),
                                    currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(), new ApiCallback.RequestCallback() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                            // Any non-zero code leaves the row in place and only
                                            // ends the request.
                                            if (code == 0) {
                                                // The position is read when the delete is confirmed,
                                                // because the holder may be recycled for another row
                                                // before the response arrives.
                                                actionHandler.onIndexChanged(position);
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        } else {
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The visibility tested here is what bindCellType set. The listener is replaced on each bind
     * so taps act on the moment now bound.
     */
    private void bindFavoriteButton(final TaskDetail moment, final MomentDetailViewHolder viewHolder) {
        if (viewHolder.collectedView.getVisibility() == View.VISIBLE) {
            viewHolder.collectedView.setTextColor(textColor);
            viewHolder.collectedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DeviceUtils.playClickSound(context);

                    Logger.log(TAG, "viewHolder.getPosition()" + viewHolder.getPosition());

                    // Disabled until the response arrives so further taps are ignored while a
                    // request is pending; it is re-enabled whatever the result code.
                    viewHolder.collectedView.setEnabled(false);
                    // Sends the state before the toggle: 1 when isPublished is true, 0 otherwise.
                    apiRequester.updateMomentCollected(moment.getTaskId(), currentUser.getResourceId(),
                            currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(),
                            moment.isPublished() ? 1 : 0, new ApiCallback.RequestCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    viewHolder.collectedView.setEnabled(true);
                                    if (code == 0) {
                                        // On success the local isPublished flag is flipped and
                                        // only the icon is redrawn, so the moment object carries
                                        // the new state into later binds.
                                        if (moment.isPublished()) {
                                            moment.setPublished(false);
                                        } else {
                                            moment.setPublished(true);
                                        }
                                        updateFavoriteIcon(moment, viewHolder);
                                    } else {
                                        Logger.e(TAG, "收藏失败");
                                    }
                                }
                            });
                }
            });

            // Draws the icon for the current state at bind time; the listener above only redraws
            // after a successful request.
            updateFavoriteIcon(moment, viewHolder);
        }

    }

    private void updateFavoriteIcon(final TaskDetail moment, MomentDetailViewHolder viewHolder) {
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // intrinsic size first. For example, isPublished true picks collectSelectedIcon.
        Drawable drawable = context.getResources().getDrawable(moment.isPublished() ? collectSelectedIcon : collectNormalIcon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        viewHolder.collectedView.setCompoundDrawables(drawable, null, null, null);
    }

    private void bindLikeButton(final TaskDetail moment, final MomentDetailViewHolder viewHolder) {
        if (viewHolder.likedView.getVisibility() == View.VISIBLE) {
            // isCompleted acts as whether the signed-in user has liked this moment, and
            // getResources as the list of likers. The listener captures this same list object and
            // changes it in place after each successful request.
            final List<MediaResource> likes = moment.getResources();
            viewHolder.likedView.setTextColor(textColor);
            Logger.log(TAG, "moment.isLiked(): " + moment.isCompleted());
            bindLikes(moment, viewHolder, likes);

            viewHolder.likedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(TAG, "viewHolder.getPosition()" + viewHolder.getPosition());
                    DeviceUtils.playClickSound(context);
                    Logger.log(TAG, "isLiked: " + moment.isCompleted());
                    viewHolder.likedView.setEnabled(false);

                    // Sends the current like state (1 if already liked), plus the user's role
                    // value and id.
                    apiRequester.updateLike("r", moment.getTaskId(), moment.isCompleted() ? 1 : 0,
                            currentUser.isEnabled() ? Role.TEACHER.getValue() : Role.STUDENT.getValue(),
                            currentUser.getResourceId(), new ApiCallback.RequestCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    viewHolder.likedView.setEnabled(true);
                                    if (code == 0) {
                                        // Unliking removes entries that match the signed-in user
                                        // by id and role flag, while liking appends currentUser
                                        // itself before the flag is flipped.
                                        if (moment.isCompleted()) {
                                            for (int i = 0; i < likes.size(); i++) {
                                                if (likes.get(i).getResourceId() == currentUser.getResourceId()
                                                        && likes.get(i).isEnabled() == currentUser.isEnabled()) {
                                                    likes.remove(i);
                                                }
                                            }
                                            moment.setCompleted(false);
                                        } else {
                                            likes.add(currentUser);
                                            moment.setCompleted(true);
                                        }

                                        // Rebinding can show or hide the liker strip, so the
                                        // footer is recomputed right after it.
                                        bindLikes(moment, viewHolder, likes);
                                        updateFooter(viewHolder);
                                    } else {
                                        Logger.e(TAG, "点赞失败");
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Shows liker names when the list is non-empty and hides the strip otherwise. The count text
     * is capped, so 100 likers show 99+ and 42 show 42. The like icon follows isCompleted and uses
     * the drawable's minimum size as bounds.
     */
    private void bindLikes(final TaskDetail moment, final MomentDetailViewHolder viewHolder, final List<MediaResource> likes) {
        if (likes != null && likes.size() > 0) {
            viewHolder.likedTextView.setVisibility(View.VISIBLE);
            viewHolder.likedTextView.bind(likes, likeNormalIcon, nameColor);
            // Tapping a liker's name opens that liker's album.
            viewHolder.likedTextView.setOnContactClickListener(new ItemLoadListener() {
                @Override
                public void onItemLoaded(MediaResource androidResource) {
                    DeviceUtils.playClickSound(context);
                    // 进入相册
                    openAlbum(androidResource);
                }
            });
        } else {
            viewHolder.likedTextView.setVisibility(View.GONE);
        }
        if (likes.size() > 99) {
            viewHolder.likedView.setText("99+");
        } else {
            viewHolder.likedView.setText("" + likes.size());
        }
        Drawable drawable = context.getResources().getDrawable(moment.isCompleted() ? likeSelectedIcon : likeNormalIcon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.likedView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Runs only when the comment button is visible, which bindCellType leaves true for sequences 1
     * and 2.
     */
    private void bindComments(final TaskDetail moment, final MomentDetailViewHolder viewHolder) {
        if (viewHolder.followedView.getVisibility() == View.VISIBLE) {
            viewHolder.followedView.setTextColor(textColor);
            viewHolder.followedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(TAG, "viewHolder.getPosition()" + viewHolder.getPosition());
                    DeviceUtils.playClickSound(context);
                    // Passes the role, the holder's current list position and the moment id;
                    // activityStarter receives the intent together with 5.
                    Intent intent = new Intent(context, SendMomentCommentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("xt_intent_role_type", roleType);
                    extras.putInt("xt_moment_position_in_list", viewHolder.getPosition());
                    extras.putInt("xt_intent_moment_id", moment.getTaskId());
                    intent.putExtras(extras);
                    activityStarter.onResult(intent, 5);
                }
            });

            // A new CommentsAdapter is built on every bind for this moment's attachment list,
            // which the delete callback below changes in place.
            final List<TaskDetail.Attachment> list = moment.getAttachments();
            if (list != null && list.size() > 0) {
                viewHolder.commentListView.setVisibility(View.VISIBLE);
                viewHolder.commentListView.setBackgroundResource(commentBgRes);
                final CommentsAdapter adapter = new CommentsAdapter(context, list, nameColor, roleType, albumLauncher);
                viewHolder.commentListView.setAdapter(adapter);
                viewHolder.commentListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, final int position, long id) {
                        // Only a comment written by the signed-in user, matched by id and role
                        // flag, reacts to a tap; a tap on any other comment does nothing.
                        if (list.get(position).getResource().getResourceId() == currentUser.getResourceId()
                                && list.get(position).getResource().isEnabled() == currentUser.isEnabled()) {
                            DeviceUtils.playClickSound(context);
                            DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(R.string.xt_moment_comment_delete),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DeviceUtils.playClickSound(context);
                                            // The request carries the moment id as a string, an
                                            // empty text, the user's Role and id, the comment's
                                            // index and a true flag.
                                            apiRequester.postComment("r", moment.getTaskId()+"",
                                                    "", currentUser.isEnabled() ? Role.TEACHER : Role.STUDENT, currentUser.getResourceId(),
                                                    list.get(position).getIndex(), true, new ApiCallback.RequestCallback() {
                                                        @Override
                                                        public void onResult(int code, String msg) {
                                                            if (code == 0) {
                                                                // position is the tapped row captured when the
                                                                // dialog was built; removing it and then notifying
                                                                // refreshes the embedded list.
                                                                list.remove(position);
                                                                adapter.notifyDataSetChanged();

                                                                if (list.size() == 0) {
                                                                    viewHolder.commentListView.setVisibility(View.GONE);
                                                                }

                                                                // isLocked is recomputed as whether any remaining
                                                                // comment is the user's, which chooses the
                                                                // highlighted comment icon. For example, with two
                                                                // own comments, deleting one keeps it true, and
                                                                // deleting the last sets it false.
                                                                moment.setLocked(false);
                                                                for (int i = 0; i < list.size(); i++) {
                                                                    if (list.get(i).getResource().getResourceId() == currentUser.getResourceId()
                                                                            && list.get(i).getResource().isEnabled() == currentUser.isEnabled()) {
                                                                        moment.setLocked(true);
                                                                    }
                                                                }
                                                                bindCommentCount(moment, viewHolder, list);
                                                                // Hiding an emptied comment list may leave nothing
                                                                // in the footer, so the footer is recomputed.
                                                                updateFooter(viewHolder);
                                                            } else {
                                                                Logger.e(TAG, "删除评论失败");
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                });
            } else {
                viewHolder.commentListView.setVisibility(View.GONE);
            }
            // The count and icon are set whether or not the comment list was shown.
            bindCommentCount(moment, viewHolder, list);
        }
    }

    /**
     * Uses the same cap as the like count, so 7 comments show 7 and 120 show 99+.
     */
    private void bindCommentCount(final TaskDetail moment, final MomentDetailViewHolder viewHolder, final List<TaskDetail.Attachment> list) {
        if (list.size() > 99) {
            viewHolder.followedView.setText("99+");
        } else {
            viewHolder.followedView.setText("" + list.size());
        }
        // 自己已评论 - 图标高显
        Drawable drawable = context.getResources().getDrawable(moment.isLocked() ? commentSelectedIcon : commentNormalIcon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.followedView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The footer shows when either the liker strip or the comment list is visible; with both
     * hidden it is set to GONE.
     */
    private void updateFooter(MomentDetailViewHolder viewHolder) {
        if (viewHolder.likedTextView.getVisibility() == View.VISIBLE || viewHolder.commentListView.getVisibility() == View.VISIBLE) {
            viewHolder.bottomView.setVisibility(View.VISIBLE);
            viewHolder.bottomView.setBackgroundResource(footerBgRes);
        } else {
            viewHolder.bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds album extras from the given resource: its id, 1 or 2 from isEnabled, and its title,
     * plus the role and the AlbumFragment class name.
     */
    private void openAlbum(MediaResource androidResource) {
        Intent intent = new Intent(context, AlbumActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("xt_intent_role_type", roleType);
        extras.putString("fragment_name", AlbumFragment.class.getName());
        extras.putInt("xt_album_relese_id", androidResource.getResourceId());
        extras.putInt("xt_album_relese_type", androidResource.isEnabled() ? 1 : 2);
        extras.putString("xt_album_relese_name", androidResource.getTitle());
        intent.putExtras(extras);
        // On a tablet with a teacher-flagged current user, the extras go to albumLauncher instead
        // of starting AlbumActivity, and the built intent goes unused.
        if (DeviceUtils.isTablet(context) && currentUser.isEnabled()) {
            albumLauncher.onStateRestored(extras);
        } else {
            context.startActivity(intent);
        }
    }

    private void bindDivider(MomentDetailViewHolder viewHolder) {
        // A width of -1 is MATCH_PARENT; the height is the role's divider height in pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dividerHeight);
        viewHolder.dividerView.setLayoutParams(layoutParams);
        viewHolder.dividerView.setBackgroundResource(dividerBgRes);

        // 详情页隐藏item的分隔条
        if (context instanceof ClassMomentDetailActivity) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds side margins only for a student on a tablet inside the moment detail activity;
     * requestLayout makes the changed params take effect.
     */
    private void adjustMargins(MomentDetailViewHolder holder) {
        if (DeviceUtils.isTablet(context)
                && roleType == Role.STUDENT && context instanceof ClassMomentDetailActivity) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.cellBackground.getLayoutParams();
            int margin = (int) context.getResources().getDimension(R.dimen.xt_all_screen_margin_left_and_right);
            layoutParams.setMargins(margin, 0, margin, 0);
            holder.cellBackground.requestLayout();
        }
    }

    /**
     * Resolves the role's colors, backgrounds, divider and icons once. Divider heights convert dp
     * to pixels with rounding: teacher 10dp at density 1.5 gives 10*1.5+0.5=15.5, truncated to 15
     * px, and student 1dp at density 2.75 gives 3.25, so 3 px.
     */
    private void initStyles() {
        if (roleType == Role.TEACHER) {
            textColor = context.getResources().getColorStateList(R.color.xt_moment_teacher_text);
            timeColor = context.getResources().getColorStateList(R.color.xt_moment_student_time_text);
            nameColor = R.color.xt_moment_teacher_text;
            cellBgRes = R.color.xt_moment_teacher_bg;
            commentBgRes = R.color.xt_moment_teacher_comment_bg;
            footerBgRes = R.color.xt_album_teacher_head_view_bg;
            dividerBgRes = R.color.xt_transparent;
            dividerHeight = (int) (10.0f * context.getResources().getDisplayMetrics().density + 0.5f);
            // 底部UI
            collectNormalIcon = R.drawable.xt_img_collected_teacher_normal;
            collectSelectedIcon = R.drawable.xt_img_collected_teacher_selected;
            likeNormalIcon = R.drawable.xt_img_liked_teacher_normal;
            likeSelectedIcon = R.drawable.xt_img_liked_teacher_selected;
            commentNormalIcon = R.drawable.xt_img_comment_teacher_normal;
            commentSelectedIcon = R.drawable.xt_img_comment_teacher_selected;
        } else if (roleType == Role.STUDENT) {
            textColor = context.getResources().getColorStateList(R.color.xt_moment_student_text);
            timeColor = context.getResources().getColorStateList(R.color.xt_moment_student_text);
            nameColor = R.color.xt_moment_student_text;
            cellBgRes = R.color.xt_transparent;
            commentBgRes = R.drawable.xt_shape_composition_student_bg;
            footerBgRes = R.color.xt_moment_student_devider;
            dividerBgRes = R.color.xt_moment_student_devider;
            dividerHeight = (int) (1.0f * context.getResources().getDisplayMetrics().density + 0.5f);
            // 底部UI
            collectNormalIcon = R.drawable.xt_img_collected_student_normal;
            collectSelectedIcon = R.drawable.xt_img_collected_student_selected;
            likeNormalIcon = R.drawable.xt_img_liked_student_normal;
            likeSelectedIcon = R.drawable.xt_img_liked_student_selected;
            commentNormalIcon = R.drawable.xt_img_comment_student_normal;
            commentSelectedIcon = R.drawable.xt_img_comment_student_selected;
        }
    }
}
