/*
 * Wires VoiceTranslateActivity's view fields and click handlers to a layout, and later tears that
 * wiring down. The constructor looks up each required view in source by resource id and stores it
 * on the target. For clickable views it installs a debouncing listener that calls the matching
 * target method, and it keeps a private reference to that view so unbind can detach the listener.
 * unbind nulls every target field and listener and then clears target, so it works once per
 * binding and only after the constructor has finished.
 */
package com.obderix.chinesetranslate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;
import com.obderix.speechrecognitionview.RecognitionProgressView;

public class VoiceTranslateActivity_ViewBinding<T extends VoiceTranslateActivity> implements Unbinder {
  protected T target;

  /**
   * These views carry click listeners and are held only so unbind can remove those listeners; the
   * numeric suffixes are used as they stand.
   */
  private View view2131624110;

  private View view2131624120;

  private View view2131624121;

  private View view2131624112;

  private View view2131624122;

  private View view2131624117;

  private View view2131624127;

  @UiThread
  public VoiceTranslateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every click-bound view: each is found untyped first, so the same instance can be
    // cast into a field and also get a listener.
    View view;
    target.imgLogoA = Utils.findRequiredViewAsType(source, R.id.img_icon_a, "field 'imgLogoA'", ImageView.class);
    target.imgLogoB = Utils.findRequiredViewAsType(source, R.id.img_icon_b, "field 'imgLogoB'", ImageView.class);
    target.tvResultA = Utils.findRequiredViewAsType(source, R.id.tv_result_a, "field 'tvResultA'", TextView.class);
    target.tvResultB = Utils.findRequiredViewAsType(source, R.id.tv_result_b, "field 'tvResultB'", TextView.class);
    target.tvLanguageNameA = Utils.findRequiredViewAsType(source, R.id.tv_language_name_a, "field 'tvLanguageNameA'", TextView.class);
    target.tvLanguageNameB = Utils.findRequiredViewAsType(source, R.id.tv_language_name_b, "field 'tvLanguageNameB'", TextView.class);
    target.recognitionProgressViewA = Utils.findRequiredViewAsType(source, R.id.recognition_view_a, "field 'recognitionProgressViewA'", RecognitionProgressView.class);
    target.recognitionProgressViewB = Utils.findRequiredViewAsType(source, R.id.recognition_view_b, "field 'recognitionProgressViewB'", RecognitionProgressView.class);
    target.imgVoiceA = Utils.findRequiredViewAsType(source, R.id.img_icon_voice_a, "field 'imgVoiceA'", ImageView.class);
    target.imgVoiceB = Utils.findRequiredViewAsType(source, R.id.img_icon_voice_b, "field 'imgVoiceB'", ImageView.class);
    target.imgVoicingA = Utils.findRequiredViewAsType(source, R.id.img_icon_voicing_a, "field 'imgVoicingA'", ImageView.class);
    target.imgVoicingB = Utils.findRequiredViewAsType(source, R.id.img_icon_voicing_b, "field 'imgVoicingB'", ImageView.class);
    // img_rotate is both a field and a click target, so it is found with findRequiredView, cast
    // with castView, and the raw view is saved for unbind.
    view = Utils.findRequiredView(source, R.id.img_rotate, "field 'imgRotate' and method 'OnClickRotate'");
    target.imgRotate = Utils.castView(view, R.id.img_rotate, "field 'imgRotate'", ImageView.class);
    view2131624110 = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances and re-enables it
    // on the next main-thread pass, so a double tap calls OnClickRotate once and also blocks a
    // near-simultaneous tap on any other bound view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickRotate();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_speak_on, "field 'imgSpeakOn' and method 'OnClickSpeakOn'");
    target.imgSpeakOn = Utils.castView(view, R.id.img_speak_on, "field 'imgSpeakOn'", ImageView.class);
    view2131624120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakOn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_speak_off, "field 'imgSpeakOff' and method 'OnClickSpeakOff'");
    target.imgSpeakOff = Utils.castView(view, R.id.img_speak_off, "field 'imgSpeakOff'", ImageView.class);
    view2131624121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakOff();
      }
    });
    // layoutRotate is a plain field with no listener, so no view reference is kept for it.
    target.layoutRotate = Utils.findRequiredViewAsType(source, R.id.layout_rotate, "field 'layoutRotate'", LinearLayout.class);
    // The logo and voice layouts are click targets only; no target field is set, but each view is
    // kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.layout_logo_a, "method 'OnClickLogoA'");
    view2131624112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickLogoA();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_logo_b, "method 'OnClickLogoB'");
    view2131624122 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickLogoB();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_voice_a, "method 'OnClickVoiceA'");
    view2131624117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickVoiceA();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_voice_b, "method 'OnClickVoiceB'");
    view2131624127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickVoiceB();
      }
    });
  }

  /**
   * A second call throws IllegalStateException because the first call leaves target null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgLogoA = null;
    target.imgLogoB = null;
    target.tvResultA = null;
    target.tvResultB = null;
    target.tvLanguageNameA = null;
    target.tvLanguageNameB = null;
    target.recognitionProgressViewA = null;
    target.recognitionProgressViewB = null;
    target.imgVoiceA = null;
    target.imgVoiceB = null;
    target.imgVoicingA = null;
    target.imgVoicingB = null;
    target.imgRotate = null;
    target.imgSpeakOn = null;
    target.imgSpeakOff = null;
    target.layoutRotate = null;

    // The anonymous listeners capture target, so each is detached before its view reference is
    // dropped; otherwise the views would keep calling into, and referencing, the activity.
    view2131624110.setOnClickListener(null);
    view2131624110 = null;
    view2131624120.setOnClickListener(null);
    view2131624120 = null;
    view2131624121.setOnClickListener(null);
    view2131624121 = null;
    view2131624112.setOnClickListener(null);
    view2131624112 = null;
    view2131624122.setOnClickListener(null);
    view2131624122 = null;
    view2131624117.setOnClickListener(null);
    view2131624117 = null;
    view2131624127.setOnClickListener(null);
    view2131624127 = null;

    // Clearing target last is what makes a repeated unbind fail fast at the null check.
    this.target = null;
  }
}
