/*
 * Builds the subject and body of a customer-service mail and sends it through the system chooser.
 * getAppNameAndReportSubject and getAppAndDeviceInfo assemble the text from string resources plus
 * version, storage path, screen and device data gathered by the small getters. sendMailWithFile
 * then puts recipients, subject, body and optional attachments into a send intent. When a result
 * is requested, the chooser is started with REQUEST_ID so the calling activity can recognise its
 * return in onActivityResult.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.auther.AuthManager;

import java.util.ArrayList;

public class MailHelper {
    /**
     * Request code that sendMailWithFile passes to startActivityForResult; compare against it when
     * the mail chooser returns.
     */
    public static final int REQUEST_ID = 100;

    /**
     * Reports the engine database directory, which the device info lists as the save path.
     */
    public static String getCurrentSdCardPath(Context ctx) {
        return DataDirectoryHelper.getEngineDBPath(ctx);
    }

    public static String getAppNameAndReportSubject(Context ctx) {
        // The Light name is the default. The A5i 3D Plus check runs first, and the A5i edition
        // check runs only if it fails, so a device matching both gets the AutoKing name.
        String appName = ctx.getString(R.string.app_name_AutoKing_Light);

        if (DeviceHelper.isA5i3DPlus(ctx))
            appName = ctx.getString(R.string.app_name_AutoKing);
        else if (DeviceHelper.Edition.isA5i(ctx))
            appName = ctx.getString(R.string.app_name_A5i);

        String tril = ctx.getString(R.string.title_android_problem_and_suggest);

        StringBuilder sb = new StringBuilder();
        // The subject opens with '<' followed by the app name, a space and the title; no closing
        // bracket is added.
        sb.append("<").append(appName).append(" ").append(tril);

        return sb.toString();
    }

    /**
     * ctx must be an Activity because it is cast to Activity for the screen size, so an
     * application or service context throws ClassCastException here. The resolution lists y before
     * x, and the text ends with a blank line.
     */
    public static String getAppAndDeviceInfo(Context ctx) {
        StringBuilder sb = new StringBuilder();

        sb.append(ctx.getString(R.string.customer_service_info_app_version) + getCurrentAPKVersion(ctx))
                .append(" (" + getMarketVersion(ctx) + ")")
                .append("\n")
                .append(ctx.getString(R.string.customer_service_info_map_version) + getCurrentMapVersion(ctx))
                .append("\n")
                .append(ctx.getString(R.string.customer_service_info_engine_version) + getEngineVersion())
                .append("\n")
                .append(ctx.getString(R.string.customer_service_info_save_path) + getCurrentSdCardPath(ctx))
                .append("\n")
                .append(ctx.getString(R.string.customer_service_info_resolution) + Utility.getScreenSize2((Activity) ctx).y + " * " + Utility.getScreenSize2((Activity) ctx).x)
                .append("\n")
                .append("PackageName: " + ctx.getPackageName())
                .append("\n")
                .append("Device Model: " + Build.MODEL)
                .append("\n")
                .append("Android Version: " + Build.VERSION.RELEASE)
                .append("\n")
                .append("" + getDisplayInfo(ctx))
                .append("\n")
                .append("\n");

        return sb.toString();
    }
    public static String getMarketVersion(Context ctx) {
        String swVer = AuthManager.getPlatformName(ctx);
        return swVer;
    }

    public static String getEngineVersion() {
        return SettingEngine.getEngineVersion();
    }

    public static String getCurrentAPKVersion(Context ctx) {
        return UtilityApi.AppInfo.getAppVersionName(ctx);
    }

    public static String getDisplayInfo(Context ctx) {

        String info = "";

        Configuration config = ctx.getResources().getConfiguration();
        // smallestScreenWidthDp is in dp, not pixels.
        int smallestScreenWidth = config.smallestScreenWidthDp;
        info += "smallestScreenWidth:" + smallestScreenWidth;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Derives dpi from the density scale: a density of 2.0 times DENSITY_DEFAULT (160) gives
        // 320, and the int cast drops any fraction, so 1.33 gives 212.
        int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        info += "\ndensityDpi:" + densityDpi;

        return info;
    }

    public static String getCurrentMapVersion(Context ctx) {

        String c = ClientUpdateHelper.getMapVersion(ctx);
        // A null map version is replaced with the load-failure text, so the info never shows
        // "null" for the map.
        if (c == null)
            c = ctx.getString(R.string.ui_tv_load_version_fail);

        return c;
    }

    public static void sendMailWithFile(BaseActivity activity, String[] strs, String subject, String text, ArrayList<Uri> uris, boolean useStartActivityForResult) {
        Intent intent = null;

        // A single-item ACTION_SEND is built first and replaced with ACTION_SEND_MULTIPLE only
        // when there is at least one attachment; a null or empty list sends text only.
        intent = new Intent(Intent.ACTION_SEND);

        if (uris != null && uris.size() > 0) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // The type stays text/plain even when attachments are added.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, strs);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        activity.stopAppendCallingActivity();

        if (useStartActivityForResult) {
            activity.startActivityForResult(Intent.createChooser(intent, "Send Email"), REQUEST_ID);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    /**
     * Sends a text-only mail with no attachments and starts the chooser without waiting for a
     * result.
     */
    public static void sendMail(BaseActivity activity, String[] strs, String subject, String text) {
        sendMailWithFile(activity, strs, subject, text, null, false);
    }
}
