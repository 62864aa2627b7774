package com.tortafen.api.model;

import org.json.JSONException;
import org.json.JSONStringer;

/** The request of the account service's PrivacyAndTermsCheck action: the pass code only. */
public class PrivacyAndTermsRequestInfo extends WebPostImpl {

	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			requestJSONData = new JSONStringer().object().key("input_code").value(mPassCode)
					.key("input_datas").array().endArray().endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}
