/*
 * Hosts one fragment in a layout chosen by an overridable hook, replacing whatever the container
 * held before. onCreate runs its steps in a fixed order: the layout, then the subclass's fragment,
 * then the subclass's action bar. Last, if the layout has a dimmed background view, clicks on it
 * are routed to DialogUtils.handleOutsideClick.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public abstract class AbsFragmentContainerActivity extends BaseActivity {
    private RelativeLayout containerLayout;

    /**
     * onCreate calls this before setContentView, so overrides may read the intent but must not
     * look up views.
     */
    protected int applyTransparentStatusBar() {
        return R.layout.xt_activity_fragment_container_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(applyTransparentStatusBar());

        setupFragment(savedInstanceState);
        setupActionBar(getXtActionBar());
        containerLayout = (RelativeLayout) findViewById(R.id.xtdialogAlphaBg);
        if (containerLayout != null)
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.handleOutsideClick(v);
                }
            });
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews() {

    }

    protected abstract void setupFragment(Bundle savedInstanceState);

    protected abstract void setupActionBar(XtActionBar actionBar);

    /**
     * The fragment is instantiated without arguments, so args reach it only through
     * replaceFragment.
     */
    protected void showFragmentByName(String name, Bundle args) {
        replaceFragment(Fragment.instantiate(this, name), args);
    }

    protected void replaceFragment(Fragment frag, Bundle args) {
        if (frag != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // A null bundle is replaced so the split flag can always be written. A bundle that is
            // passed in is changed in place.
            if (args == null)
                args = new Bundle();
            args.putBoolean("xt_intent_enable_split", false);
            frag.setArguments(args);
            // The replace is not added to the back stack, so pressing Back does not undo it.
            ft.replace(R.id.xtfragmentcontainerRLayout, frag);
            ft.commit();
        }
    }
}
