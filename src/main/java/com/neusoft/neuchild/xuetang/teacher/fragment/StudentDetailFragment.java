/*
 * Shows a profile card for either a teacher or a student, chosen by the role in the fragment
 * arguments, and opens related activities from it. onCreate reads the role and loads either a
 * BookInfo or a LessonDetail from the same argument key. setupViews then fills the card from
 * whichever object was loaded, and onClick builds intents from it. The teacher branch hides the
 * recording, composition, gender and age views, so the two click cases that read only student can
 * be reached only in the student branch.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 宝贝详情
 */
public class StudentDetailFragment extends SplitFragment implements View.OnClickListener{
    public final String TAG = StudentDetailFragment.class.getSimpleName();
    private Context context;

    private Role role;
    private LessonDetail student;
    private BookInfo teacherInfo;
    /**
     * Mirrors role == Role.TEACHER and picks which of teacherInfo or student is non-null.
     */
    private boolean isTeacher;


    //ViewHolder
    private CircleImageView avatarView;
    private ImageView genderView;
    private TextView nameView;
    private TextView classView;
    private TextView ageView;
    private TextView recordView;
    private TextView compositionView;
    private TextView albumView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here for use by setupViews and onClick.
        context = getActivity();
        // getArguments() must be non-null. Any role other than TEACHER, including a missing one,
        // is handled as a student.
        role = (Role) getArguments().getSerializable("xt_intent_role_type");
        if (role == Role.TEACHER) {
            isTeacher = true;
            // The same argument key holds a BookInfo for a teacher and a LessonDetail otherwise.
            teacherInfo = (BookInfo) getArguments().getSerializable("xt_intent_student_info");
        } else {
            isTeacher = false;
            student = (LessonDetail) getArguments().getSerializable("xt_intent_student_info");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_student_details, container, false);
    }

    @Override
    protected void bindViews(View view) {
        avatarView = (CircleImageView) view.findViewById(R.id.img_student_ico);
        genderView = (ImageView) view.findViewById(R.id.img_student_gender);
        nameView = (TextView) view.findViewById(R.id.tv_student_name);
        classView = (TextView) view.findViewById(R.id.tv_student_class);
        ageView = (TextView) view.findViewById(R.id.tv_student_age);
        recordView = (TextView) view.findViewById(R.id.tv_record);
        compositionView = (TextView) view.findViewById(R.id.tv_composition);
        albumView = (TextView) view.findViewById(R.id.tv_album);
        // Listeners are attached as soon as the views are found; all three clicks go to onClick
        // below.
        bindClickListeners();

    }

    private void bindClickListeners(){
        recordView.setOnClickListener(this);
        compositionView.setOnClickListener(this);
        albumView.setOnClickListener(this);
    }

    @Override
    protected void setupViews(View view) {
        XtActionBar xtActionBar = getActionBar();
        ActionBarUtils.applyStudentStyle(xtActionBar);
        xtActionBar.setTitle(R.string.xt_class_moment_detail);

        StringUtils.initAvatar(context, avatarView);

        if (isTeacher) {
            recordView.setVisibility(View.GONE);
            compositionView.setVisibility(View.GONE);
            nameView.setText(teacherInfo.getSubtitle());
            // A default teacher drawable is set before the ImageLoader request, so the view has an
            // image even if the cover is not displayed.
            avatarView.setImageResource(R.drawable.xt_img_teahcer_default);
            ImageLoader.getInstance().displayImage(teacherInfo.getCover(), avatarView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
            classView.setText(teacherInfo.getPublisher());
            genderView.setVisibility(View.GONE);
            ageView.setVisibility(View.GONE);
        } else {
            // The summary is prefixed only when it is non-empty; e.g. summary "A" and name "B"
            // show "A B", while an empty summary shows just "B".
            if (student.getSummary() != null && student.getSummary().length() > 0) {
                nameView.setText(student.getSummary() + " " + student.getImageUrl());
            } else {
                nameView.setText(student.getImageUrl());
            }

            classView.setText(student.getResolvedUrl());
            // The age text is StringUtils.getAge of getSchoolName with "岁" appended.
            ageView.setText(StringUtils.getAge(student.getSchoolName()) + "岁");
            // Only a getStartPage value equal to Gender.BOY's value shows the boy icons; any other
            // value falls to the girl icons.
            if (student.getStartPage() == Gender.BOY.getValue()) {
                genderView.setImageResource(R.drawable.xt_img_student_info_sex_male);

                avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(student.getTeacherName(), avatarView, ImageLoader.ImageType.XT_AVATAR_BOY);
            } else {
                genderView.setImageResource(R.drawable.xt_img_student_info_sex_female);
                avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(student.getTeacherName(), avatarView, ImageLoader.ImageType.XT_AVATAR_GIRL);
            }

        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_record:
                intent = new Intent(context, MyRecordingActivity.class);
                // This view is hidden for teachers, so student is non-null whenever this case
                // runs.
                intent.putExtra("xt_intent_student_id", student.getSubjectId());
                startActivity(intent);
                break;
            case R.id.tv_composition:
                intent = new Intent(context, CompositionActivity.class);
                // The whole student object goes as a serializable extra, with the role fixed to
                // STUDENT.
                intent.putExtra("xt_intent_student_info", student);
                intent.putExtra("xt_intent_role_type", Role.STUDENT);
                startActivity(intent);
                break;
            case R.id.tv_album:
                intent = new Intent(context, AlbumActivity.class);
                Bundle extras = new Bundle();
                // The role_type extra is always STUDENT, while the release type uses the actual
                // role's value.
                extras.putSerializable("xt_intent_role_type", Role.STUDENT);
                extras.putString("fragment_name", AlbumFragment.class.getName());
                // For a teacher, the id comes from parsing getAuthor with StringUtils.toInt; for a
                // student, it is getSubjectId.
                extras.putInt("xt_album_relese_id",
                        isTeacher ? StringUtils.toInt(teacherInfo.getAuthor()) : student.getSubjectId());
                extras.putInt("xt_album_relese_type", role.getValue());
                extras.putString("xt_album_relese_name",
                        isTeacher ? teacherInfo.getSubtitle() : student.getImageUrl());
                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }


}
