/*
 * Describes the single purchasable VR item and records its purchase as an MD5 code tied to this
 * device. getPurchaseDatas builds, once, a map from item index to PurchaseData, whose product ID
 * depends on the platform type from AuthManager. A purchase stores the MD5 of product ID plus
 * hardware ID through SettingsManager and switches on related navigation settings; a refund stores
 * an empty code and switches them back. checkPurchaseItem recomputes the code and compares it with
 * the stored one, so a record matches only on the same device and product ID.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import net.emome.hamiapps.sdk.store.Transaction;

public class PurchaseManager {
	public static final String TAG = "PurchaseData";
	public static boolean DEBUG = false;
	
	public static final String VR_ITEM_MARKET_PRODUCT_ID = "com.tortafen.naviking.vr";	
	public static String VR_ITEM_HAMI_PRODUCT_ID = "com.tortafen.vr";
	public static String VR_ITEM_NORMAL_PRODUCT_ID = "com.tortafen.vr";
	
	public static final int VR_ITEM_INDEX = 0; // index start from 0	
	public static final int BUY_ITEM_DEFAULT_PRICE = 0;
	public static final int VR_ITEM_TITLE = R.string.purchase_my_item_vr_name;
	public static final int VR_ITEM_SUBTITLE = R.string.purchase_my_item_vr_subname;
	public static final int VR_ITEM_DESC = R.string.purchase_my_item_vr_desc;
	public static final int VR_ITEM_ICON_RES = R.drawable.icon_small_vr_kitt; 


	/**
	 * Built on the first call and reused after that; the Context passed on later calls is ignored,
	 * so titles keep the strings from the first call.
	 */
	private static HashMap<Integer, PurchaseData> purchaseMap;
	
	public static HashMap<Integer, PurchaseData> getPurchaseDatas(Context context) {
		if (purchaseMap == null) {
			purchaseMap = new HashMap<Integer, PurchaseData>();

			// product id per platform type
			HashMap<Integer, String> productID_VR = new HashMap<Integer, String>();
			// Platform types 3 and 0 share the same product ID in productID_VR.
			productID_VR.put(3, VR_ITEM_HAMI_PRODUCT_ID);
			productID_VR.put(6, VR_ITEM_MARKET_PRODUCT_ID);
            productID_VR.put(0, VR_ITEM_NORMAL_PRODUCT_ID);
			PurchaseData data_vr = new PurchaseData(VR_ITEM_INDEX,
					BUY_ITEM_DEFAULT_PRICE, 	// default 
					context.getString(VR_ITEM_TITLE), 				// title						
					context.getString(VR_ITEM_SUBTITLE), 			// subtitle					
			        context.getString(VR_ITEM_DESC), 				// description (introduce)
					productID_VR,
					VR_ITEM_ICON_RES);

			purchaseMap.put(data_vr.getIndex(), data_vr);
		}

		return purchaseMap;		
	}
	public static int getPlatformType() {

		return AuthManager.GetVersion();
	}
	public static String getPurchaseItem(PurchaseData data) {
	
		String productID = getProductID(data);
		return SettingsManager.getPurchaseMD5History(productID);
	}
	/**
	 * Returns the product ID for the current platform type; a NullPointerException, such as from a
	 * null data, leaves the empty-string default.
	 */
	public static String getProductID(PurchaseData data) {
		
		String id ="";
		
		try {
			id = data.productMap.get(getPlatformType());
		} catch (NullPointerException e ) {
			
		}
		
		return id;
	}
	/**
	 * True only when a stored code exists and equals the code recomputed for this device; a
	 * NullPointerException counts as not purchased.
	 */
	public static boolean checkPurchaseItem(Context context, PurchaseData data) {
		
		
		boolean result = false;
		try {
			String storedMd5 = getPurchaseItem(data);
			String productID = getProductID(data);
			String expectedMd5 = genderDeviceCode(context, productID);
			
			
			if (storedMd5 != null && storedMd5.equals(expectedMd5)) {
				result = true;
			}
			
			
		} catch (NullPointerException e) {
  			Log.v("Purchase", "checkpurchase fail!");
		}
		
				
		return result;
	}
	private static boolean SetPurchaseItem(Context context, PurchaseData data) {
	
		String productID = getProductID(data);	
		String myMD5 = genderDeviceCode(context, productID);	
	
		return SettingsManager.setPurchaseMD5History(productID, myMD5);
	}
	private static boolean SetRefundPurchaseItem(Context context, PurchaseData data) {
		
		String productID = getProductID(data);
		// An empty code never equals a computed MD5 hex string, so checkPurchaseItem reports false
		// afterwards.
		String myMD5 = "";

		return SettingsManager.setPurchaseMD5History(productID, myMD5);
	}
	
	
	/**
	 * getPurchaseDatas must fill purchaseMap before the lookup. The method then sets quick button
	 * 1 and voice language 4 and records the code.
	 */
	public static void SetPurchaseVRDone(Context context) {
		
		int index = VR_ITEM_INDEX;
        getPurchaseDatas(context);
        PurchaseData vrPruchaseData = purchaseMap.get(index);

        SettingsManager.setNaviQuickbutton(1);
        SettingsManager.setLangVoice(4);
        NaviKing.isCustomLangVoice = true;
        SetPurchaseItem(context, vrPruchaseData);

	}
	public static void SetPurchaseVRRefund(Context context) {
		
		int index = VR_ITEM_INDEX;
        getPurchaseDatas(context);
        PurchaseData vrPruchaseData = purchaseMap.get(index);

        SettingsManager.setNaviQuickbutton(0);
        SettingsManager.setLangVoice(0);
        NaviKing.isCustomLangVoice = false;
        SetRefundPurchaseItem(context, vrPruchaseData);
	}
	
	/**
	 * The transaction date is stored as both the purchase time and the check time, so both start
	 * out equal.
	 */
	public static void SavePurchaseVRTime(Transaction transaction){
        long time = HamiPurchaseAgent.GetTimeInMillisFromString(transaction.getDate());
        SettingsManager.setVRPurchaseTime(time);
        SettingsManager.setVRPurchaseCheckTime(time);
        SettingsManager.setVRPurchaseTransactionID(transaction.getIdentifier());
        SettingsManager.setVRPurchaseTransactionReceipt(transaction.getReceipt());
	}
	
	/**
	 * Hashes the product ID followed by the hardware ID with MD5 and appends each byte through
	 * Integer.toHexString, giving one or two lowercase digits per byte (0x0A gives "a", 0xFF gives
	 * "ff"). Returns the empty string if MD5 is unavailable.
	 */
	public static String genderDeviceCode(Context context, String productID) {
		
		String MD5_DATA = "";
		String deviceID = AuthManager.GetHardwareId(context);
		try {			
			String sourcData = productID + deviceID;
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(sourcData.getBytes());
			byte[] resultData = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			
			for (int i=0; i<resultData.length; i++) {
				hexString.append(Integer.toHexString(0xFF & resultData[i]));
			}
			
			MD5_DATA = hexString.toString();	
		    
			if(CheckDebugOpen()) {
				Log.v(TAG, "ProductID: " + productID + ",DeviceID:" + deviceID + ",MD5:" + MD5_DATA);
			}
			

		return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Returns false when Build.MODEL exactly equals an entry of the unsupported-device resource
	 * array, otherwise true; it reads that array through SceneManager's activity.
	 */
	public static boolean checkDeviceVRSupported() {

		boolean result = false;
		String myDeviceName = Build.MODEL;
		String[] VR_NOT_SUPPORT_LIST = SceneManager.getActivity().getResources().getStringArray(
				R.array.vr_device_not_support);
		for (String deviceName : VR_NOT_SUPPORT_LIST) {
			if (deviceName.equals(myDeviceName)) {
				return result;
			}
		}
		result = true;
		return result; 
	}	

	/**
	 * Logging needs both the local DEBUG flag and DebugHelper.checkOpen().
	 */
	public static boolean CheckDebugOpen()
	{
		return DEBUG && DebugHelper.checkOpen();		
	}
		
}
