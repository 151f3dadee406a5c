/*
 * Hosts ClassMomentDetailFragment the same way. The role read from the intent extras picks the
 * teacher dialog layout or the student layout, and the extras are passed on to the fragment.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassMomentDetailFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class ClassMomentDetailActivity extends AbsFragmentContainerActivity {

	private Bundle extras;
	private Role roleType = Role.NONE;

	@Override
	protected int applyTransparentStatusBar() {
		// extras and roleType are filled here, and findViews and setupFragment read them
		// afterwards.
		extras = getIntent().getExtras();
		if (extras != null)
			roleType = (Role) extras.getSerializable("xt_intent_role_type");
		if (roleType == Role.NONE)
			throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");

		return (roleType == Role.TEACHER) ? R.layout.xt_activity_fragment_container_dialog : R.layout.xt_activity_fragment_container_student;
	}

	@Override
	protected void findViews() {

		// The container is looked up before super.findViews runs. It is tinted only for teachers.
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);

		super.findViews();
		if (roleType == Role.TEACHER) {
			contentView.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
		}
	}

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		replaceFragment(new ClassMomentDetailFragment(), extras);
	}

	@Override
	protected void setupActionBar(XtActionBar topBar) {}

	@Override
	protected String getPageName() {
		return null;
	}
}
