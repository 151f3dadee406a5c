/*
 * Shows ClassTabFragment2 under a default-styled action bar titled with the student list string,
 * passing on only the from-which value from the launch extras.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassTabFragment2;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class AllStudentListActivity extends AbsFragmentContainerActivity {
    private int fromWhich;
    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        // The launching intent must carry extras, and a missing key yields 0. Only this value is
        // copied into the new bundle, so no other extras reach the fragment.
        fromWhich = getIntent().getExtras().getInt("xt_intent_student_list_from_which");
        bundle.putInt("xt_intent_student_list_from_which", fromWhich);
        replaceFragment(new ClassTabFragment2(), bundle);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_student_list);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
