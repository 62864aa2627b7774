package com.tortafen.utility;

import android.app.Activity;
import android.util.Log;

import com.tortafen.coupon.CouponDBAdapter;
import com.tortafen.coupon.model.CouponData;

public class CouponHelper {

	private static final String TAG = "CouponHelper";
	
	/**
	 * Any failure opening or reading the coupon database yields 0.
	 */
	public static int GetCouponUnreadNumber(Activity activity)
	{
		int unreadNum = 0;
		try
		{
			CouponDBAdapter db = new CouponDBAdapter(activity);
			db = db.open();

			unreadNum = (int) db.getUnreadCount();

			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			return unreadNum;
	}

	/**
	 * Returns null if opening or reading the database throws.
	 */
	public static CouponData[] GetCouponList(Activity activity)
	{
		CouponData[] coupons = null;
		try
		{
		CouponDBAdapter db = new CouponDBAdapter(activity);
		db = db.open();
		coupons = db.getAllCouponList();
		db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return coupons;
	}

	/**
	 * Failures are only printed. The caller cannot tell whether the coupon was marked read.
	 */
	public static void SetReadedByCouponId(Activity activity, String couponID)
	{
		try{
			CouponDBAdapter db = new CouponDBAdapter(activity);
			db = db.open();
			boolean bSuccess = db.updateHasBeenRead(couponID);
			db.close();
			Log.v(TAG, "Coupon :" + couponID + ",update item had been read . " + bSuccess);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
