/*
 * Builds a photo composition from one starting picture plus pictures added by camera or album, and
 * publishes it with a title through UploadHelper. setupViews restores an unsent title from
 * CacheManager, and a TextWatcher writes every edit of the title back there. On a successful
 * publish the cache is cleared and the screen closes. While uploading, a progress dialog shows
 * overall progress across the photos, and its cancel callback deletes the upload task by the id
 * that uploadComposition returned.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.net.NetworkCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.UploadingDialogFragment;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoCompositionActivity extends BaseActivity {

  private ImageView backButton;
  private EditText titleEdit;
  private TextView backText;
  private TextView publishText;
  private TextView titleText;
  private PhotoGridView photoGrid;
  private LessonDetail currentUser;
  private ArrayList<String> photoPaths;
  private UserInfoStore accountManager;
  private CacheManager preferenceCache;
  private ActionClickListener clickListener;
  private UploadHelper compositionService;
  private Dialog pickerDialog;
  /**
   * Id of the running upload task; -1 means none, and it is set back to -1 after a successful
   * cancel.
   */
  private int publishTaskId = -1;
  private UploadingDialogFragment progressDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleBarShown(false);
    progressDialog = new UploadingDialogFragment();
    // Cancelling deletes the task on the server and shows a loading indicator until the result
    // arrives, with a toast for success or failure.
    progressDialog.setListener(new UploadingDialogFragment.UploadCancelListener() {
      @Override
      public void onCancel() {
        DialogUtils.showLoading(PhotoCompositionActivity.this);
        compositionService.deleteUpload(publishTaskId, new NetworkCallback.NetCallback() {
          @Override
          public void onResult(int status, String result) {
            if (status == 0) {
              publishTaskId = -1;
              ToastUtils.show(PhotoCompositionActivity.this, "取消成功");
            } else {
              ToastUtils.show(PhotoCompositionActivity.this, "取消失败");
            }
            DialogUtils.dismissLoading();
          }
        });
      }
    });
    setContentView(R.layout.activity_photo_composition);
  }

  @Override
  protected void findViews() {
    titleText = (TextView) findViewById(R.id.xttopbarTitleTextView);
    publishText = (TextView) findViewById(R.id.xttopbarExtraTextView);
    photoGrid = (PhotoGridView) findViewById(R.id.gv_composition_photo);
    backText = (TextView) findViewById(R.id.tv_back);
    backButton = (ImageView) findViewById(R.id.xttopbarBackImageButton);
  }

  @Override
  protected void setupViews() {
    preferenceCache = CacheManager.getInstance(getApplicationContext());
    clickListener = new ActionClickListener();
    accountManager = new UserInfoStore(getApplicationContext());
    titleEdit = (EditText) findViewById(R.id.et_compositionTitle);
    // Limits the title input through LengthLimitFilter with a limit of 11.
    titleEdit.setFilters(new InputFilter[]{new LengthLimitFilter(11,getApplicationContext())});
    currentUser = accountManager.loadLessonDetail();
    photoPaths = new ArrayList<String>();
    Intent intent = getIntent();
    String path = intent.getStringExtra("xt_intent_pic_path");
    // The list starts with the picture passed in the intent, and the grid may hold up to 4 photos.
    photoPaths.add(path);

    publishText.setText(R.string.xt_publish);
    publishText.setOnClickListener(clickListener);
    titleText.setText(R.string.xt_edit);
    backText.setOnClickListener(clickListener);
    photoGrid.setMaxCount(4);
    photoGrid.setData(photoPaths);
    backButton.setVisibility(View.GONE);

    // 从preferenceCache中读取之前未发表的标题：
    try {
      // Restores a title left unpublished earlier; any runtime error while reading the cache is
      // only logged.
      if (preferenceCache.get("title") != null)
        titleEdit.setText(preferenceCache.<String>get("title"));
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    compositionService = new UploadHelper(getApplicationContext());
    // Added after the restore, so the restored text is not written back to the cache.
    titleEdit.addTextChangedListener(new TitleTextWatcher());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    String path = null;
    switch (requestCode) {
      // Result from ImagePicker.pickImage: the chosen picture's path is read from the returned
      // data.
      case 8193:
        path = ImagePicker.getPathFromUri(this, data);
        if (path != null) {
          photoGrid.addPhoto(path);
        }
        break;
      // Result from ImagePicker.capturePhoto: the path comes from the capture result; a null path
      // adds nothing.
      case 8194:
        path = ImagePicker.onCaptureResult(this, resultCode);
        if (path != null) {
          photoGrid.addPhoto(path);
        }
        break;
    }
  }

  // 返回、发表及选图按钮的点击事件
  class ActionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_back:
          DeviceUtils.hideKeyboard(getApplicationContext());
          finish();
          break;
        case R.id.xttopbarExtraTextView:
          DeviceUtils.hideKeyboard(getApplicationContext());
          // Publishing needs at least one photo and a title that is not blank after trimming;
          // otherwise a toast explains what is missing.
          if (photoPaths.isEmpty()) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.xt_have_not_added_the_text), Toast.LENGTH_SHORT);
          } else if (DeviceUtils.isBlank(StringUtils.trim(titleEdit.getText().toString()))) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.xt_fill_in_composition_title), Toast.LENGTH_SHORT);
          } else {
            publishComposition();
          }
          break;
        case R.id.tv_takePhoto:
          DeviceUtils.hideKeyboard(getApplicationContext());
          pickerDialog.dismiss();
          ImagePicker.capturePhoto(PhotoCompositionActivity.this);
          break;
        case R.id.tv_fromPhotoalbum:
          DeviceUtils.hideKeyboard(getApplicationContext());
          pickerDialog.dismiss();
          ImagePicker.pickImage(PhotoCompositionActivity.this);
          break;
        default:
          break;
      }
    }
  }

  private void publishComposition() {
    // The title is wrapped in 《 and 》, with DeviceUtils.formatTitle applied after the opening mark
    // and before the closing one.
    String title = "《" + titleEdit.getText().toString();
    title = DeviceUtils.formatTitle(title);

    CompositionInfo compositionInfo = new CompositionInfo();
    // -1 marks this as a new composition; the photo paths are passed through setKeywords.
    compositionInfo.setCompositionId(-1);
    compositionInfo.setTitle(title + "》");
    compositionInfo.setKeywords(photoPaths);

    publishTaskId = compositionService.uploadComposition(currentUser.getSubjectId(), compositionInfo, new UploadHelper.UploadListener() {

      // Number of uploads that have reported progress equal to their total.
      private int completedCount = 0;
      /** Each picture's upload starts, but the dialog is shown once per composition. */
      private boolean dialogShown = false;

      @Override
      public void onIdAssigned(String uuid) {

      }

      @Override
      public void onComplete(Object result) {
        progressDialog.dismiss();
        ToastUtils.show(PhotoCompositionActivity.this, getResources().getString(R.string.xt_publish_composition_success));
        // Clears the cached title so the next composition starts empty.
        preferenceCache.clear();
        finish();
      }

      @Override
      public void onStart() {
        if (!dialogShown) {
          dialogShown = true;
          progressDialog.show(getFragmentManager(), "");
        }
      }

      @Override
      public void onProgress(long progress, long total) {
        // Progress is ignored unless the dialog is attached, for example before onStart has shown
        // it.
        if (!progressDialog.isAdded())
          return;
        if (photoPaths == null || photoPaths.size() == 0) {
          progressDialog.setProgress((int)((Float.valueOf(progress)/total)*100));
        } else {
          // Progress is split into photos+1 equal shares: the current item's fraction fills one
          // share, added on top of the shares already completed. With 3 photos and completedCount
          // 1, half of the current item gives 12.5 + 25 = 37.5, shown as 37.
          float itemP = Float.valueOf(progress)/total*100/(photoPaths.size() + 1);
          progressDialog.setProgress((int)(itemP + Float.valueOf(completedCount*100)/(photoPaths.size() + 1)));
          // An item counts as finished when progress reaches total, so the next item starts from
          // the following share.
          if (progress == total) {
            completedCount++;
          }
        }
      }

      @Override
      public void onFailure(int result, String message) {
        ToastUtils.show(PhotoCompositionActivity.this, message);
        if (progressDialog.isAdded()) {
          progressDialog.dismiss();
        }
      }

      @Override
      public void onCancelled() {
        if (progressDialog.isAdded()) {
          progressDialog.dismiss();
        }
      }
    });
  }

  @Override
  protected String getPageName() {
    return null;
  }

  // 监听标题文本变化，将标题内容缓存到preferenceCache中
  class TitleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Every change is cached at once, so a title typed but not published is restored on the next
      // visit.
      preferenceCache.put("title", s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }

}
