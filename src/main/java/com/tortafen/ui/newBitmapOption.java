package com.tortafen.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmaps are laid out in pixels by the map and keyboard screens, so from SDK 4 on (where density
 * scaling came in) they are decoded and drawn at their own pixel size.
 */
public class newBitmapOption {

	/** Options that decode a resource without scaling it to the screen density. */
	public static BitmapFactory.Options getDecodeBitmapOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return options;
	}

	public static BitmapFactory.Options getBitmapOption() {
		return getDecodeBitmapOption();
	}

	/** The drawable keeps its bitmap's pixel size instead of being scaled to the screen density. */
	public static void SetBitmapDrawableDensity(BitmapDrawable drawable) {
		if (drawable.getBitmap() != null) {
			drawable.setTargetDensity(drawable.getBitmap().getDensity());
		}
	}
}
