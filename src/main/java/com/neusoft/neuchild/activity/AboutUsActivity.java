/*
 * Hosts an AboutUsFragment, added when the activity is created, and gives the screen a fixed page
 * name through getPageName.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.fragment.user.about.AboutUsFragment;

public class AboutUsActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(new AboutUsFragment());
    }

    @Override
    protected String getPageName() {
        return "关于我们页";
    }
}
