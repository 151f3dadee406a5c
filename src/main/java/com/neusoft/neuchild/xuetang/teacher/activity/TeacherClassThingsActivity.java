/*
 * Shows the class matters screen by placing a ClassTabFragment in the container and giving the
 * action bar the default style with the class-thing title.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassTabFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherClassThingsActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // A null bundle means the tab fragment receives no arguments from here.
        replaceFragment(new ClassTabFragment(), null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_class_thing);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
