/*
 * Holds a cpid value and a latitude/longitude pair and serializes them, with the inherited pass
 * code, as {"input_code":…,"input_datas":[{"cpid":…,"lat":…,"lon":…}]}.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class CouponInfoContentByCPID extends WebPostImpl {
	String mCpId = "";
	/**
	 * Coordinates are stored and sent as the strings passed in, so no number formatting or range
	 * check happens here.
	 */
	String mLat = "";
	String mlon = "";

	public CouponInfoContentByCPID(String cpId, String lat, String lon) {
		mCpId = cpId;
		mLat = lat;
		mlon = lon;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer writer = new JSONStringer();
			writer.object();
			writer.key("input_code");
			writer.value(mPassCode);
			writer.key("input_datas");
			writer.array();
			writer.object();
			writer.key("cpid");
			writer.value(mCpId);
			writer.key("lat");
			writer.value(mLat);
			writer.key("lon");
			writer.value(mlon);
			writer.endObject();
			writer.endArray();
			writer.endObject();
			// Assigned only on success; a JSONException leaves the result null.
			jsonResult = writer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	public String getCpId() {
		return mCpId;
	}
}
