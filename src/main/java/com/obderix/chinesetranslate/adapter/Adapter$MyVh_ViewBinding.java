/*
 * Binds and releases the four row views of Adapter.MyVh. The constructor finds the input text,
 * translation text, checkbox and trash icon in the item view and assigns them to the holder,
 * throwing IllegalStateException if any id is absent or has another type. unbind nulls those
 * fields and then target, so a second call throws at the null check.
 */
package com.obderix.chinesetranslate.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;

public class Adapter$MyVh_ViewBinding<T extends Adapter.MyVh> implements Unbinder {
  protected T target;

  @UiThread
  public Adapter$MyVh_ViewBinding(T target, View source) {
    this.target = target;

    target.tvInput = Utils.findRequiredViewAsType(source, R.id.tv_input_translate, "field 'tvInput'", TextView.class);
    target.tvTranslate = Utils.findRequiredViewAsType(source, R.id.tv_translate, "field 'tvTranslate'", TextView.class);
    target.cbSelected = Utils.findRequiredViewAsType(source, R.id.cb_selected, "field 'cbSelected'", CheckBox.class);
    target.ivTrash = Utils.findRequiredViewAsType(source, R.id.iv_trash, "field 'ivTrash'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvInput = null;
    target.tvTranslate = null;
    target.cbSelected = null;
    target.ivTrash = null;

    this.target = null;
  }
}
