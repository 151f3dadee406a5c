/*
 * Binds recording entries of a homework response. Tapping a row plays the click sound and opens
 * RecordingInfoActivity with the record's display name and URL, and when a select listener exists
 * a delete icon passes the record to it. The delegate takes any item that is a Record.
 */
package com.neusoft.neuchild.xuetang.teacher.homework.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.RecordingInfoActivity;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.homework.ResponseListAdapter;
import com.neusoft.neuchild.xuetang.teacher.homework.holder.RecordResponseHolder;

import java.util.List;

public class RecordAdapter extends ItemDelegate<Record, BaseRecord, RecordResponseHolder> {

    /**
     * Left null by the no-argument constructor, which ResponseListAdapter's short constructor
     * uses, so its rows show no delete icon.
     */
    private ResponseListAdapter.ItemSelectListener listener;

    public RecordAdapter() {

    }

    public RecordAdapter(ResponseListAdapter.ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecordResponseHolder onCreateViewHolder(ViewGroup parent) {
        return new RecordResponseHolder(LayoutInflater.from(parent.getContext())
                                                      .inflate(R.layout.xt_cell_homework_response_record,
                                                               parent,
                                                               false));
    }

    @Override
    protected boolean isForViewType(BaseRecord item, List<BaseRecord> items, int position) {
        return item instanceof Record;
    }

    @Override
    protected void onBindViewHolder(final Record record, final RecordResponseHolder viewHolder) {
        // The listener is rebuilt on every bind and captures the final record, so a reused row
        // always opens the record it now shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays before the activity starts, on both the row and the delete
                // icon.
                DeviceUtils.playClickSound(v.getContext());
                Intent intent = new Intent(v.getContext(), RecordingInfoActivity.class);
                intent.putExtra("xt_intent_title", record.getDisplayName());
                intent.putExtra("xt_intent_record_url", record.getUrl());
                v.getContext().startActivity(intent);
            }
        });
        viewHolder.titleView.setText(record.getDisplayName());
        if (listener != null) {
            // The icon's click only reports the record; removing it from the list is left to
            // whoever implements onSelect.
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    listener.onSelect(record);
                }
            });
        } else {
            viewHolder.deleteImage.setVisibility(View.GONE);
        }
    }
}
