/*
 * Hosts one of two selection fragments, for recordings or for compositions, chosen by an intent
 * extra. It adds a confirm button to the bar that calls that fragment's submit. selectRecords is
 * set in setupFragment and read in setupActionBar and in the click handler, so setupFragment must
 * run before the bar is built.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.SelectCompositionFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.SelectRecordFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * The student picks own recordings (extra "xt_intent_is_record") or compositions, to attach to a
 * homework or, with "xt_intent_is_for_moment", one composition to post in the class circle. The
 * bar's confirm hands the choice back through the fragment, which sets the result.
 */
public class SelectCompositionActivity extends AbsStudentFragmentContainerDialogActivity {

    private boolean selectRecords;
    private SelectRecordFragment recordFragment;
    private SelectCompositionFragment compositionFragment;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        // A missing extra means compositions.
        selectRecords = getIntent().getBooleanExtra("xt_intent_is_record", false);
        if (selectRecords) {
            recordFragment = new SelectRecordFragment();
            // Only the chosen fragment is created, and it is handed all of the intent's extras
            // through replaceFragment, the moment flag included.
            replaceFragment(recordFragment, getIntent().getExtras());
        } else {
            compositionFragment = new SelectCompositionFragment();
            replaceFragment(compositionFragment, getIntent().getExtras());
        }
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Tablets get their own student bar style.
        if (DeviceUtils.isTablet(this)) {
            ActionBarUtils.applyTabletStudentStyle(actionBar);
        } else {
            ActionBarUtils.applyStudentStyle(actionBar);
        }
        actionBar.setTitle(selectRecords ? R.string.xt_select_record : R.string.xt_select_composition);
        TextView confirmText = actionBar.addRightButton(R.string.xt_comfirmation);
        // A colour state list, so the text colour follows the button's state, such as enabled.
        confirmText.setTextColor(getResources().getColorStateList(R.color.xt_selector_actionbar_right_text));
        // Enabled by the fragment once something is chosen.
        confirmText.setEnabled(false);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                // Calls submit on the same fragment that setupFragment created; the other field
                // stays null.
                if (selectRecords) {
                    recordFragment.submit();
                } else {
                    compositionFragment.submit();
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
