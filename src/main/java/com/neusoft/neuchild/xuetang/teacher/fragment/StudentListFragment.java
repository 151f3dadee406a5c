/*
 * Lists the students of one class and, by the mode in xt_intent_student_list_from_which, lets the
 * teacher tick and remove students, pick a new duty monitor, or open a student's details. The rows
 * are the lessons of the first entry in student, which requestStudentList fills for the Course's
 * term id. state holds one checked flag per row, and checkedCount holds the number of true flags.
 * onResume loads the list and registers a local refresh receiver that onPause unregisters, and
 * every successful load resets all flags to false. In delete mode on tablets, an action-bar
 * confirm button sends the encrypted ids from getSelectedStudentIds, then reloads and returns to
 * the class tabs.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherStudentDetailsActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class StudentListFragment extends SplitFragment {
    /**
     * Created anew in each onResume and unregistered in onPause, so the two calls must stay
     * paired.
     */
    private RefreshReceiver mRefreshReceiver;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Number of true entries in state. Every toggle must update it, because the confirm dialog
     * text and getSelectedStudentIds both rely on it.
     */
    private int checkedCount;
    /**
     * One flag per row of student.get(0).getLessons(), index for index; null until the first
     * successful load.
     */
    private List<Boolean> state;

    /**
     * Filled in place by requestStudentList; only the first entry is read, and that entry's
     * lessons are the rows.
     */
    private ArrayList<ChapterInfo> student;
    /**
     * Supplies the term id for every request; it comes from the arguments or from setStudentList.
     */
    private Course course;

    private BookInfo teacherInfo;

    private ListView list;

    private SelectionListener mSelectionListener;

    /**
     * Holds the last joined id string that getSelectedStudentIds built before encryption.
     */
    private String deleteIDS = "";

    private ImageButton btn_confirm;
    private TextView noStudent;
    private XtActionBar actionBar;

    private UserInfoStore dataManager;

    private TeacherRequest requestManager;

    private CourseDetailAdapter adapter;

    /**
     * Screen mode: MODE_DELETE, MODE_CHANGE_MONITOR, or any other value for the plain list.
     */
    private int flag;

    private static final int MODE_DELETE = 1;
    private static final int MODE_CHANGE_MONITOR = 2;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.xt_fragment_teacher_delete_student, group, false);
    }

    @Override
    public void bindViews(View verfication_code_view) {
        list = (ListView) verfication_code_view.findViewById(R.id.lv_allStudent);
        // Cached for setupViews; other methods call getActionBar() each time.
        actionBar = getActionBar();

    }

    @Override
    public void setupViews(View verfication_code_view) {

        // 取出与本界面关联的广播管理器
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // ClassTabFragment2 creates these pages with null arguments and sets the Course through
        // setStudentList, so flag stays 0 there and the plain list is shown.
        final Bundle args = getArguments();
        dataManager = new UserInfoStore(getActivity());
        requestManager = new TeacherRequest(getActivity(), this);
        if (args != null) {
            flag = args.getInt("xt_intent_student_list_from_which");
            course = (Course) args.getSerializable("xt_intent_student_list");
        }

        teacherInfo = dataManager.loadBookInfo();
        student = new ArrayList<ChapterInfo>();
        adapter = new CourseDetailAdapter();
        noStudent = (TextView) verfication_code_view.findViewById(R.id.tv_default_no_student);
        list.setAdapter(adapter);

        if (flag == MODE_DELETE) {
            if (DeviceUtils.isTablet(getActivity())) {
                // Starts disabled; updateConfirmButton enables it once a row is ticked.
                btn_confirm = actionBar.addRightImageButton(R.drawable.xt_btn_confirm_selector,
                        true);
                btn_confirm.setEnabled(false);
                btn_confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 隐藏键盘
                        DeviceUtils.hideKeyboard(getActivity());
                        // 防止在处理过程中多次点击导致重复处理
                        btn_confirm.setEnabled(false);

                        try {
                            // The dialog text includes checkedCount. The removal runs only from
                            // the listener passed to the dialog.
                            DialogUtils.showConfirmDialog(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.xt_sure_delete_student, checkedCount),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removes the ticked students from the course's term
                                            // by the encrypted id string. A non-zero result
                                            // re-enables the button so the teacher can try again.
                                            requestManager.removeStudentsFromClass(
                                                    course.getTermId(), getSelectedStudentIds(),
                                                    new RequestCallback() {
                                                        @Override
                                                        public void onResult(int result, String message) {

                                                            if (result == 0) {
                                                                // After a successful removal, the list is requested
                                                                // again into the same student list.
                                                                requestManager.requestStudentList(
                                                                        "s",
                                                                        course.getTermId(), 0, student,
                                                                        new RequestCallback() {

                                                                            @Override
                                                                            public void onResult(int result, String msg) {
                                                                                if (0 == result) {
                                                                                    // Walks backward so that removing index i does not
                                                                                    // shift indices still to be checked; with flags
                                                                                    // [true, false, true] it removes row 2, then row 0.
                                                                                    for (int i = state
                                                                                            .size() - 1; i >= 0; i--) {

                                                                                        if (state.get(i)) {
                                                                                            student.get(
                                                                                                    0)
                                                                                                    .getLessons()
                                                                                                    .remove(
                                                                                                            i);
                                                                                        }
                                                                                    }

                                                                                    // Flags are rebuilt as all false, one per remaining
                                                                                    // row, so state stays the same size as the rows.
                                                                                    state.clear();
                                                                                    checkedCount = 0;
                                                                                    for (int i = 0; i < student
                                                                                            .get(0)
                                                                                            .getLessons()
                                                                                            .size(); i++) {
                                                                                        state.add(false);
                                                                                    }

                                                                                    adapter
                                                                                            .notifyDataSetChanged();

                                                                                    // 初始化页面
                                                                                    if (DeviceUtils
                                                                                            .isTablet(getActivity())) {
                                                                                        // On tablets the whole screen is then replaced by
                                                                                        // the class tab fragment.
                                                                                        getCallback()
                                                                                                .replaceFragment(
                                                                                                        ClassTabFragment.class
                                                                                                                .getName(),
                                                                                                        null);
                                                                                    }
                                                                                }
                                                                            }
                                                                        });

                                                            } else {
                                                                btn_confirm.setEnabled(true);
                                                            }

                                                        }
                                                    });
                                        }
                                    });
                        } catch (Exception e) {

                        }
                    }
                });

                // 添加确定按钮图标
                if (getActionBar() != null) {
                    getActionBar().setTitle(getResources().getString(R.string.xt_delete_student));

                    getActionBar().addRightImageButton(
                            R.drawable.xt_img_teacher_change_sure_disable, true);
                }
            }
        } else if (flag == MODE_CHANGE_MONITOR) {

            if (DeviceUtils.isTablet(getActivity())) {
                // 添加actionBar标题
                if (getActionBar() != null) {
                    getActionBar().setTitle(
                            getResources().getString(R.string.xt_change_onduty));
                }
            }
        } else {

            // 添加actionBar标题

            if (DeviceUtils.isTablet(getActivity())) {
                if (getActionBar() != null) {
                    getActionBar().setTitle(
                            getResources().getString(R.string.xt_student_list));
                }
            }

        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                    long id) {

                // 隐藏键盘
                DeviceUtils.hideKeyboard(getActivity());
                if (flag == MODE_DELETE) {

                    // Toggles the tapped row. Ticking rows 1 and 3 gives checkedCount 2; tapping
                    // row 1 again brings it back to 1.
                    if (!state.get(position)) {
                        checkedCount += 1;

                        state.set(position, true);

                        updateConfirmButton(state);

                        adapter.notifyDataSetChanged();

                    } else {
                        checkedCount -= 1;

                        state.set(position, false);
                        updateConfirmButton(state);

                        adapter.notifyDataSetChanged();

                    }

                    // Phones have no confirm button here, so the selection goes to
                    // mSelectionListener, which must already have been set through
                    // setSelectionListener.
                    if (!DeviceUtils.isTablet(getActivity())) {
                        // 将选中状态传递给监听器
                        mSelectionListener.onSelectionChanged(state, getSelectedStudentIds(),
                                checkedCount);
                    }
                } else if (flag == MODE_CHANGE_MONITOR) {
                    // 修改值日生逻辑 start
                    try {
                        // Sends the teacher's author value as an int plus the tapped row's subject
                        // id and section number. A non-numeric author throws, and the empty catch
                        // ignores the tap.
                        requestManager.updateDutyMonitor("t",
                                Integer.parseInt(teacherInfo.getAuthor()), student.get(0)
                                .getLessons().get(position).getSubjectId(), student.get(0)
                                .getLessons().get(position).getSectionNo(), new RequestCallback() {
                            @Override
                            public void onResult(int result, String message) {
                                if (result == 0) {

                                    if (DeviceUtils.isTablet(getActivity())) {
                                        // On tablets the change is announced locally under
                                        // xt_local_broadcast_action_change_monitor before going
                                        // back; phones close the activity instead.
                                        Intent intent = new Intent(
                                                "xt_local_broadcast_action_change_monitor");
                                        LocalBroadcastManager.getInstance(getActivity())
                                                .sendBroadcast(intent);

                                        final Bundle bundle = new Bundle();
                                        bundle.putSerializable("xt_intent_student_list", course);

                                        getActivity().onBackPressed();
                                    } else {
                                        getActivity().finish();
                                    }

                                } else {
                                    // A non-zero result shows a short network-failure toast and
                                    // leaves the screen open.
                                    ToastUtils.show(getActivity(), "设置失败，请检查您的网络", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                    // 修改值日生逻辑 end

                } else {

                    final Bundle bundle = new Bundle();

                    // The tapped row's LessonDetail is the payload for the detail screen.
                    bundle.putSerializable("xt_intent_student_info", student.get(0).getLessons()
                            .get(position));

                    // Tablets show StudentDetailFragment2 through the host callback. Phones start
                    // TeacherStudentDetailsActivity with the fragment name and pass the whole
                    // bundle under xt_intent_student_id.
                    if (DeviceUtils.isTablet(view.getContext())) {
                        getCallback().showFragment(StudentDetailFragment2.class
                                .getName(), bundle);
                    } else {
                        final Intent intent = new Intent(view.getContext(),
                                TeacherStudentDetailsActivity.class);
                        intent.putExtra("fragment_name", StudentDetailFragment2.class
                                .getName());
                        intent.putExtra("xt_intent_student_id", bundle);
                        view.getContext().startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * 设置选择改变监听器
     * 
     * @param listener
     */
    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Each pass first disables the button and shows the disabled image, then stops at the first
     * ticked flag with the button enabled. So it ends enabled only if some flag is true, and an
     * empty list leaves it as it was. Runs only on tablets and uses btn_confirm, which is created
     * only in delete mode.
     */
    private void updateConfirmButton(List<Boolean> list) {

        if (DeviceUtils.isTablet(getActivity())) {
            if (getActionBar() != null) {
                for (int j = 0; j < list.size(); j++) {

                    btn_confirm.setEnabled(false);

                    btn_confirm.setImageResource(R.drawable.xt_img_teacher_change_sure_disable);

                    if (list.get(j)) {

                        btn_confirm.setEnabled(true);

                        btn_confirm.setImageResource(R.drawable.xt_img_teacher_change_sure_able);

                        break;
                    }
                }
            }

        }

    }

    /**
     * Joins the subject ids of the ticked rows with a bar, cuts the trailing bar and passes the
     * result to DeviceUtils.encryptIds. With rows 0 and 2 ticked and ids 11 and 35, the plain
     * string is 11|35. When checkedCount is 0 it returns an empty string and leaves deleteIDS
     * unchanged.
     */
    public String getSelectedStudentIds() {

        String ids="";
        if( checkedCount != 0 ) {
            deleteIDS = "";
            for (int i = 0; i < state.size(); i++) {
                if (state.get(i)) {

                    deleteIDS += student.get(0).getLessons().get(i).getSubjectId() + "|";

                }
            }

            // When checkedCount agrees with state, at least one id and its trailing bar were
            // appended, so there is a last character to cut.
            deleteIDS = deleteIDS.substring(0, deleteIDS.length() - 1);

            ids = DeviceUtils.encryptIds(deleteIDS);
        }


        return ids;
    }

    @Override
    public void onResume() {
        // Loads first and then registers the receiver; later refresh broadcasts reload through
        // RefreshReceiver.
        loadStudentList();

        // 创建IntentFilter
        final IntentFilter filter = new IntentFilter();

        // 添加Action
        filter.addAction("xt_action_refresh_student_list");

        mRefreshReceiver = new RefreshReceiver();

        // Registered with LocalBroadcastManager, so only in-app local broadcasts of this action
        // reach it.
        mBroadcastManager.registerReceiver(mRefreshReceiver, filter);

        super.onResume();
    }

    @Override
    public void onPause() {

        // btn_confirm exists only in delete mode on tablets, hence both checks before hiding it.
        if (flag == MODE_DELETE) {

            if (DeviceUtils.isTablet(getActivity())) {
                btn_confirm.setVisibility(View.GONE);
            }

        }

        // 取消本界面的广播接收器
        mBroadcastManager.unregisterReceiver(mRefreshReceiver);

        requestManager.cancel();
        super.onPause();
    }

    /**
     * On a zero result, replaces state with a fresh list of false flags, one per row, sets
     * checkedCount to zero and refreshes the adapter. A failed request leaves state as it was,
     * which may be null.
     */
    private void loadStudentList() {

        // If no Course was set, getTermId throws here and the empty catch leaves the page
        // unloaded.
        try {
            requestManager.requestStudentList("s",
                    course.getTermId(), 0, student,
                    new RequestCallback() {
                        @Override
                        public void onResult(int result, String message) {
                            if (result == 0) {

                                state = new ArrayList<Boolean>();
                                checkedCount = 0;

                                if (!student.isEmpty()) {

                                    if (student.get(0) != null
                                            && student.get(0).getLessons().size() > 0) {

                                        for (int i = 0; i < student.get(0).getLessons()
                                                .size(); i++) {

                                            state.add(false);

                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // A first entry that is null or has no lessons swaps the list for
                                // the no-student text. An empty student list changes neither view.
                                if (!student.isEmpty()) {
                                    if ((student.get(0) == null || student.get(0)
                                            .getLessons().size() <= 0)) {
                                        list.setVisibility(View.GONE);
                                        noStudent.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    });

        } catch (Exception e) {

        }

    }

    /**
     * Reads rows straight from student.get(0).getLessons() and checked flags from state.
     */
    class CourseDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty student list gives zero rows.
            int count = 0;
            if (!student.isEmpty()) {
                count = student.get(0).getLessons().size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; callers read the rows from student
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CourseDetailViewHolder holder;

            if (convertView == null) {
                holder = new CourseDetailViewHolder();

                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.xt_teacher_delete_student_list_item, null);

                holder.img_headIco = (CircleImageView) convertView
                        .findViewById(R.id.img_headIco);
                holder.tv_classmate_name = (TextView) convertView
                        .findViewById(R.id.tv_classmate_name);

                holder.tv_classmate_num = (TextView) convertView
                        .findViewById(R.id.tv_classmate_num);

                holder.img_delete_student_ischeck = (ImageView) convertView
                        .findViewById(R.id.img_delete_student_ischeck);

                holder.img_go = (ImageView) convertView.findViewById(R.id.img_go);

                // The holder is stored as the view tag so recycled rows skip the view lookups.
                convertView.setTag(holder);
            } else {
                holder = (CourseDetailViewHolder) convertView.getTag();
            }

            final LessonDetail lessonDetail = student.get(
                   0).getLessons().get(position);

            // getSummary fills the number field and getImageUrl fills the name field.
            holder.tv_classmate_num.setText(lessonDetail.getSummary());
            holder.tv_classmate_name.setText(lessonDetail.getImageUrl());

            // getStartPage is compared with Gender.BOY's value to choose the boy or girl
            // placeholder. The placeholder is set before ImageLoader is asked to load
            // getTeacherName into the same view.
            if (lessonDetail.getStartPage() == Gender.BOY.getValue()) {
                holder.img_headIco
                        .setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(lessonDetail.getTeacherName(),
                        holder.img_headIco, ImageLoader.ImageType.PHOTO_VIEW);
            } else {
                holder.img_headIco
                        .setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(lessonDetail.getTeacherName(),
                        holder.img_headIco, ImageLoader.ImageType.PHOTO_VIEW);
            }

            // Delete mode shows the checkbox, drawn from state at this position, and hides the go
            // arrow; change-monitor mode hides only the arrow.
            if (flag == MODE_DELETE) {

                holder.img_delete_student_ischeck.setVisibility(View.VISIBLE);
                holder.img_go.setVisibility(View.GONE);

                if (!state.get(position)) {
                    holder.img_delete_student_ischeck
                            .setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
                } else {
                    holder.img_delete_student_ischeck
                            .setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
                }
            } else if (flag == MODE_CHANGE_MONITOR) {

                holder.img_go.setVisibility(View.GONE);

            }
            return convertView;
        }

    }

    class CourseDetailViewHolder {

        private CircleImageView img_headIco;
        private TextView tv_classmate_name;
        private TextView tv_classmate_num;
        private ImageView img_delete_student_ischeck;
        private ImageView img_go;
    }

    /**
     * Handles xt_action_refresh_student_list. It empties student first, then reloads and resets
     * every flag to false with checkedCount 0, so state matches the new rows.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新数据
            if (student != null) {
                student.clear();
            }

            try {
                requestManager.requestStudentList("s",
                        course.getTermId(), 0, student, new RequestCallback() {
                            @Override
                            public void onResult(int result, String message) {
                                if (result == 0) {
                                    // state can still be null if no earlier load succeeded.
                                    if (state == null) {
                                        state = new ArrayList<Boolean>();
                                    }
                                    state.clear();
                                    checkedCount = 0;
                                    // With no entries after the reload, state stays empty and the
                                    // adapter is not notified.
                                    if (student.size() > 0) {
                                        for (int i = 0; i < student.get(0).getLessons().size(); i++) {

                                            state.add(false);

                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

            } catch (Exception e) {

            }

        }
    }

    /**
     * 学生选择改变监听器
     */
    public interface SelectionListener {
        /**
         * 通知选择改变
         * 
         * @param state
         * @param deleteIDS
         * @param checkedCount
         */
        void onSelectionChanged(List<Boolean> state, String deleteIDS, int checkedCount);

    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * ClassTabFragment2 calls this on each load to hand the page its class; the new Course is used
     * from the next request onward.
     */
    public void setStudentList(Course list) {
        course = list;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        requestManager.cancel();
        super.onDestroy();
    }
}
