/*
 * Reads the unbinding flag from the first reply element into mUnbinding for isUnbindingSucceed.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBindingHardwareParse extends WebResultAbstract{

	public static final String JSON_KEY_UNBINDING = "unbinding";
	
	boolean mUnbinding;
	
	public UnBindingHardwareParse(String jsonData) {
		super(jsonData, true);
	}
	
	public UnBindingHardwareParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			
			// An empty array or a non-object first element is printed and leaves the flag false on
			// a fresh instance. A reply that fails to parse therefore reads as an unsuccessful
			// unbinding.
			mUnbinding = getJsonBoolean(jsonResult.getJSONObject(0), JSON_KEY_UNBINDING);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isUnbindingSucceed() {
		return mUnbinding;
	}

}
