package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip plan of a route planned from the GPS fix, opened from the navi menu's route list. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanTest {

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void tripPlanOpensFromRouteList() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteToolsTest.goToSearchedPlace("星巴克", 1);
		com.tortafen.receiver.TestDevice.openFromNaviMenu("路徑清單");
		assertEquals(R.layout.navi_routing_path_dialog, SceneManager.getCurrentViewLayoutResId());

		click(R.layout.navi_routing_path_dialog, R.id.navi_btn_trip_plan);

		assertEquals(R.layout.navi_trip_plan_dialog, SceneManager.getCurrentViewLayoutResId());
		// the one destination, highlighted as the selected row
		assertTrue(RouteToolsTest.rows(R.layout.navi_trip_plan_dialog, R.id.destination_list).contains("星巴克信義門市"));
	}
}
