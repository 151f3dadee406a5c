/*
 * Shows the new moment notifications for the current teacher or student and opens a moment's
 * detail when a row is tapped. setupViews reads the role from the arguments, styles the list for
 * teachers, attaches the adapter and calls loadMoments when the moments list is empty. loadMoments
 * finds a user id through getCurrentUserId and sends a request carrying the stored last-message
 * mark. On success it saves the new mark, resets the stored new-message count to zero, asks a
 * Refreshable host to refresh, and appends the results. The fragment and adapter share one moments
 * list object, so appending to it and calling notifyDataSetChanged updates the rows.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Member;
import com.neusoft.neuchild.xuetang.teacher.data.MemberGroup;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MomentNewMessageFragment extends SplitFragment {

    /**
     * Replaced with a new UserInfoStore on every getCurrentUserId call.
     */
    private UserInfoStore localData;

    /**
     * The host activity seen as Refreshable, or null when the host does not implement it;
     * loadMoments checks for null before calling refresh.
     */
    private Refreshable callback3;

    private ListView listView;
    private MomentNewMessageAdapter adapter;
    /**
     * Passed to the adapter by reference, so items appended here are the items the adapter
     * renders.
     */
    private List<Member> moments = new ArrayList<>();
    /**
     * Stays NONE unless the arguments supply a role, and setupViews throws in that case.
     */
    private Role roleType = Role.NONE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is not an error: the fragment still works and only skips the host refresh
        // after loading.
        try {
            callback3 = (Refreshable) activity;
        } catch (ClassCastException e) {
            // doesn't matter!
            callback3 = null;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_moment_new_message, container, false);
    }

    @Override
    protected void bindViews(View root) {
        listView = (ListView) root.findViewById(R.id.xtmomentnewmessageListView);
    }

    @Override
    protected void setupViews(View root) {
        // Without arguments roleType stays NONE and the check below throws, so callers must put a
        // Role under "xt_intent_role_type".
        if(getArguments() != null) {
            roleType = (Role) getArguments().getSerializable("xt_intent_role_type");
        }

        if (roleType == Role.NONE) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        // Created after roleType is resolved because the adapter keeps the role to choose row
        // colours and the like icon.
        adapter = new MomentNewMessageAdapter(moments, roleType);
        if (roleType == Role.TEACHER) {
            // Teacher lists get a divider height, a background and zero side margins; student
            // lists keep the layout's values.
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.xt_moment_new_message_line_margin_top));

            int bgColor = DeviceUtils.isTablet(getActivity())
                    ? R.color.xt_teacher_bg : R.color.xt_everyday_homework_list_bg;
            listView.setBackgroundColor(getResources().getColor(bgColor));

            // Margins are cleared only for these two parent layout types; with any other parent
            // type they are left unchanged.
            if (listView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                lp.rightMargin = 0;
                lp.leftMargin = 0;
            } else if (listView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
                lp.rightMargin = 0;
                lp.leftMargin = 0;
            }

            if (DeviceUtils.isTablet(getActivity())) {
                this.getActionBar().setTitle(R.string.xt_moment_new_message);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", roleType);
                // The row position indexes moments directly, the same list the adapter binds by
                // position.
                bundle.putInt("xt_intent_moment_id", moments.get(position).getId());
                // A teacher on a tablet gets the detail as a fragment pushed on the back stack;
                // every other case starts ClassMomentDetailActivity with the same bundle.
                if (roleType == Role.TEACHER && DeviceUtils.isTablet(getActivity())) {
                    getCallback().showFragmentWithMode(ClassMomentDetailFragment.class.getName(), bundle, SplitFragment.TransitionMode.BackStack);
                } else {
                    Intent intent = new Intent(getActivity(), ClassMomentDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Loads only when nothing is held yet, so setting up the view again while moments still
        // has items sends no new request.
        if (moments == null || moments.isEmpty()) {
            loadMoments();
        }
    }

    /**
     * Returns -1 when the role is neither teacher nor student or when the stored record is
     * missing; teachers use the BookInfo author converted by DeviceUtils.toInt, students use the
     * LessonDetail subject id.
     */
    private int getCurrentUserId() {
        int userId = -1;
        localData = new UserInfoStore(getActivity());
        if (roleType == Role.TEACHER) {
            BookInfo bookInfo = localData.loadBookInfo();
            if (bookInfo != null) {
                userId = DeviceUtils.toInt(bookInfo.getAuthor());
            }
        } else if (roleType == Role.STUDENT) {
            LessonDetail lessonDetail = localData.loadLessonDetail();
            if (lessonDetail != null) {
                userId = lessonDetail.getSubjectId();
            }
        }

        return userId;
    }

    private void loadMoments() {
        int userId = getCurrentUserId();
        // With no user id no request is sent and the list stays as it is.
        if (userId != -1) {
            // The mark saved after the previous successful load for this role is sent with the
            // user identity parameters.
            String token = StringUtils.getLastMessageMark(getActivity(), roleType);
            Map<String, String> params = RequestParams.getInstance().userIdentityParams(userId, roleType, token);
            new RequestSender(getActivity(), this).sendRequest(1, ApiUrls.newsListUrl, params, MemberGroup.class, new ResponseCallback2<MemberGroup>(getLoadingView()) {
                @Override
                public void onSuccess(MemberGroup result) {
                    super.onSuccess(result);
                    // The group name of the result is stored as the mark that the next request
                    // will send.
                    StringUtils.saveLastMessageMark(getActivity(), roleType, result.getGroupName());
                    // reset the unread message count
                    StringUtils.saveNewMessageCount(getActivity(), roleType, 0);
                    // Lets the host update whatever shows the new-message count, which was just
                    // set to zero.
                    if (callback3 != null) {
                        callback3.refresh();
                    }

                    // Results are appended to the existing items, not swapped in.
                    moments.addAll(result.getMembers());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up every row view once when the row is inflated.
     */
    private static class MomentViewHolder extends BaseRecordAdapter.BaseViewHolder {
        public LinearLayout container;
        public View divider;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView commentText;

        public MomentViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.xtcellmomentnewmessageLayout);
            divider = itemView.findViewById(R.id.xtcellmomentnewmessageLineView);
            avatar = (CircleImageView) itemView.findViewById(R.id.xtcellmomentnewmessageAvatarImgView);
            nameText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageNameTxtView);
            timeText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageTimeTxtView);
            commentText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageCommentTxtView);
        }
    }

    /**
     * Routes the generic createViewHolder and bindViewHolder of BaseRecordAdapter to the typed
     * createHolder and bindHolder, and keeps its own reference to the items for lookup by
     * position.
     */
    private static class MomentNewMessageAdapter extends BaseRecordAdapter {
        private Role roleType = Role.NONE;
        private List<Member> items;

        public MomentNewMessageAdapter(List<Member> items, Role roleType) {
            super(items);
            this.items = items;
            this.roleType = roleType;
        }

        public MomentViewHolder createHolder(ViewGroup parent) {
            return new MomentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment_new_message, parent, false));
        }

        @SuppressWarnings("deprecation")
        public void bindHolder(MomentViewHolder viewHolder, int position) {
            // Only the teacher role sets these colours; student rows keep the colours from the row
            // layout.
            if (roleType == Role.TEACHER) {
                viewHolder.container.setBackgroundColor(
                        viewHolder.container.getContext().getResources().getColor(R.color.xt_moment_teacher_item_bg));
                viewHolder.timeText.setTextColor(
                        viewHolder.timeText.getContext().getResources().getColor(R.color.xt_moment_student_time_text));
            }

            // The member's own role picks the placeholder; the getName value is the image source,
            // and a role other than TEACHER or STUDENT leaves the avatar untouched.
            switch (items.get(position).getRole()) {
                case TEACHER:
                    ImageLoader.getInstance().displayImage(items.get(position).getName(),
                            viewHolder.avatar,
                            ImageLoader.ImageType.XT_AVATAR_TEACHER);
                    break;
                case STUDENT:
                    // A getLevel equal to Gender.BOY's value selects the boy placeholder; any
                    // other value selects the girl one.
                    ImageLoader.getInstance().displayImage(items.get(position).getName(),
                            viewHolder.avatar,
                            items.get(position).getLevel() == Gender.BOY.getValue() ?
                                    ImageLoader.ImageType.XT_AVATAR_BOY : ImageLoader.ImageType.XT_AVATAR_GIRL);
                    break;
            }

            // The name row shows getEmail, and the time row shows getPhone passed through
            // StringUtils.formatTime.
            viewHolder.nameText.setText(items.get(position).getEmail());
            viewHolder.timeText.setText(StringUtils.formatTime(items.get(position).getPhone(), true));

            // Kind 0 clears the left drawable that the kind 1 branch sets on the same TextView and
            // shows getAvatarText; kind 1 shows the role's like icon with a fixed text; any other
            // kind leaves the comment view unchanged.
            switch (items.get(position).getKind()) {
                case 0:
                    viewHolder.commentText.setCompoundDrawables(null, null, null, null);
                    viewHolder.commentText.setText(items.get(position).getAvatarText());
                    break;
                case 1:
                    Drawable arrow = viewHolder.commentText.getContext().getResources()
                            .getDrawable(roleType == Role.TEACHER ?
                                    R.drawable.xt_img_liked_teacher_normal: R.drawable.xt_img_liked_student_normal);
                    // setCompoundDrawables uses the drawable's existing bounds, so without this
                    // call the icon would have zero size.
                    arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                    viewHolder.commentText.setCompoundDrawables(arrow, null, null, null);
                    viewHolder.commentText.setText("赞了你的班级圈");
                    break;
            }
        }

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, int position) {
            bindHolder((MomentViewHolder) holder, position);
        }
    }

}
