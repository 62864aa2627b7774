/*
 * Sends one simulated GPS fix through the shadow LocationManager. It polls until the location
 * engine reports state 3, then checks that the engine's GPS data holds the fix's coordinates and
 * its speed converted to km/h.
 */
package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tortafen.receiver.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A fix from the device's GPS reaches the location engine: it becomes the car's position, its speed in km/h. */
@RunWith(RobolectricTestRunner.class)
public class GpsFixTest {

    @After
    public void endMinuteTrial() {
        // The flag is static and would carry into the next test in the same process.
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    @Test
    public void gpsFixBecomesTheCarPosition() throws Exception {
        TestDevice.startPastTrial();
        Thread.sleep(300);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0339);
        fix.setLongitude(121.5645);
        fix.setSpeed(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Up to 50 polls, 100 ms apart, idle the main looper each time so that posted location
        // callbacks run, giving at most about 5 s.
        for (int i = 0; i < 50 && LocationEngine.getgpsok() != 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(3, LocationEngine.getgpsok());
        assertEquals(121.5645, LocationEngine.getGPSDATA().x, 1e-6);
        assertEquals(25.0339, LocationEngine.getGPSDATA().y, 1e-6);
        // The fix's 10 m/s times 3.6 gives the expected 36 km/h.
        assertEquals(36, LocationEngine.getGPSDATA().speed, 1e-3);
    }
}
