/*
 * Marks a bitmap density-free so it draws unscaled, returning the same object.
 */
package com.tortafen.coupon.Utils;

import android.graphics.Bitmap;

public class BitmapUtil {
	public static Bitmap SetDensityNone(Bitmap bmp) {

		Bitmap bitmap;
		bmp.setDensity(Bitmap.DENSITY_NONE);
		bitmap = bmp;
		return bitmap;
	}
}
