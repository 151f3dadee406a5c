package com.neusoft.neuchild.thirdparty.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

/**
 * The base of the app's screens. Screens that show no action bar hide it here.
 */
public class SwipeBackActivity extends AppCompatActivity {

    public void setActionBarEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            if (enabled) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Keeps the screen's parents from taking the touches of a view that scrolls sideways itself,
     * such as a gallery.
     */
    public void disallowInterceptTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }
}
