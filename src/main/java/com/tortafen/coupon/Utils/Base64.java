/*
 * Wraps Android's decoder, turning its IllegalArgumentException on bad input into
 * Base64DecoderException with the same message.
 */
package com.tortafen.coupon.Utils;

/**
 * Decodes the Base64 coupon icons.
 */
public class Base64 {
	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
