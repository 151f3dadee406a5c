/*
 * A ListView that only passes the inflated layout's attributes to its parent and adds no
 * behaviour.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The store's program list.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
