/*
 * Records and verifies the VR purchase. getPurchaseDatas lazily builds the single VR item, whose
 * product id is picked by platform type. A purchase is stored as an MD5 of product id plus
 * hardware id under that product id; checkPurchaseItem recomputes and compares it, and a refund
 * stores an empty value. Transaction date, id and receipt are saved separately.
 */
package com.tortafen.n5.vr;

import android.content.Context;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.n5.HamiPurchaseAgent;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import net.emome.hamiapps.sdk.store.Transaction;

public class PurchaseManager {
	public static final String TAG = "PurchaseData";
	public static boolean DEBUG = false;

	public static final int VR_ITEM_INDEX  	   = 0;
	public static final int VR_ITEM_TITLE 	   = R.string.purchase_my_item_vr_name;
	public static final int VR_ITEM_SUBTITLE   = R.string.purchase_my_item_vr_subname;
	public static final int VR_ITEM_DESC	   = R.string.purchase_my_item_vr_desc;	
	public static final int BUY_ITEM_DEFAULT_PRICE = 0;
	public static final int VR_ITEM_ICON_RES  = R.drawable.icon_smart_talk;

	public static final String VR_ITEM_MARKET_PRODUCT_ID = "com.tortafen.naviking.vr";
	public static String VR_ITEM_HAMI_PRODUCT_ID = "com.tortafen.vr";
	public static String VR_ITEM_NORMAL_PRODUCT_ID = "com.tortafen.vr";

	private static HashMap<Integer,PurchaseData> purchaseMap = null;

	/**
	 * Built on the first call and cached; texts are read from that call's context, and later
	 * contexts are ignored.
	 */
	public static HashMap<Integer,PurchaseData> getPurchaseDatas(Context context){
		if(purchaseMap == null)
		{
			//VR Item
			//Add VR Productid
			purchaseMap = new HashMap<Integer,PurchaseData>();

			HashMap<Integer,String> productID_VR = new HashMap<Integer,String>();
			// Only platform type 1003 has a product id, so getProductID returns null on any other
			// platform.
			productID_VR.put(1003, VR_ITEM_HAMI_PRODUCT_ID); //Hamiapps


			PurchaseData data_vr = new PurchaseData(	VR_ITEM_INDEX,
					BUY_ITEM_DEFAULT_PRICE,
					context.getString(VR_ITEM_TITLE),
					context.getString(VR_ITEM_SUBTITLE),
					context.getString(VR_ITEM_DESC),
					productID_VR,
					VR_ITEM_ICON_RES);

			purchaseMap.put(data_vr.getIndex(), data_vr);
		}
		return purchaseMap;
	}

	public static int getPlatformType(Context ctx)
	{
		return DeviceHelper.getAppVerion(ctx);
	}

	public static String getPurchaseItem(Context ctx, PurchaseData data)
	{
		String productID = getProductID(ctx,data);
		return SettingsManager.HamiVRN5.getPurchaseMD5History(ctx, productID);
	}

	/**
	 * A null item is caught and gives ""; a platform type missing from productMap gives null.
	 */
	public static String getProductID(Context ctx,PurchaseData data)
	{
		String id = "";
		try{
			id = data.productMap.get(getPlatformType(ctx));
		} catch(NullPointerException e) {
		}

		return id;
	}

	/**
	 * The stored hash must equal a fresh one for this device, so a record copied to another
	 * hardware id fails; a null stored value or any NullPointerException gives false.
	 */
	public static boolean checkPurchaseItem(Context context ,PurchaseData data)
	{	
		String shardKey;
		String genderKey;
		boolean bCheckSuccess = false;
		try{
			shardKey= getPurchaseItem(context, data);
			String productID = getProductID(context, data);
			genderKey = genderDeviceCode(context,productID);

			if(shardKey != null)
				if(shardKey.equals(genderKey))
					bCheckSuccess = true;

		} catch(NullPointerException e) {
			bCheckSuccess = false;
			Log.v("Purchase", "checkpurchase fail!");
		}	
		return bCheckSuccess;
	}

	private static boolean SetPurchaseItem(Context context ,PurchaseData data)
	{	
		String productID = getProductID(context, data);
		String myMD5 = genderDeviceCode(context,productID);
		return SettingsManager.HamiVRN5.setPurchaseMD5History(context, productID, myMD5); 
	}

	public static void clearPurchaseItem(Context context)
	{
		String productID = "";
		String myMD5 = "";
		SettingsManager.HamiVRN5.setPurchaseMD5History(context, productID, myMD5); 
	}

	/**
	 * A refund keeps the product id but stores an empty hash, which a successful genderDeviceCode
	 * result never equals.
	 */
	private static boolean SetRefundPurchaseItem(Context context ,PurchaseData data)
	{	
		String productID = getProductID(context, data);
		String myMD5 = "";
		return SettingsManager.HamiVRN5.setPurchaseMD5History(context, productID, myMD5); 
	}

	/**
	 * Calls getPurchaseDatas first so that purchaseMap is built before the VR item is looked up.
	 */
	public static void SetPurchaseVRDone(Context context)
	{
		getPurchaseDatas(context);
		PurchaseData vrPruchaseData = purchaseMap.get(PurchaseManager.VR_ITEM_INDEX);
		

		SetPurchaseItem(context, vrPruchaseData);		
	}

	public static void SetPurchaseVRRefund(Context context)
	{
		getPurchaseDatas(context);
		PurchaseData vrPruchaseData = purchaseMap.get(PurchaseManager.VR_ITEM_INDEX);
		

		SetRefundPurchaseItem(context, vrPruchaseData);	
	}

	/**
	 * Both purchase time and check time start at the transaction date parsed by HamiPurchaseAgent.
	 */
	public static void SavePurchaseVRTime(Context context, Transaction transaction){
		long time = HamiPurchaseAgent.GetTimeInMillisFromString(transaction.getDate());
		
		SettingsManager.HamiVRN5.setVRPurchaseTime(context, time);
		SettingsManager.HamiVRN5.setVRPurchaseCheckTime(context,time);
		SettingsManager.HamiVRN5.setVRPurchaseTransactionID(context, transaction.getIdentifier());
		SettingsManager.HamiVRN5.setVRPurchaseTransactionReceipt(context, transaction.getReceipt());
	}

	/**
	 * Hashes the product id followed by the hardware id with MD5 and writes each byte in hex
	 * without zero padding, e.g. 0x0a becomes "a", so results run from 16 to 32 characters.
	 * Storing and checking both use this method, so they agree. Returns "" if MD5 is unavailable.
	 */
	public static String genderDeviceCode(Context context, String productID) {
		String deviceID = UtilityApi.getHardwareId(context);
		String MD5_DATA = "";


		try {
			String sourcData = productID+deviceID;

			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(sourcData.getBytes());//incoming byte[] a of string converted to md5
			byte[] resultData = algorithm.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < resultData.length; i++) {
				hexString.append(Integer.toHexString(0xFF & resultData[i]));
			}

			MD5_DATA = hexString.toString();//Turn to store space hex value


			if(CheckDebugOpen())
				Log.v(TAG, "ProductID: " + productID + ",DeviceID:" + deviceID + ",MD5:" + MD5_DATA);

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Logging needs both the DEBUG flag and DebugHelper.checkOpen().
	 */
	public static boolean CheckDebugOpen(){
		return DEBUG == true && DebugHelper.checkOpen();
	}
}
