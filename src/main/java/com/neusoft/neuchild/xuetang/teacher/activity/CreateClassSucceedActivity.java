/*
 * Shows the success notice for a newly created class and offers two actions. setupViews reads the
 * Course extra and uses its note as the message. The enter button opens TeacherMainActivity and
 * finishes this screen, and the invite button opens a SharePopup whose provider is built from the
 * stored BookInfo and the course. Each onStart sends a local broadcast asking other screens to
 * close.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.SharePopup;
import com.neusoft.neuchild.xuetang.teacher.common.TeacherInviteShareProvider;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;

/**
 * 老师建班成功页面
 */
public class CreateClassSucceedActivity extends BaseActivity {
	private TextView successView;
	private TextView inviteView;
	private TextView enterView;
	private SharePopup classCreationHelper;
	private Course classInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(false);
		setContentView(R.layout.activity_create_class_succeed);
	}

	@Override
	protected void findViews() {
		successView = (TextView) findViewById(R.id.tv_succeed_create);
		inviteView = (TextView) findViewById(R.id.tv_invite_students);
		enterView = (TextView) findViewById(R.id.go_in_xuetang);

	}

	@Override
	protected void setupViews() {
		// The class extra is required: without it, getNote throws. A null note keeps the layout's
		// default text.
		classInfo = (Course) getIntent().getSerializableExtra("xt_intent_class_info");
		String notice = classInfo.getNote();
		if (notice != null)
			successView.setText(notice);

		classCreationHelper = new SharePopup(this);

		enterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceUtils.playClickSound(getApplicationContext());

				AnalyticsUtils.onEvent(getApplicationContext(), "班级码创建班级", "【进入学堂】点击");

				Intent goInIntent = new Intent(CreateClassSucceedActivity.this, TeacherMainActivity.class);
				startActivity(goInIntent);
				finish();
			}

		});

		inviteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceUtils.playClickSound(getApplicationContext());

				AnalyticsUtils.onEvent(getApplicationContext(), "班级码创建班级", "【邀请学生】点击");
				inviteStudents(v);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so the broadcast repeats whenever this screen
		// comes back to the foreground.
		sendExitAppBroadcast();
	}

	/**
	 * 通知其他页面关闭
	 */
	protected void sendExitAppBroadcast() {
		Intent intent = new Intent();
		intent.setAction("xt_local_exit_app");
		// Sent through LocalBroadcastManager, so it reaches only receivers registered in this
		// app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	/**
	 * 邀请学生
	 */
	private void inviteStudents(View v) {
		// All three callbacks are empty, so share results are ignored.
		classCreationHelper.setShareListener(new ShareUtils.ShareListener() {

			@Override
			public void onShareCancel(ShareUtils.ShareChannel channel) {
			}

			@Override
			public void onShareError(ShareUtils.ShareChannel channel, Throwable throwable) {
			}

			@Override
			public void onShareSuccess(ShareUtils.ShareChannel channel) {
			}
		});

		// Any failure while building the provider or showing the popup is dropped, leaving no
		// popup and no message.
		try {
			classCreationHelper.setShareProvider(new TeacherInviteShareProvider(this, new UserInfoStore(getApplicationContext()).loadBookInfo(), classInfo));
			classCreationHelper.show(v);
		} catch (Exception e) {
		}

	}

	@Override
	protected String getPageName() {
		return "班级已创建页";
	}
}
