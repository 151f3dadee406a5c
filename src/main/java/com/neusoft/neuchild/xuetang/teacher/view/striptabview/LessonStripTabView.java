package com.neusoft.neuchild.xuetang.teacher.view.striptabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tabs of a term's lesson modules on the student's learning screen.
 */
public class LessonStripTabView extends StripTabView {

    public LessonStripTabView(Context context, AttributeSet attrs) {
        super(context, attrs, color("#FF8A3D"), color("#666666"));
    }

    /**
     * The lesson pager's page titles are the modules' icon resource ids: the tab shows the icon.
     */
    @Override
    protected void showTitle(TextView tab, CharSequence title) {
        tab.setCompoundDrawablesWithIntrinsicBounds(0, Integer.parseInt(title.toString()), 0, 0);
    }
}
