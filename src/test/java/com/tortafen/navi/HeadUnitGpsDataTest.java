/*
 * Starts the app with a GPS fix at the station, binds its exported service, and sends a raw binder
 * call. It then parses the reply as an AIDL reply and checks the formatted latitude, longitude and
 * speed.
 */
package com.tortafen.navi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.tortafen.receiver.valnevel.NaviKingService;
import com.valnevel.aidlservice.GPSData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A head unit's home binds the app's exported service and reads the GPS data of the device's fix (transaction 7). */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitGpsDataTest {

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void homeReadsGpsDataOfTheFix() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		// onBind with an empty intent returns the binder that a binding client would receive.
		IBinder binder = Robolectric.buildService(NaviKingService.class).create().get().onBind(new Intent());

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		// The token must match the service's interface descriptor, or the stub refuses the call.
		data.writeInterfaceToken("com.tortafen.receiver.valnevel.INaviKingService");
		binder.transact(7, data, reply, 0);
		// In AIDL replies the exception status comes first; readException rethrows any remote
		// failure.
		reply.readException();
		// AIDL writes 1 before a non-null parcelable result and 0 for null.
		assertEquals(1, reply.readInt());
		GPSData gps = GPSData.CREATOR.createFromParcel(reply);
		data.recycle();
		reply.recycle();

		assertEquals("N 25.047675", gps.GetLat());
		assertEquals("E 121.517055", gps.GetLon());
		// The fix's 10 m/s is shown as 36.00 km/hr; trim drops any padding around it.
		assertEquals("36.00 km/hr", gps.GetSpeed().trim());
	}
}
