/*
 * Hosts one tab per class of the logged-in teacher, with each page a ClassSettingFragment bound to
 * its Course, plus an add button that opens the add-class screen. loadClasses empties the shared
 * classInfos and classNames lists in place and fetches the teacher's classes into classInfos. On
 * success it hands off to updateTabs, which grows or trims the page list to match, rebinds each
 * page and reattaches the adapter. The class-info-changed local broadcast and a page reporting a
 * closed class both trigger a reload. The selected tab is saved on pause and on hide, then
 * restored after each rebuild.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherAddClassActivity;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.BaseTabPagerAdapter;
import com.neusoft.neuchild.xuetang.teacher.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.teacher.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级设置（包含了班级的增加、修改）
 */
public class ClassSettingFragment2 extends NestedFragmentBase {

	private ClassStripTabView stripTabView;
	private ToggleViewPager viewPager;
	private ClassSettingPagerAdapter pagerAdapter;

	/**
	 * Keeps the same list object for the fragment's life. The adapter holds it as its titles, so
	 * loadClasses clears and refills it instead of replacing it.
	 */
	private List<String> classNames;

	private ImageView addButton;

	private ArrayList<Fragment> fragments;

	private UserInfoStore classDataSource;
	private ArrayList<Course> classInfos;
	private TeacherRequest classLoader;
	private BookInfo teacherInfo;

	/**
	 * Tab to reselect after a rebuild. It is saved from the strip on pause and hide, and reset to
	 * 0 after a class is closed.
	 */
	private int currentTab;

	public ClassSettingFragment2() {
		super();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
	}

	@Override
	public void bindViews(View contentView) {
		viewPager = (ToggleViewPager) contentView.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
		stripTabView = (ClassStripTabView) contentView.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
		addButton = (ImageView) contentView.findViewById(R.id.xthomeworkdetailtabpagerAddImgView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		classLoader.cancel();
		// Remembers the selected tab so that the next updateTabs can return to it.
		currentTab = stripTabView.getLastItem();
	}

	@Override
	public void setupViews(View contentView) {
		if (DeviceUtils.isTablet(getActivity()) && getActionBar() != null) {
			getActionBar().setTitle(getResources().getString(R.string.xt_class_setting));
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver,
				new IntentFilter("xt_local_broadcast_action_class_info_changed"));
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils.hideKeyboard(getActivity());
				// Both paths pass the same add-class value, 2, to the add-class screen.
				if (DeviceUtils.isTablet(getActivity())) {
					Bundle bundle = new Bundle();
					bundle.putInt("xt_intent_add_class_intent", 2);
					getCallback().showFragment(AddClassFragment.class.getName(), bundle);
				} else {
					Intent intent = new Intent(getActivity(), TeacherAddClassActivity.class);
					intent.putExtra("xt_intent_add_class_intent", 2);
					startActivity(intent);
				}
			}
		});

		classDataSource = new UserInfoStore(getActivity());
		teacherInfo = classDataSource.loadBookInfo();
		classLoader = new TeacherRequest(getActivity(), this);
		// First load; later reloads come from the broadcast receiver or a closed class.
		loadClasses();

	}

	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadClasses();
		}

	};

	private static class ClassSettingPagerAdapter extends BaseTabPagerAdapter {
		private ArrayList<Fragment> fragments;
		private List<String> titles;

		public ClassSettingPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getFragment(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * POSITION_NONE marks every existing page as stale, so the pager fetches all pages again
		 * when the data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles != null ? titles.get(position) : "";
		}
	}

	@Override
	protected Fragment[] getChildFragments() {
		// Gives the base class the current pages as an array copy, or null before the first load.
		return fragments == null ? null : fragments.toArray(new Fragment[fragments.size()]);
	}

	/**
	 * Both lists are reused, not recreated, because pagerAdapter keeps classNames as its titles.
	 * The loading dialog is dismissed in the callback whatever the result code.
	 */
	private void loadClasses() {
		if (classInfos == null) {
			classInfos = new ArrayList<Course>();
		} else {
			if (!classInfos.isEmpty()) {
				classInfos.clear();
			}
		}
		if (classNames == null) {
			classNames = new ArrayList<String>();
		} else {
			if (!classNames.isEmpty()) {
				classNames.clear();
			}
		}
		DialogUtils.showLoading(getActivity());
		try {
			classLoader.requestTeacherClasses(Integer.parseInt(teacherInfo.getAuthor()), classInfos, new ApiCallback.RequestCallback() {

				@Override
				public void onResult(int code, String message) {
					if (code == 0) {
						updateTabs(classInfos, classNames);
					}
					DialogUtils.dismissLoading();
				}
			});
		} catch (Exception e) {
			// the request is skipped when the teacher id cannot be read
			DialogUtils.dismissLoading();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		currentTab = stripTabView.getLastItem();
	}

	public void updateTabs(ArrayList<Course> classInfos, List<String> classNames) {
		// Reads this.classInfos, not the parameter of the same name, and appends each label to the
		// list passed in.
		for (int j = 0; j < this.classInfos.size(); j++) {
			classNames.add(this.classInfos.get(j).getLabel());
		}
		// Pages are created once and then only grown or trimmed, so existing ClassSettingFragment
		// instances survive a reload. The adapter is built only on this first pass.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < this.classInfos.size(); i++) {
				fragments.add(instantiate(getActivity(), ClassSettingFragment.class.getName(), null));
			}
			pagerAdapter = new ClassSettingPagerAdapter(getNestedFragmentManager(), fragments, classNames);
		} else if (fragments.size() < this.classInfos.size()) {
			for (int k = fragments.size(); k < this.classInfos.size(); k++) {
				fragments.add(instantiate(getActivity(), ClassSettingFragment.class.getName(), null));
			}
		} else if (fragments.size() > this.classInfos.size()) {
			// remove from the end so that no surplus page is skipped
			for (int k = fragments.size() - 1; k >= this.classInfos.size(); k--) {
				// Each surplus page is removed from the nested fragment manager as well as from
				// the list.
				getNestedFragmentManager().beginTransaction().remove(fragments.get(k)).commit();
				fragments.remove(k);
			}
		}

		// Only the first page gets the last-class flag: true when it is the only class, false
		// otherwise. The other pages are not touched.
		if (fragments.size() == 1) {
			((ClassSettingFragment) fragments.get(0)).setLastClass(true);
		} else if (!fragments.isEmpty()) {
			((ClassSettingFragment) fragments.get(0)).setLastClass(false);
		}

		// Pages are rebound by index, so page i shows classInfos entry i after a reload.
		for (int i = 0; i < fragments.size(); i++) {
			((ClassSettingFragment) fragments.get(i)).setClassInfo(this.classInfos.get(i));

			((ClassSettingFragment) fragments.get(i)).setLogoffListener(new ClassSettingFragment.ClassLogoffListener() {

				@Override
				public void onClassLogoff(int removePosition) {
					// Closing a class shifts the tab indexes, so selection returns to the first
					// tab before the reload.
					currentTab = 0;
					loadClasses();
				}
			});
		}

		// Setting the adapter again makes the pager and strip pick up the new page count and
		// titles; the saved tab is then reselected.
		viewPager.setAdapter(pagerAdapter);
		stripTabView.setViewPager(viewPager);
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors setupViews: pending requests are cancelled and the receiver registered there is
		// removed.
		classLoader.cancel();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
	}
}
