package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortafen.NaviKing;
import com.tortafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Guidance ends at the destination, on routes with no, one and two waypoints, through GPS fixes alone. The app starts its location engine once per process, so this guidance job has its own class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RouteArrivalTest {
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void guidanceEndsAtDestinationAfterNoneOneOrTwoWaypoints() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteToolsTest.goToSearchedPlace("星巴克", 1);
		driveToEachDestination(1);

		RouteToolsTest.goToSearchedPlace("星巴克", 0);
		extendDestination("捷運松江南京站", 0);
		driveToEachDestination(2);

		RouteToolsTest.goToSearchedPlace("星巴克", 1);
		extendDestination("星巴克", 0);
		extendDestination("捷運松江南京站", 1);
		driveToEachDestination(3);
	}

	/** The found place's "go" while a destination is set, then the option dialog's extend key: the old destination becomes a waypoint. */
	private static void extendDestination(String keyword, int row) throws InterruptedException {
		RouteToolsTest.showSearchedPlace(keyword, row);
		click(R.layout.info_poi_info, R.id.btn_goto);
		RouteDetourTest.route(() -> click(R.layout.navi_dest_option_dialog, R.id.navi_btn_extend));
		RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);
	}

	/** GPS fixes at each destination in turn: each waypoint leaves the list; at the last one the route and the destinations are cleared and the panel no longer guides. */
	private static void driveToEachDestination(int count) throws Exception {
		assertEquals(count, NaviKing.targetManager.GetDestCount());
		List<MyLocation> stops = new ArrayList<MyLocation>();
		for (int i = 0; i < count; i++)
			stops.add(NaviKing.pathManager.GetPointLocation(NaviKing.targetManager.DestData(i).pointID, 0));
		String arriveTime = RuntimeEnvironment.getApplication().getString(R.string.navi_arrive_time);
		for (int i = 0; i < count - 1; i++) {
			assertTrue(GuidanceMapTest.panelAt(stops.get(i).lon, stops.get(i).lat).contains(arriveTime));
			assertEquals(count - 1 - i, NaviKing.targetManager.GetDestCount());
			assertFalse(NaviKing.pathManager.g_RoutingPath.isEmpty());
		}
		List<String> panel = GuidanceMapTest.panelAt(stops.get(count - 1).lon, stops.get(count - 1).lat);
		assertFalse(panel.toString(), panel.contains(arriveTime));
		assertEquals(0, NaviKing.targetManager.GetDestCount());
		assertTrue(NaviKing.pathManager.g_RoutingPath.isEmpty());
		assertTrue(NaviKing.naviManager.g_bFreeNavi);
	}
}
