/*
 * Builds the POST body that asks the server to pre-calculate a price for one car. The car is named
 * by its hardware key, sent with the inherited mPassCode.
 */
package com.tortafen.lib.telematics.model.web.request.market;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PreCalculatePriceRequest extends BaseWebPostData {

	String mCarHardwareKey;
	
	public PreCalculatePriceRequest(String passCode, String hardwareKey) {
		this.mPassCode = passCode;
		this.mCarHardwareKey = hardwareKey;
	}

	@Override
	public String getJsonResult() {
		JSONStringer jsonText;
		String result = null;
		
		try {
			jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(this.mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			{
				jsonText.object();
				jsonText.key("hardwarekey").value(this.mCarHardwareKey);
				jsonText.endObject();
			}
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
