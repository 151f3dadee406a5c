package com.neusoft.neuchild.xuetang.teacher.adapter.moment.delegate;

import android.content.Context;

import com.neusoft.neuchild.xuetang.teacher.adapter.moment.EmptyMomentAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ActivityResultListener;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StateCallback;

/**
 * The row type of moments shared outside the class. The server sends only class moments, so, as
 * its base, it claims no list entry; the class moment rows are drawn by the class moment delegate.
 */
public class SocialMomentAdapter extends EmptyMomentAdapter {

    public SocialMomentAdapter(Context context, Role role, StateCallback callback,
                               ActivityResultListener resultListener, Refreshable refreshable,
                               Finishable finishable) {
    }
}
