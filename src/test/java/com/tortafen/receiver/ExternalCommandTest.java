/*
 * Sends NAVIKING_CALLER intents the way another app would and follows the chain by hand. First
 * comes the service the package manager resolves for the intent, then the NaviKing activity it
 * starts, and last the apkCaller service that activity starts. Each step is built with Robolectric
 * from the intent the previous step produced. One test checks that the map shows the given labels
 * and point; the other checks that a close command launches no activity.
 */
package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's "show this place" command opens NaviKing's map on that point. */
@RunWith(RobolectricTestRunner.class)
public class ExternalCommandTest {

    @Test
    public void showMapByLocationOpensNaviKingOnThePoint() throws Exception {
        TestDevice.installMapData();
        Application app = RuntimeEnvironment.getApplication();

        // setPackage limits resolution to this app, so resolveService finds its own handler.
        Intent command = new Intent("NAVIKING_CALLER").setPackage(app.getPackageName());
        command.putExtra("CMD_Type", "ShowMapByLocation");
        // STR_Point is latitude,longitude, while shownPoint returns longitude first, so 121.517 is
        // checked at index 0.
        command.putExtra("STR_Point", "25.047,121.517");
        // The first two comma-separated fields are expected as text on screen. The third, 500, is
        // not checked.
        command.putExtra("STR_PointByRang", "Taipei Main Station,Zhongzheng District,500");
        ResolveInfo handler = app.getPackageManager().resolveService(command, 0);
        assertEquals("com.tortafen.receiver.apkReceiver", handler.serviceInfo.name);
        // The service class is loaded from the resolved name, so the resolution asserted above is
        // also what runs.
        Robolectric.buildService(Class.forName(handler.serviceInfo.name).asSubclass(Service.class), command).create().startCommand(0, 1);

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tortafen.NaviKing", launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("isapkCaller", false));

        // setup drives the activity through its lifecycle. The apkCaller intent it starts is then
        // taken and run by hand.
        Activity naviKing = Robolectric.buildActivity(Class.forName("com.tortafen.NaviKing").asSubclass(Activity.class), launch).setup().get();
        Intent callerIntent = TestDevice.nextStartedService("com.tortafen.receiver.apkCaller");
        assertEquals("ShowMapByLocation", callerIntent.getStringExtra("CMD_Type"));
        Robolectric.buildService(Class.forName("com.tortafen.receiver.apkCaller").asSubclass(Service.class), callerIntent).create().startCommand(0, 1);
        // Idles the main looper so UI work posted by apkCaller lands before the view tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        View root = naviKing.getWindow().getDecorView();
        assertTrue(TestDevice.shows(root, "Taipei Main Station"));
        assertTrue(TestDevice.shows(root, "Zhongzheng District"));
        double[] point = TestDevice.shownPoint();
        // A tolerance of 1e-4 degrees allows for rounding in the stored point.
        assertEquals(121.517, point[0], 1e-4);
        assertEquals(25.047, point[1], 1e-4);
    }

    @Test
    public void closeCommandDoesNotOpenNaviKingThatIsNotRunning() throws Exception {
        TestDevice.installMapData();
        Application app = RuntimeEnvironment.getApplication();

        Intent command = new Intent("NAVIKING_CALLER").setPackage(app.getPackageName());
        command.putExtra("CMD_Type", "CloseNaviKingAPP");
        // apkReceiver is built directly, and no NaviKing activity exists in this test, so nothing
        // may be launched.
        Robolectric.buildService(apkReceiver.class, command).create().startCommand(0, 1);

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
