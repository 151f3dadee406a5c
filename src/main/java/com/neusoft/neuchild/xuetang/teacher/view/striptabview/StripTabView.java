/*
 * Keeps a horizontal row of TextView tabs in step with a ViewPager. setViewPager builds one tab
 * per adapter page, and a tab click sets the pager's current item. The pager's onPageSelected
 * calls select, which recolours the tabs, scrolls the chosen one toward the centre and records it
 * in lastItem. onDraw reads lastItem to draw a 2dp bar in the selected colour under that tab.
 * Subclasses supply the two colours and may override showTitle to put something other than text on
 * a tab.
 */
package com.neusoft.neuchild.xuetang.teacher.view.striptabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page with the page's title; the current tab is coloured
 * and underlined, and a tap on a tab turns the pager to it.
 */
public class StripTabView extends HorizontalScrollView {

    /**
     * The scroll view's only child. With fillViewport, width 0 and weight 1, the tabs share the
     * width equally when they fit.
     */
    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int normalColor;
    private ViewPager viewPager;
    /**
     * The selected tab index, written by select and read by onDraw; it starts at 0.
     */
    private int lastItem;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public StripTabView(Context context, AttributeSet attrs, int selectedColor, int normalColor) {
        super(context, attrs);
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, so without this the underline would never be drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(selectedColor);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and follows its page changes.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching from the previous pager stops its page changes from moving these tabs.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives zero tabs, and the select call below then finds no child
        // to scroll to.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            showTitle(tab, adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Clamps the pager's page to the last tab: page 5 with 3 tabs selects 2, and with no tabs
        // max gives 0.
        select(Math.min(pager.getCurrentItem(), Math.max(0, count - 1)));
    }

    /**
     * Shows a page's title on its tab, as text.
     */
    protected void showTitle(TextView tab, CharSequence title) {
        tab.setText(title);
    }

    /**
     * The tab chosen last, kept so a screen can come back to it after reloading its pages.
     */
    public int getLastItem() {
        return lastItem;
    }

    private void select(int position) {
        lastItem = position;
        // The cast holds because setViewPager adds only TextViews.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
        View tab = tabsLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a tab at left 400, 100 wide, in a 300-wide view scrolls to 400 -
            // (300 - 100) / 2 = 300. Before layout, getWidth is 0 and the offset is just left
            // minus half the tab width.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsLayout.getChildAt(lastItem);
        if (tab != null) {
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            // The bar spans the tab's left and right edges in the content's coordinates and sits
            // in the bottom 2dp of this view's height.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    /**
     * Static, so subclasses can call it inside their super(...) arguments, before any instance
     * exists.
     */
    static int color(String text) {
        return Color.parseColor(text);
    }
}
