/*
 * Shows one class's management page: its student count and current monitor, plus entries to delete
 * students, set the monitor and invite students. setupViews reads the class and its tab index from
 * the arguments, builds the shared studentListArgs bundle, and wires one click listener to all
 * three entries. refreshStudentInfo reloads the counts on every resume and whenever the
 * change-monitor local broadcast arrives; the receiver is registered in setupViews and removed in
 * onDestroyView. On tablets each action opens a fragment through the host callback, and on phones
 * it starts an activity instead.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.ChangeMonitorActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.DeleteStudentActivity;
import com.neusoft.neuchild.xuetang.teacher.common.SharePopup;
import com.neusoft.neuchild.xuetang.teacher.common.TeacherInviteShareProvider;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 分tab显示的各班级管理详情
 */
public class ClassInfoFragment extends SplitFragment {

	private TextView monitorView;
	private TextView studentCountView;

	private LinearLayout deleteStudentLayout;
	private LinearLayout setOnDutyLayout;
	private LinearLayout inviteStudentLayout;
	private TextView inviteNumView;

	/**
	 * Issues the student-list request for this class and is cancelled in onDestroy.
	 */
	private TeacherRequest classLoader;

	private int itemNum;

	private Course classInfo;

	/**
	 * Replaced with a new list on each refresh; the request callback reads the same list object
	 * that was handed to the request.
	 */
	private List<ChapterInfo> studentList;

	private Bundle arguments;

	/**
	 * One bundle instance is handed to every screen opened from here. It carries the class under
	 * xt_intent_student_list and, once openStudentList has run, the from-which value too.
	 */
	private Bundle studentListArgs;

	/**
	 * Share popup for invitations; it is created in setupViews and gets a new listener and
	 * provider on each invite.
	 */
	private SharePopup studentLoader;

	public ClassInfoFragment() {
		super();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.xt_fragment_teacher_class_thing, container, false);
		// Tablets get a transparent background in place of the layout's own.
		if (DeviceUtils.isTablet(getActivity())) {
			view.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		return view;
	}
	
	@Override
	public void bindViews(View contentView) {
		deleteStudentLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete_student);
		inviteStudentLayout = (LinearLayout) contentView.findViewById(R.id.ll_invite_student);
		setOnDutyLayout = (LinearLayout) contentView.findViewById(R.id.ll_set_onduty);
		studentCountView = (TextView) contentView.findViewById(R.id.tv_num_of_student);
		inviteNumView = (TextView) contentView.findViewById(R.id.tv_invite_num);
		monitorView = (TextView) contentView.findViewById(R.id.tv_monitor);
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in setupViews, so the broadcast no longer triggers
		// refreshStudentInfo after the view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
		super.onDestroyView();
	}

	@Override
	public void setupViews(View contentView) {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver,
				new IntentFilter("xt_local_broadcast_action_change_monitor"));
		studentLoader = new SharePopup(getActivity());
		classLoader = new TeacherRequest(getActivity(), this);
		arguments = getArguments();
		// The fragment must be created with arguments, or this call throws. classInfo itself may
		// be null; the invite text and refreshStudentInfo skip their work in that case.
		classInfo = (Course) arguments.getSerializable("xt_intent_class_info");
		studentListArgs = new Bundle();
		studentListArgs.putSerializable("xt_intent_student_list", classInfo);
		itemNum = arguments.getInt("xt_intent_item_num");
		// One listener serves all three entries and dispatches on the clicked view's id.
		ClassInfoClickListener listener = new ClassInfoClickListener(itemNum);
		if (classInfo != null) {
			inviteNumView.setText(classInfo.getNote());
		}
		deleteStudentLayout.setOnClickListener(listener);
		setOnDutyLayout.setOnClickListener(listener);
		inviteStudentLayout.setOnClickListener(listener);
	}

	/**
	 * Runs on the change-monitor local broadcast, so the monitor name shown here follows changes
	 * made in other screens.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshStudentInfo();
		}
	};
	
	class ClassInfoClickListener implements View.OnClickListener {

		int itemIndex;

		public ClassInfoClickListener(int itemNum) {
			itemIndex = itemNum;
		}

		@Override
		public void onClick(View v) {
			DeviceUtils.hideKeyboard(getActivity());
			switch (v.getId()) {
			case R.id.ll_delete_student:
				// The shown count is compared with the string formatted for zero people. An empty
				// class, or a missing count view, gets a toast instead of the delete list.
				if (studentCountView == null || studentCountView.getText().toString()
						.equals(getResources().getString(R.string.xt_many_people, 0))) {
					ToastUtils.show(getActivity(), getResources().getString(R.string.xt_not_available_student),
							Toast.LENGTH_SHORT);
					return;
				}
				openStudentList(1);
				break;
			case R.id.ll_invite_student:
				inviteStudent(v);
				break;
			case R.id.ll_set_onduty:
				// Tablets push OnDutyMonitorFragment with the shared bundle. Phones start
				// ChangeMonitorActivity with the tab index and that bundle nested under
				// xt_intent_class_info.
				if (DeviceUtils.isTablet(getActivity())) {
					getCallback().showFragment(OnDutyMonitorFragment.class.getName(),
							studentListArgs);
				} else {
					Intent intent = new Intent(getActivity(), ChangeMonitorActivity.class);
					intent.putExtra("xt_intent_item_num", itemNum);
					intent.putExtra("xt_intent_class_info", studentListArgs);
					startActivity(intent);
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Writes the requested list mode into the shared studentListArgs for tablets, and passes it as
	 * its own extra for phones, with the whole bundle nested under xt_intent_student_list.
	 */
	private void openStudentList(int whichFragment) {
		studentListArgs.putInt("xt_intent_student_list_from_which", whichFragment);
		if (DeviceUtils.isTablet(getActivity())) {
			getCallback().showFragment(StudentListFragment.class.getName(), studentListArgs);
		} else {
			Intent intent = new Intent(getActivity(), DeleteStudentActivity.class);
			intent.putExtra("xt_intent_student_list_from_which", whichFragment);
			intent.putExtra("xt_intent_student_list", studentListArgs);
			intent.putExtra("fragment_name", StudentListFragment.class.getName());
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		// Reloads on each resume, so returning from any screen opened here shows current values.
		refreshStudentInfo();
		super.onResume();
	}

	/**
	 * Requests the list for the class's term. On result code 0 it shows the size of the first
	 * entry's lessons as the student count. The monitor is reset to the not-available text and
	 * then replaced by the image-url value of the first lesson whose rating is non-zero; for
	 * ratings 0, 2, 1 the second lesson's value is shown. Any other code, or an empty list, leaves
	 * both views unchanged.
	 */
	private void refreshStudentInfo() {
		// A fresh list on each call keeps entries from an earlier refresh out of this one.
		studentList = new ArrayList<ChapterInfo>();
		if (classInfo != null) {
			try {
				classLoader.requestStudentList("s", classInfo.getTermId(), 0, studentList, new ApiCallback.RequestCallback() {

					@Override
					public void onResult(int successCode, String message) {
						if (successCode == 0) {
							if (!studentList.isEmpty()) {
								studentCountView.setText(getResources().getString(R.string.xt_many_people,
										studentList.get(0).getLessons().size()));
								monitorView.setText(getResources().getString(R.string.xt_not_available));
								for (int i = 0; i < studentList.get(0).getLessons().size(); i++) {
									if (studentList.get(0).getLessons().get(i).getRating() != 0) {
										monitorView.setText(studentList.get(0).getLessons().get(i).getImageUrl());
										// Stops at the first match, so only one monitor is shown.
										return;
									}
								}
							}
						}
					}
				});
			} catch (Exception e) {
				// a failed request leaves the shown values unchanged
			}
		}
	}
	
	/**
	 * Sets share callbacks that do nothing, then builds the invitation from the stored teacher
	 * info and this class, and shows the popup anchored at the tapped entry.
	 */
	private void inviteStudent(View v) {
		DeviceUtils.hideKeyboard(getActivity());
		studentLoader.setShareListener(new ShareUtils.ShareListener() {
			
			@Override
			public void onShareCancel(ShareUtils.ShareChannel channel) {
			}
			
			@Override
			public void onShareSuccess(ShareUtils.ShareChannel channel) {
			}
			
			@Override
			public void onShareError(ShareUtils.ShareChannel channel, Throwable throwable) {
			}
		});
		try {
			BookInfo teacherInfo = new UserInfoStore(getActivity()).loadBookInfo();
			studentLoader.setShareProvider(new TeacherInviteShareProvider(getActivity(), teacherInfo, classInfo));
			studentLoader.show(v);
		} catch (Exception e) {
			// the share popup is simply not shown
			Log.e("ClassInfoFragment", "invite share failed", e);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels outstanding requests from classLoader before the fragment is destroyed.
		classLoader.cancel();
		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return null;
	}

}
