package com.neusoft.neuchild.xuetang.teacher.view.striptabview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tabs of a teacher's classes, one per class page.
 */
public class ClassStripTabView extends StripTabView {

    public ClassStripTabView(Context context, AttributeSet attrs) {
        super(context, attrs, color("#3BB4F2"), color("#666666"));
    }
}
