package com.neusoft.neuchild.xuetang.teacher.view.striptabview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tabs of a term's lesson modules on the student's learning screen.
 */
public class LessonStripTabView extends StripTabView {

    public LessonStripTabView(Context context, AttributeSet attrs) {
        super(context, attrs, color("#FF8A3D"), color("#666666"));
    }
}
