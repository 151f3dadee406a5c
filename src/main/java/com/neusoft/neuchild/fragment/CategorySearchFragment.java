/*
 * Shows a book-store category page with a search box above a list of category rows. On view
 * creation it requests "tag/getNewTags" only if no data is held yet, and flattens the response
 * into one mixed list of a role-avatar list, hot-tag groups, tag groups and a partner placeholder.
 * A multi-type adapter then picks each row's delegate by item type. Taps from every nested tag and
 * avatar adapter go through one CategoryClickListener, which picks a destination activity by group
 * type and logs analytics. The search box shows a history dropdown with an extra "clear all" row.
 * On tablets the list is a two-column grid in which avatar and hot-tag rows span both columns.
 */
package com.neusoft.neuchild.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.activity.BookListeningActivity;
import com.neusoft.neuchild.activity.BookSearchDetailActivity;
import com.neusoft.neuchild.activity.PartnerActivity;
import com.neusoft.neuchild.activity.SchoolAreaActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.adapter.BaseBindingAdapter;
import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.adapter.BaseViewHolder;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.Categories;
import com.neusoft.neuchild.data.CategoryGroupBase;
import com.neusoft.neuchild.data.CategoryPublisherGroup;
import com.neusoft.neuchild.data.CategoryRoleAvatar;
import com.neusoft.neuchild.data.CategoryTag;
import com.neusoft.neuchild.data.CategoryTagGroup;
import com.neusoft.neuchild.fragment.bookstore.BaseFragment;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.SearchHistoryUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.binding.CellCategoryHotTagBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellCategoryItemBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellCategoryPublisherBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellCategoryRoleAvatarBinding;
import com.neusoft.neuchild.xuetang.teacher.binding.CellCategoryTagBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类搜索
 */
public class CategorySearchFragment extends BaseFragment {

    private SearchView searchView;
    private Button searchButton;
    /**
     * Overlay shown while the search field has focus; tapping it calls resetSearch, which also
     * moves focus away and so hides it again.
     */
    private FrameLayout maskView;
    /**
     * Kept so focus can be moved off the search field by requesting it on the root view.
     */
    private View rootView;

    /**
     * Server-supplied keyword, submitted when the search button is pressed with an empty query and
     * compared against in the search analytics event.
     */
    private String defaultKeyword;
    /**
     * Server-supplied hint, applied to the search view only when non-empty.
     */
    private String queryHint;

    private RecyclerView recyclerView;
    private CategoryItemsAdapter adapter;
    /**
     * Flattened rows in display order; each element is either a List of CategoryRoleAvatar, a
     * CategoryTagGroup or a CategoryPublisherGroup. It stays null until the first successful
     * response, and once non-empty loadCategories reuses it instead of requesting again.
     * isFullSpan indexes it by adapter position, so it must be the same list the adapter holds.
     */
    private List<Object> items;

    public final int typeTagGroup = 0;
    public final int typeOther = 1;

    @Override
    public View inflateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_store_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        searchView = (SearchView) view.findViewById(R.id.editText);
        searchButton = (Button) view.findViewById(R.id.searchBtn);
        maskView = (FrameLayout) view.findViewById(R.id.maskView);
        // initSearchView reads searchView, searchButton, maskView and rootView, so those four must
        // be assigned before this call.
        initSearchView();

        recyclerView = (RecyclerView) view.findViewById(R.id.fbscRecyclerView);
        // Tablets get a two-column grid and phones a single-column list. Only the grid needs the
        // span lookup and the column margins.
        if (AppConfig.getInstance().isTablet()) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Avatar lists and hot-tag groups take both columns and other rows take one.
                    // For items [avatars, hotTags, groupA, groupB] the spans are 2, 2, 1, 1, so
                    // groupA and groupB share a row. The lookup reads items, which is filled
                    // before the adapter is created.
                    return isFullSpan(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    if (!isFullSpan(position)) {
                        // Only half-width cells get horizontal insets; full-span rows keep zero
                        // offsets.
                        int margin = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.category_divider_height);
                        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                        if (layoutManager instanceof GridLayoutManager) {
                            GridLayoutManager layout = ((GridLayoutManager) layoutManager);
                            // With 2 spans, column 0 gets the full outer margin on the left and
                            // half on the right. Column 1 mirrors this. For a margin of 8 px, the
                            // outer edges get 8 and the gap between columns gets 4 + 4 = 8. The
                            // column comes from the span index, so full-span rows do not shift it.
                            if (layout.getSpanSizeLookup().getSpanIndex(position, layout.getSpanCount()) < layout.getSpanCount() - 1) {
                                outRect.left = margin;
                                outRect.right = margin / 2;
                            } else {
                                outRect.left = margin / 2;
                                outRect.right = margin;
                            }
                        }
                    }
                }
            });

        } else {
            // A single column needs no span lookup or decoration.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getHostContext());
            recyclerView.setLayoutManager(layoutManager);
        }

        // Either requests data or rebinds the existing adapter to the newly created list view.
        loadCategories();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated or after onDestroyView; recyclerView is null in
        // both cases, so nothing is loaded then.
        if (isVisibleToUser && recyclerView != null) {
            loadCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this lets the visibility hint and a pending request callback see that the view
        // is gone.
        recyclerView = null;
    }

    @Override
    public String getPageName() {
        // Used as the analytics page name and passed to SeriesDetailActivity as the origin.
        return "书城分类搜索页";
    }

    private void loadCategories() {
        // Fetches only when there is no data. Otherwise it reuses items and adapter and attaches
        // them to the current list; this branch does not null-check recyclerView, and both callers
        // reach it only with a live view.
        if (items == null || items.isEmpty()) {
            getRequestSender().sendRequest(1, "tag/getNewTags", null, Categories.class, new ResponseCallback2<Categories>(getHostContext()) {
                @Override
                public void onSuccess(Categories categories) {
                    super.onSuccess(categories);
                    if (categories != null) {
                        defaultKeyword = categories.getQueryKeyword();
                        queryHint = categories.getQueryHint();
                        // If the server sends no hint, the hint already on the search view stays.
                        if (!TextUtils.isEmpty(queryHint)) {
                            searchView.setQueryHint(queryHint);
                        }

                        //按照指定顺序装入数据
                        items = new ArrayList<>();
                        List<CategoryRoleAvatar> roleAvatars = categories.getRoleAvatars();
                        // The whole avatar list is added as a single element, so it becomes one
                        // horizontal row.
                        if (!DeviceUtils.isEmpty(roleAvatars)) {
                            items.add(roleAvatars);
                        }
                        // Group type 3 (hot tags) is kept only when it has tags. Type 1 is
                        // replaced by an empty CategoryPublisherGroup, so that group's own data is
                        // not used. Any other type is kept only if isAvailable. For available
                        // groups of types [0, 3 with no tags, 1, 2], items becomes [group0,
                        // partner placeholder, group2], after the avatar list if there is one.
                        final int size = categories.getTagGroups().size();
                        for (int i = 0; i < size; i++) {
                            CategoryTagGroup group = categories.getTagGroups().get(i);
                            if (group.getGroupType() == 3) {
                                if (!DeviceUtils.isEmpty(group.getTags())) {
                                    items.add(group);
                                }
                            } else if (group.getGroupType() == 1) {
                                items.add(new CategoryPublisherGroup());
                            } else {
                                if (group.isAvailable()) {
                                    items.add(group);
                                }
                            }
                        }
                        // A fresh adapter replaces any earlier one, because items was rebuilt.
                        adapter = new CategoryItemsAdapter(items, clickListener);
                        // The view may have been destroyed while the request was pending. The
                        // adapter is still kept and is attached by the next loadCategories.
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            });
        } else {
            // Reached when items exist but no adapter was built yet; the same adapter is
            // reattached on each later call.
            if (adapter == null) {
                adapter = new CategoryItemsAdapter(items, clickListener);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Used both for span sizes and for item decorations, so both agree on which rows are full
     * width.
     */
    private boolean isFullSpan(int position) {
        return isRoleAvatarList(items.get(position))
                || isHotTagGroup(items.get(position));
    }

    private void initSearchView() {
        //扩大搜索文字字号
        AutoCompleteTextView sourceText = (AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        sourceText.setThreshold(0);
        // getDimensionPixelOffset already returns pixels, so the size is set in PX to avoid
        // scaling it a second time.
        sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.search_view_text_size));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saving first and then rebuilding the suggestions adapter makes the new keyword
                // show up in the dropdown next time.
                SearchHistoryUtils.saveKeyword(getHostContext(), query);
                showSearchHistory();
                // searchKeyword runs before resetSearch, which clears the query to "".
                searchKeyword(query);
                resetSearch();
                // Returning false leaves the SearchView's own submit handling in place after this
                // listener runs.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mask is visible exactly while the query field has focus.
                maskView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        searchButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // With an empty query, the server keyword is set with submit true, so it goes
                // through onQueryTextSubmit like a typed search. Otherwise the SearchView's own go
                // button is clicked, which submits the current text through the same listener.
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    searchView.setQuery(defaultKeyword, true);
                } else {
                    ImageView goButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_go_btn);
                    goButton.performClick();
                }
            }
        });

        // Focus is taken off the field at start so the mask stays hidden, and the history adapter
        // is installed before the user types.
        requestSearchFocus();
        showSearchHistory();
    }

    private void resetSearch() {
        // Hides the keyboard, takes focus off the field, then clears the text with submit false so
        // clearing does not trigger a search.
        hideSoftInput();
        requestSearchFocus();
        searchView.setQuery("", false);
    }

    private void requestSearchFocus() {
        // If the root view accepts focus, the search field loses it and the focus listener hides
        // the mask.
        rootView.requestFocus();
    }

    private void showSearchHistory() {
        // A null cursor leaves the current suggestions adapter, if any, unchanged.
        MatrixCursor c = SearchHistoryUtils.loadHistory(getHostContext());
        if (c != null) {
            // Appends the "clear all" row last, whose first value is the count before adding, for
            // example "3" for three saved keywords. SearchHistoryAdapter treats the last row as
            // the clear row.
            c.addRow(new String[] {String.valueOf(c.getCount()), "删除全部"});
            SearchHistoryAdapter simpleAdapter = new SearchHistoryAdapter(getHostContext(), c, false);
            simpleAdapter.setListener(new SearchHistoryListener() {
                @Override
                public void onClearHistory() {
                    ((AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text)).dismissDropDown();
                    SearchHistoryUtils.clearHistory(getHostContext());
                    searchView.setSuggestionsAdapter(null);
                }

                @Override
                public void onHistoryClick(int position, String keyword) {
                    // Fills the field without submitting; the user still has to search.
                    searchView.setQuery(keyword, false);
                    Map<String, String> umengmap = new HashMap<String, String>();
                    umengmap.put("选中的历史词条值", keyword);
                    AnalyticsUtils.onEventWithParams(getHostContext(), getPageName(), "书城分类搜索历史词条点击量", umengmap);
                }
            });
            searchView.setSuggestionsAdapter(simpleAdapter);
        }
    }

    private void openTagDetail(CategoryTagGroup group, CategoryTag tag) {
        // Nothing opens unless both the group and the tag carry non-empty ids, since those ids
        // form the search params.
        if (group == null || tag == null || TextUtils.isEmpty(group.getGroupId()) || TextUtils.isEmpty(tag.getTagId())) {
            return;
        }
        Intent intent = createIntent(BookSearchDetailActivity.class);
        // Params join the two ids with a pipe, for example group "12" and tag "34" give "12|34".
        // fromWhere 1 marks a tag search, and searchKeyword uses 0.
        intent.putExtra("params", group.getGroupId() + "|" + tag.getTagId());
        intent.putExtra("fromWhere", 1);
        intent.putExtra("tag_group_name", group.getTitle());
        intent.putExtra("title", tag.getTag());
        startActivity(intent);
    }

    private void searchKeyword(String keyword) {
        // An empty keyword opens nothing and logs nothing.
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = createIntent(BookSearchDetailActivity.class);
            intent.putExtra("title", keyword);
            intent.putExtra("params", keyword);
            intent.putExtra("fromWhere", 0);
            startActivity(intent);

            Map<String, String> umengmap = new HashMap<String, String>();
            // This records "是" only when the keyword is the one recommended by the server.
            umengmap.put("服务器推荐词", TextUtils.equals(keyword, defaultKeyword) ? "是" : "否");
            umengmap.put("输入框内的关键字", keyword);
            AnalyticsUtils.onEventWithParams(getHostContext(), getPageName(), "书城分类搜索按钮点击量", umengmap);
        }
    }

    private static boolean isRoleAvatarList(Object object) {
        // Only the first element is checked. An empty list is never a match, and loadCategories
        // never adds one.
        return object instanceof List
                && !((List<?>) object).isEmpty()
                && ((List<?>) object).get(0) instanceof CategoryRoleAvatar;
    }

    private static boolean isHotTagGroup(Object object) {
        // Type 3 marks the hot-tag group, matching the check in loadCategories.
        return object instanceof CategoryTagGroup && ((CategoryTagGroup) object).getGroupType() == 3;
    }

    /**
     * Ten backgrounds paired by index with the ten entries of ICONS.
     */
    private static int[] BACKGROUNDS = new int[] {
            R.drawable.bg_category_item_01,
            R.drawable.bg_category_item_02,
            R.drawable.bg_category_item_03,
            R.drawable.bg_category_item_04,
            R.drawable.bg_category_item_05,
            R.drawable.bg_category_item_06,
            R.drawable.bg_category_item_07,
            R.drawable.bg_category_item_08,
            R.drawable.bg_category_item_09,
            R.drawable.bg_category_item_10,
    };

    private static int[] ICONS = new int[] {
            R.drawable.ic_category_item_01,
            R.drawable.ic_category_item_02,
            R.drawable.ic_category_item_03,
            R.drawable.ic_category_item_04,
            R.drawable.ic_category_item_05,
            R.drawable.ic_category_item_06,
            R.drawable.ic_category_item_07,
            R.drawable.ic_category_item_08,
            R.drawable.ic_category_item_09,
            R.drawable.ic_category_item_10,
    };

    /**
     * Cycles through the styles by position, for example position 12 gives index 2 and so
     * bg_category_item_03 with ic_category_item_03. Both arrays have the same length, so
     * background and icon stay paired.
     */
    static CategoryStyle getStyle(int position) {
        CategoryStyle categoryStyle = new CategoryStyle();
        categoryStyle.background = BACKGROUNDS[position % BACKGROUNDS.length];
        categoryStyle.icon = ICONS[position % ICONS.length];
        return categoryStyle;
    }

    private static class CategoryStyle {
        @android.support.annotation.DrawableRes int background;
        @android.support.annotation.DrawableRes int icon;
    }

    /**
     * Single callback for every tag and avatar tap; groupType selects what happens.
     */
    interface CategoryClickListener {
        public void onCategoryClick(View view, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, CategoryTag tag);
    }

    private CategoryClickListener clickListener = new CategoryClickListener() {
        @Override
        public void onCategoryClick(View view, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, CategoryTag tag) {
            // A tap without a tag does nothing. Group types not handled below, such as 1, also do
            // nothing.
            if (tag != null) {
                Intent intent;
                Bundle bundle;
                Map<String, String> map = new HashMap<>();
                switch (groupType) {
                    // Listening series: opens the player list by series id. This case and case 4
                    // start activities from the tapped view's context.
                    case 2:
                        intent = new Intent(view.getContext(), BookListeningActivity.class);
                        intent.putExtra("series_id", tag.getSeriesId());
                        intent.putExtra("title", tag.getTag());
                        view.getContext().startActivity(intent);
                        break;
                    case 4:
                        // Only RoleAvatarAdapter sends type 4, and it always passes a
                        // CategoryRoleAvatar, so this cast matches the source.
                        CategoryRoleAvatar avatarTag = (CategoryRoleAvatar) tag;
                        intent = new Intent(view.getContext(), SeriesDetailActivity.class);
                        bundle = new Bundle();
                        // The series id is converted with DeviceUtils.toInt and passed in a Bundle
                        // under "seriesid".
                        bundle.putInt("seriesid", DeviceUtils.toInt(avatarTag.getSeriesId()));
                        intent.putExtras(bundle);
                        intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                        view.getContext().startActivity(intent);
                        map.put("角色标签名称", avatarTag.getTag());
                        AnalyticsUtils.onEventWithParams(view.getContext(), getPageName(), "书城头像标签点击量", map);
                        break;
                    case 3:
                        // Hot-tag and regular tag-group taps need the group, because openTagDetail
                        // builds its params from the group id.
                        if (group != null) {
                            map.put("标签名称", tag.getTag());
                            AnalyticsUtils.onEventWithParams(view.getContext(), getPageName(), "书城分类热门标签点击量", map);
                            openTagDetail(group, tag);
                        }
                        break;
                    case 0:
                        if (group != null) {
                            map.put("标签组名", group.getTitle());
                            map.put("标签名", tag.getTag());
                            AnalyticsUtils.onEventWithParams(view.getContext(), getPageName(), "书城分类标签组标签点击量", map);
                            openTagDetail(group, tag);
                        }
                        break;
                }
            }
        }
    };

    private static class CategoryItemsAdapter extends BaseMultiTypeAdapter<List<Object>> {
        /**
         * Registers one delegate per row kind under view types 0 to 3. The checks do not overlap:
         * type 3 groups go to HotTagDelegate, types 0 and 2 go to GroupItemAdapter, and the
         * placeholder goes to PublisherAdapter.
         */
        CategoryItemsAdapter(List<Object> items, CategoryClickListener clickListener) {
            delegatesManager.addDelegate(0, new RoleAvatarDelegate(clickListener));
            delegatesManager.addDelegate(1, new HotTagDelegate(clickListener));
            delegatesManager.addDelegate(2, new GroupItemAdapter(clickListener));
            delegatesManager.addDelegate(3, new PublisherAdapter());
            setItems(items);
        }
    }

    /**
     * Renders the role-avatar list element as one horizontally scrolling row.
     */
    private static class RoleAvatarDelegate extends ItemDelegate {
        private CategoryClickListener listener;
        RoleAvatarDelegate(CategoryClickListener listener) {
            this.listener = listener;
        }
        @Override
        protected boolean isForViewType(@NonNull Object item, List items, int position) {
            return isRoleAvatarList(item);
        }

        @NonNull
        public AvatarListHolder createHolder(@NonNull ViewGroup parent) {
            // The horizontal layout manager is set once per holder, while the inner adapter is
            // replaced on every bind.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category_avatar_list, parent, false);
            AvatarListHolder holder = new AvatarListHolder(itemView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.avatarList.setLayoutManager(layoutManager);
            return holder;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object t, @NonNull RecyclerView.ViewHolder holder) {
            onBindViewHolder((List<CategoryRoleAvatar>)t, (AvatarListHolder) holder);
        }

        protected void onBindViewHolder(@NonNull List<CategoryRoleAvatar> t, @NonNull AvatarListHolder holder) {
            // A new adapter per bind, so a recycled holder shows the current list.
            holder.avatarList.setAdapter(new RoleAvatarAdapter(t, listener));
        }
    }

    private static class HotTagDelegate extends ItemDelegate {
        private CategoryClickListener listener;
        HotTagDelegate(CategoryClickListener listener) {
            this.listener = listener;
        }
        @Override
        protected boolean isForViewType(@NonNull Object item, List items, int position) {
            return isHotTagGroup(item);
        }

        @NonNull
        public HotTagHolder createHolder(@NonNull ViewGroup parent) {
            // The hot-tag row is a bare RecyclerView built in code with no layout file, and it
            // scrolls horizontally.
            RecyclerView tagList = new RecyclerView(parent.getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            tagList.setLayoutManager(layoutManager);
            return new HotTagHolder(tagList);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object t, @NonNull RecyclerView.ViewHolder holder) {
            onBindViewHolder((CategoryTagGroup)t, (HotTagHolder) holder);
        }

        protected void onBindViewHolder(@NonNull CategoryTagGroup t, @NonNull HotTagHolder holder) {
            holder.tagList.setAdapter(new HotTagAdapter(t, listener));
        }
    }

    private static class AvatarListHolder extends RecyclerView.ViewHolder {
        RecyclerView avatarList;
        AvatarListHolder(View itemView) {
            super(itemView);
            // The inner list is looked up by id inside cell_category_avatar_list.
            avatarList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    private static class RoleAvatarAdapter extends BaseRecyclerAdapter<CellCategoryRoleAvatarBinding, CategoryRoleAvatar> {
        private CategoryClickListener listener;

        RoleAvatarAdapter(List<CategoryRoleAvatar> items, CategoryClickListener listener) {
            super(items);
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_role_avatar;
        }

        @Override
        public void onBindItem(CellCategoryRoleAvatarBinding binding, final int position) {
            ImageLoader.getInstance().displayImage(getItems().get(position).getAvatarUrl(), binding.avatarView, ImageLoader.ImageType.AVATAR);
            binding.avatarView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // The group is null here, and case 4 of the click listener does not use it.
                    // The position is captured at bind time.
                    listener.onCategoryClick(view, 4, null, getItems().get(position));
                }
            });
        }
    }

    private static class HotTagHolder extends RecyclerView.ViewHolder {
        RecyclerView tagList;
        HotTagHolder(View itemView) {
            super(itemView);
            // The item view is itself the tag list, as created in HotTagDelegate.createHolder.
            tagList = (RecyclerView) itemView;
        }
    }

    private static class HotTagAdapter extends BaseRecyclerAdapter<CellCategoryHotTagBinding, CategoryTag> {
        /**
         * Four backgrounds cycle by position, for example tag 5 gets bg_tag_02.
         */
        private int[] backgrounds = new int[] {
                R.drawable.bg_tag_01,
                R.drawable.bg_tag_02,
                R.drawable.bg_tag_03,
                R.drawable.bg_tag_04
        };
        private CategoryTagGroup group;
        private CategoryClickListener listener;

        HotTagAdapter(CategoryTagGroup group, CategoryClickListener listener) {
            super(group.getTags());
            this.group = group;
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_hot_tag;
        }

        @Override
        public void onBindItem(CellCategoryHotTagBinding binding, final int position) {
            binding.setCategoryTag(getItems().get(position));
            binding.tagView.setBackgroundResource(backgrounds[position % backgrounds.length]);
            binding.tagView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Type 3 routes the tap to the hot-tag analytics event and the tag detail
                    // screen.
                    listener.onCategoryClick(view, 3, group, getItems().get(position));
                }
            });
        }
    }

    /**
     * Row delegate for regular tag groups (types 0 and 2); each row shows an icon, a title and a
     * grid of tags.
     */
    private static class GroupItemAdapter extends BaseBindingAdapter {
        private CategoryClickListener listener;
        GroupItemAdapter(CategoryClickListener listener) {
            this.listener = listener;
        }

        @Override
        protected void bindData(@NonNull Object t, @NonNull ViewDataBinding binding, int position) {
            onBind((CategoryTagGroup) t, (CellCategoryItemBinding) binding, position);
        }

        @Override
        @NonNull
        public BaseViewHolder<CellCategoryItemBinding> onCreateViewHolder(@NonNull ViewGroup parent) {
            return createBindingHolder(parent);
        }

        @Override
        protected boolean isForViewType(@NonNull Object t, List items, int position) {
            return t instanceof CategoryTagGroup
                    && (((CategoryTagGroup) t).getGroupType() == 0
                    || ((CategoryTagGroup) t).getGroupType() == 2);
        }

        @NonNull
        @Override
        public BaseViewHolder<CellCategoryItemBinding> createBindingHolder(@NonNull ViewGroup parent) {
            BaseViewHolder<CellCategoryItemBinding> holder = super.createBindingHolder(parent);
            // Three tag columns per group cell. With CategoryTagAdapter capped at nine items, this
            // gives at most three rows.
            GridLayoutManager layoutManager = new GridLayoutManager(parent.getContext(), 3);
            holder.getBinding().tagList.setLayoutManager(layoutManager);
            return holder;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_item;
        }

        protected void onBind(@NonNull CategoryTagGroup t, @NonNull CellCategoryItemBinding binding, int position) {
            // Listening groups use a fixed local icon; other groups load a remote icon with a
            // placeholder.
            if (t.getGroupType() == 2) {
                binding.iconView.setImageResource(R.drawable.ic_category_listening);
            } else {
                ImageLoader.getInstance().displayImage(t.getIconUrl(), binding.iconView, R.drawable.ic_category_placeholder);
            }
            binding.titleView.setText(t.getTitle());
            // Passing the group's own type makes taps open tag detail for type 0 and the listening
            // screen for type 2.
            binding.tagList.setAdapter(new CategoryTagAdapter(t.getGroupType(), t, t.getTags(), listener));

            // The style cycles by the position this delegate receives, so neighbouring cells get
            // different backgrounds.
            CategoryStyle categoryStyle = getStyle(position);
            binding.container.setBackgroundResource(categoryStyle.background);
            binding.iconView.setBackgroundResource(categoryStyle.icon);
        }
    }

    private static class CategoryTagAdapter extends BaseRecyclerAdapter<CellCategoryTagBinding, CategoryTag> {
        @CategoryGroupBase.GroupType
        private int groupType;
        private CategoryTagGroup group;
        private CategoryClickListener listener;

        CategoryTagAdapter(@CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, List<CategoryTag> tags, CategoryClickListener listener) {
            super(tags);
            this.groupType = groupType;
            this.group = group;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Shows at most nine tags, for example 14 tags display 9 and 4 tags display 4.
            return Math.min(super.getItemCount(), 9);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_tag;
        }

        @Override
        public void onBindItem(CellCategoryTagBinding binding, final int position) {
            binding.setCategoryTag(getItems().get(position));
            binding.tagView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Reports the type stored when the adapter was built, so one adapter class
                    // serves both group kinds.
                    listener.onCategoryClick(view, groupType, group, getItems().get(position));
                }
            });
        }
    }

    /**
     * Row delegate for the partner placeholder; it shows a fixed title and icon and ignores the
     * group's data.
     */
    private static class PublisherAdapter extends BaseBindingAdapter<Object, CategoryPublisherGroup, CellCategoryPublisherBinding> {

        @Override
        protected boolean isForViewType(@NonNull Object t, List<Object> list, int position) {
            return t instanceof CategoryPublisherGroup;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_publisher;
        }

        @Override
        protected void bindData(@NonNull CategoryPublisherGroup t, @NonNull CellCategoryPublisherBinding binding, int position) {
            binding.titleView.setText("合作方");
            binding.iconView.setImageResource(R.drawable.ic_category_partner);
            // Both buttons share one listener that dispatches on the clicked view's id.
            binding.publisherBtn.setOnClickListener(clickListener);
            binding.libraryBtn.setOnClickListener(clickListener);

            CategoryStyle categoryStyle = getStyle(position);
            binding.container.setBackgroundResource(categoryStyle.background);
            binding.iconView.setBackgroundResource(categoryStyle.icon);
        }

        private ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.publisherBtn:
                        intent = new Intent(v.getContext(), PartnerActivity.class);
                        intent.putExtra("partner", "_publisher");
                        v.getContext().startActivity(intent);
                        break;
                    case R.id.libraryBtn:
                        // Library membership is checked on each tap. Non-members get a toast
                        // instead of the library area.
                        AccountManager accountManager = new AccountManager(v.getContext());
                        if (accountManager.isLibraryMember()) {
                            v.getContext().startActivity(new Intent(v.getContext(), SchoolAreaActivity.class));
                        } else {
                            ToastUtils.show(v.getContext(), "您不是合作图书馆会员，不能进入图书馆专区。");
                        }
                        break;
                }
            }
        };
    }

    /**
     * 搜索历史列表
     */
    private static class SearchHistoryAdapter extends CursorAdapter {

        /**
         * View type for the trailing "clear all" row. Other rows keep the CursorAdapter default
         * type, so two types are declared.
         */
        private final int clearType = 1;
        private SearchHistoryListener listener;

        public void setListener(SearchHistoryListener listener) {
            this.listener = listener;
        }

        SearchHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public int getItemViewType(int position) {
            // The last cursor row is the clear row. With three keywords plus the appended row the
            // count is 4, so only position 3 gets clearType.
            return position == mCursor.getCount() - 1 ? clearType : super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Layout is chosen by the cursor's current row. Both layouts must contain tv_history,
            // since bindView looks it up for every row.
            return getItemViewType(cursor.getPosition()) == clearType ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_search_history_clear, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_search_history, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final String content = SearchHistoryUtils.getKeyword(cursor);
            // The position is captured at bind time and used on click to decide between clearing
            // and selecting.
            final int position = cursor.getPosition();
            ((TextView) view.findViewById(R.id.tv_history)).setText(content);
            view.findViewById(R.id.tv_history).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getItemViewType(position) == clearType) {
                        // showSearchHistory sets the listener before installing the adapter, so it
                        // is present by the time rows are tapped.
                        listener.onClearHistory();
                    } else {
                        listener.onHistoryClick(position, content);
                    }
                }
            });
        }
    }

    /**
     * Callbacks from history rows: the trailing row clears everything, and any other row supplies
     * its keyword.
     */
    interface SearchHistoryListener {
        void onClearHistory();
        void onHistoryClick(int position, String keyword);
    }
}
