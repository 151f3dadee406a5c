/*
 * Shows the bookstore's category grid, keeping one category list for each of six age groups, all
 * indexed by the same age index 0 to 5. A radio-button click cancels any running load, moves the
 * arrow under the button and calls loadSorts. loadSorts shows the list already in memory, then
 * starts a SortLoadTask. The task fills memory from the storage cache, checks expiry and fetches
 * from the network when needed. It hands the new list to the UI thread, which stores it in
 * sortLists and refreshes the adapter. A grid-item click opens the detail activity with the chosen
 * entry of the current age's list.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.neusoft.neuchild.activity.SortDetailActivity;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.CellAdapter;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.SortInfo;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.CacheExpiryChecker;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;

/**
 * 书城“分类”标签对应的Fragment
 */
public class BookStoreSortFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BookStore_Sort_Fragment";

    /**
     * These four arrays and radioIds run in parallel by age index, so adding an age group means
     * extending every one of them and radioButtons together.
     */
    private static final int[] ageLabelIds = {R.string.all, R.string.age_3_6, R.string.age_6_9, R.string.age_9_12,
            R.string.age_12_15, R.string.age_15_18};
    private static final int[] ageSelectedLabelIds = {R.string.all_selected, R.string.age_3_6_selected,
            R.string.age_6_9_selected, R.string.age_9_12_selected, R.string.age_12_15_selected,
            R.string.age_15_18_selected};
    /**
     * bookKeys feed the expiry check; cacheKeys name the entries in the persistent cache.
     */
    private static final String[] bookKeys = {"books_all", "books_3_6", "books_6_9", "books_9_12",
            "books_12_15", "books_15_18"};
    private static final String[] cacheKeys = {"acache_category_books_all", "acache_category_books_3_6",
            "acache_category_books_6_9", "acache_category_books_9_12", "acache_category_books_12_15",
            "acache_category_books_15_18"};

    /**
     * Keyed by age index; a missing or null entry means no data for that age is in memory, and
     * both the cell provider and the item click read the entry at ageIndex.
     */
    private SparseArray<ArrayList<SortInfo>> sortLists = new SparseArray<>();

    /**
     * Index of the selected age, set by selectAge and onClick; onClick can leave it at -1 just
     * before throwing.
     */
    private int ageIndex;
    /**
     * Arrow x positions, one for each radio button, filled in initViews.
     */
    private int[] offsets;

    private CacheManager appCache;
    private View rootView;
    private BookStoreGridView gridView;
    private CellAdapter<SortInfo> adapter;

    private ImageView arrowImage;
    /**
     * Filled in radioIds order, so radioButtons[i] is the button for age index i.
     */
    private RadioButton[] radioButtons = new RadioButton[6];
    /**
     * Maps age index to button id; moveArrow and onClick use indexOfValue for the reverse lookup
     * from id to index.
     */
    private static final SparseIntArray radioIds = new SparseIntArray() {
        {
            put(0, R.id.radio_all);
            put(1, R.id.radio_3_6);
            put(2, R.id.radio_6_9);
            put(3, R.id.radio_9_12);
            put(4, R.id.radio_12_15);
            put(5, R.id.radio_15_18);
        }
    };

    /**
     * 判断所有年龄段的分类数据的链表是否均为空
     * @return true 全空，反之false
     */
    public boolean isAllEmpty() {
        // Returns false at the first non-null entry; entries nulled by clearCache count as empty,
        // and so does an array with no entries.
        if (sortLists != null) {
            for (int i = 0; i < sortLists.size(); i++) {
                if (sortLists.valueAt(i) != null) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept in a field, so inflation, cache and view setup run once and
        // later calls return the same view with its grid and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sort_layout, container, false);
            initCache();
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化应用缓存工具
     */
    private void initCache() {
        pageType = 9;
        appCache = CacheManager.getInstance(context);
    }

    /*
     * 初始化视图对象
     */
    private void initViews() {
        gridView = (BookStoreGridView) rootView.findViewById(R.id.gridview_sort);
        adapter = new CellAdapter<SortInfo>();
        adapter.setAutoRefresh(true);
        // Cells come from cellProvider, which reads sortLists at ageIndex, so adapter data must
        // always be the list of the current age.
        adapter.setViewProvider(cellProvider);
        gridView.setAdapter(adapter);
        arrowImage = (ImageView) rootView.findViewById(R.id.down_arrow_img);

        // 计算箭头在每个年龄按钮下方的横坐标
        offsets = new int[6];
        // On tablets the width minus 100dp is split into six slots; the first offset is one
        // twelfth of that plus 40dp minus 15dp, and each further offset adds one slot.
        if (DeviceUtils.isTablet(context)) {
            offsets[0] = (DeviceUtils.getScreenWidth() - DeviceUtils.dip2px(100, context)) / 12 +DeviceUtils.dip2px(40, context)
                    - DeviceUtils.dip2px(15, context);
            for (int i = 1; i < 6; i++) {
                offsets[i] = offsets[i - 1] + (DeviceUtils.getScreenWidth() - DeviceUtils.dip2px(100, context)) / 6;
            }
        } else {
            // On phones each button has a sixth of the width: with width 1080 and 30dp = 90px,
            // offsets[0] = 90 - 45 = 45, then 225, 405, 585, 765, 945.
            offsets[0] = (DeviceUtils.getScreenWidth()) / 12 - DeviceUtils.dip2px(30, context) / 2;
            for (int i = 1; i < 6; i++) {
                offsets[i] = offsets[i - 1] + (DeviceUtils.getScreenWidth()) / 6;
            }
        }

        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = (RadioButton) rootView.findViewById(radioIds.get(i));
        }
        // Every age button is handled by this fragment's onClick.
        for (RadioButton rb : radioButtons) {
            rb.setOnClickListener(this);
        }

        gridView = (BookStoreGridView) rootView.findViewById(R.id.gridview_sort);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(context);
                // Without a network connection only a message is shown and no activity starts.
                if (!DeviceUtils.isNetworkAvailable(hostActivity)) {
                    DialogUtils.showMessage(hostActivity,
                            getString(R.string.net_error));
                    return;
                }
                Intent intent = new Intent(context, SortDetailActivity.class);
                intent.putExtra("age", ageIndex);
                // position indexes the current age's list, the same list the adapter shows;
                // position 0 may be the added "all" entry whose cat is "0".
                intent.putExtra("title", sortLists.get(ageIndex).get(position).getName());
                intent.putExtra("cat", sortLists.get(ageIndex).get(position).getCat());
                intent.putExtra("sublist", sortLists.get(ageIndex).get(position).getSubSortList());
                startActivity(intent);
                AnalyticsUtils.onEvent(context, "分类页点击分类",
                        "年龄：" + getString(ageLabelIds[ageIndex]) + "_类别：" + sortLists.get(ageIndex).get
                                (position).getName());
            }
        });
    }

    /**
     * 恢复选择状态
     */
    public void restoreSelection() {
        // Indexes outside 1 to 5 fall back to 0; only the button state and arrow change, and no
        // data is loaded.
        int index = ageIndex > 0 && ageIndex < radioButtons.length ? ageIndex : 0;
        radioButtons[index].setChecked(true);
        moveArrow(radioIds.get(index));
    }

    /**
     * 把下方的箭头移到指定按钮的位置之下
     * @param id 按钮的id
     */
    private void moveArrow(int id) {
        // indexOfValue returns -1 for an unknown id, which is clamped to 0 so offsets is never
        // indexed with a negative value.
        int index = radioIds.indexOfValue(id);
        if (index <= 0) {
            index = 0;
        }
        arrowImage.setX(offsets[index]);
        // Only tablets switch the label text to the selected variant.
        if (DeviceUtils.isTablet(context)) {
            updateLabels(radioButtons[index], index);
        }
    }

    /**
     * 选中状态的文字发生改变-PAD版本使用
     * @param rb RadioButton
     * @param index 索引值
     */
    private void updateLabels(RadioButton rb, int index) {
        // Every button first gets its normal label, then the given one gets its selected label;
        // index must be 0 to 5.
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setText(ageLabelIds[i]);
        }
        rb.setText(ageSelectedLabelIds[index]);
    }

    /**
     * 获取特定年龄段列表在内存中的缓存数据
     * @param index 年龄值的索引
     * @return 缓存数据
     */
    private ArrayList<SortInfo> getCachedList(int index) {
        // Reads memory only; returns null when the age has no in-memory list.
        ArrayList<SortInfo> list = sortLists.get(index);
        return list == null ? null : list;
    }

    /**
     * 读取特定年龄段列表的缓存数据
     * @param index 年龄值的索引
     * @return 缓存数据
     */
    private ArrayList<SortInfo> readCache(int index) {
        // Returns the stored object only when it is an ArrayList, otherwise null; the element type
        // is not checked.
        Object o = appCache.get(cacheKeys[index]);
        return o instanceof ArrayList && o != null ? (ArrayList<SortInfo>) o : null;
    }

    private CellAdapter.CellViewProvider cellProvider = new CellAdapter.CellViewProvider() {

        // The ImageView is stored as the tag when a cell is first inflated and read back when the
        // cell is recycled.
        @Override
        public View getView(int position, View convertView) {
            View view;
            ImageView img;
            if (convertView == null) {
                view = View.inflate(context, R.layout.sort_cell, null);
                img = (ImageView) view.findViewById(R.id.sort_img);
                view.setTag(img);
            } else {
                view = convertView;
                img = (ImageView) view.getTag();
            }
            // When the current age has no list, no image is requested.
            if (sortLists.get(ageIndex) != null) {
                ImageLoader.getInstance().displayImage(sortLists.get(ageIndex).get(position).getLogo(), img,
                        ImageLoader.ImageType.SORT_IMAGE);
            }
            return view;
        }
    };

    /**
     * 清空某个年龄段的缓存
     * @param index 年龄值的索引
     */
    private void clearCache(int index) {
        // The memory entry is set to null rather than removed, and the persistent entry is
        // removed.
        if (sortLists.get(index) != null) {
            sortLists.put(index, null);
        }
        appCache.remove(cacheKeys[index]);
    }

    /**
     * 异步加载数据
     * @param age 年龄段
     */
    private void loadSorts(int age) {
        // 尝试使用内存中已保存的缓存数据
        ArrayList<SortInfo> bookList = getCachedList(age);
        // The memory list is shown at once, but the task still runs so expired data can be
        // refreshed.
        if (bookList != null) {
            // 如果内存中已有缓存则直接使用缓存加载数据
            adapter.setData(bookList);
        }

        // 启动异步加载任务
        loadTask = new SortLoadTask();
        // Kept in loadTask so the next button click can cancel it.
        loadTask.execute(age);
    }

    /**
     * 选择某个年龄段
     * @param age 年龄值的索引
     */
    public void selectAge(final int age) {
        // Sets the index without moving the arrow or checking the range; age must be 0 to 5
        // because it indexes the key arrays.
        ageIndex = age;
        loadSorts(age);
    }

    private SortLoadTask loadTask;

    /**
     * 更新列表数据的异步任务
     */
    private class SortLoadTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * PROGRESS_ERROR shows the loading dialog before a network request; PROGRESS_UPDATE pushes
         * the age's list into the adapter.
         */
        private static final int PROGRESS_ERROR = 0;
        private static final int PROGRESS_UPDATE = 1;

        /**
         * The age is captured when the task starts, so later updates go to that age even if
         * ageIndex changes.
         */
        private int sortIndex;
        /**
         * Hand-off from the background thread to the UI thread: set after a successful request,
         * then taken and cleared in onProgressUpdate.
         */
        private volatile ArrayList<SortInfo> loaded;

        @Override
        protected Void doInBackground(Integer... index) {
            sortIndex = index[0];
            // When memory already holds the list, storage is not read and no update is published
            // before the network step.
            final boolean memory = sortLists.get(sortIndex) != null;
            // 如果内存缓存没有数据则尝试读取存储缓存
            boolean hasCache;
            if (!memory) {
                ArrayList<SortInfo> apps = readCache(sortIndex);
                hasCache = apps != null;
                if (hasCache) {
                    // 当拥有缓存数据时，用缓存数据填充内存缓存
                    ArrayList<SortInfo> mem = sortLists.get(sortIndex);
                    if (mem != null) {
                        // 清空内存中原列表的内容
                        mem.clear();
                    }
                    // 用存储缓存的副本作为该年龄组的内存列表
                    sortLists.put(sortIndex, new ArrayList<>(apps));
                }
                // 用当前数据刷新列表
                publishProgress(PROGRESS_UPDATE);
            } else {
                hasCache = false;
            }

            if (!isCancelled()) {
                // 如果缓存过期或者内存和存储中都没有数据则需要从网络上重新加载数据
                dataRequest.setUserId(userManager.getCurrentUser().getUserId());
                final boolean expired = CacheExpiryChecker.isExpired(context, bookKeys[sortIndex]);
                // With memory or storage data and an unexpired key the task ends here; when the
                // key has expired, or neither source had data, it goes to the network.
                if ((!expired && (memory || hasCache)) || isCancelled()) {
                    return null;
                } else {
                    publishProgress(PROGRESS_ERROR);
                    // A new list is filled by getSortList and put into sortLists on the UI thread
                    // in onProgressUpdate, so the list shown by the adapter is never changed here.
                    ArrayList<SortInfo> bookList = new ArrayList<SortInfo>();
                    BaseModel result = dataRequest.getSortList(bookList, sortIndex);
                    if (result.getStatuscode() == 200) {
                        // 如果列表数据中有超过一项数据，则加上“全部”项
                        if (bookList.size() > 1) {
                            // For example, 5 categories from the server become 6 entries with
                            // "all" at index 0; a single category gets no "all" entry.
                            SortInfo book = new SortInfo();
                            book.setName(getString(R.string.str_all));
                            book.setCat("0");
                            book.setLogo("drawable://2130837590");
                            bookList.add(0, book);
                        }
                        // The list is stored with the "all" entry included, so later reads from
                        // storage do not add it again.
                        appCache.put(cacheKeys[sortIndex], bookList);
                        loaded = bookList;
                    } else {
                        // 如果请求有错则提示错误，原本没有数据时清空缓存
                        DialogUtils.showMessage(context, result.getError());
                        // When the request fails and there was no earlier data, nothing is kept,
                        // so the next selection finds no memory data and tries the network again.
                        if (!memory && !hasCache) {
                            clearCache(sortIndex);
                        }
                    }
                    // Published after success or failure; after a failure loaded is null, so the
                    // adapter just shows the current memory entry again.
                    publishProgress(PROGRESS_UPDATE);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... type) {
            super.onProgressUpdate(type);
            switch (type[0]) {
                case PROGRESS_ERROR:
                    try {
                        // An exception from showing the dialog is printed and ignored, so the task
                        // goes on.
                        DialogUtils.showLoading(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PROGRESS_UPDATE:
                    // A cancelled task changes neither sortLists nor the adapter, so it cannot
                    // replace the list of an age selected later.
                    if (!isCancelled()) {
                        if (loaded != null) {
                            sortLists.put(sortIndex, loaded);
                            loaded = null;
                        }
                        adapter.setData(sortLists.get(sortIndex));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // AsyncTask calls this only when the task was not cancelled.
            super.onPostExecute(v);
            // 当更新结束时移除加载进度提示
            DialogUtils.dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.playClickSound(context);
        if (loadTask != null) {
            // Cancelling with interrupt stops the old task's updates from touching the list,
            // because onProgressUpdate checks isCancelled.
            loadTask.cancel(true);
            loadTask = null;
        }
        // An id not in radioIds gives -1, which leads to the exception below.
        ageIndex = radioIds.indexOfValue(v.getId());
        if (ageIndex >= 0) {
            moveArrow(v.getId());
            loadSorts(ageIndex);
        } else {
            throw new RuntimeException(TAG + "：未处理这个控件的onClick事件");
        }
    }

    @Override
    public String getPageName() {
        return "分类页";
    }

}
