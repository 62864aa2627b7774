package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.model.GetPlanDetailResult;
import com.tortafen.model.POIDetailResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.TripUploadPlanResult;
import com.tortafen.model.UploadPlanData;
import com.tortafen.model.json.GetTripInfo;
import com.tortafen.model.json.UKInfo;
import com.tortafen.model.json.WebPostImpl;
import com.tortafen.standin.AppServerStandIn;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member and POI requests of the app, posted by WebService to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * The base address given to every WebItem here, alongside its action name.
	 */
	static final String N5 = "https://n5.api.example/api/n5/";

	AppServerStandIn mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppServerStandIn.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Sets the request's JSON as the item's post data and returns the response string for a result
	 * class to parse.
	 */
	static String post(WebPostImpl request, String action) throws Exception {
		WebItem item = new WebItem(action, N5);
		item.setPostData(request.getJSONResult());
		return WebService.getResponseByType(item);
	}

	/**
	 * Unlike post, this hands the JSON to getResponseByType as a separate argument, not as the
	 * item's post data.
	 */
	static PassCodeResult getPass(String requestJSONData) throws Exception {
		return new PassCodeResult(WebService.getResponseByType(new WebItem("GetPass", N5), requestJSONData));
	}

	@Test
	public void uploadedTripPlanIsKept() throws Exception {
		String passCode = getPass(JSONPasrser.getPassRequest(null, "device-1", JSONPasrser.SOURCE_ID_DEMO)).getPassCode();
		ArrayList<UploadPlanData> pois = new ArrayList<UploadPlanData>();
		pois.add(new UploadPlanData("Harbour", 25047000, 121517000, "", "", 1, 1, "", "UK9"));
		TripUploadPlanResult uploaded = new TripUploadPlanResult(post(new GetTripInfo(passCode, GetTripInfo.UPLOAD_PLAN,
				new String[] { "", "Weekend", "", "0", "1" }, pois), "UploadPlan"));
		assertTrue(uploaded.isSuccess());

		// Reads the plan back by the id the upload returned; its name and first POI must match
		// what was sent.
		GetPlanDetailResult detail = new GetPlanDetailResult(post(new GetTripInfo(passCode, GetTripInfo.GET_PLAN_DETAILS,
				new String[] { uploaded.getNewPlanId() }), "GetPlanDetail"));
		assertEquals("Weekend", detail.getPlansDetail().get(0).getString("name"));
		JSONArray keptPois = new JSONArray(detail.getPlansDetail().get(0).getString("pois"));
		assertEquals("Harbour", keptPois.getJSONObject(0).getString("poiname"));
	}

	@Test
	public void poiDetailIsWhatTheServerWasGiven() throws Exception {
		String passCode = getPass(JSONPasrser.getPassRequest(null, "device-1", JSONPasrser.SOURCE_ID_DEMO)).getPassCode();
		mServer.putData("GetPOIDetail", "UK123", "[{\"time\":\"09:00-18:00\",\"resttime\":\"Sun\","
				+ "\"credit_card_info\":\"\",\"url\":\"\",\"intro\":\"A quiet cafe\",\"shuttleBus_guide\":\"\","
				+ "\"drive_guide\":\"\",\"traffic_guide\":\"\",\"url_localking\":\"\",\"equipment\":[]}]");
		POIDetailResult detail = new POIDetailResult(post(new UKInfo(passCode, "UK123"), "GetPOIDetail"));
		assertEquals("A quiet cafe", detail.getIntro());
		assertEquals("09:00-18:00", detail.getTime());
	}
}
