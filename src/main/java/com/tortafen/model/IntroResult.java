/*
 * Reads the "GetIntro" string of the first JSON object as a URL. A missing key or an empty array
 * prints the JSONException and leaves the URL null.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroResult extends WebResultAbstract {

	String mGetInfoUrl;

	public IntroResult(String jsonStr) {
		super(jsonStr);
	}

	@Override
	public void parsingData(JSONArray jsonArray) {

		try {
			JSONObject jsObj = jsonArray.getJSONObject(0);
			mGetInfoUrl = jsObj.getString("GetIntro");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getInfoUrl() {
		return mGetInfoUrl;
	}
}
