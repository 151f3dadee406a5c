package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A slower scroller for the banner pager, so an automatic page change glides instead of jumping.
 */
public class PagerScroller extends Scroller {

    private static final int DURATION = 1000;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
