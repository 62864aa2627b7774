/*
 * Builds a request holding only the pass code and an empty data array:
 * {"input_code":...,"input_datas":[]}. If a JSONException occurs, it is printed and null is
 * returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Id: TMC_ROAD_GET_KMPT_ROAD<br>
 * Function: 取得路名對應到車速偵測站或流量調查站的搜尋資料<br>
 * Parameter(s): None <br>
 * 
 * 
 **/
public class TmcRoadGetKmptRoad extends WebPostImpl {

	@Override
	public String getJSONResult() {
		JSONStringer jSONStringer;
		String strResult = null;

		try {
			jSONStringer = new JSONStringer();
			jSONStringer.object();

			jSONStringer.key("input_code").value(mPassCode);
			// The array is opened and closed at once, so the server gets the key with no entries.
			jSONStringer.key("input_datas").array().endArray();

			jSONStringer.endObject();

			strResult = jSONStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strResult;
	}
}
