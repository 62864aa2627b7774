/*
 * Switches traffic, and traffic along the route, on in the settings scenes of a first NaviKing
 * instance, then ends that instance. A new guidance session is started, and the test checks that
 * the route list colours the first road from the server's speed data. The second half never
 * reopens the settings, so it relies on the choices surviving finish(). AppServerStandIn answers
 * GetRoadInfo with a speed for road 1 only and is stopped in the finally block. The route is
 * planned by keyword search, and the route list is read only after pathManager reports
 * hasAppendCMSInfo.
 */
package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.navi.RouteGuidanceTest.list;
import static com.tortafen.receiver.TestDevice.scene;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.settings.SettingScenesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Traffic (TMC) switched on in its settings scene is kept over a restart, and guidance then asks the server for the route's traffic. */
@RunWith(RobolectricTestRunner.class)
public class TmcSettingTest {

	/**
	 * Clears the static trial flag after each test so it does not leak into later tests in the
	 * same JVM.
	 */
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void routeShowsServersTrafficOnceTmcIsOn() throws Exception {
		NaviKing first = TestDevice.startPastTrial();
		SettingScenesTest.openSettings(first);
		GridView settings = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
		// Item 3 of the settings grid opens car_navi_setting, whose TMC key leads to navi_map_tmc.
		settings.performItemClick(settings.getAdapter().getView(3, null, settings), 3, 3);
		click(R.layout.car_navi_setting, R.id.carnavi_btn_tmc);
		// traffic on, and with it the traffic along the route (the right arrows step from off to on)
		((ViewGroup) scene(R.layout.navi_map_tmc).findViewById(R.id.car_tmc_selector)).getChildAt(2).performClick();
		((ViewGroup) scene(R.layout.navi_map_tmc).findViewById(R.id.car_tmc_cctv_selector)).getChildAt(2).performClick();
		// Back leaves the TMC scene before finish() ends the first instance.
		SettingScenesTest.key(first, KeyEvent.KEYCODE_BACK);
		first.finish();
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false; // the trial ends with the first process

		// The server starts only after the first instance is gone. Every path out of the try stops
		// it.
		AppServerStandIn server = AppServerStandIn.start();
		try {
			// the stand-in route's first road (east, id 1) runs at 10 km/h
			server.putSoapResult("GetRoadInfo", "[{\"View_RoadSpeed\":[{\"RoadID\":1,\"Speed\":10}],\"GetCCTVByRoadID\":[],"
					+ "\"DT_CityCMS\":[],\"Note\":[],\"Note_Road\":[],\"DT_CityEvent\":[]}]");
			RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
			com.tortafen.receiver.TestDevice.openFromNaviMenu("查    詢");
			GridView menu = (GridView) scene(R.layout.info_main).findViewById(R.id.gridview);
			// Item 2 of info_main opens keyword input. The text is set directly rather than typed.
			menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
			((EditText) scene(R.layout.keyboard_input).findViewById(R.id.keyboard_edittext)).setText("星巴克");
			click(R.layout.keyboard_input, R.id.info_btn_confirm);
			RouteGuidanceTest.waitFor(R.layout.info_kw_list);
			ListView found = list(scene(R.layout.info_kw_list));
			// Row 1 of the results is picked, not row 0, and its info scene's go key plans the
			// route.
			found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
			click(R.layout.info_poi_info, R.id.btn_goto);
			// Waits up to 100 tries of 100 ms (about 10 s). On timeout the loop ends silently, and
			// the assertions below decide the outcome.
			for (int i = 0; i < 100 && !NaviKing.pathManager.hasAppendCMSInfo(); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			com.tortafen.receiver.TestDevice.openFromNaviMenu("路徑清單");

			ListView route = list(scene(R.layout.navi_routing_path_dialog).findViewById(R.id.route_list));
			// Row 0 is the east road with id 1, to which the server gave 10 km/h. Its traffic line
			// must be visible and coloured 0xE02020.
			View east = route.getAdapter().getView(0, null, route).findViewById(R.id.layout_traffic_line);
			assertEquals(View.VISIBLE, east.getVisibility());
			assertEquals(Color.rgb(0xE0, 0x20, 0x20), ((ColorDrawable) east.getBackground()).getColor());
			// Row 1 has no speed in the answer, so its traffic line stays GONE.
			assertEquals(View.GONE, route.getAdapter().getView(1, null, route).findViewById(R.id.layout_traffic_line).getVisibility());
		} finally {
			server.stop();
		}
	}
}
