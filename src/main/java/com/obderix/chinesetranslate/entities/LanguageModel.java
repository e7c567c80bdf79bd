package com.obderix.chinesetranslate.entities;

/**
 * One entry of the language pickers: flag drawable, display name and language code.
 */
public class LanguageModel {
    /**
     * logoFlag is a drawable resource id; languageId is the code, languageName the text shown.
     */
    private int logoFlag;
    private String languageName;
    private String languageId;

    public LanguageModel(int logoFlag, String languageName, String languageId) {
        this.logoFlag = logoFlag;
        this.languageName = languageName;
        this.languageId = languageId;
    }

    public int getLogoFlag() {
        return logoFlag;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageId() {
        return languageId;
    }
}
