package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.receiver.TestDevice.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.settings.SettingScenesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A traffic event ahead on the route, shown in detail on the map of a landscape head unit: the event panel and its
 * detour key. The app starts its location engine once per process, so this guidance job has its own class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TmcEventDetourTest {
	// road works halfway down the route's second road (south, id 2), which runs along the Starbucks' longitude
	static final double EVENT_LAT = (RouteGuidanceTest.START_LAT + RouteGuidanceTest.DEST_LAT) / 2;
	static final String ROAD = "松仁路", WORKS = "外側車道施工";

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void detourKeyOnEventPanelRoutesAroundRoadWorks() throws Exception {
		AppServerStandIn server = AppServerStandIn.start();
		server.putSoapResult("GetRoadInfo", "[{\"View_RoadSpeed\":[],\"GetCCTVByRoadID\":[],\"DT_CityCMS\":[],\"Note\":[],\"Note_Road\":[],"
				+ "\"DT_CityEvent\":[{\"DC_Content\":\"" + WORKS + "\",\"DC_CityID\":1,\"DC_px\":" + Math.round(RouteGuidanceTest.DEST_LON * 1e6)
				+ ",\"DC_py\":" + Math.round(EVENT_LAT * 1e6) + ",\"DC_eType\":\"道路施工\",\"DC_RoadID\":2,\"DC_RoadName\":\"" + ROAD + "\","
				+ "\"DC_HappenTime\":\"2026-12-16 09:00:00\",\"DC_UpdateTime\":\"2026-12-16 09:00:00\"}],\"DT_AccidentProne\":[]}]");
		try {
			RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
			// traffic on, and its events shown in detail (the right arrows step on from the first choice)
			SettingScenesTest.openSettings((NaviKing) NaviKing.getInstance());
			GridView settings = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
			settings.performItemClick(settings.getAdapter().getView(3, null, settings), 3, 3);
			click(R.layout.car_navi_setting, R.id.carnavi_btn_tmc);
			((ViewGroup) scene(R.layout.navi_map_tmc).findViewById(R.id.car_tmc_selector)).getChildAt(2).performClick();
			((ViewGroup) scene(R.layout.navi_map_tmc).findViewById(R.id.car_tmc_event_selector)).getChildAt(2).performClick();
			click(R.layout.navi_map_tmc, R.id.btn_home);
			RouteGuidanceTest.goToSearchedPlace();
			assertEquals("東向道路", NaviKing.pathManager.GetRoutingPathName(0));

			// the car drives east toward the turn onto the road with the works, and the event panel shows them
			RouteGuidanceTest.moveTo(RouteGuidanceTest.START_LON + 0.02, RouteGuidanceTest.START_LAT);
			Map<String, Rect> drawn = new LinkedHashMap<String, Rect>();
			for (int i = 0; i < 50 && !drawn.containsKey(ROAD); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
				drawn = mapDraws();
			}
			assertTrue(drawn.toString(), drawn.containsKey(ROAD));
			Bitmap shot = GuidanceMapTest.screenshot("target/tmc_event.png");
			Rect panel = drawn.get("panel_tmc_events_bg_02"), detour = drawn.get("traffic_detour_yes_off"), ignore = drawn.get("traffic_detour_no_off");
			assertTrue(panel + " on the screen", new Rect(0, 0, shot.getWidth(), shot.getHeight()).contains(panel));
			Rect name = drawn.get(ROAD), distance = null;
			for (String text : drawn.keySet())
				if (text.matches("[0-9.]+k?m")) distance = drawn.get(text);
			assertTrue(name + " on " + panel, panel.contains(name));
			assertTrue(distance + " on " + panel, panel.contains(distance));
			assertTrue(panel.contains(detour) && panel.contains(ignore));
			// the message, white letters below the road name between the keys
			int letters = 0;
			for (int x = detour.right; x < ignore.left; x++)
				for (int y = name.bottom + 4; y < panel.bottom; y++)
					if (shot.getPixel(x, y) == Color.WHITE) letters++;
			assertTrue(letters + " pixels of the message", letters > 100);

			// a tap on the drawn detour key plans the route around the works: south first, then east
			View map = NaviKing.getNaviView();
			RouteDetourTest.route(() -> {
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
					map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, detour.centerX(), detour.centerY(), 0));
			});
			assertEquals("南向道路", NaviKing.pathManager.GetRoutingPathName(0));
			assertEquals("東向道路", NaviKing.pathManager.GetRoutingPathName(1));
		} finally {
			server.stop();
		}
	}

	/**
	 * What the map's panels draw: each text at the box its baseline and size give, and each bitmap at its box, under the
	 * name of the drawable whose art it shows where it is one of the event panel's.
	 */
	private static Map<String, Rect> mapDraws() {
		final Map<String, Rect> drawn = new LinkedHashMap<String, Rect>();
		final Map<Integer, String> art = new LinkedHashMap<Integer, String>();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (String name : new String[] { "panel_tmc_events_bg_02", "traffic_detour_yes_off", "traffic_detour_no_off" })
			art.put(BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", "com.tortafen")).getPixel(0, 0), name);
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.put(text, new Rect((int) x, (int) (y - paint.getTextSize()), (int) (x + paint.measureText(text)), (int) y));
			}
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				String name = art.get(bitmap.getPixel(0, 0));
				if (name != null) drawn.put(name, new Rect((int) left, (int) top, (int) left + bitmap.getWidth(), (int) top + bitmap.getHeight()));
			}
		};
		NaviKing.naviManager.g_pCarNaviPaint.DrawInfo(canvas);
		return drawn;
	}
}
