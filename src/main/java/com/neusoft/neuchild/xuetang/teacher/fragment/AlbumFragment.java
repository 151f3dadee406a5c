/*
 * Shows a paged list of album moments, either for the signed-in teacher or student or for a
 * release passed in the arguments. Pages are loaded through TeacherRequest into the shared items
 * list, which MomentAdapter displays: a header meta item at index 0, then the moments, then the
 * footer as the last element. setupViews builds the loader and adapter and calls readArguments for
 * the first page. EndlessScrollListener then asks for more pages while hasMore is true. Local
 * broadcasts, registered in onResume and unregistered in onPause, either reload the first page or
 * refresh the header row.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.FlaggedItem;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.PackageData;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.moment.adapter.MomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.EndlessScrollListener;
import com.neusoft.neuchild.xuetang.teacher.view.scroll.OnLoadMoreListener;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class AlbumFragment extends SplitFragment implements StateCallback {

	public interface RefreshCallback {

		public void onRefresh();
	}

	class AlbumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The receiver is registered for exactly two actions, so any action other than the sex
			// change is the student change, which reloads the list.
			if (arg1.getAction().equals("xt_action_student_change_sex")) {
				// 性别切换后，更新个人信息
				refreshOwnerInfo();
			} else {
				// Passing null keeps the release fields from the last bundle, so the reload
				// targets the same album and restarts at offset 0.
				readArguments(null);
			}

		}
	}

	/** ActionBar */
	private XtActionBar actionBar;

	/** 相册列表 */
	private RecyclerView albumList;

	private MomentAdapter adapter;

	private TeacherRequest loader;

	/** 是否有更多数据 */
	private boolean hasMore = false;

	private TextView emptyView;

	/** 角色信息 **/
	private Role roleType;

	/**
	 * The full key is this prefix, the user id, '.', and then 1 for a teacher or 2 otherwise, e.g.
	 * "CacheAblum.42.1". It stores the response name that load-more requests send back.
	 */
	private final String cacheKeyPrefix = "CacheAblum.";

	private String cacheKey;

	/**
	 * A new PackageData is created for each request; the loader fills it before onResult reads its
	 * meta, items and name.
	 */
	private PackageData response;

	private BroadcastReceiver receiver;

	/**
	 * 本地广播管理
	 */
	private LocalBroadcastManager broadcastManager;

	/** 每页个数 */
	private static int pageSize = 15;

	/** 列表底部的加载状态条目 */
	private FlaggedItem footer;

	private CacheManager cacheManager;

	/**
	 * 列表数据对像
	 */
	private List<BaseItem> items;

	/**
	 * releaseId and releaseType both non-zero select the release album; if either is 0, the user's
	 * own album is loaded.
	 */
	private int releaseId;

	private int releaseType;

	private String releaseName;

	private Activity activity;

	/**
	 * 是否是自己的相册
	 */
	private boolean isOwnAlbum;
	/**
	 * 当前登录用户id
	 */
	private int userId;

	private UserInfoStore session;

	/**
	 * Number of moments loaded so far, used as the paging offset.
	 */
	private int offset;

	private RefreshCallback refreshCallback;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		// If the key is absent, roleType is null and the student layout is used; bindViews and
		// setupViews branch on this value.
		roleType = (Role) (getArguments().getSerializable("xt_intent_role_type"));
		if (roleType == Role.TEACHER) {
			return inflater.inflate(R.layout.xt_teacher_album_list, container, false);
		}
		return inflater.inflate(R.layout.xt_student_album_list, container, false);
	}

	@Override
	protected void bindViews(View fragmentView) {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());

		albumList = (RecyclerView) fragmentView.findViewById(R.id.rv_album);
		actionBar = this.getActionBar();
		emptyView = (TextView) fragmentView.findViewById(R.id.tv_no_content);

		if (roleType == Role.TEACHER) {
			if (!DeviceUtils.isTablet(getActivity())) {
				actionBar.setTitle("");
				actionBar.setBackgroundResource(ActionBarUtils.TEACHER_BACKGROUND);
				actionBar.setLeftButton(R.drawable.xt_img_btn_back,"");
			} else if (DeviceUtils.isTablet(getActivity()) && this.getActionBar() != null) {
				this.getActionBar().setTitle("");
			}
		} else {
			actionBar.setTitle("");
			if (DeviceUtils.isTablet(getActivity())) {
				if (!(getActivity() instanceof AlbumActivity)) {
					this.getActionBar().getLeftView().setText("关闭");
				}
			} else {
				ActionBarUtils.applyStudentStyle(actionBar);
			}
		}
		// The adapter gets this same list in setupViews, so every change to items has to be
		// followed by a notify call.
		items = new ArrayList<>();
	}


	@Override
	public void onResume() {
		// The receiver is registered on every resume and unregistered in onPause, so registrations
		// stay balanced; setupViews must already have created it.
		refreshOwnerInfo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xt_action_change_student");
		intentFilter.addAction("xt_action_student_change_sex");
		broadcastManager.registerReceiver(receiver, intentFilter);
		super.onResume();
	}

	@Override
	public void setupViews(View fragmentView) {
		activity = getActivity();
		receiver = new AlbumReceiver();
		cacheManager = CacheManager.getInstance(activity);
		loader = new TeacherRequest(activity, AlbumFragment.this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		albumList.setLayoutManager(layoutManager);

		footer = new FlaggedItem();

		adapter = new MomentAdapter(items, getActivity(), roleType, this, this);

		albumList.setAdapter(adapter);

		readArguments(getArguments());

		// Uses the same target rule as readArguments: the release album when both release fields
		// are non-zero, otherwise the own id with type 1 for a teacher or 2 for a student.
		albumList.setOnScrollListener(new EndlessScrollListener(true, true, new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					if (releaseType != 0 && releaseId != 0) {
						loadAlbums(releaseId, releaseType, true);
					} else {
						loadAlbums(getUserId(), roleType == Role.TEACHER ? 1 : 2, true);
					}
				}
			}
		}));
	}

	@Override
	public void onStateRestored(Bundle state) {
		getCallback().showFragmentWithMode(ClassMomentDetailFragment.class.getName(), state, TransitionMode.SingleTask);
	}

	@Override
	public String getTitle() {
		String title = "相册-查看别人";
		// The field is set only by isOwnAlbum(), so this reads whatever the last check left.
		if (isOwnAlbum) {
			title = "相册-查看自己";
		}
		return title;
	}

	public void setCallback(RefreshCallback callback) {
		refreshCallback = callback;
	}

	/**
	 * A teacher's id is parsed from the stored author string, so a non-numeric value throws
	 * NumberFormatException; a student's id is the stored subject id. The result is also kept in
	 * userId.
	 */
	private int getUserId() {
		if (activity != null) {
			session = new UserInfoStore(activity);
			if (roleType == Role.TEACHER) {
				userId = Integer.parseInt(session.loadBookInfo().getAuthor());
			} else {
				userId = session.loadLessonDetail().getSubjectId();
			}
		} else {
			// Without an activity, it returns the previous userId (0 at first) and schedules a
			// later lookup.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					userId = getUserId();
				}
			});
		}
		return userId;
	}

	private void loadAlbums(final int releaseId, final int releaseType, final boolean loadMore) {

		if (loadMore) {
			// Header and footer are excluded: header plus 15 moments plus footer is 17 items,
			// giving offset 15.
			offset = items.size() - 2;// 去掉头跟footer
			// Load-more sends the name cached by the last successful response; a first-page load
			// sends null and shows the loading dialog.
			cacheKey = cacheManager.get(cacheKeyPrefix + getUserId() + '.' + (roleType == Role.TEACHER ? 1 : 2));
		} else {
			DialogUtils.showLoading(activity);
			cacheKey = null;
			offset = 0;
		}
		response = new PackageData();
		// The loader always gets the own user id and role type; the releaseId and releaseType
		// parameters shadow the fields.
		loader.requestAlbumMoments("_myself", getUserId(), roleType == Role.TEACHER ? 1 : 2, releaseId, releaseType, offset, pageSize,
				cacheKey, response, new ApiCallback.RequestCallback() {
					@Override
					public void onResult(int resultCode, String result) {
						if (resultCode == 0) {
							// Saves the response name under the user/role key for the next
							// load-more.
							cacheManager.put(cacheKeyPrefix + getUserId() + '.' + (roleType == Role.TEACHER ? 1 : 2),
									response.getName());

							List<TaskDetail> list = response.getItems();
							if (!loadMore) {
								items.clear();
								items.add(response.getMeta());
								items.addAll(list);
								items.add(footer);
								adapter.notifyDataSetChanged();
								offset = list.size();
							} else {
								emptyView.setVisibility(View.GONE);
								// Inserting before the last index keeps the footer as the final
								// element.
								items.addAll(items.size() - 1, list);
								adapter.notifyDataSetChanged();
								offset = offset + list.size();
							}
							// An empty first page shows the empty view and stops paging. A page
							// shorter than pageSize, e.g. 7 of 15, ends paging with the no-more
							// footer. A full page keeps hasMore true with the loading footer.
							if (list.size() < 1 && !loadMore) {
								hasMore = false;
								emptyView.setVisibility(View.VISIBLE);
							} else if (list.size() < pageSize) {
								emptyView.setVisibility(View.GONE);
								hasMore = false;
								if (footer != null) {
									footer.setName(activity.getString(R.string.xt_moment_no_more_load));
									footer.setSelected(false);
								}
							} else {
								emptyView.setVisibility(View.GONE);
								hasMore = true;
								if (footer != null) {
									footer.setName(activity.getString(R.string.xt_moment_loading));
									footer.setSelected(true);
								}
							}

							// Puts the footer back in the last slot when that slot still holds a
							// FlaggedItem.
							if (items.get(items.size() - 1) instanceof FlaggedItem) {
								items.set(items.size() - 1, footer);
							}

							updateTitle();

							adapter.notifyItemRangeChanged(offset, items.size() - offset);

						} else {
							// On failure, the title falls back to the generic album string and
							// paging stops.
							actionBar.setTitle(getResources().getString(R.string.xt_album));
							emptyView.setVisibility(View.VISIBLE);
							hasMore = false;
						}
						// Runs for success and failure alike; the dialog is only shown for
						// first-page loads.
						DialogUtils.dismissLoading();
					}

				});
	}

	/**
	 * Assumes the footer is the last element; an empty list throws IndexOutOfBoundsException.
	 */
	public void removeFooter() {
		emptyView.setVisibility(View.VISIBLE);
		items.remove(items.size() - 1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除指定位置的条目
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// The adapter is not notified here, so the caller has to refresh it.
		items.remove(position);

	}

	/**
	 * 初始化动态列表应用title
	 */
	private void updateTitle() {
		// Your own album gets the generic album title; another person's album uses the header
		// item's title.
		if (isOwnAlbum()) {
			if (getActivity() != null) {
				if (getActivity() instanceof AlbumActivity) {
					actionBar.setTitle(getResources().getString(R.string.xt_album));
					if (roleType == Role.TEACHER) {
						actionBar.setBackgroundResource(ActionBarUtils.TEACHER_BACKGROUND);
					} else {
						ActionBarUtils.applyStudentStyle(actionBar);
					}
				} else {
					this.getActionBar().setTitle(getResources().getString(R.string.xt_album));
				}
			} else {
				return;
			}
		} else {
			if (getActivity() != null) {
				if (getActivity() instanceof AlbumActivity) {
					if (roleType == Role.TEACHER) {
						// Casts items.get(0) with no size check, so the header must already be
						// loaded.
						actionBar.setTitle(((MediaResource) items.get(0)).getTitle());
					} else {
						actionBar.getTitleView().setBackgroundResource(R.drawable.xt_img_bg_title);
						// More than one item means at least the header and the footer are present.
						if (items.size() > 1) {
							actionBar.setTitle(((MediaResource) items.get(0)).getTitle());
						} else {
							actionBar.setTitle(getResources().getString(R.string.xt_album));
						}
					}
				} else {
					if (items.size() > 1) {
						actionBar.setTitle(((MediaResource) items.get(0)).getTitle());
					} else {
						actionBar.setTitle(getResources().getString(R.string.xt_album));
					}

				}
			} else {
				return;
			}
		}
	}

	private boolean isOwnAlbum() {
		// Compares the header's resource id with the current user id; it only ever sets the flag
		// to true.
		if (items != null && items.size() > 0 && items.get(0) instanceof MediaResource) {
			if (((MediaResource) items.get(0)).getResourceId() == getUserId()) {
				isOwnAlbum = true;
			}
		}
		return isOwnAlbum;
	}

	@Override
	public void onPause() {
		// Cancels pending requests so no callback touches views after pause.
		loader.cancel();
		broadcastManager.unregisterReceiver(receiver);
		super.onPause();
	}

	public void readArguments(Bundle bundles) {
		if (bundles != null) {
			// Keys are read exactly as spelled; missing ints default to 0.
			releaseId = bundles.getInt("xt_album_relese_id");
			releaseType = bundles.getInt("xt_album_relese_type");
			releaseName = bundles.getString("xt_album_relese_name");
		}

		if (releaseType != 0 && releaseId != 0) {
			loadAlbums(releaseId, releaseType, false);
		} else {
			loadAlbums(getUserId(), roleType == Role.TEACHER ? 1 : 2, false);
		}
	}

	private void refreshOwnerInfo() {
		// Only your own album's header is refreshed from the stored session data, and then row 0
		// is redrawn.
		if (isOwnAlbum()) {
			if (roleType == Role.STUDENT) {
				LessonDetail leSessionUtil = new UserInfoStore(getActivity()).loadLessonDetail();
				((MediaResource) items.get(0)).setUrl(leSessionUtil.getTeacherName());
				((MediaResource) items.get(0)).setTitle(leSessionUtil.getCoverUrl());
				((MediaResource) items.get(0)).setUrl(leSessionUtil.getTeacherName());
				((MediaResource) items.get(0)).setSize(leSessionUtil.getStartPage());// 更新sex信息
			} else {
				BookInfo bookInfo = new UserInfoStore(getActivity()).loadBookInfo();
				((MediaResource) items.get(0)).setUrl(bookInfo.getCover());
			}
			adapter.notifyItemChanged(0);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any request still running when the fragment is destroyed.
		loader.cancel();
		super.onDestroy();
	}
}
