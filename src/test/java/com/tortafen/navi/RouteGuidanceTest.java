package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortafen.NaviKing;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.navi.NaviPaint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Search, routing and guidance of the old map engine through KwnEngine, PathManager and NaviEngine. */
@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceTest {
	// Taipei Main Station and Taipei 101, as the search data holds them
	static final double START_LON = 121.517055, START_LAT = 25.047675;
	static final double DEST_LON = 121.564427, DEST_LAT = 25.033671;
	static final double EARTH = 6371000;

	PathManager pathMgr;

	@Before
	public void setUp() throws Exception {
		// the app's start creates the managers, the map view and its handler
		TestDevice.installMapData();
		Robolectric.buildActivity(NaviKing.class).setup();
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pathMgr = NaviKing.pathManager;
		NaviKing.targetManager.Clear();
	}

	@Test
	public void keywordSearchFindsPlace() {
		KwnBranch[] found = KwnEngine.GetPoiFindBranches("101", true, false, 0, "", 0, 0, 0, KwnEngine.MAX_GET_DATA, 0);

		assertEquals(1, found.length);
		assertEquals("台北101", found[0].getFullName());
		assertEquals(121564427, found[0].longitude);
		assertEquals(25033671, found[0].latitude);
	}

	private void planRoute() {
		Position start = new Position();
		start.pointID = pathMgr.GetNewUserPOIID2(START_LAT, START_LON);
		start.nameID = pathMgr.GetNewUserPOINameID("台北車站");
		NaviKing.targetManager.SetStart(start, false);
		Position dest = new Position();
		dest.pointID = pathMgr.GetNewUserPOIID2(DEST_LAT, DEST_LON);
		dest.nameID = pathMgr.GetNewUserPOINameID("台北101");
		NaviKing.targetManager.AddDest(dest, false);

		pathMgr.StartRouting();
		assertTrue(pathMgr.GetRoutingResult(false));
	}

	@Test
	public void routeRunsFromStartToDestination() {
		planRoute();

		double total = 0;
		for (Path path : pathMgr.getRoutingPath())
			total += path.distance;
		// east along the start's latitude, then south to the destination
		double expected = EARTH * Math.toRadians(DEST_LON - START_LON) * Math.cos(Math.toRadians(START_LAT))
				+ EARTH * Math.toRadians(START_LAT - DEST_LAT);
		assertEquals(expected, total, expected * 0.01);
		MyLocation first = pathMgr.GetPointLocation(pathMgr.getRoutingPath().get(0).pointID, 0);
		assertEquals(START_LON, first.lon, 1e-5);
	}

	@Test
	public void routeFailsWithoutDestination() {
		Position start = new Position();
		start.pointID = pathMgr.GetNewUserPOIID2(START_LAT, START_LON);
		NaviKing.targetManager.SetStart(start, false);

		pathMgr.StartRouting();

		assertFalse(pathMgr.GetRoutingResult(false));
	}

	private StrDrawInfo driveTo(double lon, double lat) {
		GPSDATA gps = new GPSDATA();
		gps.x = lon;
		gps.y = lat;
		gps.speed = 40;
		gps.xyok1 = 3;
		NaviEngine.SetGpsData(gps);
		shadowOf(Looper.getMainLooper()).idle();
		return NaviPaint.strDrawInfo;
	}

	@Test
	public void guidanceAdvancesAsCarMoves() {
		planRoute();

		StrDrawInfo first = driveTo(START_LON + 0.01, START_LAT);
		long remain1 = first.DrawNaviInfo.nDisToTarget;
		long turn1 = first.DrawNaviInfo.ShowNextRoadData.nDistance;
		StrDrawInfo second = driveTo(START_LON + 0.03, START_LAT);

		double moved = EARTH * Math.toRadians(0.02) * Math.cos(Math.toRadians(START_LAT));
		assertEquals(moved, remain1 - second.DrawNaviInfo.nDisToTarget, moved * 0.02);
		assertEquals(moved, turn1 - second.DrawNaviInfo.ShowNextRoadData.nDistance, moved * 0.02);
		assertTrue(second.DrawNaviInfo.nTimeToTarget > 0);
	}
}
