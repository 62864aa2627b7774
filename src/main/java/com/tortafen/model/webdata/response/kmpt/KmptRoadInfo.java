/*
 * Holds one route's id and its node list, both read from a JSON object with "route_id" and
 * "NodeList" keys.
 */
package com.tortafen.model.webdata.response.kmpt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KmptRoadInfo{

	String mRouteId;
	ArrayList<KmptNodeByRouteIdResult> mKmptRouteList;
	
	
	public KmptRoadInfo(JSONObject jsonObject) {
		super();
		
		// A missing or non-numeric "route_id" becomes "0".
		mRouteId = String.valueOf(jsonObject.optInt("route_id"));
		JSONArray array = jsonObject.optJSONArray("NodeList");
		mKmptRouteList = KmptNodeByRouteIdResult.Builder.create(array);
		
	}

	public String getRouteId(){
		return mRouteId;
	}
	
	public ArrayList<KmptNodeByRouteIdResult> getRouteList(){
		return mKmptRouteList;
	}
}
