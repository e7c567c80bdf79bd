/*
 * Presenter that looks up a translation for a query and passes each result to the view, and that
 * saves words to history and favorites and reports their favorite state. Local store calls go
 * through AppModel as Rx streams added to the composite disposable from BasePresenter. Online
 * lookups go out as separate HTTP requests tagged by service, so Google, Glosbe, Yandex and Naver
 * results and errors reach the view one by one, in whatever order they finish. actionSearch tries
 * history first and fans out to the services only when that lookup errors.
 */
package com.obderix.chinesetranslate.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.obderix.chinesetranslate.base.BasePresenter;
import com.obderix.chinesetranslate.common.Contants;
import com.obderix.chinesetranslate.common.KeyTranslate;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.UtilsParse;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.model.AppModel;
import com.obderix.chinesetranslate.mvp.view.TranslateView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslatePresenter extends BasePresenter {

    /**
     * Receives every result and error; the networking callbacks check it for null before each
     * call, the Rx subscribers do not.
     */
    private TranslateView translateView;
    private AppModel appModel;

    public TranslatePresenter(Context context, TranslateView translateView) {
        this.translateView = translateView;
        appModel = new AppModel(context);
    }

    /**
     * Saves only words whose id is non-empty; TextUtils.isEmpty skips both null and "". Success
     * and failure are both ignored, so a failed save is silent.
     */
    public void addWordHistory(TranslateModel word) {
        if (!TextUtils.isEmpty(word.getId())) {
            getCompositeDisposable().add(appModel.saveWordToHistoric(word)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                    }, error -> {
                    }));
        }
    }

    /**
     * A failed save tells the view the word is not a favorite, so its star follows the store.
     */
    public void addWordFavorite(TranslateModel word) {
        // Success sends nothing to the view; only the error path changes the favorite state shown.
        getCompositeDisposable().add(appModel.saveWordToFavorite(word)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {

                }, error -> {
                    translateView.showExistsWordInFavorite(false);
                }));
    }

    /**
     * Pushes the stored favorite flag to the view. Errors are swallowed, so on failure the view
     * keeps whatever state it showed before.
     */
    public void checkExistsItemFromDb(String wordId) {
        getCompositeDisposable().add(appModel.checkExistsFavorite(wordId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    translateView.showExistsWordInFavorite(aBoolean);
                }, throwable -> {

                }));
    }

    /**
     * A failed removal tells the view the word is still a favorite.
     */
    public void removeWordFavorite(String wordId) {
        // As with saving, success sends nothing to the view.
        getCompositeDisposable().add(appModel.removeWordFromFavorite(wordId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {

                }, error -> {
                    translateView.showExistsWordInFavorite(true);
                }));
    }

    /**
     * Queries every service without checking history first. Google goes through AppModel on the io
     * scheduler and reports errors as the GOOGLEAPI code. Glosbe and Yandex are always queried.
     */
    public void searchByApi(Context context, String queryText, String from, String to) {
        getCompositeDisposable().add(appModel.getWordByGoogleApi(queryText, from, to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(word -> translateView.showMeanWordByGoogleFinish(word),
                        (Throwable errorG) -> translateView.showError(String.format("%s", Contants.ErrorCode.GOOGLEAPI))
                ));

        searchGlosbeApi(queryText, from, to);

        searchYandexApi(context, queryText, from, to);

        // Naver is queried only for Vietnamese and Korean in either direction, ignoring case: "VI"
        // to "ko" matches, "vi" to "en" does not.
        if ((from.equalsIgnoreCase("vi") && to.equalsIgnoreCase("ko")) || (from.equalsIgnoreCase("ko") && to.equalsIgnoreCase("vi"))) {
            searchNaverApi(queryText);
        }
    }

    /**
     * Google-only lookup; no history check and no other service.
     */
    public void searchByGoogle(String queryText, String from, String to) {
        getCompositeDisposable().add(appModel.getWordByGoogleApi(queryText, from, to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(word -> translateView.showMeanWordByGoogleFinish(word),
                        (Throwable errorG) -> translateView.showError(String.format("%s", Contants.ErrorCode.GOOGLEAPI))
                ));
    }

    /**
     * A null query does nothing. The history lookup has no subscribeOn here, so the thread it runs
     * on is whatever AppModel's stream sets.
     */
    public void actionSearch(Context context, String queryText, String from, String to) {
        if (queryText != null) {
            getCompositeDisposable().add(appModel.getWordByHistory(queryText, from, to)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(word -> {
                        // A history hit cancels any Yandex and Glosbe requests still in flight
                        // from an earlier search, so their late answers cannot arrive after the
                        // stored meaning. Naver requests are not cancelled here.
                        AndroidNetworking.cancel("yandex");
                        AndroidNetworking.cancel("glosbe");
                        translateView.showMeanWordByHistoryFinish(word);
                    }, error -> {
                        // History lookup failed: query the online services instead
                        getCompositeDisposable().add(appModel.getWordByGoogleApi(queryText, from, to)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(word -> translateView.showMeanWordByGoogleFinish(word),
                                        (Throwable errorG) -> translateView.showError(errorG.getMessage())));

                        // Same fan-out as searchByApi, except that a Google error shows the
                        // throwable's message instead of the error code.
                        searchGlosbeApi(queryText, from, to);

                        searchYandexApi(context, queryText, from, to);

                        if ((from.equalsIgnoreCase("vi") && to.equalsIgnoreCase("ko")) || (from.equalsIgnoreCase("ko") && to.equalsIgnoreCase("vi"))) {
                            searchNaverApi(queryText);
                        }
                    }));
        }

    }

    private void searchYandexApi(Context context, String text, String from, String to) {
        // The key index is read once, before the request, and the listener uses this captured
        // value when it picks the next key.
        int indexKeyCurrent = SharedPreferencesControl.getIndexKeyTranslate(context);

        // Drops any earlier Yandex request so only the latest query reports back.
        AndroidNetworking.cancel("yandex");
        // Each {name} in the template is replaced by the matching path parameter; lang joins the
        // pair with a dash, so "vi" and "en" give "vi-en".
        AndroidNetworking.get("https://translate.yandex.net/api/v1.5/tr.json/translate?key={key}&text={text}&lang={lang}&[format={format}]&[options={options}]&[callback=null]")
                .addPathParameter("key", KeyTranslate.getInstance().getKey(indexKeyCurrent))
                .addPathParameter("text", text)
                .addPathParameter("lang", (from + "-" + to))
                .addPathParameter("format", "html")
                .addPathParameter("options", "1")
                .setTag("yandex")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is ignored: the view gets neither a result nor an error.
                        if (response != null) {
                            try {
                                // A missing "code" or "text" field throws JSONException and ends
                                // in the catch below.
                                if (response.getInt("code") == 200) {
                                    if (translateView != null) {
                                        translateView.showMeanWordByYandexFinish(response.getString("text"));
                                    }
                                } else {
                                    // Switch to the next API key for the following request
                                    if (indexKeyCurrent >= 3) {
                                        SharedPreferencesControl.setIndexKeyTranslate(context, 0);
                                    } else {
                                        SharedPreferencesControl.setIndexKeyTranslate(context, (indexKeyCurrent + 1));
                                    }
                                }
                            } catch (JSONException e) {
                                if (translateView != null) {
                                    translateView.showError(String.format("%s", Contants.ErrorCode.API));
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Transport and HTTP failures arrive here and do not rotate the key; only
                        // a parsed non-200 code does.
                        if (translateView != null) {
                            translateView.showError(String.format("%s", Contants.ErrorCode.API));
                        }
                    }
                });
    }

    private void searchGlosbeApi(String text, String from, String to) {
        // Like Yandex, any pending Glosbe request is cancelled first.
        AndroidNetworking.cancel("glosbe");
        AndroidNetworking.get("https://glosbe.com/gapi/translate?from={from}&dest={dest}&format=json&phrase={query}&pretty=true")
                .addPathParameter("from", from)
                .addPathParameter("dest", to)
                .addPathParameter("query", text)
                .setTag("glosbe")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "tuc" is reported as an API error rather than as
                            // an empty meaning.
                            if (response.has("tuc")) {
                                String results = "";
                                JSONArray array = response.getJSONArray("tuc");
                                // An empty "tuc" array skips the loop and sends an empty string to
                                // the view, not an error.
                                if (array != null && array.length() > 0) {
                                    // For each entry, appends its parsed phrase title, then only
                                    // the first of its meanings. Two entries, each with a phrase
                                    // and three meanings, give title1, meaning1, title2, meaning2.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        if (jsonObject.has("phrase")) {
                                            results += UtilsParse.parseTitle(jsonObject.getJSONObject("phrase").getString("text"));
                                        }

                                        // The length check skips entries whose meanings array is
                                        // empty, which would otherwise throw on index 0.
                                        if (jsonObject.has("meanings") && jsonObject.getJSONArray("meanings").length() > 0) {
                                            results += UtilsParse.parseMean(jsonObject.getJSONArray("meanings").getJSONObject(0).getString("text"));
                                        }
                                    }
                                }
                                if (translateView != null) {
                                    translateView.showMeanWordByGlosbeFinish(results);
                                }
                            } else {
                                if (translateView != null) {
                                    translateView.showError(String.format("%s", Contants.ErrorCode.API));
                                }
                            }
                        } catch (JSONException e) {
                            if (translateView != null) {
                                translateView.showError(String.format("%s", Contants.ErrorCode.API));
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (translateView != null) {
                            translateView.showError(String.format("%s", Contants.ErrorCode.API));
                        }
                    }
                });

    }

    private void searchNaverApi(String text) {
        // No cancel is issued before this request, so an earlier Naver lookup can still deliver
        // after a newer one starts.
        AndroidNetworking.get("http://koreandict.naver.com/api/vn/search.nhn?range=all&query={query}&dictName=fordic&lh=true")
                .addPathParameter("query", text)
                .setTag("naver")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Follows a fixed path and keeps only the first item and its first
                            // meaning. A missing key or an empty array throws JSONException, which
                            // shows the generic API error.
                            String meanStr = response.getJSONObject("searchResult")
                                    .getJSONObject("searchEntryList")
                                    .getJSONArray("items")
                                    .getJSONObject(0)
                                    .getJSONArray("meanList")
                                    .getJSONObject(0).getString("value");
                            if (translateView != null) {
                                translateView.showMeanWordByNaverFinish(meanStr);
                            }
                        } catch (JSONException e) {
                            if (translateView != null) {
                                translateView.showError(String.format("%s", Contants.ErrorCode.API));
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures give the same API error code as parse failures, so the
                        // view cannot tell them apart.
                        if (translateView != null) {
                            translateView.showError(String.format("%s", Contants.ErrorCode.API));
                        }
                    }
                });

    }

}
