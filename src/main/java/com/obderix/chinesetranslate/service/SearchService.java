/*
 * Runs a floating translate bubble over other apps, with a quick search window that opens from the
 * bubble. Each start command sets up the ad, the language list, billing and the window size from
 * the display. It then adds the bubble once and, if a stored preference asks for it, opens the
 * search window at once. The search window is two overlay views wired up by bindData to a fresh
 * TranslatePresenter, which answers through the TranslateView callbacks. Those callbacks fill the
 * result cards and build wordCurrent, which feeds history and the favorites star. Closing the
 * window shows the bubble again, and finishing the bubble stops the service.
 */
package com.obderix.chinesetranslate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.adapter.FlagAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obderix.chinesetranslate.animation.RotateAnimator;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.entities.LanguageModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.presenter.TranslatePresenter;
import com.obderix.chinesetranslate.mvp.view.TranslateView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class SearchService extends Service implements FloatingViewListener, TranslateView {

    private static String PRODUCT_ID = null;
    private static String LICENSE_KEY = null;
    /**
     * Set on every start command from the display size and the stored size choice, and read by
     * paramUpdateHeights whenever the search window is added.
     */
    private static int widthWindow;
    private static int heightWindow;
    /**
     * The word another app handed over, read from preferences on each start;
     * autoSearchWhenReceidData searches it once and then clears it.
     */
    private static String wordFromExternalApp = null;

    /**
     * Holds the inverse of the favorite state last reported through showExistsWordInFavorite:
     * false when the word is a favorite, true when it is not.
     */
    boolean flag = true;

    private BillingProcessor bp;
    private WindowManager windowManager;
    private FloatingViewManager mFloatingViewManager;
    SmoothProgressBar progressBar;

    private LinearLayout layoutWidgetSettings;

    private TextView meanGoogle;
    private TextView meanYandex;
    private TextView meanGlosbe;
    private TextView tvError;

    private SearchView searchView;

    private LinearLayout cardGoogle;
    private LinearLayout cardYandex;
    private LinearLayout cardGlosbe;

    private LinearLayout layoutFavs;

    private ImageView imgWidgetStart;

    private LinearLayout layoutIconInput;
    private LinearLayout layoutIconOutput;
    private LinearLayout layoutExchange;

    private ImageView imgWidgetLogoInput;
    private ImageView imgWidgetLogoOutput;
    private ImageView imgExchange;

    private TextView tvNameLogoInput;
    private TextView tvNameLogoOutput;

    private TranslatePresenter translatePresenter;

    private List<LanguageModel> languageModels;
    private int resourceInput;
    private int resourceOutput;
    private String nameFlagInput;
    private String nameFlagOutput;

    private View myView;

    private InterstitialAd mInterstitialAd;

    private ImageView iconView;

    /**
     * The word now on screen; actionSearch and the provider callbacks fill it, and the history and
     * favorite calls take it as their argument. setEmptyObject replaces it with a blank model.
     */
    private TranslateModel wordCurrent = new TranslateModel();
    /**
     * Mirrors the star icon, and decides whether a tap on the favorites button adds or removes the
     * word.
     */
    private boolean isFavorite = false;

    /**
     * True while results come from a word handed over by another app; it stops results from being
     * written to history (they still go on wordCurrent, for favorites), and a submitted query
     * resets it.
     */
    private boolean isCopySearch = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initAdmodFullScreen();
        initDataLanguage();
        getBillingProcessor();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        heightWindow = getHeightSizeScreenQuickSearch(displayMetrics.heightPixels);
        widthWindow = getWidthSizeScreenQuickSearch(displayMetrics.widthPixels);

        wordFromExternalApp = SharedPreferencesControl.getWordService(getApplicationContext());

        // The flag is cleared after opening, so a later start does not open a second search window
        // unless the flag is set again.
        if (SharedPreferencesControl.isOpenSearchWindows(getApplicationContext())) {
            openSearchWindows();
            SharedPreferencesControl.setOpenSearchWindows(getApplicationContext(), false);
        }

        // A live bubble means the service is already running; it only shakes the bubble to draw
        // attention to it.
        if (mFloatingViewManager != null) {
            if (iconView != null) {
                YoYo.with(Techniques.Shake).duration(800).playOn(iconView);
            }
            return START_STICKY;
        } else {
            iconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.widget_bubbles_search, null, false);
            mFloatingViewManager = new FloatingViewManager(this, this);
            mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
            final FloatingViewManager.Options opt = new FloatingViewManager.Options();
            // The bubble may move 16 dp past the screen edge; with a density of 2.0 that is 32 px.
            opt.overMargin = (int) (16 * displayMetrics.density);
            opt.animateInitialMove = false;
            // Each tap on the bubble builds a new search window; openSearchWindows hides the
            // bubble while the window is open.
            iconView.setOnClickListener(v -> openSearchWindows());

            if (iconView != null) {
                YoYo.with(Techniques.Shake).duration(800).playOn(iconView);
            }

            try {
                if (mFloatingViewManager != null) {
                    mFloatingViewManager.addViewToWindow(iconView, opt);
                    // A search window opened above, before the bubble existed, keeps it hidden.
                    if (myView != null && myView.getParent() != null) {
                        mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_ALWAYS);
                    }
                }
            } catch (Exception e) {
            }

            return START_REDELIVER_INTENT;
        }
    }

    /**
     * Clears the manager reference too, so a later start command would build a new bubble rather
     * than reuse a removed one.
     */
    private void removeBubble() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    @Override
    public void onDestroy() {
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }

        removeBubble();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        stopSelf();
    }

    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Maps the stored size choice to a window width. With a 1080 px wide display, choice 0 gives
     * 1080*70/100 = 756, choice 1 gives 918, and choice 2 gives MATCH_PARENT. Any other value
     * keeps the full pixel width.
     */
    private int getWidthSizeScreenQuickSearch(int widthCurrent) {
        int result = widthCurrent;
        switch (SharedPreferencesControl.getSizeScreenQuickSearch(getApplicationContext())) {
            case 0:
                result = widthCurrent * 70 / 100;
                break;
            case 1:
                result = widthCurrent * 85 / 100;
                break;
            case 2:
                result = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Always 65% of the display height, so 1920 px gives 1248.
     */
    private int getHeightSizeScreenQuickSearch(int heightCurrent) {
        return heightCurrent * 65 / 100;
    }

    /**
     * Runs before every search and whenever the query text is cleared. It leaves the cards hidden
     * and the favorites button disabled until a provider result arrives and enables it again.
     */
    private void setEmptyObject() {
        wordCurrent = new TranslateModel();
        meanGlosbe.setText("");
        meanGoogle.setText("");
        meanYandex.setText("");
        tvError.setVisibility(View.GONE);
        layoutFavs.setEnabled(false);
        cardGlosbe.setVisibility(View.GONE);
        cardGoogle.setVisibility(View.GONE);
        cardYandex.setVisibility(View.GONE);

    }

    /**
     * Must run before bindData and before any TranslateView callback, because those dereference
     * the fields set here.
     */
    private void initObjectViewWidgetSearch(View myView) {
        layoutWidgetSettings = myView.findViewById(R.id.layoutWidgetSetting);

        imgWidgetLogoInput = myView.findViewById(R.id.img_icon_widget_input);
        imgWidgetLogoOutput = myView.findViewById(R.id.img_icon_widget_output);
        imgWidgetStart = myView.findViewById(R.id.img_widget_start);
        imgExchange = myView.findViewById(R.id.image_widget_exchange);

        tvNameLogoInput = myView.findViewById(R.id.tv_widget_name_input);
        tvNameLogoOutput = myView.findViewById(R.id.tv_widget_name_output);

        meanGoogle = myView.findViewById(R.id.tv_result_google);
        meanYandex = myView.findViewById(R.id.tv_result_yandex);
        meanGlosbe = myView.findViewById(R.id.tv_result_glosbe);

        tvError = myView.findViewById(R.id.tv_show_error);

        cardGlosbe = myView.findViewById(R.id.card_view_result_glosbe);
        cardGoogle = myView.findViewById(R.id.card_view_result_google);
        cardYandex = myView.findViewById(R.id.card_view_result_yandex);

        layoutIconInput = myView.findViewById(R.id.layout_icon_widget_input);
        layoutIconOutput = myView.findViewById(R.id.layout_icon_widget_output);
        layoutExchange = myView.findViewById(R.id.layout_widget_btn_exchange);
        layoutFavs = myView.findViewById(R.id.layout_widget_fav);

        progressBar = myView.findViewById(R.id.pb_dictionary_search);

        layoutFavs.setEnabled(false);
    }

    /**
     * Searches the handed-over word right away, once. isCopySearch is set only after actionSearch,
     * so the word's id and text are still stored on wordCurrent.
     */
    private void autoSearchWhenReceidData() {
        // Runs from bindData on each window open, so a handed-over word is searched as soon as the
        // window appears, and only the first time it is read.
        if (!TextUtils.isEmpty(wordFromExternalApp)) {
            actionSearch(wordFromExternalApp);
            isCopySearch = true;
            wordFromExternalApp = null;
        }
    }

    private void openSearchWindows() {


        // Clears the stored handed-over word so the next start command does not search it again.
        // The copy already read into wordFromExternalApp is still used below.
        SharedPreferencesControl.setWordService(getApplicationContext(), "");
        if (mFloatingViewManager != null) {
            mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_ALWAYS);
        }

        // A full-screen, non-focusable backdrop added under the search window.
        WindowManager.LayoutParams paramsTemp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.widget_content_search, null);
        View myTemp = inflater.inflate(R.layout.widget_content_temp, null);
        initObjectViewWidgetSearch(myView);
        // Wiring happens before the views are added, so a handed-over word may already be
        // searching while the window appears.
        bindData(myView, myTemp);

        if (windowManager != null && myTemp != null && myView != null) {
            // The backdrop is added first so the search window, added second, sits on top of it.
            windowManager.addView(myTemp, paramsTemp);
            windowManager.addView(myView, paramUpdateHeights(heightWindow));
        }
    }

    /**
     * Builds a new interstitial on every start command and starts loading it at once, so an ad can
     * be ready before the settings button is used.
     */
    private void initAdmodFullScreen() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so the following show has one ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void showAdModFullScreen() {
        // Shows an ad only when billing is set up, the product is not purchased and the device is
        // online. If the ad has not finished loading, it starts a new load instead of waiting.
        if (bp != null && !bp.isPurchased(PRODUCT_ID) && UtilNetwork.isConnected(this)) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                requestNewInterstitial();
            }
        }
    }

    @Override
    public void showMeanWordByHistoryFinish(TranslateModel model) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.getResultGoogleTranslate())) {
                meanGoogle.setText(model.getResultGoogleTranslate());
                cardGoogle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogle);
            } else {
                meanGoogle.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGoogle);
            }

            if (!TextUtils.isEmpty(model.getResultYandexTranslate())) {
                meanYandex.setText(model.getResultYandexTranslate());
                cardYandex.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardYandex);
            } else {
                meanYandex.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardYandex);
            }

            if (!TextUtils.isEmpty(model.getResultGlosbeTranslate())) {
                // The flag form of fromHtml is only available from API 24; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    meanGlosbe.setText(Html.fromHtml(model.getResultGlosbeTranslate(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    meanGlosbe.setText(Html.fromHtml(model.getResultGlosbeTranslate()));
                }
                cardGlosbe.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGlosbe);
            } else {
                meanGlosbe.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGlosbe);
            }

            showExistsWordInFavorite(model.isFavorite());
            wordCurrent = model;
            layoutFavs.setEnabled(true);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Empty results are ignored entirely, so the progress bar stays visible until some callback
     * hides it.
     */
    @Override
    public void showMeanWordByGoogleFinish(String model) {
        if (!TextUtils.isEmpty(model)) {
            meanGoogle.setText(model);
            wordCurrent.setResultGoogleTranslate(model);
            // History is written once for each provider that answers, each time with the same
            // wordCurrent filled further, so a search with three answers makes three calls.
            if (!isCopySearch) {
                if (translatePresenter != null) {
                    translatePresenter.addWordHistory(wordCurrent);
                }
            }
            cardGoogle.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogle);
            progressBar.setVisibility(View.GONE);
            layoutFavs.setEnabled(true);
        }
    }

    @Override
    public void showMeanWordByYandexFinish(String model) {
        if (!TextUtils.isEmpty(model)) {
            // Strips every bracket-and-quote pair from the raw reply, so ["hello"] becomes hello.
            String result = model.replace("[\"", "");
            result = result.replace("\"]", "");
            meanYandex.setText(result);
            wordCurrent.setResultYandexTranslate(result);
            if (!isCopySearch) {
                if (translatePresenter != null) {
                    translatePresenter.addWordHistory(wordCurrent);
                }
            }
            cardYandex.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardYandex);
            progressBar.setVisibility(View.GONE);
            layoutFavs.setEnabled(true);
        }
    }

    @Override
    public void showMeanWordByGlosbeFinish(String model) {
        if (!TextUtils.isEmpty(model)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                meanGlosbe.setText(Html.fromHtml(model, Html.FROM_HTML_MODE_COMPACT));
            } else {
                meanGlosbe.setText(Html.fromHtml(model));
            }
            // The raw HTML is kept on the model, and only the shown text is parsed.
            wordCurrent.setResultGlosbeTranslate(model);
            if (!isCopySearch) {
                if (translatePresenter != null) {
                    translatePresenter.addWordHistory(wordCurrent);
                }
            }
            cardGlosbe.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGlosbe);
            progressBar.setVisibility(View.GONE);
            layoutFavs.setEnabled(true);
        }
    }

    @Override
    public void showMeanWordByNaverFinish(String model) {

        //Not show data screen quick search
        layoutFavs.setEnabled(true);
    }

    @Override
    public void showMeanWordByDbFinish(TranslateModel model) {
        //Not show data screen quick search
        layoutFavs.setEnabled(true);
    }

    @Override
    public void showError(String errorCode) {
        if (!UtilNetwork.isConnected(this)) {
            tvError.setText(getResources().getString(R.string.network_not_connect));
            tvError.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showExistsWordInFavorite(boolean isExists) {
        if (isExists) {
            imgWidgetStart.setImageResource(R.drawable.ic_star_on);
            flag = false;
        } else {
            imgWidgetStart.setImageResource(R.drawable.ic_star_off);
            flag = true;
        }

        isFavorite = isExists;
        wordCurrent.setFavorite(isExists);
    }

    /**
     * The window passes touches outside itself to the windows behind (FLAG_NOT_TOUCH_MODAL), and
     * also gets an ACTION_OUTSIDE event for them, which bindData uses to close it. It is pinned
     * top-left, and everything behind it is dimmed by 70%.
     */
    private WindowManager.LayoutParams paramUpdateHeights(int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                widthWindow,
                height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        return params;
    }

    /**
     * Each entry of language_codes is split at commas into a display name and a language code, and
     * paired with the flag at the same index of flag_list, so "English,en" gives name English and
     * id en. Codes that match the saved source and target, ignoring case, set the starting flags
     * and names. If nothing matches, the earlier values stay. The typed array is recycled once the
     * loop is done.
     */
    private void initDataLanguage() {

        languageModels = new ArrayList<>();
        String[] itemLanguages = getResources().getStringArray(R.array.language_codes);
        TypedArray itemLogoFlags = getResources().obtainTypedArray(R.array.flag_list);

        for (int i = 0; i < itemLanguages.length; i++) {
            String item[] = itemLanguages[i].split(",");

            languageModels.add(new LanguageModel(itemLogoFlags.getResourceId(i, 0), item[0], item[1]));

            if (item[1].equalsIgnoreCase(Util.getLanguageCodeFrom(this))) {
                resourceInput = itemLogoFlags.getResourceId(i, 0);
                nameFlagInput = item[0];
            }

            if (item[1].equalsIgnoreCase(Util.getLanguageCodeTo(this))) {
                resourceOutput = itemLogoFlags.getResourceId(i, 0);
                nameFlagOutput = item[0];
            }
        }
        itemLogoFlags.recycle();
    }

    /**
     * Keeps resourceInput and resourceOutput equal to what is shown, because the swap button and
     * the language picker read these fields to rebuild the other side.
     */
    private void setFlag(int flagInput, int flagOutput) {
        imgWidgetLogoInput.setImageResource(flagInput);
        imgWidgetLogoOutput.setImageResource(flagOutput);

        resourceInput = flagInput;
        resourceOutput = flagOutput;
    }

    private void setNameFlag(String nameInput, String nameOutput) {
        tvNameLogoInput.setText(nameInput);
        tvNameLogoOutput.setText(nameOutput);

        nameFlagInput = nameInput;
        nameFlagOutput = nameOutput;
    }

    private void bindData(View myView, View myTemp) {

        // Shows the flags and names found by initDataLanguage.
        setFlag(resourceInput, resourceOutput);
        setNameFlag(nameFlagInput, nameFlagOutput);

        // A new presenter is made on every window open; the one before it is detached first, and
        // the latest one in onDestroy.
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
        translatePresenter = new TranslatePresenter(this, this);

        searchView = myView.findViewById(R.id.searchViewService);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard(myView);
                isCopySearch = false;
                actionSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text resets the cards and starts wordCurrent fresh.
                if (TextUtils.isEmpty(newText)) {
                    setEmptyObject();
                }
                return true;
            }
        });
        searchView.setOnFocusChangeListener((v, hasFocus) -> {
            if (v.getId() == R.id.searchViewService && !hasFocus) {
                hideKeyboard(v);
            } else {
                showKeyboard();
            }
        });

        // A touch outside the window removes both overlay views and shows the bubble again.
        // Returning true consumes every touch event the window receives.
        myView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (windowManager != null && myTemp != null && myView != null) {
                    windowManager.removeView(myView);
                    windowManager.removeView(myTemp);
                }
                if (mFloatingViewManager != null) {
                    mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
                }
            }
            return true;
        });

        layoutWidgetSettings.setOnClickListener(v -> {
            // The activity is started from a Service context, which needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showAdModFullScreen();
            if (windowManager != null && myTemp != null && myView != null) {
                windowManager.removeView(myView);
                windowManager.removeView(myTemp);
            }
            if (mFloatingViewManager != null) {
                mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
            }

        });

        // Mode 1 picks the source language, mode 2 the target language
        layoutIconInput.setOnClickListener(v -> {
            // A stored value of 1 blocks the source picker and shows a toast instead.
            if (SharedPreferencesControl.getLanguageEnIsUsing(getApplicationContext()) != 1) {
                showPopup(getBaseContext(), Def.MODE_INPUT);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_show_only_language), Toast.LENGTH_LONG).show();
            }
        });

        layoutIconOutput.setOnClickListener(v -> {
            // A stored value of 2 blocks the target picker in the same way.
            if (SharedPreferencesControl.getLanguageEnIsUsing(getApplicationContext()) != 2) {
                showPopup(getBaseContext(), Def.MODE_OUTPUT);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_show_only_language), Toast.LENGTH_LONG).show();
            }
        });

        layoutExchange.setOnClickListener(v -> {
            // Swaps the shown flags and names, and the saved source and target codes. The stored
            // value flips from 1 to 2, and any other value becomes 1, so the blocked picker
            // changes sides. The current results are not searched again.
            YoYo.with(new RotateAnimator()).duration(Def.DUR).playOn(imgExchange);
            setFlag(resourceOutput, resourceInput);
            setNameFlag(nameFlagOutput, nameFlagInput);
            String languageInput = Util.getLanguageCodeFrom(this);
            String languageOutput = Util.getLanguageCodeTo(this);
            Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", languageOutput);
            Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", languageInput);
            if (SharedPreferencesControl.getLanguageEnIsUsing(getApplicationContext()) == 1) {
                SharedPreferencesControl.setLanguageEnIsUsing(getApplicationContext(), 2);
            } else {
                SharedPreferencesControl.setLanguageEnIsUsing(getApplicationContext(), 1);
            }
        });

        layoutFavs.setOnClickListener(v -> {
            // Removal needs a non-empty id on wordCurrent. Adding passes the whole model, with
            // whatever results have arrived so far.
            if (isFavorite) {
                imgWidgetStart.setImageResource(R.drawable.ic_star_off);
                if (translatePresenter != null && wordCurrent != null && !TextUtils.isEmpty(wordCurrent.getId())) {
                    translatePresenter.removeWordFavorite(wordCurrent.getId());
                }
                isFavorite = false;
            } else {
                imgWidgetStart.setImageResource(R.drawable.ic_star_on);
                if (translatePresenter != null) {
                    translatePresenter.addWordFavorite(wordCurrent);
                }
                isFavorite = true;
            }
            wordCurrent.setFavorite(isFavorite);
        });

        autoSearchWhenReceidData();
    }

    /**
     * Opens a full-screen, dimmed language list above the search window. Choosing an item updates
     * only the side given by mode, saves that code to preferences and closes the list; the back
     * button closes it without changes.
     */
    private void showPopup(Context context, int mode) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(R.layout.popup_flag_layout, null);

        RecyclerView recyclerView = layout.findViewById(R.id.rv_flag);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The list is rebuilt here if the start command has not built it yet.
        if (languageModels == null) {
            initDataLanguage();
        }

        FlagAdapter adapter = new FlagAdapter(context, languageModels) {
            @Override
            protected void onClickItem(LanguageModel languageModel) {

                if (mode == Def.MODE_INPUT) {
                    setFlag(languageModel.getLogoFlag(), resourceOutput);
                    setNameFlag(languageModel.getLanguageName(), nameFlagOutput);
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", languageModel.getLanguageId());
                } else if (mode == Def.MODE_OUTPUT) {
                    setFlag(resourceInput, languageModel.getLogoFlag());
                    setNameFlag(nameFlagInput, languageModel.getLanguageName());
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", languageModel.getLanguageId());
                }

                if (windowManager != null) {
                    windowManager.removeView(layout);
                }
            }
        };

        layout.findViewById(R.id.btn_back).setOnClickListener(v -> {
            if (windowManager != null) {
                windowManager.removeView(layout);
            }
        });

        recyclerView.setAdapter(adapter);

        if (windowManager != null) {
            windowManager.addView(layout, params);
        }
    }

    /**
     * Resets the window, then derives the language pair type and the word's key from the saved
     * source and target codes. The word's text, id and type go on wordCurrent only for typed
     * searches. The presenter then runs the search and checks the database for that key. The
     * progress bar is shown only when a presenter exists.
     */
    private void actionSearch(String wordInput) {
        setEmptyObject();

        String from = Util.getLanguageCodeFrom(this);
        String to = Util.getLanguageCodeTo(this);

        String languageType = Util.getLanguageType(from, to);
        String wordId = Util.getPrimaryKey(wordInput, languageType);

        if (!isCopySearch) {
            wordCurrent.setTextTranslate(wordInput);
            wordCurrent.setId(wordId);
            wordCurrent.setLanguageType(languageType);
        }

        if (translatePresenter != null) {
            translatePresenter.actionSearch(this, wordInput, from, to);
            translatePresenter.checkExistsItemFromDb(wordId);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the product id and license key on every call, but builds the billing processor only
     * once per service instance. Its handler callbacks are left empty, so isPurchased in
     * showAdModFullScreen is the only place billing is checked.
     */
    private BillingProcessor getBillingProcessor() {

        PRODUCT_ID = getResources().getString(R.string.product_id);
        LICENSE_KEY = getResources().getString(R.string.license_key);

        if (bp == null) {
            bp = new BillingProcessor(this, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                }

                @Override
                public void onPurchaseHistoryRestored() {
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                }

                @Override
                public void onBillingInitialized() {
                }
            });
        }
        return bp;
    }
}
