package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.RoleSelectFragment;

/**
 * The school page: the user picks teacher or student, signs in when a guest, and enters the
 * school module. A teacher who gave up the last class comes back here.
 */
public class DiscoveryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.discovery_content, new RoleSelectFragment())
                    .commit();
        }
    }

    @Override
    protected String getPageName() {
        return "学堂主页";
    }
}
