/*
 * Builds the JSON body of a request that carries a did together with a fixed OS type.
 * getJSONResult writes input_code from the inherited mPassCode and an input_datas array holding
 * one object with OS_Type and did.
 */
package com.tortafen.model.webdata.request;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CheckMemberDeviceActiveState extends WebPostImpl {

	/**
	 * Sent as the JSON number 1 in the OS_Type field.
	 */
	private final int OS_TYPE_ANDROID = 1;

	String mDid;

	public CheckMemberDeviceActiveState(String did) {
		mDid = did;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer jBuilder = new JSONStringer();
			jBuilder.object();
			jBuilder.key("input_code");
			jBuilder.value(mPassCode);
			jBuilder.key("input_datas");
			jBuilder.array();
			jBuilder.object();
			jBuilder.key("OS_Type").value(OS_TYPE_ANDROID);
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
