/*
 * Dialog-sized screen that translates one word passed in intent extras and shows each service's
 * result in its own card. onCreate hands the word to TranslatePresenter, which reports back
 * through the TranslateView callbacks. Only the Google, Yandex and Glosbe callbacks update the UI;
 * each fades its card in and hides the progress bar. showError decides between the no-internet
 * panel and an error title. An interstitial ad is loaded at start and may be shown when the screen
 * finishes.
 */
package com.obderix.chinesetranslate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obderix.chinesetranslate.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obderix.chinesetranslate.common.Contants;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.presenter.TranslatePresenter;
import com.obderix.chinesetranslate.mvp.view.TranslateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class DictionaryActivity extends Activity implements TranslateView{

	/**
	 * Created in onCreate and detached in finish, which checks for null because finish can run
	 * early.
	 */
	TranslatePresenter translatePresenter;
	
	@BindView(R.id.txt_example_title) TextView textTitle;
	@BindView(R.id.tv_result_google) TextView meanGoogle;
	@BindView(R.id.tv_result_yandex) TextView meanYandex;
	@BindView(R.id.tv_result_glosbe) TextView meanGlosbe;
	@BindView(R.id.card_view_result_glosbe) LinearLayout cardGlosbe;
	@BindView(R.id.card_view_result_google) LinearLayout cardGoogle;
	@BindView(R.id.card_view_result_yandex) LinearLayout cardYandex;
	@BindView(R.id.layout_no_internet) LinearLayout layoutNoInternet;
	@BindView(R.id.pb_dictionary_search) SmoothProgressBar progressBar;
	
	String word = "";
	String to = "";
	/**
	 * The "en" default is replaced by the extra in onCreate, and Bundle.getString gives null when
	 * that extra is absent.
	 */
	String from = "en";

	InterstitialAd mInterstitialAd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_dictionary);

        ButterKnife.bind(this);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The width comes from Util.getSreenWidth with factor 0.9, and the height wraps the
		// content.
		getWindow().setLayout(Util.getSreenWidth(this, 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

		translatePresenter = new TranslatePresenter(this, this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
			// Touching outside the window closes it, which goes through the finish override below.
			setFinishOnTouchOutside(true);
		}

		word = getIntent().getExtras().getString("EXTRA_WORD_TRANSLATE");
		to = getIntent().getExtras().getString("EXTRA_TO_TRANSLATE");
		from = getIntent().getExtras().getString("EXTRA_FROM_TRANSLATE");

		// With no word, the screen closes before the ad is created, leaving mInterstitialAd null,
		// which finish checks for.
		if (word == null) {
			finish();
		} else {
			// The word is trimmed before it is both displayed and sent to the presenter.
			word = word.trim();
			textTitle.setText(word);

			// When offline, no request is made and only the no-internet panel shows.
			if (!UtilNetwork.isConnected(this)) {
				layoutNoInternet.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				translatePresenter.searchByApi(this, word, from, to);
				progressBar.setVisibility(View.VISIBLE);
			}

			// The listener reloads the ad after each close, so a fresh ad is pending for the next
			// show.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					requestNewInterstitial();
				}
			});
			requestNewInterstitial();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the finish override, so it gets the same transition, presenter detach
		// and ad logic.
		finish();
	}

	private void error() {
		// Replaces the word in the title with the error text and stops the progress bar.
		textTitle.setVisibility(View.VISIBLE);
		textTitle.setText("ERROR TRANSLATE");
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);

		if (translatePresenter != null)
			translatePresenter.onDetach();

		// show ads; none when the word was missing and the ad was never set up
		if (mInterstitialAd != null && UtilRandom.random(0, 9) > 8)
			showInterstitial();
	}

	@OnClick(R.id.btnOk) void OnClickOk() {
		finish();
	}

	@OnClick(R.id.btn_open_translate) void OnClickSearch() {
        // Implicit intent by action string; when no installed app handles it the tap does nothing.
        Intent intent = new Intent("com.awabe.translate.ComboTranslateActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
	}

	@Override
	public void showMeanWordByHistoryFinish(TranslateModel model) { }


	@Override
	public void showMeanWordByGoogleFinish(String model) {
		// An empty result leaves the card and progress bar untouched, but any reply still hides
		// the no-internet panel.
		if (!TextUtils.isEmpty(model)) {
			meanGoogle.setText(model);
			
			YoYo.with(Techniques.FadeIn).duration(Def.DUR).playOn(cardGoogle);
			progressBar.setVisibility(View.GONE);
		}

		layoutNoInternet.setVisibility(View.GONE);
	}

	@Override
	public void showMeanWordByYandexFinish(String model) {
		if (!TextUtils.isEmpty(model)) {
			// Strips JSON array brackets and quotes; for example, ["hello"] becomes hello.
			String result = model.replace("[\"", "").replace("\"]", "");
			meanYandex.setText(result);
			
			YoYo.with(Techniques.FadeIn).duration(Def.DUR).playOn(cardYandex);
			progressBar.setVisibility(View.GONE);
		}
		layoutNoInternet.setVisibility(View.GONE);
	}

	@Override
	public void showMeanWordByNaverFinish(String model) { }

	@Override
	public void showMeanWordByGlosbeFinish(String model) {
		if (!TextUtils.isEmpty(model)) {
			// Android N is where the fromHtml overload with flags was added; older versions use
			// the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				meanGlosbe.setText(Html.fromHtml(model, Html.FROM_HTML_MODE_COMPACT));
			} else {
				meanGlosbe.setText(Html.fromHtml(model));
			}

			YoYo.with(Techniques.FadeIn).duration(Def.DUR).playOn(cardGlosbe);
			progressBar.setVisibility(View.GONE);
		}
		layoutNoInternet.setVisibility(View.GONE);
	}

	@Override
	public void showMeanWordByDbFinish(TranslateModel model) { }

	@Override
	public void showError(String errorCode) {
		// A code that cannot be parsed leaves error at 0.
		int error = 0;

		try {
			error = Integer.parseInt(errorCode);
		} catch (Exception ex) { }

		// When online, only the Google API error code changes the UI, and only if the Yandex and
		// Glosbe texts are still empty, so partial results stay visible.
		if (!UtilNetwork.isConnected(this)) {
			layoutNoInternet.setVisibility(View.VISIBLE);
		} else {
			if (error == Contants.ErrorCode.GOOGLEAPI) {
				if (TextUtils.isEmpty(meanYandex.getText())
						&& TextUtils.isEmpty(meanGlosbe.getText()) ) {
					error();
					layoutNoInternet.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void showExistsWordInFavorite(boolean isExists) { }

    /**
     * Each call builds a new AdRequest and starts a fresh load.
     */
    private void requestNewInterstitial() {
    	mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    
    private void showInterstitial() {
    	// The ad shows only when online and already loaded; otherwise, when online, a load is
    	// started for a later close.
    	if (Util.isConnectionAvailable(this)) {
    		if (mInterstitialAd.isLoaded()) {
    			mInterstitialAd.show();
    		} else {
    			requestNewInterstitial();
    		}
    	}
	}
}
