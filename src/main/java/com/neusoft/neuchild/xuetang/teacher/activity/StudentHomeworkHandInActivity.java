/*
 * Hosts HomeworkResponseFragment as a student dialog screen, choosing the title and the commit
 * button from two intent flags. setupFragment reads xt_intent_homework_complete and
 * xt_intent_message_from_teacher, and it must run before setupActionBar, which depends on them.
 * Without extras both flags stay false and the fragment gets a null bundle.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.HomeworkResponseFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class StudentHomeworkHandInActivity extends AbsStudentFragmentContainerDialogActivity {
    private HomeworkResponseFragment handInPresenter;
    private TextView commitButton;
    /**
     * 是否所有作业完成
     */
    private boolean isHomeworkComplete = false;

    private boolean isFromTeacher = false;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        handInPresenter = new HomeworkResponseFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isHomeworkComplete = getIntent().getExtras().getBoolean("xt_intent_homework_complete", false);
            isFromTeacher = getIntent().getExtras().getBoolean("xt_intent_message_from_teacher", false);
            // The title is 提交作业 only when the homework is incomplete and the message is not from a
            // teacher, and 作业详情 otherwise. It is written into the same extras bundle that is
            // handed to the fragment.
            bundle.putString("xt_intent_title", !isHomeworkComplete && !isFromTeacher ? "提交作业" : "作业详情");
        }

        replaceFragment(handInPresenter, bundle);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Tablets get the tablet student style and other devices get the plain student style.
        if (DeviceUtils.isTablet(this)) {
            ActionBarUtils.applyTabletStudentStyle(actionBar);
        } else {
            ActionBarUtils.applyStudentStyle(actionBar);
        }

        // From a teacher, the commit button is added but hidden. For incomplete homework it starts
        // disabled and, on click, asks the fragment to confirmSubmit. For complete homework not
        // from a teacher, no right button is added and commitButton stays null.
        if (isFromTeacher) {
            commitButton = actionBar.addRightButton(R.string.xt_commit,
                    R.color.xt_actionbar_student_rightbtn_active);
            commitButton.setVisibility(View.GONE);
        } else if (!isHomeworkComplete) {
            commitButton = actionBar.addRightButton(R.string.xt_commit);
            commitButton.setTextColor(getResources().getColorStateList(R.color.xt_selector_actionbar_right_text));
            commitButton.setEnabled(false);
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    handInPresenter.confirmSubmit();
                }
            });
        }
    }
}
