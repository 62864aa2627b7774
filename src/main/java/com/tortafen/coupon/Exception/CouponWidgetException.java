/*
 * Checked error thrown by CouponWidget's constructor; the no-argument form carries a fixed message
 * about the app id.
 */
package com.tortafen.coupon.Exception;

public class CouponWidgetException extends Exception {
	private static final long serialVersionUID = 1L;

	public CouponWidgetException() {
        super("Coupon app_id maybe is null or empty.");
	}
	
	public CouponWidgetException(String message) {
        super(message);
	}
}
