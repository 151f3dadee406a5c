/*
 * Shows the teacher's message list in a dialog-style container, with the action bar styled by
 * device type and titled from a string resource.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.TeacherMessageListFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherMessageListActivity extends AbsFragmentContainerDialogActivity {

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		// The list fragment is created with no arguments, so it takes nothing from the launching
		// intent.
		replaceFragment(new TeacherMessageListFragment(), null);
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		// Tablets get the dialog action-bar style and phones get the default style.
		if (DeviceUtils.isTablet(TeacherMessageListActivity.this)) {
			ActionBarUtils.applyTabletDialogStyle(actionBar);
		} else {
			ActionBarUtils.applyDefaultStyle(actionBar);
		}
		actionBar.setTitle(R.string.xt_message_list);
	}

	@Override
	protected String getPageName() {
		// Returns null as its page name.
		return null;
	}
}
