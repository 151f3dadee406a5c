/*
 * Shows a single message detail in a dialog-style container, handing the launching intent's extras
 * to the detail fragment and titling the bar 消息.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.fragment.MessageDetailFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherMessageDetailActivity extends AbsFragmentContainerDialogActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // All extras from the launching intent become the fragment's arguments unchanged.
        replaceFragment(new MessageDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Tablets get the dialog action-bar style and phones get the default style.
        if (DeviceUtils.isTablet(TeacherMessageDetailActivity.this)) {
            ActionBarUtils.applyTabletDialogStyle(actionBar);
        } else {
            ActionBarUtils.applyDefaultStyle(actionBar);
        }
        actionBar.setTitle("消息");
    }

    @Override
    protected String getPageName() {
        // Returns null as its page name.
        return null;
    }
}
