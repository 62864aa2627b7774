/*
 * Sends a C2DM RECEIVE broadcast aimed at the app's own package and category, lets the main looper
 * deliver it, and checks the single notification that results. The case checks its title and its
 * text from the alert's body, and that its content intent opens NaviKing as a launcher intent.
 * Unlike the Firebase case, no component is started by the test; delivery goes through whatever
 * receiver the manifest registers for the action.
 */
package com.tortafen.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.tortafen.NaviKing;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A push message delivered by the push service as Android delivers it reaches the user as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    @Test
    public void pushMessageIsShownAsNotificationThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage and the package-named category keep delivery within this app's receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("alert", "{\"title\":\"\",\"body\":\"新版圖資上線\"}")
                .putExtra("lk", "{\"pushid\":\"p17\",\"pushtype\":1}");
        context.sendBroadcast(push);
        // The broadcast is delivered on the main looper, so idling runs the receiver.
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so a duplicate post fails here.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // an empty title falls back to the app's name
        assertEquals(context.getString(com.tortafen.R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新版圖資上線", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow of the PendingIntent hands back the Intent it was made from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NaviKing.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
