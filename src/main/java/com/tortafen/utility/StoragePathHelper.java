/*
 * Resolves app storage locations and caches them in static fields for the life of the process.
 * createCompatExternalDirs fills the external-files-dir cache once, falling back to a one-entry
 * array holding the internal cache dir. The path getters call it first, then read index 0 for the
 * primary location or index 1 for a second volume.
 */
package com.tortafen.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.tortafen.R;

import java.io.File;

public class StoragePathHelper {

    private static final String TAG = "StoragePathHelper";
    public static boolean DEBUG = false;

    /**
     * Once set, these caches are not refreshed, even if a different Context is passed or volumes
     * change.
     */
    static String[] mSdCardData = null;
    static File[] mCompatExtDirs = null;

    public static String[] getSDCardList(Context ctx) {

        if(mSdCardData == null) {
            mSdCardData = ctx.getResources().getStringArray(R.array.sdcard_path);
        }
        return mSdCardData;
    }

    public static String getCompatStorageDirPath(Context ctx) {
        createCompatExternalDirs(ctx); // make sure the cache is already inited first

        File storageDir = null;
        if(mCompatExtDirs != null && mCompatExtDirs.length > 0) {
            storageDir = mCompatExtDirs[0];
        }
        return storageDir.getAbsolutePath();
    }

    public static File[] createCompatExternalDirs(Context ctx) {
        if(mCompatExtDirs == null) {
            try {
                // An empty type asks for each volume's files root; entries can be null for volumes
                // that are not available, hence the check on index 0 below.
                mCompatExtDirs = ContextCompat.getExternalFilesDirs(ctx, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File[] cacheDirer = null;
        // Only the first entry is tested, so a null second entry is kept as is.
        if(mCompatExtDirs == null || mCompatExtDirs[0] == null) {
            File cacheDir = ctx.getCacheDir();
            cacheDirer = new File[1];
            cacheDirer[0] = cacheDir;
            mCompatExtDirs = cacheDirer; // use internal cache dir instead
        } else {
            cacheDirer = mCompatExtDirs;
        }

        return cacheDirer;
    }

    public static File getExternalSdcardCompatDir(Context ctx) {
        createCompatExternalDirs(ctx);

        File emmcDir = null;
        // Yields null when there is only one entry, as with the cache-dir fallback.
        if(mCompatExtDirs != null && mCompatExtDirs.length >= 2) {
            emmcDir = mCompatExtDirs[1];
        }
        return emmcDir;
    }

}
