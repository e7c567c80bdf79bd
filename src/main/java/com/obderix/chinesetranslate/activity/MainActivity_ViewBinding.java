/*
 * Connects the MainActivity's layout to that activity: the constructor looks up every required
 * view under a root view, writes each into a field of the activity, and attaches click listeners
 * that forward taps to the activity's handler methods. Views that carry a listener are also kept
 * in this binder's own fields, so the later unbind call can detach those listeners. The two calls
 * must run in order: construct once with the inflated layout, then call unbind exactly once to
 * drop every reference. A second unbind, or any use after it, fails because the stored target is
 * gone.
 */
package com.obderix.chinesetranslate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.customize.CustomButton;
import com.obderix.chinesetranslate.customize.ExpandableTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * The type parameter lets subclasses bind an activity that extends MainActivity, while the same
 * field and handler names are used on it.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value means the bindings were already cleared,
   * and unbind relies on that to reject a repeated call.
   */
  protected T target;

  /**
   * Each of these fields keeps one view that received a click listener, so unbind can remove the
   * listener. For views that are also written into the activity, this is a second reference to the
   * same object. For the handler-only views bound further down, it is the only reference this
   * class keeps.
   */
  private View view2131624180;

  private View view2131624181;

  private View view2131624184;

  private View view2131624176;

  private View view2131624177;

  private View view2131624148;

  private View view2131624155;

  private View view2131624173;

  private View view2131624169;

  private View view2131624171;

  private View view2131624172;

  private View view2131624146;

  private View view2131624189;

  private View view2131624156;

  private View view2131624167;

  private View view2131624186;

  private View view2131624138;

  private View view2131624150;

  private View view2131624164;

  private View view2131624182;

  private View view2131624166;

  /**
   * The source must contain every view this constructor asks for. The first missing one throws,
   * and the views before it are already assigned and wired while those after it are not. The
   * annotation marks it for the main thread, where Android requires view access to happen.
   */
  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for every view that needs both a cast and a listener, so each lookup
    // happens only once per id.
    View view;
    // The lookup throws if the id is absent or the view is not of the requested class. The quoted
    // text serves only as the error message, naming the field that could not be bound.
    target.editInputSearch = Utils.findRequiredViewAsType(source, R.id.edit_input_search, "field 'editInputSearch'", EditText.class);
    target.editInputYourTranslate = Utils.findRequiredViewAsType(source, R.id.edit_input_your_translate, "field 'editInputYourTranslate'", EditText.class);
    target.imgExchange = Utils.findRequiredViewAsType(source, R.id.image_exchange, "field 'imgExchange'", ImageView.class);
    target.imgLogoInput = Utils.findRequiredViewAsType(source, R.id.img_icon_input, "field 'imgLogoInput'", ImageView.class);
    target.imgLogoOutPut = Utils.findRequiredViewAsType(source, R.id.img_icon_output, "field 'imgLogoOutPut'", ImageView.class);
    target.imgStart = Utils.findRequiredViewAsType(source, R.id.img_start, "field 'imgStart'", ImageView.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.img_camera, "field 'imgCamera'", ImageView.class);
    target.cardNaver = Utils.findRequiredViewAsType(source, R.id.card_view_result_naver, "field 'cardNaver'", CardView.class);
    target.cardGoogleYandex = Utils.findRequiredViewAsType(source, R.id.card_view_result_google, "field 'cardGoogleYandex'", CardView.class);
    target.cardGoogle = Utils.findRequiredViewAsType(source, R.id.card_view_result_yandex, "field 'cardGoogle'", CardView.class);
    target.cardGlosbe = Utils.findRequiredViewAsType(source, R.id.card_view_result_glosbe, "field 'cardGlosbe'", CardView.class);
    target.cardYourTranslate = Utils.findRequiredViewAsType(source, R.id.card_view_result_your, "field 'cardYourTranslate'", CardView.class);
    target.cardUpgradePro = Utils.findRequiredViewAsType(source, R.id.card_view_update_pro, "field 'cardUpgradePro'", CardView.class);
    // The description names both the field and the handler, so a missing view reports every
    // binding that depends on it.
    view = Utils.findRequiredView(source, R.id.layout_btn_hand_write, "field 'layoutBtnHandWrite' and method 'OnClickHandWrite'");
    // castView checks the found view against the declared type of the activity's field and throws
    // with the given description if it does not match.
    target.layoutBtnHandWrite = Utils.castView(view, R.id.layout_btn_hand_write, "field 'layoutBtnHandWrite'", LinearLayout.class);
    // Saved before the listener is attached, so unbind can find and detach the listener.
    view2131624180 = view;
    // The debouncing listener ignores a further click that arrives before its re-enable step runs
    // on the main thread. A quick double tap then calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the constructor's final target parameter, not
        // this.target. It keeps a reference to the activity until unbind removes the listener from
        // the view.
        target.OnClickHandWrite();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_btn_voice_input, "field 'layoutBtnVoiceInput' and method 'OnClickVoiceInput'");
    target.layoutBtnVoiceInput = Utils.castView(view, R.id.layout_btn_voice_input, "field 'layoutBtnVoiceInput'", LinearLayout.class);
    view2131624181 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickVoiceInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_btn_exchange, "field 'layoutBtnExchange' and method 'OnClickExchange'");
    target.layoutBtnExchange = Utils.castView(view, R.id.layout_btn_exchange, "field 'layoutBtnExchange'", LinearLayout.class);
    view2131624184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickExchange();
      }
    });
    // Views with no click handler use the single-step typed lookup, and no reference to them is
    // kept here.
    target.layoutControlRightInput = Utils.findRequiredViewAsType(source, R.id.layout_control_right_input, "field 'layoutControlRightInput'", LinearLayout.class);
    target.layoutControlRightInputted = Utils.findRequiredViewAsType(source, R.id.layout_control_right_inputted, "field 'layoutControlRightInputted'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_btn_clear, "field 'layoutBtnClear' and method 'OnClickBtnClearInput'");
    target.layoutBtnClear = Utils.castView(view, R.id.layout_btn_clear, "field 'layoutBtnClear'", LinearLayout.class);
    view2131624176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickBtnClearInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_btn_start_input, "field 'layoutBtnStart' and method 'OnClickBtnStart'");
    target.layoutBtnStart = Utils.castView(view, R.id.layout_btn_start_input, "field 'layoutBtnStart'", LinearLayout.class);
    view2131624177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickBtnStart();
      }
    });
    // The activity receives the view, but no listener is attached, so unbind only clears the
    // field.
    target.layoutSpeakEn = Utils.findRequiredViewAsType(source, R.id.layout_speak_en, "field 'layoutSpeakEn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_layout_buy_time_search, "field 'btnBuyTimeSearch' and method 'OnClickUpdateTimeSearch'");
    target.btnBuyTimeSearch = Utils.castView(view, R.id.btn_layout_buy_time_search, "field 'btnBuyTimeSearch'", LinearLayout.class);
    view2131624148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickUpdateTimeSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layout_buy_time_search_naver, "field 'btnBuyTimeSearchNaver' and method 'OnClickUpdateTimeSearchNaver'");
    target.btnBuyTimeSearchNaver = Utils.castView(view, R.id.btn_layout_buy_time_search_naver, "field 'btnBuyTimeSearchNaver'", LinearLayout.class);
    view2131624155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickUpdateTimeSearchNaver();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_link_translate, "field 'btnLinkTranslate' and method 'OnClickBtnLinkTranslate'");
    target.btnLinkTranslate = Utils.castView(view, R.id.layout_link_translate, "field 'btnLinkTranslate'", LinearLayout.class);
    view2131624173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickBtnLinkTranslate();
      }
    });
    // The next six lookups fill the activity's result and counter text views. They do no wiring,
    // so a failure here leaves the buttons above already wired.
    target.tvMaxNumTranslateGoogle_Yandex = Utils.findRequiredViewAsType(source, R.id.tv_max_num_translate_google, "field 'tvMaxNumTranslateGoogle_Yandex'", TextView.class);
    target.tvMaxNumTranslateNaver = Utils.findRequiredViewAsType(source, R.id.tv_max_num_translate_naver, "field 'tvMaxNumTranslateNaver'", TextView.class);
    target.tvResultGoogleYandex = Utils.findRequiredViewAsType(source, R.id.tv_result_google, "field 'tvResultGoogleYandex'", TextView.class);
    target.tvResultOffile = Utils.findRequiredViewAsType(source, R.id.tv_result_offline, "field 'tvResultOffile'", TextView.class);
    target.tvResultGoogle = Utils.findRequiredViewAsType(source, R.id.tv_result_yandex, "field 'tvResultGoogle'", TextView.class);
    target.tvResultNaver = Utils.findRequiredViewAsType(source, R.id.tv_result_naver, "field 'tvResultNaver'", TextView.class);
    // The result view must be an ExpandableTextView, or a subclass of it, for the cast check to
    // pass. A plain TextView with this id would throw.
    target.tvResultGlosbe = Utils.findRequiredViewAsType(source, R.id.tv_result_glosbe, "field 'tvResultGlosbe'", ExpandableTextView.class);
    // Three handlers are wired from here on, and each click goes to a different method on the
    // activity. The field names are as the activity declares them.
    view = Utils.findRequiredView(source, R.id.btn_speak_input, "field 'speakInput' and method 'OnClickSpeakInut'");
    // The check requires the speak buttons to be the app's CustomButton type, not just any View.
    target.speakInput = Utils.castView(view, R.id.btn_speak_input, "field 'speakInput'", CustomButton.class);
    view2131624169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakInut();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speak_input_uk, "field 'speakInputUk' and method 'OnClickSpeakInutUK'");
    target.speakInputUk = Utils.castView(view, R.id.btn_speak_input_uk, "field 'speakInputUk'", CustomButton.class);
    view2131624171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakInutUK();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speak_input_us, "field 'speakInputUs' and method 'OnClickSpeakInutUS'");
    target.speakInputUs = Utils.castView(view, R.id.btn_speak_input_us, "field 'speakInputUs'", CustomButton.class);
    view2131624172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakInutUS();
      }
    });
    // This output button follows the same find, cast, store and listen sequence as the input ones
    // above.
    view = Utils.findRequiredView(source, R.id.btn_speak_output_google, "field 'speakGoogleYandex' and method 'OnClickSpeakOutputGoogle'");
    target.speakGoogleYandex = Utils.castView(view, R.id.btn_speak_output_google, "field 'speakGoogleYandex'", CustomButton.class);
    view2131624146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakOutputGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speak_output_offline, "field 'speakOffline' and method 'OnClickSpeakOutputOffilne'");
    target.speakOffline = Utils.castView(view, R.id.btn_speak_output_offline, "field 'speakOffline'", CustomButton.class);
    view2131624189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakOutputOffilne();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speak_output_yandex, "field 'speakGoogle' and method 'OnClickSpeakOutputYandex'");
    target.speakGoogle = Utils.castView(view, R.id.btn_speak_output_yandex, "field 'speakGoogle'", CustomButton.class);
    view2131624156 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSpeakOutputYandex();
      }
    });
    // The progress bar comes from the SmoothProgressBar library, so the layout must declare that
    // exact class for the check to pass.
    target.pbSearch = Utils.findRequiredViewAsType(source, R.id.pb_search, "field 'pbSearch'", SmoothProgressBar.class);
    // A standard Switch is required for the quick-search toggle. No listener is set here, so state
    // changes are not reported to the activity.
    target.swQuickSearch = Utils.findRequiredViewAsType(source, R.id.sw_quick_search, "field 'swQuickSearch'", Switch.class);
    // Handler-only bindings begin here. The activity gets no field for these views, and the found
    // view is used without a type check, because only a click listener is attached.
    view = Utils.findRequiredView(source, R.id.layout_logo_input, "method 'OnClickLogoInput'");
    // This saved reference is the only way unbind can reach this view again to detach its
    // listener.
    view2131624167 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickLogoInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_logo_output, "method 'OnClickLogoOutPut'");
    view2131624186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickLogoOutPut();
      }
    });
    // Taps on the whole result layout, not only the text inside it, are forwarded to the activity.
    view = Utils.findRequiredView(source, R.id.layout_result_google, "method 'OnClickTextGoogle'");
    view2131624138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickTextGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_result_naver, "method 'OnClickTextNaver'");
    view2131624150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickTextNaver();
      }
    });
    // This handler-only view, like the others in this group, must still exist in the layout, or
    // construction throws.
    view = Utils.findRequiredView(source, R.id.layout_update_pro, "method 'OnClickUpdatePro'");
    view2131624164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickUpdatePro();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_btn_camera, "method 'OnClickCamera'");
    view2131624182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCamera();
      }
    });
    // This is the last binding. After it returns, all twenty-one listeners are attached and all
    // the activity's view fields are set.
    view = Utils.findRequiredView(source, R.id.layout_voice_translate_pro, "method 'OnClickVoiceTranslate'");
    view2131624166 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickVoiceTranslate();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version as well, or the views and listeners
   * here stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local so the fields can be cleared through it after the null
    // check, while this.target stays set until the end.
    T target = this.target;
    // A second call meets the null left by the final step and throws, so each binder can be
    // unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The activity's view fields are set to null so the activity no longer references the old view
    // tree. Code in the activity that reads them after unbind gets null.
    target.editInputSearch = null;
    target.editInputYourTranslate = null;
    target.imgExchange = null;
    target.imgLogoInput = null;
    target.imgLogoOutPut = null;
    target.imgStart = null;
    target.imgCamera = null;
    target.cardNaver = null;
    target.cardGoogleYandex = null;
    target.cardGoogle = null;
    target.cardGlosbe = null;
    target.cardYourTranslate = null;
    target.cardUpgradePro = null;
    target.layoutBtnHandWrite = null;
    target.layoutBtnVoiceInput = null;
    target.layoutBtnExchange = null;
    target.layoutControlRightInput = null;
    target.layoutControlRightInputted = null;
    target.layoutBtnClear = null;
    target.layoutBtnStart = null;
    target.layoutSpeakEn = null;
    target.btnBuyTimeSearch = null;
    target.btnBuyTimeSearchNaver = null;
    target.btnLinkTranslate = null;
    target.tvMaxNumTranslateGoogle_Yandex = null;
    target.tvMaxNumTranslateNaver = null;
    target.tvResultGoogleYandex = null;
    target.tvResultOffile = null;
    target.tvResultGoogle = null;
    target.tvResultNaver = null;
    target.tvResultGlosbe = null;
    target.speakInput = null;
    target.speakInputUk = null;
    target.speakInputUs = null;
    target.speakGoogleYandex = null;
    target.speakOffline = null;
    target.speakGoogle = null;
    target.pbSearch = null;
    target.swQuickSearch = null;

    // Each listener holds the activity, so detaching it stops the view from keeping the activity
    // reachable. Setting the field to null afterwards drops this binder's own reference to the
    // view.
    view2131624180.setOnClickListener(null);
    view2131624180 = null;
    view2131624181.setOnClickListener(null);
    view2131624181 = null;
    view2131624184.setOnClickListener(null);
    view2131624184 = null;
    view2131624176.setOnClickListener(null);
    view2131624176 = null;
    view2131624177.setOnClickListener(null);
    view2131624177 = null;
    view2131624148.setOnClickListener(null);
    view2131624148 = null;
    view2131624155.setOnClickListener(null);
    view2131624155 = null;
    view2131624173.setOnClickListener(null);
    view2131624173 = null;
    view2131624169.setOnClickListener(null);
    view2131624169 = null;
    view2131624171.setOnClickListener(null);
    view2131624171 = null;
    view2131624172.setOnClickListener(null);
    view2131624172 = null;
    view2131624146.setOnClickListener(null);
    view2131624146 = null;
    view2131624189.setOnClickListener(null);
    view2131624189 = null;
    view2131624156.setOnClickListener(null);
    view2131624156 = null;
    // The views from here on were bound only for their handlers, and these calls are the only
    // cleanup they get.
    view2131624167.setOnClickListener(null);
    view2131624167 = null;
    view2131624186.setOnClickListener(null);
    view2131624186 = null;
    view2131624138.setOnClickListener(null);
    view2131624138 = null;
    view2131624150.setOnClickListener(null);
    view2131624150 = null;
    view2131624164.setOnClickListener(null);
    view2131624164 = null;
    view2131624182.setOnClickListener(null);
    view2131624182 = null;
    view2131624166.setOnClickListener(null);
    view2131624166 = null;

    // The target is cleared last so a failure in the steps above leaves it set. This null is what
    // makes a later call report that the bindings are already cleared.
    this.target = null;
  }
}
