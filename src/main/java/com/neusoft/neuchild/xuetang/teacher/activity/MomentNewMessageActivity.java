/*
 * Shows new-message notifications in a MomentNewMessageFragment for a teacher or a student. The
 * role passed in the intent extras chooses the container layout and the action bar style.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.MomentNewMessageFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 通知消息
 *
 */
public class MomentNewMessageActivity extends AbsFragmentContainerActivity {

    private Role roleType;

    public MomentNewMessageActivity() {
        roleType = Role.NONE;
    }

    /**
     * Returns the container layout: the dialog layout for teachers, the student layout otherwise.
     * With no extras, roleType stays NONE and this throws.
     */
    @Override
    protected int applyTransparentStatusBar() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roleType = (Role) bundle.getSerializable("xt_intent_role_type");
        }
        if (roleType == Role.NONE) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        return roleType == Role.TEACHER ? R.layout.xt_activity_fragment_container_dialog
                : R.layout.xt_activity_fragment_container_student;
    }

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        replaceFragment(new MomentNewMessageFragment(), getIntent().getExtras());
    }

    /**
     * Uses the roleType read in applyTransparentStatusBar. Teachers get the tablet dialog style or
     * the default style, students the student style, and then the title is set.
     */
    @Override
    protected void setupActionBar(XtActionBar actionBar) {

        switch (roleType) {
            case TEACHER:
                if (DeviceUtils.isTablet(this)) {
                    ActionBarUtils.applyTabletDialogStyle(getXtActionBar());
                } else {
                    ActionBarUtils.applyDefaultStyle(getXtActionBar());
                }
                break;
            case STUDENT:
                ActionBarUtils.applyStudentStyle(actionBar);
                break;
            default:
                break;
        }
        actionBar.setTitle(R.string.xt_moment_new_message);
    }

    @Override
    protected String getPageName() {
        return null;
    }

}
