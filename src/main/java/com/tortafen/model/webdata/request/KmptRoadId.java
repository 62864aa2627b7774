/*
 * Builds the JSON body of a request keyed by a road id. input_code comes from the inherited
 * mPassCode, and a single input_datas object holds RoadID.
 */
package com.tortafen.model.webdata.request;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 沿線監視器道路資料請求
 */
public class KmptRoadId extends WebPostImpl {

	String mRoadId;

	/**
	 * Stored as text, so RoadID is sent as a JSON string, and getRoadId returns, for example, "15"
	 * for 15.
	 */
	public KmptRoadId(int roadId) {
		mRoadId = String.valueOf(roadId);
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
			jBuilder.key("RoadID").value(mRoadId);
			jBuilder.endObject();
			jBuilder.endArray();
			jBuilder.endObject();
			jsonResult = jBuilder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResult;
	}
	public String getRoadId(){
		return mRoadId;
	}
}
