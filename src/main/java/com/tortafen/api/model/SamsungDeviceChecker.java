package com.tortafen.api.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.tortafen.api.utility.DialogAgent;

/** The Samsung build runs on Samsung devices only. */
public class SamsungDeviceChecker {

    /** True on a Samsung device; otherwise the given warning, if any, is shown. */
    public static boolean check(Context ctx, AlertDialog.Builder warningBuilder) {
        boolean isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
        if (!isSamsung && warningBuilder != null) {
            warningBuilder.show();
        }
        return isSamsung;
    }

    public static AlertDialog.Builder getSamsungWarnningBuilder(Activity activity) {
        return DialogAgent.getSamsungWarnningBuilder(activity);
    }
}
