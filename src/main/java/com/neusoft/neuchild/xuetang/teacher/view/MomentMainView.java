/*
 * Shows the main content of a moment in one of three layouts chosen by the detail's sequence: text
 * only, text with photos, or a composition card. setData toggles the visibility of the remark
 * text, photo grid, single image and composition view so only the parts of that layout show.
 * Tapping the single image opens PhotoViewActivity with the photo list. Clicks on the composition
 * card go to the card itself, which needs setCommentUser first.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.PhotoViewActivity;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoSquareView;

import java.util.ArrayList;

public class MomentMainView extends LinearLayout {

	private MomentCompositionView compositionView;
	private PhotoSquareView photoSquareView;
	private TextView textRemarks;// 作为说说的主题,展示的内容
	private ImageView singleImage;// 单张图片

	/** 说说的备注 */
	private String remarks;

	/** 说说图片的链接 */
	private ArrayList<String> photoUrls;

	public MomentMainView(Context context) {
		super(context);
	}

	public MomentMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MomentMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.xt_moment_main_view, this, true);
		textRemarks = (TextView) findViewById(R.id.tv_remarks);
		compositionView = (MomentCompositionView) findViewById(R.id.mcv_composition);
		// The composition card handles its own clicks, so a tap runs its openComposition.
		compositionView.setOnClickListener(compositionView);
		photoSquareView = (PhotoSquareView) findViewById(R.id.pgv_image);
		singleImage = (ImageView) findViewById(R.id.img_single);
		singleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the viewer on the first photo; photoUrls is set only by the photo layout
				// in setData, the only case that makes this image visible.
				Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
				intent.putStringArrayListExtra("xt_intent_photo_list", photoUrls);// 照片的Url,因为是arrayList所以使用这个方法.
				intent.putExtra("xt_intent_photo_list_focus", 0);// item的位置
				v.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * 给主面板传值，同时隐藏其他面板。
	 * 
	 * @param detail
	 *            说说的数据
	 */
	public void setData(TaskDetail detail) {

		// Sequence 1 shows only the remarks, 2 shows photos with remarks when present, and 3 shows
		// only the composition card; other values leave every child as it was.
		switch (detail.getSequence()) {
		case 1:

			textRemarks.setVisibility(View.VISIBLE);
			photoSquareView.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			compositionView.setVisibility(View.GONE);
			remarks = detail.getSummary();
			textRemarks.setText(remarks);
			break;
		case 2:
			remarks = detail.getSummary();
			// Remarks are shown only when non-null and at least one char long.
			if (remarks != null && remarks.length() >= 1) {
				textRemarks.setVisibility(View.VISIBLE);
			} else {
				textRemarks.setVisibility(View.GONE);
			}
			textRemarks.setText(remarks);
			compositionView.setVisibility(View.GONE);
			// getTags must return a non-null ArrayList for this cast and the size check to
			// succeed.
			photoUrls = (ArrayList<String>) detail.getTags();
			// 判断是单张还是多张
			if (photoUrls.size() == 1) {
				photoSquareView.setVisibility(View.GONE);
				singleImage.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(photoUrls.get(0), singleImage, ImageLoader.ImageType.SQUARE);
			} else {
				photoSquareView.setVisibility(View.VISIBLE);
				photoSquareView.setData(photoUrls);
				singleImage.setVisibility(View.GONE);
			}
			break;
		case 3:
			photoSquareView.setVisibility(View.GONE);
			textRemarks.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			compositionView.setVisibility(View.VISIBLE);
			CompositionInfo info = detail.getComposition();
			compositionView.setData(info);
			break;
		default:
			break;
		}
	}

	public MomentCompositionView getMomentCompositionView() {
		return compositionView;
	}

	public PhotoSquareView getPhotoSquareView() {
		return photoSquareView;
	}

	/**
	 * 设置作文评论需要的评论人信息，转交给{@link MomentCompositionView#setCommentUser}
	 * 
	 * @param studentName
	 *            学生的姓名
	 * @param commentUserId
	 *            评论人的Id
	 * @param commentUserIdentity
	 *            评论人的身份
	 * */
	public void setCommentUser(String studentName, int commentUserId, int commentUserIdentity) {
		// Only forwards to the card, so call it before the card can be tapped.
		this.compositionView.setCommentUser(studentName, commentUserId, commentUserIdentity);
	}

}
