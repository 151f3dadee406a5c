/*
 * Hosts a new PrepaidCardFragment, handed to showFragment once in onCreate; getPageName returns
 * null for this screen.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.fragment.user.prepaid.PrepaidCardFragment;

public class PrepaidCardActivity extends BaseUserActivity {

    public PrepaidCardActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new PrepaidCardFragment());
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
