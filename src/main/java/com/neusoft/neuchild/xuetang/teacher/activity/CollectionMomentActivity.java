/*
 * Shows the album collection fragment inside a container. The role in the intent extras picks the
 * layout, and for teachers the background is tinted once the views are found.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.CollectionMomentFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 相册收藏夹的Activity
 */
public class CollectionMomentActivity extends AbsFragmentContainerActivity {

	private Bundle extras;
	private Role roleType = Role.NONE;

	@Override
	protected int applyTransparentStatusBar() {
		// Both fields are set here; setupFragment passes extras to CollectionMomentFragment
		// unchanged.
		extras = getIntent().getExtras();
		if (extras != null)
			roleType = (Role) extras.getSerializable("xt_intent_role_type");
		// A null extras bundle leaves the role at NONE and throws, so this screen cannot start
		// without extras.
		if (roleType == Role.NONE)
			throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");

		return (roleType == Role.TEACHER) ? R.layout.xt_activity_fragment_container_dialog : R.layout.xt_activity_fragment_container_student;
	}

	@Override
	protected void findViews() {
		super.findViews();
		if (roleType == Role.TEACHER) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);
			container.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
		}
	}

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		replaceFragment(new CollectionMomentFragment(), extras);
	}

	@Override
	protected void setupActionBar(XtActionBar topBar) {}

	@Override
	protected String getPageName() {
		return null;
	}
}
