/*
 * In-memory translation entry holding the source text, one result per translation source plus a
 * user-written one, the language type, timestamps, and favorite and delete flags. It can be built
 * empty, from raw results, from a stored favorite or history row, or from a Parcel. It implements
 * both Serializable and Parcelable so it can pass between Android components. The Realm
 * constructors copy everything except the search count and set isFavorite by which table the row
 * came from. Parceling covers the strings and both flags but not the dates, so a copy read from a
 * Parcel has null TimeCreate and TimeUpdate.
 */
package com.obderix.chinesetranslate.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.obderix.chinesetranslate.common.Util;

import java.io.Serializable;
import java.util.Date;

public class TranslateModel implements Serializable,Parcelable {
    private String id;
    private String textTranslate;
    private String resultGoogleTranslate;
    private String resultYandexTranslate;
    private String resultGlosbeTranslate;
    private String resultNaverTranslate;
    private String resultOfflineTranslate;

    private String resultYourTranslate;
    private String languageType;
    private Date TimeCreate;
    private Date TimeUpdate;
    private boolean isFavorite;
    private boolean isDelete;

    public TranslateModel(){

    }
    /**
     * Here id and languageType stay null, and the user translation starts as an empty string
     * rather than null. The parameter order ends with Naver then offline and has no
     * user-translation slot, which differs from the eight-argument constructor.
     */
    public TranslateModel(String word, String googleTranslate, String yandexTranslate, String glosbeTranslate, String naverTranslate, String offlineTranslate){
        resultGoogleTranslate = googleTranslate;
        resultYandexTranslate = yandexTranslate;
        resultGlosbeTranslate = glosbeTranslate;
        resultYourTranslate = "";
        resultNaverTranslate = naverTranslate;
        resultOfflineTranslate = offlineTranslate;
        textTranslate = word;

    }

    /**
     * isFavorite is forced to true because the row came from the favorites table. isDelete keeps
     * its default of false, and CountSearch is not copied.
     */
    public TranslateModel(RealmFavoriteModel realmFavoriteModel) {
        this.id = realmFavoriteModel.getId();
        this.textTranslate = realmFavoriteModel.getWord();
        this.resultGoogleTranslate = realmFavoriteModel.getGoogleTranslate();
        this.resultYandexTranslate = realmFavoriteModel.getYandexTranslate();
        this.resultGlosbeTranslate = realmFavoriteModel.getGlosbeTranslate();
        this.resultYourTranslate = realmFavoriteModel.getYourTranslate();
        this.resultNaverTranslate = realmFavoriteModel.getNaverTranslate();
        this.resultOfflineTranslate = realmFavoriteModel.getOfflineTranslate();
        this.languageType = realmFavoriteModel.getLanguageType();
        this.TimeCreate = realmFavoriteModel.getTimeCreate();
        this.TimeUpdate = realmFavoriteModel.getTimeUpdate();
        this.isFavorite = true;
    }

    /**
     * This does the same field copy as the favorite constructor but sets isFavorite to false. An
     * entry built this way reads as not favorite even if the same word is also stored as a
     * favorite.
     */
    public TranslateModel(RealmHistoryModel realmHistoryModel) {
        this.id = realmHistoryModel.getId();
        this.textTranslate = realmHistoryModel.getWord();
        this.resultGoogleTranslate = realmHistoryModel.getGoogleTranslate();
        this.resultYandexTranslate = realmHistoryModel.getYandexTranslate();
        this.resultGlosbeTranslate = realmHistoryModel.getGlosbeTranslate();
        this.resultYourTranslate = realmHistoryModel.getYourTranslate();
        this.resultNaverTranslate = realmHistoryModel.getNaverTranslate();
        this.resultOfflineTranslate = realmHistoryModel.getOfflineTranslate();
        this.languageType = realmHistoryModel.getLanguageType();
        this.TimeCreate = realmHistoryModel.getTimeCreate();
        this.TimeUpdate = realmHistoryModel.getTimeUpdate();
        this.isFavorite = false;
    }

    /**
     * The id is not taken from the caller but computed from textTranslate and languageType by
     * Util.getPrimaryKey; the Realm constructors instead copy the stored id. Here the user
     * translation comes before Naver and offline, unlike the six-argument constructor, so swapped
     * positional arguments would silently mislabel results.
     */
    public TranslateModel(String textTranslate, String resultGoogleTranslate, String resultYandexTranslate, String resultGlobseTranslate,String resultYourTranslate, String resultNaverTranslate, String resultOfflineTranslate,String languageType) {
        this.id = Util.getPrimaryKey(textTranslate,languageType);
        this.textTranslate=textTranslate;
        this.resultGoogleTranslate=resultGoogleTranslate;
        this.resultYandexTranslate=resultYandexTranslate;
        this.resultGlosbeTranslate=resultGlobseTranslate;
        this.resultYourTranslate=resultYourTranslate;
        this.resultNaverTranslate=resultNaverTranslate;
        this.resultOfflineTranslate=resultOfflineTranslate;
        this.languageType=languageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTextTranslate() {
        return textTranslate;
    }

    public void setTextTranslate(String textTranslate) {
        this.textTranslate = textTranslate;
    }

    public String getResultGoogleTranslate() {
        return resultGoogleTranslate;
    }

    public void setResultGoogleTranslate(String resultGoogleTranslate) {
        this.resultGoogleTranslate = resultGoogleTranslate;
    }

    public String getResultYandexTranslate() {
        return resultYandexTranslate;
    }

    public void setResultYandexTranslate(String resultYandexTranslate) {
        this.resultYandexTranslate = resultYandexTranslate;
    }

    public String getResultGlosbeTranslate() {
        return resultGlosbeTranslate;
    }

    public void setResultGlosbeTranslate(String resultGlosbeTranslate) {
        this.resultGlosbeTranslate = resultGlosbeTranslate;
    }

    public String getResultYourTranslate() {
        return resultYourTranslate;
    }

    public void setResultYourTranslate(String resultYourTranslate) {
        this.resultYourTranslate = resultYourTranslate;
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

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getResultNaverTranslate() {
        return resultNaverTranslate;
    }

    public void setResultNaverTranslate(String resultNaverTranslate) {
        this.resultNaverTranslate = resultNaverTranslate;
    }

    public String getResultOfflineTranslate() {
        return resultOfflineTranslate;
    }

    public void setResultOfflineTranslate(String resultOfflineTranslate) {
        this.resultOfflineTranslate = resultOfflineTranslate;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field for field. Adding
        // or reordering a field on only one side shifts every later value. TimeCreate and
        // TimeUpdate are not written.
        dest.writeString(this.id);
        dest.writeString(this.textTranslate);
        dest.writeString(this.resultGoogleTranslate);
        dest.writeString(this.resultYandexTranslate);
        dest.writeString(this.resultGlosbeTranslate);
        dest.writeString(this.resultNaverTranslate);
        dest.writeString(this.resultOfflineTranslate);
        dest.writeString(this.resultYourTranslate);
        dest.writeString(this.languageType);
        // Each boolean takes one byte, with true written as 1 and false as 0.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
    }

    /**
     * Fields are read back in exactly the order writeToParcel wrote them. Any non-zero flag byte
     * reads as true, and the dates are left null.
     */
    protected TranslateModel(Parcel in) {
        this.id = in.readString();
        this.textTranslate = in.readString();
        this.resultGoogleTranslate = in.readString();
        this.resultYandexTranslate = in.readString();
        this.resultGlosbeTranslate = in.readString();
        this.resultNaverTranslate = in.readString();
        this.resultOfflineTranslate = in.readString();
        this.resultYourTranslate = in.readString();
        this.languageType = in.readString();
        this.isFavorite = in.readByte() != 0;
        this.isDelete = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances. newArray
     * returns an array of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<TranslateModel> CREATOR = new Parcelable.Creator<TranslateModel>() {
        @Override
        public TranslateModel createFromParcel(Parcel source) {
            return new TranslateModel(source);
        }

        @Override
        public TranslateModel[] newArray(int size) {
            return new TranslateModel[size];
        }
    };
}
