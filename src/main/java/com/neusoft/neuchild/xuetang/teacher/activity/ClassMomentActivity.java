/*
 * Hosts ClassMomentFragment in a container whose layout depends on the role in the intent extras.
 * applyTransparentStatusBar reads the extras and role first, and findViews and setupFragment use
 * those fields: teachers get the dialog layout with a tinted container, and other roles get the
 * student layout. The fragment is handed the same extras bundle.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassMomentFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class ClassMomentActivity extends AbsFragmentContainerActivity {

	private Bundle extras;
	private Role roleType = Role.NONE;

	@Override
	protected int applyTransparentStatusBar() {
		extras = getIntent().getExtras();
		if (extras != null)
			roleType = (Role) extras.getSerializable("xt_intent_role_type");
		// Only a missing extras bundle keeps roleType at NONE and throws. A bundle without the key
		// gives null, which passes this check and selects the student layout.
		if (roleType == Role.NONE)
			throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");

		return (roleType == Role.TEACHER) ? R.layout.xt_activity_fragment_container_dialog : R.layout.xt_activity_fragment_container_student;
	}

	@Override
	protected void findViews() {
		super.findViews();
		if (roleType == Role.TEACHER) {
			RelativeLayout contentView = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);
			contentView.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
		}
	}

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		replaceFragment(new ClassMomentFragment(), extras);
	}

	@Override
	protected void setupActionBar(XtActionBar topBar) {

	}

	@Override
	protected String getPageName() {
		return null;
	}
}
