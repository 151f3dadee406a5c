/*
 * A bottom confirmation dialog with a message and two buttons. showDialog stores the message,
 * labels and listener before showing. setupListeners then applies them to the views that initViews
 * found. A click hides the keyboard, tells the listener, and dismisses the dialog.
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

public class ConfirmDialog extends BottomDialogFragment {

	public interface ConfirmListener {

		/* after the user clicks confirm button */
		public void onConfirm();

		/* after the user clicks cancel button */
		public void onCancel();
	}

	private String message;
	private String[] buttonTexts;
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;
	private ConfirmListener listener;

	/**
	 * Use this instead of show() alone; otherwise the message is null when setupListeners runs.
	 */
	public void showDialog(FragmentManager fm, String tag, String message, String[] buttonTexts,
			ConfirmListener listener) {
		this.listener = listener;
		this.message = message;
		this.buttonTexts = buttonTexts;
		super.show(fm, tag);
	}

	/**
	 * Every click dismisses, whichever id it comes from; the listener is optional.
	 */
	@Override
	public void onClick(View view) {
		DeviceUtils.hideKeyboard(view.getContext());
		switch (view.getId()) {
		case R.id.xtalertdialogBtn1:
			if (listener != null)
				listener.onConfirm();
			break;
		case R.id.xtalertdialogBtn2:
			if (listener != null)
				listener.onCancel();
			break;
		}
		dismiss();
	}

	@Override
	protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xt_dialog_confirmation, container, false);
	}

	@Override
	protected void initViews(View view) {
		messageView = (TextView) view.findViewById(R.id.xtdialogconfirmationTxtView);
		confirmButton = (Button) view.findViewById(R.id.xtalertdialogBtn1);
		cancelButton = (Button) view.findViewById(R.id.xtalertdialogBtn2);
	}

	@Override
	protected void setupListeners(View view) {
		messageView.setText(message);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// buttonTexts needs at least two entries, index 0 for confirm and 1 for cancel; with null,
		// the layout's own labels stay.
		if (buttonTexts != null) {
			confirmButton.setText(buttonTexts[0]);
			cancelButton.setText(buttonTexts[1]);
		}
	}

}
