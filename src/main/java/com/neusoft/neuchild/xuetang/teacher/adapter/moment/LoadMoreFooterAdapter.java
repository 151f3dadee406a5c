/*
 * Row delegate for the footer at the end of a moment list. isForViewType claims every FlaggedItem,
 * and onBindViewHolder shows the item's name. The item's selected flag drives the progress
 * spinner, so the list updates the footer by changing that item and rebinding.
 */
package com.neusoft.neuchild.xuetang.teacher.adapter.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.neuchild.widget.recycler.delegate.ItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.FlaggedItem;
import com.neusoft.neuchild.xuetang.teacher.holder.moment.EmptyViewHolder;

import java.util.List;

/**
 * The last row of a moment list: its footer's text, with a spinner while more moments load.
 */
public class LoadMoreFooterAdapter extends ItemDelegate<FlaggedItem, BaseItem, EmptyViewHolder> {

    private final LayoutInflater inflater;

    public LoadMoreFooterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected boolean isForViewType(BaseItem item, List<BaseItem> items, int position) {
        // Any FlaggedItem in the list gets this footer row, wherever it sits.
        return item instanceof FlaggedItem;
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        return new EmptyViewHolder(inflater.inflate(R.layout.xt_cell_load_more_footer, parent, false));
    }

    /**
     * The text comes from getName(); the spinner shows only while isSelected() is true and is GONE
     * otherwise, so idle text takes the full row.
     */
    @Override
    protected void onBindViewHolder(FlaggedItem footer, EmptyViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.xtcellloadmoreTxtView)).setText(footer.getName());
        ((ProgressBar) holder.itemView.findViewById(R.id.xtcellloadmoreProgressBar))
                .setVisibility(footer.isSelected() ? View.VISIBLE : View.GONE);
    }
}
