/*
 * Wraps the system NotificationManager, fetched once from the context given to the constructor;
 * clear cancels all notifications this application has posted, through cancelAll.
 */
package com.tortafen.coupon.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class MyNotificationManager {

	private NotificationManager mNotifyMgr;
	private Notification mNotify;
	public static String TAG = "Notification";
	
	private Context context;
	
	public MyNotificationManager(Context context) {
		this.context = context;
		mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void setNotify(int icon, CharSequence strTitle, CharSequence strContent) {
	}
	
	public void clear() {
		mNotifyMgr.cancelAll();
	}
		
}
