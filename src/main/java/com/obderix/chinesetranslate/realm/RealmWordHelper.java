/*
 * Stores translated words in a local Realm database as two parallel record sets, favorites and
 * history, keyed by the word id taken from a TranslateModel. Each public method opens its own
 * Realm instance from the same configuration, so all of them read and write one database file. The
 * write methods wrap their changes in a transaction and close their instance afterwards. Saving a
 * word upserts it: an existing record gets fresh translations, a new update time and a higher
 * search count, while a missing one is created with a count of 1. Reads return records sorted by
 * update time, newest first, and the id comparisons in the scans ignore case.
 */
package com.obderix.chinesetranslate.realm;

import android.content.Context;

import com.obderix.chinesetranslate.entities.RealmFavoriteModel;
import com.obderix.chinesetranslate.entities.RealmHistoryModel;
import com.obderix.chinesetranslate.entities.TranslateModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

public class RealmWordHelper {

    private Context context;
    /**
     * Name of the id field used in every equality query on both record types.
     */
    private static final String KEY_TRANSLATE = "id";

    /**
     * The context is kept only so configuringRealm can initialise Realm before each instance is
     * opened.
     */
    public RealmWordHelper(Context context){
        this.context = context;
    }

    public void saveWordFavorite(TranslateModel translateModel){
        Realm realm = Realm.getInstance(configuringRealm());
        Date currentDate = new Date();
        // The lookup runs before the transaction opens, and its result decides between updating
        // the managed record and inserting a new one.
        RealmFavoriteModel wordResult = realm.where(RealmFavoriteModel.class).equalTo(KEY_TRANSLATE, translateModel.getId()).findFirst();
        realm.beginTransaction();
        // On the update path the translations and update time are overwritten, but the word,
        // language type and creation time stay as first saved.
        if (wordResult != null){
            wordResult.setTimeUpdate(currentDate);
            wordResult.setGlosbeTranslate(translateModel.getResultGlosbeTranslate());
            wordResult.setGoogleTranslate(translateModel.getResultGoogleTranslate());
            wordResult.setYandexTranslate(translateModel.getResultYandexTranslate());
            wordResult.setYourTranslate(translateModel.getResultYourTranslate());
            wordResult.setNaverTranslate(translateModel.getResultNaverTranslate());
            wordResult.setOfflineTranslate(translateModel.getResultOfflineTranslate());
            // Counts saves of the same id: a word saved three times ends at 3, with its creation
            // time from the first save and its update time from the last.
            wordResult.setCountSearch(wordResult.getCountSearch() + 1);
            realm.copyToRealmOrUpdate(wordResult);
        } else {
            RealmFavoriteModel obderixWordModel = new RealmFavoriteModel();
            obderixWordModel.setId(translateModel.getId());
            obderixWordModel.setWord(translateModel.getTextTranslate());
            obderixWordModel.setGlosbeTranslate(translateModel.getResultGlosbeTranslate());
            obderixWordModel.setGoogleTranslate(translateModel.getResultGoogleTranslate());
            obderixWordModel.setYandexTranslate(translateModel.getResultYandexTranslate());
            obderixWordModel.setYourTranslate(translateModel.getResultYourTranslate());
            obderixWordModel.setNaverTranslate(translateModel.getResultNaverTranslate());
            obderixWordModel.setOfflineTranslate(translateModel.getResultOfflineTranslate());
            obderixWordModel.setTimeUpdate(currentDate);
            obderixWordModel.setTimeCreate(currentDate);
            obderixWordModel.setLanguageType(translateModel.getLanguageType());
            obderixWordModel.setCountSearch(1);
            // copyToRealm inserts a new object, and it is only reached when the lookup above found
            // no record with this id.
            realm.copyToRealm(obderixWordModel);
        }
        // Commit comes before close so the changes are written, and closing then releases this
        // method's instance.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Same upsert as saveWordFavorite but on the history records, so saving a word to history
     * never touches its favorite entry.
     */
    public void saveWordHistory(TranslateModel translateModel){
        Realm realm = Realm.getInstance(configuringRealm());
        Date currentDate = new Date();
        RealmHistoryModel wordResult = realm.where(RealmHistoryModel.class).equalTo(KEY_TRANSLATE, translateModel.getId()).findFirst();
        realm.beginTransaction();
        if (wordResult != null){
            wordResult.setTimeUpdate(currentDate);
            wordResult.setGlosbeTranslate(translateModel.getResultGlosbeTranslate());
            wordResult.setGoogleTranslate(translateModel.getResultGoogleTranslate());
            wordResult.setYandexTranslate(translateModel.getResultYandexTranslate());
            wordResult.setYourTranslate(translateModel.getResultYourTranslate());
            wordResult.setNaverTranslate(translateModel.getResultNaverTranslate());
            wordResult.setOfflineTranslate(translateModel.getResultOfflineTranslate());
            wordResult.setCountSearch(wordResult.getCountSearch() + 1);
            realm.copyToRealmOrUpdate(wordResult);
        } else {
            RealmHistoryModel obderixWordModel = new RealmHistoryModel();
            obderixWordModel.setId(translateModel.getId());
            obderixWordModel.setWord(translateModel.getTextTranslate());
            obderixWordModel.setGlosbeTranslate(translateModel.getResultGlosbeTranslate());
            obderixWordModel.setGoogleTranslate(translateModel.getResultGoogleTranslate());
            obderixWordModel.setYandexTranslate(translateModel.getResultYandexTranslate());
            obderixWordModel.setYourTranslate(translateModel.getResultYourTranslate());
            obderixWordModel.setNaverTranslate(translateModel.getResultNaverTranslate());
            obderixWordModel.setOfflineTranslate(translateModel.getResultOfflineTranslate());
            obderixWordModel.setTimeUpdate(currentDate);
            obderixWordModel.setTimeCreate(currentDate);
            obderixWordModel.setLanguageType(translateModel.getLanguageType());
            obderixWordModel.setCountSearch(1);
            realm.copyToRealm(obderixWordModel);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Scans all history records newest first and returns the first whose id matches ignoring case,
     * so "Hello" finds a record stored as "hello". Returns null when nothing matches or history is
     * empty.
     */
    public RealmHistoryModel searchHistories(String id){
        Realm realm = Realm.getInstance(configuringRealm());
        List<RealmHistoryModel> realmHistoryModels = realm.where(RealmHistoryModel.class).findAllSorted("TimeUpdate", Sort.DESCENDING);
        RealmHistoryModel wordResult = null;
        for (int i = 0; i < realmHistoryModels.size(); i++) {
            wordResult = realmHistoryModels.get(i);
            if (wordResult != null && wordResult.getId().equalsIgnoreCase(id)) {
                return wordResult;
            }
        }
        return null;
    }

    /**
     * The instance is left open so the returned sorted results stay readable by the caller, since
     * Realm results cannot be accessed after their instance closes.
     */
    public List<RealmHistoryModel> getHistory(){
        Realm realm = Realm.getInstance(configuringRealm());
        return realm.where(RealmHistoryModel.class).findAllSorted("TimeUpdate", Sort.DESCENDING);
    }

    /**
     * Same as getHistory but for favorites. checkExistsFavorite and deleteAllFavorite read through
     * this list.
     */
    public List<RealmFavoriteModel> getFavorite(){
        Realm realm = Realm.getInstance(configuringRealm());
        return realm.where(RealmFavoriteModel.class).findAllSorted("TimeUpdate", Sort.DESCENDING);
    }

    /**
     * Deletes every history record whose id equals wordId. An id with no record leaves the data
     * unchanged, but the empty transaction is still committed.
     */
    public void deleteWordHistory(String wordId){
        Realm realm = Realm.getInstance(configuringRealm());
        realm.beginTransaction();
        RealmHistoryModel wordResult;
        // The query match is exact, and the loop re-checks each result ignoring case before
        // deleting it.
        RealmResults<RealmHistoryModel> resultWord = realm.where(RealmHistoryModel.class).equalTo(KEY_TRANSLATE, wordId).findAll();
        for (int i = 0; i < resultWord.size(); i++) {
            wordResult = resultWord.get(i);
            if (wordResult != null && wordResult.getId().equalsIgnoreCase(wordId)) {
                wordResult.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Favorite counterpart of deleteWordHistory, with the same exact query and case-insensitive
     * re-check.
     */
    public void deleteWordFavorite(String wordId){
        Realm realm = Realm.getInstance(configuringRealm());
        realm.beginTransaction();
        RealmFavoriteModel wordResult;
        RealmResults<RealmFavoriteModel> resultWord = realm.where(RealmFavoriteModel.class).equalTo(KEY_TRANSLATE, wordId).findAll();
        for (int i = 0; i < resultWord.size(); i++) {
            wordResult = resultWord.get(i);
            if (wordResult != null && wordResult.getId().equalsIgnoreCase(wordId)) {
                wordResult.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Empties the whole history inside a single transaction.
     */
    public void deleteAllHistory(){
        Realm realm = Realm.getInstance(configuringRealm());
        realm.beginTransaction();
        List<RealmHistoryModel> resultWord = getHistory();
        RealmHistoryModel wordResult;
        // Takes element 0 on every pass and ends only because the live results shrink as each
        // record is deleted. With no history the loop body never runs.
        while (resultWord.size() > 0) {
            wordResult = resultWord.get(0);
            if (wordResult != null) {
                wordResult.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Favorite counterpart of deleteAllHistory, using the list from getFavorite.
     */
    public void deleteAllFavorite(){
        Realm realm = Realm.getInstance(configuringRealm());
        realm.beginTransaction();
        List<RealmFavoriteModel> resultWord = getFavorite();
        RealmFavoriteModel wordResult;
        while (resultWord.size() > 0) {
            wordResult = resultWord.get(0);
            if (wordResult != null) {
                wordResult.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Reports whether any favorite has this id ignoring case, so "Hello" and "hello" count as the
     * same word. Returns false when there are no favorites.
     */
    public boolean checkExistsFavorite(String wordId){
        List<RealmFavoriteModel> realmFavoriteModels = getFavorite();
        RealmFavoriteModel realmFavoriteModel = null;
        for (int i = 0; i < realmFavoriteModels.size(); i++) {
            realmFavoriteModel = realmFavoriteModels.get(i);
            if (realmFavoriteModel != null && realmFavoriteModel.getId().equalsIgnoreCase(wordId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the configuration every method opens: one fixed database name and schema version 1.
     * Realm.init runs first because no instance can be obtained before the library is initialised.
     */
    private RealmConfiguration configuringRealm() {
        Realm.init(context);
        // Because of deleteRealmIfMigrationNeeded, a schema change that needs migration wipes the
        // file, losing all history and favorites instead of failing to open.
        return new RealmConfiguration.Builder()
                .name("DictionaryEnglishTranslate.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

}
