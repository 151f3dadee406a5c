/*
 * Shows the class settings screen by placing a ClassSettingFragment2 in the container and giving
 * the action bar the default style with the class-setting title.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassSettingFragment2;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherClassSettingActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // A null bundle means this activity passes no arguments to the fragment.
        replaceFragment(new ClassSettingFragment2(), null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_class_setting);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
