package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell.ChildCellAdapter;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;

import java.util.List;

/**
 * Adapter for the child list in paper fold(the list of slices in one
 * unit).<br>
 * Responsible for holding the list data and supplying {@link View View} s by
 * {@link ChildCellAdapter}.
 */
public class FoldPaperChildAdapter extends BaseAdapter {

    /** List of child data */
    private List<List<DownloadableBook>> groups;

    /** Context */
    private Context context;

    /** Index of group which child belongs to */
    private int groupIndex;

    /** Adapter for the child list */
    private ChildCellAdapter childHelper;

    /** Flag which indicate the recording state of the slices */
    private boolean recordable;

    /**
     * Constructor
     *
     * @param context    Context
     * @param groupIndex the group index
     * @param listener   listener for user interacting
     * @param recordable the switch for recording
     */
    public FoldPaperChildAdapter(Context context, int groupIndex, CellActionListener listener,
                                 boolean recordable) {
        // Passing null groups leaves the helper without data, so getCount returns 0 until
        // setGroups is called.
        this(context, groupIndex, null, listener, recordable);
    }

    /**
     * Constructor
     *
     * @param context    Context
     * @param groupIndex Index of group which child belongs to
     * @param groups     List of child data
     * @param listener   listener for user interacting
     * @param recordable the switch for recording
     */
    public FoldPaperChildAdapter(Context context, int groupIndex,
                                 List<List<DownloadableBook>> groups, CellActionListener listener,
                                 boolean recordable) {
        this.context = context;
        this.groupIndex = groupIndex;
        this.groups = groups;

        // Each adapter owns its own ChildCellAdapter, so an edit mode set here does not reach the
        // helpers of other adapters.
        this.childHelper = new ChildCellAdapter(context);
        this.childHelper.setListener(listener);

        if (this.groups != null) {
            this.childHelper.setChildItems(this.groups);
        }

        this.recordable = recordable;

    }

    /**
     * Set the data
     *
     * @param groups data
     */
    public void setGroups(List<List<DownloadableBook>> groups) {
        this.groups = groups;
        this.childHelper.setChildItems(this.groups);
    }

    /**
     * Set the group index
     *
     * @param groupIndex Index of group which child belongs to
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    @Override
    public int getCount() {
        // Only the group at groupIndex is listed. The helper caps the count at 10, so a group of
        // 14 slices shows 10 rows.
        return this.childHelper.getChildCount(groupIndex);
    }

    @Override
    public Object getItem(int position) {
        return this.childHelper.getChildItem(groupIndex, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list contents shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This goes through getChildView, which always binds with isLastChild set to false.
        return this.childHelper.getChildView(groupIndex, position, convertView, parent, recordable);
    }

    /**
     * Set the edit mode
     *
     * @param mode edit mode
     */
    public void setEditMode(SelectionMode mode) {
        this.childHelper.setEditMode(mode);
        // The helper only stores the mode, so the list is redrawn here to update the buttons.
        notifyDataSetChanged();
    }

}
