/*
 * A ViewPager whose swiping can be switched off with setScrollable; swiping starts enabled.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleViewPager extends ViewPager {

    private boolean scrollable;

    public ToggleViewPager(Context context) {
        super(context);
        init(context);
    }

    public ToggleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scrollable = true;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is disabled, both touch methods return false. The pager then never
        // intercepts touches from its children and ignores the ones that reach it, so pages stay
        // put under a drag.
        return scrollable ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable ? super.onTouchEvent(event) : false;
    }
}
