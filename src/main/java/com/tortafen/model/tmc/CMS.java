package com.tortafen.model.tmc;

import android.content.Context;
import android.text.format.Time;

import com.tortafen.utility.CMSHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One parsed GetRoadInfo response (a JSON array whose first object carries one array per data
 * kind), with the road speeds, accident spots, city CMS boards and city events keyed by road id.
 */
public class CMS {

	HashMap<Integer, ViewRoadSpeed> mRoadSpeed = new HashMap<Integer, ViewRoadSpeed>();
	ArrayList<GetCCTVByRoadID> mCCTVByRoadID = new ArrayList<GetCCTVByRoadID>();
	HashMap<Integer, DT_AccidentProne> mAccidentProne = new HashMap<Integer, DT_AccidentProne>();
	HashMap<Integer, DT_CityCMS> mCityCMS = new HashMap<Integer, DT_CityCMS>();
	HashMap<Integer, DT_CityEvent> mCityEvent = new HashMap<Integer, DT_CityEvent>();

	public CMS(String strJsonArray) throws JSONException {
		JSONObject returnObject = new JSONArray(strJsonArray).getJSONObject(0);

		JSONArray jArray = returnObject.getJSONArray("View_RoadSpeed");
		for (int i = 0; i < jArray.length(); i++) {
			ViewRoadSpeed speed = new ViewRoadSpeed(jArray.getJSONObject(i));
			mRoadSpeed.put(speed.getRoadId(), speed);
		}
		jArray = returnObject.getJSONArray("GetCCTVByRoadID");
		for (int i = 0; i < jArray.length(); i++)
			mCCTVByRoadID.add(new GetCCTVByRoadID(jArray.getJSONObject(i)));
		jArray = returnObject.getJSONArray("DT_AccidentProne");
		for (int i = 0; i < jArray.length(); i++) {
			DT_AccidentProne accident = new DT_AccidentProne(jArray.getJSONObject(i));
			mAccidentProne.put(accident.getRoadID(), accident);
		}
		jArray = returnObject.getJSONArray("DT_CityCMS");
		for (int i = 0; i < jArray.length(); i++) {
			DT_CityCMS cityCMS = new DT_CityCMS(jArray.getJSONObject(i));
			mCityCMS.put(cityCMS.getRoadId(), cityCMS);
		}
		jArray = returnObject.getJSONArray("DT_CityEvent");
		for (int i = 0; i < jArray.length(); i++) {
			DT_CityEvent cityEvent = new DT_CityEvent(jArray.getJSONObject(i));
			mCityEvent.put(cityEvent.getRoadID(), cityEvent);
		}
	}

	/** The date of the last stored CMS update, as CMSHelper sends it. */
	public static String getUpdateTime(Context ctx) {
		return CMSHelper.getUpdateTime();
	}

	/** Tomorrow's date in the same form: data updated after it is none, so the lists come back empty. */
	public static String getUpdateTimeByFutureTime(Context ctx) {
		Time time = new Time();
		time.set(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
		return time.year + "-" + (time.month + 1) + "-" + time.monthDay;
	}

	public HashMap<Integer, ViewRoadSpeed> getRoadSpeed() {
		return mRoadSpeed;
	}

	public ArrayList<GetCCTVByRoadID> getCCTVByRoadId() {
		return mCCTVByRoadID;
	}

	public HashMap<Integer, DT_AccidentProne> getAccidentProne() {
		return mAccidentProne;
	}

	public HashMap<Integer, DT_CityCMS> getCityCMS() {
		return mCityCMS;
	}

	public HashMap<Integer, DT_CityEvent> getCityEvent() {
		return mCityEvent;
	}
}
