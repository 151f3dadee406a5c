/*
 * Shows a student's details in a full-screen fragment container with a teacher-colored background
 * and the default action bar.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentDetailFragment2;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherStudentDetailsActivity extends AbsFragmentContainerActivity {

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		// The fragment's arguments come from a bundle nested under the xt_intent_student_id extra
		// rather than from the top-level extras, so callers must put their values inside that
		// bundle.
		Bundle bundle = getIntent().getBundleExtra("xt_intent_student_id");
		replaceFragment(new StudentDetailFragment2(), bundle);
	}
	
	@Override
    protected void findViews(){
    	// The parent binds its views first, and then the container layout is looked up to recolor
    	// its background.
    	super.findViews();
        RelativeLayout bg= (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);
        bg.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);

    }
	

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // The default style is used on every device, with no tablet variant.
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_student_details);
    }

	@Override
	protected String getPageName() {
		// Returns null as its page name.
		return null;
	}
	
}
