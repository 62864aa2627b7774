/*
 * Two checked exceptions for coupon data and service errors; being inner, non-static classes, each
 * needs an enclosing CouponExceptions instance.
 */
package com.tortafen.coupon.Exception;

public class CouponExceptions {

	class CouponDataException extends Exception {
		public CouponDataException() {
		};

		public CouponDataException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 1L;
	}

	class CouponServiceException extends Exception {
		public CouponServiceException() {
		};

		public CouponServiceException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 1L;
	}
}
