/*
 * Broadcasts the com.NKDownloader action, idles the main looper so the receiver runs, and checks
 * that the next started activity is NaviKing with action MARKET_ACCESS.
 */
package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloader's broadcast opens NaviKing as a market access. */
@RunWith(RobolectricTestRunner.class)
public class MarketReceiverTest {

    @Test
    public void downloaderBroadcastOpensNaviKing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.NKDownloader"));
        // Without this idle the broadcast would not yet be delivered, and getNextStartedActivity
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
        assertEquals("MARKET_ACCESS", launch.getAction());
    }
}
