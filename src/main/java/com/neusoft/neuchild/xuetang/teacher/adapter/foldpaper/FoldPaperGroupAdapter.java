package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.xuetang.teacher.adapter.RecordingSelector;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell.GroupCellAdapter;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperGroupHolder;

import java.util.List;

/**
 * Group list adapter for paper fold mode.<br>
 * Responsible for holding the list data and supplying {@link View View} s by
 * {@link GroupCellAdapter}.
 */
public class FoldPaperGroupAdapter extends BaseAdapter implements RecordingSelector {

    /**
     * Context
     */
    private Context context;

    /**
     * List of group data
     */
    private List<DownloadableBook> groupItems;
    /**
     * Adapter for group list
     */
    private GroupCellAdapter groupHelper;

    /**
     * Item index selected currently
     */
    private int selectedPosition;

    /**
     * Whether hide sliced list
     */
    private boolean withoutChild;

    /**
     * Constructor
     *
     * @param context      Context
     * @param listener     listener for user interacting
     * @param withoutChild Whether hide sliced list
     */
    public FoldPaperGroupAdapter(Context context, CellActionListener listener, boolean withoutChild) {
        // Passing null data leaves the helper empty, so getCount returns 0 until setItems is
        // called.
        this(context, null, null, listener, withoutChild);
    }

    /**
     * Constructor
     *
     * @param context        Context
     * @param groups         List of group data
     * @param childItems     List of child data
     * @param listener       listener for user interacting
     * @param withoutChild   Whether hide sliced list
     */
    public FoldPaperGroupAdapter(Context context, List<DownloadableBook> groups,
                                 List<List<DownloadableBook>> childItems, CellActionListener listener,
                                 boolean withoutChild) {
        this.context = context;
        this.groupItems = groups;

        this.groupHelper = new GroupCellAdapter(this.context);
        this.groupHelper.setListener(listener);
        if (this.groupItems != null) {
            // The child lists are kept only by the helper; this adapter holds no reference to
            // them.
            this.groupHelper.setItems(this.groupItems, childItems);
        }

        this.withoutChild = withoutChild;
    }

    /**
     * Update the list data
     *
     * @param groups     List of group data
     * @param childItems List of child data
     */
    public void setItems(List<DownloadableBook> groups, List<List<DownloadableBook>> childItems) {
        this.groupItems = groups;
        this.groupHelper.setItems(this.groupItems, childItems);
    }

    /**
     * Get the selected items
     *
     * @return list of selected items
     */
    public List<Integer> getSelectedIds() {
        return this.groupHelper.getSelectedIds();
    }

    /**
     * Called when an item is selected.<br>
     * Updates the activated state of the previously and newly selected items.
     *
     * @param parent   parent view
     * @param view     selected view
     * @param position item index
     * @param id       data id
     */
    public void onGroupSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the current position again does nothing, so that row stays activated.
        if (position != this.selectedPosition) {
            // Only on-screen rows have child views. getChildAt takes an index relative to the
            // first visible row, e.g. selected 12 with first visible 10 is child 2.
            int start = parent.getFirstVisiblePosition();
            int end = parent.getLastVisiblePosition();
            // deactivate the origin selected item
            if (this.selectedPosition >= start && this.selectedPosition <= end) {
                View selectedChild = parent.getChildAt(this.selectedPosition - start);
                FoldPaperGroupHolder selectedHolder = (FoldPaperGroupHolder) selectedChild.getTag();
                this.groupHelper.setCellActivated(selectedHolder, false);
            }
            // activate current selected item
            this.setSelectedPosition(position);
            FoldPaperGroupHolder holder = (FoldPaperGroupHolder) view.getTag();
            this.groupHelper.setCellActivated(holder, true);
        }
    }

    /**
     * Set the selected position
     *
     * @param selectedPosition index of selected item
     */
    public void setSelectedPosition(int selectedPosition) {
        // No view is touched here; callers must refresh the list. selectedPosition starts at 0, so
        // row 0 is drawn activated at first.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return this.groupHelper.getGroupCount();
    }

    @Override
    public Object getItem(int position) {
        return this.groupHelper.getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The selected row is passed as isExpanded, which the group helper turns into the
        // activated state.
        return this.groupHelper.getGroupView(position, this.selectedPosition == position, convertView, parent, this.withoutChild);
    }

    @Override
    public void setMode(SelectionMode mode) {
        this.groupHelper.setEditMode(mode);
        // The group helper's setEditMode also resets the selection list.
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionMode() {
        return this.groupHelper.isEditing();
    }

    @Override
    public void setItemChecked(View view, int position, boolean checked) {
        // The tag must be a FoldPaperGroupHolder set by the group helper. A hidden checkbox leaves
        // the selection unchanged.
        FoldPaperGroupHolder holder = (FoldPaperGroupHolder) view.getTag();
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setChecked(checked);

            if (checked) {
                this.groupHelper.addSelected(position);
            } else {
                this.groupHelper.removeSelected(position);
            }
        }
    }

    @Override
    public boolean isItemChecked(int position) {
        return this.groupHelper.isSelected(position);
    }
}
