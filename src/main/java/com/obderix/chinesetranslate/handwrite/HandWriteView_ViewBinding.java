/*
 * Looks up each field's view in the inflated layout by id, assigns it to the target HandWriteView,
 * and wires every clickable view to its handler through a DebouncingOnClickListener. The clickable
 * views are also kept in private fields so unbind can detach their listeners. unbind nulls every
 * target field and listener, and a second call throws because target is already null.
 */
package com.obderix.chinesetranslate.handwrite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;

public class HandWriteView_ViewBinding<T extends HandWriteView> implements Unbinder {
  /**
   * Null once unbind has run; the guard in unbind relies on this.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the same holds for the other View
   * fields below.
   */
  private View result1View;

  private View result2View;

  private View result3View;

  private View result4View;

  private View result5View;

  private View result6View;

  private View result7View;

  private View btnBackView;

  private View btnClearView;

  private View btnSpaceView;

  private View btnCloseView;

  @UiThread
  public HandWriteView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.layoutHandWriting = Utils.findRequiredViewAsType(source, R.id.handwriting_layout, "field 'layoutHandWriting'", LinearLayout.class);
    target.layoutDrawing = Utils.findRequiredViewAsType(source, R.id.drawing_layout, "field 'layoutDrawing'", LinearLayout.class);
    // One lookup serves both the field and the listener: castView checks the type, and the raw
    // view is stored for unbind.
    view = Utils.findRequiredView(source, R.id.btn_result_a, "field 'result1' and method 'result1Click'");
    target.result1 = Utils.castView(view, R.id.btn_result_a, "field 'result1'", TextView.class);
    result1View = view;
    // The debouncing listener drops repeat taps that arrive before the first one has been handled,
    // so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_b, "field 'result2' and method 'result2Click'");
    target.result2 = Utils.castView(view, R.id.btn_result_b, "field 'result2'", TextView.class);
    result2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_c, "field 'result3' and method 'result3Click'");
    target.result3 = Utils.castView(view, R.id.btn_result_c, "field 'result3'", TextView.class);
    result3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_d, "field 'result4' and method 'result4Click'");
    target.result4 = Utils.castView(view, R.id.btn_result_d, "field 'result4'", TextView.class);
    result4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_e, "field 'result5' and method 'result5Click'");
    target.result5 = Utils.castView(view, R.id.btn_result_e, "field 'result5'", TextView.class);
    result5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_f, "field 'result6' and method 'result6Click'");
    target.result6 = Utils.castView(view, R.id.btn_result_f, "field 'result6'", TextView.class);
    result6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_result_g, "field 'result7' and method 'result7Click'");
    target.result7 = Utils.castView(view, R.id.btn_result_g, "field 'result7'", TextView.class);
    result7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.result7Click();
      }
    });
    // The separator views are only shown and hidden by HandWriteView, so they get no listener.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onBackClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onClearClick'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", ImageButton.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    // The field keeps the spelling btnSpance, which must match the field name in HandWriteView.
    view = Utils.findRequiredView(source, R.id.btn_space, "field 'btnSpance' and method 'onSpaceClick'");
    target.btnSpance = Utils.castView(view, R.id.btn_space, "field 'btnSpance'", ImageButton.class);
    btnSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onCloseClick'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageButton.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutHandWriting = null;
    target.layoutDrawing = null;
    target.result1 = null;
    target.result2 = null;
    target.result3 = null;
    target.result4 = null;
    target.result5 = null;
    target.result6 = null;
    target.result7 = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.view7 = null;
    target.btnBack = null;
    target.btnClear = null;
    target.btnSpance = null;
    target.btnClose = null;

    // Removing the listeners drops the anonymous listeners' hold on target.
    result1View.setOnClickListener(null);
    result1View = null;
    result2View.setOnClickListener(null);
    result2View = null;
    result3View.setOnClickListener(null);
    result3View = null;
    result4View.setOnClickListener(null);
    result4View = null;
    result5View.setOnClickListener(null);
    result5View = null;
    result6View.setOnClickListener(null);
    result6View = null;
    result7View.setOnClickListener(null);
    result7View = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnSpaceView.setOnClickListener(null);
    btnSpaceView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;

    // Marks the binding as cleared for the guard above.
    this.target = null;
  }
}
