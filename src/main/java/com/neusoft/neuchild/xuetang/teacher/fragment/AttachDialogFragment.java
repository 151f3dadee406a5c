/*
 * Bottom dialog with two choices, each of which opens SelectCompositionActivity for a result on
 * behalf of the target fragment. The recording choice adds the xt_intent_is_record flag and uses
 * request code 8210, and the composition choice sends no extras and uses 8209. The result
 * therefore reaches the target fragment's onActivityResult, which tells the two apart by code. A
 * click sound plays first, and every click ends by dismissing the dialog.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.SelectCompositionActivity;

public class AttachDialogFragment extends BottomDialogFragment {

    private TextView recordingText;
    private TextView compositionText;

    public static AttachDialogFragment newInstance() {
        return new AttachDialogFragment();
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_attach, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        recordingText = (TextView) contentView.findViewById(R.id.xtdialogattachRecording);
        compositionText = (TextView) contentView.findViewById(R.id.xtdialogattachComposition);
    }

    @Override
    protected void setupListeners(View contentView) {
        recordingText.setOnClickListener(this);
        compositionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.playClickSound(view.getContext());
        switch (view.getId()) {
            case R.id.xtdialogattachRecording:
                Intent selectIntent = new Intent(getActivity(), SelectCompositionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("xt_intent_is_record", true);
                selectIntent.putExtras(bundle);
                // Without a target fragment nothing is launched, but the dialog is still dismissed
                // below.
                if (getTargetFragment() != null) {
                    getTargetFragment().startActivityForResult(selectIntent, 8210);
                }
                break;
            case R.id.xtdialogattachComposition:
                selectIntent = new Intent(getActivity(), SelectCompositionActivity.class);
                if (getTargetFragment() != null) {
                    getTargetFragment().startActivityForResult(selectIntent, 8209);
                }
                break;
        }
        dismiss();
    }
}
