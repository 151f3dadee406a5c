/*
 * A card that previews a composition, showing its title, text and first image or a deleted notice.
 * When clicked, it opens BrowseCompositionActivity with the composition and the comment user's
 * details. setData stores the composition and draws it through refresh. setCommentUser must be
 * called before a click, since openComposition starts the activity only when the identity and id
 * are at least 1 and a student name is set.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.Logger;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.BrowseCompositionActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;

public class MomentCompositionView extends RelativeLayout implements View.OnClickListener {

	private LinearLayout backgroundLayout;
	private TextView titleView;
	private TextView contentView;
	private ImageView imageView;

	private CompositionInfo composition;
 
	/** 评论人身份 */
	private int commentUserIdentity;

	/** 评论人Id */
	private int commentUserId;

	/** 学生姓名 */
	private String studentName;

	private Context context;

	public MomentCompositionView(Context context) {
		super(context);
		this.context = context;

	}

	public MomentCompositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();

	}

	public MomentCompositionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflates the layout into this view and looks up its parts; refresh and setBackground
		// rely on these references.
		LayoutInflater.from(getContext()).inflate(R.layout.xt_moment_composition_view, this, true);
		titleView = (TextView) findViewById(R.id.tv_moment_composition_title);
		contentView = (TextView) findViewById(R.id.tv_moment_composition);
		imageView = (ImageView) findViewById(R.id.tv_moment_composition_image);
		backgroundLayout = (LinearLayout) findViewById(R.id.ll_moment_composition_bg);
	}

	/**
	 * 设置作文信息
	 * 
	 * @param composition
	 */
	public void setData(CompositionInfo composition) {
		this.composition = composition;
		refresh();
		invalidate();
	}

	public void refresh() {
		// A null composition leaves the current contents unchanged.
		if (composition != null) {
			// 判断作文有没有被删除
			if (composition.getTitle() != null && !DeviceUtils.isBlank(composition.getTitle())) {
				// Resets the bold that the deleted branch turns on, since the same view may be
				// rebound to a live composition.
				titleView.getPaint().setFakeBoldText(false);
				titleView.setText(composition.getTitle());
			} else {
				// A blank or missing title is treated as deleted. The card shows a bold notice,
				// empty content and a placeholder image, and the author and picture steps are
				// skipped.
				titleView.setText("该内容已被作者删除!");
				TextPaint tp = titleView.getPaint();
				contentView.setText("");
				tp.setFakeBoldText(true);// 设置加粗
				imageView.setImageResource(R.drawable.xt_img_composition_is_nothingless);
				return;
			}
			// 判断有没有内容
			if (composition.getAuthor() != null && !DeviceUtils.isBlank(composition.getAuthor())) {
				// The author field supplies the text shown in the content view.
				contentView.setText(composition.getAuthor());
			} else {
				contentView.setText("");
			}
			// 判断有没有图片
			if (composition.getKeywords() != null && !composition.getKeywords().isEmpty()
					&& composition.getKeywords().size() > 0) {
				// Shows the first URL and overwrites the content text with the picture count, so 3
				// URLs show "3张照片" in place of the author text.
				ImageLoader.getInstance().displayImage(composition.getKeywords().get(0), imageView,
						ImageLoader.ImageType.SQUARE);
				contentView.setText(composition.getKeywords().size() + "张照片");
			} else {
				imageView.setImageResource(R.drawable.xt_img_share_composition);
			}
		}
	}

	/**
	 * 设置评论人信息
	 * 
	 * @param studentName
	 *            学生姓名
	 * @param commentUserId
	 *            评论人的Id
	 * @param commentUserIdentity
	 *            评论人的身份
	 */
	public void setCommentUser(String studentName, int commentUserId, int commentUserIdentity) {
		this.studentName = studentName;
		this.commentUserId = commentUserId;
		this.commentUserIdentity = commentUserIdentity;
	}

	private void openComposition() {
		// 标题为空的时候，不做任何处理
		if (composition.getTitle() == null || composition.getTitle().length() <= 0) {
			return;
		}
		Intent intent = new Intent(getContext(), BrowseCompositionActivity.class);
		intent.putExtra("xt_intent_title", composition.getTitle());// title
		intent.putExtra("xt_composition_id", composition.getCompositionId());
		intent.putExtra("xt_intent_type", composition.getCover());

		// The comment user's fields default to 0 and null, so without a prior setCommentUser call
		// this branch fails and only an error is logged.
		if (commentUserIdentity >= 1 && commentUserId >= 1 && studentName != null) {
			intent.putExtra("xt_intent_comment_user_identity", commentUserIdentity);
			intent.putExtra("xt_intent_comment_user_id", commentUserId);
			intent.putExtra("xt_intent_student_name", studentName);
			if (composition.getKeywords() != null && !composition.getKeywords().isEmpty()
					&& composition.getKeywords().size() > 0) {
				// The picture URLs travel inside a Bundle that is itself stored under the same
				// key.
				Bundle pictureBundle = new Bundle();
				pictureBundle.putStringArrayList("xt_intent_picture_url", composition.getKeywords());
				intent.putExtra("xt_intent_picture_url", pictureBundle);// 照片的Url
			}
			if (composition.getAuthor() != null && !DeviceUtils.isBlank(composition.getAuthor())) {
				intent.putExtra("xt_intent_text", composition.getAuthor());// 内容
			}
			context.startActivity(intent);
		} else {
			Logger.e("MomentMainView", "必须调用setCommentUserAndAuthor()方法，且不能传空！！");
		}
	}

	@Override
	public void onClick(View v) {
		openComposition();
	}

	/**
	 * 设置背景
	 * 
	 * @param role
	 *            说说来源角色
	 */
	public void setBackground(Role role) {
		// The role must be non-null; a student gets the student shape, and every other role gets
		// the teacher color.
		if (role.equals(Role.STUDENT)) {
			backgroundLayout.setBackgroundResource(R.drawable.xt_shape_composition_student_bg);
		} else {
			backgroundLayout.setBackgroundResource(R.color.xt_moment_teacher_comment_bg);
		}
	}

}
