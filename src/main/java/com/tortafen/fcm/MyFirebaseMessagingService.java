package com.tortafen.fcm;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import notification.NotificationEventInfo;
import notification.NotificationResources;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.R;

import util.Analytics2;
import util.NetworkUtil;
import util.FavStore;
import util.LocationUtil;
import util.ChannelHelper;

import message.PushMessage;

import push.PushApi;
import push.PushNotifier;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts a push message as a notification. The message is tagged with the stored store id and
     * the last known location.
     */
    public static void sendNotification(Context context, PushMessage msg, Intent notifyIntent) {

        String storeId = FavStore.getStoreId(context);
        Location loc = LocationUtil.getLastLocation(context);
        // Stays 0,0 when there is no last location or reading it throws.
        double wgsLat = 0, wgsLon = 0;
        if (loc != null) {
            try {
                wgsLat = loc.getLatitude();
                wgsLon = loc.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NotificationEventInfo eventInfo = new NotificationEventInfo(
                msg.getTitle(),
                wgsLat,
                wgsLon,
                storeId,
                msg.getContent(),
                msg.getLink()
        );
        NotificationResources resources = new NotificationResources(
                R.drawable.notification_icon,
                R.drawable.white_notification_icon,
                R.color.send_notification_background_color
        );

        // Notification channels exist only from Android O. The channel is created before every
        // post so that it exists before the first notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = "892";
            String channelName = "最新消息";
            ChannelHelper.createChannel(context, channelName, channelId);
        }

        // send notification
        PushNotifier.show(context, notifyIntent, eventInfo, resources);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Logged before the null check, so an empty delivery is still counted.
        Analytics2.logEvent("MyFirebaseMessagingService", "onMessageReceived");

        // Parsing and notifying need a message. The service's own notification path is skipped for
        // null.
        if (remoteMessage == null) return;

        PushMessage message = PushMessage.from(remoteMessage);
        Intent notifyIntent = message.createIntent(this);
        sendNotification(this, message, notifyIntent);
    }

    @Override
    public void onNewToken(String s) {
        String deviceId = NetworkUtil.getDeviceId(this);
        // An empty token is not registered. s must not be null, because isEmpty is called on it.
        if (s.isEmpty() == false)
            PushApi.registerToken(this, "https://push.example/api/", deviceId, s);
    }
}
