package com.tortafen.coupon;

import com.tortafen.coupon.model.CouponData;
import com.tortafen.coupon.model.POCData;

/**
 * Callbacks of the CouponManager requests, called from their worker threads.
 */
public class CouponCallback {
	public interface VerifyCodeCallback {
		void onSuccess(String verifyCode);
	}

	public interface CouponDataCallback {
		void getCouponDataDone(CouponData[] datas);
	}

	public interface POCDataCallback {
		void getCouponPOCDone(POCData[] datas);
	}
}
