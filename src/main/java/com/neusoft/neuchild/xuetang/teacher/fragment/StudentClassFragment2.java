/*
 * Shows a student's class: a header with the head teacher's name, avatar and classmate count,
 * above a list of classmates with name, number and a gender-based avatar. Setup runs only when a
 * stored LessonDetail exists. On a phone the fragment requests the class data itself. On a tablet
 * the host passes the list in the arguments, or through setClasses. Both paths end in
 * bindClassInfo, which fills the header and attaches a new ClassmateAdapter. Tapping the header or
 * a classmate opens StudentStudentDetailActivity with the teacher's or that classmate's data.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ImageLoader.ImageType;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentStudentDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生端我的班级
 */
public class StudentClassFragment2 extends SplitFragment {
    /**
     * Inflated on its own and added as a non-selectable list header, so ListView click positions
     * are one higher than adapter positions.
     */
    private View headerView;
    private ListView listView;
    private TextView teacherNameText;
    private TextView classmateCountText;
    private XtActionBar actionBar;
    private ClassmateAdapter adapter;
    private LinearLayout classmateHeader;
    /**
     * Only the first element is ever read: its book holds the teacher and its lessons hold the
     * classmates. On a phone it starts as an empty list handed to the request; on a tablet it
     * comes from the arguments.
     */
    private List<ChapterInfo> classes;
    private UserInfoStore studentStore;
    /**
     * Read once in setupViews; when it is null, setupViews does nothing else.
     */
    private LessonDetail currentStudent;
    private TeacherRequest dataLoader;
    private CircleImageView teacherAvatar;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_my_class, container, false);
    }

    @Override
    public void bindViews(View contentView) {
        // Inflated without a parent because the ListView takes ownership when it is added as a
        // header in setupViews.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_student_list_header, null);
        teacherNameText = (TextView) headerView.findViewById(R.id.tv_class_teacher_name);
        classmateCountText = (TextView) headerView.findViewById(R.id.tv_classmate);
        teacherAvatar = (CircleImageView) headerView.findViewById(R.id.iv_teacher_avatar);
        actionBar = (XtActionBar) contentView.findViewById(R.id.xtactionbar);
        classmateHeader = (LinearLayout) headerView.findViewById(R.id.ll_classmate_item_header);
    }

    @Override
    public void setupViews(View contentView) {

        studentStore = new UserInfoStore(getActivity());
        currentStudent = studentStore.loadLessonDetail();
        // Without a stored lesson detail nothing is set up: no loader, no list header, no click
        // listeners and no request.
        if (currentStudent != null) {
            dataLoader = new TeacherRequest(getActivity(), this);
            // A tablet shows the title in the host's action bar and hides the fragment's own bar.
            // A phone styles and titles the fragment's bar instead.
            if (DeviceUtils.isTablet(getActivity())) {
                getActionBar().setTitle(getResources().getString(R.string.xt_class));
                actionBar.setVisibility(View.GONE);
            } else {
                ActionBarUtils.applyStudentStyle(actionBar);
                actionBar.setTitle(getResources().getString(R.string.xt_my_class));
            }
            listView = (ListView) contentView.findViewById(R.id.lv_classmate);
            // Passing false makes the header non-selectable, so taps on it never reach
            // onItemClick; classmateHeader handles them. The header is added before any adapter is
            // set, which older Android versions require.
            listView.addHeaderView(headerView, null, false);

            // A phone fetches the class itself. A tablet takes the already loaded list from the
            // arguments key "xt_intent_student_list".
            if (!DeviceUtils.isTablet(getActivity())) {
                classes = new ArrayList<ChapterInfo>();
                // When offline, only a toast is shown; classes stays empty and nothing is bound.
                if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.xt_can_not_update_class_info), Toast.LENGTH_SHORT);
                } else {
                    //向后端请求列表数据
                    loadClassInfo();
                }
            } else {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    // This local shadows the field; setClasses is what stores it in the field.
                    List<ChapterInfo> classes = (List<ChapterInfo>) arguments.getSerializable("xt_intent_student_list");
                    setClasses(classes);
                }
            }
            // Opens the detail screen as Role.TEACHER, passing the first ChapterInfo's book as the
            // person to show.
            classmateHeader.setOnClickListener(new View.OnClickListener() {     //老师头像栏跳转详细页面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), StudentStudentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
                    bundle.putString("fragment_name", StudentDetailFragment.class.getName());
                    bundle.putSerializable("xt_intent_student_info", classes.get(0).getBook());
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     //同学列表跳转同学详细页面
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the same detail screen as Role.STUDENT with the tapped classmate's
                    // lesson entry. For example, the first classmate row arrives as position 1 and
                    // reads lessons index 0.
                    Intent intent = new Intent(view.getContext(), StudentStudentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", Role.STUDENT);
                    bundle.putString("fragment_name", StudentDetailFragment.class.getName());
                    // 列表带一个头部视图，位置需减一
                    bundle.putSerializable("xt_intent_student_info", (Serializable) classes.get(0).getLessons().get(position - 1));
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Public entry for the host to push data. It binds only a non-null, non-empty list, but the
     * field is replaced either way.
     */
    public void setClasses(List<ChapterInfo> classes) {
        this.classes = classes;
        if (this.classes != null && this.classes.size() > 0) {
            bindClassInfo();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The list passed in is the same classes field that bindClassInfo reads after a zero error
     * code. On any other code nothing is bound and no message is shown.
     */
    private void loadClassInfo() {      //向后端发送请求，获取同学信息
        dataLoader.requestStudentList("s", currentStudent.getSectionNo(), 0, classes, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int errCode, String respData) {
                if (errCode == 0) {
                    bindClassInfo();
                }
            }
        });
    }

    /**
     * Uses the first ChapterInfo only. An empty subtitle yields just "老师", otherwise the subtitle
     * is prefixed. With 12 lessons the count reads "同学(12人)". A fresh adapter is set on every
     * call.
     */
    private void bindClassInfo() {      //绑定班主任数据
        if (classes.get(0).getBook().getSubtitle().length() > 0) {
            teacherNameText.setText(classes.get(0).getBook().getSubtitle() + "老师");
        } else {
            teacherNameText.setText("老师");
        }
        ImageLoader.getInstance().displayImage(classes.get(0).getBook().getCover(), teacherAvatar, ImageType.XT_AVATAR_TEACHER);
        classmateCountText.setText("同学(" + classes.get(0).getLessons().size() + "人)");
        adapter = new ClassmateAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Finishes the host activity only when the clicked view is the top bar's back image button;
     * other ids are ignored.
     */
    class ToolbarBackClickListener implements View.OnClickListener {        //点击退出事件

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xttopbarBackImageButton:
                    getActivity().finish();
                    break;
            }
        }

    }

    class ClassmateAdapter extends BaseAdapter {        //同学列表适配器

        @Override
        public int getCount() {
            // Returns 0 when there is no ChapterInfo or its lesson list is empty, otherwise the
            // number of lessons in the first ChapterInfo.
            return !classes.isEmpty() ? (classes.get(0).getLessons().isEmpty()) ? 0 : classes.get(0).getLessons().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the lesson object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassmateViewHolder viewHolder;

            // Reuses the recycled row's holder from its tag; only a new row is inflated and has
            // its views looked up.
            if (convertView == null) {
                viewHolder = new ClassmateViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_student_classmate_list_item, parent, false);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_classmate_name);
                viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_classmate_num);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.img_classmate_ico);
                viewHolder.dividerView = convertView.findViewById(R.id.v_line);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_classmate_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClassmateViewHolder) convertView.getTag();
            }

            // Picks a rounded background by place in the group. With 3 classmates, row 0 gets the
            // head background, row 1 the middle one, and row 2 the bottom one with its divider
            // hidden.
            if (position == 0) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_head_bg);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else if (position == classes.get(0).getLessons().size() - 1) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_bottom_bg);
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_mid_bg);
            }
            // Applied after the position checks so a lone classmate (row 0, which first matched
            // the head case) ends with the single background and no divider.
            if (classes.get(0).getLessons().size() == 1) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_single_bg);
                viewHolder.dividerView.setVisibility(View.GONE);
            }

            // Adapter positions exclude the list header, so the position indexes the lessons
            // directly.
            LessonDetail lessonDetail = (LessonDetail) classes.get(0).getLessons().get(position);

            viewHolder.nameText.setText(lessonDetail.getImageUrl());
            viewHolder.numText.setText(lessonDetail.getSummary());
            // Sets a boy or girl placeholder from the getStartPage value, then asks ImageLoader to
            // load the avatar from getTeacherName over it.
            if (lessonDetail.getStartPage() == Gender.BOY.getValue()) {
                viewHolder.avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(lessonDetail.getTeacherName(), viewHolder.avatar, ImageType.PHOTO_VIEW);
            } else {
                viewHolder.avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(lessonDetail.getTeacherName(), viewHolder.avatar, ImageType.PHOTO_VIEW);
            }

            return convertView;
        }
    }

    class ClassmateViewHolder {     //同学列表内单个同学信息栏
        private TextView nameText;
        private TextView numText;
        private CircleImageView avatar;
        private View dividerView;
        private RelativeLayout itemLayout;
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests from this fragment's loader before the fragment is torn down,
        // so their callbacks are cancelled rather than left to update views that are going away.
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        super.onDestroy();
    }

}
