package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the bookshelf's books or series.
 */
public class BookShelfGridView extends GridView {

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
