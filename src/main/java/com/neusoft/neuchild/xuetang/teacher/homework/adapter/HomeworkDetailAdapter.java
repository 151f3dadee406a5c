/*
 * Binds the lesson detail header of a homework response: a title, a date formatted from the note,
 * a summary field and a photo grid of the lesson's materials. Editability comes from the
 * constructor and applies to both the summary field and the grid.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.adapter;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.text.TextUtils;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.homework.holder.HomeworkDetailHolder;

import java.util.List;

public class HomeworkDetailAdapter extends ItemDelegate<LessonDetail2, BaseRecord, HomeworkDetailHolder> {

    /**
     * Both ResponseListAdapter constructors pass false, so in that list the summary and the grid
     * are read-only.
     */
    private boolean  editable;
    private Fragment fragment;

    public HomeworkDetailAdapter(boolean editable, Fragment fragment) {
        this.editable = editable;
        this.fragment = fragment;
    }

    @Override
    public HomeworkDetailHolder onCreateViewHolder(ViewGroup parent) {
        return new HomeworkDetailHolder(LayoutInflater.from(parent.getContext())
                                                      .inflate(R.layout.xt_cell_homework_detail, parent, false));
    }

    @Override
    protected boolean isForViewType(BaseRecord item, List<BaseRecord> items, int position) {
        return item instanceof LessonDetail2;
    }

    @Override
    protected void onBindViewHolder(LessonDetail2 userRecord, HomeworkDetailHolder viewHolder) {
        viewHolder.contentEdit.setEnabled(editable);
        viewHolder.photoGrid.setEditable(editable);
        viewHolder.photoGrid.setFragment(fragment);
        // The lesson's materials fill the grid, and its maximum comes from the same
        // xt_homework_num_photos resource that the content row uses.
        viewHolder.photoGrid.setData(userRecord.getMaterials());
        viewHolder.photoGrid.setMaxCount(viewHolder.photoGrid.getContext()
                                                             .getResources()
                                                             .getInteger(R.integer.xt_homework_num_photos));
        viewHolder.titleView.setText(userRecord.getTitle());
        // getNote is treated as a date value and passed through StringUtils.formatDate before it
        // is shown.
        viewHolder.subtitleView.setText(StringUtils.formatDate(userRecord.getNote()));
        // Visibility is decided from the summary before its text is set: an empty or null summary
        // hides the field whatever editable is, and any text shows it.
        viewHolder.contentEdit.setVisibility(TextUtils.isEmpty(userRecord.getSummary()) ? View.GONE : View.VISIBLE);
        viewHolder.contentEdit.setText(userRecord.getSummary());
        if (!editable && TextUtils.isEmpty(userRecord.getSummary())) {
            viewHolder.contentEdit.setVisibility(View.GONE);
        }
    }


}
