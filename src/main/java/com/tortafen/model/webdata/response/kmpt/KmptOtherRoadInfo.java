/*
 * Holds another road's id, name, number and section id, parsed from a JSON string or object; the
 * setters let callers change each field afterwards.
 */
package com.tortafen.model.webdata.response.kmpt;

import org.json.JSONException;
import org.json.JSONObject;

public class KmptOtherRoadInfo {

	int mRoadId;
	String mRoadName;
	String mRoadNum;
	String mSectionId;
	
	
	
	public KmptOtherRoadInfo(String jsonString) {
		super();
		
		// A null string returns at once with every field unset; text that is not valid JSON is
		// caught and leaves the fields unset as well.
		if(jsonString == null)
			return;
				
		try {
			parsingJson(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public KmptOtherRoadInfo(JSONObject jsonObject) {
		super();
		parsingJson(jsonObject);
	}

	private void parsingJson(JSONObject jsonObject){
		
		if(jsonObject == null)
			return;
		
		try {
			// All four keys are required and read in this order, so the first missing or mistyped
			// one leaves that field and every later one unset; the id key is spelled "Roadid".
			mSectionId = jsonObject.getString("SectionID");
			mRoadNum = jsonObject.getString("RoadNum");
			mRoadId = jsonObject.getInt("Roadid");
			mRoadName = jsonObject.getString("RoadName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	public int getRoadId() {
		return mRoadId;
	}

	public String getRoadName() {
		return mRoadName;
	}

	public String getRoadNum() {
		return mRoadNum;
	}

	
	public String getSectionId() {
		return mSectionId;
	}

	public void setRoadId(int roadId) {
		mRoadId = roadId;
	}

	public void setRoadName(String roadName) {
		mRoadName = roadName;
	}

	public void setRoadNum(String roadNum) {
		mRoadNum = roadNum;
	}

	public void setSectionId(String sectionId) {
		mSectionId = sectionId;
	}
	
	
	
}
