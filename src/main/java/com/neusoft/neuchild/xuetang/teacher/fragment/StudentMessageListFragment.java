/*
 * Lists a student's messages in a pull-to-refresh list and routes taps by each message's order
 * value. Order 3 opens a message detail screen. Orders 1 and 2 open the homework hand-in screen
 * for a result. Unread messages are marked read on the server when tapped, and the row updates
 * once the server reports success. The fragment and its adapter share one messages list. Refreshes
 * replace its contents in place, and a returned homework result flags the matching message as
 * completed.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentHomeworkHandInActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentMessageDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端消息模块主页
 */
public class StudentMessageListFragment extends ActionBarFragment {

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class StudentMessageViewHolder extends BaseRecordAdapter.BaseViewHolder {
        RelativeLayout rootLayout;
        ImageView newImage;
        TextView titleText;
        TextView todoText;

        public StudentMessageViewHolder(View rootView) {
            super(rootView);
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.xtcellstudentmessageRLayout);
            newImage = (ImageView) rootView.findViewById(R.id.xtcellstudentmessageNewImgView);
            titleText = (TextView) rootView.findViewById(R.id.xtcellstudentmessageTxtView);
            todoText = (TextView) rootView.findViewById(R.id.xtcellstudentmessagelistToDoTxtView);
        }
    }

    /**
     * Its messages field is the same list instance the fragment fills, so notifyDataSetChanged
     * after a refresh shows the new rows without a new adapter.
     */
    private static class StudentMessageAdapter extends BaseRecordAdapter<StudentMessageViewHolder> {

        private List<ChapterItem> messages;
        private TeacherRequest dataLoader;
        private int studentId;
        /**
         * Used to start the hand-in screen so the result returns to the fragment's
         * onActivityResult.
         */
        private Fragment fragment;

        public StudentMessageAdapter(List<ChapterItem> messages, int studentId, TeacherRequest dataLoader, Fragment fragment) {
            super(messages);

            this.messages = messages;
            this.dataLoader = dataLoader;
            this.studentId = studentId;
            this.fragment = fragment;
        }

        @Override
        public StudentMessageViewHolder createViewHolder(ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.xt_cell_student_message, parent, false);

            return new StudentMessageViewHolder(view);
        }

        @Override
        public void bindViewHolder(final StudentMessageViewHolder holder, final int position) {

            // Listeners are reassigned on every bind, so the captured position always matches the
            // row's current data.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    switch (messages.get(position).getOrder()) {
                        case 3:
                            AnalyticsUtils.onEvent(v.getContext(), "学生端消息模块主页", "消息点击");

                            // A message not yet unlocked counts as unread; the server is told it
                            // was read.
                            if (!messages.get(position).isUnlocked()) {
                                markRead(position, holder, messages.get(position).getId(), studentId);
                            }

                            Intent intent = new Intent((Activity) v.getContext(), StudentMessageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("xt_intent_title", messages.get(position).getTitle());
                            // The detail screen receives getCoverUrl as its message title and
                            // getSubtitle as its body text.
                            bundle.putString("xt_intent_message_title", messages.get(position).getCoverUrl());
                            bundle.putString("xt_intent_message_text", messages.get(position).getSubtitle());
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                            break;
                        default:
                            holder.todoText.performClick();
                            break;
                    }
                }
            });

            // Highlights order 1 rows whose homework is not yet completed.
            holder.rootLayout.setActivated(messages.get(position).getOrder() == 1 && !messages.get(position).isSelected());

            // The new marker shows until the message is unlocked.
            holder.newImage.setVisibility(messages.get(position).isUnlocked() ? View.INVISIBLE : View.VISIBLE);
            holder.titleText.setText(messages.get(position).getTitle());

            holder.todoText.setVisibility(messages.get(position).getOrder() == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.todoText.setBackgroundResource(messages.get(position).isSelected() ? 0 : R.drawable.xt_img_btn_todo);
            holder.todoText.setText(messages.get(position).isSelected() ? "已完成" : "");
            holder.todoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    AnalyticsUtils.onEvent(v.getContext(), "学生端消息模块主页", "消息点击");

                    if (!messages.get(position).isUnlocked()) {
                        markRead(position, holder, messages.get(position).getId(), studentId);
                    }

                    switch (messages.get(position).getOrder()) {
                        case 1:
                        case 2:
                            // The stored lesson detail is read at click time to supply the student
                            // id, name and class id.
                            LessonDetail lessonDetail = new UserInfoStore(v.getContext()).loadLessonDetail();
                            Intent intent = new Intent((Activity) v.getContext(), StudentHomeworkHandInActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("xt_intent_homework_complete", messages.get(position).isSelected());
                            bundle.putInt("xt_intent_homeworks_id", messages.get(position).getPage());
                            bundle.putInt("xt_intent_student_id", lessonDetail.getSubjectId());
                            bundle.putString("xt_intent_student_name", lessonDetail.getImageUrl());
                            bundle.putInt("xt_intent_class_id", lessonDetail.getSectionNo());
                            // True only for order 2 messages; order 1 passes false, and other
                            // orders never reach here.
                            bundle.putBoolean("xt_intent_message_from_teacher", messages.get(position).getOrder() == 2 ? true : false);
                            intent.putExtras(bundle);
                            // The request code 8211 is matched in the fragment's onActivityResult
                            // to mark the homework completed.
                            fragment.startActivityForResult(intent, 8211);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Captures the item before the asynchronous call so the callback updates that exact
         * object. On a nonzero error code nothing changes, and the next tap retries.
         */
        private void markRead(final int position, final StudentMessageViewHolder holder, int messageId, int studentId) {
            final ChapterItem item = messages.get(position);
            dataLoader.markStudentNewsRead(messageId, studentId, new ApiCallback.RequestCallback() {
                @Override
                public void onResult(int errCode, String respData) {
                    if (errCode == 0) {
                        item.setUnlocked(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private List<ChapterItem> messages;
    private StudentMessageAdapter adapter;
    private PullToRefreshAdapterView refreshView;
    private ListView listView;
    private TextView emptyView;

    private TeacherRequest dataLoader;
    private int studentId;
    private int classId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The loader and ids are set before calling super.onCreateView because setupViews passes
        // studentId and dataLoader into the adapter.
        dataLoader = new TeacherRequest(getActivity(), this);
        UserInfoStore userInfoStore = new UserInfoStore(getActivity());
        LessonDetail lessonDetail = userInfoStore.loadLessonDetail();
        this.studentId = lessonDetail.getSubjectId();
        this.classId = lessonDetail.getSectionNo();

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts the first load through the refresh view; its header-refresh listener is what
        // calls loadMessages.
        refreshView.refresh();

        return view;
    }

    @Override
    public String getTitle() {
        return "学生端消息模块主页";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_message_list, container, false);
    }

    @Override
    public void bindViews(View contentView) {
        refreshView = (PullToRefreshAdapterView) contentView.findViewById(R.id.xtstudentmessagelistPullToRefreshView);
        listView = (ListView) contentView.findViewById(R.id.xtstudentmessageListView);
        emptyView = (TextView) contentView.findViewById(R.id.xtstudentmessagelistEmptyTxtView);
    }

    @Override
    public void setupViews(View contentView) {
        if (getActionBar() != null) {
            // The left button only records an analytics event here.
            getActionBar().setOnLeftButtonClickListener(new XtActionBar.OnLeftButtonClickListener() {
                @Override
                public void onLeftButtonClick(View leftView) {
                    AnalyticsUtils.onEvent(getActivity(), "学生端消息模块主页", "【返回】点击");
                }
            });
        }
        // Hidden until the first load finishes, so an empty state is not shown before data
        // arrives.
        emptyView.setVisibility(View.GONE);

        // This list is handed to the adapter and only ever modified in place, never replaced.
        messages = new ArrayList<>();
        adapter = new StudentMessageAdapter(messages, studentId, dataLoader, this);

        listView.setAdapter(adapter);

        refreshView.setPullMode(0);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                loadMessages();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requires RESULT_OK with data. The returned homework id defaults to -1, which matches no
        // message as long as no page equals -1.
        switch (requestCode) {
            case 8211:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int id = data.getIntExtra("xt_intent_homeworks_id", -1);
                    // Marks only the first message whose page equals the returned id as completed,
                    // then redraws the rows.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getPage() == id) {
                            messages.get(i).setSelected(true);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    break;
                }
        }
    }

    private void loadMessages() {
        // Each request fills its own list, so the shown messages are replaced only after a
        // successful response.
        final List<ChapterItem> loaded = new ArrayList<>();
        dataLoader.requestStudentNews(studentId, classId, loaded, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int errCode, String respData) {
                if (errCode == 0) {
                    // The refreshed toast appears only when rows were already shown, so the
                    // initial load stays silent.
                    if (messages != null && messages.size() > 0) {
                        ToastUtils.show(getActivity(), getString(R.string.xt_has_refreshed_message_list));
                    }

                    messages.clear();
                    messages.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    // An empty result shows the empty view. An error also shows it but leaves the
                    // previous rows in the list.
                    emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Called on success and on error so the pull-to-refresh indicator always stops.
                refreshView.onRefreshComplete();
            }
        });
    }
}
