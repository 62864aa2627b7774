package com.tortafen.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.api.ad.GcmManager;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.gcm.GcmBroadcastReceiver;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Parsing and notifying need a message.
        if (remoteMessage == null) return;

        // The message data carries the same keys as a GCM push, so it takes the same path to the
        // notification and the push logs.
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        GcmBroadcastReceiver.sendNotification(this, extras);
    }

    @Override
    public void onNewToken(String s) {
        String deviceId = UtilityApi.getHardwareId(this);
        // An empty token is not registered. s must not be null, because isEmpty is called on it.
        if (s.isEmpty() == false)
            GcmManager.registerToken(this, "https://push.example/api/", deviceId, s);
    }
}
