package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperGroupHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the group list in paper fold.
 */
public class GroupCellAdapter extends FoldPaperCellAdapter {

    /** Context */
    private Context context;
    /** List of group data */
    private List<DownloadableBook> groups;
    /** List of child data */
    private List<List<DownloadableBook>> childItems;
    /** List of selected item */
    private List<Integer> selected;
    /** edit mode */
    private SelectionMode editMode;

    /** Unit icons */
    private final int[] unitIcons = {R.drawable.xt_img_unit_01, R.drawable.xt_img_unit_02,
        R.drawable.xt_img_unit_03, R.drawable.xt_img_unit_04,
        R.drawable.xt_img_unit_05, R.drawable.xt_img_unit_06,
        R.drawable.xt_img_unit_07, R.drawable.xt_img_unit_08,
        R.drawable.xt_img_unit_09};
    /**
     * The adapter starts outside edit mode, with no selection list and no data.
     */
    public GroupCellAdapter(Context context) {
        super(context);

        this.context = context;
        this.editMode = SelectionMode.NONE;
    }

    /**
     * Set the data list
     * @param groups List of group data
     * @param childItems List of child data
     */
    public void setItems(List<DownloadableBook> groups, List<List<DownloadableBook>> childItems) {
        this.groups = groups;
        // childItems is read only in edit mode with the child layout, as one list per group index.
        this.childItems = childItems;
    }

    /**
     * Get the list selected
     * @return the list selected
     */
    public List<Integer> getSelectedIds() {
        // This is null outside edit mode. The field itself is returned, so changes the caller
        // makes alter the selection.
        return selected;
    }

    /**
     * Add an item to selected list.
     * @param id item index
     */
    public void addSelected(Integer id) {
        // Outside edit mode no list exists, so the add is dropped.
        if (this.selected != null) {
            this.selected.add(id);
        }
    }

    /**
     * Remove an item from selected list.
     * @param id item index
     */
    public void removeSelected(Integer id) {
        if (this.selected != null) {
            // The Integer parameter makes List.remove(Object) remove by value, e.g.
            // removeSelected(3) removes the entry 3, not the element at index 3.
            this.selected.remove(id);
        }
    }

    /**
     * Test whether the item is selected.
     * @param id item index
     * @return whether the item is selected
     */
    public boolean isSelected(Integer id) {
        if (this.selected != null) {
            return this.selected.contains(id);
        }
        return false;
    }

    /**
     * Get the number of list.
     * @return the number of list
     */
    public int getGroupCount() {
        int count = 0;
        if (this.groups != null) {
            // The count is capped at 9, the number of unit icons, so an 11-unit list shows 9 rows.
            count = this.groups.size() > 9? 9 : this.groups.size();
        }
        return count;
    }

    /**
     * Get the item at position.
     * @param groupIndex the group index
     * @return the item, or null if there is no data
     */
    public Object getGroup(int groupIndex) {
        return this.groups != null ? this.groups.get(groupIndex) : null;
    }

    /**
     * Get the view of paper fold list item(unit name).
     * @param groupIndex the group index(parent)
     * @param isExpanded whether the group is expanded
     * @param convertView the old view to reuse
     * @param parent the parent that this view will be attached
     * @param withoutChild whether there is child layout
     * @return view of paper fold list item(unit name)
     */
    public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent, boolean withoutChild) {
        FoldPaperGroupHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            int layoutId = withoutChild ? R.layout.xt_cell_fold_paper_group_without_child : R.layout.xt_cell_fold_paper_group;

            convertView = inflater.inflate(layoutId, parent, false);
            holder = new FoldPaperGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FoldPaperGroupHolder) convertView.getTag();
        }

        // title icon
        if (groupIndex < groups.size()) {
            // Progress is treated as a one-based unit number: progress 1 maps to the first icon.
            // Progress above 9 sets resource id 0.
            int imageIndex = this.groups.get(groupIndex).getProgress() - 1;
            holder.titleImage.setImageResource(imageIndex < this.unitIcons.length ? this.unitIcons[imageIndex] : 0);
        }
        // check box
        holder.checkBox.setChecked(this.selected != null ? isSelected(groupIndex) : false);
        if (!withoutChild) {
            if (groupIndex < groups.size()) {
                // text view
                holder.subtitleView.setText(this.groups.get(groupIndex).getName());
                // activated state
                this.setCellActivated(holder, isExpanded);
            } else {
                // no data for this position
                this.setCellActivated(holder, false);
            }
        } else {
            // Without a child layout the group cell acts on the unit itself, with item index -1
            // and recording always off.
            this.bindActionButton(holder, this.groups.get(groupIndex), groupIndex, -1, !this.isEditing(), false);
            this.bindDeleteButton(holder, groupIndex, -1, holder.downloadButton.isOpen(), !this.isEditing());

            // This background is replaced below when editing.
            holder.bgLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
        }
        if (this.isEditing()) {
            // cell background
            holder.bgLayout.setBackgroundResource(R.drawable.xt_selector_fold_paper_group_list_item);
            if (!withoutChild) {
                // check box
                holder.checkBox.setVisibility(View.GONE);
                // childItems must hold a list for this group. The database is queried per child
                // until the first match.
                List<DownloadableBook> currentChild = this.childItems.get(groupIndex);
                for (DownloadableBook item : currentChild) {
                    if (this.editMode == SelectionMode.DOWNLOAD) {
                        if (!isDownloaded(item)) {
                            holder.checkBox.setVisibility(View.VISIBLE);
                            break;
                        }
                    } else if (this.editMode == SelectionMode.DELETE) {
                        if(isDownloaded(item)) {
                            holder.checkBox.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            } else {
                // Without children, the unit itself is looked up in the database.
                boolean isDownloaded = isDownloaded(this.groups.get(groupIndex));
                if (this.editMode == SelectionMode.DOWNLOAD) {
                    // check box
                    holder.checkBox.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
                } else if (this.editMode == SelectionMode.DELETE) {
                    holder.checkBox.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Set the view state for the item.
     * @param holder view holder
     * @param activated if {@code true}, set to activated state, otherwise set to deactivated
     */
    public void setCellActivated(FoldPaperGroupHolder holder, boolean activated) {
        holder.bgLayout.setActivated(activated);
        // Only the child layout has an expand icon, so it can be null.
        if (holder.expandIcon != null) {
            holder.expandIcon.setActivated(activated);
        }
    }

    /**
     * Set the edit mode
     * @param mode edit mode
     */
    public void setEditMode(SelectionMode mode) {
        this.editMode = mode;

        // Any edit mode starts an empty selection and NONE drops it, so switching from DOWNLOAD to
        // DELETE clears the checked items.
        this.selected = this.isEditing() ? new ArrayList<Integer>() : null;
    }

    /**
     * Whether the list is in edit mode.
     * @return whether the list is in edit mode
     */
    public boolean isEditing() {
        return this.editMode != SelectionMode.NONE;
    }

}
