/*
 * Builds an oil-price request whose only input is the pass code, as {"input_code": code,
 * "input_datas": [{}]}; a JSONException yields null.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetOilPriceInfo extends WebPostImpl {
	
	public GetOilPriceInfo(String passCode){
		mPassCode = passCode;
	}

	@Override
	public String getJSONResult() {
		JSONStringer jsonStringer;
		String jsonString = null;
		
		try {
			jsonStringer = new JSONStringer();

			jsonStringer.object();
			
			jsonStringer.key("input_code");
			jsonStringer.value(mPassCode);
		
			// One empty object is still written, so input_datas holds one element, not none as in
			// EmptyRequest.
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
				
				// Start Object
				jsonStringer.object();
				// End Object
				jsonStringer.endObject();

			// End Array
			jsonStringer.endArray();

			jsonStringer.endObject();
			
			jsonString = jsonStringer.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}

}
