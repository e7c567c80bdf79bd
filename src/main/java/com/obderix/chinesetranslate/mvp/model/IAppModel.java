/*
 * Contract for the data layer. Each lookup, save, delete and listing returns an RxJava Observable,
 * so callers choose the thread and receive results or failures through subscription. Lookups take
 * the search text plus either source and target language strings or an int language type. Removals
 * take a String id, and the favorite check takes a primary key.
 */
package com.obderix.chinesetranslate.mvp.model;

import com.obderix.chinesetranslate.entities.TranslateModel;

import io.reactivex.Observable;

import java.util.List;

public interface IAppModel {
    Observable<TranslateModel> getWordByHistory(String textSearch, String languageFrom, String languageTo);

    Observable<String> getWordByGoogleApi(String textSearch, String languageFrom, String languageTo);

    Observable<TranslateModel> getWordByDatabase(String textSearch, int languageType);

    Observable<Boolean> saveWordToHistoric(TranslateModel translateModel);

    Observable<Boolean> saveWordToFavorite(TranslateModel translateModel);

    Observable<Boolean> removeWordFromFavorite(String id);

    Observable<Boolean> checkExistsFavorite(String primaryKey);

    Observable<Boolean> deleteWordHistory(String id);

    Observable<Boolean> deleteAllFavorite();

    Observable<Boolean> deleteAllHistory();

    Observable<List<TranslateModel>> getHistory();

    Observable<List<TranslateModel>> getFavorite();
}
