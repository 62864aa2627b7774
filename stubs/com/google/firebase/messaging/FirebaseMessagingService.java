// Stands in for Firebase Cloud Messaging's service base class (push): no push server delivers here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /** A message delivered to the service as the manifest's intent MESSAGING_EVENT, its data in the extras. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
            java.util.Map<String, String> data = new java.util.HashMap<>();
            for (String key : intent.getExtras().keySet()) data.put(key, intent.getExtras().getString(key));
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
