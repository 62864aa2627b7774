/*
 * Builds the JSON body of a request keyed by a route id. It uses the same shape as the other
 * requests: input_code from mPassCode, plus input_datas holding a single object under the key
 * RouteID.
 */
package com.tortafen.model.webdata.request;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 沿線監視器節點資料請求
 */
public class KmptNode extends WebPostImpl {

	String mRouteId;

	/**
	 * Converted to a String, so the JSON carries the id quoted and getRouteId returns that text
	 * form; for example, 7 becomes "7".
	 */
	public KmptNode(int routeId) {
		mRouteId = String.valueOf(routeId);
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer jBuilder = new JSONStringer();
			jBuilder.object();
			jBuilder.key("input_code").value(mPassCode);
			jBuilder.key("input_datas");
			jBuilder.array();
			jBuilder.object();
			jBuilder.key("RouteID").value(mRouteId);
			jBuilder.endObject();
			jBuilder.endArray();
			jBuilder.endObject();
			jsonResult = jBuilder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResult;
	}

	public String getRouteId(){
		return mRouteId;
	}
}
