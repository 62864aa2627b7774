package e3;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Build features that a device maker switches on: launch at boot whatever the user's setting,
 * and acting on the close and navigate broadcasts of other apps.
 */
public class FeatureFlags {

    public static boolean isBootLaunchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_boot_launch", false);
    }

    public static boolean isBroadcastEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_broadcast", false);
    }
}
