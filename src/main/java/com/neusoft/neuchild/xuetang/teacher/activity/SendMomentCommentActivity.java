/*
 * Hosts the comment fragment for a class-circle moment. applyTransparentStatusBar reads the role
 * from the extras and picks the container layout. setupFragment hands all extras to the fragment.
 * setupActionBar builds the teacher's or the student's send button from the role read earlier.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.CommentMomentFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * Writes a comment on a class-circle moment. The extras (role, moment id, its place in the list)
 * are the fragment's arguments; the fragment sends the comment and returns RESULT_OK. A teacher
 * sends with the bar's image button, a student with its text button.
 */
public class SendMomentCommentActivity extends AbsFragmentContainerActivity {

    /**
     * Starts as NONE so a launch without extras is caught by the check in
     * applyTransparentStatusBar. It is set only there, so setupActionBar sees the real role only
     * if that method has already run.
     */
    private Role roleType = Role.NONE;

    @Override
    protected int applyTransparentStatusBar() {
        // Without extras roleType stays NONE and the check below throws, so the screen never opens
        // without a role.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            roleType = (Role) extras.getSerializable("xt_intent_role_type");
        }
        if (roleType == Role.NONE) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        // TEACHER gets the teacher dialog container; every other role gets the student one.
        return roleType == Role.TEACHER ? R.layout.xt_activity_fragment_container_dialog
                : R.layout.xt_activity_fragment_container_student_dialog;
    }

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        replaceFragment(new CommentMomentFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Teachers get the tablet dialog or default style and an image send button. Anyone else
        // gets the student styles and a text "send" button, whose colour follows the pressed and
        // disabled states of its selector.
        if (roleType == Role.TEACHER) {
            if (DeviceUtils.isTablet(this)) {
                ActionBarUtils.applyTabletDialogStyle(actionBar);
            } else {
                ActionBarUtils.applyDefaultStyle(actionBar);
            }
            actionBar.addRightImageButton(R.drawable.xt_selector_btn_assign, true);
        } else {
            if (DeviceUtils.isTablet(this)) {
                ActionBarUtils.applyTabletStudentStyle(actionBar);
            } else {
                ActionBarUtils.applyStudentStyle(actionBar);
            }
            actionBar.addRightButton(R.string.xt_send)
                    .setTextColor(getResources().getColorStateList(R.color.xt_selector_actionbar_right_text));
        }
        actionBar.setTitle(R.string.xt_comment);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
