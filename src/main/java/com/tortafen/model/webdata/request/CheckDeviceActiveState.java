/*
 * Builds the JSON body of a request that sends a device serial number and a did. getJSONResult
 * wraps them as the single object in an input_datas array, next to the inherited mPassCode under
 * input_code.
 */
package com.tortafen.model.webdata.request;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 檢查裝置是否註冊的request
 */
public class CheckDeviceActiveState extends WebPostImpl {

	String mSnNumber;

	String mDid;

	public CheckDeviceActiveState(String snNumber, String did) {
		mSnNumber = snNumber;
		mDid = did;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		// A JSONException is only printed, and the method then returns null.
		try {
			JSONStringer jBuilder = new JSONStringer();
			jBuilder.object();
			jBuilder.key("input_code");
			jBuilder.value(mPassCode);
			jBuilder.key("input_datas");
			jBuilder.array();
			jBuilder.object();
			jBuilder.key("str_SN").value(mSnNumber);
			jBuilder.key("did").value(mDid);
			jBuilder.endObject();
			jBuilder.endArray();
			jBuilder.endObject();
			jsonResult = jBuilder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResult;
	}
}
