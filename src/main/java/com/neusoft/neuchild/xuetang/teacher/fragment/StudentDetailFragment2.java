/*
 * Shows one student's details from a LessonDetail passed in the arguments: avatar, gender icon,
 * name line, class and age. It also turns five rows into actions on that student. setupViews fills
 * the views and wires one shared click listener, and each click opens a recording, composition,
 * homework or album screen, or asks to remove the student from the class through TeacherRequest.
 * Homework and album open through the parent's split callback on a tablet and as separate
 * activities on a phone. A successful removal goes back on a tablet, or broadcasts a list refresh
 * and finishes the activity on a phone.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentHomeworkListActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

/**
 * 学生详情Fragment
 */
public class StudentDetailFragment2 extends SplitFragment {

	private TextView nameText;
	private TextView classText;
	private ImageView sexIcon;
	private TextView ageText;
	private CircleImageView avatar;
	private LinearLayout recordLayout;
	private LinearLayout compositionLayout;
	private LinearLayout homeworkLayout;
	private LinearLayout albumLayout;
	private LinearLayout deleteLayout;
	private StudentDetailClickListener clickListener;
	/**
	 * Read from the "xt_intent_student_info" argument in setupViews. The click handlers read it
	 * directly, so the argument must be present before any row is tapped.
	 */
	private LessonDetail student;
	/**
	 * Created in setupViews for this fragment; its cancel() is called in onDestroyView.
	 */
	private TeacherRequest dataProvider;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_teacher_student_details,
				container, false);
	}

	@Override
	public void bindViews(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_student_name);
		classText = (TextView) view.findViewById(R.id.tv_student_class);
		sexIcon = (ImageView) view.findViewById(R.id.img_student_sex);
		ageText = (TextView) view.findViewById(R.id.tv_student_age);
		avatar = (CircleImageView) view.findViewById(R.id.img_student_ico);
		recordLayout = (LinearLayout) view.findViewById(R.id.ll_record);
		compositionLayout = (LinearLayout) view
				.findViewById(R.id.ll_composition);
		homeworkLayout = (LinearLayout) view.findViewById(R.id.ll_homework);
		albumLayout = (LinearLayout) view.findViewById(R.id.ll_album);
		deleteLayout = (LinearLayout) view
				.findViewById(R.id.ll_delete_student);
	}

	/**
	 * Expects bindViews to have assigned all five layouts and clickListener to be set. One
	 * listener serves every row and dispatches on the view id.
	 */
	private void setClickListeners() {
		recordLayout.setOnClickListener(clickListener);
		compositionLayout.setOnClickListener(clickListener);
		homeworkLayout.setOnClickListener(clickListener);
		albumLayout.setOnClickListener(clickListener);
		deleteLayout.setOnClickListener(clickListener);
	}

	@Override
	public void setupViews(View view) {
		// The listener must exist before setClickListeners runs, or each row would receive a null
		// listener.
		clickListener = new StudentDetailClickListener();
		setClickListeners();
		dataProvider = new TeacherRequest(getActivity(), this);
		// getArguments() is dereferenced here, so this fragment requires arguments. A missing
		// student key leaves student null and skips the fill-in block below.
		student = (LessonDetail) getArguments().getSerializable(
				"xt_intent_student_info");
		StringUtils.initAvatar(this.getActivity(), avatar);
		if (DeviceUtils.isTablet(getActivity())) {
			// 如果是PAD，显示ActionBar的标题
			if (this.getActionBar() != null) {
				this.getActionBar().setTitle("学生详情");
			}
		}
		if (student != null) {
			StringUtils.initAvatar(this.getActivity(), avatar);
			// Any getStartPage() value other than Gender.BOY's value takes the female icon,
			// drawable and avatar type. In both branches the drawable is set first, then
			// ImageLoader is asked to display student.getTeacherName() into the same view.
			if (student.getStartPage() == Gender.BOY.getValue()) {
				this.sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
				avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
				ImageLoader.getInstance().displayImage(student.getTeacherName(),
						avatar, ImageLoader.ImageType.XT_AVATAR_BOY);
			} else {
				this.sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
				avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
				ImageLoader.getInstance().displayImage(student.getTeacherName(),
						avatar, ImageLoader.ImageType.XT_AVATAR_GIRL);
			}

			// When the summary is non-empty, the name line joins getSummary() and getImageUrl()
			// with a space. For example, "A" and "B" give "A B"; otherwise only getImageUrl() is
			// shown.
			if (student.getSummary() != null
					&& student.getSummary().length() > 0) {
				nameText.setText(student.getSummary() + " "
						+ student.getImageUrl());
			} else {
				nameText.setText(student.getImageUrl());
			}
			classText.setText(student.getResolvedUrl());
			// StringUtils.getAge works on getSchoolName(), and the result gets the 岁 suffix.
			ageText.setText(StringUtils.getAge(student
					.getSchoolName()) + "岁");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// super runs first; then the pending work of dataProvider is cancelled once the view is
		// torn down.
		dataProvider.cancel();
	}

	class StudentDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The recording screen receives only the id from getSubjectId(), not the whole student
			// object.
			case R.id.ll_record:
				Intent intent = new Intent(getActivity(),
						MyRecordingActivity.class);
				intent.putExtra("xt_intent_student_id",
						student.getSubjectId());
				StudentDetailFragment2.this.startActivity(intent);
				break;
			// The composition screen gets the full serializable student plus the teacher role.
			case R.id.ll_composition:
				intent = new Intent(getActivity(),
						CompositionActivity.class);
				intent.putExtra("xt_intent_student_info",
						student);
				intent.putExtra("xt_intent_role_type", Role.TEACHER);
				StudentDetailFragment2.this.startActivity(intent);
				break;
			case R.id.ll_homework:
				// We should hide keyboard at this special point
				DeviceUtils.hideKeyboard(getActivity());
				Bundle bundle = new Bundle();
				bundle.putSerializable("xt_intent_student_info",
						student);
				// getCallback() is set only on tablets with splitting on, which is the branch that
				// uses it. On a phone the bundle itself is nested as the "xt_intent_student_info"
				// extra, next to the fragment class name.
				if (DeviceUtils.isTablet(v.getContext())) {
					getCallback().showFragment(
							StudentHomeworkListFragment.class.getName(), bundle);
				} else {
					// On PHONE, start another activity
					Intent droidPlugIntent = new Intent(v.getContext(),
							StudentHomeworkListActivity.class);
					droidPlugIntent.putExtra("fragment_name", StudentHomeworkListFragment.class.getName());
					droidPlugIntent.putExtra("xt_intent_student_info", bundle);
					v.getContext().startActivity(droidPlugIntent);
				}
				break;
			case R.id.ll_album:
				intent = new Intent(getActivity(),
						AlbumActivity.class);
				// One bundle feeds both paths. On a phone it becomes the intent extras for
				// AlbumActivity; on a tablet it goes straight to showFragmentWithMode in BackStack
				// mode. The release id is getSubjectId(), the type is the constant 2, and the name
				// is getImageUrl().
				bundle = new Bundle();
				bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
				bundle.putString("fragment_name", AlbumFragment.class.getName());
				bundle.putInt("xt_album_relese_id", student.getSubjectId());
				bundle.putInt("xt_album_relese_type", 2);
				bundle.putString("xt_album_relese_name", student.getImageUrl());
				intent.putExtras(bundle);
				if (DeviceUtils.isTablet(v.getContext())) {
					getCallback().showFragmentWithMode(
							AlbumFragment.class.getName(), bundle,
							TransitionMode.BackStack);
				} else {
					StudentDetailFragment2.this.startActivity(intent);
				}
				break;
			case R.id.ll_delete_student:
				// Hide keyboard here
				DeviceUtils.hideKeyboard(getActivity());
				// The prompt reuses the text now shown in nameText, so it names the student
				// exactly as displayed.
				DialogUtils.showConfirmDialog(getActivity(), "确定删除"
						+ nameText.getText().toString() + "吗?",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Removal sends getSectionNo() and the subject id turned into
									// a string, e.g. 42 becomes "42".
									dataProvider.removeStudentsFromClass(
											student.getSectionNo(),
											"" + student.getSubjectId(),
											new ApiCallback.RequestCallback() {
												@Override
												public void onResult(int status,
														String message) {
													// Only status 0 acts; any other status leaves the
													// screen as it is.
													if (status == 0) {
														if (DeviceUtils.isTablet(getActivity())) {
															// 在PAD上返回上一页面
															getActivity()
																	.onBackPressed();
														} else {
															// On a phone the list screen learns of the removal
															// through the local broadcast
															// "xt_action_refresh_student_list", which is sent
															// before this activity finishes.
															Intent intent = new Intent(
																	"xt_action_refresh_student_list");
															LocalBroadcastManager
																	.getInstance(
																			getActivity())
																	.sendBroadcast(
																			intent);
															getActivity().finish();
														}
													}
												}
											});
								} catch (Exception e) {

								}
							}
						});

				break;
			default:
				break;
			}
		}
	}

	/**
	 * No title is returned here. On a tablet, setupViews sets the action bar title directly.
	 */
	@Override
	public String getTitle() {
		return null;
	}
}
