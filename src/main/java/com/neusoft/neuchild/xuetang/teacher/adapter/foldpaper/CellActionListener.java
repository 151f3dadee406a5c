package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper;

import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperBaseHolder;

/**
 * Listener for user interacting with download and delete.
 */
public interface CellActionListener {

    /**
     * Download action listener.
     *
     * @param holder     view holder
     * @param groupIndex group index
     * @param itemIndex  item(In group) index
     */
    public void onDownload(FoldPaperBaseHolder holder, int groupIndex, int itemIndex);

    /**
     * Delete action listener.
     *
     * @param holder     view holder
     * @param groupIndex group index
     * @param itemIndex  item(In group) index
     */
    public void onDelete(FoldPaperBaseHolder holder, int groupIndex, int itemIndex);

}
