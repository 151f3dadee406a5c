package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.fragment.StudentDetailFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * A classmate's or the head teacher's card, as the student sees it. The extras (role, the person)
 * are the fragment's arguments; the fragment titles the bar.
 */
public class StudentStudentDetailActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        replaceFragment(new StudentDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyStudentStyle(actionBar);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
