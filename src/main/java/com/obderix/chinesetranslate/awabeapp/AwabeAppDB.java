package com.obderix.chinesetranslate.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the other-apps database that AwabeAppController copies out of the assets (or that the
 * splash screen refreshes) in the "com.awabe" storage folder.
 */
public class AwabeAppDB {
    private static final String TABLE_APP = "app";
    private final File dbFile;

    public AwabeAppDB(Context context) {
        File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(context, "com.awabe", 2 * 1024 * 1024, true);
        dbFile = cacheFolder == null ? null : new File(cacheFolder, context.getString(R.string.sdcard_awabe_db_new));
    }

    /**
     * Returns the apps in id order; an empty list when the file is missing or cannot be read.
     */
    public ArrayList<AppEntry> getListApp() {
        ArrayList<AppEntry> list = new ArrayList<>();
        if (dbFile == null || !dbFile.exists()) {
            return list;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT id, name, des, strpackage, icon, link_icon FROM " + TABLE_APP
                    + " ORDER BY id", null);
            while (cursor.moveToNext()) {
                AppEntry entry = new AppEntry();
                entry.setId(cursor.getInt(0));
                entry.setName(cursor.getString(1));
                entry.setDes(cursor.getString(2));
                entry.setStrpackage(cursor.getString(3));
                entry.setIcon(cursor.getString(4));
                entry.setLinkIcon(cursor.getString(5));
                list.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
