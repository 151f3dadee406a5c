package com.neusoft.neuchild.thirdparty.swipeback;

import android.support.v7.app.AppCompatActivity;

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
}
