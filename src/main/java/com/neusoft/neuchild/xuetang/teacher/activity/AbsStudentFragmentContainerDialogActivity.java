/*
 * Swaps in the student dialog container layout and inherits everything else from
 * AbsFragmentContainerActivity.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import com.neusoft.neuchild.xuetang.teacher.R;

public abstract class AbsStudentFragmentContainerDialogActivity extends
        AbsFragmentContainerActivity {

    @Override
    protected int applyTransparentStatusBar() {
        return R.layout.xt_activity_fragment_container_student_dialog;
    }
}
