/*
 * Main translation screen. Text comes from typing, the handwriting dialog, the speech recognizer
 * or the OCR capture screen, and ActionSearch passes it with the current language pair to
 * TranslatePresenter. The presenter answers through the TranslateView callbacks, and each one
 * fills its own result card. Each answering callback also copies its result into the shared
 * translateModel and saves that model to history, so one history entry gains fields as the answers
 * arrive. For unpurchased users, two per-service counters kept in preferences hide any result past
 * 15. finish() is overridden so that every exit also schedules the reminders and may open a
 * rating, promotion or ad screen.
 */
package com.obderix.chinesetranslate.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.adapter.FlagAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obderix.chinesetranslate.animation.RotateAnimator;
import com.obderix.chinesetranslate.awabeapp.AdmodAwabeAppActivity;
import com.obderix.chinesetranslate.awabeapp.AppEntry;
import com.obderix.chinesetranslate.awabeapp.AwabeAppController;
import com.obderix.chinesetranslate.awabeapp.DefAwabeApp;
import com.obderix.chinesetranslate.awabeapp.RatingAwabeAppActivity;
import com.obderix.chinesetranslate.awabeapp.ReferenceControl;
import com.obderix.chinesetranslate.awabeapp.WebserviceMess;
import com.obderix.chinesetranslate.base.BaseActivity;
import com.obderix.chinesetranslate.common.ConfirmDialog;
import com.obderix.chinesetranslate.common.Contants;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.customize.CustomButton;
import com.obderix.chinesetranslate.customize.ExpandableTextView;
import com.obderix.chinesetranslate.dialog.HandWriteDialog;
import com.obderix.chinesetranslate.entities.LanguageModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.presenter.TranslatePresenter;
import com.obderix.chinesetranslate.mvp.view.TranslateView;
import com.obderix.chinesetranslate.service.AutoStartService;
import com.obderix.chinesetranslate.service.CopySearch;
import com.obderix.chinesetranslate.service.Reminder24hService;
import com.obderix.chinesetranslate.service.ReminderService;
import com.obderix.chinesetranslate.service.SearchService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.CommonStatusCodes;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing TranslateView lets the presenter built in initViews call straight back into the
 * show* methods of this activity with each service's answer.
 */
public class MainActivity extends BaseActivity implements TranslateView {
    /**
     * Created in initViews and recreated in onResume if it is null. onDestroy detaches it. Every
     * call site checks for null first, so a missing presenter turns searches and history writes
     * into no-ops rather than crashes.
     */
    private TranslatePresenter translatePresenter;

    @BindView(R.id.edit_input_search)
    EditText editInputSearch;

    @BindView(R.id.edit_input_your_translate)
    EditText editInputYourTranslate;

    @BindView(R.id.layout_btn_hand_write)
    LinearLayout layoutBtnHandWrite;

    @BindView(R.id.layout_btn_voice_input)
    LinearLayout layoutBtnVoiceInput;

    @BindView(R.id.img_icon_output)
    ImageView imgLogoOutPut;

    @BindView(R.id.img_icon_input)
    ImageView imgLogoInput;

    @BindView(R.id.layout_btn_exchange)
    LinearLayout layoutBtnExchange;

    @BindView(R.id.btn_speak_input)
    CustomButton speakInput;

    @BindView(R.id.btn_speak_input_uk)
    CustomButton speakInputUk;

    @BindView(R.id.btn_speak_input_us)
    CustomButton speakInputUs;

    /**
     * Bound to the google-named speak button. OnClickSpeakOutputGoogle uses it to read out
     * tvResultGoogleYandex.
     */
    @BindView(R.id.btn_speak_output_google)
    CustomButton speakGoogleYandex;

    @BindView(R.id.btn_speak_output_offline)
    CustomButton speakOffline;

    /**
     * Bound to the yandex-named button id, but it speaks the text of tvResultGoogle, which
     * showMeanWordByGoogleFinish fills.
     */
    @BindView(R.id.btn_speak_output_yandex)
    CustomButton speakGoogle;

    @BindView(R.id.image_exchange)
    ImageView imgExchange;

    /**
     * Bound to the google-named card id. It holds the result delivered by
     * showMeanWordByYandexFinish.
     */
    @BindView(R.id.card_view_result_google)
    CardView cardGoogleYandex;

    @BindView(R.id.card_view_result_your)
    CardView cardYourTranslate;

    @BindView(R.id.card_view_result_glosbe)
    CardView cardGlosbe;

    /**
     * Bound to the yandex-named card id. It holds the result delivered by
     * showMeanWordByGoogleFinish.
     */
    @BindView(R.id.card_view_result_yandex)
    CardView cardGoogle;

    @BindView(R.id.card_view_result_naver)
    CardView cardNaver;

    @BindView(R.id.card_view_update_pro)
    CardView cardUpgradePro;

    /**
     * Filled by showMeanWordByYandexFinish and by history. OnClickExchange reads it first when
     * reusing a previous result as new input.
     */
    @BindView(R.id.tv_result_google)
    TextView tvResultGoogleYandex;

    @BindView(R.id.tv_result_glosbe)
    ExpandableTextView tvResultGlosbe;

    @BindView(R.id.tv_result_naver)
    TextView tvResultNaver;

    /**
     * Filled by showMeanWordByGoogleFinish. OnClickExchange falls back to it when
     * tvResultGoogleYandex is empty.
     */
    @BindView(R.id.tv_result_yandex)
    TextView tvResultGoogle;

    /**
     * Its hint shows the target language name, which setNameFlag sets. Its text is set only by
     * showError when the network is down, and hideCardView clears it.
     */
    @BindView(R.id.tv_result_offline)
    TextView tvResultOffile;

    @BindView(R.id.img_start)
    ImageView imgStart;

    @BindView(R.id.layout_link_translate)
    LinearLayout btnLinkTranslate;

    @BindView(R.id.layout_btn_start_input)
    LinearLayout layoutBtnStart;

    @BindView(R.id.img_camera)
    ImageView imgCamera;

    @BindView(R.id.layout_control_right_inputted)
    LinearLayout layoutControlRightInputted;

    @BindView(R.id.layout_control_right_input)
    LinearLayout layoutControlRightInput;

    @BindView(R.id.layout_speak_en)
    LinearLayout layoutSpeakEn;

    @BindView(R.id.layout_btn_clear)
    LinearLayout layoutBtnClear;

    @BindView(R.id.pb_search)
    SmoothProgressBar pbSearch;

    @BindView(R.id.btn_layout_buy_time_search)
    LinearLayout btnBuyTimeSearch;

    @BindView(R.id.btn_layout_buy_time_search_naver)
    LinearLayout btnBuyTimeSearchNaver;

    @BindView(R.id.tv_max_num_translate_google)
    TextView tvMaxNumTranslateGoogle_Yandex;

    @BindView(R.id.tv_max_num_translate_naver)
    TextView tvMaxNumTranslateNaver;

    @BindView(R.id.sw_quick_search)
    Switch swQuickSearch;

    /**
     * Mirrors the star icon. setFavorite toggles it, showExistsWordInFavorite overwrites it, and
     * both copy it into translateModel so the flag is saved with the word.
     */
    private boolean isFavorite;

    /**
     * Collects every result for the word currently shown. hideCardView replaces it with an empty
     * model before each search, and showMeanHistory replaces it with a stored model. Callbacks
     * therefore must not outlive a new search, or they would write into the new model.
     */
    private TranslateModel translateModel;

    /**
     * Screen positions of the two flag icons, where the language pickers pop up. Both stay null
     * until the first window focus change, which the click handlers check for.
     */
    private Point pointLogoInput;
    private Point pointLogoOutput;

    /**
     * The flag drawable and language name now shown on each side. OnClickExchange swaps them, and
     * the picker keeps the other side's value, so they must always match what setFlag and
     * setNameFlag last displayed.
     */
    private int resourceInput;
    private int resourceOutput;
    private String nameFlagInput;
    private String nameFlagOutput;
    private HandWriteDialog handWriteDialog;

    private List<LanguageModel> languageModels;

    /**
     * Serves both as the RECORD_AUDIO permission request code and as the request code of the
     * recognizer activity, so onActivityResult only ever sees the recognizer's result under it.
     */
    public final int SPEECH_RECOGNITION_CODE = 1111;

    /**
     * Counts of results shown today for unpurchased users. initBuyApp loads them from preferences,
     * and the Yandex and Naver callbacks increment and save them. Once a count passes 15, further
     * results of that service are hidden behind a tap.
     */
    private int numTranslateYandexToday, numTranslateNaverToday;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        // Binding must come before anything else here, because every later step in setup touches
        // the bound views.
        ButterKnife.bind(this);
        translatePresenter = new TranslatePresenter(this, this);
        translateModel = new TranslateModel();
        initDialogHandWrite();
        // Gives the plain speak button an empty label and tags the two English voice buttons UK
        // and US.
        speakInput.setNameButton("");
        speakInputUk.setNameButton("UK");
        speakInputUs.setNameButton("US");
        initBuyApp();

    }

    /**
     * When purchased, hides the upgrade card, both buy buttons and both counter labels. Otherwise
     * it loads the two saved counters, defaulting to "0", and shows them as for example
     * "7/15/day". Both branches then restart the clipboard service.
     */
    private void initBuyApp() {
        if (isPurchased()) {
            cardUpgradePro.setVisibility(View.GONE);
            btnBuyTimeSearch.setVisibility(View.GONE);
            btnBuyTimeSearchNaver.setVisibility(View.GONE);
            tvMaxNumTranslateGoogle_Yandex.setText("");
            tvMaxNumTranslateNaver.setText("");
        } else {
            cardUpgradePro.setVisibility(View.VISIBLE);
            btnBuyTimeSearch.setVisibility(View.VISIBLE);
            // The Yandex count is stored under the key named for Google. The read here and the
            // write in showMeanWordByYandexFinish must keep using the same string, or the count
            // starts from zero.
            numTranslateYandexToday = Integer.parseInt(Util.getFromPrefs(this, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", "0"));
            tvMaxNumTranslateGoogle_Yandex.setText(numTranslateYandexToday + "/15/day");
            btnBuyTimeSearch.setVisibility(View.VISIBLE);
            numTranslateNaverToday = Integer.parseInt(Util.getFromPrefs(this, "KEY_MAX_TRANSLATE_NAVER_A_DAY", "0"));
            tvMaxNumTranslateNaver.setText(numTranslateNaverToday + "/15/day");

        }
        startServiceCopy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the language list on every resume and looks up the flag and name for the codes
        // that Util.getLanguageCodeFrom/To return now. A pair changed while the activity was
        // hidden is therefore shown on return.
        initDataLanguage();
        setFlag(resourceInput, resourceOutput);
        setNameFlag(nameFlagInput, nameFlagOutput);
        // Guard against a null presenter. onDestroy only detaches it and does not clear the field.
        if (translatePresenter == null) {
            translatePresenter = new TranslatePresenter(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
    }

    @Override
    protected void setListeners(@Nullable Bundle savedInstanceState) {
        // Makes the keyboard's action key send IME_ACTION_DONE, which is the only action the two
        // editor listeners below react to.
        editInputSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editInputYourTranslate.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps in the controls for typed input and hides the star until
                // ActionSearch shows it again. Empty text restores the idle controls.
                if (!TextUtils.isEmpty(s.toString())) {
                    layoutControlRightInput.setVisibility(View.GONE);
                    layoutControlRightInputted.setVisibility(View.VISIBLE);
                    layoutBtnStart.setVisibility(View.GONE);

                } else {
                    layoutControlRightInput.setVisibility(View.VISIBLE);
                    layoutControlRightInputted.setVisibility(View.GONE);
                }
                // Any edit hides both speak controls. They come back only when ActionSearch,
                // showReceider or a picker choice decides between the English UK/US pair and the
                // single button.
                speakInput.setVisibility(View.GONE);
                layoutSpeakEn.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // client send back input search
        editInputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An ad is shown only when UtilRandom.random(0, 9) returns 0. The search runs
                    // either way.
                    if (UtilRandom.random(0, 9) == 0) {
                        showAdModFullScreen();
                    }
                    ActionSearch();
                    handled = true;
                }
                return handled;
            }
        });

        editInputYourTranslate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A user translation is saved to history only when both the source text and
                    // the user's own text are non-empty. The keyboard closes in every case.
                    if (!TextUtils.isEmpty(editInputSearch.getText()) && !TextUtils.isEmpty(editInputYourTranslate.getText())) {
                        translateModel.setTextTranslate(editInputSearch.getText().toString());
                        translateModel.setResultYourTranslate(editInputYourTranslate.getText().toString());
                        if (translatePresenter != null) {
                            translatePresenter.addWordHistory(translateModel);
                        }
                    }
                    editInputYourTranslate.clearFocus();
                    hideKeyBoard();
                    handled = true;
                }
                return handled;
            }
        });
        // Turning quick search on starts the floating service and closes the activity through
        // finish, which runs the full exit sequence. Without the overlay permission the settings
        // screen opens first and the activity stays to start the service when it returns.
        swQuickSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (checkPermission())
                        finish();
                } else {
                    stopService(new Intent(MainActivity.this, SearchService.class));
                }
            }
        });

    }

    @Override
    protected void bind() {
        // When the launching intent carries a TranslateModel under WORDOBJECT, that word is shown
        // with its stored results and language pair, and the reminder-frequency prompt may then
        // appear.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            TranslateModel word = bundle.getParcelable(Contants.NameExtra.WORDOBJECT);
            if (word != null) {
                showReceider(word);
                showConfirmReminder();
            }
        }
    }

    @Override
    protected AdView setAdModView() {
        return findViewById(R.id.aDViewMain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        // Menu items that the switch does not handle go to the superclass, and its return value
        // becomes the result.
        switch (item.getItemId()) {
            case R.id.itemfavorite: {
                // Started for a result so that a word picked in the bookmark list returns through
                // the REQUEST_BOOKMARK case below.
                startActivityForResult(new Intent(MainActivity.this, BookmarkActivity.class), Def.REQUEST_BOOKMARK);
                break;
            }

            case R.id.itemAbout: {
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            }
            case R.id.itemSetting: {
                startActivity(new Intent(this, SettingActivity.class));
                break;
            }
            case R.id.itemOtherApp: {
                Util.startOtherAwabeAppActivity(this);
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 9003 is the request code that startCamera uses for OcrCaptureActivity. On success,
        // non-empty text under the "String" extra is searched at once. Success without data shows
        // the failure toast, and any other result code shows the error toast with the status
        // code's name.
        if (requestCode == 9003) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String text = data.getStringExtra("String");
                    if (!TextUtils.isEmpty(text)) {
                        editInputSearch.setText(text);
                        editInputSearch.clearFocus();
                        ActionSearch();
                    }

                } else {
                    showToast(getString(R.string.ocr_failure));
                }
            } else {
                showToast(String.format(getString(R.string.ocr_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {

            // Only requests other than the OCR capture reach the superclass and the switch.
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case Def.REQUEST_BOOKMARK: {
                    // The bookmark screen returns the chosen word, which is shown with its stored
                    // results without a new search.
                    if (resultCode == Def.RESULT_BOOKMARK && data != null) {
                        TranslateModel word = data.getParcelableExtra(Contants.NameExtra.WORDOBJECT);
                        if (word != null) {
                            showReceider(word);
                        }
                    }
                    break;
                }
                case 10: {
                    if (resultCode != 11)
                        finish();
                    break;
                }
                case SPEECH_RECOGNITION_CODE: {
                    if (resultCode == RESULT_OK && null != data) {
                        ArrayList<String> text = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Uses the first recognition result, the one the recognizer lists first,
                        // as the search text.
                        String wordSearchByVoice = text.get(0);
                        if (!TextUtils.isEmpty(wordSearchByVoice)) {
                            editInputSearch.setText(wordSearchByVoice);
                            editInputSearch.clearFocus();
                            ActionSearch();
                        }
                    }
                    break;
                }

                case 1234: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //Check if the permission is granted or not.
                        if (!Settings.canDrawOverlays(this)) { //Permission is not available
                        }
                    }
                    break;
                }
                // 1220 returns from the overlay-permission screen; the service starts only if it
                // was granted there.
                case 1220:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
                        startService(new Intent(MainActivity.this, SearchService.class));
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Reads the flag positions again on every focus change, because layout has finished by then
     * and getLocationOnScreen returns real coordinates.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        getLocationLogoFlag();
    }

    /**
     * getLocationOnScreen fills a two-element array with x and y. New Point objects are made each
     * time, so the click handlers always anchor the popup at the latest position.
     */
    private void getLocationLogoFlag() {
        int location[] = new int[2];
        int location2[] = new int[2];

        imgLogoInput.getLocationOnScreen(location);
        imgLogoOutPut.getLocationOnScreen(location2);

        pointLogoInput = new Point();
        pointLogoInput.x = location[0];
        pointLogoInput.y = location[1];

        pointLogoOutput = new Point();
        pointLogoOutput.x = location2[0];
        pointLogoOutput.y = location2[1];
    }

    /**
     * Each entry of language_codes is split on commas: part 0 becomes the display name and part 1
     * the language id. The flag comes from flag_list at the same index, so the two arrays must
     * stay in the same order.
     */
    private void initDataLanguage() {
        languageModels = new ArrayList<>();
        String[] itemLanguages = getResources().getStringArray(R.array.language_codes);
        TypedArray itemLogoFlags = getResources().obtainTypedArray(R.array.flag_list);
        for (int i = 0; i < itemLanguages.length; i++) {
            String[] item = itemLanguages[i].split(",");
            languageModels.add(new LanguageModel(itemLogoFlags.getResourceId(i, 0), item[0], item[1]));
            // Matches are case-insensitive. If neither code matches any entry, the input and
            // output fields keep their earlier values.
            if (item[1].equalsIgnoreCase(Util.getLanguageCodeFrom(MainActivity.this))) {
                resourceInput = itemLogoFlags.getResourceId(i, 0);
                nameFlagInput = item[0];
            }
            if (item[1].equalsIgnoreCase(Util.getLanguageCodeTo(MainActivity.this))) {
                resourceOutput = itemLogoFlags.getResourceId(i, 0);
                nameFlagOutput = item[0];
            }
        }
        // TypedArray must be recycled after use. Every flag id has already been copied into the
        // models at this point.
        itemLogoFlags.recycle();
    }

    private void getLanguageByHistory(String language) {
        assert languageModels != null;
        for (LanguageModel model : languageModels) {
            if (model.getLanguageId().equalsIgnoreCase(Util.getLanguageTypeFrom(language))) {
                resourceInput = model.getLogoFlag();
                nameFlagInput = model.getLanguageName();
            }
            if (model.getLanguageId().equalsIgnoreCase(Util.getLanguageTypeTo(language))) {
                resourceOutput = model.getLogoFlag();
                nameFlagOutput = model.getLanguageName();
            }
        }
    }

    @Override
    protected void onStart() {
        // Starts loading the promoted-app list before super.onStart, so the list may be ready by
        // the time finish looks for an entry.
        getAppList();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops any playback in progress on each speak button when the screen is no longer
        // visible. The null checks cover a stop that comes before binding.
        super.onStop();
        if (speakInput != null) {
            speakInput.onStop();
        }
        if (speakGoogleYandex != null) {
            speakGoogleYandex.onStop();
        }
        if (speakGoogle != null) {
            speakGoogle.onStop();
        }
        if (speakOffline != null) {
            speakOffline.onStop();
        }
        if (speakInputUk != null) {
            speakInputUk.onStop();
        }
        if (speakInputUs != null) {
            speakInputUs.onStop();
        }
    }

    /**
     * Every exit path, including the quick-search switch, runs this. It marks the app as not
     * running, restarts the 24h reminder service and schedules the daily alarm before any screen
     * is chosen.
     */
    @Override
    public void finish() {
        SharedPreferencesControl.setIsRunningApp(this, false);
        setServiceReminder24h();
        setNotificationScheduler(this);
        // With no connection, the activity closes without opening a rating, promotion or ad
        // screen.
        if (!Util.isConnectionAvailable(this)) {
            super.finish();
        } else {
            AppEntry appEntry = getAppEntryAdmod();
            // Only one follow-up is chosen. With more than 2 ads counted and no rating, for
            // example a count of 3, the rating screen opens. Otherwise the first eligible promoted
            // app opens. If there is none, the rating screen opens when not yet rated, and after
            // rating an ad appears when UtilRandom.random(0, 9) returns more than 4.
            if (ReferenceControl.getNumAdsApp(this) > 2 && !ReferenceControl.isRatedApp(this)) {
                Intent intent = new Intent(this, RatingAwabeAppActivity.class);
                startActivity(intent);
            } else {
                if (appEntry != null) {
                    Intent intent = new Intent(this, AdmodAwabeAppActivity.class);
                    intent.putExtra("EXTRA_APP_ENTRY", appEntry);
                    startActivity(intent);
                } else {
                    if (!ReferenceControl.isRatedApp(this)) {
                        Intent intent = new Intent(this, RatingAwabeAppActivity.class);
                        startActivity(intent);
                    } else {

                        if (UtilRandom.random(0, 9) > 4) {
                            showAdModFullScreen();
                        }
                    }
                }
            }
            // The activity closes after any of these screens is started, so the chosen screen
            // replaces it.
            super.finish();
        }
    }

    /**
     * Fetches the promoted-app list only while the static list is null or empty, so a process
     * fetches it at most until one fetch stores it. The request runs on the thread-pool executor.
     */
    private void getAppList() {
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() <= 0) {
            WebserviceMess reqMessage = new WebserviceMess();
            reqMessage.setMessId(0);
            // Handler(Callback) binds to the looper of the thread that creates it. Created here
            // during onStart, it delivers the result on the main thread, where it replaces
            // DefAwabeApp.appList.
            Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    WebserviceMess ws = (WebserviceMess) message.obj;
                    DefAwabeApp.appList = (ArrayList<AppEntry>) ws.getData();
                    return false;
                }
            });
            AwabeAppController controller = new AwabeAppController(MainActivity.this, mHandler, reqMessage);
            controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the first app in the list that is not installed and whose stored counter for its
     * package is below 1. It returns null when the list is null or empty or when no entry
     * qualifies.
     */
    private AppEntry getAppEntryAdmod() {

        if (DefAwabeApp.appList != null && DefAwabeApp.appList.size() != 0) {
            for (AppEntry appEntry : DefAwabeApp.appList) {
                if (!Util.isAppInstall(this, appEntry.getStrpackage()) && ReferenceControl.getIntValue(this, appEntry.getStrpackage()) < 1) {
                    return appEntry;
                }
            }
        }

        return null;
    }

    /**
     * When the permission is missing and a rationale is due, the recognizer is launched without
     * asking. When no rationale is due, the permission is requested with SPEECH_RECOGNITION_CODE.
     */
    private void startSpeechToText() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                setSpeechToText();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        SPEECH_RECOGNITION_CODE);
            }
        } else {
            setSpeechToText();
        }
    }

    /**
     * The source language code is used both as the preferred and as the required recognition
     * language, with free-form input. A device without a recognizer throws
     * ActivityNotFoundException, which is ignored, so the tap then does nothing.
     */
    private void setSpeechToText() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Util.getLanguageCodeFrom(this));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Util.getLanguageCodeFrom(this));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.message_speak_now));
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException ignored) {

        }

    }

    /**
     * Updates the icons and the stored fields together. OnClickExchange and the picker read the
     * fields, so they must always describe what is displayed.
     */
    private void setFlag(int rIn, int rOut) {
        imgLogoInput.setImageResource(rIn);
        imgLogoOutPut.setImageResource(rOut);
        resourceInput = rIn;
        resourceOutput = rOut;
    }

    /**
     * The source language name becomes the input hint and the target name becomes the hint of the
     * offline result view.
     */
    private void setNameFlag(String tIn, String tOut) {
        editInputSearch.setHint(tIn);
        tvResultOffile.setHint(tOut);
        nameFlagInput = tIn;
        nameFlagOutput = tOut;
    }

    @OnClick(R.id.img_icon_input)
   void OnClickLogoInput() {
        // pointLogoInput is set only after the first window-focus change, so a tap before layout
        // shows the toast instead of the picker.
        if (pointLogoInput != null && SharedPreferencesControl.getLanguageEnIsUsing(MainActivity.this) != 1) {
            showPopup(MainActivity.this, pointLogoInput, Def.MODE_INPUT);
        } else {
            showToast(getString(R.string.string_show_only_language));
        }
    }

    @OnClick(R.id.img_icon_output)
   void OnClickLogoOutPut() {
        // The output picker is blocked when the preference equals 2, just as the input picker is
        // blocked at 1. OnClickExchange flips the value between 1 and 2, so the locked side
        // follows the swap.
        if (pointLogoOutput != null && SharedPreferencesControl.getLanguageEnIsUsing(MainActivity.this) != 2) {
            showPopup(MainActivity.this, pointLogoOutput, Def.MODE_OUTPUT);
        } else {
            showToast(getString(R.string.string_show_only_language));
        }
    }

    /**
     * Handwriting needs a connection. The language code is set again after each show, so a source
     * language changed since setup is used.
     */
    @OnClick(R.id.layout_btn_hand_write)
    void OnClickHandWrite() {
        if (UtilNetwork.isConnected(this)) {
            if (handWriteDialog != null) {
                handWriteDialog.show();
                handWriteDialog.setLanguageCode(Util.getLanguageCodeFrom(this));
            }
        } else {
            showToast(getResources().getString(R.string.network_not_connect));
        }
    }

    @OnClick(R.id.layout_btn_voice_input)
    void OnClickVoiceInput() {
        startSpeechToText();
    }

    /**
     * Swaps the language pair and feeds the previous result back in as the new input. The previous
     * output must be read before ActionSearch, because its hideCardView call clears every result
     * view.
     */
    @OnClick(R.id.layout_btn_exchange)
    void OnClickExchange() {
        YoYo.with(new RotateAnimator()).duration(Def.DUR).playOn(imgExchange);
        setFlag(resourceOutput, resourceInput);
        setNameFlag(nameFlagOutput, nameFlagInput);
        // The current codes are read before the two writes below store them swapped. Reversing the
        // order would save the same language on both sides.
        String languageInput = Util.getLanguageCodeFrom(MainActivity.this);
        String languageOutput = Util.getLanguageCodeTo(MainActivity.this);
        // khi thay ngon ngu can edit lại ngon ngu
        Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", languageOutput);
        Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", languageInput);
        // set the previous result as input when triggering exchange if result available
        String output;
        // The result in tvResultGoogleYandex is preferred as new input. tvResultGoogle is used
        // only when that one is empty.
        if (!TextUtils.isEmpty(tvResultGoogleYandex.getText())) {
            output = tvResultGoogleYandex.getText().toString();
        } else {
            output = tvResultGoogle.getText().toString();
        }

        editInputSearch.setText(output);
        final int wordLength = output.length();
        // The cursor moves to the end only for text shorter than 100 characters. For "hello", the
        // selection is 5.
        if (wordLength < 100) editInputSearch.setSelection(wordLength);
        ActionSearch();
        // Flips the one-language flag. Any value other than 1, including an unset one, becomes 1.
        if (SharedPreferencesControl.getLanguageEnIsUsing(MainActivity.this) == 1) {
            SharedPreferencesControl.setLanguageEnIsUsing(MainActivity.this, 2);
        } else {
            SharedPreferencesControl.setLanguageEnIsUsing(MainActivity.this, 1);
        }
    }

    @OnClick(R.id.btn_speak_input)
    void OnClickSpeakInut() {

        // Speaks the input text in the source language through the plain speak button.
        speakInput.playSpeak(editInputSearch.getText().toString(), Util.getLanguageCodeFrom(MainActivity.this));

    }

    @OnClick(R.id.btn_speak_input_uk)
    void OnClickSpeakInutUK() {
        // The UK and US buttons both play through speakInput, not through their own CustomButton
        // fields.
        speakInput.playSpeakUK(editInputSearch.getText().toString());

    }

    @OnClick(R.id.btn_speak_input_us)
    void OnClickSpeakInutUS() {
        speakInput.playSpeakUS(editInputSearch.getText().toString());
    }

    @OnClick(R.id.btn_speak_output_google)
    void OnClickSpeakOutputGoogle() {
        // speakOutText skips empty text, so tapping a speak button on an empty card does nothing.
        speakOutText(speakGoogleYandex, tvResultGoogleYandex.getText().toString(), Util.getLanguageCodeTo(MainActivity.this));
    }

    @OnClick(R.id.btn_speak_output_offline)
    void OnClickSpeakOutputOffilne() {
        speakOutText(speakOffline, tvResultOffile.getText().toString(), Util.getLanguageCodeTo(MainActivity.this));
    }

    @OnClick(R.id.btn_speak_output_yandex)
    void OnClickSpeakOutputYandex() {
        speakOutText(speakGoogle, tvResultGoogle.getText().toString(), Util.getLanguageCodeTo(MainActivity.this));
    }

    @OnClick(R.id.layout_btn_clear)
    void OnClickBtnClearInput() {
        // The input is cleared before hideCardView, so hideCardView sees empty text and hides the
        // progress bar instead of showing it.
        editInputSearch.setText("");
        hideCardView();
        showKeyBoard(editInputSearch);
        pbSearch.setVisibility(View.GONE);
    }

    @OnClick(R.id.layout_btn_start_input)
    void OnClickBtnStart() {
        // Toggles the favorite state of the word now shown and saves or removes it through the
        // presenter.
        setFavorite();
    }

    @OnClick(R.id.layout_link_translate)
    void OnClickBtnLinkTranslate() {
        // Opens the dictionary view for the typed text. ActionSearch shows this link only for
        // English source text with no spaces.
        Util.transEnglishWithDict(MainActivity.this, editInputSearch.getText().toString());
    }

    /**
     * show the hidden result after a full-screen ad once the free daily limit is exceeded
     */
    @OnClick(R.id.tv_result_google)
    void OnClickTextGoogle() {
        // A count above 15 means the last Yandex result was stored in translateModel but not
        // shown. With a count of 15 before a result, the count becomes 16 and that result is
        // hidden, and a tap here shows an ad and then the stored text.
        if (!isPurchased() && numTranslateYandexToday > 15) {
            showAdModFullScreen();
            tvResultGoogleYandex.setText(translateModel.getResultYandexTranslate());
        }
    }

    @OnClick(R.id.tv_result_naver)
    void OnClickTextNaver() {
        // Same reveal as OnClickTextGoogle for the Naver card. The stored HTML is rendered, using
        // compact mode on N and above.
        if (!isPurchased() && numTranslateNaverToday > 15) {
            showAdModFullScreen();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvResultNaver.setText(Html.fromHtml(translateModel.getResultNaverTranslate(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvResultNaver.setText(Html.fromHtml(translateModel.getResultNaverTranslate()));
            }
        }
    }

    @OnClick(R.id.card_view_update_pro)
    void OnClickUpdatePro() {
        showDialogUpgradeApp();
    }

    @OnClick(R.id.btn_layout_buy_time_search)
    void OnClickUpdateTimeSearch() {
        showDialogTimeSearch();
    }

    @OnClick(R.id.btn_layout_buy_time_search_naver)
    void OnClickUpdateTimeSearchNaver() {
        showDialogTimeSearchNaver();
    }

    @OnClick(R.id.img_camera)
    void OnClickCamera() {
        // Unpurchased users get the camera dialog, which still allows a limited number of free
        // captures.
        if (!isPurchased()) {
            showDialogCamera();
        } else {
            startCamera();
        }

    }

    @OnClick(R.id.layout_btn_voice_translate)
    void OnClickVoiceTranslate() {
        // Unpurchased users see the voice-upgrade dialog instead of the voice translation screen.
        if (!isPurchased()) {
            showDialogVoice();
        } else {
            startActivity(VoiceTranslateActivity.getIntent(this));
        }

    }

    private void startCamera() {
        // Records that the camera was opened, then starts OCR capture with autofocus on and flash
        // off. Its result comes back as request 9003 in onActivityResult.
        SharedPreferencesControl.setOpenCamera(MainActivity.this, true);
        Intent intent = new Intent(this, OcrCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);

        startActivityForResult(intent, 9003);
    }

    private void setFavorite() {
        // Removal needs a non-empty id, which ActionSearch sets from the input and the language
        // type, so a word never searched cannot be removed. Adding passes the whole model with the
        // results gathered so far.
        if (isFavorite) {
            imgStart.setImageResource(R.drawable.ic_star_off);
            if (translatePresenter != null && translateModel != null && !TextUtils.isEmpty(translateModel.getId())) {
                translatePresenter.removeWordFavorite(translateModel.getId());
            }
            isFavorite = false;

        } else {
            imgStart.setImageResource(R.drawable.ic_star_on);
            if (translatePresenter != null) {
                translatePresenter.addWordFavorite(translateModel);
            }
            isFavorite = true;
        }
        // The model's flag is updated after the presenter call, so the add call receives the model
        // before this flag is set.
        translateModel.setFavorite(isFavorite);
    }

    private void speakOutText(CustomButton btn, String text, String languageCode) {
        // Empty text is skipped, so no speech request is made for an empty card.
        if (!TextUtils.isEmpty(text)) {
            btn.playSpeak(text, languageCode);
        }
    }

    /**
     * Delivers a stored history entry, which replaces the screen's results through
     * showMeanHistory.
     */
    @Override
    public void showMeanWordByHistoryFinish(TranslateModel model) {
        showMeanHistory(model);

    }

    /**
     * The parameter hides the field of the same name, so every read here uses the stored model.
     * Each non-empty result fills its card and slides it in, and each empty one clears the card
     * and slides it out. Stored results are shown without checking the daily counters.
     */
    private void showMeanHistory(TranslateModel translateModel) {
        if (translateModel != null) {

            if (!TextUtils.isEmpty(translateModel.getResultYandexTranslate())) {
                tvResultGoogleYandex.setText(translateModel.getResultYandexTranslate());
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogleYandex);
            } else {
                tvResultGoogleYandex.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGoogleYandex);
            }

            if (!TextUtils.isEmpty(translateModel.getResultGoogleTranslate())) {
                tvResultGoogle.setText(translateModel.getResultGoogleTranslate());
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogle);
            } else {
                tvResultGoogle.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGoogle);
            }
            if (!TextUtils.isEmpty(translateModel.getResultGlosbeTranslate())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvResultGlosbe.setText(Html.fromHtml(translateModel.getResultGlosbeTranslate(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvResultGlosbe.setText(Html.fromHtml(translateModel.getResultGlosbeTranslate()));
                }
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGlosbe);
            } else {
                tvResultGlosbe.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGlosbe);
            }
            // The user-translation card slides in whether or not a saved text exists, so the user
            // can always type one.
            if (!TextUtils.isEmpty(translateModel.getResultYourTranslate())) {
                editInputYourTranslate.setText(translateModel.getResultYourTranslate());
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardYourTranslate);
            } else {
                editInputYourTranslate.setText("");
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardYourTranslate);
            }

            if (!TextUtils.isEmpty(translateModel.getResultNaverTranslate())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvResultNaver.setText(Html.fromHtml(translateModel.getResultNaverTranslate(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvResultNaver.setText(Html.fromHtml(translateModel.getResultNaverTranslate()));
                }
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardNaver);
            } else {
                tvResultNaver.setText("");
                YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardNaver);
            }
            // The favorite state is applied to the previous model first. The next line then makes
            // the stored model current, and that model already carries its own flag.
            showExistsWordInFavorite(translateModel.isFavorite());
            this.translateModel = translateModel;
        }
        pbSearch.setVisibility(View.GONE);
    }

    /**
     * An empty answer leaves the card untouched. Any exception while filling the card is
     * swallowed, and the progress bar is hidden in every case.
     */
    @Override
    public void showMeanWordByGoogleFinish(String model) {
        if (!TextUtils.isEmpty(model)) {
            try {
                // Records the text as it is now in the input box, then saves the model to history.
                // Each service's answer therefore rewrites the same history entry with one more
                // field.
                String wordInput = editInputSearch.getText().toString();
                translateModel.setTextTranslate(wordInput);
                translateModel.setResultGoogleTranslate(model);
                tvResultGoogle.setText(model);
                if (translatePresenter != null) {
                    translatePresenter.addWordHistory(translateModel);
                }
                YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogle);
            } catch (Exception e) {
            }
        }
        pbSearch.setVisibility(View.GONE);
    }

    /**
     * An empty answer changes nothing except hiding the progress bar. Otherwise the result is
     * stored and saved to history even when the daily limit keeps it off screen.
     */
    @Override
    public void showMeanWordByYandexFinish(String model) {
        if (!TextUtils.isEmpty(model)) {
            // Removes every [" and "] pair from the text, so ["hello"] becomes hello. The replace
            // calls are not tied to the ends of the string.
            String result = model.replace("[\"", "").replace("\"]", "");
            translateModel.setTextTranslate(editInputSearch.getText().toString());
            translateModel.setResultYandexTranslate(result);

            // For unpurchased users the counter is incremented and saved as a string before the
            // limit check. The first 15 results of a day are therefore shown, and from the 16th on
            // only the show-translation hint appears.
            if (!isPurchased()) {
                numTranslateYandexToday++;
                tvMaxNumTranslateGoogle_Yandex.setText(numTranslateYandexToday + "/15/day");
                Util.saveToPrefs(this, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", numTranslateYandexToday + "");
                if (numTranslateYandexToday > 15) {
                    tvResultGoogleYandex.setHint(R.string.btn_show_translate);
                } else {
                    tvResultGoogleYandex.setText(result);
                }

                btnBuyTimeSearch.setVisibility(View.VISIBLE);

            } else {
                btnBuyTimeSearch.setVisibility(View.GONE);
                tvMaxNumTranslateGoogle_Yandex.setText("");
                tvResultGoogleYandex.setText(result);
            }
            if (translatePresenter != null) {
                translatePresenter.addWordHistory(translateModel);
            }
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGoogleYandex);
        }
        pbSearch.setVisibility(View.GONE);
    }

    @Override
    public void showMeanWordByGlosbeFinish(String model) {
        // Glosbe answers arrive as HTML and are rendered, using compact mode on N and above, after
        // the raw string is stored in the model.
        if (!TextUtils.isEmpty(model)) {
            String wordInput = editInputSearch.getText().toString();
            translateModel.setTextTranslate(wordInput);
            translateModel.setResultGlosbeTranslate(model);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvResultGlosbe.setText(Html.fromHtml(model, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvResultGlosbe.setText(Html.fromHtml(model));
            }

            if (translatePresenter != null) {
                translatePresenter.addWordHistory(translateModel);
            }
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardGlosbe);
        }
        pbSearch.setVisibility(View.GONE);
    }

    @Override
    public void showMeanWordByNaverFinish(String model) {
        // Follows the Yandex flow: store, count for unpurchased users, hide past 15 behind the
        // hint, save to history. The Naver answer is rendered as HTML and no bracket stripping is
        // applied.
        if (!TextUtils.isEmpty(model)) {

            translateModel.setTextTranslate(editInputSearch.getText().toString());
            translateModel.setResultNaverTranslate(model);
            if (!isPurchased()) {
                numTranslateNaverToday++;
                tvMaxNumTranslateNaver.setText(numTranslateNaverToday + "/15/day");
                Util.saveToPrefs(this, "KEY_MAX_TRANSLATE_NAVER_A_DAY", numTranslateNaverToday + "");

                // With a count of 16 or more the result stays only in translateModel.
                // OnClickTextNaver reveals it after an ad.
                if (numTranslateNaverToday > 15) {
                    tvResultNaver.setHint(R.string.btn_show_translate);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvResultNaver.setText(Html.fromHtml(model, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tvResultNaver.setText(Html.fromHtml(model));
                    }
                }
                btnBuyTimeSearchNaver.setVisibility(View.VISIBLE);

            } else {
                btnBuyTimeSearch.setVisibility(View.GONE);
                tvMaxNumTranslateNaver.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvResultNaver.setText(Html.fromHtml(model, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvResultNaver.setText(Html.fromHtml(model));
                }
            }
            if (translatePresenter != null) {
                translatePresenter.addWordHistory(translateModel);
            }
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardNaver);

        }
        pbSearch.setVisibility(View.GONE);
    }

    @Override
    public void showMeanWordByDbFinish(TranslateModel model) {

    }

    /**
     * Only a lost connection is reported. Other error codes leave the views unchanged; like each
     * service's answer, an error ends the progress bar.
     */
    @Override
    public void showError(String errorCode) {
        if (!UtilNetwork.isConnected(this)) {
            tvResultOffile.setText(getResources().getString(R.string.network_not_connect));
            YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardYourTranslate);
        }
        pbSearch.setVisibility(View.GONE);
    }

    @Override
    public void showExistsWordInFavorite(boolean isExists) {
        // Called from showMeanHistory as well as by the presenter. It keeps the field, the star
        // icon and the current model's flag in step.
        isFavorite = isExists;
        if (isFavorite) {
            imgStart.setImageResource(R.drawable.ic_star_on);
        } else {
            imgStart.setImageResource(R.drawable.ic_star_off);
        }
        translateModel.setFavorite(isFavorite);
    }

    /**
     * Resets the screen for a new search: every result view is cleared and all five cards slide
     * out.
     */
    private void hideCardView() {

        tvResultGoogleYandex.setText("");
        tvResultGoogle.setText("");
        tvResultOffile.setText("");
        tvResultGlosbe.setText("");
        tvResultNaver.setText("");
        editInputYourTranslate.setText("");
        // A fresh model keeps a previous word's results from being saved under the next word.
        // ActionSearch sets the new id and language type right after this call.
        translateModel = new TranslateModel();
        YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGoogleYandex);
        YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGlosbe);
        YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardGoogle);
        YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardYourTranslate);
        YoYo.with(Techniques.SlideOutDown).duration(Def.DUR).playOn(cardNaver);
        hideKeyBoard();
        // With text in the input the progress bar shows and the user-translation card slides back
        // in. With empty input the progress bar is hidden.
        if (!TextUtils.isEmpty(editInputSearch.getText().toString())) {
            pbSearch.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(Def.DUR).playOn(cardYourTranslate);
        } else {
            pbSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the handwriting dialog once. Touching outside does not close it, so button code 2 is
     * the close path, and unknown codes are ignored.
     */
    private void initDialogHandWrite() {
        handWriteDialog = new HandWriteDialog(this);
        handWriteDialog.setCanceledOnTouchOutside(false);
        handWriteDialog.setLanguageCode(Util.getLanguageCodeFrom(this));
        handWriteDialog.setCallback(new HandWriteDialog.Callback() {
            @Override
            public void onButtonClicked(int buttonCode) {
                // Codes 1 and 3 edit the input and search again at once. Each delete or space
                // therefore starts a new search.
                switch (buttonCode) {
                    case 1: // delete last character
                        if (editInputSearch != null) {
                            String textCurrent = editInputSearch.getText().toString();
                            // The input minus its last character is written back. The cursor goes
                            // to the end only for text shorter than 100 characters.
                            textCurrent = Util.removeLast(textCurrent);
                            editInputSearch.setText(textCurrent);

                            final int wordLength = textCurrent.length();
                            if (wordLength < 100) editInputSearch.setSelection(wordLength);

                            ActionSearch();
                        }
                        break;

                    case 2: // close dialog
                        handWriteDialog.dismiss();
                        break;

                    case 3: // space
                        if (editInputSearch != null) {
                            editInputSearch.setText(editInputSearch.getText().toString() + " ");
                            ActionSearch();
                            if (editInputSearch.getText().length() < 100)
                                editInputSearch.setSelection(editInputSearch.getText().length());
                        }
                        break;
                }
            }

            // Each recognized candidate the user picks is appended to the input, and a new search
            // starts right away.
            @Override
            public void onClickResults(String result) {
                if (editInputSearch != null) {
                    editInputSearch.setText(editInputSearch.getText().toString() + result);
                    ActionSearch();
                    if (editInputSearch.getText().length() < 100)
                        editInputSearch.setSelection(editInputSearch.getText().length());
                }
            }
        });
    }

    /**
     * Shows the language list as a focusable full-screen popup. mode selects which side a pick
     * changes, and the other side keeps its current flag and name.
     */
    private void showPopup(final Activity context, Point p, final int mode) {
        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // Inflate the popup_flag_layout.xml
        LinearLayout viewGroup = context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_flag_layout, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        // The popup's size is MATCH_PARENT in both directions, so it fills the screen whatever the
        // anchor point.
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Some offset to align the popup a bit to the right, and a bit down, relative to button's position.
        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        RecyclerView recyclerView = layout
                .findViewById(R.id.rv_flag);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Builds the list if onResume has not run yet, so the adapter never receives null.
        if (languageModels == null) {
            initDataLanguage();
        }
        // A pick saves the new code to KEY_WORD_FROM or KEY_WORD_TO and updates the display, but
        // does not search again. The popup closes after any pick.
        FlagAdapter adapter = new FlagAdapter(context, languageModels) {
            @Override
            protected void onClickItem(LanguageModel languageModel) {
                showToast(languageModel.getLanguageName());
                if (mode == Def.MODE_INPUT) {
                    setFlag(languageModel.getLogoFlag(), resourceOutput);
                    setNameFlag(languageModel.getLanguageName(), nameFlagOutput);
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", languageModel.getLanguageId());
                    // With text present, the speak controls switch at once between the English
                    // UK/US pair and the single button, so they match the new source language.
                    if (editInputSearch != null && !TextUtils.isEmpty(editInputSearch.getText())) {
                        if (languageModel.getLanguageId().equalsIgnoreCase("en")) {
                            layoutSpeakEn.setVisibility(View.VISIBLE);
                            speakInput.setVisibility(View.GONE);
                        } else {
                            layoutSpeakEn.setVisibility(View.GONE);
                            speakInput.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (mode == Def.MODE_OUTPUT) {
                    setFlag(resourceInput, languageModel.getLogoFlag());
                    setNameFlag(nameFlagInput, languageModel.getLanguageName());
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", languageModel.getLanguageId());

                }
                popup.dismiss();
            }
        };
        layout.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        // The popup is placed 30 pixels right of and 30 pixels below the stored flag position. For
        // a flag at (40, 200), it opens at (70, 230).
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
    }

    /**
     * Starts a search for the current input. Nothing happens without a presenter. Results arrive
     * later through the show* callbacks, and the database check drives showExistsWordInFavorite.
     */
    private void ActionSearch() {
        if (translatePresenter != null) {
            // Must come first: it swaps in an empty model, and the id and language type are then
            // set on that new model.
            hideCardView();
            String from = Util.getLanguageCodeFrom(this);
            String to = Util.getLanguageCodeTo(this);
            String wordInput = editInputSearch.getText().toString();
            String languageType = Util.getLanguageType(from, to);
            // The id combines the input text and the language type. The favorite check and
            // setFavorite's removal both use it.
            String wordId = Util.getPrimaryKey(wordInput, languageType);
            translateModel.setId(wordId);
            translateModel.setLanguageType(languageType);
            layoutBtnStart.setVisibility(View.VISIBLE);

            if (from.equalsIgnoreCase("en")) {
                layoutSpeakEn.setVisibility(View.VISIBLE);
                speakInput.setVisibility(View.GONE);
                // split(" ") returns one part when there is no space, so the dictionary link shows
                // only for a single English word. "good day" gives 2 parts and hides it.
                if ((wordInput.split(" ").length) <= 1) {
                    btnLinkTranslate.setVisibility(View.VISIBLE);
                } else {
                    btnLinkTranslate.setVisibility(View.GONE);
                }
            } else {
                layoutSpeakEn.setVisibility(View.GONE);
                speakInput.setVisibility(View.VISIBLE);
            }
            if (translatePresenter != null) {
                // Both requests run for every search. The search fills the cards, and the
                // existence check sets the star.
                translatePresenter.actionSearch(this, wordInput, from, to);
                translatePresenter.checkExistsItemFromDb(wordId);
            }
        }
    }

    /**
     * Any exception is swallowed, including when no view has focus and getCurrentFocus returns
     * null, so the call then does nothing.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * A null view is ignored. SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
     */
    private void showKeyBoard(View view) {

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    // Service->reminder
    private void setServiceReminder24h() {
        // A running instance is stopped first, so each exit starts the reminder service fresh.
        if (Util.IsMyServiceRunning(this, Reminder24hService.class)) {
            stopService(new Intent(this, Reminder24hService.class));
        }
        startService(new Intent(this, Reminder24hService.class));
    }

    /**
     * Static so that any Context can reschedule the daily reminder. It first starts the reminder
     * service when reminders are enabled and it is not running.
     */
    public static void setNotificationScheduler(Context context) {
        setServiceReminder(context);
        Log.e("debug", "start AlarmManager");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoStartService.class);
        // Each call builds the same request code and intent, and FLAG_CANCEL_CURRENT cancels any
        // earlier PendingIntent before the new one is set.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 999999, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The array holds the hour first, then the minute. When it is empty the calendar keeps the
        // current time, so the first alarm is due at once.
        int[] startTime = SharedPreferencesControl.getStartTimeToArray(context);
        // show notification reminder
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (startTime.length > 0) {
            calendar.set(Calendar.HOUR_OF_DAY, startTime[0]);
            calendar.set(Calendar.MINUTE, startTime[1]);
            calendar.set(Calendar.SECOND, 30);
            // A time already past today, for example 08:00:30 when it is now 14:00, starts
            // tomorrow, so leaving the app does not fire it straight away.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Repeats every 24 * 60 * 60 * 1000 = 86,400,000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, alarmIntent); // one day in milliseconds
    }

    /**
     * Starts the reminder service only when reminders are enabled in preferences and the service
     * is not already running.
     */
    private static void setServiceReminder(Context context) {
        if (SharedPreferencesControl.getStateReminder(context) && !Util.IsMyServiceRunning(context, ReminderService.class)) {
            context.startService(new Intent(context, ReminderService.class));
        }
    }

    /**
     * Shows a stored word without searching again. The input text and stored results come first,
     * then both language sides are set from the model's language type.
     */
    private void showReceider(TranslateModel model) {
        editInputSearch.setText(model.getTextTranslate());
        showMeanHistory(model);
        if (languageModels == null) {
            initDataLanguage();
        }
        // Each matching side updates its icon, hint and saved preference code, so later searches
        // use the word's language pair.
        String languageFrom = Util.getLanguageTypeFrom(model.getLanguageType());
        for (LanguageModel l : languageModels) {
            if (l.getLanguageId().equalsIgnoreCase(languageFrom)) {
                resourceInput = l.getLogoFlag();
                nameFlagInput = l.getLanguageName();
                imgLogoInput.setImageResource(resourceInput);
                editInputSearch.setHint(nameFlagInput);
                Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", l.getLanguageId());
            }
            if (l.getLanguageId().equalsIgnoreCase(Util.getLanguageTypeTo(model.getLanguageType()))) {
                resourceOutput = l.getLogoFlag();
                nameFlagOutput = l.getLanguageName();
                imgLogoOutPut.setImageResource(resourceOutput);
                tvResultOffile.setHint(nameFlagOutput);
                Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", l.getLanguageId());
            }
        }
        // The speak controls follow the word's source language. The star is shown because the word
        // already has an id.
        if (languageFrom.equalsIgnoreCase("en")) {
            layoutSpeakEn.setVisibility(View.VISIBLE);
            speakInput.setVisibility(View.GONE);
        } else {
            layoutSpeakEn.setVisibility(View.GONE);
            speakInput.setVisibility(View.VISIBLE);
        }
        layoutBtnStart.setVisibility(View.VISIBLE);
    }

    /**
     * requestFeature must be called before setContentView, as Android rejects window features
     * requested after content is added. Each dialog method keeps this order.
     */
    private void showDialogUpgradeApp() {
        final Dialog dialog = new Dialog(this);
        // The window is made title-less and full-screen before the layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_app);
        dialog.findViewById(R.id.btnCloseBuyApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_buy_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseApp();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers the upgrade or a limited number of free captures. A stored count above 15 hides the
     * free button.
     */
    private void showDialogCamera() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_camera);
        dialog.findViewById(R.id.btnCloseBuyCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_buy_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startAppAwabeTranslate(MainActivity.this);
                dialog.dismiss();
            }
        });
        Button usingFree = (Button) dialog.findViewById(R.id.btn_using_free);
        final int limitSearch = SharedPreferencesControl.getNumberCamera(this);
        // Up to a count of 15 the free button shows how many remain. A count of 4 adds "(11)", and
        // a count of 15 adds "(0)".
        if (limitSearch > 15) {
            usingFree.setVisibility(View.GONE);
        } else {
            usingFree.setText(usingFree.getText() + " (" + (15 - limitSearch) + ")");
            usingFree.setVisibility(View.VISIBLE);
        }
        usingFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is captured when the dialog is built, so a tap stores that value plus
                // 1 before capture starts. A count of 4 becomes 5.
                SharedPreferencesControl.setNumberCamera(MainActivity.this, (limitSearch + 1));
                startCamera();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The buy button hands off to Util.startAppAwabeTranslate and the dialog closes. No voice
     * screen opens from here.
     */
    private void showDialogVoice() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_voice_pro);
        dialog.findViewById(R.id.btnCloseBuyVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_buy_voice_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startAppAwabeTranslate(MainActivity.this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Uses the Google-named buy layout. Its buy button goes through the same
     * Util.startAppAwabeTranslate call as the other upgrade dialogs.
     */
    private void showDialogTimeSearch() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_times_search_google);
        dialog.findViewById(R.id.btnCloseBuyTimeSeach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_buy_times_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startAppAwabeTranslate(MainActivity.this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same flow as showDialogTimeSearch with the Naver layout. Both layouts use the same close and
     * buy button ids.
     */
    private void showDialogTimeSearchNaver() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_times_search_naver);
        dialog.findViewById(R.id.btnCloseBuyTimeSeach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_buy_times_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startAppAwabeTranslate(MainActivity.this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * On M and above, drawing over other apps needs the overlay permission. Without it the
     * settings screen opens and the service starts when request 1220 returns with it granted.
     * Returns whether the service was started now.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1220);
                return false;
            } else {
                // Overlay permission is already granted here, so the service starts at once and
                // the caller may finish.
                startService(new Intent(MainActivity.this, SearchService.class));
            }
        } else {
            startService(new Intent(MainActivity.this, SearchService.class));
        }
        return true;
    }

    /**
     * Saves the copy state as on, then restarts CopySearch through the application context.
     * Stopping a running instance first means each launch starts it fresh.
     */
    private void startServiceCopy() {

        SharedPreferencesControl.setStateCopy(getApplication(), true);
        if (Util.IsMyServiceRunning(this, CopySearch.class)) {
            getApplication().stopService(new Intent(MainActivity.this, CopySearch.class));
        }
        getApplication().startService(new Intent(MainActivity.this, CopySearch.class));
    }

    /**
     * Asks once, only when the reminder count is exactly 60, reminders are on and the prompt has
     * not been shown. Either button marks it shown. The right button also lowers the count to 15.
     */
    private void showConfirmReminder() {
        if (SharedPreferencesControl.getNumberReminder(this) == 60 && !SharedPreferencesControl.getShowConfirmReminder(this) && SharedPreferencesControl.getStateReminder(this)) {
            ConfirmDialog.MessageBuilder builder = new ConfirmDialog.MessageBuilder(this);
            builder.setTitleText(getString(R.string.title_reduce_remember));
            builder.setMessage(getString(R.string.confirm_reduce_remember));
            builder.setRightButton(R.string.string_here, new ConfirmDialog.ClickListener() {
                @Override
                public void onClick() {
                    SharedPreferencesControl.setShowConfirmReminder(MainActivity.this, true);
                    SharedPreferencesControl.setNumberReminder(MainActivity.this, 15);
                }
            });
            builder.setLeftButton(R.string.string_no, new ConfirmDialog.ClickListener() {
                @Override
                public void onClick() {
                    SharedPreferencesControl.setShowConfirmReminder(MainActivity.this, true);
                }
            });
            builder.build().show();
        }
    }
}
