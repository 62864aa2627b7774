package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.navi.RouteGuidanceTest.list;
import static com.tortafen.receiver.TestDevice.scene;
import static com.tortafen.navi.RouteGuidanceTest.texts;
import static com.tortafen.navi.RouteGuidanceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.GPSStatusHelper;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.navi.GPSStatusView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The navi menu's tools, opened by the D-pad centre key on the map. The app starts its location engine
 * once per process, so the job that plans a route from the GPS fix runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteToolsTest {

	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void a_routePOIsListPlacesOnRoute() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		goToSearchedPlace("星巴克", 1);

		TestDevice.openFromNaviMenu("沿途景點");

		assertEquals(R.layout.navi_route_poi_dialog, SceneManager.getCurrentViewLayoutResId());
		List<String> rows = rows(R.layout.navi_route_poi_dialog, R.id.sights_list);
		// the station the car starts at, then the place it goes to; the Starbucks on Nanjing Road lies 500 m off the route
		assertTrue(rows.toString(), rows.indexOf("台北車站") >= 0 && rows.indexOf("台北車站") < rows.indexOf("星巴克信義門市"));
		assertTrue(rows.toString(), !rows.contains("星巴克南京門市"));
	}

	@Test
	public void b_cmsListOpensFromNaviMenu() throws Exception {
		AppServerStandIn server = AppServerStandIn.start();
		server.putSoapResult("GetRoadInfo", "[{\"View_RoadSpeed\":[],\"GetCCTVByRoadID\":[],\"DT_CityCMS\":[],\"Note\":[],\"Note_Road\":[],"
				+ "\"DT_CityEvent\":[{\"DC_Content\":\"市民大道 施工\",\"DC_CityID\":1,\"DC_px\":121530000,\"DC_py\":25047675,"
				+ "\"DC_eType\":\"施工\",\"DC_RoadID\":0,\"DC_HappenTime\":\"2026-12-16 09:00:00\",\"DC_UpdateTime\":\"2026-12-16 09:00:00\"}],"
				+ "\"DT_AccidentProne\":[]}]");
		try {
			TestDevice.startPastTrial();
			TestDevice.openFromNaviMenu("沿途事件");
			waitFor(R.layout.navi_cms_list);
			assertTrue(rows(R.layout.navi_cms_list, R.id.cms_list).contains("市民大道 施工"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void c_gpsStatusOpensFromNaviMenu() throws Exception {
		TestDevice.startPastTrial();
		TestDevice.openFromNaviMenu("GPS狀態");

		assertEquals(R.layout.navi_gpsstatus_dialog, SceneManager.getCurrentViewLayoutResId());
		ViewGroup body = (ViewGroup) scene(R.layout.navi_gpsstatus_dialog).findViewById(R.id.lbody_status);
		View status = body.getChildAt(0);
		assertTrue(status instanceof GPSStatusView);
		status.layout(0, 0, 480, 400);
		status.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void d_gpsStatusScreenNamesTheHeading() throws Exception {
		GPSStatusHelper.nDegree = 90;
		org.robolectric.android.controller.ActivityController<UiGPSStatus> screen = Robolectric.buildActivity(UiGPSStatus.class).setup();
		try {
			TextView degree = (TextView) screen.get().findViewById(R.id.ui_gps_degree_tv);
			// the screen refreshes its texts once a second
			for (int i = 0; i < 30 && degree.getText().length() == 0; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(screen.get().getString(R.string.navi_direction_005), degree.getText().toString());
		} finally {
			screen.pause().stop().destroy();
			GPSStatusHelper.nDegree = -1;
		}
	}

	@Test
	public void e_gpsStatusScreenShowsTheSatellites() {
		org.robolectric.android.controller.ActivityController<UiGPSStatus> screen = Robolectric.buildActivity(UiGPSStatus.class).setup();
		try {
			ViewGroup body = (ViewGroup) screen.get().findViewById(R.id.ui_gps_date_tv).getParent();
			View satellites = body.getChildAt(body.getChildCount() - 1);
			assertTrue(satellites instanceof com.tortafen.widget.GPSSatellitesView);
			assertTrue(satellites.isShown());
		} finally {
			screen.pause().stop().destroy();
		}
	}

	/** From the map, a keyword search for the text, its found place at the row, and "go": waits for the route. */
	static void goToSearchedPlace(String keyword, int row) throws InterruptedException {
		showSearchedPlace(keyword, row);
		RouteDetourTest.route(() -> click(R.layout.info_poi_info, R.id.btn_goto));
		waitFor(R.layout.navi_main_dialog);
	}

	/** From the map, the navi menu's search, a keyword search for the text and the page of its found place at the row. */
	public static void showSearchedPlace(String keyword, int row) throws InterruptedException {
		TestDevice.openFromNaviMenu("查    詢");
		GridView menu = (GridView) scene(R.layout.info_main).findViewById(R.id.gridview);
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		View keyboard = scene(R.layout.keyboard_input);
		((EditText) keyboard.findViewById(R.id.keyboard_edittext)).setText(keyword);
		keyboard.findViewById(R.id.info_btn_confirm).performClick();
		waitFor(R.layout.info_kw_list);
		ListView found = list(scene(R.layout.info_kw_list).findViewById(R.id.info_kw_list));
		found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
		assertEquals(R.layout.info_poi_info, SceneManager.getCurrentViewLayoutResId());
	}

	/** The texts of the rows of the list in the view with the id on the scene. */
	public static List<String> rows(int layout, int id) {
		ListView list = list(scene(layout).findViewById(id));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++)
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}
}
