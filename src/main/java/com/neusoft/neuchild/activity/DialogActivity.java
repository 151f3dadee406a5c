package com.neusoft.neuchild.activity;

import android.view.WindowManager;

/**
 * Base of screens shown as a dialog over the one below (the task centre): their window takes the
 * size they set, and what lies outside their own layout shows through.
 */
public abstract class DialogActivity extends BaseActivity {

    /**
     * Sets the width of this screen's window in pixels.
     */
    public void setScreenWidth(int width) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }

    /**
     * Sets the height of this screen's window in pixels.
     */
    public void setScreenHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        getWindow().setAttributes(params);
    }
}
