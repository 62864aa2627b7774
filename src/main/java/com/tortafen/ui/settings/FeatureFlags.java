package com.tortafen.ui.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.tortafen.utility.DeviceHelper;

/**
 * Which parts of the settings pages this build offers, answered from the edition and device checks.
 * A standard build has no partner or custom variant and hides nothing from the user.
 */
public class FeatureFlags {

    public static boolean isVoiceEnabled(Context ctx) {
        return DeviceHelper.isShowVrFunction(ctx);
    }

    public static boolean isVoiceControlSupported(Context ctx) {
        return DeviceHelper.isShowVrFunction(ctx);
    }

    public static boolean isN5VrUnsupported(Context ctx) {
        return !DeviceHelper.N5.isNaviKingN5(ctx);
    }

    /** Raw-GPS devices read their own receiver only. */
    public static boolean isGpsMethodLocked(Context ctx) {
        return DeviceHelper.IsValneVelRawGPSVersion(ctx);
    }

    public static boolean isGpsMethodPreset(Context ctx) {
        return false;
    }

    public static boolean isGpsMethodUnsupported(Context ctx) {
        return false;
    }

    public static boolean isBackgroundModeUnsupported(Context ctx) {
        return false;
    }

    public static boolean isMediaVolumeEnabled(Context ctx) {
        return true;
    }

    public static boolean isGainSettingEnabled(Context ctx) {
        return true;
    }

    public static boolean isOtherVolumeDownUnsupported(Context ctx) {
        return false;
    }

    public static boolean isOtherVolumeDownDisabled(Context ctx) {
        return false;
    }

    /** The HTML manual in the assets. */
    public static boolean hasUserManualPage(Context ctx) {
        return !DeviceHelper.Edition.isA5i3D(ctx);
    }

    /** The 3D editions ship their manual as a PDF. */
    public static boolean hasPdfUserManual(Context ctx) {
        return DeviceHelper.Edition.isA5i3D(ctx);
    }

    public static boolean hidesDownloads(Context ctx) {
        return false;
    }

    public static boolean isPartnerVersion(Context ctx) {
        return false;
    }

    public static boolean isCustomVersion(Context ctx) {
        return false;
    }

    public static boolean isGooglePlayVersion(Context ctx) {
        return false;
    }

    public static boolean isRouteTrafficSupported(Context ctx) {
        return true;
    }

    public static boolean isGoogleVoiceSupported(Context ctx) {
        return true;
    }

    /** Every vehicle kind has its car mark; none is left out. */
    public static boolean isAllVehiclesEnabled(Context ctx) {
        return true;
    }

    public static boolean isBikeHidden(Context ctx) {
        return false;
    }

    /** A device maker's build launches at boot whatever the user's setting. */
    public static boolean isBootLaunchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_boot_launch", false);
    }

    /** A device maker's build acts on the close and navigate broadcasts of other apps. */
    public static boolean isBroadcastEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feature_broadcast", false);
    }

    public static class ApkDownload {
        public static boolean isEnabled(Context ctx) {
            return !isGooglePlayVersion(ctx);
        }
    }
}
