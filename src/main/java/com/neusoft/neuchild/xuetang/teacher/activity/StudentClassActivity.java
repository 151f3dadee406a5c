package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.fragment.StudentClassFragment2;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * On phones, the student's class: the head teacher and the classmates. The fragment has its own
 * bar, so the container's stays hidden.
 */
public class StudentClassActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        replaceFragment(new StudentClassFragment2(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setVisibility(XtActionBar.GONE);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
