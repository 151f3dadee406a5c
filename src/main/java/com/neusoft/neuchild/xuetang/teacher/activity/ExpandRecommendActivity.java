/*
 * Shows recommended reading in two grids, a default list and one list per unit, with a dialog to
 * switch units. setupViews creates the request helper and empty lists and calls loadRecommend.
 * That passes the lists to requestRecommendations; on code 0, onRecommendLoaded binds or refreshes
 * the adapters from them, and any other code hides both grids and their title. Picking a unit in
 * the dialog swaps the unit grid's items. After the first load, moveDownloadedFirst reorders items
 * in place by each book's state in BookDatabase before they are shown. Each cell also reads that
 * state to show its cover mask.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.TeachingResource;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class ExpandRecommendActivity extends BaseActivity {

	private TeacherRequest presenter;

	private List<TeachingResource> recommendList;

	/**
	 * One list of resources per unit; index i is the unit labelled 第(i+1)单元 in the dialog and on
	 * the button.
	 */
	private List<List<TeachingResource>> unitLists;

	private Dialog unitDialog;

	private LessonDetail userInfo;

	private GridView recommendGrid;
	private GridView defaultGrid;

	private Button unitButton;

	private RecommendAdapter defaultAdapter;
	private RecommendAdapter recommendAdapter;

	/**
	 * Index into unitLists of the unit shown in the unit grid. It starts at the first unit, which
	 * onRecommendLoaded binds.
	 */
	private int selectedUnit = 0;

	private BookDatabase downloadManager;

	private XtActionBar actionBar4;
	private TextView gridTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_recommend);
		setTitleBarShown(false);
	}

	@Override
	protected void findViews() {
		String title = getIntent().getStringExtra("xt_intent_title");
		actionBar4 = (XtActionBar) findViewById(R.id.topbar);
		ActionBarUtils.applyStudentStyle(actionBar4);
		// Falls back to the fixed title when the intent has no xt_intent_title.
		actionBar4.setTitle(title == null ? "拓展阅读" : title);

		unitButton = (Button) findViewById(R.id.btn_unit);
		recommendGrid = (GridView) findViewById(R.id.gv_recommend);
		defaultGrid = (GridView) findViewById(R.id.gv_recommend_defalut);

		gridTitle = (TextView) findViewById(R.id.tv_grid_title_defalut);
	}

	@Override
	protected void setupViews() {
		userInfo = new UserInfoStore(getApplicationContext()).loadLessonDetail();
		presenter = new TeacherRequest(getApplicationContext(), this);
		recommendList = new ArrayList<TeachingResource>();
		unitLists = new ArrayList<List<TeachingResource>>();

		recommendGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		defaultGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		loadRecommend();

		unitButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyTransparentStatusBar();
			}
		});
	}

	private void applyTransparentStatusBar() {
		// Nine labels indexed by unit position; the dialog grid reads one per cell.
		final String[] unitTitles = { "第1单元", "第2单元", "第3单元", "第4单元", "第5单元", "第6单元", "第7单元",
				"第8单元", "第9单元" };

		// A new dialog and adapter are built on every button click, so the highlight reflects the
		// current selectedUnit and unitLists.
		unitDialog = new Dialog(this, R.style.Theme_Dialog);
		unitDialog.setContentView(R.layout.xt_dialog_unit);

		GridView unitGrid = (GridView) unitDialog.findViewById(R.id.gv_unit);
		unitGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		unitGrid.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.xt_expand_unit_grid_item, null);
				}
				TextView title = (TextView) convertView.findViewById(R.id.tv_grid_item_unit);
				View view = convertView.findViewById(R.id.v_grid_item_line);
				title.setText(unitTitles[position]);
				// Colours are only set once units have loaded: units with items are white and
				// empty ones grey. The selected unit then overrides this with its own colour and
				// shows its underline view.
				if (unitLists.size() > 0) {
					if (unitLists.get(position).size() > 0) {
						title.setTextColor(getResources().getColor(R.color.white));
					} else {
						title.setTextColor(Color.parseColor("#8a968c"));
					}
				}

				if (position == selectedUnit) {
					title.setTextColor(Color.parseColor("#d4ac56"));
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				// Before any units load, the grid still shows one cell, the first label.
				return unitLists.size() > 0 ? unitLists.size() : 1;
			}
		});

		unitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Empty units and the placeholder cell ignore clicks, so a click only ever sets
				// selectedUnit to a unit that has items.
				if (unitLists.size() > 0 && unitLists.get(position).size() > 0) {
					selectedUnit = position;
					unitDialog.dismiss();
					setUnitText(position);
					recommendAdapter.setItems(moveDownloadedFirst(unitLists.get(position)));
				}
			}
		});

		unitDialog.show();
	}

	@Override
	protected String getPageName() {
		return "拓展阅读页";
	}

	/**
	 * Returns the state of the book's download queue entry, or -1 when there is none; each lookup
	 * opens a new BookDatabase and keeps it in downloadManager.
	 */
	private int getDownloadState(int bookId) {
		downloadManager = new BookDatabase(getApplicationContext());
		DownloadQueue item = downloadManager.getDownloadQueue(bookId);
		int state = item == null ? -1 : item.getState();
		return state;
	}

	/**
	 * Moves each item with state 5 to the front, in place, and returns the same list. For an item
	 * at i, add(0) shifts everything up and remove(i + 1) drops its old copy, so the size stays
	 * fixed and the next index still holds the next unchecked item. Example: [A, B, C] with A and
	 * C in state 5 gives [A, B, C] after i = 0 and [C, A, B] after i = 2, so later matches end up
	 * ahead of earlier ones.
	 */
	private List<TeachingResource> moveDownloadedFirst(List<TeachingResource> items) {
		if (items != null && items.isEmpty() == false) {
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					int downloadState = getDownloadState(items.get(i).getSortOrder());
					// 已下载完成的移到最前面
					if (downloadState == 5) {
						items.add(0, items.get(i));
						items.remove(i + 1);
					}
				}
			}
		}
		return items;
	}

	private void loadRecommend() {
		try {
			// onRecommendLoaded builds the grids from these same two lists after code 0.
			presenter.requestRecommendations(recommendList, unitLists, userInfo.getSectionNo(), new ApiCallback.RequestCallback() {
				@Override
				public void onResult(int code, String description) {
					if (code == 0) {
						onRecommendLoaded(description);
					} else {
						hideGrids();
					}
				}
			});
		} catch (Exception e) {

		}
	}

	private void hideGrids() {
		defaultGrid.setVisibility(View.GONE);
		recommendGrid.setVisibility(View.GONE);
		gridTitle.setVisibility(View.GONE);
	}

	private void onRecommendLoaded(String message) {
		if (!DeviceUtils.isEmpty(message)) {
			ToastUtils.show(this, message, Toast.LENGTH_SHORT);
		}

		// The first success binds the default grid to recommendList as it is, without reordering.
		// Later successes reorder it and pass it in only when it has items.
		if (defaultAdapter == null) {
			defaultAdapter = new RecommendAdapter(recommendList);
			defaultGrid.setAdapter(defaultAdapter);
		} else if (recommendList.size() > 0) {
			defaultAdapter.setItems(moveDownloadedFirst(recommendList));
		}

		// The unit grid is first bound to the first unit's list when units exist. Later successes
		// show the first unit's items again, reordered.
		if (recommendAdapter == null && unitLists.size() > 0) {
			recommendAdapter = new RecommendAdapter(unitLists.get(0));
			recommendGrid.setAdapter(recommendAdapter);
		} else if (unitLists != null && unitLists.isEmpty() == false) {
			if (unitLists.size() > 0) {
				recommendAdapter.setItems(moveDownloadedFirst(unitLists.get(0)));
			}
		}

		// Closes an open unit dialog so its cells are rebuilt from the new lists next time.
		if (unitDialog != null) {
			unitDialog.dismiss();
		}
	}

	/**
	 * Sets the button label for positions 0 to 8, using the same labels as the dialog; other
	 * positions leave the text unchanged.
	 */
	private void setUnitText(int position) {
		switch (position) {
		case 0:
			unitButton.setText("第1单元");
			break;
		case 1:
			unitButton.setText("第2单元");
			break;
		case 2:
			unitButton.setText("第3单元");
			break;
		case 3:
			unitButton.setText("第4单元");
			break;
		case 4:
			unitButton.setText("第5单元");
			break;
		case 5:
			unitButton.setText("第6单元");
			break;
		case 6:
			unitButton.setText("第7单元");
			break;
		case 7:
			unitButton.setText("第8单元");
			break;
		case 8:
			unitButton.setText("第9单元");
			break;
		default:
			break;
		}

	}

	/**
	 * Adapter for both grids. It keeps the list it is given rather than a copy, so reordering by
	 * moveDownloadedFirst changes what it shows once notifyDataSetChanged runs.
	 */
	class RecommendAdapter extends BaseAdapter {

		List<TeachingResource> items = new ArrayList<TeachingResource>();

		public RecommendAdapter(List<TeachingResource> items) {
			if (items != null) {
				this.items = items;
			}
		}

		public void setItems(List<TeachingResource> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list from setItems is replaced here with an empty one, so a null unit list
			// shows an empty grid.
			if (items == null) {
				items = new ArrayList<TeachingResource>();
			}
			return items.size() > 0 ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xt_expand_recommend_grid_item, null);
				holder.cover = (ImageView) convertView.findViewById(R.id.img_bookimg);
				holder.title = (TextView) convertView.findViewById(R.id.img_bookname);
				holder.coverMask = (ImageView) convertView.findViewById(R.id.img_expand_cover);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_bookimg_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Sizes come from the device cover width. The title is 10 wider, and the container
			// adds 8 dp on tablets or 6 dp otherwise and keeps a 3:4 shape. With a container width
			// of 288 its height is 384, and the mask below is 288 by 81.
			int baseWidth = (DeviceUtils.getCoverSize(ExpandRecommendActivity.this)[0]);
			int baseHeight = baseWidth * 4 / 3;

			android.view.ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
			ViewGroup.LayoutParams lp2 = holder.title.getLayoutParams();
			lp2.width = baseWidth+(10);

			if (DeviceUtils.isTablet(ExpandRecommendActivity.this)) {
				lp.width = baseWidth + DeviceUtils.dip2px(8f, ExpandRecommendActivity.this);
				lp.height = lp.width * 4 / 3;
			} else {
				lp.width = baseWidth + DeviceUtils.dip2px(6f, ExpandRecommendActivity.this);
				lp.height = lp.width * 4 / 3;
			}

			holder.title.setText(items.get(position).getAuthor());

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)holder.coverMask.getLayoutParams();
			lp3.width = lp.width;
			lp3.height = (int) (lp3.width / 288f * 81f);

			// The mask is shown only for state 5, so each cell queries BookDatabase every time it
			// is drawn.
			int donwloadStatus = getDownloadState(items.get(position).getSortOrder());
			if (donwloadStatus == 5) {
				holder.coverMask.setVisibility(View.VISIBLE);
			} else {
				holder.coverMask.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(items.get(position).getPubDate(), holder.cover,
					ImageLoader.ImageType.BOOK_COVER);

			holder.cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeviceUtils.hideKeyboard(getApplicationContext());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Book detail gets the id from getSortOrder, the same value used for the
					// download state, and the vip flag from getCount.
					bundle.putInt("book_id", items.get(position).getSortOrder());
					bundle.putInt("is_vip_goods", items.get(position).getCount());
					intent.putExtras(bundle);
					intent.setClass(ExpandRecommendActivity.this, BookDetailActivity.class);
					intent.putExtra("BOOK_DETAIL_FROM", getPageName());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag so reused cells skip the
	 * lookups.
	 */
	class ViewHolder {
		private ImageView cover;
		private TextView title;
		private ImageView coverMask;
		private RelativeLayout container;
	}
}
