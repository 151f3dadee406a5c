/*
 * Shows one tab per class of the logged-in teacher, with each tab a ClassInfoFragment. setupViews
 * fetches the classes once into classInfos. On success, loadFragments builds the pages, attaches
 * the adapter to the pager and strip, and hides the strip when there is only one class. Pending
 * requests are cancelled in onStop and onDestroy.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.teacher.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级管理
 */
public class ClassTabFragment extends NestedFragmentBase {

	private TeacherRequest classLoader;

	private ClassStripTabView stripTabView;
	private ToggleViewPager viewPager;
	private ClassTabPagerAdapter pagerAdapter;
	/**
	 * Built on the first successful load and then reused; it is also returned as the child
	 * fragments.
	 */
	private Fragment[] fragments;

	private UserInfoStore classDataSource;

	private BookInfo teacherInfo;

	private ArrayList<Course> classInfos;

	public ClassTabFragment() {
		super();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
		// Tablets get a transparent background in place of the layout's own.
		if (DeviceUtils.isTablet(getActivity())) {
			contentView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		return contentView;
	}

	@Override
	public void bindViews(View contentView) {
		viewPager = (ToggleViewPager) contentView.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
		stripTabView = (ClassStripTabView) contentView.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
	}

	@Override
	public void setupViews(View contentView) {
		if (DeviceUtils.isTablet(getActivity()) && getActionBar() != null) {
			getActionBar().setTitle(getResources().getString(R.string.xt_class_thing));
		}
		classDataSource = new UserInfoStore(getActivity());
		teacherInfo = classDataSource.loadBookInfo();
		classLoader = new TeacherRequest(getActivity(), this);
		classInfos = new ArrayList<Course>();
		DialogUtils.showLoading(getActivity());
		try {
			// The teacher id is stored as a string and parsed to an int here. The loading dialog
			// is dismissed whether or not the result code is 0.
			classLoader.requestTeacherClasses(Integer.parseInt(teacherInfo.getAuthor()), classInfos, new ApiCallback.RequestCallback() {

				@Override
				public void onResult(int successCode, String message) {
					if (successCode == 0) {
						loadFragments();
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
	public void onStop() {
		// Cancels the class request once the fragment stops; onDestroy cancels again.
		classLoader.cancel();
		super.onStop();
	}

	@Override
	protected Fragment[] getChildFragments() {
		return fragments;
	}

	/**
	 * Titles are rebuilt from classInfos on every call, but pages are built only when none exist
	 * yet, so a later call keeps the first set of pages.
	 */
	private void loadFragments() {
		List<String> classNames = new ArrayList<String>();
		for (int j = 0; j < classInfos.size(); j++) {
			classNames.add(classInfos.get(j).getLabel());
		}
		if (fragments == null) {
			fragments = new Fragment[classNames.size()];
			for (int i = 0; i < fragments.length; i++) {
				Bundle bundle = new Bundle();
				// Each page gets its tab index and its class, which ClassInfoFragment.setupViews
				// reads back.
				bundle.putInt("xt_intent_item_num", i);
				bundle.putSerializable("xt_intent_class_info", classInfos.get(i));
				fragments[i] = instantiate(getActivity(), ClassInfoFragment.class.getName(), bundle);
			}
		}
		pagerAdapter = new ClassTabPagerAdapter(getNestedFragmentManager(), fragments, classNames);
		viewPager.setAdapter(pagerAdapter);
		stripTabView.setViewPager(viewPager);
		
		// With a single class there is no other tab to switch to, so the tab strip is hidden.
		if(fragments.length==1){
			stripTabView.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the prebuilt pages by position; a page title is an empty string when no titles are
	 * given.
	 */
	private static class ClassTabPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;
		private List<String> titles;

		public ClassTabPagerAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles != null ? titles.get(position) : "";
		}
	}

	@Override
	public void onDestroy() {
		classLoader.cancel();
		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return null;
	}

}
