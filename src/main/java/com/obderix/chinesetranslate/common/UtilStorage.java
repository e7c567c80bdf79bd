/*
 * Finds a storage directory with enough free space and copies asset files or whole asset folders
 * onto disk. getStorageDirByMinFreeSpace checks external candidates, then the primary external
 * root, then optionally internal storage, and returns a created subfolder. copyFileOrDir walks an
 * asset path recursively: it mirrors folders under the destination and hands each leaf to
 * copyFile. copyFile never overwrites an existing destination file.
 */
package com.obderix.chinesetranslate.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UtilStorage {
    private final static String TAG = UtilStorage.class.getName();

    @SuppressLint("NewApi")
    public static File getStorageDirByMinFreeSpace(Context context, String folderName, long minSpaceRequire, boolean isIncludeInternal) {
        File rstFile = null;
        if (context == null || folderName == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Entries for storage that is not currently available can be null, hence the null
            // check in the loop.
            File[] fileList = context.getExternalFilesDirs(null);
            if (fileList != null) {
                for (File file : fileList) {
                    if (file != null && file.getFreeSpace() > minSpaceRequire) {
                        rstFile = file;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            List<File> fileList = ExternalStorage.getExternalFilesDirs();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file != null && file.getFreeSpace() > minSpaceRequire) {
                        rstFile = file;
                    }
                }
            }
        }
        File defaultSDCard = Environment.getExternalStorageDirectory();
        if (defaultSDCard != null && defaultSDCard.getFreeSpace() > minSpaceRequire) {
            rstFile = defaultSDCard;
        }
        if (rstFile == null && isIncludeInternal) {//Check internal if sd card not enough
            File file = context.getFilesDir();
            if (file != null && file.getFreeSpace() > minSpaceRequire) {
                rstFile = file;
            }
        }
        if (rstFile != null) {
            // An existing folder is reused as is; only a missing one is created.
            rstFile = new File(rstFile, folderName);
            if (!rstFile.exists()) {
                if (!rstFile.mkdirs()) {
                    rstFile = null;
                }
            }
        }
        return rstFile;
    }

    /**
     * Copy an asset file or folder into the destination folder, keeping the
     * directory structure of the asset folder.
     *
     * @param assetPath asset file or folder
     * @param desPath   destination folder
     */
    public static void copyFileOrDir(AssetManager assetManager, Context context, String assetPath, String desPath) {
        if (context == null || assetManager == null || assetPath == null || desPath == null) {
            return;
        }

        String assets[] = null;
        try {
            // list returns an empty array for a plain file, so an empty array is how files are
            // told apart from folders. An empty asset folder therefore also goes to copyFile.
            assets = assetManager.list(assetPath);
        } catch (IOException e) {
            return;
        }

        if (assets.length == 0) {
            copyFile(assetManager, context, assetPath, desPath);
        } else {
            // The asset path is mirrored under desPath. Example: assetPath "db" holding "a.sqlite"
            // creates desPath/db, then copies "db/a.sqlite" to desPath/db/a.sqlite. mkdir creates
            // one level only, so desPath must already exist; deeper levels are created by the
            // recursion before their children.
            String fullPath = desPath + "/" + assetPath;
            File dir = new File(fullPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            for (int i = 0; i < assets.length; ++i) {
                copyFileOrDir(assetManager, context, assetPath + "/" + assets[i], desPath);
            }
        }
    }

    /**
     * Copy one asset file into the destination folder, unless it already exists there.
     *
     * @param assetFileName file name in asset folder
     * @param desFolder     destination folder
     */
    public static void copyFile(AssetManager assetManager, Context context, String assetFileName, String desFolder) {
        if (context == null || assetManager == null || assetFileName == null || desFolder == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        String newFileName = desFolder + "/" + assetFileName;
        File file = new File(newFileName);
        // An existing destination is kept even if it differs from the asset.
        if (file.exists()) {
            Log.d(TAG, assetFileName + " EXIST");
        } else {
            try {
                in = assetManager.open(assetFileName);
                // Opening fails when the parent folder is missing. The error is logged and no copy
                // happens.
                out = new FileOutputStream(file);
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }

            // The copy runs only when both streams opened; a partial copy is deleted, so a later
            // call copies the file again.
            if (in != null && out != null) {
                byte[] buffer = new byte[8192];
                int read;
                try {
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    file.delete();
                } catch (Exception e) {
                    file.delete();
                }
            }
            // Each stream is closed in its own try, so a null stream or a failed close on one side
            // does not stop the other from closing.
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A failed flush or close may leave the file incomplete, so it is deleted here as
                // well.
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }
}
