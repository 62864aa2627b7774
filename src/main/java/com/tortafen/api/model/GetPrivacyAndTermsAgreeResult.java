package com.tortafen.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** The reply of a privacy-and-terms action: its result code and message. */
public class GetPrivacyAndTermsAgreeResult extends WebResultAbstract {

	public GetPrivacyAndTermsAgreeResult(String jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}
}
