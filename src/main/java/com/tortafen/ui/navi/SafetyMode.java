package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.tortafen.R;

/**
 * The map screen's safety mode: while it is on, the map is masked and kept on the car's position,
 * and touching the mask warns the driver. A build that supports it (or forces it) turns it on
 * through the settings.
 */
public class SafetyMode {

    public static boolean isSupported(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_safety_mode", false);
    }

    public static boolean isForced(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_safety_mode_forced", false);
    }

    public static boolean isEnabled(Context context) {
        return isForced(context) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("safety_mode", false);
    }

    public static void showWarning(Activity activity) {
        Toast.makeText(activity, R.string.safety_mode_warning, Toast.LENGTH_LONG).show();
    }
}
