/*
 * Shows the settings for one class: its label, a registration switch, and entries to change,
 * transfer or dissolve the class. The switch state starts as open, is replaced in setupViews by
 * the cached "isOpenRegist" value if present, and is then refreshed from the server in each
 * onResume. A tap that would close registration first opens a confirm dialog, while a tap that
 * would open it sends the change at once; either way the local flag flips and is cached only after
 * the server reports success. The class comes from the "xt_intent_class_info" argument or from
 * setClassInfo, and one of them must be set before onResume reads its label and id.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherAddClassActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherTransferClassActivity;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.Identity;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.Map;

public class ClassSettingFragment extends SplitFragment {
	/**
	 * Fragment arguments captured in setupViews; onResume gives their class info priority over a
	 * value passed to setClassInfo.
	 */
	private Bundle args;
	private Course classInfo;
	private LinearLayout llChangeClassNum, llTransferClass;
	private TeacherRequest classPresenter;

	private ClassSettingClickListener clickListener;
	/**
	 * Decides where a successful dissolve leads: true opens DiscoveryActivity with the register
	 * flag, and false notifies the ClassLogoffListener.
	 */
	private boolean isLastClass;
	private TextView tvLogoffClass;
	private ClassLogoffListener listener;
	private BookInfo userInfo;
	private UserInfoStore userDataManager;
	private TextView tvClassNum;
	private Dialog reloadDialog;
	private ImageView imgRegisterSetting;
	/**
	 * Local view of the registration switch; it picks the on or off icon and decides whether a tap
	 * needs confirmation.
	 */
	private boolean isRegisterOpen = true;
	private CacheManager prefs ;

	public void setLastClass(Boolean lastClass) {
		this.isLastClass = lastClass;
	}

	public Boolean isLastClass() {
		return isLastClass;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.xt_fragment_teacher_class_setting_main, container, false);
		if (DeviceUtils.isTablet(getActivity())) {
			view.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		return view;
	}

	@Override
	public void bindViews(View view) {
		classPresenter = new TeacherRequest(getActivity(), this);

		userDataManager = new UserInfoStore(getActivity());
		userInfo = userDataManager.loadBookInfo();
		tvLogoffClass = (TextView) view.findViewById(R.id.ll_logoff_class);
		llChangeClassNum = (LinearLayout) view.findViewById(R.id.ll_change_class_num);
		llTransferClass = (LinearLayout) view.findViewById(R.id.ll_transfer_class);
		imgRegisterSetting = (ImageView) view.findViewById(R.id.img_register_setting);
		tvClassNum = (TextView) view.findViewById(R.id.tv_classnum);
	}

	@Override
	public void onResume() {
		// Each resume re-reads the argument, so a class set through setClassInfo is overwritten
		// whenever the arguments carry one.
		if (args != null && args.getSerializable("xt_intent_class_info") != null) {
			classInfo = (Course) args.getSerializable("xt_intent_class_info");
		}
		tvClassNum.setText(this.classInfo.getLabel());
		requestRegisterStatus(); //刷新注册开关状态
		super.onResume();
	}

	@Override
	public void setupViews(View view) {
		prefs = CacheManager.getInstance(getActivity());
		args = getArguments();
		if(prefs.get("isOpenRegist")!=null){
			isRegisterOpen = (Boolean) prefs.get("isOpenRegist");
		}
		if (isRegisterOpen) {
			imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
		} else {
			imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
		}

		// The listener must exist before showReloadDialog runs, because the dialog buttons are
		// wired to this same instance.
		clickListener = new ClassSettingClickListener();
		tvLogoffClass.setOnClickListener(clickListener);
		llChangeClassNum.setOnClickListener(clickListener);
		imgRegisterSetting.setOnClickListener(clickListener);
		llTransferClass.setOnClickListener(clickListener);
		showReloadDialog();
	}

	/**
	 * Builds the close-registration confirmation once and keeps it in reloadDialog; its confirm
	 * button calls toggleRegister and its cancel button only dismisses it.
	 */
	private void showReloadDialog() {
		/*加载 对话框*/
		reloadDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		reloadDialog.setContentView(R.layout.dialog_reload);
		Button sureButton = (Button) reloadDialog.findViewById(R.id.btn_sure);
		Button cancelButton = (Button) reloadDialog.findViewById(R.id.btn_cancel);
		TextView contentView = (TextView) reloadDialog.findViewById(R.id.tv_content);

		sureButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		contentView.setText(R.string.xt_close_regist_note);
		sureButton.setBackgroundResource(R.drawable.btn_green);
		cancelButton.setBackgroundResource(R.drawable.btn_red);
		sureButton.setText(R.string.xt_confirm);
		cancelButton.setText(R.string.xt_cancle);
	}

	class ClassSettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure: //确定关闭注册开关
				DeviceUtils.playClickSound(getActivity());
				toggleRegister();
				reloadDialog.dismiss();
				break;
			case R.id.btn_cancel: //取消关闭注册开关
				DeviceUtils.playClickSound(getActivity());
				reloadDialog.dismiss();
				break;
			case R.id.img_register_setting: //注册开关
				DeviceUtils.playClickSound(getActivity());
				if (isRegisterOpen) {
					/*关闭注册开关确认对话框*/
					reloadDialog.show();
				} else {
					toggleRegister();
				}
				break;
			case R.id.ll_change_class_num: /*更换班级*/
				DeviceUtils.playClickSound(getActivity());
				jumpAddClass(1);
				break;
			// The bundle carries the class and whether it is the last one; a tablet shows
			// TransferClassFragment with it, and a phone sends it as extras to
			// TeacherTransferClassActivity.
			case R.id.ll_transfer_class: /*转移班级*/
				/*  平板与手机在使用此模块逻辑有区别*/
				DeviceUtils.playClickSound(getActivity());
				Intent intent = new Intent(getActivity(), TeacherTransferClassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("xt_intent_class_info", classInfo);
				bundle.putBoolean("xt_teacher_is_last_class", isLastClass());
				intent.putExtras(bundle);
				if (DeviceUtils.isTablet(getActivity())) {
					getCallback().showFragment(TransferClassFragment.class.getName(), bundle);
				} else {
					startActivity(intent);
				}
				break;
			case R.id.ll_logoff_class: /*注销班级*/
				DeviceUtils.playClickSound(getActivity());
				DialogUtils.showConfirmDialog(getActivity(), "确定要注销该班级吗?\n注销后所有学生将自动退出班级！", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The class id is sent as a string built from getTermId; only result code
						// 0 shows the success toast and moves on, and any other code does nothing
						// visible.
						classPresenter.dismissClass(userInfo.getAuthor(), 
								"" + classInfo.getTermId(), new ApiCallback.RequestCallback() {

							@Override
							public void onResult(int resultcode, String message) {
								if (resultcode == 0) {
									ToastUtils.show(getActivity(), "成功注销" + classInfo.getLabel(), Toast.LENGTH_SHORT);
									/*如果只有此班级, 回到注册页面*/
									if (isLastClass) {
										Intent intent = new Intent(getActivity(), DiscoveryActivity.class);
										intent.putExtra("xt_teacher_is_register", true);
										startActivity(intent);
									} else if (listener != null) {
										listener.onClassLogoff(classInfo.getTermId());
									}
								}

							}
						});
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the add-class screen with the given intent code and current class; the settings row
	 * passes 1. A tablet gets the bundle as fragment arguments, and a phone gets the code as an
	 * extra plus the whole bundle stored under "xt_intent_class_info".
	 */
	public void jumpAddClass(int addClassIntent) {
		Bundle bundle = new Bundle();
		bundle.putInt("xt_intent_add_class_intent", addClassIntent);
		bundle.putSerializable("xt_intent_class_info", classInfo);
		/*平板点击添加班级 */
		if (DeviceUtils.isTablet(getActivity())) {
			getCallback().showFragment(
					AddClassFragment.class.getName(), bundle);
		} else {
			Intent i = new Intent(getActivity(), TeacherAddClassActivity.class);
			i.putExtra("xt_intent_add_class_intent", addClassIntent);
			i.putExtra("xt_intent_class_info", bundle);
			i.putExtra("fragment_name", AddClassFragment.class.getName());
			startActivity(i);
		}
	}

	@Override
	public void onDestroy() {
		classPresenter.cancel();
		super.onDestroy();
	}

	public void setLogoffListener(ClassLogoffListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host to react when a class that is not the teacher's last one is
	 * dissolved; it receives that class's term id.
	 */
	public interface ClassLogoffListener {
		public void onClassLogoff(int classId);
	}

	public void setClassInfo(Course classInfo) {
		this.classInfo = classInfo;
		if (tvClassNum != null) {
			tvClassNum.setText(this.classInfo.getLabel());
		}

	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * 请求班级注册状态 
	 */
	private void requestRegisterStatus() {
		// The server's sequence value decides the switch state: 0 means open and any other value
		// means closed. This result updates the icon but is not written to the cache.
		Map<String, String> map = RequestParams.getInstance().classIdParams(classInfo.getTermId());
		new RequestSender(getActivity(), this).sendRequest(1,
				ApiUrls.registStatusUrl, map, Identity.class,
				new ResponseCallback2<Identity>(getLoadingView()) {

					@Override
					public void onSuccess(Identity status) {
						super.onSuccess(status);
						if (status.getSequence() != 0) {
							isRegisterOpen = false;
						} else {
							isRegisterOpen = true;
						}
						if (isRegisterOpen) {
							/*注册已打开*/
							imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
						} else {
							/*注册已关闭*/
							imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
						}
					}
				}.setShowLoading(false));
	}

	/**
	 * Sends 1 while the switch is open and 0 while it is closed, so the value always reflects the
	 * state before the tap. The flag flips only in onSuccess, so a failed request leaves both the
	 * icon and the cache unchanged.
	 */
	private void toggleRegister() {
		Map<String, String> map = RequestParams.getInstance().classStatusParams(classInfo.getTermId(), 
				isRegisterOpen ? 1 : 0);
		new RequestSender(getActivity(), this).sendRequest(1,
				ApiUrls.changeRegistStatusUrl, map, Model.class,
				new ResponseCallback2<Model>(getLoadingView()) {

					@Override
					public void onSuccess(Model result) {
						super.onSuccess(result);
						isRegisterOpen = !isRegisterOpen;
						/*缓存注册状态*/
						prefs.put("isOpenRegist", Boolean.valueOf(isRegisterOpen));
						if (isRegisterOpen) {
							imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
						} else {
							imgRegisterSetting.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
						}
					}
				}.setShowLoading(false));
	}
}
