/*
 * Phone screen where a student edits their own student number: the fragment does the work, and
 * this activity only styles and titles the bar.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.ChangeStudentNumFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * On phones, the student changes the own student number.
 */
public class StudentChangeNumActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // All intent extras pass unchanged as the fragment's arguments.
        replaceFragment(new ChangeStudentNumFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // The student style is applied on every device; this screen has no tablet branch.
        ActionBarUtils.applyStudentStyle(actionBar);
        actionBar.setTitle(R.string.xt_change_student_num);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
