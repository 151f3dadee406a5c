package com.neusoft.neuchild.customerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of cells whose views come from a {@link CellViewProvider}.
 */
public class CellAdapter<T> extends BaseAdapter {

    /**
     * Makes or refills the view of the cell at a position; view is a recycled view or null.
     */
    public interface CellViewProvider {
        View getView(int position, View view);
    }

    private List<T> cells;
    private CellViewProvider viewProvider;
    private boolean autoRefresh;

    public CellAdapter() {
        this(null);
    }

    public CellAdapter(List<T> cells) {
        this.cells = cells != null ? cells : new ArrayList<T>();
    }

    /**
     * With auto refresh on, the list is redrawn whenever its cells or the view provider change.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setViewProvider(CellViewProvider viewProvider) {
        this.viewProvider = viewProvider;
        if (autoRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows another list of cells.
     */
    public void setData(List<T> cells) {
        this.cells = cells != null ? cells : new ArrayList<T>();
        if (autoRefresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public T getItem(int position) {
        return cells.get(position);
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
