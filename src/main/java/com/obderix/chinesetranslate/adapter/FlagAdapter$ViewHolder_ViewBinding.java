/*
 * Binds FlagAdapter.ViewHolder to its row. The constructor finds the language name text, language
 * id text and flag image and assigns them to the holder. It then attaches a debouncing click
 * listener on item_flag that calls OnclickItemFlag. The item_flag view is kept in a field only so
 * unbind can remove that listener. unbind also nulls the three fields and target, and throws
 * IllegalStateException if called again. A missing id or wrong view type makes the constructor
 * throw IllegalStateException naming the field or method.
 */
package com.obderix.chinesetranslate.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;

public class FlagAdapter$ViewHolder_ViewBinding<T extends FlagAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View view2131624254;

  @UiThread
  public FlagAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvLanguageName = Utils.findRequiredViewAsType(source, R.id.tv_language_name, "field 'tvLanguageName'", TextView.class);
    target.tvLanguageId = Utils.findRequiredViewAsType(source, R.id.tv_language_id, "field 'tvLanguageId'", TextView.class);
    target.imgLogoFlag = Utils.findRequiredViewAsType(source, R.id.img_flag, "field 'imgLogoFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.item_flag, "method 'OnclickItemFlag'");
    view2131624254 = view;
    // The debouncing listener ignores a repeat tap that arrives before it re-enables itself on the
    // next main-thread pass, so a double tap reaches OnclickItemFlag once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickItemFlag();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLanguageName = null;
    target.tvLanguageId = null;
    target.imgLogoFlag = null;

    view2131624254.setOnClickListener(null);
    view2131624254 = null;

    this.target = null;
  }
}
