package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * At boot the app starts NaviKing only when its start-at-boot setting is on. The device is a head unit without a SIM
 * card, so the SIM receiver, also woken at boot, records that no phone information was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Before
    public void headUnitWithoutSim() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @Test
    public void bootStartsNaviKingWhenSet() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("boot_start", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
    }

    @Test
    public void bootLeavesTheAppClosedByDefault() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("SIMStateReceiverPref", Context.MODE_PRIVATE).getBoolean("hasSendDataSMSAfterBoot", true));
    }
}
