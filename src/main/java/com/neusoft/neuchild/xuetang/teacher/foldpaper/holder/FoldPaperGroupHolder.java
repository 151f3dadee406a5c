/*
 * Caches the views of a fold-paper group row once per inflated layout, filling both its own fields
 * and the two buttons that the base class leaves unset.
 */
package com.neusoft.neuchild.xuetang.teacher.foldpaper.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.DownloadButton;

public class FoldPaperGroupHolder extends FoldPaperBaseHolder {
    // 背景layout
    public RelativeLayout bgLayout;
    // 标题image
    public ImageView      titleImage;
    // 副标题文本
    public TextView       subtitleView;
    // 展开收缩按钮
    public ImageView      expandIcon;
    // 多选按钮
    public CheckBox       checkBox;

    /**
     * Each findViewById result is cast to its concrete widget type; if the view under an id has
     * another class this throws, and if the id is missing from the layout the field stays null.
     */
    public FoldPaperGroupHolder(View base) {
        super(base);
        bgLayout = (RelativeLayout) base.findViewById(R.id.xtcellfoldpapergroupBgRLayout);
        titleImage = (ImageView) base.findViewById(R.id.xtcellfoldpapergroupTitleImageView);
        subtitleView = (TextView) base.findViewById(R.id.xtcellfoldpapergroupSubtitleTextView);
        expandIcon = (ImageView) base.findViewById(R.id.xtcellfoldpapergroupExpendIconImageView);
        checkBox = (CheckBox) base.findViewById(R.id.xtcellfoldpapergroupCheckBox);
        // Both buttons are assigned here because the base constructor leaves them unset.
        downloadButton = (DownloadButton) base.findViewById(R.id.xtcellfoldpapergroupDownloadTextView);
        deleteButton = (ImageButton) base.findViewById(R.id.xtcellfoldpapergroupDeleteImageButton);
    }
}
