/*
 * Hosts AssignHomeworkFragment in the dialog container, with the launch extras as its arguments.
 * It adds an action bar button that submits the fragment's form.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.AssignHomeworkFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class AssignHomeworkActivity extends AbsFragmentContainerDialogActivity {
    private ImageButton confirmButton;
    private AssignHomeworkFragment homeworkFragment;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        homeworkFragment = new AssignHomeworkFragment();
        replaceFragment(homeworkFragment, getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        confirmButton = actionBar.addRightImageButton(R.drawable.xt_selector_btn_assign, true);
        // homeworkFragment is already set when this listener is created, because onCreate calls
        // setupFragment before setupActionBar. The keyboard is hidden before confirmSubmit runs.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(v.getContext());
                homeworkFragment.confirmSubmit();
            }
        });
        // Tablets get the dialog style and other devices the default style. The title is set after
        // styling.
        if (DeviceUtils.isTablet(this))
            ActionBarUtils.applyTabletDialogStyle(actionBar);
        else ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_assign_message);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
