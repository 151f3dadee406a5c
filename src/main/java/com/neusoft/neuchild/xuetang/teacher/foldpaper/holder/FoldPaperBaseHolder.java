/*
 * Shared base for fold-paper row holders; its constructor ignores the given view, so each subclass
 * must find and assign both buttons.
 */
package com.neusoft.neuchild.xuetang.teacher.foldpaper.holder;

import android.view.View;
import android.widget.ImageButton;

import com.neusoft.neuchild.xuetang.teacher.view.DownloadButton;

public abstract class FoldPaperBaseHolder {
    // 删除按钮
    public ImageButton  deleteButton;
    // 下载更新按钮
    public DownloadButton downloadButton;

    protected FoldPaperBaseHolder(View base) {

    }
}
