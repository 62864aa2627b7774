/*
 * Parses a JSON array of camera entries into a list of KmptCctvInfoResult, each holding a camera's
 * id, name, coordinates and the same URL, Base64 image, type and record time fields as
 * GetKmptCameraResult. parsingData builds a new list on each call and getCctvList returns it.
 */
package com.tortafen.model.webdata.response.kmpt;

import com.tortafen.model.WebResultAbstract;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptCctvInfoAndCctvUrlByNodeIdResult extends WebResultAbstract{

	ArrayList<KmptCctvInfoResult> mCctvInfoReslutList;
	
	public KmptCctvInfoAndCctvUrlByNodeIdResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	public KmptCctvInfoAndCctvUrlByNodeIdResult(String rawWebData) {
		super(rawWebData);
	}
	
	public ArrayList<KmptCctvInfoResult> getCctvList(){
		return mCctvInfoReslutList;
	}

	
	@Override
	public void parsingData(JSONArray jsonarray) {
		
		// A fresh list replaces any earlier one, so repeated parsing does not accumulate entries;
		// an empty array yields an empty list.
		mCctvInfoReslutList = new ArrayList<KmptCctvInfoResult>();
		
		int length = jsonarray.length();
		
		for (int i = 0; i < length; i++) {
			
			JSONObject json_Obj_Data;
			try {
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				json_Obj_Data = jsonarray.getJSONObject(i);
				mCctvInfoReslutList.add(new KmptCctvInfoResult(json_Obj_Data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An inner, non-static class: each instance is tied to an outer result, so code outside the
	 * outer class must create it through an outer instance.
	 */
	public class KmptCctvInfoResult {
		
		int mCameraId;
		String mCameraName;
		float mLat;
		float mLon;
		String mDcUrl;
		String mDcImage;
		String mDcType;
		String mRecordTime;
		
		/**
		 * Every key is optional. A missing number gives 0 and a missing string gives "".
		 */
		public KmptCctvInfoResult(JSONObject jsonObject) {
			mCameraId = jsonObject.optInt("Camera_ID");
			mCameraName = jsonObject.optString("Camera_Name");
			// The double is narrowed to float, which keeps about seven significant digits, e.g.
			// 121.5654177 becomes roughly 121.56542.
			mLat = (float) jsonObject.optDouble("Lat", 0);
			mLon = (float) jsonObject.optDouble("Lon", 0);
			mDcUrl = jsonObject.optString("DC_Url");
			mDcImage = jsonObject.optString("DC_Image");
			mDcType = jsonObject.optString("DC_Type");
			mRecordTime = jsonObject.optString("DC_RecordTime");
		}
		
		public int getCameraId(){
			return mCameraId;
		}
		
		public String getCameraName(){
			return mCameraName;
		}
		
		public String getImageByBase64Encode(){
			return mDcImage;
		}
		
		public float getLat(){
			return mLat;
		}
		public float getLon(){
			return mLon;
		}
		/**
		 * Typed as Object but holds the String read from "DC_RecordTime".
		 */
		public Object getRecordTime(){
			return mRecordTime;
		}
		
		public Object getType(){
			return mDcType;
		}
		
		public String getUrl(){
			return mDcUrl;
		}
	}

}
