/*
 * A ViewPager for the banner pages that only passes its constructor on and adds no behaviour of
 * its own.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of banners.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
