package com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.adapter.foldpaper.CellActionListener;
import com.neusoft.neuchild.xuetang.teacher.activity.RecordingActivity;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperBaseHolder;

/**
 * Base class for Paper fold cell adapter.
 */
public abstract class FoldPaperCellAdapter {

    /** Context */
    private Context context;
    /** download database */
    private BookDatabase downloadManager;
    /** listener for user interacting */
    private CellActionListener listener;

    /**
     * Constructor
     * @param context the context
     */
    public FoldPaperCellAdapter(Context context) {
        this.context = context;

        // Every cell adapter opens its own BookDatabase, so an expandable adapter holding a group
        // helper and a child helper opens two.
        this.downloadManager = new BookDatabase(this.context);
    }

    /**
     * Set the listener
     * @param listener listener for user interacting
     */
    public void setListener(CellActionListener listener) {
        this.listener = listener;
    }

    /**
     * Bind a view event and update the view state for delete button of the holder.
     * @param holder view holder
     * @param groupIndex group index
     * @param itemIndex item(In group) index
     * @param visible whether visible
     * @param clickable whether it responses user interact
     */
    protected void bindDeleteButton(final FoldPaperBaseHolder holder, final int groupIndex, final int itemIndex, boolean visible, boolean clickable) {
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        holder.deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // When the button is not clickable, any listener left on a recycled view is cleared.
        holder.deleteButton.setOnClickListener(!clickable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.playClickSound(view.getContext());
                // The context must be an Activity or this cast fails. The delete listener runs
                // only after the user confirms.
                DialogUtils.showConfirmDialog((Activity)context,
                        context.getString(R.string.xt_confirmation_for_delete_course), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDelete(holder, groupIndex, itemIndex);
                        }
                    }
                });
            }
        });
    }

    /**
     * Bind a view event and update the view state for action button of the holder.
     * @param holder view holder
     * @param book data
     * @param groupIndex group index
     * @param itemIndex item(In group) index
     * @param visible whether it responses user interact
     * @param recordable whether the button opens the recording screen
     */
    protected void bindActionButton(final FoldPaperBaseHolder holder, final DownloadableBook book, final int groupIndex, final int itemIndex, boolean visible, boolean recordable) {
        if(recordable){
            // In recording mode the button always opens recording, whatever visible or the edit
            // mode say, and no download state is shown.
            holder.downloadButton.showRecordingState();
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    Intent intent = new Intent(context, RecordingActivity.class);
                    intent.putExtra("xt_intent_lesson_id", book.getLessonId() + "");
                    intent.putExtra("xt_intent_unit_index", (groupIndex + 1) + "");
                    intent.putExtra("xt_intent_lesson_index", book.getProgress() + "");
                    context.startActivity(intent);
                }
            });
        }else{
            // Outside recording mode a null listener makes the button inert while editing.
            holder.downloadButton.setOnClickListener(!visible ? null : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.playClickSound(view.getContext());
                    if(listener != null) {
                        listener.onDownload(holder, groupIndex, itemIndex);
                    }
                }
            });
            // The database is read on every bind. A null queue means the book has no download
            // record.
            DownloadQueue downloadQueue= downloadManager.getDownloadQueue(book.getId());
            holder.downloadButton.updateState(downloadQueue);
        }

    }

    /**
     * Check whether the data is downloaded.
     * @param book The data
     * @return Whether the data is downloaded
     */
    protected boolean isDownloaded(DownloadableBook book) {
        // Any queue entry counts as downloaded, whatever its progress.
        DownloadQueue info = this.downloadManager.getDownloadQueue(book.getId());
        return info != null;
    }

}
