package com.tortafen.coupon.Utils;

/**
 * Thrown when a coupon icon is not valid Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
