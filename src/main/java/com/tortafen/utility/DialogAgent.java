/*
 * Builds the app's alert dialogs from string resources and caller listeners. The show methods
 * build the dialog and show it at once. The get methods return a created dialog that the caller
 * must still show, or, in one case, the Builder itself. Dialogs built with setCancelable(false)
 * close only through their buttons, not through Back.
 */
package com.tortafen.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.R;

/** The app's message dialogs. */
public class DialogAgent {

	/**
	 * Wraps a Runnable as a button listener. A null Runnable gives a listener that does nothing,
	 * and AlertDialog still dismisses the dialog after any button click.
	 */
	private static DialogInterface.OnClickListener runOnClick(final Runnable runnable) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (runnable != null) {
					runnable.run();
				}
			}
		};
	}

	/** A message with OK, and Cancel when a cancel action is given. */
	public static void showMsgDlg(Context ctx, String title, String msg, Runnable okRunnable, Runnable cancelRunnable) {
		// The OK button is always added; with okRunnable null it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm, runOnClick(okRunnable));
		// Without a cancel action there is no Cancel button at all, so a one-button message is
		// showMsgDlg(ctx, title, msg, ok, null).
		if (cancelRunnable != null) {
			builder.setNegativeButton(R.string.cancel, runOnClick(cancelRunnable));
		}
		builder.show();
	}

	public static void showMsgDlg(Context ctx, int titleResId, int msgResId, Runnable okRunnable, Runnable cancelRunnable) {
		// Resolves both resource ids through ctx and hands over to the String overload, so the
		// same OK and Cancel rule applies.
		showMsgDlg(ctx, ctx.getString(titleResId), ctx.getString(msgResId), okRunnable, cancelRunnable);
	}

	public static AlertDialog getRoutePlanErrorDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener onDismiss) {
		// Not cancelable, so pressing OK is the only way out and onDismiss always runs. A null
		// onDismiss just closes the dialog.
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm, onDismiss).setCancelable(false).create();
	}

	/** Asks whether to add a favourite beyond the limit; the listener adds it. */
	public static AlertDialog getFavoriteOverLimitCountDialog(Context ctx, DialogInterface.OnClickListener onConfirm) {
		// Cancel has a null listener, so it only closes the dialog and nothing is added.
		return new AlertDialog.Builder(ctx).setMessage(R.string.dlg_msg_favorite_over_limit_count)
				.setPositiveButton(R.string.confirm, onConfirm).setNegativeButton(R.string.cancel, null).create();
	}

	public static AlertDialog getGoolge4GPassSuccess(Context ctx, DialogInterface.OnClickListener onConfirm) {
		// The title and message are fixed resources. Because the dialog is not cancelable,
		// onConfirm is reached only by pressing OK.
		return new AlertDialog.Builder(ctx).setTitle(R.string.register_success).setMessage(R.string.dlg_msg_hami_pass_success)
				.setPositiveButton(R.string.confirm, onConfirm).setCancelable(false).create();
	}

	public static AlertDialog getGoolgeStdQpSuccess(Context ctx, DialogInterface.OnClickListener onConfirm) {
		// Built the same way as the 4G pass success dialog, with only the message resource
		// changed.
		return new AlertDialog.Builder(ctx).setTitle(R.string.register_success).setMessage(R.string.dlg_msg_google_std_qp_success)
				.setPositiveButton(R.string.confirm, onConfirm).setCancelable(false).create();
	}

	public static AlertDialog getNetworkUnavaliableDialog(Context ctx) {
		// Offers only an OK button that closes the dialog; no action follows.
		return new AlertDialog.Builder(ctx).setTitle(R.string.no_network_title).setMessage(R.string.no_network_content)
				.setPositiveButton(R.string.confirm, null).create();
	}

	/** The companion app is missing; the listener takes the user to the store. */
	public static void showDialogNotInstall(Context ctx, DialogInterface.OnClickListener onInstall) {
		// Shown at once. Cancel only closes the dialog, and onInstall runs only on OK.
		new AlertDialog.Builder(ctx).setMessage(R.string.dlg_msg_app_not_install)
				.setPositiveButton(R.string.confirm, onInstall).setNegativeButton(R.string.cancel, null).show();
	}

	public static void showDialogVersionNotSupport(Context ctx) {
		new AlertDialog.Builder(ctx).setMessage(R.string.dlg_msg_app_version_not_support)
				.setPositiveButton(R.string.confirm, null).show();
	}

	public static AlertDialog getSystemNavigationFailDialog(Context ctx) {
		// Created but not shown, like the other get methods.
		return new AlertDialog.Builder(ctx).setMessage(R.string.dlg_msg_system_navigation_fail)
				.setPositiveButton(R.string.confirm, null).create();
	}

	public static AlertDialog.Builder getScratchCardRegisterSucess(Context ctx, DialogInterface.OnClickListener onConfirm) {
		// Returns the Builder rather than a dialog, so the caller can add to it before create() or
		// show().
		return new AlertDialog.Builder(ctx).setTitle(R.string.register_scratch_card).setMessage(R.string.register_success)
				.setPositiveButton(R.string.confirm, onConfirm).setCancelable(false);
	}

	public static AlertDialog getScratchCardOutOfLimitTimeHint(Context ctx, DialogInterface.OnClickListener onConfirm,
			DialogInterface.OnClickListener onLeave) {
		// With Back disabled, the dialog closes only through OK, which runs onConfirm, or Cancel,
		// which runs onLeave.
		return new AlertDialog.Builder(ctx).setTitle(R.string.register_scratch_card)
				.setMessage(R.string.dlg_msg_scratch_card_out_of_limit_time)
				.setPositiveButton(R.string.confirm, onConfirm).setNegativeButton(R.string.cancel, onLeave)
				.setCancelable(false).create();
	}
}
