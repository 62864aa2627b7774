/*
 * Builds an upload request with the pass code and one object holding a prepared array string and a
 * device id. It returns null on JSONException and "" when memory runs out while building.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class TmcSpeedUploadInfo extends WebPostImpl {

	String mStrArray;
	
	String mDid;
	
	public TmcSpeedUploadInfo(String strArray, String did)  {
		
		mStrArray = strArray;
		mDid = did;
	}
	
	@Override
	public String getJSONResult() {
		
		JSONStringer jSONStringer;
		String strResult = null;

		try {
			jSONStringer = new JSONStringer();
			jSONStringer.object();
			jSONStringer.key("input_code").value(mPassCode);
			jSONStringer.key("input_datas").array();
			jSONStringer.object();
			// The prepared string is written as a JSON string value, so any JSON text inside it is
			// escaped, not nested.
			jSONStringer.key("str_Array").value(mStrArray);
			jSONStringer.key("did").value(mDid);
			jSONStringer.endObject();			
			jSONStringer.endArray();
			jSONStringer.endObject();
			strResult = jSONStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			strResult = "";
		}

		return strResult;
	}
}
