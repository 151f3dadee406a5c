package com.neusoft.neuchild.customerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or grid adapter whose cells come from a CellViewProvider, so a screen only writes how one
 * cell looks.
 */
public class CellAdapter<T> extends BaseAdapter {

    /**
     * Makes or refills the view of one cell.
     */
    public interface CellViewProvider {
        View getView(int position, View convertView);
    }

    private List<T> data;
    private CellViewProvider viewProvider;
    private boolean autoRefresh;

    public CellAdapter() {
        this(new ArrayList<T>());
    }

    public CellAdapter(List<T> data) {
        this.data = data;
    }

    public void setViewProvider(CellViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * With auto refresh on, setData redraws the list at once.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setData(List<T> data) {
        this.data = data;
        if (autoRefresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return viewProvider.getView(position, convertView);
    }
}
