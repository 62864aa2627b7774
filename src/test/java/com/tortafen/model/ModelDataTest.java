/*
 * Checks how the app's model code reads and builds data. A POI list is parsed from JSON. Trip
 * plans are read back from an XML file written to the user data directory. A review upload's JSON
 * is built. A path picks its slowest TMC speed entry. Each test feeds in fixed input and checks
 * only the fields that the parsing or selection yields.
 */
package com.tortafen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortafen.model.json.POIUploadReviews;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.receiver.TestDevice;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.TripManager.TripData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The app's data as it reads it from the servers and from files, and as it sends it. */
@RunWith(RobolectricTestRunner.class)
public class ModelDataTest {

	@Test
	public void poiLocationWithABlankPartLeavesItUnsetAndReadsTheNextPoi() {
		// The first entry's location has a blank latitude before the comma, so parsing that part
		// cannot give a number.
		ArrayList<CouponInfoPoi> pois = POIInfoListResult.PoiListResult(
				"[{\"name\":\"A\",\"location\":\" ,121.5\"},{\"name\":\"B\",\"location\":\"25.03,121.56\"}]");
		assertEquals(2, pois.size());
		// The zero delta requires latitude to stay exactly at its default 0.
		assertEquals(0, pois.get(0).lat, 0);
		// The second entry is still read, so one bad location does not end the list.
		assertEquals(25.03, pois.get(1).lat, 1e-9);
	}

	@Test
	public void savedTripFileGivesEachPlanItsIdNameAndDays() throws Exception {
		TestDevice.freshMapData();
		// The file name is appended straight to the user data path, so that path is taken to end
		// with its separator.
		File file = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + "tripData.data");
		// Files.write does not create directories, so the parent must exist before writing.
		file.getParentFile().mkdirs();
		// UTF-8 bytes keep the Chinese plan name intact for the XML reader.
		Files.write(file.toPath(), ("<plans><plan planid=\"7\" planname=\"台南\" updatetime=\"2026-12-01\">"
				+ "<days num=\"1\"/><days num=\"2\"/></plan></plans>").getBytes("UTF-8"));

		ArrayList<TripData> plans = TripManager.readXML(Robolectric.buildActivity(Activity.class).get(), "u1");
		assertEquals(1, plans.size());
		assertEquals("7", plans.get(0).planId);
		assertEquals("台南", plans.get(0).planName);
		// Each days element becomes one entry, so two elements give two days.
		assertEquals(2, plans.get(0).mTripDayLists.size());
	}

	@Test
	public void reviewUploadCarriesItsText() throws Exception {
		JSONObject review = new JSONObject(new POIUploadReviews("uk1", 5, 4, 3, 2, "好吃").getJSONResult())
				.getJSONArray("input_datas").getJSONObject(0);
		// The first rank argument, 5, comes back under rank1 in the first element of input_datas.
		assertEquals("5", review.getString("rank1"));
		assertTrue(review.toString().contains("好吃"));
	}

	@Test
	public void slowestSpeedIsTheLowestWithItsOwnLimit() {
		Path path = new Path();
		path.roadsInfo = new RawRoadInfo();
		path.roadsInfo.aryID_SpeedLimit = new ArrayList<PathID_Speed>();
		// Each pair is TMC speed, then speed limit; the -1 speed has the lowest limit, 30.
		int[][] speedAndLimit = { { 60, 70 }, { 40, 50 }, { -1, 30 } };
		for (int[] entry : speedAndLimit) {
			PathID_Speed speed = new PathID_Speed(1, entry[1], 1, 121.5, 25.0, 0, (short) 0);
			speed.nTMCSpeed = entry[0];
			path.roadsInfo.aryID_SpeedLimit.add(speed);
		}
		int[] slowest = path.getSlowestSpeed();
		// The expected 40 and 50 show that the -1 entry is skipped and that the returned limit
		// belongs to the chosen entry, not the lowest limit.
		assertEquals(40, slowest[0]);
		assertEquals(50, slowest[1]);
	}
}
