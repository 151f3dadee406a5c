package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the store's category pages.
 */
public class BookStoreGridView extends GridView {

    public BookStoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
