/*
 * Realm-persisted record of a looked-up word, with the same field set as the favorite record. It
 * holds the source text, a result per translation source plus the user's own, the language type, a
 * search count, and create and update times. TranslateModel copies every field but CountSearch
 * into an in-memory entry and sets that entry's isFavorite to false. The accessors are plain field
 * reads and writes, with no validation.
 */
package com.obderix.chinesetranslate.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RealmHistoryModel extends RealmObject{
    /**
     * The id is the Realm primary key, so two history rows cannot share one id value.
     */
    @PrimaryKey
    private String id;

    private String word;
    private String yandexTranslate;
    private String glosbeTranslate;
    private String googleTranslate;
    private String naverTranslate;
    private String yourTranslate;
    private String offlineTranslate;

    private String languageType;
    /**
     * These capitalised field names become Realm column names, so changing them alters the stored
     * schema.
     */
    private int CountSearch;
    private Date TimeCreate;
    private Date TimeUpdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getYandexTranslate() {
        return yandexTranslate;
    }

    public void setYandexTranslate(String yandexTranslate) {
        this.yandexTranslate = yandexTranslate;
    }

    public String getGlosbeTranslate() {
        return glosbeTranslate;
    }

    public void setGlosbeTranslate(String glosbeTranslate) {
        this.glosbeTranslate = glosbeTranslate;
    }

    public String getGoogleTranslate() {
        return googleTranslate;
    }

    public void setGoogleTranslate(String googleTranslate) {
        this.googleTranslate = googleTranslate;
    }

    public String getYourTranslate() {
        return yourTranslate;
    }

    public void setYourTranslate(String yourTranslate) {
        this.yourTranslate = yourTranslate;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public int getCountSearch() {
        return CountSearch;
    }

    public void setCountSearch(int countSearch) {
        CountSearch = countSearch;
    }

    public Date getTimeCreate() {
        return TimeCreate;
    }

    public void setTimeCreate(Date timeCreate) {
        TimeCreate = timeCreate;
    }

    public Date getTimeUpdate() {
        return TimeUpdate;
    }

    public void setTimeUpdate(Date timeUpdate) {
        TimeUpdate = timeUpdate;
    }


    public String getNaverTranslate() {
        return naverTranslate;
    }

    public void setNaverTranslate(String naverTranslate) {
        this.naverTranslate = naverTranslate;
    }

    public String getOfflineTranslate() {
        return offlineTranslate;
    }

    public void setOfflineTranslate(String offlineTranslate) {
        this.offlineTranslate = offlineTranslate;
    }
}
