/*
 * Lists a user's compositions and lets the viewer add or delete them. setupViews reads the intent,
 * then initData loads the stored account and starts the first list request, whose callback
 * attaches CompositionAdapter. onResume requests the list again and rebuilds the check states.
 * checkedStates runs parallel to compositions by position, and selectedPositions records which
 * rows are checked. The hamburger button enters edit mode, where row taps toggle checks and the
 * delete button sends one request per selected row; the add button opens a bottom dialog whose
 * options lead to the editor, the camera or the gallery.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompositionActivity extends BaseActivity {

	private ListView compositionList; // 作文列表
	private List<CompositionInfo> compositions; // 作文对象列表
	/**
	 * One entry per composition at the same index; getView and toggleSelection read it by
	 * position, so it must be refilled whenever compositions changes size.
	 */
	private List<Boolean> checkedStates; // 管理图标状态
	/**
	 * Holds positions, not ids, of checked rows in the order they were checked; ids are looked up
	 * from compositions when deletion is confirmed.
	 */
	private List<Integer> selectedPositions; // 选择的作文图标位置记录
	private CompositionAdapter adapter;
	private XtActionBar actionBar3;
	private TextView topCancelView; // 取消按钮（顶部栏）
	private ImageButton hamburgerButton;
	private Button editButton; // 添加作文图标
	private Button deleteButton; // 删除操作按钮
	private ClickHandler clickHandler;
	private Intent intent;
	private TeacherRequest compositionRequest;
	private TextView editView; // 编辑文本框
	private TextView takePhotoView; // 拍照文本框
	private TextView albumView; // 从照片库选择文本框
	private TextView cancelView; // 取消文本框
	private Dialog popupDialog; // 编辑作文的弹出框

	private Boolean editMode = false; // 是否处于编辑模式
	private String picturePath; // 图片的路径

	private LessonDetail studentInfo;
	private BookInfo currentTeacher;
	private LessonDetail currentStudent;
	private UserInfoStore accountManager;

	/**
	 * Modes for loadCompositions and updateViewsAfterLoad: modeOne for the first load, modeTwo for
	 * the reload after deletion.
	 */
	private final int modeOne = 0;
	private final int modeTwo = 1;
	/**
	 * Counts successful delete callbacks starting from 1; deleteComposition reloads the list once
	 * it equals the number of selected rows.
	 */
	private int deleteIndex;
	/**
	 * Set only when the intent's role is TEACHER; decides whether BookInfo or LessonDetail is
	 * loaded and which comment identity is sent when browsing.
	 */
	private boolean isTeacher = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composition);
		setFullScreen(false);
	}

	@Override
	protected void findViews() {
		clickHandler = new ClickHandler();
		actionBar3 = (XtActionBar) findViewById(R.id.topbar);
		editButton = (Button) findViewById(R.id.editcomposition);
		compositionList = (ListView) findViewById(R.id.lv_composition);
		topCancelView = actionBar3.addRightButton(R.string.xt_cancle);
		hamburgerButton = actionBar3.addRightImageButton(R.drawable.xt_img_hamburger);
		deleteButton = (Button) findViewById(R.id.btn_delete_ok);
		ActionBarUtils.applyDefaultStyle(actionBar3);

	}

	@Override
	protected void setupViews() {
		// When present, this student's list is requested instead of the logged-in student's.
		studentInfo = (LessonDetail) getIntent().getSerializableExtra("xt_intent_student_info");

		Role roleType = (Role) getIntent().getSerializableExtra("xt_intent_role_type");
		if (roleType == Role.TEACHER) {
			isTeacher = true;
		}

		// With a studentInfo extra the add and hamburger buttons are hidden, so edit mode and
		// adding cannot be reached.
		if(studentInfo != null) {
			editButton.setVisibility(View.GONE);
			hamburgerButton.setVisibility(View.GONE);
		}

		editButton.setOnClickListener(clickHandler);
		String actionbarTitle = getIntent().getStringExtra("xt_intent_title");
		// A title extra overrides the default composition title.
		actionBar3.setTitle(actionbarTitle == null ? getResources().getString(R.string.xt_composition) : actionbarTitle);

		checkedStates = new ArrayList<Boolean>();
		adapter = new CompositionAdapter();

		initData();

		selectedPositions = new ArrayList<Integer>();
		topCancelView.setOnClickListener(clickHandler);
		topCancelView.setVisibility(View.GONE);
		deleteButton.setOnClickListener(clickHandler);
		hamburgerButton.setOnClickListener(clickHandler);


		compositionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(view, position);
			}

		});
	}

	/**
	 * 初始化各种数据
	 */
	private void initData() {
		compositionRequest = new TeacherRequest(this, this);
		accountManager = new UserInfoStore(getApplicationContext());
		// Only one of currentStudent and currentTeacher is filled. Requests use studentInfo or
		// currentStudent, so a teacher without a studentInfo extra makes getSubjectId throw, and
		// that is handled below.
		if (!isTeacher) {
			currentStudent = accountManager.loadLessonDetail();
		} else {
			currentTeacher = accountManager.loadBookInfo();
		}
		compositions = new ArrayList<CompositionInfo>();

		// The loading dialog is dismissed when the first load's callback runs, or at once if the
		// request throws. Exceptions are dropped.
		try {
			DialogUtils.showLoading(this);
			loadCompositions(modeOne);
		} catch (Exception e) {
			DialogUtils.dismissLoading();
		}
	}

	@Override
	protected void onResume() {
		try {
			// onResume also runs right after creation, so the list is requested twice on start.
			// Each success rebuilds one unchecked state per composition. Any exception, such as a
			// null user, is dropped so that super.onResume still runs.
			LessonDetail user = (studentInfo != null) ? studentInfo : currentStudent;
			int userId = user.getSubjectId();
			compositionRequest.requestCompositionList(compositions, userId, new ApiCallback.RequestCallback() {

				@Override
				public void onResult(int type, String description) {
					if (type == 0) { // 请求返回正常
						refreshSelection();
					}
				}
			});
		} catch (Exception e) {
		}

		super.onResume();
	}

	/**
	 * 编辑弹出窗口
	 */
	private void showPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.xt_composition_popupwindow, null);
		popupDialog = new Dialog(this, R.style.dialog);
		Window win = popupDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		WindowManager manager = getWindowManager();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		Display display = manager.getDefaultDisplay();
		// The dialog sits at the bottom at 35% of the display height and full width; on a
		// 1920-pixel-high display that is (int)(1920 * 0.35) = 672 pixels.
		params.height = (int) (display.getHeight() * 0.35);
		params.width = display.getWidth();

		popupDialog.setContentView(contentView, params);

		editView = (TextView) contentView.findViewById(R.id.tv_edit);
		editView.setOnClickListener(clickHandler);

		takePhotoView = (TextView) contentView.findViewById(R.id.tv_takePhoto);
		takePhotoView.setOnClickListener(clickHandler);

		albumView = (TextView) contentView.findViewById(R.id.tv_fromPhotoalbum);
		albumView.setOnClickListener(clickHandler);

		cancelView = (TextView) contentView.findViewById(R.id.cancleButton);
		cancelView.setOnClickListener(clickHandler);

		// Tapping outside or pressing back closes it. The option handlers dismiss it and null the
		// field, and the add button builds a new one each time.
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setCancelable(true);
		popupDialog.show();

	}

	/**
	 * 重置作文CheckBox状态
	 */
	private void resetCheckedStates() {
		// Appends rather than replaces, so callers clear the list first; otherwise it would grow
		// past the number of compositions and positions would no longer line up.
		for (int i = 0; i < compositions.size(); i++)
			checkedStates.add(false);
	}

	/**
	 * Row views cached on the row with setTag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private TextView yearView;
		private TextView titleView;
		private TextView monthView;
		private ImageView checkView;
	}

	class CompositionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return compositions.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the CompositionInfo; click handling reads
			// compositions directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xt_mycomposition_list_item, null);
				holder.titleView =
						(TextView) convertView
								.findViewById(R.id.composition_name);
				holder.monthView =
						(TextView) convertView
								.findViewById(R.id.composition_month);
				holder.yearView =
						(TextView) convertView
								.findViewById(R.id.composition_year);
				holder.checkView = (ImageView) convertView.findViewById(R.id.img_delete_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// In edit mode every visible row shows its check image; outside edit mode the image is
			// hidden.
			if (editMode) {

				holder.checkView.setVisibility(View.VISIBLE);
				// Each row's image is set here from its check state.
				if (!checkedStates.get(position)) {
					holder.checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
				} else {
					holder.checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
				}
			} else {
				holder.checkView.setVisibility(View.GONE);
			}

			String dateInfo = compositions.get(position).getDescription();

			// date[0] is the year, date[1] the month and date[2] the day; month and day are joined
			// with their localized labels.
			String[] date = splitDate(dateInfo);

			holder.titleView.setText(compositions.get(position).getTitle());
			holder.monthView.setText(date[1] + getResources().getString(R.string.xt_month) + date[2] + getResources()
					.getString(R.string.xt_day));
			holder.yearView.setText(date[0]);

			return convertView;
		}
	}

	/**
	 * 更新作文CheckBox状态
	 */
	public synchronized void refreshSelection() {
		// Clears every check, refills one false per current composition and redraws the list.
		checkedStates.clear();
		resetCheckedStates();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 8193 and 8194 are handled; results from the browse screen (3) and the
		// editor (4) fall to default and are ignored.
		switch (requestCode) {
			case 8193:
				if (data != null) {
					// The path is resolved from the returned data, and the photo editor opens only
					// when a path results.
					picturePath = ImagePicker.getPathFromUri(this, data);
					if (picturePath != null)
						openPhotoEditor();
				}
				break;
			case 8194:
				// For this code the path comes from resultCode alone; data is not read.
				picturePath = ImagePicker.onCaptureResult(this, resultCode);
				if (picturePath != null)
					openPhotoEditor();
				break;
			default:
				break;
		}

	}

	/**
	 * 分割日期信息
	 * 
	 * @param date 需分割的日期
	 * @return 分割过后的日期
	 */
	private String[] splitDate(String date) {
		// Takes the first 10 characters and splits them on '-', so a description shaped
		// yyyy-MM-dd... yields three parts. A description shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		return date.substring(0, 10).split("-");
	}

	/**
	 * 进入照片编辑界面
	 */
	private void openPhotoEditor() {
		intent = new Intent(CompositionActivity.this, PhotoCompositionActivity.class);
		intent.putExtra("xt_intent_pic_path", picturePath);

		startActivity(intent);
	}

	/**
	 * 加载作文列表
	 * 
	 * @param mode 0：首次加载并设置适配器；其他：删除后刷新列表并退出编辑模式
	 */
	private void loadCompositions(final int mode) {
		// The callback dismisses the loading dialog only for modeOne, since initData is the only
		// place here that shows it.
		LessonDetail user = (studentInfo != null) ? studentInfo : currentStudent;
		int userId = user.getSubjectId();
		compositionRequest.requestCompositionList(compositions, userId, new ApiCallback.RequestCallback() {

			@Override
			public void onResult(int state, String info) {
				if (mode == modeOne) {
					DialogUtils.dismissLoading();
				}
				if (state == 0) { // 请求返回正常
					updateViewsAfterLoad(mode);
					// Runs after updateViewsAfterLoad, so in modeTwo the states cleared there are
					// refilled for the new list. A failed first request leaves the list without an
					// adapter.
					resetCheckedStates();
				}
			}
		});
	}

	/**
	 * 更新条目视图
	 * 
	 * @param mode 0：设置适配器；其他：刷新列表并退出编辑模式
	 */
	private void updateViewsAfterLoad(final int mode) {
		if (mode == modeOne) {
			compositionList.setAdapter(adapter);
		} else {
			// Leaves edit mode as the cancel button does, except that the caller refills the check
			// states after this returns.
			adapter.notifyDataSetChanged();
			checkedStates.clear();

			editMode = false;
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			hamburgerButton.setVisibility(View.VISIBLE);
			topCancelView.setVisibility(View.GONE);

		}
	}

	/**
	 * 点击每一篇作文的处理方法
	 * 
	 * @param view 被点击的条目对象
	 * @param position 点击的条目在列表中的位置
	 */
	private void onItemClicked(View view, int position) {
		DeviceUtils.playClickSound(getApplicationContext());
		// Every tap is logged with the composition's title, whether it toggles a check or opens
		// the composition.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("作文题目", compositions.get(position).getTitle());
		AnalyticsUtils.onEventWithParams(getApplicationContext(), "作文模块", "文章点击", map);
		if (editMode) {
			toggleSelection(view, position);
		} else {
			openBrowseComposition(position);
		}

	}

	/**
	 * 处理条目被点击事件（编辑状态）
	 * 
	 * @param view 被点击的条目对象
	 * @param position 被点击的视图在列表中的位置
	 */
	private void toggleSelection(View view, int position) {
		ImageView checkView = (ImageView) view.findViewById(R.id.img_delete_check);
		if (!checkedStates.get(position)) { // 如果未被选中，那么选中
			checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
			checkedStates.set(position, true);
			selectedPositions.add(position);
			adapter.notifyDataSetChanged();
		} else { // 如果被选中，那么反选
			// Removes this position from selectedPositions; the Integer is unboxed for the
			// comparison.
			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i) == position) {
					selectedPositions.remove(i);
				}
			}
			checkView.setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
			checkedStates.set(position, false);
			adapter.notifyDataSetChanged();
		}
		// 处理删除按钮是否可以按下
		for (int i = 0; i < checkedStates.size(); i++) {
			deleteButton.setEnabled(false);
			if (checkedStates.get(i)) {
				deleteButton.setEnabled(true);
				break;
			}
		}

	}

	/**
	 * 点击每一篇作文后打开浏览作文窗口
	 * 
	 * @param position 点击的条目位置
	 */
	private void openBrowseComposition(int position) {
		Intent intent = new Intent(CompositionActivity.this, BrowseCompositionActivity.class);
		intent.putExtra("xt_composition_id", compositions.get(position).getCompositionId());
		intent.putExtra("xt_intent_title", compositions.get(position).getTitle());
		intent.putExtra("xt_intent_text", compositions.get(position).getAuthor());

		// Teachers send their BookInfo author parsed as an int, and others send their own subject
		// id. The identity is 1 for teachers and 2 otherwise. Non-teachers use currentStudent here
		// even when studentInfo is set.
		intent.putExtra("xt_intent_comment_user_id", isTeacher ? StringUtils.toInt(currentTeacher.getAuthor()) : currentStudent.getSubjectId());
		LessonDetail user = (studentInfo != null) ? studentInfo : currentStudent;
		intent.putExtra("xt_intent_student_name", user.getImageUrl());
		intent.putExtra("xt_intent_comment_user_identity", isTeacher ? 1 : 2);

		intent.putExtra("xt_intent_type", compositions.get(position).getCover());


		// The picture URL list is wrapped in a Bundle stored under the same key as the list inside
		// it.
		Bundle bundleImgPath = new Bundle();
		bundleImgPath.putStringArrayList("xt_intent_picture_url", compositions.get(position).getKeywords());
		intent.putExtra("xt_intent_picture_url", bundleImgPath);
		// Request code 3 has no case in onActivityResult; the list is refreshed by onResume when
		// this screen comes back.
		startActivityForResult(intent, 3);
	}

	/**
	 * 删除作文
	 * 
	 * @param compositionId 需删除作文的id号
	 */
	private void deleteComposition(int compositionId) {
		// Each success callback counts toward the batch. With three selected rows the callbacks
		// move deleteIndex 1→2 and 2→3, and the third sees 3 == size and reloads in modeTwo. A
		// callback with a non-zero state is not counted, and then the reload and the clearing of
		// selectedPositions do not happen.
		compositionRequest.deleteComposition(compositionId, new ApiCallback.RequestCallback() {

			@Override
			public void onResult(int state, String info) {
				if (state == 0) {
					if (deleteIndex != selectedPositions.size()) {
						deleteIndex++;
					} else {
						loadCompositions(modeTwo);
						selectedPositions.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.editcomposition: // 添加作文
				{
					DeviceUtils.playClickSound(getApplicationContext());
					// The old reference is dropped; showPopupWindow builds a fresh dialog and
					// rebinds the option views to clickHandler.
					popupDialog = null;
					showPopupWindow();
				}
					break;

				case R.id.btn_delete_ok: // 删除作文
					DeviceUtils.playClickSound(getApplicationContext());
					DialogUtils.showConfirmDialog(CompositionActivity.this, getResources().getString(R.string.xt_sure_delete_composition), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DeviceUtils.playClickSound(getApplicationContext());
							// Reset to 1 before each batch. Ids are read from compositions now,
							// before any reload can shift positions.
							deleteIndex = 1;
							for (int i = 0; i < selectedPositions.size(); i++) { // 删除作文，需要是一次做一个删除请求
								int compositionId = compositions.get(selectedPositions.get(i)).getCompositionId();
								try {
									deleteComposition(compositionId);
								} catch (Exception e) {
								}
							}

						}
					});
					break;

				case R.id.xttopbarExtraImageButton: // 汉堡图标
				{
					DeviceUtils.playClickSound(getApplicationContext());
					// Delete stays disabled until toggleSelection finds a checked row, and the
					// redraw shows every row's check image.
					editMode = true;
					deleteButton.setEnabled(false);
					deleteButton.setVisibility(View.VISIBLE);
					topCancelView.setVisibility(View.VISIBLE);
					hamburgerButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
					break;

				case R.id.xttopbarExtraTextView: // 取消按钮图标
				{
					DeviceUtils.playClickSound(getApplicationContext());
					editMode = false;
					// Selections and check states are cleared together so that the two lists stay
					// in step.
					selectedPositions.clear();
					refreshSelection();
					hamburgerButton.setVisibility(View.VISIBLE);
					topCancelView.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
					break;

				case R.id.tv_edit: // 编辑作文
				{ DeviceUtils.playClickSound(getApplicationContext());

					// These options live in popupDialog's content view, so they are tapped while
					// showPopupWindow's dialog is set.
					popupDialog.dismiss();
					popupDialog = null;

					intent = new Intent(CompositionActivity.this, EditCompositionActivity.class);

					// Request code 4 also has no case in onActivityResult.
					startActivityForResult(intent, 4);
				}
					break;

				case R.id.tv_takePhoto: // 拍照
				{
					DeviceUtils.playClickSound(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					ImagePicker.capturePhoto(CompositionActivity.this);
				}
					break;

				case R.id.tv_fromPhotoalbum: // 从照片库中选取照片
				{
					DeviceUtils.playClickSound(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
					ImagePicker.pickImage(CompositionActivity.this);

				}
					break;

				case R.id.cancleButton: // 取消
				{
					DeviceUtils.playClickSound(getApplicationContext());
					popupDialog.dismiss();
					popupDialog = null;
				}
					break;

				default:
					break;
			}
		}

	}

	@Override
	protected String getPageName() {
		return "作文模块";
	}
}
