/*
 * Lets a student enter a class invite code and move on to the join confirmation. The Next button
 * is enabled only while the code field holds text. Pressing it looks up the class for the code,
 * and on result 0 it opens StudentJoinClassConfirmActivity with the Course, the code and the entry
 * path. The entry path is read from xt_intent_join_class_from_where and decides what Skip does.
 * After registration, Skip saves the stored student with section number -1 and opens the main
 * screen; otherwise it closes this screen.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * @类描述：加入班级，输入班级码
 */
public class StudentJoinClassActivity extends ExitManyActivity {

    /**
     * These are the values of xt_intent_join_class_from_where. StudentCreateInfoActivity sends 1
     * (FROM_REGISTER), and an absent extra gives FROM_DEFAULT.
     */
    private static final int FROM_DEFAULT = 0;
    private static final int FROM_REGISTER = 1;

    private EditText inviteCodeEdit;
    private TextView nextStepButton;
    private XtActionBar actionBar8;
    private TeacherRequest presenter;
    private UserInfoStore accountStore;
    private int fromWhere = FROM_DEFAULT;
    private LessonDetail student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_join_class);
    }

    @Override
    protected void findViews() {
        nextStepButton = (TextView) findViewById(R.id.tv_next_step);
        inviteCodeEdit = (EditText) findViewById(R.id.et_input_invite_num);
        actionBar8 = (XtActionBar) findViewById(R.id.actionbar_join_class);
    }

    @Override
    protected void setupViews() {
        // The left action bar view is hidden. The only bar action is the Skip button added on the
        // right.
        actionBar8.getLeftView().setVisibility(View.GONE);
        presenter = new TeacherRequest(getApplicationContext(), this);
        accountStore = new UserInfoStore(getApplicationContext());
        // Loaded once here, this is the object that Skip changes and saves back.
        student = accountStore.loadLessonDetail();
        fromWhere = getIntent().getIntExtra("xt_intent_join_class_from_where", FROM_DEFAULT);
        final TextView skipButton = actionBar8.addRightButton(R.string.xt_skip);
        actionBar8.getTitleView().setText("班级码");
        actionBar8.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        skipButton.setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DeviceUtils.playClickSound(getApplicationContext());
                hideInput(skipButton);
                // After registration, skipping sets section number -1 on the stored LessonDetail,
                // saves it and opens StudentMainActivity. From any other entry it just finishes
                // this screen.
                if (fromWhere == FROM_REGISTER) {
                    student.setSectionNo(-1);
                    accountStore.saveLessonDetail(student);
                    startActivity(new Intent(StudentJoinClassActivity.this, StudentMainActivity.class));
                    applyTransparentStatusBar();
                } else {
                    finish();
                }
            }
        });
        // Next stays disabled until InviteCodeWatcher sees at least one character.
        nextStepButton.setEnabled(false);
        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitInviteCode();
            }
        });
        inviteCodeEdit.addTextChangedListener(new InviteCodeWatcher());
    }

    /**
     * The code is read at press time. Only when the lookup returns 0 are that same Course object
     * and code forwarded.
     */
    private void submitInviteCode() {
        final Course course = new Course();
        final String code = inviteCodeEdit.getText().toString();
        presenter.requestClassByCode(course, code, new RequestCallback() {
            @Override
            public void onResult(int resultCode, String data) {
                if (resultCode == 0) {
                    navigateToConfirm(course, code);
                }
            }
        });
    }

    private void navigateToConfirm(Course course, String code) {
        Intent intent = new Intent(StudentJoinClassActivity.this, StudentJoinClassConfirmActivity.class);
        if (course != null) {
            intent.putExtra("xt_intent_class_info", course);
        }
        // The code is the one the class was looked up with, even if the field changed since.
        intent.putExtra("xt_intent_invite_code", code);
        // The entry path is passed on unchanged to the confirm screen.
        intent.putExtra("xt_intent_join_class_from_where", fromWhere);
        startActivity(intent);
    }

    class InviteCodeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {

        }

        /**
         * Next is enabled for any non-empty text, including spaces only, since the text is not
         * trimmed.
         */
        @Override
        public void onTextChanged(CharSequence code, int start, int count, int after) {
            if (code != null && code.toString().length() > 0) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "输入班级码页";
    }
}
