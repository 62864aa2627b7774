/*
 * Extends the top-level UKInfo request, reusing its pass code and mUbcode, and adds paging. The
 * body is one object with "uk", "page_index" and "page_rows" inside "input_datas", or null after a
 * printed JSONException.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class UKExtraInfo extends UKInfo {

	int mPageIndex;
	
	int mPageRows;
	
	public UKExtraInfo(String passCode, String ubcode, int pageindex, int pagerows) {
		super(passCode, ubcode);
		
		mPageIndex = pageindex;
		mPageRows = pagerows;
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
			jSONStringer.key("uk").value(mUbcode);
			// Page values are sent as strings, for example page index 2 and 20 rows become "2" and
			// "20".
			jSONStringer.key("page_index").value(String.valueOf(mPageIndex));
			jSONStringer.key("page_rows").value(String.valueOf(mPageRows));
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
