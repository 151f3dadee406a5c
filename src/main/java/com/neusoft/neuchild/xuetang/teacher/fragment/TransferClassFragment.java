/*
 * Moves a student, identified by a phone number typed twice, from the class saved in UserInfoStore
 * to the class passed in the arguments. onCreate reads the target class and a last-class flag.
 * setupViews wires both fields, plus either the tablet action-bar button or the phone sureText, to
 * this fragment, and onTextChanged enables those buttons only for plausible numbers. A click then
 * compares the two entries: a mismatch shows the tip dialog, and a match sends the transfer
 * request. On success, the request either opens the discovery screen or broadcasts the class
 * change and leaves this page.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.Map;

/** 
 * @Description: 转班
 */
public class TransferClassFragment extends SplitFragment implements TextWatcher, View.OnClickListener {
    /**
     * The hosting Activity, stored in onCreate; transferClass later casts it to Activity in order
     * to finish it.
     */
    private Context context;
    private XtActionBar actionBar;
    private ImageButton confirmButton;//完成按钮
    private EditText phoneNumberEdit;//输入手机号
    private EditText phoneNumberAgainEdit;//再次输入手机号
    private TextView sureText;//完成按钮
    private TextView classInfoText;//班级内容
    private Course classInfo;//班级内容
    private Dialog tipDialog;//提示框
    private UserInfoStore userData;// 保存用户选择班级数据的类

    /**
     * Read from the xt_teacher_is_last_class argument; on success it chooses the discovery-screen
     * path over the broadcast-and-close path.
     */
    private Boolean isLastClass = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Requires arguments holding a Course under xt_intent_class_info; setupViews and
        // transferClass read it without a null check.
        classInfo = (Course) getArguments().getSerializable("xt_intent_class_info");
        isLastClass = getArguments().getBoolean("xt_teacher_is_last_class");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View topView = inflater.inflate(R.layout.xt_fragment_teacher_transfer_class, container, false);
        if(DeviceUtils.isTablet(context)){
            topView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return topView;
    }

    @Override
    protected void bindViews(View topView) {
        phoneNumberEdit = (EditText) topView.findViewById(R.id.ev_phone_number);
        phoneNumberAgainEdit = (EditText) topView.findViewById(R.id.ev_phone_number_again);
        classInfoText = (TextView) topView.findViewById(R.id.tv_class_info);
        sureText = (TextView) topView.findViewById(R.id.tv_sure);
    }

    @Override
    protected void setupViews(View topView) {
    	// Tablets confirm through an image button added to the action bar, which starts disabled;
    	// phones use the in-layout sureText instead, so only one of the two is shown.
    	if(DeviceUtils.isTablet(context)){
    		actionBar = getActionBar();
    		actionBar.setTitle(R.string.xt_transfer_class);
    		confirmButton = actionBar.addRightImageButton(R.drawable.xt_btn_confirm_selector, true);
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
            }
            sureText.setVisibility(View.GONE);
    	}else{
    		sureText.setVisibility(View.VISIBLE);
    	}
    	
        createTipDialog();
        userData = new UserInfoStore(context);
        classInfoText.setText(context.getString(R.string.xt_class_with_num, classInfo.getClassId(), classInfo.getCourseNo(), classInfo.getNote()));
        phoneNumberEdit.setFocusable(false);
        phoneNumberEdit.setFocusableInTouchMode(true);
        phoneNumberAgainEdit.setFocusable(false);
        phoneNumberAgainEdit.setFocusableInTouchMode(true);

        // Both fields share this watcher, so an edit to either one re-checks the pair in
        // onTextChanged.
        phoneNumberEdit.addTextChangedListener(this);
        phoneNumberAgainEdit.addTextChangedListener(this);
        sureText.setOnClickListener(this);
    	if(DeviceUtils.isTablet(context)){
    		if (confirmButton != null) {
                confirmButton.setOnClickListener(this);
            }
    	}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the action-bar button added in setupViews so it does not stay on the bar once this
        // view is gone.
        if(DeviceUtils.isTablet(context)){
        	if(confirmButton !=null){
        		confirmButton.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * Both confirm buttons run the same check: the trimmed entries must match exactly before the
     * request is sent. R.id.btn_sure is the tip dialog's button, registered in createTipDialog,
     * and it only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
            case R.id.xttopbarExtraImageButton:
                if (phoneNumberAgainEdit.getText().toString().trim().equals(phoneNumberEdit.getText().toString().trim())) {
                    transferClass();
                } else {
                    tipDialog.show();
                }
                break;
            case R.id.btn_sure:
                tipDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 创建提示对话框
     */
    private void createTipDialog() {
        // Built once in setupViews and reused on each mismatch: the cancel button is hidden,
        // leaving one green confirm button whose clicks come back to onClick.
        tipDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        tipDialog.setContentView(R.layout.dialog_reload);
        tipDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button sure = (Button) tipDialog.findViewById(R.id.btn_sure);
        sure.setOnClickListener(this);
        TextView textView = (TextView) tipDialog.findViewById(R.id.tv_content);
        textView.setText(R.string.xt_transfer_class_phone_num_not_same);
        sure.setBackgroundResource(R.drawable.btn_green);
        sure.setText(R.string.xt_confirm);
    }

    /**
     * 转班操作请求
     */
    private void transferClass() {
        // The current class id is parsed from the stored book info's author field by
        // StringUtils.toInt, and the target is the passed class's term id. The phone number comes
        // from the second field, which onClick has already found equal to the first.
        int fromClassId = StringUtils.toInt(userData.loadBookInfo().getAuthor());//之前班级ID
        int toClassId = classInfo.getTermId();//最新的班级ID
        String phoneNum = phoneNumberAgainEdit.getText().toString().trim();
        Map<String, String> params = RequestParams.getInstance().mobileUserClassParams(phoneNum, fromClassId, toClassId);
        RequestSender requestSender = new RequestSender(getActivity(), this);

        // On success, a last class sends the user to DiscoveryActivity with xt_teacher_is_register
        // set. Otherwise, a local broadcast tells listeners the class info changed; a tablet then
        // swaps in ClassSettingFragment2 and a phone finishes the hosting activity.
        requestSender.sendRequest(1, ApiUrls.transferClassUrl, params, Model.class, new ResponseCallback2<Model>(getLoadingView()) {
            @Override
            public void onSuccess(Model data) {
                super.onSuccess(data);
                if (isLastClass) {
                    Intent intent = new Intent(TransferClassFragment.this.context, DiscoveryActivity.class);
                    intent.putExtra("xt_teacher_is_register", true);
                    TransferClassFragment.this.startActivity(intent);
                } else {
                    Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
                    LocalBroadcastManager.getInstance(TransferClassFragment.this.context).sendBroadcast(intent);

                    if (DeviceUtils.isTablet(TransferClassFragment.this.context)) {
                        TransferClassFragment.this.getCallback().replaceFragment(ClassSettingFragment2.class.getName(), null);
                    } else {
                        ((Activity) TransferClassFragment.this.context).finish();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables confirm only when both trimmed entries are at least 11 characters long and start
        // with 1: a 1 followed by ten digits passes, while a 10-character entry or one starting
        // with 2 disables it. Equality is not checked here; onClick does that.
        String text1 = phoneNumberEdit.getText().toString().trim();
        String text2 = phoneNumberAgainEdit.getText().toString().trim();
        if (text1.length() >= 11 && text2.length() >= 11 && text1.substring(0, 1).equals("1") && text2.substring(0, 1).equals("1")) {
        	if(DeviceUtils.isTablet(context)){
        		if (confirmButton != null) {
        			confirmButton.setEnabled(true);
        		}
        	}
            sureText.setEnabled(true);
            sureText.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_clickable_bg);
        } else {
        	if(DeviceUtils.isTablet(context)){
        		if (confirmButton != null) {
        			confirmButton.setEnabled(false);
        		}
        	}
            sureText.setEnabled(false);
            sureText.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_unclickable_bg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

	@Override
	public String getTitle() {
		return null;
	}
}
