package com.neusoft.neuchild.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list of records, in the view-holder pattern: a row's holder is made
 * once with the row and kept as the row view's tag, and bound again on every reuse.
 */
public abstract class BaseRecordAdapter<VH extends BaseRecordAdapter.BaseViewHolder> extends BaseAdapter {

    /**
     * Keeps the looked-up views of one row.
     */
    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private List<?> records;

    public BaseRecordAdapter(List<?> records) {
        this.records = records;
    }

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            holder = createViewHolder(parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }
}
