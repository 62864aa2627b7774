package com.tortafen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GeoSMS with a position, delivered as Android does, opens NaviKing's map on that point. */
@RunWith(RobolectricTestRunner.class)
public class SmsPositionTest {

    @Test
    public void geoSmsOpensNaviKingOnThePoint() throws Exception {
        TestDevice.installMapData();
        Application app = RuntimeEnvironment.getApplication();

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { pdu("0912345678", "http://g.ed8.tw/?q=25.047,121.517&GeoSMS") });
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("isSMS", false));

        Activity naviKing = Robolectric.buildActivity(Class.forName("com.tortafen.NaviKing").asSubclass(Activity.class), launch).setup().get();
        Intent smsService = TestDevice.nextStartedService("com.tortafen.sms.SMSService");
        assertTrue(smsService.getExtras().containsKey("pdus"));

        Robolectric.buildService(Class.forName("com.tortafen.sms.SMSService").asSubclass(Service.class), smsService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        View root = naviKing.getWindow().getDecorView();
        assertTrue(TestDevice.shows(root, naviKing.getString(R.string.sms_get_location_from_sms)));
        assertTrue(TestDevice.shows(root, "0912345678"));
        double[] point = TestDevice.shownPoint();
        assertEquals(121.517, point[0], 1e-6);
        assertEquals(25.047, point[1], 1e-6);
    }

    /** A GSM SMS-DELIVER PDU in UCS-2 from the given number. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x23 }, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
