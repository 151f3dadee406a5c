/*
 * Tablet layout for the lesson list: a group list with, beside it, a child list of the selected
 * group's lessons, both fed from the data passed to showData. Tapping a group either toggles its
 * selection when a mode is active, or makes it the selected group and rebinds the child list to
 * it. Both lists save their scroll positions when scrolling stops, and every showData restores
 * them, so reloads keep the user's place. Bulk selection comes only from the group adapter, and
 * findItemView resolves only visible rows, and child rows only in the selected group.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.FoldPaperChildAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.FoldPaperGroupAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ExerciseType;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldPaperPadFragment extends FoldPaperFragment {

    private ListView groupListView;
    private ListView childListView;

    private FoldPaperGroupAdapter groupAdapter;
    private FoldPaperChildAdapter childAdapter;

    /**
     * Index 0 is the group list and index 1 the child list; each pair holds the first visible
     * position and its top offset for setSelectionFromTop.
     */
    private int[] firstVisiblePositions = new int[2];
    private int[] topOffsets = new int[2];

    /**
     * Flat list from the last showData call, read by the group click handler for analytics names.
     */
    private List<DownloadableBook> lessons;

    /**
     * Group whose lessons the child list shows; reset to 0 by clearSelection.
     */
    private int selectedGroup;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_fold_paper_pad, container, false);
    }

    @Override
    public void bindViews(View rootView) {
        groupListView = (ListView) rootView.findViewById(R.id.xtfoldpagerpadGroupListView);
        childListView = (ListView) rootView.findViewById(R.id.xtfoldpagerpadChildListView);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        if (getLearningPage() == ExerciseType.ACCUMULATE) {
            // 累积页面时居中布局章节列表
            LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) groupListView.getLayoutParams();
            // On ACCUMULATE pages the group list gets 120-pixel side margins and the child list
            // weight 0, leaving the row to the group list.
            groupParams.leftMargin = 120;
            groupParams.rightMargin = 120;

            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) childListView.getLayoutParams();
            childParams.weight = 0;
        }
        // 分组的点击监听
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACCUMULATE pages ignore taps unless a selection mode is on.
                if (getLearningPage() == ExerciseType.ACCUMULATE && !hasMode()) {
                    // 累计页面不响应点击
                    return;
                }
                DeviceUtils.hideKeyboard(view.getContext());
                // The analytics event fires only when the group changes outside selection mode; a
                // unit with an empty name is reported by its progress number.
                if (!hasMode() && selectedGroup != position) {
                    Map<String, String> eventProperties = new HashMap<String, String>();
                    String unitName = lessons.get(position).getName();
                    eventProperties
                            .put("单元名", TextUtils.isEmpty(unitName) ? "第"
                                    + lessons.get(position).getProgress() + "单元" : unitName);

                    AnalyticsUtils.onEventWithParams(getActivity(), "课程·"
                                    + StringUtils.getModuleName(getLearningPage()) + "子模块",
                            "单元列表点击", eventProperties);
                }
                if (hasMode()) {
                    // 选择模式下切换选中状态
                    groupAdapter.setItemChecked(view, position, !groupAdapter.isItemChecked(position));
                    // The listener receives the group adapter's new selection count after each
                    // toggle.
                    notifyItemSelected(groupAdapter.getSelectedIds().size());
                } else {
                    // 更新二级列表
                    groupAdapter.onGroupSelected(parent, view, position, id);
                    // 重置章节
                    childAdapter.setGroupIndex(position);
                    // Resetting the adapter and zeroing the saved child scroll makes the new
                    // group's lessons show from the top, now and after the next showData.
                    childListView.setAdapter(childAdapter);
                    saveScrollPosition(1, 0, 0);
                    // 更新选中项
                    selectedGroup = position;
                }
            }
        });
        // 记录第一个可见项的位置
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getChildAt(0) is the first visible row; its top offset is saved so showData
                    // can restore the exact position.
                    saveScrollPosition(0, view.getFirstVisiblePosition(), view.getChildAt(0).getTop());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 记录第一个可见项的位置
        childListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    saveScrollPosition(1, view.getFirstVisiblePosition(), view.getChildAt(0).getTop());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Both adapters are created here, so showData and onModeChanged must not run before
        // setupViews. The group flag marks ACCUMULATE pages and the child flag marks READING
        // pages.
        groupAdapter = new FoldPaperGroupAdapter(getActivity(), this, getLearningPage() == ExerciseType.ACCUMULATE);
        childAdapter = new FoldPaperChildAdapter(getActivity(), 0, this, getLearningPage() == ExerciseType.READING);
    }

    private void saveScrollPosition(int listIndex, int position, int top) {
        firstVisiblePositions[listIndex] = position;
        topOffsets[listIndex] = top;
    }

    @Override
    public void showData(final List<DownloadableBook> lessons,
                         List<List<DownloadableBook>> groups, int hintCode, String hintMsg) {
        this.lessons = lessons;
        // Both adapters receive the new data before the saved selection and scroll positions are
        // reapplied.
        groupAdapter.setItems(this.lessons, groups);
        childAdapter.setGroups(groups);
        groupAdapter.setSelectedPosition(selectedGroup);
        groupListView.setSelectionFromTop(firstVisiblePositions[0], topOffsets[0]);
        // The adapter is set on the first call and only notified on later calls.
        if (groupListView.getAdapter() != null) {
            groupAdapter.notifyDataSetChanged();
        } else {
            groupListView.setAdapter(groupAdapter);
        }
        childAdapter.setGroupIndex(selectedGroup);
        childListView.setSelectionFromTop(firstVisiblePositions[1], topOffsets[1]);
        if (childListView.getAdapter() != null) {
            childAdapter.notifyDataSetChanged();
        } else {
            childListView.setAdapter(childAdapter);
        }
        // The empty hint is managed only for hint codes 0 and -2. It is visible when both lists
        // are empty, with hintMsg replacing its text when non-empty; any other code hides it.
        if (hintCode == 0 || hintCode == -2) {
            if (lessons.size() == 0 && groups.size() == 0) {
                noLessonText.setVisibility(View.VISIBLE);
            } else {
                noLessonText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hintMsg)) {
                noLessonText.setText(hintMsg);
            }
        } else {
            noLessonText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onModeChanged(SelectionMode mode) {
        groupAdapter.setMode(mode);
        childAdapter.setEditMode(mode);
    }

    @Override
    protected View findItemView(int groupIndex, int position) {
        View itemView = null;
        // Group rows (position -1) are looked up in the group list, and child rows only for the
        // selected group, since the child list shows that group alone. Adapter indexes become
        // child indexes by subtracting the first visible position: first visible 4 and index 6
        // give getChildAt(2). Indexes outside the visible range give null.
        if (position == -1 || groupIndex == selectedGroup) {
            ListView lv = position == -1 ? groupListView : childListView;
            int start = lv.getFirstVisiblePosition();
            int end = lv.getLastVisiblePosition();
            int index = position == -1 ? groupIndex : position;
            if (index >= start && index <= end) {
                itemView = lv.getChildAt(index - start);
            }
        }
        return itemView;
    }

    @Override
    protected List<Integer> getSelectedIds() {
        return groupAdapter.getSelectedIds();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected void clearSelection() {
        // Returns to the first group and zeroes both saved scroll positions, so the next showData
        // starts at the top.
        selectedGroup = 0;
        saveScrollPosition(0, 0, 0);
        saveScrollPosition(1, 0, 0);
    }

    @Override
    public void resetLessons() {
        // The default no-lesson text is restored first, because showData may have replaced it with
        // a hint message.
        noLessonText.setText(getActivity().getResources().getString(R.string.xt_not_available_any_lesson));
        super.resetLessons();
    }

    @Override
    protected void refreshAdapters() {
        groupAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }
}
