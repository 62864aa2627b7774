/*
 * Keeps the code string from the first reply element and hands it out through getPassCode.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.utility.DebugHelper;
import com.tortafen.api.model.WebResultAbstract;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPassParse extends WebResultAbstract{
	
	public static final String JSON_KEY_PASS_CODE = "code";
	
	private String mPassCode;
	
	public GetPassParse(String jsonData) {
		super(jsonData, true);
	}
	
	public GetPassParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}
	
	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			
			// On an empty array the exception is printed and mPassCode stays null. The getter then
			// returns adjustNull applied to null.
			mPassCode = getJsonString(jsonResult.getJSONObject(0), JSON_KEY_PASS_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getPassCode(){
		// The debug line records only a boolean for whether a code is held, never the code text
		// itself.
		DebugHelper.debugLog("passcode", "in cached:" + !UtilityApi.adjustNull(mPassCode).isEmpty());
		
		return UtilityApi.adjustNull(mPassCode);
	}

}
