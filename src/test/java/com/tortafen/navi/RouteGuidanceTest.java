package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.receiver.TestDevice.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.StrDrawInfo.StrDrawNaviInfo;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.NaviPaint;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Search, destination, route list and guidance, from the home scene through the app's own screens.
 * The app starts its location engine once per process, so the job through the screens runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteGuidanceTest {
	// Taipei Main Station and the Xinyi Starbucks, as the search data holds them
	static final double START_LON = 121.517055, START_LAT = 25.047675;
	static final double DEST_LON = 121.566911, DEST_LAT = 25.035872;
	static final double EARTH = 6371000;

	/** The trial button starts the minute trial in a static, which the next test's start must not inherit. */
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void guideToSearchedPlaceFromHome() throws Exception {
		startWithGpsAt(START_LON, START_LAT);
		goToSearchedPlace();
		com.tortafen.receiver.TestDevice.openFromNaviMenu("路徑清單");

		// from the car's fix east along its latitude, then south to the place
		assertEquals(R.layout.navi_routing_path_dialog, SceneManager.getCurrentViewLayoutResId());
		ListView route = list(scene(R.layout.navi_routing_path_dialog).findViewById(R.id.route_list));
		assertEquals(2, route.getAdapter().getCount());
		List<String> east = texts(route.getAdapter().getView(0, null, route)), south = texts(route.getAdapter().getView(1, null, route));
		assertEquals("東向道路", east.get(0));
		assertTrue(east.toString(), east.contains("5.0"));
		assertEquals("南向道路", south.get(0));
		assertTrue(south.toString(), south.contains("1.3"));
		assertTrue(((TextView) scene(R.layout.navi_routing_path_dialog).findViewById(R.id.label_estimated_distance)).getText().toString().startsWith("6.3"));
		click(R.layout.navi_routing_path_dialog, R.id.btn_RSK);
		assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());

		// the guidance panel's next turn (south, right) and remaining distance follow the car east
		for (double lon : new double[] { START_LON + 0.002, START_LON + 0.012 }) {
			double toTurn = EARTH * Math.toRadians(DEST_LON - lon) * Math.cos(Math.toRadians(START_LAT));
			double remain = toTurn + EARTH * Math.toRadians(START_LAT - DEST_LAT);
			StrDrawNaviInfo shown = guideAt(lon, START_LAT, remain);
			assertEquals(remain, shown.nDisToTarget, 5);
			assertEquals(toTurn, shown.ShowNextRoadData.nDistance, 5);
			assertEquals("南向道路", shown.ShowNextRoadData.wsRoadName);
			assertTrue(shown.nTimeToTarget > 0);
		}
	}

	@Test
	public void routeFailsWithoutDestination() throws Exception {
		TestDevice.startPastTrial();
		PathManager pathMgr = NaviKing.pathManager;
		Position start = new Position();
		start.pointID = pathMgr.GetNewUserPOIID2(START_LAT, START_LON);
		NaviKing.targetManager.Clear();
		NaviKing.targetManager.SetStart(start, false);

		pathMgr.StartRouting();

		assertFalse(pathMgr.GetRoutingResult(false));
	}

	/** From the map: destination, search, keyword "星巴克", the second place found (星巴克信義門市) and "go", until the route is planned and the map is back. */
	static void goToSearchedPlace() throws InterruptedException {
		RouteToolsTest.goToSearchedPlace("星巴克", 1);
	}

	/** The app past its licence trial on the map, with the device's GPS on and a fix at the given point. */
	public static void startWithGpsAt(double lon, double lat) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.System.putString(context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TestDevice.startPastTrial();
		moveTo(lon, lat);
	}

	/** A GPS fix at the point, once the app's location engine has taken it. */
	static void moveTo(double lon, double lat) throws InterruptedException {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setSpeed(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		for (int i = 0; i < 50 && (LocationEngine.currPos.Lon != lon || LocationEngine.currPos.Lat != lat); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(lon, LocationEngine.currPos.Lon, 1e-9);
	}

	/** What the guidance panel paints once the engine has taken the car at the point (at most 3 s of its ticks). */
	private static StrDrawNaviInfo guideAt(double lon, double lat, double remain) throws InterruptedException {
		moveTo(lon, lat);
		for (int i = 0; i < 30 && (NaviPaint.strDrawInfo == null || Math.abs(NaviPaint.strDrawInfo.DrawNaviInfo.nDisToTarget - remain) > 5); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return NaviPaint.strDrawInfo.DrawNaviInfo;
	}

	public static void waitFor(int layout) throws InterruptedException {
		for (int i = 0; i < 50 && SceneManager.getCurrentViewLayoutResId() != layout; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(layout, SceneManager.getCurrentViewLayoutResId());
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	public static ListView list(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
