/*
 * Holds the single "result" string from a web response, read from the first element of the array
 * given to parsingData and returned by getVerifyNumber.
 */
package com.tortafen.model.webdata.response;

import com.tortafen.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceActiveStateWebResult extends WebResultAbstract {

	String mResult;
	
	
	public CheckDeviceActiveStateWebResult(JSONObject jsonObject) {
		super(jsonObject);
	}
	public CheckDeviceActiveStateWebResult(String rawWebData) {
		super(rawWebData);
	}
	
	public String getVerifyNumber(){
		return mResult;
	}


	@Override
	public void parsingData(JSONArray jsonarray) {
		try {
			// Only index 0 is read; an empty array or a missing "result" key throws, which is
			// caught and leaves mResult null.
			JSONObject jsonObj = jsonarray.getJSONObject(0);
			mResult = jsonObj.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

}
