package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.HomeworkDetailFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * On phones, one homework's hand-in state (the pads show it beside the homework list): the
 * homework and the students who handed it in or not. The list's extras are the arguments of
 * the detail fragment, which loads them and hands each class's state to its pages.
 */
public class SubmissionStatusActivity extends AbsFragmentContainerDialogActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        replaceFragment(new HomeworkDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        if (DeviceUtils.isTablet(this)) {
            ActionBarUtils.applyTabletDialogStyle(actionBar);
        } else {
            ActionBarUtils.applyDefaultStyle(actionBar);
        }
        actionBar.setTitle(R.string.xt_submission_status);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
