/*
 * Finds a native-library folder that holds both a .dat.so and a .conf.so file. It checks two
 * candidates, the system lib folder and the app's own lib folder, through getAllLibsPaths and
 * isPathContainDataSo.
 */
package com.tortafen.vr;

import android.content.Context;

import java.io.File;

public class VrUtility {

    private static final String SYSTEM_LIB_PATH = "/system/lib";
    private static final String EXTENSION_CONF = ".conf";
    private static final String EXTENSION_DAT = ".dat";
    private static final String EXTENSION_DAT_SO = EXTENSION_DAT + ".so";
    private static final String EXTENSION_CONF_SO = EXTENSION_CONF + ".so";

    public interface DataSoPathCallback {
        void onFinish(String path);
    }

    public static void executeGetAvailablePath(Context context, DataSoPathCallback callback) {

        String[] allLibsPaths = getAllLibsPaths(context);
        if (allLibsPaths.length == 0) {
            callback.onFinish(null);
        }

        String availablePath = null;

        // Has no break, so the last match wins; when both folders qualify, the app folder is
        // reported.
        for (String path : allLibsPaths) {
            if (isPathContainDataSo(path)) {
                availablePath = path;
            }
        }

        callback.onFinish(availablePath);
    }
    
    /**
     * Returns the first match instead, so /system/lib wins when both folders qualify.
     */
    public static String getAvailablePath(Context context) {

        String[] allLibsPaths = getAllLibsPaths(context);
        if (allLibsPaths.length == 0) {
            return null;
        }

        for (String path : allLibsPaths) {
            if (isPathContainDataSo(path)) {
                return path;
            }
        }

        return null;
    }
    

    private static String[] getAllLibsPaths(Context context) {
        String[] paths = new String[2];
        paths[0] = SYSTEM_LIB_PATH;
        // Derived from the files dir by replacing every "files" with "lib", for example
        // "/data/data/pkg/files" becomes "/data/data/pkg/lib".
        paths[1] = context.getFilesDir().getAbsolutePath().replace("files", "lib");
        return paths;
    }

    private static boolean isPathContainDataSo(String path) {

        final File libDir = new File(path);

        if (!libDir.exists()) {
            return false;
        }

        String[] libNames = libDir.list();

        // list() returns null when the path is not a readable directory.
        if (libNames == null || libNames.length == 0) {
            return false;
        }

        boolean dat_so = false;
        boolean conf_so = false;

        for (String name : libNames) {
            if (name.endsWith(EXTENSION_DAT_SO)) {
                dat_so = true;
            } else if (name.endsWith(EXTENSION_CONF_SO)) {
                conf_so = true;
            }
        }

        return dat_so && conf_so;
    }
}
