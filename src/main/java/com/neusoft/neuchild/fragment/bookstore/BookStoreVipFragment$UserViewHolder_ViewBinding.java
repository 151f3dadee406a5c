/*
 * Fills the user card holder with its five views: name, VIP deadline, VIP type text, VIP icon and
 * the charge button. The constructor does all lookups at once, so a cell layout without one of
 * these ids fails when the holder is built rather than later during binding. unbind drops the
 * holder reference and nulls every field, and may run only once.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.neusoft.neuchild.xuetang.teacher.R;

public class BookStoreVipFragment$UserViewHolder_ViewBinding implements Unbinder {
  private BookStoreVipFragment.UserViewHolder target;

  @UiThread
  public BookStoreVipFragment$UserViewHolder_ViewBinding(BookStoreVipFragment.UserViewHolder target,
      View source) {
    this.target = target;

    target.usernameView = Utils.findRequiredViewAsType(source, R.id.usernameView, "field 'usernameView'", TextView.class);
    target.deadlineView = Utils.findRequiredViewAsType(source, R.id.deadlineView, "field 'deadlineView'", TextView.class);
    target.vipTypeView = Utils.findRequiredViewAsType(source, R.id.vipTypeView, "field 'vipTypeView'", TextView.class);
    target.vipIconView = Utils.findRequiredViewAsType(source, R.id.vipIconView, "field 'vipIconView'", ImageView.class);
    target.chargeBtn = Utils.findRequiredViewAsType(source, R.id.chargeBtn, "field 'chargeBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreVipFragment.UserViewHolder target = this.target;
    // A repeated unbind throws, because the target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.deadlineView = null;
    target.vipTypeView = null;
    target.vipIconView = null;
    target.chargeBtn = null;
  }
}
