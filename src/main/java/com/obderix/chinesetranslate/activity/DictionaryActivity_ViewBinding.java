/*
 * Binds DictionaryActivity to its layout: the constructor looks up each required view by id in
 * source, assigns it to the matching activity field, and wires the OK and open-translate buttons
 * to OnClickOk and OnClickSearch. unbind reverses all of this and can run only once, because it
 * clears target, which is the flag it checks.
 */
package com.obderix.chinesetranslate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Butter Binding
 */
public class DictionaryActivity_ViewBinding<T extends DictionaryActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Kept so that unbind can remove the OK button's listener; the field below does the same for the
   * open-translate button.
   */
  private View view2131624079;

  private View view2131624076;

  @UiThread
  public DictionaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has a different
    // type, naming the field in the message.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.txt_example_title, "field 'textTitle'", TextView.class);
    target.meanGoogle = Utils.findRequiredViewAsType(source, R.id.tv_result_google, "field 'meanGoogle'", TextView.class);
    target.meanYandex = Utils.findRequiredViewAsType(source, R.id.tv_result_yandex, "field 'meanYandex'", TextView.class);
    target.meanGlosbe = Utils.findRequiredViewAsType(source, R.id.tv_result_glosbe, "field 'meanGlosbe'", TextView.class);
    target.cardGlosbe = Utils.findRequiredViewAsType(source, R.id.card_view_result_glosbe, "field 'cardGlosbe'", LinearLayout.class);
    target.cardGoogle = Utils.findRequiredViewAsType(source, R.id.card_view_result_google, "field 'cardGoogle'", LinearLayout.class);
    target.cardYandex = Utils.findRequiredViewAsType(source, R.id.card_view_result_yandex, "field 'cardYandex'", LinearLayout.class);
    target.layoutNoInternet = Utils.findRequiredViewAsType(source, R.id.layout_no_internet, "field 'layoutNoInternet'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_dictionary_search, "field 'progressBar'", SmoothProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'OnClickOk'");
    view2131624079 = view;
    // DebouncingOnClickListener drops taps that arrive too close together, so OnClickOk is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_translate, "method 'OnClickSearch'");
    view2131624076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of hitting null fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textTitle = null;
    target.meanGoogle = null;
    target.meanYandex = null;
    target.meanGlosbe = null;
    target.cardGlosbe = null;
    target.cardGoogle = null;
    target.cardYandex = null;
    target.layoutNoInternet = null;
    target.progressBar = null;

    // Each listener is removed before the reference is dropped, so the button no longer calls into
    // the activity.
    view2131624079.setOnClickListener(null);
    view2131624079 = null;
    view2131624076.setOnClickListener(null);
    view2131624076 = null;

    this.target = null;
  }
}
