/*
 * Base for dialog fragments that show a title-less dialog in the XtBottomDialogFragment style. It
 * splits view creation into three subclass steps that run in a fixed order.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.xuetang.teacher.R;

public abstract class BottomDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.XtBottomDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Subclasses rely on this order: initViews must look up views in the inflated root before
        // setupListeners uses them.
        View root = createDialogView(inflater, container, savedInstanceState);
        initViews(root);
        setupListeners(root);
        return root;
    }

    protected abstract View createDialogView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews(View root);

    protected abstract void setupListeners(View root);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
