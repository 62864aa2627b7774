/*
 * Reads the membership flag from the first element of the reply array and stores it for
 * isLocalkingMember.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRegisterParse extends WebResultAbstract{
	
	public static final String JSON_KEY_LOCALKING_MEMBER = "localkingMember";
	boolean mLocalkingMember;

	public CheckRegisterParse(String jsonData) {
		super(jsonData, true);
	}
	public CheckRegisterParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			// If the array has no object at index 0, the exception is printed and the flag stays
			// false on a fresh instance.
			mLocalkingMember = getJsonBoolean(jsonResult.getJSONObject(0), JSON_KEY_LOCALKING_MEMBER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isLocalkingMember() {
		return mLocalkingMember;
	}

}
