/*
 * Multi-type RecyclerView adapter for a moment list with a header, moment rows and a load-more
 * footer. The constructor builds an AlbumMomentAdapter from the activity, role, fragment and this
 * adapter, and gives it the callback as its listener. It registers that delegate together with the
 * header and footer delegates, then sets the list.
 */
package com.neusoft.neuchild.xuetang.teacher.moment.adapter;

import android.app.Activity;

import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.AlbumMomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.LoadMoreFooterAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.MomentHeaderAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.fragment.AlbumFragment;

import java.util.List;

public class MomentAdapter extends BaseMultiTypeAdapter<List<BaseItem>> {

    /**
     * Registration keys: 0 for the header, 1 for moments and 3 for the footer.
     */
    private int typeTitle = 0;
    private int typeMoment = 1;
    private int typeReserved = 2;
    private int typeFooter = 3;
    public StateCallback handler;

    public MomentAdapter(List<BaseItem> dataList, Activity activity, Role role, StateCallback callback, AlbumFragment fragment) {
        final AlbumMomentAdapter momentAdapter = new AlbumMomentAdapter(activity, role, fragment, this);
        // The listener is set before the delegate is registered and before any items arrive.
        momentAdapter.setListener(callback);
        delegatesManager.addDelegate(typeMoment, momentAdapter);
        delegatesManager.addDelegate(typeTitle, new MomentHeaderAdapter(activity, role));
        delegatesManager.addDelegate(typeFooter, new LoadMoreFooterAdapter(activity));

        this.setItems(dataList);
    }
}
