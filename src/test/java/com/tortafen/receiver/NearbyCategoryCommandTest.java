/*
 * Starts NaviKing on fresh map data and listens for NAVIKING broadcasts. It then sends a
 * Point2GetNearByCate command through the resolved service and the apkCaller service that service
 * starts. Exactly one answer must arrive, carrying Return_NearCatePOI and a place array whose
 * first entry is the expected Starbucks with its expected street.
 */
package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app asks for the places of a nearby category around a point; the app answers by broadcast, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class NearbyCategoryCommandTest {

    @Test
    public void nearbyCategoryIsAnsweredByBroadcast() throws Exception {
        TestDevice.freshMapData();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the close-command test, the activity is set up before the command is sent.
        Robolectric.buildActivity(Class.forName("com.tortafen.NaviKing").asSubclass(Activity.class),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        List<Intent> answers = new ArrayList<>();
        // Registered before the command so no answer is missed. The list keeps every NAVIKING
        // broadcast, which lets the count check catch duplicates.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("NAVIKING"));

        Intent command = new Intent("NAVIKING_CALLER").setPackage(app.getPackageName());
        command.putExtra("CMD_Type", "Point2GetNearByCate");
        // The point is latitude,longitude.
        command.putExtra("STR_Point", "25.0337,121.5644");
        // The category holds two words separated by a space.
        command.putExtra("STR_Cate", "餐飲 咖啡");
        String receiver = app.getPackageManager().resolveService(command, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(receiver).asSubclass(Service.class), command).create().startCommand(0, 1);
        Intent callerIntent = TestDevice.nextStartedService("com.tortafen.receiver.apkCaller");
        // Running apkCaller by hand and then idling the looper is what produces the answer
        // broadcast.
        Robolectric.buildService(Class.forName("com.tortafen.receiver.apkCaller").asSubclass(Service.class), callerIntent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // A second answer would fail here, not only a missing one.
        assertEquals(1, answers.size());
        assertEquals("Return_NearCatePOI", answers.get(0).getStringExtra("CMD_Type"));
        String[] places = answers.get(0).getStringArrayExtra("Class_POI_Array");
        // Entries are semicolon-separated with the name first. The entry itself is the failure
        // message, so a mismatch shows what came back.
        assertTrue(places[0], places[0].startsWith("星巴克;"));
        assertTrue(places[0], places[0].contains(";台北市信義區松壽路11號;"));
    }
}
