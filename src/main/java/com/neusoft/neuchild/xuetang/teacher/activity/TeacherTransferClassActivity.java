/*
 * Shows the class transfer screen in a fragment container, passing the intent's extras to the
 * fragment and titling the bar 转让班级.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.fragment.TransferClassFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherTransferClassActivity extends AbsFragmentContainerActivity {

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		// All extras from the launching intent become the fragment's arguments.
		replaceFragment(new TransferClassFragment(), getIntent().getExtras());
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		// The default style is used on every device.
		ActionBarUtils.applyDefaultStyle(actionBar);
		actionBar.setTitle("转让班级");
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
}
