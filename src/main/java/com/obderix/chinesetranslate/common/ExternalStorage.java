/*
 * Finds mounted storage volumes by parsing /proc/mounts and returns the writable ones as
 * directories. getStorageList builds StorageInfo entries with the platform's default external
 * storage kept at the front. getExternalFilesDirs then drops entries marked read-only or whose
 * path File.canWrite rejects. Nothing is cached, so each call reads the mount table again.
 */
package com.obderix.chinesetranslate.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class ExternalStorage {
    private static final String TAG = "StorageUtils";

    public static ArrayList<File> getExternalFilesDirs() {
        ArrayList<File> files = new ArrayList<>();
        List<StorageInfo> storages = getStorageList();
        for (StorageInfo storageInfo : storages) {
            // Both checks must pass: readonly comes from the "ro" mount option, while canWrite
            // also tests whether this process may write to the path.
            if(!storageInfo.readonly) {
                File f = new File(storageInfo.path);
                if (f.canWrite()) {
                    files.add(f);
                }
            }
        }
        return files;
    }


    /**
     * Result order is the default path first with display number -1, then qualifying vold mounts
     * numbered 1, 2, ... in mount-table order. If reading fails, whatever was collected so far is
     * returned.
     */
    private static List<StorageInfo> getStorageList() {

        String def_path = Environment.getExternalStorageDirectory().getPath();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_internal = !Environment.isExternalStorageRemovable();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
                || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Used only by the fallback after the loop, when the default path never appeared in the
        // mount table.
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader buf_reader = null;
        List<StorageInfo> list = new ArrayList<>();
        try {
            HashSet<String> paths = new HashSet<>();
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            Log.d(TAG, "/proc/mounts");
            String line;
            int cur_display_number = 1;
            while ((line = buf_reader.readLine()) != null) {
                Log.d(TAG, line);
                // Only lines naming vfat or a /mnt path are parsed at all; the rest are just
                // logged.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    // Fields are space separated: device, mount point, file system,
                    // comma-separated options. For "/dev/block/vold/a /mnt/ext vfat rw,noatime 0
                    // 0" the mount point is /mnt/ext, the options are rw and noatime, and readonly
                    // is false. A matching line with fewer than four fields throws, ending the
                    // scan through the catch below and skipping the fallback.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); //device
                    String mount_point = tokens.nextToken(); //mount point
                    // A mount point already added is skipped, so a volume listed twice appears
                    // once.
                    if (paths.contains(mount_point)) {
                        continue;
                    }
                    unused = tokens.nextToken(); //file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                    boolean readonly = flags.contains("ro");

                    // The default path takes its internal flag from Environment's removability
                    // check, not from the mount line.
                    if (mount_point.equals(def_path)) {
                        paths.add(def_path);
                        list.add(0, new StorageInfo(def_path, def_path_internal, readonly, -1));
                    }
                    else if (line.contains("/dev/block/vold")) {
                        // Secure, app-container, obb, device-mapper and tmpfs mounts under vold
                        // are left out and do not consume a display number.
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {
                            paths.add(mount_point);
                            list.add(new StorageInfo(mount_point, false, readonly, cur_display_number++));
                        }
                    }
                }
            }

            // Added at index 0 only when the state is mounted or mounted read-only, using that
            // state for readonly.
            if (!paths.contains(def_path) && def_path_available) {
                list.add(0, new StorageInfo(def_path, def_path_internal, def_path_readonly, -1));
            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return list;
    }

    public static class StorageInfo {
        public final String path;
        public final boolean internal;
        public final boolean readonly;
        public final int display_number;

        StorageInfo(String path, boolean internal, boolean readonly, int display_number) {
            this.path = path;
            this.internal = internal;
            this.readonly = readonly;
            this.display_number = display_number;
        }
    }
}
