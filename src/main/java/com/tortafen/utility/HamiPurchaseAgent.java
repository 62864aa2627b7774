/*
 * Wraps one shared Hami Apps StoreService for in-app purchases: product lookups, launching the
 * purchase screen, restoring past transactions, and checking the state of one transaction. The
 * static mStoreService is created by whichever request method runs first and is reused afterwards;
 * destroy() releases it. Results arrive later through SDK callbacks. These callbacks turn SDK
 * states and error codes into caller-supplied runnables and optional toasts posted to the UI
 * thread. A restore stores the matching VR transaction's id and receipt in SettingsManager, and
 * queryPurchase checks the id and receipt it is given.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class HamiPurchaseAgent {
	/**
	 * Nonce sent with every transaction-state request from queryPurchase; the product and restore
	 * requests take their nonce from the caller instead.
	 */
	public static final String NONCE = "naviking_nonce";
	
	/**
	 * Quantity passed with every purchase intent, so each purchase flow buys one unit.
	 */
	public static final int QUANTITY_NUMBER = 1;
	private static final String TAG = "Purchase";

	/**
	 * HamiApp 購買流程的 request code
	 */
	public static final int RESULT_HAMI_PURCHASE_REQUEST = 28835663;
	
	/**
	 * Compared against the integer codes the SDK passes to onError; the restore and
	 * transaction-state callbacks each turn some of them into a toast message.
	 */
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_NOT_FOUND_AM = 2;
	public static final int ERROR_NEED_UPDATE_AM = 3;
	public static final int ERROR_NO_IMEI = 4;
	public static final int ERROR_MISSING_PERMISSION = 5;
	public static final int ERROR_DATA_NETWORK_NOT_AVALIABLE = 7;
	public static final int ERROR_HTTP_CONNECTION = 8;
	public static final int ERROR_SERVICE_NOT_AVAILABLE = 9;	
	
	/**
	 * Shared by all request methods and created on first use from whatever context the first
	 * caller passes.
	 */
	public static StoreService mStoreService;			
	
	/**
	 * Sends a product lookup for the given package IDs; the answer arrives later through the
	 * supplied callback, not as a return value.
	 */
	public static void queryItem(
			Context context,
			String nonce,
			String[] packageIDs,
			ProductRequestCallback mCallback)
	{
		ProductRequest request = new ProductRequest(nonce, packageIDs);
		if (mStoreService == null) {
			mStoreService = new StoreService(context);
		}
		mStoreService.sendProductRequest(request, mCallback);	
	}

	/**
	 * 透過HamiApp做商品購買
	 *
	 * @param activity
	 * @param product_id			產品序號
	 */
	public static void purcachseItem(final Activity activity, String product_id) {
		Intent intent = null;
		String result = null;

		// 開啟HamiApp購買流程
		try {
			// getPurchaseIntent throws when Hami Apps is missing, needs an update, or gets a bad
			// argument; each case leaves intent null and sets the message for the toast below.
			intent = StoreService
					.getPurchaseIntent(activity, product_id, QUANTITY_NUMBER);
		} catch (AMNotFoundException e) {
			Log.v(TAG, "PurcachseItem - AMNotFoundException");
			e.printStackTrace();
			result = "HamiApps沒有安裝。";
		} catch (AMNeedUpdateException e) {
			Log.v(TAG, "PurcachseItem -AMNeedUpdateException");
			e.printStackTrace();
			result = "HamiApps需要進行更新。";
		} catch (IllegalArgumentException e) {
			Log.v(TAG, "PurcachseItem -IllegalArgumentException");
			e.printStackTrace();
			result = "HamiApps發生錯誤。";
		}

		// Copied into a final local so the anonymous Runnable can capture it.
		final String _result = result;

		if (intent != null) {
			// The purchase outcome comes back to the activity's onActivityResult under
			// RESULT_HAMI_PURCHASE_REQUEST.
			activity.startActivityForResult(intent, RESULT_HAMI_PURCHASE_REQUEST);
		} else {
			// Posted through runOnUiThread so the toast is shown on the UI thread even when this
			// method is called from another thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, _result, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * 透過HamiApp取回目前所有交易紀錄
	 * 
	 * @param context
	 * @param nonce
	 */
	public static void resumePurchase(final Context context, 
			String nonce, final Runnable mSaveRunnable, final Runnable mFailRunnable)
	{
		// Handles the restore reply; context must be an Activity because onError casts it to post
		// a toast.
		RestoreRequestCallback mCallback = new RestoreRequestCallback() {
			@Override
			public void onError(String nonce, int errorCode) {
				String result = null;
				// Only ERROR_NEED_UPDATE_AM, ERROR_NOT_FOUND_AM and ERROR_UNKNOWN produce a
				// message; any other code is only logged and no toast appears.
				if (errorCode == ERROR_NEED_UPDATE_AM) {
					result = "需更新Hami Apps快捷軟體";
				} else if (errorCode == ERROR_NOT_FOUND_AM) {
					result = "需安裝Hami Apps快捷軟體";
				} else if (errorCode == ERROR_UNKNOWN) {
					result = "需執行用戶登入的程序";
				} // if

				else {
					Log.v(TAG, "onError errorCode:" + errorCode);
				} // else

				final String _result = result;
				if (_result != null && _result.length() > 0) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, _result, Toast.LENGTH_LONG).show();
						}
					});
				} // if
			}

			@Override
			public void onResult(String nonce, Transaction[] transactions,
					boolean moreFlag)
			{
				// 沒有更多的交易資料
				if (moreFlag == false) {
					// 找到相關的商品資料
					if (transactions != null && transactions.length > 0) {
						// Every transaction whose product id equals the VR product id overwrites
						// the stored id and receipt, so the last match in the array wins.
						for (int i = 0; i < transactions.length; i++) {
							// 找到是否有購買VR的資料紀錄					
							if (transactions[i].getProductIdentifier().equals(
									PurchaseManager.VR_ITEM_HAMI_PRODUCT_ID))
							{
								// 記錄交易序號
								SettingsManager.setVRPurchaseTransactionID(transactions[i].getIdentifier());
								// 記錄交易憑證															
								SettingsManager.setVRPurchaseTransactionReceipt(transactions[i].getReceipt());
							} // if
						}
						
						// Runs whenever the list is non-empty, whether or not a VR match was
						// stored.
						mSaveRunnable.run();
					} // if
					else {
						mFailRunnable.run();
					} // else						
				} // if
				else {
					// A true moreFlag is handled like an empty result: the fail runnable runs and
					// nothing is stored.
					mFailRunnable.run();
				} // else
			}
		}; // RestoreRequestCallback
		
		if (mStoreService == null) {
			mStoreService = new StoreService(context);
		} // if

		RestoreRequest request = new RestoreRequest(nonce);
		mStoreService.sendRestoreRequest(request, mCallback);
	}
	
	/**
	 * 查詢購買的交易
	 * 
	 * @param activity
	 * @param bShowToast 是否要顯示 Toast message
	 * @param transactionID
	 * @param transactionReceipt
	 * @param mSaveRunnable
	 * @param mPurchaseFailRunnable
	 * @param mRefundRunnable
	 */
	public static void queryPurchase(
			final Activity activity,
			final boolean bShowToast,
			String transactionID,
			String transactionReceipt,
			final Runnable mSaveRunnable,
			final Runnable mPurchaseFailRunnable,
			final Runnable mRefundRunnable)
	{
		TransactionStateRequestCallback mCallback = 
				new TransactionStateRequestCallback(){
			@Override
			public void onResult(String nonce, int state) {
				String result = "";
				boolean bSuccess = false, bRefund = false;
				
				// State 1 sets success, 2 sets refund, and 0 and -1 set neither. A state not
				// listed keeps result empty and both flags false, so it also ends in the fail
				// runnable.
				switch (state) {
					case 2:
						result = "結果:此商品是已退款狀態。";
						bSuccess = false;
						bRefund = true;
						break;
					case 0:
						result = "結果:交易狀態無效。";
						bSuccess = false;
						bRefund = false;
						break;
					case 1:
						result = "結果:交易成功。";
						bSuccess = true;
						bRefund = false;
						break;
					case -1:
						result = "結果:交易狀態未知。";
						bSuccess = false;
						bRefund = false;
						break;
				} // switch 
				
				// Exactly one of the three runnables runs, directly on the thread delivering the
				// callback; only the toast is posted to the UI thread.
				if (bSuccess == true) {
					mSaveRunnable.run();
				} // if
				else if (bRefund == true) {
					mRefundRunnable.run();
				} // else if
				else {
					mPurchaseFailRunnable.run();
				} // else 
				
				final String _result = result;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bShowToast == true) {
							Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();							
						} // if
					}
				});
			}

			@Override
			public void onError(String nonce, int errorCode) {
				String result = "";
				switch (errorCode) {
					case ERROR_DATA_NETWORK_NOT_AVALIABLE:
						result = "錯誤 :沒有可用的網路資料。";
						break;
					case ERROR_HTTP_CONNECTION:
						result = "錯誤 :與Hami Apps軟體商店發生HTTP連線錯誤。";
						break;
					case ERROR_MISSING_PERMISSION:
						result = "錯誤 :應用程式的權限不足。";
						break;
					case ERROR_NEED_UPDATE_AM:
						result = "錯誤 :需更新Hami Apps軟體。";
						break;
					case ERROR_NO_IMEI:
						result = "錯誤 :裝置沒有IMEI資訊。";
						break;
					case ERROR_NOT_FOUND_AM:
						result = "錯誤 :未安裝Hami Apps軟體。";
						break;
					case ERROR_SERVICE_NOT_AVAILABLE:
						result = "錯誤 :查詢請求被拒絕。";
						break;
					case ERROR_TIMEOUT:
						result = "錯誤 :查詢處理時間過長，超過合理的設定值。";
						break;
					case 10:
						// 找不到交易紀錄
						result = "錯誤 :找不到對應的交易紀錄。";
						break;
					case ERROR_UNKNOWN:
						result = "錯誤 :未知。";
						break;					
				} // switch 
				
				// Every error code, listed or not, ends in the purchase-fail runnable; a code not
				// in the switch leaves the toast text empty.
				mPurchaseFailRunnable.run();				
								
				final String _result = result;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bShowToast == true) {
							Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();							
						} // if
					}
				});
			}		
		}; // TransactionStateRequestCallback		
		
		if (mStoreService == null) {
			mStoreService = new StoreService(activity);
		} // if
		
		// Uses the fixed NONCE, not a caller-supplied value.
		TransactionStateRequest request = 
				new TransactionStateRequest(NONCE, transactionID, transactionReceipt);
		mStoreService.sendTransactionStateRequest(request, mCallback);
	}
	
	public static long GetTimeInMillisFromString(String mTime) {
		// Expects year-month-day, one space, then hour:minute:second; a malformed string throws
		// NumberFormatException or ArrayIndexOutOfBoundsException.
		String[] time1 = mTime.split("\\-");		

		int year = Integer.parseInt(time1[0]);
		// Calendar months are zero-based, so a month field of 03 becomes 2.
		int month = (Integer.parseInt(time1[1]) - 1);

		String[] time2 = time1[2].split(" ");
		int day = Integer.parseInt(time2[0]);

		String[] time3 = time2[1].split(":");
		int hour = Integer.parseInt(time3[0]);
		int min = Integer.parseInt(time3[1]);
		int sec = Integer.parseInt(time3[2]);
		
		// Fields are read in the default time zone. set() leaves the millisecond field at the
		// current instant's value, so two calls with the same string can differ by up to 999 ms.
		Calendar rightNow = Calendar.getInstance();
		rightNow.set(year, month, day, hour, min, sec);
		
		return rightNow.getTimeInMillis();
	}

	/**
	 * Recycle purchase service
	 */
	public static synchronized void destroy() {
		// Does nothing if no request ever created the service.
		if (mStoreService != null)
			mStoreService.destroy();
	}
}
