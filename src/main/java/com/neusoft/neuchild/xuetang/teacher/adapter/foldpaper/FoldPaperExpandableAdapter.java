package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.neusoft.neuchild.xuetang.teacher.adapter.RecordingSelector;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell.ChildCellAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell.GroupCellAdapter;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperGroupHolder;

import java.util.List;

/**
 * Adapter for paper fold table.
 */
public class FoldPaperExpandableAdapter extends BaseExpandableListAdapter implements RecordingSelector {

    /** Context */
    private Context context;

    /** List of group data */
    private List<DownloadableBook> groupItems;
    /** Adapter for group list */
    private GroupCellAdapter groupHelper;

    /** List of children data */
    private List<List<DownloadableBook>> childItems;
    /** Adapter for child list */
    private ChildCellAdapter childHelper;

    /** Whether hide sliced list */
    private boolean groupWithoutChild;
    /** Flag which indicates the status of recording */
    private boolean childRecordable;

    /**
     * Constructor
     *
     * @param context           Context
     * @param listener          listener for user interacting
     * @param groupWithoutChild Whether hide sliced list
     * @param childRecordable   the switch for recording of the child cells
     */
    public FoldPaperExpandableAdapter(Context context,CellActionListener listener, boolean groupWithoutChild, boolean childRecordable) {
        // With both lists null the helpers hold no data, and getGroupCount returns 0 until
        // setItems is called.
        this(context, null, null, listener, groupWithoutChild, childRecordable);
    }

    /**
     * Constructor
     *
     * @param context           Context
     * @param groups            List of group data
     * @param childItems        List of children data
     * @param listener          listener for user interacting
     * @param groupWithoutChild Whether hide sliced list
     * @param childRecordable   the switch for recording of the child cells
     */
    public FoldPaperExpandableAdapter(Context context,
                                      List<DownloadableBook> groups, List<List<DownloadableBook>> childItems,
                                      CellActionListener listener, boolean groupWithoutChild, boolean childRecordable) {
        this.context = context;
        this.groupItems = groups;

        // initialize the group adapter
        this.groupHelper = new GroupCellAdapter(this.context);
        this.groupHelper.setListener(listener);
        if (this.groupItems != null) {
            // The group helper also needs the child lists, because it decides checkbox visibility
            // per group in edit mode.
            this.groupHelper.setItems(this.groupItems, childItems);
        }

        // initialize the child adapter
        this.childItems = childItems;
        // The group and child helpers each keep their own edit mode, so setMode has to update
        // both.
        this.childHelper = new ChildCellAdapter(this.context);
        this.childHelper.setListener(listener);
        if (this.childItems != null) {
            this.childHelper.setChildItems(this.childItems);
        }

        this.groupWithoutChild = groupWithoutChild;
        this.childRecordable = childRecordable;

    }

    /**
     * Update the data
     *
     * @param groups     List of group data
     * @param childItems List of children data
     */
    public void setItems(List<DownloadableBook> groups, List<List<DownloadableBook>> childItems) {
        this.groupItems = groups;
        this.childItems = childItems;
        // Both helpers must get the same lists, or the group count and child counts stop matching.
        this.groupHelper.setItems(this.groupItems, this.childItems);
        this.childHelper.setChildItems(this.childItems);
    }

    /**
     * Get selected items
     *
     * @return list of selected items
     */
    public List<Integer> getSelectedIds() {
        // This returns null outside edit mode, because the group helper only creates its selection
        // list when a mode other than NONE is set.
        return this.groupHelper.getSelectedIds();
    }

    /**
     * Set the edit mode
     *
     * @param mode edit mode
     */
    @Override
    public void setMode(SelectionMode mode) {
        // Setting the group mode also replaces the selection list: an empty list when editing,
        // null for NONE. Any checked groups are dropped on every mode change.
        this.groupHelper.setEditMode(mode);
        this.childHelper.setEditMode(mode);
        notifyDataSetChanged();
    }

    /**
     * Whether it's a selection mode.
     */
    @Override
    public boolean isSelectionMode() {
        // Only the group helper's mode is read. It matches the child helper's mode as long as
        // modes are changed only through setMode.
        return this.groupHelper.isEditing();
    }

    /**
     * Update the check state of the item
     *
     * @param view     item view
     * @param position item index
     * @param checked  check state
     */
    @Override
    public void setItemChecked(View view, int position, boolean checked) {
        // The view must come from the group helper, whose tag is a FoldPaperGroupHolder. Any other
        // tag type throws ClassCastException.
        FoldPaperGroupHolder holder = (FoldPaperGroupHolder) view.getTag();
        // A hidden checkbox means the group has nothing to act on in the current mode, so the
        // check is ignored and the selection stays as it is.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setChecked(checked);

            if (checked) {
                this.groupHelper.addSelected(position);
            } else {
                this.groupHelper.removeSelected(position);
            }
        }
    }

    /**
     * Get the check state of the item.
     *
     * @param position item index
     */
    @Override
    public boolean isItemChecked(int position) {
        return this.groupHelper.isSelected(position);
    }

    /**
     * Get the number of group list
     */
    @Override
    public int getGroupCount() {
        // The group helper caps this at 9 groups, matching its nine unit icons.
        return this.groupHelper.getGroupCount();
    }

    /**
     * Get the number of child list
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // This is at most 10 per group, and 0 when no child lists are set.
        return this.childHelper.getChildCount(groupPosition);
    }

    /**
     * Get the {@link DownloadableBook} in position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.groupHelper.getGroup(groupPosition);
    }

    /**
     * Get the {@link DownloadableBook} in position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childHelper.getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Child ids repeat across groups. hasStableIds returns false, so the list does not rely on
        // these ids.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // groupWithoutChild picks the layout only when a view is first inflated. Recycled views
        // keep the layout they were inflated with.
        return this.groupHelper.getGroupView(groupPosition, isExpanded, convertView, parent, groupWithoutChild);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return this.childHelper.bindChildView(groupPosition, childPosition, isLastChild, convertView, parent, childRecordable);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getGroupCount() == 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

}
