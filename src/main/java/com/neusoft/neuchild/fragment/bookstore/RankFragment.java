/*
 * Shows the bookstore ranking page: a list of boards beside a grid of ranked books and series for
 * the selected board, loaded a page at a time. Nothing loads in onCreateView; refresh() calls
 * loadInitialData, which builds both adapters and registers a sign-in receiver. It then shows any
 * cached boards and rows and fetches the board list from the network. Choosing a board, or a
 * successful board fetch, runs resetAndLoadItems, which requests page zero. Each swipe up requests
 * the next page. Both adapters share the fragment's rankIndexes and rankItems lists, and the
 * loader callbacks read selectedIndex and currentPage.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.constants.TagIconRes;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.net.RankLoader;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.NeuSwipeRefreshLayout;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城排行榜的页面
 */
public class RankFragment extends BaseFragment implements NeuSwipeRefreshLayout.OnSwipeRefreshListener {

    /**
     * Key for the cached board list. Each board's first page of rows is cached under this key
     * followed by that board's unique id.
     */
    private static final String RANK_CACHE_KEY = "rank_cache_key_index";

    private ListView indexListView;
    private GridView rankGridView;
    private RelativeLayout emptyLayout;
    private NeuSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Position of the selected board in rankIndexes; it picks which board to request and which
     * board a returned page must match.
     */
    private int selectedIndex;
    private RankIndexAdapter indexAdapter;
    private RankItemAdapter rankAdapter;
    private List<RankIndex> rankIndexes;
    private List<RankItem> rankItems;
    private RankLoader rankLoader;
    private CacheManager cacheManager;
    private String pageName;

    /**
     * On a sign-in success broadcast it empties the board list, so that loadInitialData passes its
     * empty check and rebuilds the adapters, cache view and requests.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
                if (rankIndexes != null) {
                    rankIndexes.clear();
                }
                loadInitialData();
            }
        }
    };

    private final int PAGE_SIZE = 20;
    /**
     * Count of pages already applied for the current board; the request offset is currentPage *
     * PAGE_SIZE, so with currentPage 2 the request starts at row 40.
     */
    private int currentPage = 0;

    /**
     * Only inflates and wires the views; data appears once refresh() is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rankEmptyRLayout);
        indexListView = (ListView) view.findViewById(R.id.rankIndexListView);
        rankGridView = (GridView) view.findViewById(R.id.rankRankGridView);
        swipeRefreshLayout = (NeuSwipeRefreshLayout) view.findViewById(R.id.rankRankSwipRefreshLayout);

        // Pull-down is turned off, so the layout serves only swipe-up paging; onIndexSelected
        // turns swipe-up on again and a short page turns it off.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSwipeDownEnabled(false);

        // Type 1 opens the series detail screen with the series fields, type 2 opens the book
        // detail screen with the id and VIP flag, and any other type starts nothing, though the
        // click is still logged below.
        rankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = rankItems.get(position).getType();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (type) {
                    case 1://系列
                        bundle.putInt("seriesid", Integer.valueOf(rankItems.get(position).getUniqueid()));
                        bundle.putString("series_logo_url", rankItems.get(position).getImage());
                        bundle.putInt("bundle_id", rankItems.get(position).getBundle());
                        bundle.putString("seriesname", rankItems.get(position).getName());
                        bundle.putString("content", rankItems.get(position).getDescription());
                        bundle.putString("publisher_name", rankItems.get(position).getPublisher());
                        // The age range is built from the two bounds, so ageFrom 3 and ageTo 6
                        // give "3~6岁".
                        bundle.putString("ages_text", rankItems.get(position).getAgeFrom() + "~" + rankItems.get(position).getAgeTo() + "岁");
                        bundle.putInt("is_vip_goods", rankItems.get(position).getVip());

                        intent.putExtras(bundle);
                        intent.setClass(context, SeriesDetailActivity.class);
                        intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                        startActivity(intent);
                        break;
                    case 2://单本
                        bundle.putInt("book_id", Integer.valueOf(rankItems.get(position).getUniqueid()));
                        bundle.putInt("is_vip_goods", rankItems.get(position).getVip());

                        intent.putExtras(bundle);
                        intent.setClass(context, BookDetailActivity.class);
                        intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                        startActivity(intent);
                        break;
                }

                // Logs the selected board's title and the clicked item's name under the fixed page
                // name from getPageName.
                Map<String, String> map = new HashMap<>();
                map.put("版块名", rankIndexes.get(selectedIndex).getTitle());
                map.put("书籍", rankItems.get(position).getName());
                AnalyticsUtils.onEventWithParams(getActivity(), getPageName(), "书城排行书籍点击量", map);
            }
        });
    }

    /**
     * Only board-click analytics read this name; while it is null or empty those clicks are not
     * logged.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Has no effect once boards are loaded, because loadInitialData only sets up when the board
     * list is null or empty.
     */
    public void refresh() {
        loadInitialData();
    }

    /**
     * All setup runs only while no boards are held, either on the first call or after the sign-in
     * receiver has cleared the list.
     */
    private void loadInitialData() {
        if (this.rankIndexes == null || this.rankIndexes.size() == 0) {
            //注册登录成功的广播接收器
            IntentFilter FILTER = new IntentFilter("com.neusoft.neuchild.signin.success");
            // Unregistering first keeps a repeated setup, such as one after sign-in, from
            // registering the same receiver twice.
            LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(this.signInReceiver);
            LocalBroadcastManager.getInstance(getHostContext()).registerReceiver(this.signInReceiver, FILTER);

            this.cacheManager = CacheManager.getInstance(context);
            this.rankLoader = new RankLoader(getActivity(), this);
            this.rankIndexes = new ArrayList<>();
            this.rankItems = new ArrayList<>();
            // The adapters hold the fragment's own list objects, so each clear or addAll followed
            // by notifyDataSetChanged updates the list and grid directly.
            this.indexAdapter = new RankIndexAdapter(getActivity(), indexListView, this.rankIndexes, 0);
            this.rankAdapter = new RankItemAdapter(getActivity(), this.rankItems);

            this.indexListView.setAdapter(indexAdapter);
            this.rankGridView.setAdapter(rankAdapter);
            this.indexAdapter.setOnIndexSelectedListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int which) {
                    // Any running refresh indicator is stopped and swipe-up is re-enabled, because
                    // the new board may have more pages even if the last board had run out.
                    swipeRefreshLayout.stopRefresh();
                    swipeRefreshLayout.setSwipeUpEnabled(true);
                    RankFragment.this.selectedIndex = which;
                    rankAdapter.notifyDataSetChanged();
                    resetAndLoadItems();
                    //统计
                    if (!TextUtils.isEmpty(pageName)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("排行版块名称", rankIndexes.get(which).getTitle());
                        AnalyticsUtils.onEventWithParams(getActivity(), pageName, "书城排行版块点击量", map);
                    }
                }
            });

            // Cached boards and rows are shown first so the page has content before the network
            // reply; fetchRankIndexes then replaces them.
            selectedIndex = 0;
            restoreCachedIndexes();
            fetchRankIndexes();
        }
    }

    /**
     * Appends cached boards to the freshly created empty list, and rows are restored only when a
     * cached board list exists.
     */
    private void restoreCachedIndexes() {
        ArrayList<RankIndex> cachedData = (ArrayList<RankIndex>) this.cacheManager.get(RANK_CACHE_KEY);
        if (cachedData != null) {
            this.rankIndexes.addAll(cachedData);
            this.indexAdapter.notifyDataSetChanged();
            restoreCachedItems();
        }
    }

    /**
     * Returns true only when cached rows for the selected board were appended. resetAndLoadItems
     * passes that as the clear flag, so the first network page replaces those rows instead of
     * adding to them.
     */
    private boolean restoreCachedItems() {
        boolean result = false;
        ArrayList<RankIndex> cachedIndexes = (ArrayList<RankIndex>) this.cacheManager.get(RANK_CACHE_KEY);
        if (cachedIndexes != null && this.selectedIndex < cachedIndexes.size()) {
            // The key is built from the cached board list, not from rankIndexes, so selectedIndex
            // is checked against the cached list.
            String key = RANK_CACHE_KEY + cachedIndexes.get(this.selectedIndex).getUniqueid();
            ArrayList<RankItem> cachedItems = (ArrayList<RankItem>) this.cacheManager.get(key);
            if (cachedItems != null) {
                this.rankItems.addAll(cachedItems);
                this.rankAdapter.notifyDataSetChanged();
                result = true;
            }
        }
        return result;
    }

    // 获取排行榜版块列表
    private void fetchRankIndexes() {
        // The loader fills the local list before calling back, and code 0 means success. On
        // success the whole cache is cleared, which drops every board's cached rows, then the new
        // board list is stored and page zero of the selected board is loaded. On failure the empty
        // layout shows only when no boards, cached or earlier, are on screen.
        DialogUtils.showLoading(getActivity());
        final ArrayList<RankIndex> indexes = new ArrayList<>();
        this.rankLoader.loadIndexes(indexes, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int code, String errorMessage) {
                DialogUtils.dismissLoading();
                if (code == 0) {
                    emptyLayout.setVisibility(View.GONE);
                    rankIndexes.clear();
                    rankIndexes.addAll(indexes);
                    indexAdapter.notifyDataSetChanged();
                    cacheManager.clear();
                    cacheManager.put(RANK_CACHE_KEY, indexes);
                    resetAndLoadItems();
                } else {
                    if (rankIndexes == null || rankIndexes.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Cancels the loader's pending work, resets to page zero, empties the rows and re-attaches the
     * grid adapter before restoring cached rows and requesting the first page.
     */
    private void resetAndLoadItems() {
        this.rankLoader.cancel();

        // 清空界面并加载第一页数据
        this.currentPage = 0;
        this.rankItems.clear();
        this.rankGridView.setAdapter(this.rankAdapter);
        loadItems(restoreCachedItems());
    }

    private void loadItems(final boolean clear) {
        // Does nothing when no board exists at selectedIndex, for example when the board list is
        // empty.
        if (this.rankIndexes != null && this.selectedIndex < this.rankIndexes.size()) {
            final ArrayList<RankItem> items = new ArrayList<>();
            final RankIndex index = this.rankIndexes.get(this.selectedIndex);
            User user = new AccountManager(getHostContext()).getUser();
            // Items are requested for any user record, the guest's too; the loading dialog shows
            // only while a request runs.
            if (user != null) {
                DialogUtils.showLoading(getActivity());
                // Requests PAGE_SIZE rows starting at currentPage * PAGE_SIZE for the selected
                // board, identified by its unique id and type.
                this.rankLoader.loadItems(items, user.getUserId(), index.getUniqueid(), index.getType(), PAGE_SIZE, this.currentPage * PAGE_SIZE,
                        new ApiCallback.RequestCallback() {
                            @Override
                            public void onResult(int code, String errorMessage) {
                                DialogUtils.dismissLoading();
                                if (code == 0) {
                                    // A successful reply is applied only if its message equals the
                                    // unique id of the board selected now. A late page for a board
                                    // the user has left is dropped.
                                    if (errorMessage.equals(rankIndexes.get(selectedIndex).getUniqueid())) {
                                        if (clear) {
                                            rankItems.clear();
                                        }

                                        rankItems.addAll(items);
                                        rankAdapter.notifyDataSetChanged();
                                        // The flag is true only when currentPage is above zero
                                        // before this page increments it.
                                        swipeRefreshLayout.setRefreshComplete(currentPage > 0);

                                        // Only the first page is cached, replacing the older
                                        // entry, so the cache holds at most PAGE_SIZE rows per
                                        // board.
                                        if (currentPage < 1) {
                                            cacheManager.remove(RANK_CACHE_KEY + index.getUniqueid());
                                            cacheManager.put(RANK_CACHE_KEY + index.getUniqueid(), items);
                                        }

                                        // The page count rises only after a page has been applied,
                                        // so a failed or dropped reply leaves the offset unchanged
                                        // for the next swipe.
                                        currentPage++;

                                        // A page shorter than PAGE_SIZE, such as 13 rows, marks
                                        // the end of the board, and swipe-up stays off until a
                                        // board is selected again.
                                        if (items.size() < PAGE_SIZE) {
                                            swipeRefreshLayout.setSwipeUpEnabled(false);
                                        }
                                    }
                                } else {
                                    // On failure only the indicator stops, and the same page is
                                    // requested on the next swipe.
                                    swipeRefreshLayout.stopRefresh();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onSwipe(NeuSwipeRefreshLayout.SwipeDirection direction) {
        // Only SWIPE_UP is handled; other directions do nothing.
        switch (direction) {
            case SWIPE_UP:
                // Loads the next page and appends it to the current board's rows; the first page
                // replaces any cached rows shown.
                loadItems(currentPage == 0);
                break;
        }
    }

    /**
     * 获取Page名称,用于统计使用
     */
    @Override
    public String getPageName() {
        // This fixed name is passed to the detail screens and used for item-click analytics, while
        // board clicks use the name set by setPageName.
        return "书城排行页";
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that loadInitialData registered.
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(this.signInReceiver);
        super.onDestroy();
    }


    /**
     * Lets the board adapter tell the fragment that the user picked a board other than the current
     * one.
     */
    private interface OnIndexSelectedListener {
        public void onIndexSelected(int which);
    }

    /**
     * Keeps its own selectedPosition for row highlighting apart from the fragment's selectedIndex.
     * Both start at 0 and are updated together in the click handler and onIndexSelected.
     */
    private class RankIndexAdapter extends BaseAdapter {
        private Context context;
        private ListView listView;
        private LayoutInflater inflater;
        private List<RankIndex> indexes;
        private int selectedPosition;
        private OnIndexSelectedListener listener;

        /**
         * Icons are used in turn by position modulo five, so position 7 gets the icon at index 2.
         */
        private final int[] tabIcons = {R.drawable.img_rank_index_icon_0,
                R.drawable.img_rank_index_icon_1,
                R.drawable.img_rank_index_icon_2,
                R.drawable.img_rank_index_icon_3,
                R.drawable.img_rank_index_icon_4};

        public RankIndexAdapter(Context context, ListView listView, List<RankIndex> indexes, int selectedPosition) {
            this.context = context;
            this.listView = listView;
            this.inflater = LayoutInflater.from(this.context);
            this.indexes = indexes;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return this.indexes == null ? 0 : this.indexes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.indexes == null ? null : this.indexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The click listener is bound again on each call, so a recycled row always reports the
            // position it now shows.
            IndexViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.cell_rank_index, parent, false);
                holder = new IndexViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (IndexViewHolder) convertView.getTag();
            }

            holder.rootLayout.setActivated(this.selectedPosition == position);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the selected board does nothing. Otherwise the old row, if
                    // visible, loses its highlight through its child index; with old position 5
                    // and first visible position 3 that is child 2. An off-screen row is set from
                    // selectedPosition when it is next bound.
                    if (RankIndexAdapter.this.selectedPosition != position) {
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        if (RankIndexAdapter.this.selectedPosition >= first && RankIndexAdapter.this.selectedPosition <= last) {
                            int previousPosition = RankIndexAdapter.this.selectedPosition;
                            View view = listView.getChildAt(previousPosition - first);
                            view.setActivated(false);
                        }
                        RankIndexAdapter.this.selectedPosition = position;
                        v.setActivated(true);
                        if (RankIndexAdapter.this.listener != null) {
                            RankIndexAdapter.this.listener.onIndexSelected(position);
                        }
                    }
                }
            });
            holder.iconView.setImageResource(this.tabIcons[position % this.tabIcons.length]);
            holder.titleView.setText(this.indexes.get(position).getTitle());
            return convertView;
        }

        private class IndexViewHolder {
            RelativeLayout rootLayout;
            ImageView iconView;
            TextView titleView;

            public IndexViewHolder(View view) {
                this.rootLayout = (RelativeLayout) view.findViewById(R.id.cellrankindexRootRLayout);
                this.iconView = (ImageView) view.findViewById(R.id.cellrankindexImageView);
                this.titleView = (TextView) view.findViewById(R.id.cellrankindexTextView);
            }
        }
    }

    /**
     * Shows ranked rows whose rank comes from their position in the list, so the order of
     * rankItems is the ranking shown.
     */
    private static class RankItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<RankItem> items;
        private AccountManager userManager;

        private final int[] rankIcons = {R.drawable.img_rank_num_1,
                R.drawable.img_rank_num_2,
                R.drawable.img_rank_num_3};

        /**
         * The AccountManager is kept so each bound row can read the current user when choosing its
         * tag icon.
         */
        public RankItemAdapter(Context context, List<RankItem> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = items;
            this.userManager = new AccountManager(context);
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are bound only for positions inside the list; any other position returns
            // convertView as given.
            if (position < getCount()) {
                ItemViewHolder holder;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.cell_rank, parent, false);
                    holder = new ItemViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }

                holder.titleView.setText(this.items.get(position).getName());
                holder.briefView.setText(this.items.get(position).getBrief());
                // Positions 0 to 2 show a medal image from rankIcons with no text. Position 3
                // shows the text "4" and no background.
                holder.rankNumberView.setText(position > 2 ? String.valueOf(position + 1) : "");
                holder.rankNumberView.setBackgroundResource(position > 2 ? 0 : this.rankIcons[position]);
                holder.tagView.setVisibility(View.VISIBLE);
                // Type 1 rows get the series badge. Other rows use the tag the item computes for
                // the current user, capped at the last icon, so a tag of 9 with four icons uses
                // index 3.
                if (this.items.get(position).getType() == 1) {
                    holder.tagView.setImageResource(R.drawable.img_store_badge_series);
                } else {
                    User user = this.userManager.getUser();
                    holder.tagView.setImageResource(
                            TagIconRes.ICONS[Math.min(TagIconRes.ICONS.length - 1, this.items.get(position).getTag(user))]);
                }

                // The cover is drawn by ImageLoader into the recycled view using the book-cover
                // image type.
                ImageLoader.getInstance().displayImage(this.items.get(position).getImage(), holder.coverView, ImageLoader.ImageType.BOOK_COVER);
            }

            return convertView;
        }

        private class ItemViewHolder {
            ImageView coverView;
            ImageView tagView;
            TextView titleView;
            TextView briefView;
            TextView rankNumberView;

            public ItemViewHolder(View view) {
                coverView = (ImageView) view.findViewById(R.id.cellrankBookCoverImageView);
                tagView = (ImageView) view.findViewById(R.id.cellrankBookTagImageView);
                titleView = (TextView) view.findViewById(R.id.cellrankBookTitleTextView);
                briefView = (TextView) view.findViewById(R.id.cellrankBookBriefTextView);
                rankNumberView = (TextView) view.findViewById(R.id.cellrankBookRankingNumberTextView);
            }
        }
    }

}
