/*
 * Hosts HomeworkResponseFragment with the intent's extras plus xt_intent_homework_complete set to
 * true, creating the bundle when the intent has none. The title comes from xt_intent_title and
 * defaults to 作业 when the extras lack it. With no extras at all, the title from the default style
 * stays.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.fragment.HomeworkResponseFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class HomeworkResponseActivity extends AbsFragmentContainerActivity {

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		// getExtras() returns a copy, so the flag is set on the same bundle that is passed on
		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			extras = new Bundle();
		}
		extras.putBoolean("xt_intent_homework_complete", true);
		replaceFragment(new HomeworkResponseFragment(), extras);
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		ActionBarUtils.applyDefaultStyle(actionBar);
		if(getIntent().getExtras()!=null) {
			actionBar.setTitle(getIntent().getExtras().getString("xt_intent_title", "作业"));
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
