/*
 * Lets the user write a titled composition, keeps a draft in a cache while typing, and publishes
 * it as a text upload. setupViews loads the lesson detail, wires the listeners, caps the title
 * length and refills the fields from whatever draft restoreDraft finds. Every edit in either field
 * goes through ContentWatcher to applyTransparentStatusBar, which writes both fields to the cache
 * under "composition" and "Title". Publishing checks both fields, builds a form map and submits
 * it. Only a completed upload clears the cache, so a failed or cancelled one keeps the draft for
 * the next visit.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;

import java.util.HashMap;
import java.util.Map;

public class EditCompositionActivity extends BaseActivity implements View.OnClickListener {

	private UserInfoStore userRepository;
	private LessonDetail userInfo;

	private TextView backButton;
	private EditText contentEdit;
	private ImageView backButton1;
	private TextView titleView;
	private TextView publishView;
	private EditText titleEdit;
	private String savedTitle;
	private String savedContent;
	
	
	private CacheManager draftStore;

	
	/**
	 * Codes returned by restoreDraft telling which fields the cached draft had; 0 means neither.
	 */
	private final int TITLE_ONLY = 2;
	private final int CONTENT_ONLY = 3;
	private final int BOTH = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarShown(false);
		setContentView(R.layout.activity_edit_composition);
	}

	@Override
	protected void findViews() {
		backButton1 = (ImageView) findViewById(R.id.xttopbarBackImageButton);
		titleView = (TextView) findViewById(R.id.xttopbarTitleTextView);
		publishView = (TextView) findViewById(R.id.xttopbarExtraTextView);
		backButton = (TextView) findViewById(R.id.tv_back);
		contentEdit = (EditText) findViewById(R.id.et_editcomposition);
		titleEdit = (EditText) findViewById(R.id.et_compositionTitle);
	}

	@Override
	protected void setupViews() {
		if (DeviceUtils.isTablet(this)) {
			setFullScreen(false);
		}
		
		// The draft store must exist before the fields are refilled below, because setText fires
		// the text watchers, which write to it.
		draftStore = CacheManager.getInstance(this);
		
		userRepository = new UserInfoStore(getApplicationContext());

		userInfo = userRepository.loadLessonDetail();
		
		backButton1.setVisibility(View.GONE);
		titleView.setText(R.string.xt_edit);
		publishView.setText(R.string.xt_publish);

		backButton.setOnClickListener(this);
		publishView.setOnClickListener(this);

		contentEdit.addTextChangedListener(new ContentWatcher());
		// Title input passes through LengthLimitFilter with 11. The filter is set before any draft
		// title is restored, so restored titles pass through it too.
		titleEdit.setFilters(new InputFilter[] { new LengthLimitFilter(11, getApplicationContext()) });
		titleEdit.addTextChangedListener(new ContentWatcher());
		/*
		 * 增加下划线
		 */
		contentEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
		// Runs after the watchers are attached, so setting the text below writes both fields back
		// to the cache. For example, restoring content alone also stores an empty title.
		int draft = restoreDraft();
		
		switch (draft) {
		case TITLE_ONLY:
			titleEdit.setText(savedTitle);
			break;
		case CONTENT_ONLY:
			contentEdit.setText(savedContent);
			break;
		// Falls through into default, which only breaks, so both fields are restored.
		case BOTH:
			contentEdit.setText(savedContent);
			titleEdit.setText(savedTitle);
		default:
			break;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			DeviceUtils.hideKeyboard(getApplicationContext());
			finish();
			break;
		case R.id.xttopbarExtraTextView:
			DeviceUtils.hideKeyboard(getApplicationContext());
			// Content is checked as typed, while the title is trimmed first. A title of only
			// spaces is therefore rejected, but a valid title is sent untrimmed.
			if (DeviceUtils.isEmpty(contentEdit.getText().toString())) {
				ToastUtils.show(getApplicationContext(), R.string.xt_have_not_added_the_text);
			} else if (DeviceUtils.isEmpty(StringUtils.trim(titleEdit.getText().toString()))) {
				ToastUtils.show(getApplicationContext(), R.string.xt_fill_in_composition_title);
			} else {
				// Form fields for the upload: the title is sent wrapped in 《 》, so 春天 becomes
				// 《春天》, and type is fixed to _word.
				Map<String, String> files = new HashMap<String, String>();
				files.put("student_id", "" + userInfo.getSubjectId());
				files.put("title", "《" + titleEdit.getText().toString() + "》");
				files.put("text", contentEdit.getText().toString());
				files.put("type", "_word");

				UploadHelper uploadHelper = new UploadHelper(this);
				uploadHelper.submitText(files, new UploadHelper.UploadListener() {

					@Override
					public void onIdAssigned(String subjectId) {

					}

					@Override
					public void onComplete(Object responseInfo) {
						// Success closes the screen, shows a toast and clears the draft store, so
						// the next visit starts with empty fields.
						finish();
						ToastUtils.show(getApplicationContext(), R.string.xt_publish_composition_success, Toast.LENGTH_SHORT);
						draftStore.clear();
					}

					@Override
					public void onStart() {
						Logger.log("testuser", "onStart");
					}

					@Override
					public void onProgress(long current, long total) {
						Logger.log("testuser", current + "/" + total);
					}

					// Failure and cancel only log and hide the loading dialog, so the cached draft
					// stays.
					@Override
					public void onFailure(int errorNo, String message) {
						Logger.log("testuser", "onFailure:" + message);
						DialogUtils.dismissLoading();
					}

					@Override
					public void onCancelled() {
						Logger.log("testuser", "onCancel");
						DialogUtils.dismissLoading();
					}
				});
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Watcher shared by both fields; only onTextChanged acts, saving the draft after every edit.
	 */
	class ContentWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			applyTransparentStatusBar();
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Saves both fields on every call, so the cache holds the latest text of each, including an
	 * empty string after a field is cleared.
	 */
	public void applyTransparentStatusBar() {
		if(contentEdit.getText().toString()!=null) {
			draftStore.put("composition", contentEdit.getText().toString());
		}
		
		if(titleEdit.getText().toString()!=null) {
			draftStore.put("Title", titleEdit.getText().toString());
		}
	}

	/**
	 * @return a value reflect the situation of restoring
	 */
	public int restoreDraft() {
		// Picks the code by which cached strings are non-empty. Content and title give BOTH,
		// content alone gives CONTENT_ONLY, title alone gives TITLE_ONLY, and neither gives 0.
		// Only the matching saved fields are filled, and setupViews sets just those.
		int result = 0;
		if(!DeviceUtils.isEmpty(draftStore.<String>get("composition")) && !DeviceUtils.isEmpty(draftStore.<String>get("Title"))) {
			result = BOTH;
			savedTitle = draftStore.<String>get("Title");
			savedContent = draftStore.<String>get("composition");
		} else if(!DeviceUtils.isEmpty(draftStore.<String>get("composition")) && DeviceUtils.isEmpty(draftStore.<String>get("Title"))) { 
			result = CONTENT_ONLY;
			savedContent = draftStore.<String>get("composition");
		} else if(DeviceUtils.isEmpty(draftStore.<String>get("composition")) && !DeviceUtils.isEmpty(draftStore.<String>get("Title"))) { 
			result = TITLE_ONLY;
			savedTitle = draftStore.<String>get("Title");
		}
		
		return result;
	}
}
