/*
 * Shows one homework's submissions as a tabbed pager with one HomeworkStatusFragment page per
 * entry. onCreateView reads class ids, class names, the title and the homework id from the
 * arguments, and starts one request that fills the homeworks list. populateFragments turns the
 * result into pages once there is an activity and a view, and the page listener hands each
 * selected page its entry by index. Without class ids, tab titles are built from each entry and
 * pages get setHomework with the extra true flag. The fragments and homeworks outlive the view,
 * and onStart reattaches them to a new pager.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonProgress2;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.BaseTabPagerAdapter;
import com.neusoft.neuchild.xuetang.teacher.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.teacher.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情页，tab显示班级名称
 */
public class HomeworkDetailFragment extends NestedFragmentBase {

    private String title;
    /**
     * Null when the argument is missing. That choice picks the page-building branch in
     * populateFragments and the setHomework form each page gets.
     */
    private List<Integer> classIds;
    private Fragment[] fragments;
    private HomeworkPagerAdapter pagerAdapter;
    private List<String> classNames;
    private ToggleViewPager viewPager;
    private ClassStripTabView classStripTab;
    /**
     * Created empty just before the request and filled by it. Being non-null also marks that
     * loading has already started, so the request runs at most once per instance.
     */
    private List<LessonProgress2> homeworks;
    private TeacherRequest homeworkApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            classIds = bundle.getIntegerArrayList("xt_intent_class_id_list");
            classNames = bundle.getStringArrayList("xt_intent_class_name_list");
            // Falls back to "作业" only when the bundle exists but has no title; with no bundle the
            // title stays null.
            title = bundle.getString("xt_intent_title", "作业");
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (bundle != null) {
            loadHomeworks();
        }
        return v;
    }

    private void loadHomeworks() {
        if (homeworks == null) {
            homeworks = new ArrayList<LessonProgress2>();
            if (getArguments() != null) {
                String homeworkId = getArguments().getString("xt_intent_homeworks_id");
                if (homeworkId != null) {
                    if (homeworkApi == null) {
                        homeworkApi = new TeacherRequest(getActivity(), this);
                    }
                    // The loading dialog covers the request and is dismissed in its callback.
                    // Without a homework id no request is made and the list stays empty.
                    DialogUtils.showLoading(getActivity());
                    homeworkApi.requestHomeworkSubmissions(homeworkId, homeworks, new ApiCallback.RequestCallback() {
                        @Override
                        public void onResult(int errorCode, String msg) {
                            // Pages are built only for error code 0, and only while the view is
                            // there; onStart builds them when it comes back. The loading dialog
                            // is dismissed on every result.
                            if (errorCode == 0 && viewPager != null) {
                                populateFragments();
                            }
                            DialogUtils.dismissLoading();
                        }
                    });
                }
            }
        }
    }

    private void populateFragments() {
        // Pages can't be instantiated without an activity, so the call is posted again through a
        // Handler on the current thread's looper and retried until the fragment is attached.
        if (getActivity() == null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    populateFragments();
                }
            });
        } else {
            // Without class ids there is one page per homework entry, with the tab title from
            // formatClassName using that entry's total, score and rank. The current page gets its
            // entry at once.
            if (classIds == null) {
                fragments = new Fragment[homeworks.size()];
                classNames = new ArrayList<String>();
                for (int i = 0; i < homeworks.size(); i++) {
                    Bundle args = new Bundle();
                    fragments[i] = Fragment.instantiate(getActivity(), HomeworkStatusFragment.class.getName(), args);
                    classNames.add(StringUtils.formatClassName(homeworks.get(i).getTotal(), homeworks.get(i).getScore(), homeworks.get(i).getRank()));
                }
                setupPager();
                int currentItem = viewPager.getCurrentItem();
                if (fragments != null && currentItem < fragments.length) {
                    ((HomeworkStatusFragment) fragments[currentItem]).setHomework(homeworks.get(currentItem), true);
                }
            } else {
                // With class ids, the page count is the number of ids and the titles are the
                // argument class names. Pages are made only once, but the current page gets the
                // entry at the same index in homeworks on every call.
                if (fragments == null && classIds != null) {
                    fragments = new Fragment[classIds.size()];
                    for (int i = 0; i < fragments.length; i++) {
                        Bundle args = new Bundle();
                        fragments[i] = Fragment.instantiate(getActivity(), HomeworkStatusFragment.class.getName(), args);
                    }
                    setupPager();
                }
                int currentItem = viewPager.getCurrentItem();
                if (fragments != null && currentItem < fragments.length) {
                    ((HomeworkStatusFragment) fragments[currentItem]).setHomework(homeworks.get(currentItem));
                }
            }
            // A single page hides the tab strip and two or more show it; for example, three class
            // ids give three tabs.
            if (fragments == null || fragments.length == 1) {
                classStripTab.setVisibility(View.GONE);
            } else {
                classStripTab.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, parent, false);
    }

    @Override
    public void bindViews(View v) {
        viewPager = (ToggleViewPager) v.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        classStripTab = (ClassStripTabView) v.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
    }

    @Override
    public void setupViews(View v) {
        // Do nothing
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the view is recreated the new pager has no adapter. The kept fragments and
        // homeworks are attached to it again, and homeworks that came while there was no view get
        // their pages now.
        if (fragments != null && homeworks != null && viewPager != null
                && viewPager.getAdapter() == null) {
            setupPager();
        } else if (fragments == null && homeworks != null && !homeworks.isEmpty() && viewPager != null) {
            populateFragments();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the request callback and onStart can tell that no view exists.
        viewPager = null;
        classStripTab = null;
    }

    private void setupPager() {
        // Each call builds a new adapter over the current fragments and names on the nested
        // fragment manager, and binds the tab strip to the pager.
        pagerAdapter = new HomeworkPagerAdapter(getNestedFragmentManager(), fragments, classNames);
        viewPager.setAdapter(pagerAdapter);
        classStripTab.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Without class ids every page is read-only, as the first one is.
                if (classIds != null && fragments != null && position < fragments.length) {
                    ((HomeworkStatusFragment) fragments[position]).setHomework(homeworks.get(position));
                } else {
                    ((HomeworkStatusFragment) fragments[position]).setHomework(homeworks.get(position), true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // A single page hides the strip here as well, which covers the onStart reattach path where
        // populateFragments is not called.
        if (fragments.length == 1) {
            classStripTab.setVisibility(View.GONE);
        }
    }

    private static class HomeworkPagerAdapter extends BaseTabPagerAdapter {

        private Fragment[] fragments;
        private List<String> titles;

        public HomeworkPagerAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getFragment(int i) {
            return fragments == null ? null : fragments[i];
        }

        /**
         * A null array gives a count of zero, with null fragments and empty titles, so the adapter
         * works before any pages exist.
         */
        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null ? titles.get(position) : "";
        }
    }

    @Override
    protected Fragment[] getChildFragments() {
        // Hands the page fragments to NestedFragmentBase; this stays null until pages are built.
        return fragments;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
