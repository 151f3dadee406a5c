/*
 * Bottom dialog with three actions: take a photo, pick an image, or save the image at imageUrl.
 * Take and pick pass the target fragment to ImagePicker when one is set, and the activity
 * otherwise. The save row shows only if setImageUrl was given a non-empty value before the view
 * was created, since its visibility is decided once in setupListeners. A click on any of these
 * buttons dismisses the dialog.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.StorageConfig;

/**
 * 选择相册拍照或保存照片的对话框
 */
public class SelectPhotoDialog extends BottomDialogFragment {

    private TextView takeButton;
    private TextView selectButton;
    private TextView saveButton;

    private String imageUrl;

    /**
     * No arguments are set; the image URL comes only from setImageUrl.
     */
    public static SelectPhotoDialog newInstance() {
        SelectPhotoDialog dialog = new SelectPhotoDialog();
        return dialog;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_select_photo, container, false);
    }

    @Override
    protected void initViews(View root) {
        takeButton = (TextView) root.findViewById(R.id.xtdialogselectphotoTake);
        selectButton = (TextView) root.findViewById(R.id.xtdialogselectphotoSelect);
        saveButton = (TextView) root.findViewById(R.id.xtdialogselectphotoSave);
    }

    @Override
    protected void setupListeners(View root) {
        takeButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.playClickSound(v.getContext());
        switch (v.getId()) {
            case R.id.xtdialogselectphotoTake:
                if (getTargetFragment() != null) {
                    ImagePicker.capturePhoto(getTargetFragment());
                } else {
                    ImagePicker.capturePhoto(getActivity());
                }
                break;
            case R.id.xtdialogselectphotoSelect:
                if (getTargetFragment() != null) {
                    ImagePicker.pickImage(getTargetFragment());
                } else {
                    ImagePicker.pickImage(getActivity());
                }
                break;
            case R.id.xtdialogselectphotoSave:
                // 将缓存的图片拷贝至保存路径
                try {
                    String cachePath = ImageLoader.getInstance().getCachePath(imageUrl);
                    // Keeps the last path segment. For "/cache/abc", lastIndexOf finds the final
                    // slash, substring yields "/abc", and the next line drops the slash, giving
                    // neuChildXT_abc.jpg under CAPTURE_DIR.
                    String picName = cachePath.substring(cachePath.lastIndexOf("/"));
                    picName = picName.substring(1);
                    FileUtils.copyFile(cachePath, StorageConfig.CAPTURE_DIR + "neuChildXT_" + picName + ".jpg");
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), R.string.xt_save_success);
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), R.string.xt_save_failure);
                    }
                }
                break;
        }
        // Runs after every click, including a failed save.
        dismiss();
    }
}
