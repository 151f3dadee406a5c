/*
 * Hooks view setup into setContentView: after the layout is inflated, the title bar is hidden, the
 * view with id xtactionbar is looked up, then findViews and setupViews run in that order, so setup
 * code can use the views that findViews found. Activity results are also passed on to the
 * ShareUtils instance for this activity.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;

import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public abstract class BaseActivity extends com.neusoft.neuchild.activity.BaseActivity {

    private XtActionBar actionBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.getShare(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        setTitleBarShown(false);
        applyTransparentStatusBar();
        setupViews();
    }


    private void applyTransparentStatusBar() {
        // Null when the layout has no view with this id; getXtActionBar then returns null.
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        findViews();
    }

    protected abstract void findViews();

    protected abstract void setupViews();

    public XtActionBar getXtActionBar() {
        return actionBar;
    }

}
