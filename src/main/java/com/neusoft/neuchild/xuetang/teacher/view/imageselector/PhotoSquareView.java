package com.neusoft.neuchild.xuetang.teacher.view.imageselector;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photos of a class-circle post: a grid of three columns that is only looked at, not edited.
 */
public class PhotoSquareView extends PhotoGridView {

    public PhotoSquareView(Context context) {
        super(context);
        setNumColumns(3);
        setEditable(false);
    }

    public PhotoSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setEditable(false);
    }
}
