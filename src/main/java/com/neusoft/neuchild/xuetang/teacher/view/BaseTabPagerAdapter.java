package com.neusoft.neuchild.xuetang.teacher.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

/**
 * Pager of platform fragments, one per tab. A page's fragment is added once and then only
 * detached and attached again as the pager moves, so its state is kept.
 */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment shown on the given page.
     */
    public abstract Fragment getFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }
}
