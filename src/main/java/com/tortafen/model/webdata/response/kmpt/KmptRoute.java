package com.tortafen.model.webdata.response.kmpt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "Route" list of GetKMPTRoad: a road and whether its nodes run top-down (or
 * left-right) in the listed order.
 */
public class KmptRoute {

	int mRoadId;
	boolean mDirectionTopDown;

	public KmptRoute(JSONObject jsonObject) {
		mRoadId = jsonObject.optInt("road_Id");
		mDirectionTopDown = jsonObject.optBoolean("direction");
	}

	public int getRoadId() {
		return mRoadId;
	}

	public boolean isDirectionTopDown() {
		return mDirectionTopDown;
	}

	public static class Builder {

		public static ArrayList<KmptRoute> create(JSONArray array) {
			ArrayList<KmptRoute> kmptRouteList = new ArrayList<KmptRoute>();
			for (int i = 0; i < array.length(); i++) {
				try {
					kmptRouteList.add(new KmptRoute(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return kmptRouteList;
		}
	}
}
