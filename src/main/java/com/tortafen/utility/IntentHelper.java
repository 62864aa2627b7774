/*
 * Puts values into an Intent as extras under fixed key strings, which the receiving side must read
 * back with the same keys.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class IntentHelper {
	public static void appendCalllingName(Intent intent, Activity callingActivity){
		// The caller's Class object is stored, not the activity instance.
		intent.putExtra("CallingName", callingActivity.getClass());
	}
	
	public static void appendIconBitmap(Intent intent, Bitmap iconBitmap){
		intent.putExtra("Icon", iconBitmap);
	}
	
	public static void appendTargetName(Intent intent, String targetName){
		intent.putExtra("WGS84TargetName", targetName);
	}
}
