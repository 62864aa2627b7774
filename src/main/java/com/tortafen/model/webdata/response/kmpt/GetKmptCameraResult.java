/*
 * Reads one camera record from the first element of the response array: a URL, a Base64-encoded
 * image, a type and a record time, all kept as strings.
 */
package com.tortafen.model.webdata.response.kmpt;

import com.tortafen.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKmptCameraResult extends WebResultAbstract{

	String mDcUrl;
	String mDcImage;
	String mDcType;
	String mRecordTime;
	
	public GetKmptCameraResult(String rawWebData) {
		super(rawWebData);
	}
	
	public GetKmptCameraResult(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public String getImageByBase64Encode(){
		return mDcImage;
	}
	
	/**
	 * Typed as Object but holds the String read from "DC_RecordTime", or null before parsing.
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
	
	
	@Override
	public void parsingData(JSONArray jsonarray) {

		try {
			
			// An empty array throws here and the catch leaves every field null; once an object is
			// found, optString turns each missing key into "".
			JSONObject json_Obj_Data = jsonarray.getJSONObject(0);
			
			mDcUrl = json_Obj_Data.optString("DC_Url");
			mDcImage = json_Obj_Data.optString("DC_Image");
			mDcType = json_Obj_Data.optString("DC_Type");
			mRecordTime = json_Obj_Data.optString("DC_RecordTime");
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

}
