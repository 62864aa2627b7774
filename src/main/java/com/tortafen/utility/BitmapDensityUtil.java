/*
 * Marks a Bitmap or Canvas as density-free, so Android does not scale it for screen density, and
 * returns the same object so calls can be chained.
 */
package com.tortafen.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapDensityUtil {
	public static Bitmap SetDensityNone(Bitmap bmp){
		bmp.setDensity(Bitmap.DENSITY_NONE);
		return bmp;
	}

	public static Canvas SetDensityNone(Canvas canvas){
		canvas.setDensity(Bitmap.DENSITY_NONE);
		return canvas;
	}
}
