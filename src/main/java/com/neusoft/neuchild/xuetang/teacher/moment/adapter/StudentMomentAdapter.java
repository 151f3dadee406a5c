/*
 * Multi-type RecyclerView adapter for a collection list: CollectionItemDelegate draws TaskDetail
 * rows, and a load-more footer delegate is the second type. The listener passed in receives the
 * positions of rows whose un-collect request succeeds.
 */
package com.neusoft.neuchild.xuetang.teacher.moment.adapter;

import android.content.Context;

import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.CollectionItemDelegate;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.LoadMoreFooterAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;

import java.util.List;

public class StudentMomentAdapter extends BaseMultiTypeAdapter<List<BaseItem>> {

    private int typeCollection = 0;
    private int typeFooter = 1;

    public StudentMomentAdapter(Context context, List<BaseItem> dataList, Role role, MediaResource element, StateCallback callback,
            IndexListener listener) {
        // Key 0 is for collection rows and key 1 for the footer. The role, element, callback and
        // listener go unchanged to CollectionItemDelegate.
        delegatesManager.addDelegate(typeCollection, new CollectionItemDelegate(context, role, element, callback, listener));
        delegatesManager.addDelegate(typeFooter, new LoadMoreFooterAdapter(context));
        this.setItems(dataList);
    }
}
