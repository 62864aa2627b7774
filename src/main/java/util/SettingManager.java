package util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The voice screen's choice of recognizer: the system's speech recognizer, or the app's own
 * (the default).
 */
public class SettingManager {

    public static boolean isSystemRecognizerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vr_system_recognizer", false);
    }
}
