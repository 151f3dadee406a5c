/*
 * Teacher's own profile page. It shows the stored name and avatar and offers three rows (change
 * name, album, collection) plus a tappable avatar. On a tablet each row swaps the detail pane
 * through the split callback and highlights itself with the divider colour and a hidden arrow,
 * while the other rows go white with arrows. On a phone each row opens its own activity.
 * selectedTab keeps a repeat tap on the current row from reopening it and is reset on pause. Name
 * changes arrive as a local broadcast registered in onResume and unregistered in onPause, and on a
 * tablet the change-name pane is loaded 100 ms after setup.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.AvatarViewActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.CollectionMomentActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherChangeNameActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;

/**
 * "我"的Fragment
 */
public class TeacherMeFragment extends SplitFragment {
	private CircleImageView avatarView;
	private TextView nameText;
	private LinearLayout changeNameLayout;
	private LinearLayout albumLayout;
	private LinearLayout collectionLayout;
	/**
	 * Created in initData. Registered for "xt_action_teacher_changename" in onResume and
	 * unregistered in onPause, so it updates nameText only while the fragment is resumed.
	 */
	private NameChangeReceiver nameReceiver;
	private MeClickListener clickListener;
	private UserInfoStore teacherData;
	private BookInfo teacherInfo;
	// 3 表示未选中任何一项
	private int selectedTab = 3;

	private ImageView collectionArrow;
	private ImageView changeNameArrow;
	private ImageView albumArrow;
	/**
	 * Both colours are resolved once in bindViews; on a tablet dividerColor marks the selected row
	 * and whiteColor the others.
	 */
	private int dividerColor;
	private int whiteColor;
	private LocalBroadcastManager broadcastManager;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_teacher_me, container,
				false);
	}

	@Override
	public void bindViews(View view) {
		avatarView = (CircleImageView) view
				.findViewById(R.id.teachermeAvatarView);
		changeNameLayout = (LinearLayout) view
				.findViewById(R.id.ll_teacher_change_name);
		albumLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_album);
		collectionLayout = (LinearLayout) view
				.findViewById(R.id.ll_teacher_collection);
		nameText = (TextView) view.findViewById(R.id.tv_teacher_name);
		collectionArrow = (ImageView) view
				.findViewById(R.id.img_go_teacherCollection);
		albumArrow = (ImageView) view.findViewById(R.id.img_go_teacherAlbum);
		changeNameArrow = (ImageView) view
				.findViewById(R.id.img_go_teacherChangeName);
		dividerColor = getResources().getColor(
				R.color.xt_album_teacher_divider_pad);
		whiteColor = getResources().getColor(R.color.white);
	}

	@Override
	public void setupViews(View view) {
		// Must be set before onResume and onPause use it to register and unregister nameReceiver.
		broadcastManager = LocalBroadcastManager
				.getInstance(this.getActivity());
		StringUtils.initAvatar(this.getActivity(), avatarView);
		// Gives the tablet its first highlight on the change-name row, matching the pane that
		// scheduleDetailReload loads.
		updateTitleBar();
		// initData must come before onResume, because it creates the nameReceiver that onResume
		// registers.
		initData();
		// 在PAD上，应该默认显示第一项
		scheduleDetailReload();
	}

	/**
	 * Reloads BookInfo from a new UserInfoStore on each resume. getSubtitle() is shown as the name
	 * and getCover() is loaded into the avatar, which setup alone never does.
	 */
	@Override
	public void onResume() {
		try {
			teacherData = new UserInfoStore(getActivity()
					.getApplicationContext());
			teacherInfo = teacherData.loadBookInfo();
			if (teacherInfo != null) {
				nameText.setText(teacherInfo.getSubtitle());
				ImageLoader.getInstance().displayImage(teacherInfo.getCover(),
						avatarView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("xt_action_teacher_changename");
			broadcastManager.registerReceiver(nameReceiver, intentFilter);
		} catch (Exception e) {

		}
		// super.onResume() sits after the try block, so it is reached even when the block throws.
		super.onResume();
	}

	@Override
	public void onPause() {
		broadcastManager.unregisterReceiver(nameReceiver);
		// Back to 3, meaning nothing is selected. After returning, the first tap opens a row again
		// even if it was the last one chosen.
		selectedTab = 3;
		super.onPause();
	}

	@Override
	public String getTitle() {
		return "教师端我的模块";
	}

	/**
	 * On a tablet the collection row is highlighted and the pane is replaced with
	 * CollectionMomentFragment. On a phone the same role bundle goes to CollectionMomentActivity
	 * as extras.
	 */
	private void openCollection() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
		if (DeviceUtils.isTablet(getActivity())) {
			collectionArrow.setVisibility(View.GONE);
			changeNameArrow.setVisibility(View.VISIBLE);
			albumArrow.setVisibility(View.VISIBLE);
			changeNameLayout.setBackgroundColor(whiteColor);
			collectionLayout.setBackgroundColor(dividerColor);
			albumLayout.setBackgroundColor(whiteColor);
			getCallback().replaceFragment(
					CollectionMomentFragment.class.getName(), bundle);
		} else {
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CollectionMomentActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * Same pattern as openCollection, with AlbumFragment or AlbumActivity and the album row
	 * highlighted.
	 */
	private void openAlbum() {
		if (DeviceUtils.isTablet(getActivity())) {
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.VISIBLE);
			albumArrow.setVisibility(View.GONE);
			changeNameLayout.setBackgroundColor(whiteColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(dividerColor);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
			getCallback().replaceFragment(AlbumFragment.class.getName(), bundle);
		} else {
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xt_intent_role_type", Role.TEACHER);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}

	/**
	 * On a tablet the name now shown goes as the "xt_intent_name" argument. On a phone the whole
	 * bundle is nested as one extra under that same key, so the receiving activity gets a Bundle
	 * there, not a string.
	 */
	private void openChangeName() {
		if (DeviceUtils.isTablet(getActivity())) {
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.GONE);
			albumArrow.setVisibility(View.VISIBLE);
			changeNameLayout.setBackgroundColor(dividerColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(whiteColor);
			Bundle bundle = new Bundle();
			bundle.putString("xt_intent_name", nameText.getText()
					.toString());
			getCallback().replaceFragment(ChangeNameFragment.class.getName(),
					bundle);
		} else {
			Intent intent = new Intent(getActivity(),
					TeacherChangeNameActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("xt_intent_name", nameText.getText()
					.toString());
			intent.putExtra("xt_intent_name", bundle);
			this.startActivity(intent);
		}
	}

	/**
	 * Acts only on a tablet. It puts the rows in the change-name-selected state and sets the
	 * action bar title from R.string.xt_me.
	 */
	private void updateTitleBar() {
		if (DeviceUtils.isTablet(getActivity())) {
			changeNameLayout.setBackgroundColor(dividerColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(whiteColor);
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.GONE);
			albumArrow.setVisibility(View.VISIBLE);
			if (this.getActionBar() != null) {
				this.getActionBar().setTitle(
						getResources().getString(R.string.xt_me));
			}
		}
	}

	private void scheduleDetailReload() {
		(new Handler()).postDelayed(new Runnable() {
			// Posted 100 ms later on a Handler bound to the current thread's looper. On a tablet
			// it replaces the detail pane with ChangeNameFragment carrying the name now shown.
			// selectedTab is left at 3, so tapping the change-name row still opens it again.
			@Override
			public void run() {
				if (DeviceUtils.isTablet(getActivity())) {
					Bundle bundle = new Bundle();
					bundle.putString("xt_intent_name", nameText
							.getText().toString());
					getCallback().replaceFragment(
							ChangeNameFragment.class.getName(), bundle);
				}
			}
		}, 100);
	}

	/**
	 * Creates the receiver and listener before anything uses them and shows the stored name. It
	 * then attaches one listener to the three rows and the avatar.
	 */
	private void initData() {
		nameReceiver = new NameChangeReceiver();
		clickListener = new MeClickListener();
		teacherData = new UserInfoStore(getActivity()
				.getApplicationContext());
		teacherInfo = teacherData.loadBookInfo();
		if (teacherInfo != null) {
			nameText.setText(teacherInfo.getSubtitle());
		}
		changeNameLayout.setOnClickListener(clickListener);
		albumLayout.setOnClickListener(clickListener);
		collectionLayout.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
	}

	/**
	 * True when tab is not the row already selected; while selectedTab is 3, every row counts as
	 * different.
	 */
	private boolean isDifferentTab(int tab) {
		return selectedTab != tab;
	}

	/**
	 * Copies the "xt_intent_name" extra into nameText; a broadcast without that extra leaves the
	 * name empty.
	 */
	class NameChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String changeName = intent.getStringExtra("xt_intent_name");
			nameText.setText(changeName);

		}
	}

	class MeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//We should hide keyboard here
			DeviceUtils.hideKeyboard(getActivity());
			switch (v.getId()) {
			// The avatar opens AvatarViewActivity on both device types and leaves selectedTab
			// untouched.
			case R.id.teachermeAvatarView:
				Intent intent = new Intent(getActivity(),
						AvatarViewActivity.class);
				Bundle bu = new Bundle();
				bu.putSerializable("xt_intent_role_type", Role.TEACHER);
				intent.putExtras(bu);
				TeacherMeFragment.this.startActivity(intent);
				break;
			case R.id.ll_teacher_change_name:
				// Row ids map to tabs 0 for change name, 1 for album and 2 for collection. For
				// example, tapping album twice sets selectedTab to 1 and then skips openAlbum on
				// the second tap.
				if (isDifferentTab(0)) {
					selectedTab = 0;
					openChangeName();
				}
				break;
			case R.id.ll_teacher_album:
				if (isDifferentTab(1)) {
					selectedTab = 1;
					openAlbum();
				}
				break;
			case R.id.ll_teacher_collection:
				if (isDifferentTab(2)) {
					selectedTab = 2;
					openCollection();
				}
				break;
			default:
				break;
			}
		}
	}

}
