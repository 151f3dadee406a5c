/*
 * Builds the teacher's class menu, which has four rows: class moments, all students, class affairs
 * and class settings. A click plays a sound, then on a tablet it recolours the chosen row with the
 * divider colour and the others white, hides that row's arrow image and swaps the side pane
 * through getCallback().replaceFragment. On a phone it instead starts an activity and passes the
 * fragment class name under "fragment_name". A BadgeView is attached to the moments row, and
 * setBadgeCount updates it.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AllStudentListActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherClassSettingActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherClassThingsActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.view.BadgeView;

public class ClassModuleFragment extends SplitFragment {

	/**
	 * Row containers used for click targets and for showing the selection through their background
	 * colour; the all-students row is clicked through tvShowAllStudent instead of its container.
	 */
	private LinearLayout llClassMoment, llAllStudent, llClassThing, llClassSetting;
	private TextView tvShowAllStudent;
	private int dividerColor, whiteColor;
	private ClassMenuClickListener clickListener;

	private View badgeView;
	private BadgeView badge;

	/**
	 * Arrow images shown on every row except the selected one when running on a tablet.
	 */
	private ImageView imgGoMoment, imgGoBjsz, imgGoBjsw, imgGoHmc;

	private Ranking classData;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_teacher_class, container, false);
	}

	@Override
	public void bindViews(View view) {
		// Both colours are resolved once here so the click handler can paint the selected row and
		// reset the others without looking them up again.
		dividerColor = getResources().getColor(R.color.xt_album_teacher_divider_pad);
		whiteColor = getResources().getColor(R.color.white);
		llClassMoment = (LinearLayout) view.findViewById(R.id.ll_class_moment);
		llAllStudent = (LinearLayout) view.findViewById(R.id.ll_all_student);
		tvShowAllStudent = (TextView) view.findViewById(R.id.tv_show_all_student);
		llClassThing = (LinearLayout) view.findViewById(R.id.ll_class_thing);
		llClassSetting = (LinearLayout) view.findViewById(R.id.ll_class_setting);
		imgGoBjsz = (ImageView) view.findViewById(R.id.img_go_bjsz);
		imgGoBjsw = (ImageView) view.findViewById(R.id.img_go_bjsw);
		imgGoHmc = (ImageView) view.findViewById(R.id.img_go_hmc);
		imgGoMoment = (ImageView) view.findViewById(R.id.img_go_moment);

		// Anchor view that the BadgeView created in setupViews attaches to.
		badgeView = view.findViewById(R.id.badgeVieiw);
	}

	/**
	 * Maps the count to the badge: below 1 it is hidden, 1 to 99 shows the number, and 100 or more
	 * shows "99+" (for example 150 shows "99+"); badge is created in setupViews, so this must run
	 * after that.
	 */
	public void setBadgeCount(int count) {
		if (count < 1) {
			badge.setVisibility(View.INVISIBLE);
		}else if(count<100){
			badge.setVisibility(View.VISIBLE);
			badge.setBadgeCount(count);
		} else {
			badge.setVisibility(View.VISIBLE);
			badge.setBadgeCount("99+");
		}
	}

	@Override
	public void setupViews(View view) {
		// The tablet branch opens the same pane, with the same extra value 3, as a click on the
		// all-students text, so the first screen matches that selection.
		classData = new Ranking();

		clickListener = new ClassMenuClickListener();
		/*平板默认选中全部学生一栏*/
		if (DeviceUtils.isTablet(getActivity())) {
			imgGoMoment.setVisibility(View.VISIBLE);
			imgGoBjsz.setVisibility(View.VISIBLE);
			imgGoBjsw.setVisibility(View.VISIBLE);
			imgGoHmc.setVisibility(View.GONE);
			llAllStudent.setBackgroundColor(dividerColor);
			Bundle bundle = new Bundle();
			bundle.putInt("xt_intent_student_list_from_which", 3);
			getCallback().replaceFragment(ClassTabFragment2.class.getName(), bundle);
		}
		llClassMoment.setOnClickListener(clickListener);
		tvShowAllStudent.setOnClickListener(clickListener);
		llClassThing.setOnClickListener(clickListener);
		llClassSetting.setOnClickListener(clickListener);

		// The badge starts invisible and stays that way until setBadgeCount receives a count of at
		// least 1; the 30 sets a left margin from the anchor view.
		badge = new BadgeView(getActivity());
		badge.setVisibility(View.INVISIBLE);
		badge.setTargetView(badgeView);
		badge.setBadgeGravity(Gravity.CENTER_VERTICAL);
		badge.setBadgeMargin(30, 0, 0, 0);
	}

	@Override
	public String getTitle() {
		return "教师端班级模块";
	}

	/**
	 * Routes all four menu clicks by view id; ids not handled here fall to default and do nothing.
	 */
	class ClassMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.ll_class_moment: // 班级动态
				DeviceUtils.playClickSound(getActivity());
				// The Role.TEACHER flag travels in the bundle on both paths, as fragment arguments
				// on a tablet and as intent extras on a phone.
				bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
				/*平板*/
				if (DeviceUtils.isTablet(getActivity())) {
					imgGoMoment.setVisibility(View.GONE);
					imgGoBjsz.setVisibility(View.VISIBLE);
					imgGoBjsw.setVisibility(View.VISIBLE);
					imgGoHmc.setVisibility(View.VISIBLE);
					llClassMoment.setBackgroundColor(dividerColor);
					llAllStudent.setBackgroundColor(whiteColor);
					llClassThing.setBackgroundColor(whiteColor);
					llClassSetting.setBackgroundColor(whiteColor);

					getCallback().replaceFragment(ClassMomentFragment.class.getName(), bundle);
				} else {
					Intent intent = new Intent(getActivity(), ClassMomentActivity.class);
					intent.putExtra("fragment_name", ClassMomentFragment.class.getName());
					intent.putExtras(bundle);
					startActivity(intent);
					// On a phone the badge is set to GONE half a second after the moments activity
					// is launched; a later setBadgeCount with a positive count makes it visible
					// again.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							badge.setVisibility(View.GONE);
						}
					}, 500);
				}

				break;
			case R.id.tv_show_all_student:
				DeviceUtils.playClickSound(getActivity());
				bundle.putInt("xt_intent_student_list_from_which", 3);
				if (DeviceUtils.isTablet(getActivity())) {
					imgGoMoment.setVisibility(View.VISIBLE);
					imgGoBjsz.setVisibility(View.VISIBLE);
					imgGoBjsw.setVisibility(View.VISIBLE);
					imgGoHmc.setVisibility(View.GONE);
					llClassMoment.setBackgroundColor(whiteColor);
					llAllStudent.setBackgroundColor(dividerColor);
					llClassThing.setBackgroundColor(whiteColor);
					llClassSetting.setBackgroundColor(whiteColor);

					getCallback().replaceFragment(ClassTabFragment2.class.getName(), bundle);
				} else {
					Intent intent = new Intent(getActivity(), AllStudentListActivity.class);
					intent.putExtra("fragment_name", StudentListFragment.class.getName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.ll_class_thing: // 班级事务

				DeviceUtils.playClickSound(getActivity());
				/*平板*/
				if (DeviceUtils.isTablet(getActivity())) {
					imgGoMoment.setVisibility(View.VISIBLE);
					imgGoBjsz.setVisibility(View.VISIBLE);
					imgGoBjsw.setVisibility(View.GONE);
					imgGoHmc.setVisibility(View.VISIBLE);
					llClassMoment.setBackgroundColor(whiteColor);
					llAllStudent.setBackgroundColor(whiteColor);
					llClassThing.setBackgroundColor(dividerColor);
					llClassSetting.setBackgroundColor(whiteColor);

					// The class-affairs and settings panes get null arguments, unlike the moments
					// and student panes.
					getCallback().replaceFragment(ClassTabFragment.class.getName(), null);
				} else {
					Intent intent = new Intent(getActivity(), TeacherClassThingsActivity.class);
					intent.putExtra("fragment_name", ClassInfoFragment.class.getName());
					startActivity(intent);
				}

				break;
			case R.id.ll_class_setting: // 班级设置
				DeviceUtils.playClickSound(getActivity());
				/*平板*/
				if (DeviceUtils.isTablet(getActivity())) {
					imgGoMoment.setVisibility(View.VISIBLE);
					imgGoBjsz.setVisibility(View.GONE);
					imgGoBjsw.setVisibility(View.VISIBLE);
					imgGoHmc.setVisibility(View.VISIBLE);
					llClassMoment.setBackgroundColor(whiteColor);
					llAllStudent.setBackgroundColor(whiteColor);
					llClassThing.setBackgroundColor(whiteColor);
					llClassSetting.setBackgroundColor(dividerColor);

					getCallback().replaceFragment(ClassSettingFragment2.class.getName(), null);
				} else {
					Intent intent1 = new Intent(getActivity(), TeacherClassSettingActivity.class);
					intent1.putExtra("fragment_name", ClassSettingFragment.class.getName());
					startActivity(intent1);
				}
				break;
			default:
				break;
			}
		}
	}
}
