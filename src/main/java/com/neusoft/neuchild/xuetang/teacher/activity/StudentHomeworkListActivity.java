/*
 * Shows one student's homework list. It passes the xt_intent_student_info bundle to
 * StudentHomeworkListFragment and titles the bar from the LessonDetail stored in that bundle under
 * the same key.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentHomeworkListFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class StudentHomeworkListActivity extends AbsFragmentContainerActivity {
    private LessonDetail student;
    private Bundle studentBundle;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        studentBundle = getIntent().getBundleExtra("xt_intent_student_info");
        replaceFragment(new StudentHomeworkListFragment(), studentBundle);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Reads studentBundle, which setupFragment sets, so setupFragment must run first. The
        // title is the student's getImageUrl value followed by 的作业.
        student = (LessonDetail) studentBundle.getSerializable("xt_intent_student_info");
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(student.getImageUrl() + "的作业");
    }
}
