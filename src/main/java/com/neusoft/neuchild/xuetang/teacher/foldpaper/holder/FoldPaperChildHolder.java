/*
 * Looks up the views of a fold-paper child row once, keeping direct references so they can be
 * reused each time the row is bound.
 */
package com.neusoft.neuchild.xuetang.teacher.foldpaper.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.DownloadButton;

public class FoldPaperChildHolder extends FoldPaperBaseHolder {

    // 背景layout
    public RelativeLayout bgLayout;
    // 标题文本
    public TextView       titleView;

    public FoldPaperChildHolder(View base) {
        super(base);
        bgLayout = (RelativeLayout) base.findViewById(R.id.xtcellfoldpaperchildBgRLayout);
        titleView = (TextView) base.findViewById(R.id.xtcellfoldpaperchildTitleTextView);
        deleteButton = (ImageButton) base.findViewById(R.id.xtcellfoldpaperchildDeleteImageButton);
        // The id says text view, but the cast needs that view to be a DownloadButton in the
        // layout, or construction throws ClassCastException.
        downloadButton = (DownloadButton) base.findViewById(R.id.xtcellfoldpaperchildTextView);
    }
}
