/*
 * Static helpers for strings, toasts, screen and network state, and device identifiers. The string
 * check treats null, "" and the literal "null" alike, and the identifier getters build on it. Each
 * getter returns "" rather than throwing, so getHardwareId can fall back from IMEI to WiFi MAC to
 * the device UUID.
 */
package com.tortafen.api.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.tortafen.api.utility.uuid.DeviceUuidFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device, network, screen and string helpers of the account and licence code. */
public class UtilityApi {

    /**
     * The literal text "null" counts as no value in checkStringNotEmpty.
     */
    public final static String NULL = "null";

    public static String adjustNull(String source) {
        // For example, null, "" and "null" all become "", while "abc" is returned as it is.
        return !checkStringNotEmpty(source) ? "" : source;
    }

    public static boolean checkStringNotEmpty(String str) {
        return str != null && str.length() > 0 && (!str.equals(NULL));
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void forceCloseTask() {
        // Kills the app's own process at once, so no lifecycle callbacks such as onDestroy run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static LayoutInflater getInflater(Context ctx) {
        return LayoutInflater.from(ctx);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isNetworkWorking(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false, as does a network that
        // is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The IPv4 address of the first active non-loopback interface, or "". */
    public static String getMobileIPAddres() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first non-loopback IPv4 address wins. Any exception, including one raised when no
            // interface list is returned, ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ---- device ids ----
    public static String getDeviceIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission or telephony hardware the call throws, and the id
            // becomes "". A null id also becomes "" through adjustNull.
            return adjustNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return adjustNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    static String getWifiMac(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // A missing connection info or a null MAC both give "".
            return info == null ? "" : adjustNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    static String getDeviceUuid(Context ctx) {
        // The factory is built from ctx before the static getUuid is read.
        new DeviceUuidFactory(ctx);
        return DeviceUuidFactory.getUuid();
    }

    /** The IMEI; without one the WiFi MAC; without both the app's device UUID. */
    public static String getHardwareId(Context ctx) {
        String id = getDeviceIMEI(ctx);
        // Each step uses checkStringNotEmpty, so an IMEI of "" or "null" falls through to the WiFi
        // MAC, and then to the UUID.
        if (!checkStringNotEmpty(id)) {
            id = getWifiMac(ctx);
        }
        if (!checkStringNotEmpty(id)) {
            id = getDeviceUuid(ctx);
        }
        return id;
    }

    /** The stored WiFi MAC, else the current one, else getHardwareId. */
    public static String getHardwareIdWifiFirst(Context ctx, String storedWifiMac) {
        // A stored MAC is returned even when the current one differs.
        if (checkStringNotEmpty(storedWifiMac)) {
            return storedWifiMac;
        }
        String mac = getWifiMac(ctx);
        return checkStringNotEmpty(mac) ? mac : getHardwareId(ctx);
    }

    public static String[] getAllHardwareId(Context ctx) {
        // The order is fixed as IMEI, WiFi MAC, UUID, and the first two may be "".
        return new String[]{getDeviceIMEI(ctx), getWifiMac(ctx), getDeviceUuid(ctx)};
    }

    public static class AppInfo {
        public static String getAppVersionName(Context ctx) {
            try {
                // An unknown package name gives "" rather than an exception.
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public static String getAppPackageName(Context ctx) {
            return ctx.getPackageName();
        }
    }

    /** Head units run the app with system rights, so the radios are switched through the shell. */
    public static class Network {
        public static void setMobileDataEnabled(boolean enabled) {
            try {
                // exec only starts the shell command. Its exit status is not read, and only a
                // failure to start is logged.
                Runtime.getRuntime().exec(enabled ? "svc data enable" : "svc data disable");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void setWifiEnabled(Context ctx, boolean enabled) {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The boolean that setWifiEnabled returns is discarded, so a refused change goes
            // unnoticed.
            wm.setWifiEnabled(enabled);
        }
    }

    public static class Screen {
        public static int getScreenOrientation(Activity activity) {
            // Returns a Configuration orientation constant, such as ORIENTATION_PORTRAIT.
            return activity.getResources().getConfiguration().orientation;
        }

        public static Point getScreenSize(Activity activity) {
            Point size = new Point();
            // The size is in pixels and is filled into a new Point on each call.
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            return size;
        }
    }
}
