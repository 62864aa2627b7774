/*
 * The device check is delegated to DeviceHelper. The warning dialog for other devices is only
 * built here; showing it is left to the caller.
 */
package com.tortafen.api.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.R;
import com.tortafen.utility.DeviceHelper;

/** The XiaoMi build runs on XiaoMi devices only. */
public class XiaoMiDeviceChecker {

    public static boolean IsXiaoMiDevice(Context ctx) {
        return DeviceHelper.IsXiaoMiDevice(ctx);
    }

    /** Closing the warning leaves the app. */
    public static AlertDialog.Builder getXiaoWarnningBuilder(final Activity activity) {
        // With setCancelable(false) the back key does not close the warning, so confirm, which
        // finishes the activity, is the only way out.
        return new AlertDialog.Builder(activity).setMessage(R.string.purchase_buy_device_not_support)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
    }
}
