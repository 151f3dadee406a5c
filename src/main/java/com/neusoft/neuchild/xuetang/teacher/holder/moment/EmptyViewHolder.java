package com.neusoft.neuchild.xuetang.teacher.holder.moment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row with no views of its own to look up.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
