/*
 * Implements the data layer by wrapping Realm storage, reached through RealmWordHelper, and an
 * HTTP call to Google's translate endpoint in cold RxJava Observables. Most methods build an
 * ObservableOnSubscribe whose body runs only when subscribed, makes one helper or network call,
 * then emits a single value and completes. On failure they emit an Exception whose message is a
 * Contants.ErrorCode value. Every emission is guarded by isDisposed, so a disposed subscriber
 * receives nothing. Realm records are copied into TranslateModel objects before emission, and the
 * Google result is a plain string joined from the response's translated segments.
 */
package com.obderix.chinesetranslate.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.obderix.chinesetranslate.common.Contants;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.entities.RealmFavoriteModel;
import com.obderix.chinesetranslate.entities.RealmHistoryModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.realm.RealmWordHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppModel implements IAppModel {

    /**
     * Used for the connectivity check before the network lookup and passed to RealmWordHelper.
     */
    private Context context;
    /**
     * Created once per AppModel and shared by every Observable it returns, so all subscriptions go
     * through the same helper.
     */
    private RealmWordHelper realmWordHelper;

    public AppModel(Context context) {
        this.context = context;
        realmWordHelper = new RealmWordHelper(context);
    }

    /**
     * Looks up a cached translation by a primary key that Util derives from the text and the
     * language pair. It emits the record as a TranslateModel, or fails with the NULL code when no
     * record exists or the lookup throws.
     */
    @Override
    public Observable<TranslateModel> getWordByHistory(String textSearch, String languageFrom, String languageTo) {

        // The lambda runs again on each subscription; nothing is read when the Observable is
        // created.
        ObservableOnSubscribe<TranslateModel> data = emitter -> {
            try {
                RealmHistoryModel realmHistoryModel = realmWordHelper.searchHistories(Util.getPrimaryKey(textSearch, Util.getLanguageType(languageFrom, languageTo)));
                if (realmHistoryModel != null) {
                    TranslateModel translateModel = new TranslateModel(realmHistoryModel);
                    if (!emitter.isDisposed()) {
                        emitter.onNext(translateModel);
                        emitter.onComplete();
                    }

                } else if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };

        return Observable.create(data);
    }

    /**
     * Fetches a translation string online. It fails with NETWORK when offline and with API when
     * SearchByGoogle returns null or empty, which includes the case where SearchByGoogle caught an
     * IOException. Anything else thrown becomes NULL.
     */
    @Override
    public Observable<String> getWordByGoogleApi(String textSearch, String languageFrom, String languageTo) {
        ObservableOnSubscribe<String> data = emitter -> {
            try {
                // SearchByGoogle blocks on network I/O, so callers must subscribe on a background
                // scheduler. On Android's main thread the request throws
                // NetworkOnMainThreadException, which the catch below reports as NULL.
                if (UtilNetwork.isConnected(context)) {
                    String wordResults = SearchByGoogle(textSearch, languageFrom, languageTo);
                    if (!TextUtils.isEmpty(wordResults)) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(wordResults);
                            emitter.onComplete();
                        }
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.API)));
                        emitter.onComplete();
                    }
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NETWORK)));
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    @Override
    public Observable<TranslateModel> getWordByDatabase(String textSearch, int languageType) {
        return null;
    }

    /**
     * Writes the model to history and emits true. A failed write becomes the NULL error instead of
     * false, so false is never emitted here.
     */
    @Override
    public Observable<Boolean> saveWordToHistoric(TranslateModel translateModel) {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.saveWordHistory(translateModel);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Same contract as saveWordToHistoric, but it writes to favorites.
     */
    @Override
    public Observable<Boolean> saveWordToFavorite(TranslateModel translateModel) {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.saveWordFavorite(translateModel);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Deletes the favorite with this id; true only means the helper returned without throwing.
     */
    @Override
    public Observable<Boolean> removeWordFromFavorite(String id) {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.deleteWordFavorite(id);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Unlike the other Boolean methods, the emitted value carries information: whether a favorite
     * exists for the key. Lookup failures still arrive as the NULL error, not as false.
     */
    @Override
    public Observable<Boolean> checkExistsFavorite(String primaryKey) {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                boolean isExists = realmWordHelper.checkExistsFavorite(primaryKey);
                if (!emitter.isDisposed()) {
                    emitter.onNext(isExists);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Clears all history; true only signals that the helper call returned.
     */
    @Override
    public Observable<Boolean> deleteAllHistory() {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.deleteAllHistory();
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };

        return Observable.create(data);
    }
    /**
     * Removes one history entry by id, with the same success and error contract as the other
     * deletes.
     */
    @Override
    public Observable<Boolean> deleteWordHistory(String id) {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.deleteWordHistory(id);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };

        return Observable.create(data);
    }

    /**
     * Clears all favorites; any exception from the helper becomes the NULL error.
     */
    @Override
    public Observable<Boolean> deleteAllFavorite() {
        ObservableOnSubscribe<Boolean> data = emitter -> {
            try {
                realmWordHelper.deleteAllFavorite();
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Converts each Realm history record to a TranslateModel, keeping the helper's order. A null
     * result from the helper yields an empty list rather than an error, so subscribers can read an
     * empty list as "no history".
     */
    @Override
    public Observable<List<TranslateModel>> getHistory() {
        ObservableOnSubscribe<List<TranslateModel>> data = emitter -> {
            try {
                List<RealmHistoryModel> words = realmWordHelper.getHistory();
                List<TranslateModel> tModels = new ArrayList<>();
                if (words != null && words.size() >= 0) {
                    for (RealmHistoryModel word : words) {
                        tModels.add(new TranslateModel(word));
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(tModels);
                        emitter.onComplete();
                    }
                } else if (!emitter.isDisposed()) {
                    emitter.onNext(tModels);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * Same conversion for favorites. Both a null and an empty helper result reach the else branch
     * and emit an empty list; for example, zero favorites gives [].
     */
    @Override
    public Observable<List<TranslateModel>> getFavorite() {
        ObservableOnSubscribe<List<TranslateModel>> data = emitter -> {
            try {
                List<RealmFavoriteModel> words = realmWordHelper.getFavorite();
                List<TranslateModel> tModels = new ArrayList<>();
                if (words != null && words.size() > 0) {
                    for (RealmFavoriteModel word : words) {
                        tModels.add(new TranslateModel(word));
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(tModels);
                        emitter.onComplete();
                    }
                } else if (!emitter.isDisposed()) {
                    emitter.onNext(tModels);
                    emitter.onComplete();
                }
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(String.format("%s", Contants.ErrorCode.NULL)));
                    emitter.onComplete();
                }
            }
        };
        return Observable.create(data);
    }

    /**
     * The language codes are inserted into the query unencoded.
     */
    private String SearchByGoogle(String text, String sl, String tl) throws IOException {
        // Returns null after an IOException or when the body has no first line (readLine returned
        // null), and returns "" when that line is empty. getWordByGoogleApi treats both null and
        // "" as the API error.
        String s = null;

        try {
            // Only the search text is URL-encoded as UTF-8; for example, "a b" becomes q=a+b.
            URL url = new URL("https://translate.googleapis.com/translate_a/single?client=gtx&sl="
                    + sl + "&tl=" + tl + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8"));
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1)"
                    + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            if (br == null) {
                return "";
            } else {
                try {
                    // Only the first line of the body is read, so the parsing below assumes the
                    // whole JSON array sits on that line.
                    s = br.readLine();
                } finally {
                    br.close();
                }
                // joins the translated segments found in the first array of the response
                if (s != null && !s.equals("")) {
                    System.out.println(s + "\n\n");
                    // Keeps the inner segment list, from the third character through the first "]"
                    // of the first "]]". For example,
                    // [[["A","a",null,null,1],["B","b",null,null,1]],null,"en"] becomes
                    // ["A","a",null,null,1],["B","b",null,null,1].
                    String result = s.substring(2, s.indexOf("]]") + 1);
                    StringBuilder sb = new StringBuilder();
                    // Splits on double quotes that are not preceded by a backslash, so escaped
                    // quotes inside a translation do not break a segment apart.
                    String[] splits = result.split("(?<!\\\\)\"");
                    // In the example the pieces are [, A, comma, a, ",null,null,1],[", B, comma,
                    // b, and so on. Indexes 1 and 5 hold the translations, giving "AB". The step
                    // of 4 relies on each segment starting with exactly two quoted strings.
                    for (int i = 1; i < splits.length; i += 4) {
                        sb.append(splits[i]);
                    }
                    System.out.println(sb.toString().replace("\\n", "\n").replaceAll("\\\\(.)", "$1"));
                    // Turns each literal backslash-n into a newline, then drops the backslash of
                    // every other escape pair; for example, \" becomes " and \\ becomes \.
                    s = sb.toString().replace("\\n", "\n").replaceAll("\\\\(.)", "$1");
                }
            }
        } catch (IOException e) {
            s= null;
        }
        return s;
    }
}
