/*
 * Models one node on a route: its id, name, speed, meter value, coordinates, camera count, section
 * id, speed timestamp and an optional KmptOtherRoadInfo. The constructor reads every key
 * leniently, so a node is built even from a sparse object, and the nested Builder turns a JSON
 * array of such objects, or an object holding one under "NodeList", into a list.
 */
package com.tortafen.model.webdata.response.kmpt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptNodeByRouteIdResult{
	
	int mNodeId;
	String mNodeName;
	int mNodeSpeed;
	int mMeter;
	float mLat;
	float mLon;
	int mCameraCount;
	String mSectionId;
	String mSpeedTimestamp;
	KmptOtherRoadInfo mKmptOtherRoadInfo;
	
	public KmptNodeByRouteIdResult(JSONObject jsonObject) {
		
		try {
			// The opt getters fill missing keys with 0 or "", so this block normally runs to the
			// end; the catch covers anything thrown while building the nested road info.
			mNodeId = jsonObject.optInt("node_Id");
			mNodeName = jsonObject.optString("node_Name");
			mNodeSpeed =jsonObject.optInt("NodeSpeed");
			mMeter = jsonObject.optInt("meter");
			// Missing coordinates read as 0.
			mLat = (float) jsonObject.optDouble("Lat", 0);
			mLon = (float) jsonObject.optDouble("Lon", 0);
			mCameraCount = jsonObject.optInt("Camera_Count");
			mSectionId = jsonObject.optString("SectionID");
			mSpeedTimestamp = jsonObject.optString("SpeedTime");
			
			// The nested object is built only when present; otherwise getKmptOtherRoadInfo stays
			// null.
			JSONObject optJsonObject = jsonObject.optJSONObject("OtherRoadInfo");
			
			if(optJsonObject != null){
				mKmptOtherRoadInfo = new KmptOtherRoadInfo(optJsonObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public int getCameraCount() {
		return mCameraCount;
	}

	public KmptOtherRoadInfo getKmptOtherRoadInfo() {
		return mKmptOtherRoadInfo;
	}

	public float getLat() {
		return mLat;
	}

	public float getLon() {
		return mLon;
	}

	public int getMeter() {
		return mMeter;
	}

	public int getNodeId() {
		return mNodeId;
	}

	public String getNodeName() {
		return mNodeName;
	}

	public int getNodeSpeed() {
		return mNodeSpeed;
	}

	public String getSectionID() {
		return mSectionId;
	}

	public String getSpeedTimestamp() {
		return mSpeedTimestamp;
	}

	public void setKmptOtherRoadInfo(KmptOtherRoadInfo kmptOtherRoadInfo) {
		mKmptOtherRoadInfo = kmptOtherRoadInfo;
	}

	//clear extra data
	public void clearExtraData(){
		// Resets id and camera count to 0, drops the road info and sets speed to -1; name, meter,
		// coordinates, section id and timestamp are kept.
		mNodeId = 0;
		mNodeSpeed = -1;
		mCameraCount = 0;
		mKmptOtherRoadInfo = null;
	}
	/**
	 * Static factories that build node lists from JSON.
	 */
	public static class Builder{
		
		/**
		 * Produces one node per object element, in array order; non-object elements are skipped.
		 */
		public static ArrayList<KmptNodeByRouteIdResult> create(JSONArray array){
				
			ArrayList<KmptNodeByRouteIdResult> list = new ArrayList<KmptNodeByRouteIdResult>();
							
			int length = array.length();

			for (int i = 0; i < length; i++) {

				try {
					JSONObject jsonObj = array.getJSONObject(i);
					list.add(new KmptNodeByRouteIdResult(jsonObj));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return list;
		}
		
		public static ArrayList<KmptNodeByRouteIdResult> create(JSONObject jsonObject){
				
			jsonObject.optInt("route_id");

			
			// Reads nodes from the object's "NodeList" array, one per object element, in array
			// order.
			JSONArray array = jsonObject.optJSONArray("NodeList");
			
			ArrayList<KmptNodeByRouteIdResult> list = new ArrayList<KmptNodeByRouteIdResult>();
							
			int length = array.length();

			for (int i = 0; i < length; i++) {

				try {
					JSONObject jsonObj = array.getJSONObject(i);
					list.add(new KmptNodeByRouteIdResult(jsonObj));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return list;
		}		
	}
}
