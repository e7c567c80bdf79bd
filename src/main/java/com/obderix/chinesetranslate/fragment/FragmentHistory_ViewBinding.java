/*
 * Connects a FragmentHistory to its view tree. Ids are looked up once in the constructor and
 * written into the fragment's fields, and the delete and select-all buttons call delete and
 * selectAll. unbind clears the fields and listeners, after which the binding cannot be used again.
 */
package com.obderix.chinesetranslate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;

public class FragmentHistory_ViewBinding<T extends FragmentHistory> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the click listeners.
   */
  private View viewSelectAll;

  private View viewDelete;

  @UiThread
  public FragmentHistory_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of the wrong class, makes the lookup throw with the quoted field
    // name in its message.
    target.rvWordHis = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rvWordHis'", RecyclerView.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.no_resources, "field 'noData'", RelativeLayout.class);
    target.viewData = Utils.findRequiredViewAsType(source, R.id.view_data, "field 'viewData'", LinearLayout.class);
    target.lnDelete = Utils.findRequiredViewAsType(source, R.id.ln_delete, "field 'lnDelete'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'delete'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    viewDelete = view;
    // Debounced: a tap arriving right after one that was just handled is ignored, so a quick
    // double tap does not run delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btnSelectAll' and method 'selectAll'");
    target.btnSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'btnSelectAll'", Button.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag; null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvWordHis = null;
    target.noData = null;
    target.viewData = null;
    target.lnDelete = null;
    target.btnDelete = null;
    target.btnSelectAll = null;

    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;

    // Clearing target last makes any later unbind throw.
    this.target = null;
  }
}
