package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperChildHolder;

import java.util.List;

/**
 * Adapter for the child list in paper fold(the list of slices in one unit).
 */
public class ChildCellAdapter extends FoldPaperCellAdapter {

    /** Context */
    private Context context;
    /** List of child data */
    private List<List<DownloadableBook>> childItems;
    /** edit mode */
    private SelectionMode editMode;

    /**
     * Constructor
     * @param context Context
     */
    public ChildCellAdapter(Context context) {
        super(context);
        this.context = context;
        // The adapter starts outside edit mode, so its buttons are active until a mode is set.
        this.editMode = SelectionMode.NONE;
    }

    /**
     * Set the data list
     * @param childItems List of child data
     */
    public void setChildItems(List<List<DownloadableBook>> childItems) {
        this.childItems = childItems;
    }

    /**
     * Get the number of data of the group
     * @param groupIndex group index
     * @return The number of data of the group
     */
    public int getChildCount(int groupIndex) {
        int count = 0;
        // A null or empty outer list gives 0. A groupIndex past the end of a non-empty list throws
        // IndexOutOfBoundsException.
        if (this.childItems != null && !this.childItems.isEmpty() && this.childItems.get(groupIndex) != null) {
            List<DownloadableBook> currentChild = this.childItems.get(groupIndex) ;
            if (currentChild != null) {
                // At most 10 slices are listed per group. A group of 12 reports 10, so the last
                // two are never shown.
                count = currentChild.size() > 10? 10 : currentChild.size();
            }
        }
        return count;
    }

    /**
     * Get the DownloadableBook in position.
     * @param groupIndex group index(parent)
     * @param childIndex the position of child item
     * @return the DownloadableBook
     */
    public Object getChildItem(int groupIndex, int childIndex) {
        DownloadableBook result = null;
        if (this.childItems != null) {
            // Unlike getChildCount, there is no cap or empty check here. An index past the list
            // size throws.
            List<DownloadableBook> currentChild = this.childItems.get(groupIndex) ;
            if (currentChild != null) {
                result = currentChild.get(childIndex);
            }
        }
        return result;
    }

    /**
     * Get the view of paper fold item(slice content).
     * @param groupIndex the group index(parent)
     * @param childIndex the position of child item
     * @param convertView the old view to reuse
     * @param parent the parent that this view will be attached
     * @param recordable the switch for recording
     * @return the view of paper fold item
     */
    public View getChildView(int groupIndex, int childIndex, View convertView, ViewGroup parent, boolean recordable) {
        // Single-list callers have no last-child notion, so false is passed.
        return this.bindChildView(groupIndex, childIndex, false, convertView, parent, recordable);
    }

    /**
     * Bind the view of paper fold item(slice content).
     * @param groupIndex the group index(parent)
     * @param childIndex the position of child item
     * @param isLastChild whether the child is the last item
     * @param convertView the old view to reuse
     * @param parent the parent that this view will be attached
     * @param recordable the switch for recording
     * @return the view of paper fold item
     */
    public View bindChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent, boolean recordable) {
        FoldPaperChildHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            int layoutId = R.layout.xt_cell_fold_paper_child;

            convertView = inflater.inflate(layoutId, parent, false);
            holder = new FoldPaperChildHolder(convertView);
            // The tag stores the holder, so a recycled view is rebound without building a new
            // holder.
            convertView.setTag(holder);
        } else {
            holder = (FoldPaperChildHolder) convertView.getTag();
        }

        // item data
        DownloadableBook downloadableBook = this.childItems.get(groupIndex).get(childIndex);
        // title
        if (TextUtils.isEmpty(downloadableBook.getName())) {
            // The lesson title is formatted from getProgress. The name is appended in parentheses
            // only when it is non-empty.
            holder.titleView.setText(this.context.getString(R.string.xt_whick_lesson, downloadableBook.getProgress()));
        } else {
            holder.titleView.setText(this.context.getString(R.string.xt_whick_lesson, downloadableBook.getProgress()) + " (" + downloadableBook.getName() +")");

        }

        // Backgrounds alternate by position within the group: row 0 uses the even images and row 1
        // the odd ones.
        if (childIndex % 2 == 0) {
            holder.bgLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_child_even);
            holder.downloadButton.setBackgroundResource(R.drawable.xt_img_fold_paper_btn_even);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_child_odd);
            holder.downloadButton.setBackgroundResource(R.drawable.xt_img_fold_paper_btn_odd);
        }
        // action
        this.bindActionButton(holder, downloadableBook, groupIndex, childIndex, !this.isEditing(), recordable);
        // delete
        this.bindDeleteButton(holder, groupIndex, childIndex, !recordable && holder.downloadButton.isOpen(), !this.isEditing());
        return convertView;
    }

    /**
     * Set the edit mode
     * @param mode edit mode
     */
    public void setEditMode(SelectionMode mode) {
        // This only stores the mode; the owning adapter must notify the list.
        this.editMode = mode;
    }

    /**
     * Whether the list is in edit mode.
     * @return whether the list is in edit mode
     */
    public boolean isEditing() {
        return this.editMode != SelectionMode.NONE;
    }

}
