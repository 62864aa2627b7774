/*
 * Static helper that sets the density of a given bitmap through Bitmap.setDensity.
 */
package com.tortafen.utility;

import android.graphics.Bitmap;

public class NewBitmap {
	public static void setDensity(Bitmap bmp, int density){
		bmp.setDensity(density);
	}
}
