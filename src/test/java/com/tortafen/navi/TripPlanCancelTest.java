/*
 * Plans a route to a searched place and adds a second place through the destination options'
 * extend key. The test then deletes a stop in the trip plan and simulates, which leaves one
 * destination. Opening the plan again and pressing cancel must leave that count unchanged.
 */
package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static org.junit.Assert.assertEquals;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip plan of a route with a waypoint: the waypoint deleted and the trip simulated, the plan's cancel key keeps what is left. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanCancelTest {

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void cancelAfterSimulatedDeleteKeepsTheDestinationLeft() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteToolsTest.goToSearchedPlace("星巴克", 1);
		RouteToolsTest.showSearchedPlace("捷運松江南京站", 0);
		click(R.layout.info_poi_info, R.id.btn_goto);
		// The extend key is clicked inside RouteDetourTest.route, the same wrapper used for the
		// simulation below.
		RouteDetourTest.route(() -> click(R.layout.navi_dest_option_dialog, R.id.navi_btn_extend));
		RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);
		TestDevice.openFromNaviMenu("路徑清單");
		click(R.layout.navi_routing_path_dialog, R.id.navi_btn_trip_plan);
		click(R.layout.navi_trip_plan_dialog, R.id.navi_btn_delete);
		RouteDetourTest.route(() -> click(R.layout.navi_trip_plan_dialog, R.id.navi_btn_simulation));
		RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);
		// One destination remains after delete and simulation. The identical assertion after
		// cancel shows that cancel neither restored nor dropped a stop.
		assertEquals(1, NaviKing.targetManager.GetDestCount());

		TestDevice.openFromNaviMenu("路徑清單");
		click(R.layout.navi_routing_path_dialog, R.id.navi_btn_trip_plan);
		click(R.layout.navi_trip_plan_dialog, R.id.btn_cancel);

		assertEquals(1, NaviKing.targetManager.GetDestCount());
	}
}
