/*
 * Fixes the container layout to the dialog variant, for subclasses that supply only their fragment
 * and action bar.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import com.neusoft.neuchild.xuetang.teacher.R;

public abstract class AbsFragmentContainerDialogActivity extends
		AbsFragmentContainerActivity {
	
	@Override
	protected int applyTransparentStatusBar() {
		return R.layout.xt_activity_fragment_container_dialog;
		
	}
}
