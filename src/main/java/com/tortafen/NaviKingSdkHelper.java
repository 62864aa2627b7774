/*
 * Builds intents that reach another installed app, in one of two VERSION variants, either to bind
 * its engine service or to open its launcher screen. The VERSION value picks both the target
 * package and a flag string. For binding, the flag is sent as the value of the BindServiceFrom
 * extra; for launching, it is the extra's key with the value true. When the target cannot be
 * launched, a toast hint is shown instead. Overloads without a VERSION default to
 * NAVIKING_SOFT_APP.
 */
package com.tortafen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class NaviKingSdkHelper {

    // Intent of NaviKing a5i3d+
    public static final String INTENT_NAIVKING_ACTION = "com.tortafen.action";
    public static final String INTENT_FLAG_FROM_NAVIKING_A5I_3D_PLUS = "FROM_NAVIKING_A5I_3D_PLUS";

    // Intent flag of the soft mobile app
    public static final String INTENT_FLAG_FROM_SOFT_APP = "FROM_SOFT_MOBILE";

    public static final String SERVICE_BIND_FROM_KEY = "BindServiceFrom";
    public static final String SERVICE_BIND_SOFT_APP = "SoftMobile";

    public static final String ENGINE_SERVICE_CLASS_NAME = "com.tortafen.service.EngineService";

    public enum VERSION {
        NAVIKING_SOFT_APP, // 行動王
        NAVIKING_A5i_3D_PLUS // 導航王A5I 3D PLUS
    }

    public static void bindService(Context context, ServiceConnection mConnection) {
        NaviKingSdkHelper.bindService(context, mConnection, VERSION.NAVIKING_SOFT_APP);
    }

    public static void bindService(Context context, ServiceConnection mConnection, VERSION v) {
        Intent intent = new Intent(INTENT_NAIVKING_ACTION);
        intent.setComponent(new ComponentName(getNaviKingPackageName(v), ENGINE_SERVICE_CLASS_NAME));
        intent.putExtra(SERVICE_BIND_FROM_KEY, getBundleKeyByVersion(v));
        // The explicit component names the package for v and the fixed service class;
        // BIND_AUTO_CREATE creates the service if it is not running, and mConnection receives the
        // connect callbacks.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void lauchNaviKingApp(Activity activity) {
        NaviKingSdkHelper.lauchNaviKingApp(activity, VERSION.NAVIKING_SOFT_APP);
    }

    /**
     * lauchNaviKingApp
     * <p/>
     * Send Intent<br>
     * 1. intent<br>
     * 2. Bundle<br>
     * 3. Flag - FLAG_FROM_<br>
     */
    public static void lauchNaviKingApp(Activity activity, NaviKingSdkHelper.VERSION v) {
        try {
            Intent intent = new Intent();
            PackageManager manager = activity.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity, so addCategory then throws the NullPointerException handled below; the
            // Intent made above is simply replaced.
            intent = manager.getLaunchIntentForPackage(getNaviKingPackageName(v));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            intent.putExtra(getBundleKeyByVersion(v), true);
            activity.startActivity(intent);
        }
        catch (NullPointerException e) {
            // NaviKing may not be installed.
            e.printStackTrace();
            // This catch covers any NullPointerException in the block, not only the missing-app
            // case.
            NaviKingSdkHelper.showNotInstallHint(activity, v);
        }
    }


    /**
     * Follows the same steps as lauchNaviKingApp but does not start the activity. It returns null
     * after the toast when the target cannot be launched, so callers must check for null.
     */
    public static Intent getLauchNaviKingAppIntent(Activity activity, VERSION v) {
        Intent intent = null;
        try {
            intent = new Intent();
            PackageManager manager = activity.getPackageManager();
            intent = manager.getLaunchIntentForPackage(getNaviKingPackageName(v));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(getBundleKeyByVersion(v), true);
        }
        catch (NullPointerException e) {
            // NaviKing may not be installed.
            e.printStackTrace();
            NaviKingSdkHelper.showNotInstallHint(activity, v);
            intent = null;
        }
        return intent;
    }

    static void showNotInstallHint(Activity activity, NaviKingSdkHelper.VERSION v) {
        // A null v throws NullPointerException from the switch; the default branch shows nothing.
        switch (v) {
            case NAVIKING_SOFT_APP:
                Toast.makeText(activity, "尚未安裝導航王N5", Toast.LENGTH_LONG).show();
                break;
            case NAVIKING_A5i_3D_PLUS:
                Toast.makeText(activity, "尚未安裝導航王A5i3D-Plus", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    static String getBundleKeyByVersion(VERSION version) {
        switch (version) {
            case NAVIKING_A5i_3D_PLUS:
                return INTENT_FLAG_FROM_NAVIKING_A5I_3D_PLUS;

            // The default label shares the soft-app branch, so any value other than
            // NAVIKING_A5i_3D_PLUS maps to INTENT_FLAG_FROM_SOFT_APP.
            default:
            case NAVIKING_SOFT_APP:
                return INTENT_FLAG_FROM_SOFT_APP;
        }
    }

    /**
     * Returns the package of the default NAVIKING_SOFT_APP variant.
     */
    static String getNaviKingPackageName() {
        return getNaviKingPackageName(VERSION.NAVIKING_SOFT_APP);
    }

    static String getNaviKingPackageName(VERSION version) {
        switch (version) {
            case NAVIKING_A5i_3D_PLUS:
                return "com.tortafen.naviking3d"; // 導航王A5i 3D+ PackageName

            // Uses the same fall-through as getBundleKeyByVersion: anything but
            // NAVIKING_A5i_3D_PLUS returns the soft-app package name below, and a null version
            // throws from the switch.
            default:
            case NAVIKING_SOFT_APP:
                // 行動王的PackageName
                return "com.tortafen";
        }
    }
}
