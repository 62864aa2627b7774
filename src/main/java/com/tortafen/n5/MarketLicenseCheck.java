package com.tortafen.n5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.NaviKing;
import com.tortafen.R;

public class MarketLicenseCheck extends Activity {
	private static final String TAG = "MarketLicenseCheck";
	private Activity mActivity;
	public static boolean bDebug = false;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// Generate your own 20 random bytes, and put them here.
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mLicenseChecker;
	private Handler mHandler;

	/**
	 * Filled in by applicationError and appended to the dialog body, so it must be set before
	 * showDialog(0) is called.
	 */
	private String googleResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Must be requested before any content is set; it enables the title-bar spinner that
		// doCheck turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Created on the UI thread, so runnables posted to it from the license callback run on
		// that thread.
		mHandler = new Handler();

		// Try to use more data here. ANDROID_ID is a single point of attack.
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Library calls this when it's done.
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a Policy.
		mLicenseChecker = new LicenseChecker(this, new ServerManagedPolicy(
				this, new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY // Your public licensing key.
		);

		doCheck();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity builds a dialog once per id and reuses it, so googleResult is read only the
		// first time dialog 0 is shown.
		String str = getString(R.string.market_unlicensed_dialog_body);
		String strtxt = str + googleResult;
		return new AlertDialog.Builder(this)
				.setTitle(R.string.market_unlicensed_dialog_title)
				.setMessage(strtxt)
				.setPositiveButton(R.string.market_buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String url = "TODO"; // Google Play
								Intent marketIntent = new Intent(
										"android.intent.action.VIEW", Uri
												.parse(url));
								startActivity(marketIntent);
								finish();
							}
						})
				.setNegativeButton(R.string.market_quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
	}

	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		// Returns at once; the verdict arrives later through one of the MyLicenseCheckerCallback
		// methods.
		mLicenseChecker.checkAccess(mLicenseCheckerCallback);
	}

	private void displayResult(final String result) {
		mHandler.post(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(true);
				Log.v(TAG, result);
			}
		});
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() {
			Log.v(TAG, "Market:allow()");
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

			Intent intent = new Intent();
			intent.setClass(MarketLicenseCheck.this, NaviKing.class);
			// NEW_TASK together with CLEAR_TOP brings an existing instance of the target forward
			// and removes activities above it rather than stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		public void dontAllow() {

			Intent intent = new Intent();
			intent.setClass(MarketLicenseCheck.this, NaviKing.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		}

		public void applicationError(
				LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			Log.v(TAG, "Market:applicationError()");

			if (isFinishing())
				return;

			// ordinal() gives the enum constant's position, so the first ApplicationErrorCode
			// constant is shown as 0, the second as 1.
			googleResult = String.format(
					getString(R.string.market_application_error),
					errorCode.ordinal());
			displayResult(googleResult);
			// Dialog id 0 is the one onCreateDialog builds: a buy button that opens a market link
			// and a quit button, both of which finish this activity.
			showDialog(0);

		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "Market:onDestory()");
		super.onDestroy();
		// Lets the checker release its connection to the licensing service once this activity is
		// gone.
		mLicenseChecker.onDestroy();
	}

}
