package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.POIData;
import com.tortafen.navi.jni.StrDrawInfo.StrDrawMapInfo;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.FavListDBAdapter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * Speed cameras on a planned route, and the navi menu's route home. The app starts its location engine once per process,
 * so the job that needs GPS fixes runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteDetourTest {
	// Taipei Main Station and the Xinyi Starbucks, as the search data holds them; a speed camera (50 km/h) lies on the road east
	static final double START_LON = 121.517055, START_LAT = 25.047675, DEST_LON = 121.566911, DEST_LAT = 25.035872, CAMERA_LON = 121.53;

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void a_cameraAheadShowsWhileDriving() throws Exception {
		RouteGuidanceTest.startWithGpsAt(START_LON, START_LAT);
		route(() -> NaviKing.naviManager.GoNaviPrepare(DEST_LAT, DEST_LON, "星巴克信義門市", 0));

		double toCamera = 6371000 * Math.toRadians(0.001) * Math.cos(Math.toRadians(START_LAT));
		StrDrawMapInfo shown = mapInfoAt(CAMERA_LON - 0.001);
		assertTrue(shown.bCCD);
		assertEquals(toCamera, shown.CCDDis, 5);
		assertEquals(50, shown.CCDSpeed);
		assertFalse(mapInfoAt(CAMERA_LON + 0.001).bCCD);
	}

	@Test
	public void c_setDestinationMenuRoutesHome() throws Exception {
		TestDevice.startPastTrial();
		POIData home = new POIData();
		home.poiName = "台北101";
		home.lon = 121.564427;
		home.lat = 25.033671;
		new FavListDBAdapter(RuntimeEnvironment.getApplication()).open().setHome(home);
		Position start = new Position();
		start.pointID = NaviKing.pathManager.GetNewUserPOIID2(START_LAT, START_LON);
		NaviKing.naviManager.StopRouting(true);
		NaviKing.targetManager.SetStart(start, false);
		NaviKing.naviManager.setStartType(NaviManager.USER_SELECTED);

		route(() -> com.tortafen.receiver.TestDevice.openFromNaviMenu("回    家"));

		MyLocation dest = NaviKing.pathManager.GetPointLocation(NaviKing.targetManager.DestData(0).pointID, 0);
		assertEquals(home.lon, dest.lon, 1e-5);
		assertEquals(home.lat, dest.lat, 1e-5);
		assertEquals("南向道路", NaviKing.pathManager.GetRoutingPathName(1));
	}

	/** Runs the action and waits until the app has read a new route from the engine. */
	static void route(Runnable action) throws InterruptedException {
		Object before = NaviKing.pathManager.getRoutingPath();
		action.run();
		for (int i = 0; i < 50 && (NaviKing.pathManager.getRoutingPath() == before || NaviKing.pathManager.getRoutingPathSize() == 0); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(NaviKing.pathManager.getRoutingPathSize() > 0);
	}

	/** What the map panel takes from the engine once the car is at the longitude on the start's latitude. */
	private static StrDrawMapInfo mapInfoAt(double lon) throws InterruptedException {
		RouteGuidanceTest.moveTo(lon, START_LAT);
		long x = Math.round(lon * 100000);
		for (int i = 0; i < 30 && (NaviPaint.strDrawInfo == null || Math.abs(NaviPaint.strDrawInfo.DrawMapInfo.ptCarMappedX - x) > 1); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return NaviPaint.strDrawInfo.DrawMapInfo;
	}
}
