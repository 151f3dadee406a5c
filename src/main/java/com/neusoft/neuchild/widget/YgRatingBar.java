package com.neusoft.neuchild.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A score of 0 to 5 stars, shown and not changed by the user.
 */
public class YgRatingBar extends RatingBar {

    public YgRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }
}
