package com.tortafen.api.ad;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a push message as a notification that opens the given intent when tapped.
 */
public class NotificationApi {

	static final String CHANNEL_ID = "push";

	/**
	 * Each push id gets its own notification, so a later push does not replace an earlier one.
	 */
	public static void send(Context context, Intent intent, String pushId, double lat, double lon, String memId,
			int iconResId, String title, String body) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
		}
		int id = pushId == null ? 0 : pushId.hashCode();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setSmallIcon(iconResId);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
