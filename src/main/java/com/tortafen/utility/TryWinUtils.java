/*
 * Broadcasts the navigation status: status true when started and false when paused, and a separate
 * close action with status false when destroyed, to any receiver registered for those actions.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.Intent;

public class TryWinUtils {
	
	public static void brocastOnStart(Context context) {
		Intent sendActivityStatus = new Intent("com.wiva.app.ACTION_NAVI_STATUS");
		sendActivityStatus.putExtra("status", true);
		context.sendBroadcast(sendActivityStatus);
	}

	public static void brocastOnPause(Context context) {
		Intent sendActivityStatus = new Intent("com.wiva.app.ACTION_NAVI_STATUS");
		sendActivityStatus.putExtra("status", false);
		context.sendBroadcast(sendActivityStatus);
	}
	
	public static void brocastOnDestory(Context context) {
        Intent sendActivityStatus = new Intent("com.wiva.app.ACTION_CLOSE_NAVI");
        sendActivityStatus.putExtra("status", false);
        context.sendBroadcast(sendActivityStatus);
	}

}
