/*
 * Wraps the in-app store SDK for one purchase flow: querying products, opening the purchase
 * screen, restoring past transactions and checking a stored transaction's state. One static
 * StoreService is shared by queryItem, resumePurchase, queryPurchase and destroy. resumePurchase
 * and queryPurchase create it only if it is missing, while queryItem always replaces it. Results
 * come back through SDK callbacks, which run caller-supplied Runnables and post toasts to the UI
 * thread, and a date helper turns "yyyy-MM-dd HH:mm:ss" strings into epoch milliseconds.
 */
package com.tortafen.n5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.SettingsManager;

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

	public static final String NONCE = "naviking_nonce";
	
	/**
	 * These are matched against the errorCode values that the SDK callbacks pass in; 6 has no
	 * constant here, and queryPurchase handles 10 as a literal.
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
	 * Request code for startActivityForResult, which the calling Activity must match in
	 * onActivityResult to receive the purchase outcome.
	 */
	public static final int RESULT_HAMI_PURCHASE_REQUEST = 28835;
	public static StoreService mStoreService = null;
	private static final String TAG = "Purchase";
	
	private final static boolean DEBUG = DebugLog.VR;
	
	public final static int QUANTITY_NUMBER = 1;
	
	public static void queryItem(Context context, String nonce, String[] packageIDs, ProductRequestCallback mCallback)
	{
		ProductRequest request = new ProductRequest(nonce, packageIDs);	
		
		mStoreService = new StoreService(context);
		mStoreService.sendProductRequest(request, mCallback);
	}

	public static void purcachseItem(final Activity activity, String product_id)
	{
		String result = null;
		Intent purchase = null;
		try 
		{
			// Any of the three caught exceptions leaves purchase null and sets a message, which is
			// then shown as a toast instead of opening the store.
			purchase = StoreService.getPurchaseIntent(activity, product_id, QUANTITY_NUMBER);
		}
		catch (AMNotFoundException e) 
		{
			Log.v(TAG, "PurcachseItem - AMNotFoundException");			
			e.printStackTrace();
			result = "HamiApps沒有安裝。";
		}
		catch (AMNeedUpdateException e) 
		{
			Log.v(TAG, "PurcachseItem -AMNeedUpdateException");						
			e.printStackTrace();
			result = "HamiApps需要進行更新。";
		}
		catch (IllegalArgumentException e) 
		{
			Log.v(TAG, "PurcachseItem -IllegalArgumentException");									
			e.printStackTrace();
			result = "HamiApps發生錯誤。";
		}		
		
		final String _result = result;
		
		if (purchase != null)
		{
		    activity.startActivityForResult(purchase, RESULT_HAMI_PURCHASE_REQUEST);
		}
		else
		{
			activity.runOnUiThread(new Runnable() 
			{
				public void run() {
					Toast.makeText(activity, _result, Toast.LENGTH_LONG).show();
				}
			});
		}		
	}
	
	/**
	 * The context must be an Activity, because onError casts it so it can show the toast on the UI
	 * thread.
	 */
	public static void resumePurchase(final Context context, String nonce, final Runnable mSaveRunnable,final Runnable mFailRunnable )
	{
		RestoreRequestCallback mCallback = new RestoreRequestCallback()
		{
			public void onError(String nonce, int errorCode) 
			{
				String result = "";
				if( errorCode == ERROR_NEED_UPDATE_AM )
				{
					result = "需更新Hami Apps快捷軟體";
				}
				else if ( errorCode == ERROR_NOT_FOUND_AM )
				{
					result = "需安裝Hami Apps快捷軟體";
				}
				else if ( errorCode == ERROR_UNKNOWN  )
				{
					result = "需執行用戶登入的程序";
				}
				else
				{
					Log.v(TAG, "onError errorCode:" + errorCode);
					DebugLog.toast(context, DEBUG, "onError errorCode:" + errorCode);
					
					result = "取得購買資訊異常，請重新安裝樂客導航王";
				}
				
				final String _result = result;
				
				if (_result != null && _result.length() >0)
				{
					((Activity) context).runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							Toast.makeText(context, _result, Toast.LENGTH_LONG).show();
						}
					});
				}
			}			
			public void onResult(String nonce, Transaction[] transactions, boolean moreFlag)
			{
				// A true moreFlag marks a partial batch, which is treated as failure rather than
				// waiting for more results.
				if( !moreFlag )
				{
					if( transactions != null && transactions.length > 0 )
					{
						for( int i=0; i<transactions.length; i++ )
						{
							final String VR_ITEM_HAMI_PRODUCT_ID = "com.tortafen.vr";
							
							// Each matching transaction overwrites the saved ID and receipt, so
							// when several match, the last one in the array is kept.
							if (transactions[i].getProductIdentifier().equals(VR_ITEM_HAMI_PRODUCT_ID))
							{
								SettingsManager.setVRPurchaseTransactionID(context, transactions[i].getIdentifier());
								SettingsManager.setVRPurchaseTransactionReceipt(context, transactions[i].getReceipt());
							}								
						}
						// This runs whenever any transaction came back, even if none matched the
						// product ID.
						mSaveRunnable.run();
					}
					else
					{
						mFailRunnable.run();
					}
				}
				else
				{
					mFailRunnable.run();
				}
				
			}
		};
		
		if (mStoreService == null)
			mStoreService = new StoreService(context);
		
		RestoreRequest request = new RestoreRequest(nonce);
		mStoreService.sendRestoreRequest(request, mCallback);
	}
	
	public static void queryPurchase(final Activity activity ,final boolean bShowToast, String transactionID, String transactionReceipt
			, final Runnable mSaveRunnable,final Runnable mPurchaseFailRunnable, final Runnable mRefundRunnable)
	{
		TransactionStateRequestCallback mCallback = new TransactionStateRequestCallback() 
		{			
			public void onResult(String nonce, int state) 
			{
				String result = "";
				
				boolean bSuccess = false;
				boolean bRefund = false;
				
				// transaction states: -1 unknown, 0 invalid, 1 succeeded, 2 refunded
				switch(state)
				{
					case -1:
						result = "結果:交易狀態未知。";
						break;
					case 0:
						result = "結果:交易狀態無效。";
						break;
					case 1:
						result = "結果:交易成功。";
						bSuccess = true;
						break;
					case 2:
						result = "結果:此商品是已退款狀態。";
						bRefund = true;
						break;						
				}
				
				// Only state 1 runs the save runnable and only state 2 runs the refund runnable.
				// Every other state, including any not listed in the switch, runs the failure
				// runnable, and an unlisted state leaves the toast text empty. The runnables run
				// on the callback's thread before the toast is posted.
				if (bSuccess)
					mSaveRunnable.run();
				else if (bRefund)
				{
					mRefundRunnable.run();
				}
				else					
					mPurchaseFailRunnable.run();
									
				final String _result = result;
				
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if (bShowToast)
						{
							Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			public void onError(String nonce, int errorCode)
			{
				String result = "";
				
				switch(errorCode)
				{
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
					case ERROR_NOT_FOUND_AM:
						result = "錯誤 :未安裝Hami Apps軟體。";
						break;
					case ERROR_NO_IMEI:
						result = "錯誤 :裝置沒有IMEI資訊。";
						break;
					case ERROR_SERVICE_NOT_AVAILABLE:
						result = "錯誤 :查詢請求被拒絕。";
						break;
					case ERROR_TIMEOUT:
						result = "錯誤 :查詢處理時間過長，超過合理的設定值。";
						break;
					case ERROR_UNKNOWN:	
						result = "錯誤 :未知。";
						break;
					case 10:
						result = "錯誤 :找不到對應的交易紀錄。";														
						break;
				}
				
				// The failure runnable runs for every error code, and a code not in the switch
				// leaves the message empty.
				mPurchaseFailRunnable.run();
				
				final String _result = result;
				
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if (bShowToast)
						{
							Toast.makeText(activity, _result, Toast.LENGTH_SHORT).show();
						}
					}
				});				
			}
		};
		
		if (mStoreService == null)
			mStoreService = new StoreService(activity);
		
		// The request uses the fixed NONCE constant, not a value supplied by the caller.
		TransactionStateRequest request = new TransactionStateRequest(NONCE, transactionID, transactionReceipt);
		mStoreService.sendTransactionStateRequest(request, mCallback);
	}
	
	public static long GetTimeInMillisFromString(String mTime)
	{
		
		long result = 0L;
		
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;	
		
		// Example: "1999-01-01 01:01:01" splits on '-' into "1999", "01" and "01 01:01:01". The
		// month becomes 0 because Calendar months start at 0, and the last part splits on the
		// space and then on ':' to give 1, 1, 1. Input without this exact layout throws
		// ArrayIndexOutOfBoundsException or NumberFormatException.
		String[] time1 = mTime.split("\\-");
		
		year = Integer.parseInt(time1[0]);
		month = Integer.parseInt(time1[1])-1;						
		
		String[] time2 = time1[2].split(" ");
		
		day = Integer.parseInt(time2[0]);		
		
		String[] time3 = time2[1].split(":");
		
		hour = Integer.parseInt(time3[0]);
		min = Integer.parseInt(time3[1]);
		sec = Integer.parseInt(time3[2]);
		
		// The parsed fields are read in the device's default time zone.
		Calendar rightNow = Calendar.getInstance(); 				
		
		rightNow.set(year,month,day,hour,min,sec);
		
		result = rightNow.getTimeInMillis();
		
		return result;
	}
		
	
	/**
	 * Releases the shared StoreService if one was created. Only this method is synchronized; the
	 * methods that create the service are not.
	 */
	public static synchronized void destroy()
	{
		if( mStoreService != null ) 
		{
			mStoreService.destroy();
		}		
	}
	
}
