package com.tortafen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** A GeoSMS with a position or a shared place, delivered as Android does, opens NaviKing's map on that point. */
@RunWith(RobolectricTestRunner.class)
public class SmsPositionTest {

    @Test
    public void geoSmsOpensNaviKingOnThePoint() throws Exception {
        TestDevice.installMapData();
        Activity naviKing = receive(null, pdu("0912345678", "http://g.ed8.tw/?q=25.047,121.517&GeoSMS"));

        View root = naviKing.getWindow().getDecorView();
        assertTrue(TestDevice.shows(root, naviKing.getString(R.string.sms_get_location_from_sms)));
        assertTrue(TestDevice.shows(root, "0912345678"));
        double[] point = TestDevice.shownPoint();
        assertEquals(121.517, point[0], 1e-6);
        assertEquals(25.047, point[1], 1e-6);
    }

    /**
     * A place shared as SMSSender writes it (GC01) opens on NaviKing's map: found by its address in the place data when
     * the address is longer than 6 characters, else at the point sent.
     */
    @Test
    public void sharedPlaceOpensNaviKingOnThePlaceInBothForms() throws Exception {
        TestDevice.installMapData();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);

        new SMSSender(app).sendSmsSharePoi("台北101", "0281018800", "台北市信義區信義路五段7號", "0", "0", "0912345678");
        Activity naviKing = receive(null, sent());
        View root = naviKing.getWindow().getDecorView();
        assertTrue(TestDevice.shows(root, "台北101"));
        double[] point = TestDevice.shownPoint();
        assertEquals(121.564427, point[0], 1e-6);
        assertEquals(25.033671, point[1], 1e-6);

        new SMSSender(app).sendSmsSharePoi("故宮", "0228812021", "至善路", "25.102355", "121.548493", "0912345678");
        receive(naviKing, sent());
        assertTrue(TestDevice.shows(root, "故宮"));
        point = TestDevice.shownPoint();
        assertEquals(121.548493, point[0], 1e-6);
        assertEquals(25.102355, point[1], 1e-6);
    }

    /** A friend's location request in the single-part form with only the number (no password) opens NaviKing and sends nothing back. */
    @Test
    public void locationRequestWithoutPasswordOpensNaviKingAndSendsNothing() throws Exception {
        TestDevice.installMapData();
        receive(null, pdu("0912345678", "GC02;0912345678"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    /**
     * Asking the server for my location (GC04) with no network service and no cell, as on a phone without signal, sends
     * the three nearest hotspots as BSSID,SSID,level with ';' between them.
     */
    @Test
    public void myLocationQueryWithoutCellSendsThreeHotspots() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:01", "", -40, 2412),
                ShadowScanResult.newInstance("shop", "00:11:22:33:44:02", "", -60, 2437),
                ShadowScanResult.newInstance("park", "00:11:22:33:44:03", "", -80, 2462)));

        new SMSSender(app).sendSmsQueryMyLocation();

        assertEquals("GC04;,,-1,-1;00-11-22-33-44-01,home,-40;00-11-22-33-44-02,shop,-60;00-11-22-33-44-03,park,-80",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    /** The parts of the SMS that the app sent last, as the friend's phone receives them. */
    private static Object[] sent() {
        List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        Object[] pdus = new Object[parts.size()];
        for (int i = 0; i < pdus.length; i++) {
            pdus[i] = pdu("0987654321", parts.get(i));
        }
        return pdus;
    }

    /**
     * Delivers the SMS as Android does: the receiver starts NaviKing with it (built here when it is not running yet) or,
     * NaviKing running, hands it to SMSService, which then runs. Returns NaviKing.
     */
    private static Activity receive(Activity naviKing, Object... pdus) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", pdus);
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        if (naviKing == null) {
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
            assertTrue(launch.getBooleanExtra("isSMS", false));
            naviKing = Robolectric.buildActivity(Class.forName("com.tortafen.NaviKing").asSubclass(Activity.class), launch).setup().get();
        }
        Intent smsService = TestDevice.nextStartedService("com.tortafen.sms.SMSService");
        assertTrue(smsService.getExtras().containsKey("pdus"));

        Robolectric.buildService(Class.forName("com.tortafen.sms.SMSService").asSubclass(Service.class), smsService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return naviKing;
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
