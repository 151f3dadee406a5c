/*
 * Wires the four views of one book cell in the VIP book list into the holder's fields, and clears
 * them again on unbind. Each lookup fails with an exception naming the field when the id is
 * missing from the cell layout or has the wrong widget type.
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

public class BookStoreVipFragment$BookViewHolder_ViewBinding implements Unbinder {
  private BookStoreVipFragment.BookViewHolder target;

  @UiThread
  public BookStoreVipFragment$BookViewHolder_ViewBinding(BookStoreVipFragment.BookViewHolder target,
      View source) {
    this.target = target;

    target.coverView = Utils.findRequiredViewAsType(source, R.id.coverView, "field 'coverView'", ImageView.class);
    target.clickView = Utils.findRequiredViewAsType(source, R.id.coverClickView, "field 'clickView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.coverTagView, "field 'tagView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreVipFragment.BookViewHolder target = this.target;
    // A second unbind has no target left to clear, so it fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means later calls hit the check above.
    this.target = null;

    target.coverView = null;
    target.clickView = null;
    target.titleView = null;
    target.tagView = null;
  }
}
