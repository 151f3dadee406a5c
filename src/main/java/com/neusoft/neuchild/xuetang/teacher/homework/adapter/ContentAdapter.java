/*
 * Binds the single text-and-photos row of a homework response from a TagGroup: its name fills an
 * edit field and its tags fill a photo grid. Editing is on only when a delete listener was
 * supplied. The last bound holder is remembered, so the outer adapter's addPhoto and clearPhotos
 * can reach the grid without a rebind.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.adapter;

import android.app.Fragment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.homework.holder.HomeworkContentHolder;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.List;

public class ContentAdapter extends ItemDelegate<TagGroup, BaseRecord, HomeworkContentHolder> {

    /**
     * Stays false with the one-argument constructor. The three-argument one sets it to whether
     * deleteListener is non-null, so a null listener also means read-only text and grid.
     */
    private boolean                             editable = false;
    private PhotoGridView.OnDeleteClickListener deleteListener;
    private Fragment                            fragment;
    private TextWatcher                         textWatcher;
    // 最后绑定的holder，用于添加或清空照片
    private HomeworkContentHolder               holder;

    public ContentAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public ContentAdapter(Fragment fragment, PhotoGridView.OnDeleteClickListener deleteListener,
                          TextWatcher textWatcher) {
        this.fragment = fragment;
        this.deleteListener = deleteListener;
        editable = deleteListener != null;
        this.textWatcher = textWatcher;
    }

    @Override
    public HomeworkContentHolder onCreateViewHolder(ViewGroup parent) {
        return new HomeworkContentHolder(LayoutInflater.from(parent.getContext())
                                                       .inflate(R.layout.xt_cell_homework_response_content,
                                                                parent,
                                                                false));
    }

    @Override
    protected boolean isForViewType(BaseRecord item, List<BaseRecord> items, int position) {
        return item instanceof TagGroup;
    }

    @Override
    protected void onBindViewHolder(TagGroup content, HomeworkContentHolder viewHolder) {
        // Removing the watcher first keeps setText from reporting the bound name to textWatcher as
        // if the user had typed it.
        viewHolder.contentEdit.removeTextChangedListener(textWatcher);
        viewHolder.contentEdit.setText(content.getName());
        viewHolder.contentEdit.setEnabled(editable);
        // Only a read-only row with an empty name is hidden here; other rows are shown.
        if (!editable && TextUtils.isEmpty(content.getName())) {
            viewHolder.contentEdit.setVisibility(View.GONE);
        } else {
            viewHolder.contentEdit.setVisibility(View.VISIBLE);
        }
        // The watcher is removed before setText and added once here, so a holder carries one copy.
        viewHolder.contentEdit.addTextChangedListener(textWatcher);
        viewHolder.photoGrid.setEditable(editable);
        viewHolder.photoGrid.setFragment(fragment);
        // The photo cap is read from the xt_homework_num_photos integer resource on every bind, so
        // changing the limit needs only the resource.
        viewHolder.photoGrid.setMaxCount(viewHolder.photoGrid.getContext()
                                                             .getResources()
                                                             .getInteger(R.integer.xt_homework_num_photos));
        // Without tags the grid shows no photos.
        viewHolder.photoGrid.setData(content.getTags());
        if (!editable && TextUtils.isEmpty(content.getName())) {
            viewHolder.contentEdit.setVisibility(View.GONE);
        }
        // This is null with the one-argument constructor, which matches the read-only grid.
        viewHolder.photoGrid.setOnDeleteClickListener(deleteListener);
        // Only the latest bound row is kept; if the list bound more than one TagGroup, added
        // photos would go to whichever bound last.
        holder = viewHolder;
    }

    /**
     * Does nothing before the first bind, so a photo added then is dropped rather than queued.
     */
    public void addPhotoPath(String photoPath) {
        if (holder != null) {
            holder.photoGrid.addPhoto(photoPath);
        }
    }

    /**
     * Same guard as addPhotoPath: with no bound holder there is nothing to clear.
     */
    public void clearPhotos() {
        if (holder != null) {
            holder.photoGrid.clearPhotos();
        }
    }
}
