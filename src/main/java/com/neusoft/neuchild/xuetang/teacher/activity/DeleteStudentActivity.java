/*
 * Hosts a student list fragment for one course and, in delete mode, turns the list's selections
 * into a confirmed removal request. setupFragment reads the course and mode from the intent and
 * passes both to the fragment. setupActionBar then picks the title; only in delete mode does it
 * add the confirm button and subscribe to selection changes. Each selection change sets the
 * button's state and rebinds its click to the latest ids and count. A click passes these through a
 * confirm dialog into the removal call; on success a local refresh broadcast is sent and the
 * screen closes.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentListFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.List;

/**
 * 改变值日生，删除学生
 */
public class DeleteStudentActivity extends AbsFragmentContainerActivity implements StudentListFragment.SelectionListener {

	private StudentListFragment presenter;

	private Course studentList;

	/**
	 * Mode from the intent. When the extra is missing it is 3, which matches neither mode below,
	 * so the action bar gets no title and no confirm button.
	 */
	private int fromWhich;

	/**
	 * Created anew on every selection change, so it is set before the confirm button can reach
	 * deleteStudent.
	 */
	private TeacherRequest listHelper;

	/**
	 * Cached view whose image and enabled state follow the current selection.
	 */
	private ImageButton sureButton;

	private static final int MODE_DELETE = 1;
	private static final int MODE_CHANGE_MONITOR = 2;

	@Override
	protected void setupFragment(Bundle savedInstanceState) {
		Bundle argument = new Bundle();
		presenter = new StudentListFragment();
		sureButton = (ImageButton) findViewById(R.id.xttopbarExtraImageButton);
		fromWhich = getIntent().getIntExtra("xt_intent_student_list_from_which", 3);
		studentList = (Course) getIntent().getBundleExtra("xt_intent_student_list").getSerializable("xt_intent_student_list");
		argument.putSerializable("xt_intent_student_list", studentList);
		argument.putInt("xt_intent_student_list_from_which", fromWhich);

		replaceFragment(presenter, argument);
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		ActionBarUtils.applyDefaultStyle(actionBar);
		if (fromWhich == MODE_DELETE) {
			actionBar.addRightImageButton(R.drawable.xt_img_teacher_change_sure_disable, true);
			actionBar.setTitle(R.string.xt_delete_student);
			// Only delete mode listens for selections, so in change-monitor mode the confirm click
			// is never wired.
			presenter.setSelectionListener(this);
		} else if (fromWhich == MODE_CHANGE_MONITOR) {
			actionBar.setTitle(R.string.xt_change_onduty);
		}
	}

	@Override
	public void onSelectionChanged(List<Boolean> selections, final String selectedIds, final int count) {

		updateSureButton(selections);

		listHelper = new TeacherRequest(getApplicationContext(), this);
		// Each change replaces the previous listener, so a click always uses the ids and count
		// from the most recent selection.
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(selectedIds, count);
			}
		});
	}

	/**
	 * Enables the button when any entry is true. Each pass first disables it, and the first true
	 * entry enables it and stops. For [false, true, false] the button ends enabled at index 1. An
	 * all-false list ends disabled, and an empty list runs no pass and leaves the state unchanged.
	 */
	private void updateSureButton(List<Boolean> selections) {
		for (int i = 0; i < selections.size(); i++) {
			sureButton.setImageResource(R.drawable.xt_img_teacher_change_sure_disable);
			sureButton.setEnabled(false);

			if (selections.get(i)) {
				sureButton.setImageResource(R.drawable.xt_img_teacher_change_sure_able);
				sureButton.setEnabled(true);
				break;
			}
		}
	}

	private void deleteStudent(final String selectedIds) {
		listHelper.removeStudentsFromClass(studentList.getTermId(), selectedIds, new ApiCallback.RequestCallback() {

			@Override
			public void onResult(int code, String errorDescription) {
				// Only code 0 tells other screens to refresh and closes this one; any other code
				// leaves the screen open.
				if (code == 0) {
					Intent refresh = new Intent("xt_action_refresh_student_list");
					LocalBroadcastManager.getInstance(DeleteStudentActivity.this).sendBroadcast(refresh);
					finish();
				}
			}
		});
	}

	private void confirmDelete(final String selectedIds, final int count) {
		DeviceUtils.hideKeyboard(getApplicationContext());
		try {
			// count fills the placeholder of the confirm message, and deletion only starts from
			// the dialog's confirm click.
			DialogUtils.showConfirmDialog(this, this.getResources().getString(R.string.xt_sure_delete_student, count), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteStudent(selectedIds);
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
}
