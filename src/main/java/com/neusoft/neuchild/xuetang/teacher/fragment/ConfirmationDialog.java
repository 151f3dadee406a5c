/*
 * Bottom dialog that shows a message with cancel and confirm buttons and reports the choice to a
 * ConfirmationListener. It is opened through showConfirmation, which stores the message and the
 * listener that setupListeners and onClick read later.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

public class ConfirmationDialog extends BottomDialogFragment {

	private String message;
	private Button cancelButton;
	private Button confirmButton;
	private ConfirmationListener listener;
	private TextView messageView;

	public ConfirmationDialog() {
	}

	public void showConfirmation(FragmentManager fragmentManager, String tag, String message, ConfirmationListener listener) {
		this.message = message;
		this.listener = listener;
		super.show(fragmentManager, tag);
	}

	@Override
	public void onClick(View view) {
		DeviceUtils.playClickSound(view.getContext());
		// Any click dismisses the dialog; the listener is told only if one was given and the click
		// came from one of the two buttons.
		if (listener != null) {
			switch (view.getId()) {
				case R.id.xtalertdialogBtn1:
					listener.onCancel();
					break;

				case R.id.xtalertdialogBtn2:
					listener.onConfirm();
					break;

				default:
					break;
			}
		}
		dismiss();
	}

	@Override
	protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xt_dialog_confirmation, container, false);
	}

	@Override
	protected void initViews(View root) {
		messageView = (TextView) root.findViewById(R.id.xtdialogconfirmationTxtView);
		cancelButton = (Button) root.findViewById(R.id.xtalertdialogBtn1);
		confirmButton = (Button) root.findViewById(R.id.xtalertdialogBtn2);
	}

	@Override
	protected void setupListeners(View root) {
		// The message is applied here, so showConfirmation must have set it before the views are
		// built.
		messageView.setText(message);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public interface ConfirmationListener {
		void onConfirm();
		void onCancel();
	}
}
