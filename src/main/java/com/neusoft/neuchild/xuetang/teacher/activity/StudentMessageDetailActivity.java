/*
 * Shows one message to the student. The intent extras go to the message detail fragment as its
 * arguments. The bar takes the student style for pad or phone and a fixed title.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.fragment.MessageDetailFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * One message to the student; the student's twin of TeacherMessageDetailActivity.
 */
public class StudentMessageDetailActivity extends AbsStudentFragmentContainerDialogActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // All intent extras are handed on unchanged as the fragment's arguments.
        replaceFragment(new MessageDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Pads get the tablet student style to fit the dialog container; phones get the plain
        // student style.
        if (DeviceUtils.isTablet(this)) {
            ActionBarUtils.applyTabletStudentStyle(actionBar);
        } else {
            ActionBarUtils.applyStudentStyle(actionBar);
        }
        actionBar.setTitle("消息");
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
