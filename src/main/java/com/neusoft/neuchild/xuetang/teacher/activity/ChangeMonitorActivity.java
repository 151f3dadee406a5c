/*
 * Shows OnDutyMonitorFragment in the fragment container, handing it the class-info bundle from the
 * launching intent, and gives the action bar the default style and the on-duty monitor title.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.OnDutyMonitorFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class ChangeMonitorActivity extends AbsFragmentContainerActivity {
    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The bundle is null when the intent lacks this extra, and it is passed to the fragment as
        // is.
        Bundle bundle = intent.getBundleExtra("xt_intent_class_info");
        replaceFragment(new OnDutyMonitorFragment(),bundle);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_monitor_onduty);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
