/*
 * Parses a route response whose first element holds a "roadinfo" array: index 0 becomes the
 * positive route and index 1 the reverse route, each a KmptRoadInfo with its node list. The raw
 * text is kept only when the result is built from a string.
 */
package com.tortafen.model.webdata.response.kmpt;

import com.tortafen.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptRoadByRoudIdMainResult extends WebResultAbstract{

	KmptRoadInfo mKmptPositiveRoadInfo;
	KmptRoadInfo mKmptReverseRoadInfo;
	String mRawWebData;
	
	public KmptRoadByRoudIdMainResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	public KmptRoadByRoudIdMainResult(String rawWebData) {
		super(rawWebData);
		// Only this constructor keeps the raw text, so getRawWebData returns null for a result
		// built from a JSONObject.
		mRawWebData = rawWebData;
	}

	/**
	 * Parses text as a float and returns 0 when parsing fails, e.g. "12.5" gives 12.5 and "abc"
	 * gives 0.
	 */
	float convertFloat(String str){
		
		float result = 0;
		
		try {
			result = Float.valueOf(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public KmptRoadInfo getPositiveRoute(){
		return mKmptPositiveRoadInfo;
	}
	public ArrayList<KmptNodeByRouteIdResult> getPositiveRouteList(){
		
		// Returns null rather than an empty list when no positive route was parsed.
		if(mKmptPositiveRoadInfo == null)
			return null;
		
		return mKmptPositiveRoadInfo.getRouteList();
	}

	public String getRawWebData(){
		return mRawWebData;
	}
	
	public KmptRoadInfo getReverseRoute(){
		return mKmptReverseRoadInfo;
	}

	public ArrayList<KmptNodeByRouteIdResult> getReverseRouteList(){
		
		if(mKmptReverseRoadInfo == null)
			return null;		
		return mKmptReverseRoadInfo.getRouteList();
	}	
	@Override
	public void parsingData(JSONArray jsonarray) {

		try {
			JSONObject jsonData = jsonarray.getJSONObject(0);

			JSONArray jsonRoadInfoArray = jsonData.getJSONArray("roadinfo");

			JSONObject jsonPositive = jsonRoadInfoArray.getJSONObject(0);
			mKmptPositiveRoadInfo = new KmptRoadInfo(jsonPositive);
			
			// With fewer than two entries this throws, leaving the positive route set and the
			// reverse one null.
			JSONObject jsonReverse = jsonRoadInfoArray.getJSONObject(1);
			mKmptReverseRoadInfo = new KmptRoadInfo(jsonReverse);			
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
