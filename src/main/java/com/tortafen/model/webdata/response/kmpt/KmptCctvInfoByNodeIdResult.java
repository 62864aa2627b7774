/*
 * Parses a JSON array of camera entries into a list of KmptCctvInfoResult holding only each
 * camera's id, name and coordinates. A new list is built on every parsingData call and returned by
 * getCctvList.
 */
package com.tortafen.model.webdata.response.kmpt;

import com.tortafen.model.WebResultAbstract;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptCctvInfoByNodeIdResult extends WebResultAbstract{

	ArrayList<KmptCctvInfoResult> mCctvInfoReslutList;
	
	public KmptCctvInfoByNodeIdResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	public KmptCctvInfoByNodeIdResult(String rawWebData) {
		super(rawWebData);
	}
	
	public ArrayList<KmptCctvInfoResult> getCctvList(){
		return mCctvInfoReslutList;
	}

	
	@Override
	public void parsingData(JSONArray jsonarray) {
		
		// Replacing the list on each call keeps entries from piling up across parses; an empty
		// array gives an empty list.
		mCctvInfoReslutList = new ArrayList<KmptCctvInfoResult>();
		
		int length = jsonarray.length();
		
		for (int i = 0; i < length; i++) {
			
			JSONObject json_Obj_Data;
			try {
				// A non-object element is skipped rather than ending the loop.
				json_Obj_Data = jsonarray.getJSONObject(i);
				mCctvInfoReslutList.add(new KmptCctvInfoResult(json_Obj_Data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Non-static inner class, so instances need an enclosing result object; missing keys give 0
	 * for numbers and "" for the name.
	 */
	public class KmptCctvInfoResult {
		
		int mCameraId;
		String mCameraName;
		float mLat;
		float mLon;
		
		public KmptCctvInfoResult(JSONObject jsonObject) {
			mCameraId = jsonObject.optInt("Camera_ID");
			mCameraName = jsonObject.optString("Camera_Name");
			mLat = (float) jsonObject.optDouble("Lat", 0);
			mLon = (float) jsonObject.optDouble("Lon", 0);
		}
		
		public int getCameraId(){
			return mCameraId;
		}
		
		public String getCameraName(){
			return mCameraName;
		}
		
		public float getLat(){
			return mLat;
		}
		public float getLon(){
			return mLon;
		}
	}

}
