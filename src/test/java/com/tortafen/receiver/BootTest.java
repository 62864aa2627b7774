package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At boot the app starts NaviKing only when its start-at-boot setting is on. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsNaviKingWhenSet() {
        Assume.assumeTrue(TestDevice.built("com.tortafen.receiver.SystemReceiver", "com.tortafen.sms.SIMStateReceiver"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("boot_start", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
    }

    @Test
    public void bootLeavesTheAppClosedByDefault() {
        Assume.assumeTrue(TestDevice.built("com.tortafen.receiver.SystemReceiver", "com.tortafen.sms.SIMStateReceiver"));
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
