/*
 * Shows a bottom dialog with an upload percentage and an optional cancel button. The owner sets
 * the listener and cancelability before the dialog is built, because setupListeners and
 * onActivityCreated each read the flag once; progress then arrives through setProgress.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;

public class UploadingDialogFragment extends BottomDialogFragment {

	private TextView progressText;
	private Button cancelButton;
	
	private UploadCancelListener listener;
	
	private boolean cancelable=true;
	
	public void setListener(UploadCancelListener listener){
		this.listener=listener;
	}
	
	public void setUploadCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	@Override
	public void onClick(View v) {
		DeviceUtils.playClickSound(v.getContext());
		switch (v.getId()) {
		case R.id.xtdialoguploadingCancelBtn:
			// Without a listener the click does nothing and the dialog stays open; with one,
			// onCancel runs before dismiss.
			if(listener!=null){
				listener.onCancel();
				dismiss();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected View createDialogView(LayoutInflater layoutInflater,
			ViewGroup parent, Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.xt_dialog_uploading, parent, false);
	}

	@Override
	protected void initViews(View parent) {
		progressText=(TextView) parent.findViewById(R.id.xtdialoguploadingProgressTxtView);
		cancelButton=(Button) parent.findViewById(R.id.xtdialoguploadingCancelBtn);
	}

	@Override
	protected void setupListeners(View parent) {
		if(!cancelable){
			cancelButton.setVisibility(View.GONE);
		}else{
			cancelButton.setOnClickListener(this);
		}
		progressText.setText(getResources().getString(R.string.xt_uploading_with_percentage, "0%"));
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// A non-cancelable upload also ignores the back key, and touches outside never close the
		// dialog.
		getDialog().setCancelable(cancelable);
		getDialog().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Valid only once initViews has set progressText; for example, 42 becomes "42%" inside the
	 * xt_uploading_with_percentage string.
	 */
	public void setProgress(int progress) {
		progressText.setText(getResources().getString(R.string.xt_uploading_with_percentage, progress + "%"));
	}

	public interface UploadCancelListener{
		public void onCancel();
	}
}
