/*
 * Shows units as groups of an ExpandableListView, each group expanding to its own list of
 * resources. setupViews wires the list listeners and builds the adapter, so it must run before
 * showData, which either attaches that adapter or refreshes it. Two pieces of view state survive
 * each refresh: the expanded groups, tracked by the expand and collapse listeners, and the scroll
 * position, saved when scrolling stops. showData reapplies both after every data change. When
 * hasMode() is true, a group click toggles that group's selection in the adapter instead of
 * expanding it, and the new selection count goes to notifyItemSelected.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.FoldPaperExpandableAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ExerciseType;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldPaperFragment2 extends FoldPaperFragment {

    private ExpandableListView listView;
    private FoldPaperExpandableAdapter adapter;
    /**
     * Keyed and valued by group position, so valueAt(i) gives the position of an expanded group.
     * It holds only the groups that are currently expanded.
     */
    private SparseIntArray expandedGroups = new SparseIntArray();
    /**
     * Saved when scrolling settles and restored by setSelectionFromTop at the end of showData.
     * topOffset is the pixel top of the first visible row, so a partly scrolled row comes back at
     * the same offset.
     */
    private int firstVisiblePosition;
    private int topOffset;
    private List<DownloadableBook> units;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_fold_paper, container, false);
    }

    @Override
    public void bindViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.xtfoldpaperExpandablelListView);
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                boolean handled = true;
                // The click sound and the analytics event are skipped only on the ACCUMULATE page
                // outside a selection mode. In a selection mode the sound plays on every page, but
                // no event is logged.
                if (getLearningPage() != ExerciseType.ACCUMULATE || (hasMode())) {
                    DeviceUtils.playClickSound(v.getContext());
                    if(!hasMode()){
                        Map<String, String> map = new HashMap<String, String>();
                        String name =units.get(groupPosition).getName();
                        // This listener runs before the list toggles the group, so a group already
                        // in expandedGroups is about to collapse. With group 2 expanded, a click
                        // on group 2 logs the collapse suffix.
                        boolean isUnfolding = true;
                        for (int i = 0; i < expandedGroups.size(); i++) {
                            if(expandedGroups.valueAt(i)==groupPosition){
                                //已经展开
                                isUnfolding=false;
                            }
                        }

                        // A unit without a name is labelled from its progress value instead, so
                        // the event never carries an empty unit name.
                        if(TextUtils.isEmpty(name)){
                            name="第"+units.get(groupPosition).getProgress()+"单元";
                        }
                        map.put("单元名称-展开/收起",name+(isUnfolding?"-展开":"-收起"));
                        AnalyticsUtils.onEventWithParams(getActivity(),"课程·"+StringUtils.getModuleName(getLearningPage())+"子模块","单元列表点击",map);
                    }
                }
                // Returning true consumes the click, so the group neither expands nor collapses
                // while items are being selected. Returning false lets ExpandableListView toggle
                // the group as usual.
                if (hasMode()) {
                    adapter.setItemChecked(v, groupPosition, !adapter.isItemChecked(groupPosition));
                    // Reports the size of the adapter's selected-id list after this toggle.
                    notifyItemSelected(adapter.getSelectedIds().size());
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is captured only once scrolling stops, not on each onScroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = view.getFirstVisiblePosition();
                    topOffset = view.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // The key and the value are the same position, so expanding the same group again
                // still leaves a single entry.
                expandedGroups.append(groupPosition, groupPosition);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Deleting by key works because the key is the group position itself.
                expandedGroups.delete(groupPosition);
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });

        // Built last in setupViews. The two flags tell the adapter whether the page is ACCUMULATE
        // or READING.
        adapter = new FoldPaperExpandableAdapter(getActivity(), this,
                getLearningPage() == ExerciseType.ACCUMULATE,
                getLearningPage() == ExerciseType.READING);
    }

    @Override
    public void showData(List<DownloadableBook> units,
            List<List<DownloadableBook>> resList, int errId, String errInfo) {
        this.units = units;
        // Items are set before the adapter is attached or notified, so even the first bind sees
        // the new data.
        adapter.setItems(this.units, resList);
        // The adapter is attached on the first call only; later calls just notify it.
        if (listView.getExpandableListAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(adapter);
        }

        // noLessonText appears only for errId 0 or -2 with no groups, and errInfo replaces its
        // text when present. Any other errId hides it.
        if (errId == 0 || errId == -2) {
            if (adapter.getGroupCount() <= 0) {
                noLessonText.setVisibility(View.VISIBLE);
            } else {
                noLessonText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(errInfo)) {
                noLessonText.setText(errInfo);
            }
        } else {
            noLessonText.setVisibility(View.GONE);
        }

        for (int i = 0; i < expandedGroups.size(); i++) {
            listView.expandGroup(expandedGroups.valueAt(i));
        }

        // Returns to the last idle scroll spot. After clearSelection, topOffset is 0, so the saved
        // row lands flush with the top edge.
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    protected void onModeChanged(SelectionMode newMode) {
        adapter.setMode(newMode);
    }

    /**
     * Returns the on-screen row for a group or a child, or null when that row is not among the
     * list's current children.
     */
    @Override
    protected View findItemView(int groupPosition, int childPosition) {
        View view = null;
        int first = listView.getFirstVisiblePosition();
        // A child position of -1 stands for the group row itself.
        if (childPosition == -1) {
            int last = listView.getLastVisiblePosition();
            // Converts the packed group position to a flat index. For example, group 3, with group
            // 1 expanded to two children, gets flat index 5; with the first visible position at 4,
            // that is the list's child 1.
            int position = listView.getFlatListPosition(
                    ExpandableListView.getPackedPositionForGroup(groupPosition));
            if (position >= first && position <= last) {
                view = listView.getChildAt(position - first);
            }
        } else {
            try {
                long packPosition = ExpandableListView.getPackedPositionForChild(groupPosition,
                        childPosition);
                int position = listView.getFlatListPosition(packPosition);
                // A child row is looked up only while its group is expanded; otherwise the method
                // returns null.
                if (listView.isGroupExpanded(groupPosition)) {
                    view = listView.getChildAt(position - first);
                }
            } catch (NullPointerException e) {
            }

        }
        return view;
    }

    @Override
    protected List<Integer> getSelectedIds() {
        return adapter.getSelectedIds();
    }

    @Override
    protected void refreshAdapters() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected void clearSelection() {
        // Clears the remembered expansions and the top offset, so the next showData leaves every
        // group collapsed and aligns the saved row to the top.
        if (expandedGroups != null) {
            expandedGroups.clear();
        }
        topOffset = 0;
    }

    @Override
    public void resetLessons() {
        // The default no-lesson text is set before the base reset runs.
        noLessonText.setText(getActivity().getResources().getString(R.string.xt_not_available_any_lesson));
        super.resetLessons();
    }
}
