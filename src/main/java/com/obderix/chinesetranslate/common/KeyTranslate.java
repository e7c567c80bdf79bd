/*
 * Keeps a singleton created on first init and a static map from indexes 0 to 3 to translation key
 * strings.
 */
package com.obderix.chinesetranslate.common;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * Các key cho dịch vụ dịch
 *
 */
public class KeyTranslate {
    private static HashMap<Integer,String> hashMap;
    private static KeyTranslate instance = null;
    /**
     * Must run before getInstance, which returns null until then; each call rebuilds the map with
     * the same four entries.
     */
    public static void init() {

        if (instance == null) instance = new KeyTranslate();
        initKey();

    }

    public static KeyTranslate getInstance() {
        return instance;
    }

    /**
     * Returns null for any index other than 0 to 3. The stored index from SharedPreferencesControl
     * defaults to 0.
     */
    public String getKey(int indexKey) {
        return hashMap.get(indexKey);
    }

    @SuppressLint("UseSparseArrays")
    private static void initKey() {
        hashMap = new HashMap<>();

        hashMap.put(0,"YOUR_TRANSLATE_API_KEY_0");
        hashMap.put(1,"YOUR_TRANSLATE_API_KEY_1");
        hashMap.put(2,"YOUR_TRANSLATE_API_KEY_2");
        hashMap.put(3,"YOUR_TRANSLATE_API_KEY_3");
    }
}
