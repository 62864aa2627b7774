/*
 * Finds the service the manifest declares for the MESSAGING_EVENT action and runs it directly with
 * a push intent, then reads the first notification posted. The alert extra carries title and body
 * as JSON and the lk extra a push id and type; only the body text is compared with the
 * notification.
 */
package com.tortafen.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Firebase message, delivered to the service the manifest names for MESSAGING_EVENT, is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {

    @Test
    public void firebaseMessageIsShownAsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("alert", "{\"title\":\"NaviKing\",\"body\":\"新版圖資上線\"}")
                .putExtra("lk", "{\"pushid\":\"p18\",\"pushtype\":1}");
        // resolveService matches on action and package; with no match it returns null and the case
        // fails here.
        String name = context.getPackageManager().resolveService(push, 0).serviceInfo.name;
        // create then startCommand hands the built intent, extras included, to the service's
        // onStartCommand.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if nothing was posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新版圖資上線", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
