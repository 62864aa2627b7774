/*
 * Runs Google Play in-app billing for the single voice item in two ways: as an activity that sets
 * up a billing helper and at once launches the purchase flow, and through a static query that
 * reads ownership and price without this activity. Both paths share one static IabHelper. It is
 * created lazily from two string resources. It is disposed when a successful query finishes or
 * when the activity is destroyed. Outcomes leave through the two static callback interfaces, which
 * callers register before starting either path. The purchase result comes back through
 * onActivityResult, which must hand it to the helper for the purchase listener to fire.
 */
package com.tortafen.n5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.tortafen.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

public class MarketBilling extends Activity {

	static final String TAG = "MarketBilling";

	static final String VOICE_STATUS = "voice_status";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	static final String SKU_VOICE = "voice";

	static final boolean DEBUG = DebugLog.MARKET_BILLING_N5;

	/**
	 * Shared by the activity and the static query path; null means no helper exists. Each entry
	 * point creates one before startSetup, and freeHelper and onDestroy dispose it and set the
	 * field back to null.
	 */
	static IabHelper mHelper;
	/**
	 * Receives purchase outcomes; the purchase listener calls it without a null check, so
	 * setPurchaseVRCallBack must run before this activity is started.
	 */
	static PurchaseVRCallBack mPurchaseVRCallBack;
	/**
	 * Optional: the query listener skips it when null but still frees the helper afterwards.
	 */
	static QueryCallBack mQueryCallBack;

	public interface PurchaseVRCallBack {
		public void onCompleted(boolean isSucc, String msg);
		public void onFail();
	}
	
	public interface QueryCallBack {
		public void getPurchaseStatus(boolean isPurchase, String price);
		public void showToast(String msg);
	}
	
	public static void setPurchaseVRCallBack(PurchaseVRCallBack purchaseVRCallBack) {
		mPurchaseVRCallBack = purchaseVRCallBack;
	}
	
	public static void setQueryCallBack(QueryCallBack queryCallBack) {
		mQueryCallBack = queryCallBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses a helper left behind by a query still in progress; otherwise builds one with this
		// activity as context.
		if (mHelper == null)
			initMarketBillingIabHelper(this);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					getResources()
							.getString(
									R.string.connect_google_play_have_problem);
				} else {

					// The helper can be disposed by onDestroy or by a finishing query before setup
					// answers, so the purchase is launched only while it still exists.
					if(mHelper != null) {
						// IAB is fully set up, start the purchase flow.
						purchaseVoiceAgent();
					}
				}
			}
		});
	}

	public void purchaseVoiceAgent() {
		Log.d(TAG, "Launching purchase flow for voice.");

		// This string travels with the purchase and comes back from Purchase.getDeveloperPayload()
		// when results are read.
		String payload = getResources().getString(
				R.string.market_app_encode_string);

		// Opens the Play purchase screen; its result returns through onActivityResult with
		// RC_REQUEST, where the helper routes it to mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, SKU_VOICE, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/**
	 * Static so it can run from any Context: it builds the helper from ctx if needed, then looks
	 * up ownership and price of the voice item and reports both through mQueryCallBack.
	 */
	public static void queryPurchaseVoiceStatusAgent(Context ctx) {

		if (mHelper == null)
			initMarketBillingIabHelper(ctx);

		// Set up the helper, then query the inventory including the voice SKU details
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// The setup result is not checked, so the inventory query runs either way; passing
				// true with this list also asks for SKU details, which is where the price comes
				// from.
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_VOICE);
				mHelper.queryInventoryAsync(true, additionalSkuList,
						mQueryFinishedListener);
			}
		});
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			
			// If the helper was already disposed, for example by onDestroy, the result is ignored
			// and the activity is not finished here.
			if(mHelper != null) {

				if (result.isFailure()) {
					
					// response 7: item already owned
					int response = result.getResponse();
					if(response == 7) {
						savePurchaseData();
					}

					// Every failure, including an already owned item after its save step, ends
					// with onFail and closes the activity.
					mPurchaseVRCallBack.onFail();
					finish();
					return;
				} else if (!verifyDeveloperPayload(purchase)) {
					// On payload mismatch the activity stays open; the dialog appears only when
					// DebugHelper.checkOpen() is true, and its OK button is what finishes the
					// activity.
					showMarketBillingMsg("Error purchasing. Authenticity verification failed.");
					return;
				}

				Log.d(TAG, "Purchase successful.");

				// A successful purchase of any other SKU is reported as not completed with an
				// empty message.
				if (purchase.getSku().equals(SKU_VOICE)) {
					Log.d(TAG, "Purchase is voice. Save data");

					savePurchaseData();
					mPurchaseVRCallBack.onCompleted(true, "已購買");

				} else {
					mPurchaseVRCallBack.onCompleted(false, "");
				}

				finish();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Did the query fail? If so, quit.
			if (result.isFailure()) {
				return;
			}

			// Do we own the voice item?
			Purchase voicePurchase = inventory.getPurchase(SKU_VOICE);

			// Owned means present in the inventory and carrying exactly the expected payload; a
			// purchase with any other payload counts as not bought.
			Boolean mIsBuy = (voicePurchase != null && verifyDeveloperPayload(voicePurchase));

			// voice is not exist or developer payload is not correct
			if (voicePurchase == null || !verifyDeveloperPayload(voicePurchase)) {
				// Removes the unverified purchase from this Inventory object, so later lookups in
				// it treat the item as absent.
				inventory.erasePurchase(MarketBilling.SKU_VOICE);
				Log.i(TAG, "verify Payload fail, erase data!");
			}

			Log.i(TAG, "Voice is " + (mIsBuy ? "true" : "false"));

			// Stays null when the inventory holds no details for the voice SKU.
			String voiceStatusStr = null;
			if (inventory.getSkuDetails(MarketBilling.SKU_VOICE) != null) {
				voiceStatusStr = inventory.getSkuDetails(MarketBilling.SKU_VOICE).getPrice();
				DebugLog.logD(DEBUG, TAG, voiceStatusStr);
			}
			
			String strToast = null;

			if (mIsBuy)
			{
				savePurchaseData();
				strToast = "已購買";
			}
			else
				strToast = voiceStatusStr + ", " + "無購買記錄";
			
			if(mQueryCallBack != null) {
				mQueryCallBack.showToast(strToast);
				mQueryCallBack.getPurchaseStatus(mIsBuy, voiceStatusStr);
			}

			// A successful query always ends by disposing the shared helper, so the next call to
			// either entry point builds a fresh one.
			freeHelper();
		}
	};

	/**
	 * The licensing public key is split across two string resources and joined here, part 1
	 * followed by part 2.
	 */
	static void initMarketBillingIabHelper(Context ctx) {
		Log.d(TAG, "Creating IAB helper.");
		String base64EncodedPublicKeyA = ctx
				.getString(R.string.market_consloe_encode_string_1);
		String base64EncodedPublicKeyB = ctx
				.getString(R.string.market_consloe_encode_string_2);
		mHelper = new IabHelper(ctx, base64EncodedPublicKeyA
				+ base64EncodedPublicKeyB);

		// Enable debug logging only when debugging is turned on
		if (DebugHelper.checkOpen()) {
			mHelper.enableDebugLogging(true);
		} else {
			mHelper.enableDebugLogging(false);
		}
	}

	/**
	 * Repeated calls are harmless: once mHelper is null nothing further happens.
	 */
	static void freeHelper() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// With no helper the result is dropped and not even passed to super; otherwise the helper
		// consumes results it recognises and the rest go to the default handling.
		if(mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		String _payload = "YOUR_DEVELOPER_PAYLOAD";

		// Exact, case-sensitive comparison with the fixed literal; a purchase whose payload is
		// null makes equals throw NullPointerException.
		return payload.equals(_payload);
	}

	/** 儲存購買記錄 */
	static void savePurchaseData() {

	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		Log.d(TAG, "Destroying helper.");
		// Because mHelper is static, this also ends its use by any query still running from the
		// static path.
		if(mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	void showMarketBillingMsg(String msg) {

		// Only shown when debugging is turned on
		if (DebugHelper.checkOpen()) {

			Log.e(TAG, "****  Error: " + msg);

			alertDlg("Error: " + msg);
		}

	}

	void alertDlg(String msg) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Back cannot dismiss it, so OK, which finishes the activity, is the only way out.
		bld.setCancelable(false);
		Log.d(TAG, "Showing alert dialog: " + msg);
		bld.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
}
