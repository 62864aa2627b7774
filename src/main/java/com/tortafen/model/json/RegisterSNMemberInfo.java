/*
 * Builds a request body with the pass code under "input_code" and one object holding the license
 * as "str_SN" inside "input_datas". If a JSONException occurs, it is printed and null is returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class RegisterSNMemberInfo extends WebPostImpl {

	/**
	 * Always replaced by the constructor argument.
	 */
	String mLicense = "";
	
	public RegisterSNMemberInfo(String license)  {
		
		mLicense = license;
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
			jSONStringer.key("str_SN").value(mLicense);			
			jSONStringer.endObject();
			jSONStringer.endArray();
			jSONStringer.endObject();

			strResult = jSONStringer.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strResult;
	}
}
