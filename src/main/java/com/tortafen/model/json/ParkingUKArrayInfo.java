/*
 * Joins the uk values of a list of UKArrayInfo.UKInfo entries into one comma-separated string,
 * giving {"input_code": code, "input_datas": [{"ukcode": "a,b,c"}]}. The list is read when
 * getJSONResult runs, and a JSONException yields null.
 */
package com.tortafen.model.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class ParkingUKArrayInfo extends WebPostImpl {
	ArrayList<UKArrayInfo.UKInfo> mUKArrayList;
	
	public ParkingUKArrayInfo(String code, ArrayList<UKArrayInfo.UKInfo> ukArray){
		mPassCode = code;
		mUKArrayList = ukArray;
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
		
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
		/*		{"input_code":"", "input_datas":[{"ukcode":"111,222,333"}]} */
			
				String temp = "";
				// Each uk is followed by a comma, so 111, 222 and 333 give "111,222,333,"; the
				// list must not be null, since only JSONException is caught.
				for(UKArrayInfo.UKInfo cd:mUKArrayList){
					temp = temp + cd.uk+",";
				}
				// Drop the trailing comma
				String ukcodes = new StringBuffer(temp).reverse().toString();
				// After the first reverse the trailing comma comes first, so replaceFirst drops it
				// and the next reverse restores the order; an empty list stays "".
				ukcodes = ukcodes.replaceFirst(",", "");
				ukcodes = new StringBuffer(ukcodes).reverse().toString();
				
				// Start Object
				jsonStringer.object();
					jsonStringer.key("ukcode");
					jsonStringer.value(ukcodes);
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
