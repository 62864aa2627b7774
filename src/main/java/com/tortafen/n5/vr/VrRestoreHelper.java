/*
 * Restores a voice-recognition purchase through three channels: a web status check against an
 * entered register code, the MarketBilling activity and its query agent, and HamiPurchaseAgent.
 * MarketBilling callbacks are stored as static state before the activity starts or the query runs,
 * so they must be set first. On a confirmed purchase, the web check and CheckVRHasBuy set the
 * purchase flag and open VRHelper.getVrEntranceFromDownLoad with entry page 1. They then finish
 * the calling Activity; failing paths show a toast or dialog instead.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;
import com.tortafen.api.web.WebValueAddedAsyncTask;
import com.tortafen.model.VRPurchasedStatusResult;
import com.tortafen.model.json.VRPurchasedInfo;
import com.tortafen.n5.HamiPurchaseAgent;
import com.tortafen.n5.MarketBilling;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.SettingsManager;
import com.tortafen.web.WebAgent;

import net.emome.hamiapps.sdk.store.ProductRequestCallback;

/**
 * This class provides different methods for restoring the VR purchase.
 *
 */
public class VrRestoreHelper {

	public static final String TAG = "VrRestoreHelper";
	/**
	 * Gates the debug log and toast calls below on DebugLog.VR.
	 */
	public static final boolean DEBUG = DebugLog.VR;

	/**True if allows user bypass the official VR restoring permission.*/
	public static final boolean PASS_OFFICILA_VR_PERMISSON = false;

	/**
	 * ctx must be an Activity because it is cast before the task is created.
	 */
	public static void queryOfficialVrStatus(final Context ctx, final String vrRegisterCode) {
		checkOfficialPurchasedStatusTask((Activity)ctx,vrRegisterCode);
	}

	public static void checkOfficialPurchasedStatusTask(final Activity mActivity, final String VR_REGISTER_CODE){
		new WebValueAddedAsyncTask<VRPurchasedStatusResult>(mActivity, new WebAgentCallback<VRPurchasedStatusResult>() {

			public VRPurchasedStatusResult getWebAgentResult() {
				String mVoiceSN = VR_REGISTER_CODE;
				String mHardwareID = UtilityApi.getHardwareId(mActivity);
				String strAuthNum6 = SettingsManager.RegisterN5.getRegisterAuthNumber(mActivity);
				// The request carries the stored register auth number, the entered register code
				// and the device hardware id.
				VRPurchasedInfo mVRPurchaseInfo = new VRPurchasedInfo(strAuthNum6, mVoiceSN, mHardwareID);
				return WebAgent.getVRPurchasedStatus(mActivity, mVRPurchaseInfo);
			}
		}).setWebCallback(new WebCallback<VRPurchasedStatusResult>(){

			public void onResultSucceed(VRPurchasedStatusResult result) {
				// Only result code 1 counts as verified; any other code shows the failure toast
				// and leaves the purchase flag unchanged.
				if(result.getResultCode() == 1){//1代表狀態正常
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(mActivity, mActivity.getString(com.tortafen.R.string.verify_vr_success), 0).show();
					// The flag is saved before forwarding, and finish then removes the
					// verification screen from the back stack.
					SettingsManager.setHasVRPurchase(mActivity, true);
					// Set cofirmed VR purchase.
					Intent intent = VRHelper.getVrEntranceFromDownLoad(mActivity, 1);
					mActivity.startActivity(intent);
					mActivity.finish();
				}else{
					Toast.makeText(mActivity, mActivity.getString(com.tortafen.R.string.verify_vr_fail), 0).show();
				}
			}

			public void onResultFail() {
				// A failed request only shows the no-connection toast; nothing is stored.
				UtilityApi.showToast(mActivity, mActivity.getString(com.tortafen.R.string.not_connect_internet));

			}

			public void onResultFinal() {

			}
			@Override
			public void onPreExecute(){}
		}).execute();
	}


	public static void purchaseGoogleProVrStatus(final Context ctx, MarketBilling.PurchaseVRCallBack purchaseCallBack){
		// The callback is stored in MarketBilling before the activity starts, because the Intent
		// carries no extras.
		MarketBilling.setPurchaseVRCallBack(purchaseCallBack);
		Intent intent = new Intent();
		intent.setClass(ctx, MarketBilling.class);
		ctx.startActivity(intent);
	}

	/**
	 * See if the Google Pro has [purchased] the VR function.
	 * @param queryCallBack
	 */
	public static void queryGoogleProVrStatus(final Context ctx, MarketBilling.QueryCallBack queryCallBack){
		// The callback must be stored before the query starts, so the query's result has a
		// receiver.
		MarketBilling.setQueryCallBack(queryCallBack);
		MarketBilling.queryPurchaseVoiceStatusAgent(ctx);
	}


	/**
	 * Product id passed to HamiPurchaseAgent.resumePurchase.
	 */
	public static final String HAMI_VR_ID = "NAVIKING_VR_BUY";

	public static PurchaseData getHamiPurchaseData(Context ctx) {
		PurchaseData purchaseData = null;
		try {
			// The first purchase entry is taken. A NullPointerException is caught and null
			// returned, so callers must handle null.
			purchaseData = (PurchaseData) PurchaseManager.getPurchaseDatas(ctx).get(0);
		} catch (NullPointerException npe) {
			npe.toString();
		}
		return purchaseData;
	}

	public static void queryHamiProVRItem(Context ctx,PurchaseData purchaseData,
			ProductRequestCallback productQueryCallBack) {

		// A fixed nonce is sent with a one-element array holding the product id read from
		// purchaseData.
		String mNonce = "NAVIKING_PURCHASE";

		String[] packages = new String[]{
							PurchaseManager.getProductID(ctx, purchaseData)};
		HamiPurchaseAgent.queryItem(ctx, mNonce, packages, productQueryCallBack);

	}
	public static void queryHamiProVrstatus(final Context ctx) {
		// A found purchase is not trusted directly; CheckVRHasBuy verifies the stored receipt
		// online.
		Runnable saveRunnable = new Runnable(){
			@Override
			public void run() {
				CheckVRHasBuy(ctx);
			}
		};

		// Without a purchase record only toasts appear; the stored purchase flag is not touched.
		Runnable failRunnable = new Runnable(){

			@Override
			public void run() {
				//Not Perchased yet
				Log.v(TAG, " Check VR Recept fail !!");
				DebugLog.toast(ctx,DEBUG,"查無VR購買資料");
				Toast.makeText(ctx, "無法下載 抱歉！您未曾購買過\"SmartTalk互動式聲控導航\"，無法重新下載。", Toast.LENGTH_SHORT).show();
			}

		};

		HamiPurchaseAgent.resumePurchase(ctx, HAMI_VR_ID, saveRunnable, failRunnable);

	}
	public static void CheckVRHasBuy(final Context ctx){

		// Always true, so the receipt query always runs when a network is available.
		boolean isHamiPro = true;

		Runnable saveRunnable = new Runnable(){

			@Override
			public void run() {

				SettingsManager.setHasVRPurchase(ctx, true);
				Intent intent = VRHelper.getVrEntranceFromDownLoad(ctx, 1);
				ctx.startActivity(intent);
				((Activity)ctx).finish();

			}
		};

		// The fail and refund runnables behave the same: they clear the purchase flag and show the
		// unpurchased dialog.
		Runnable failRunnable = new Runnable(){

			@Override
			public void run() {
				//Not Perchased yet
				DebugLog.logD(DEBUG,TAG,"Check Refund - Fail Runnable");
				// set VR NOT purchaseD
				SettingsManager.setHasVRPurchase(ctx, false);

				String title = ctx.getResources().getString(R.string.vr_install_error_title);
				String content = ctx.getResources().getString(R.string.vr_install_error_msg);

				showUnPurchaseDialog(ctx, title, content);

			}

		};

		Runnable refundRunnable = new Runnable(){

			@Override
			public void run() {
				//Get Refund;
				SettingsManager.setHasVRPurchase(ctx, false);

				String title = ctx.getResources().getString(R.string.vr_install_error_title);
				String content = ctx.getResources().getString(R.string.vr_install_error_msg);

				showUnPurchaseDialog(ctx, title, content);
			}
		};

		if(isHamiPro){

			ConnectivityManager manager = ((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// Offline, no query is made and none of the three runnables runs, so the flag stays as
			// it was and nothing is shown.
			boolean isNetworkOpened = networkinfo!=null&&networkinfo.isAvailable();

			if(isNetworkOpened){
				String tranID 		= SettingsManager.getVRPurchaseTransactionID(ctx);
				String tranRecept 	= SettingsManager.getVRPurchaseTransactionReceipt(ctx);

				// The stored transaction id and receipt are sent, and the outcome selects the
				// save, fail or refund runnable.
				HamiPurchaseAgent.queryPurchase((Activity)ctx, true, tranID, tranRecept, saveRunnable, failRunnable,refundRunnable);
			}
		}

	}

	/**
	 * Its only button cancels the dialog; no state changes.
	 */
	public static void showUnPurchaseDialog(Context ctx,String title, String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getResources().getString(R.string.vr_install_error_title))
				.setMessage(ctx.getResources().getString(R.string.vr_install_error_msg))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

}
