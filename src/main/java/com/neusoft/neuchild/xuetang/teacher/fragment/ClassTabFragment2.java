/*
 * Shows one pager page per class of the current teacher, each page a StudentListFragment for that
 * class. Each time the fragment resumes or is shown again, loadClassList asks TeacherRequest for
 * the teacher's classes. On a zero result, setupTabs turns the filled classList into tab titles,
 * resizes the page list to match and hands each page its Course. The mode read from the arguments
 * in setupViews picks the action bar title on tablets, and decides whether the pager is locked to
 * one class with its tab strip hidden. On tablets the open tab is saved in onPause and restored on
 * the next show, and pending requests are cancelled on pause and on destroy.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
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
 * 班级标签页，每个班级显示一个学生列表页。
 */
public class ClassTabFragment2 extends NestedFragmentBase {

    private ToggleViewPager viewPager;
    private ClassStripTabView stripTabView;
    /**
     * Pages in tab order; after setupTabs, page i serves classList entry i. Null until the first
     * successful load, and shared by reference with the adapter.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Filled by requestTeacherClasses and replaced by a new list on every load.
     */
    private ArrayList<Course> classList;
    /**
     * Tab titles, one class label per page; the adapter holds this same list, not a copy.
     */
    private List<String> classNames;
    private ClassTabPagerAdapter pagerAdapter;
    private UserInfoStore dataManager;
    private BookInfo teacherInfo;
    private TeacherRequest requestManager;
    private Bundle args;

    /**
     * Values of xt_intent_student_list_from_which; setupTabs also treats 0 like MODE_STUDENT_LIST,
     * as an unlocked mode.
     */
    private static final int MODE_DELETE = 1;
    private static final int MODE_CHANGE_MONITOR = 2;
    private static final int MODE_STUDENT_LIST = 3;

    private int fromWhich;

    /**
     * Pager position saved in onPause on tablets; a value of 0 is never restored, because it is
     * the pager's first page.
     */
    private int currentTabIndex;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager,
                container, false);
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
        // 初始化请求管理器
        requestManager = new TeacherRequest(getActivity(), this);

        // 初始化数据管理器
        dataManager = new UserInfoStore(getActivity());

        teacherInfo = dataManager.loadBookInfo();

        // Kept for setupTabs, which reads xt_intent_item_num from it in the locked modes.
        args = getArguments();

        fromWhich = args.getInt("xt_intent_student_list_from_which");

        // 添加actionBar标题

        if (DeviceUtils.isTablet(getActivity())) {
            if (getActionBar() != null) {
                switch (fromWhich) {
                    case MODE_DELETE:
                        getActionBar().setTitle(getResources().getString(R.string.xt_delete_student));
                        break;
                    case MODE_CHANGE_MONITOR:
                        getActionBar().setTitle(
                                getResources().getString(R.string.xt_change_onduty));

                        break;
                    case MODE_STUDENT_LIST:
                        getActionBar().setTitle(getResources().getString(R.string.xt_student_list));

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets the titles, shows the loading dialog and requests the classes. The dialog is
     * dismissed in the callback whatever the result, or at once if the call throws, for example
     * when the teacher's author value is not a number.
     */
    private void loadClassList() {

        if (classList == null) {
            classList = new ArrayList<Course>();

        } else {
            if (!classList.isEmpty()) {
                classList.clear();
            }
        }

        if (classNames == null) {
            classNames = new ArrayList<String>();

        } else {
            classNames.clear();
        }

        DialogUtils.showLoading(getActivity());

        // 请求班级列表数据
        classList = new ArrayList<Course>();
        try {
            requestManager.requestTeacherClasses(Integer.parseInt(teacherInfo.getAuthor()),
                    classList, new RequestCallback() {
                @Override
                public void onResult(int result, String message) {
                    // Only a zero result rebuilds the tabs; on failure the existing pages are left
                    // as they were.
                    if (0 == result) {
                        // 设置标题
                        setupTabs(classList, classNames);
                    }

                    DialogUtils.dismissLoading();
                }
            });
        } catch (Exception e) {
            DialogUtils.dismissLoading();
        }

    }

    @Override
    protected Fragment[] getChildFragments() {
        // Gives NestedFragmentBase the pages as an array, or null before any load has built them.
        Fragment[] result;
        if (fragments == null) {
            result = null;
        } else {
            result = new Fragment[fragments.size()];
            fragments.toArray(result);
        }
        return result;
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up class changes. The saved tab is applied straight
        // after, and setupTabs sets the page again by mode once the request succeeds.
        loadClassList();

        if (DeviceUtils.isTablet(getActivity())) {
            if (currentTabIndex == 0) {

            } else {
                viewPager.setCurrentItem(currentTabIndex);
            }
        }

        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Shown again after being hidden: the same reload and tab restore as onResume.
        if (!isHidden) {
            loadClassList();

            if (DeviceUtils.isTablet(getActivity())) {
                if (currentTabIndex == 0) {

                } else {
                    viewPager.setCurrentItem(currentTabIndex);
                }
            }

        }
    }

    @Override
    public void onPause() {
        // 取消未结束的请求
        requestManager.cancel();
        if (DeviceUtils.isTablet(getActivity())) {
            // Saved here so that the next onResume or show can return to the same class.
            currentTabIndex = viewPager.getCurrentItem();
        }
        super.onPause();
    }

    /**
     * Setup tabs.
     *
     * @param classList
     * @param classNames Tab titles.
     */
    public void setupTabs(ArrayList<Course> classList, List<String> classNames) {
        // Titles are rebuilt from the field classList, not the parameter; from loadClassList both
        // are the same list.
        if (!classNames.isEmpty()) {
            classNames.clear();
        }

        for (int i = 0; i < this.classList.size(); i++) {
            classNames.add(this.classList.get(i).getLabel());
        }

        // 默认动画效果的Tab. A later load keeps the pages and adds or drops some so that there is
        // one for each class.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
            // The adapter is created once and bound to the fragments and classNames lists, so
            // later loads only change what those lists contain.
            pagerAdapter = new ClassTabPagerAdapter(getNestedFragmentManager(),
                    fragments, classNames);
        }
        // With 2 pages and 4 classes, two new pages are added here. With 5 pages and 3 classes,
        // the loop below drops the last two.
        for (int i = fragments.size(); i < this.classList.size(); i++) {
            fragments.add(instantiate(getActivity(), StudentListFragment.class
                    .getName(), null));
        }
        while (fragments.size() > this.classList.size()) {
            fragments.remove(fragments.size() - 1);
        }
        // Every page, old or new, gets the Course at its index, so reused pages follow the
        // refreshed class order.
        for (int i = 0; i < fragments.size(); i++) {
            ((StudentListFragment) fragments.get(i)).setStudentList(this.classList.get(i));
        }

        // Delete and change-monitor modes lock the pager on "xt_intent_item_num", once it has
        // its adapter, and hide the strip. Modes 0 and 3 leave both free.
        if (fromWhich == 0 || fromWhich == 3) {

        } else {
            viewPager.setCurrentItem(args.getInt("xt_intent_item_num"));
            viewPager.setScrollable(false);
            stripTabView.setVisibility(View.GONE);
        }

        // The adapter is reattached on each load, so the pager rebuilds from the resized list; the
        // strip is then bound to the pager to read its titles.
        viewPager.setAdapter(pagerAdapter);
        stripTabView.setViewPager(viewPager);
        // Unlocked modes open stripTabView.getLastItem(); locked modes open the page named by
        // xt_intent_item_num.
        viewPager.setCurrentItem(fromWhich == 0 || fromWhich == 3 ? stripTabView.getLastItem()
                : args.getInt("xt_intent_item_num"));

        // A single class needs no strip, whatever the mode.
        if (fragments.size() == 1) {
            stripTabView.setVisibility(View.GONE);
        }
    }


    /**
     * Serves pages and titles straight from the lists owned by the outer fragment.
     */
    private static class ClassTabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> tabFragments;
        private List<String> tabTitles;

        /**
         * Tab PageAdapter with Custom FragmentManager.
         *
         * @param fm           FragmentManager.
         * @param tabFragments Scrollable fragments.
         * @param tabTitles    Tab titles.
         */
        public ClassTabPagerAdapter(FragmentManager fm,
                                    ArrayList<Fragment> tabFragments, List<String> tabTitles) {
            super(fm);
            this.tabFragments = tabFragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int index) {
            return tabFragments.get(index);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so a data change recreates them
            // all instead of keeping pages by position.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title list gives empty tab labels.
            if (tabTitles != null) {
                return tabTitles.get(position);
            }
            return "";
        }

    }

    public interface CheckedListener {
        void onChecked(List<Boolean> isChecked);

    }

    @Override
    public String getTitle() {
        // No title of its own; on tablets the action bar title is set in setupViews.
        return null;
    }

    @Override
    public void onDestroy() {
        requestManager.cancel();
        super.onDestroy();
    }


}
