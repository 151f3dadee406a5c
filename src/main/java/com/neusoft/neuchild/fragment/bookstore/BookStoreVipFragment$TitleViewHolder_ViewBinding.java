/*
 * Wires the title text and the expand icon of a group title row into the holder's fields, and
 * nulls them on unbind. Binding fails early with an exception naming the field if either id is
 * missing or has another widget type.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.neusoft.neuchild.xuetang.teacher.R;

public class BookStoreVipFragment$TitleViewHolder_ViewBinding implements Unbinder {
  private BookStoreVipFragment.TitleViewHolder target;

  @UiThread
  public BookStoreVipFragment$TitleViewHolder_ViewBinding(BookStoreVipFragment.TitleViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.moreIcon = Utils.findRequiredViewAsType(source, R.id.moreIcon, "field 'moreIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreVipFragment.TitleViewHolder target = this.target;
    // Calling unbind twice fails here, since the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.moreIcon = null;
  }
}
