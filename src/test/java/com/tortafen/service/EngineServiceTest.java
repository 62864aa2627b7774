/*
 * Creates NaviKing on empty map files, then resolves, creates and binds EngineService with the
 * intent the SDK helper uses, and starts the engine through the returned EngineBinder.
 */
package com.tortafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import binder.EngineBinder;
import com.tortafen.receiver.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A client binds the engine service as the SDK helper does: it runs in the foreground and starts the engine on the map data. */
@RunWith(RobolectricTestRunner.class)
public class EngineServiceTest {

    @Test
    public void boundClientStartsTheEngine() throws Exception {
        // The map data here is only empty files with the expected names; installMapData points
        // naviking.data at them.
        TestDevice.installMapData();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Class.forName("com.tortafen.NaviKing").asSubclass(Activity.class),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

        Intent bind = new Intent("com.tortafen.action").setPackage(app.getPackageName()).putExtra("BindServiceFrom", "FROM_SOFT_MOBILE");
        assertEquals(EngineService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        EngineService service = Robolectric.buildService(EngineService.class, bind).create().get();
        // A foreground start is seen as notification id 255 in the shadow service.
        assertEquals(255, shadowOf(service).getLastForegroundNotificationId());

        EngineBinder binder = (EngineBinder) service.onBind(bind);
        // Success is read both from the return value 0 and from the service's static
        // isEngineCreated flag.
        assertEquals(0, binder.startEngine(2, 0, 0, 1f));
        assertTrue(EngineService.isEngineCreated());
    }
}
