/*
 * Multi-type RecyclerView adapter over a list of BaseItem that combines three row delegates:
 * social moments, class moments and a load-more footer. The constructor registers each delegate
 * under its own type id and then hands over the shared list. The callbacks it takes are passed
 * straight into the delegates that use them.
 */
package com.neusoft.neuchild.xuetang.teacher.moment.adapter;

import android.content.Context;

import com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.MomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.LoadMoreFooterAdapter;
import com.neusoft.neuchild.xuetang.teacher.adapter.moment.delegate.SocialMomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.IndexListener;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;
import com.neusoft.neuchild.xuetang.teacher.data.BaseItem;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;

import java.util.List;

public class CollectionListAdapter extends BaseMultiTypeAdapter<List<BaseItem>> {

    /**
     * Registration keys for the delegates: 0 for social moments, 1 for class moments and 2 for the
     * footer.
     */
    private int typeSocial = 0;
    private int typeClassMoment = 1;
    private int typeFooter = 2;

    public CollectionListAdapter(Context context, List<BaseItem> dataList, Role role,
                                 MediaResource element, StateCallback callback,
                                 ActivityResultListener resultListener, IndexListener indexListener, Refreshable refreshable,
                                 Finishable finishable) {
        delegatesManager.addDelegate(typeSocial, new SocialMomentAdapter(context, role, callback, resultListener, refreshable, finishable));
        // Only the class moment delegate receives the MediaResource and the IndexListener; the
        // social delegate receives the Refreshable and the Finishable instead.
        delegatesManager.addDelegate(typeClassMoment, new MomentAdapter(context, role, element, callback, resultListener, indexListener));
        delegatesManager.addDelegate(typeFooter, new LoadMoreFooterAdapter(context));
        // The items are set last, after all three delegates exist.
        this.setItems(dataList);
    }
}
