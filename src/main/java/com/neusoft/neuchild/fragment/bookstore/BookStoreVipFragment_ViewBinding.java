/*
 * Looks up the fragment's RecyclerView in its content view and assigns it to the recyclerView
 * field; unbind sets it back to null. A missing or wrongly typed id fails right away with an
 * exception naming the field.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.neusoft.neuchild.xuetang.teacher.R;

public class BookStoreVipFragment_ViewBinding implements Unbinder {
  private BookStoreVipFragment target;

  @UiThread
  public BookStoreVipFragment_ViewBinding(BookStoreVipFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreVipFragment target = this.target;
    // A second unbind throws, since the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
