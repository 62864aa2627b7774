/*
 * Returns AlertDialog.Builders without showing them; callers add buttons or call show. The
 * listener overload of getBaseDialog adds a confirm button on top of the title and message.
 */
package com.tortafen.api.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.R;

/** Dialog builders of the licence and download code. */
public class DialogAgent {

    public static AlertDialog.Builder getBaseDialog(Context ctx, String title, String msg) {
        return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg);
    }

    public static AlertDialog.Builder getBaseDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener onConfirm) {
        // The button is labelled with R.string.confirm. With a null listener, the button still
        // closes the dialog.
        return getBaseDialog(ctx, title, msg).setPositiveButton(R.string.confirm, onConfirm);
    }

    /** Shown when this build does not run on the device: closing it leaves the app. */
    public static AlertDialog.Builder getSamsungWarnningBuilder(final Activity activity) {
        // The dialog cannot be cancelled, so confirm is the only exit. finish() ends only the
        // given activity, not the process.
        return new AlertDialog.Builder(activity).setMessage(R.string.thirty_days_trial_samsung_std_content)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
    }
}
