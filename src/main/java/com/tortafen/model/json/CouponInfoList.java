/*
 * Serializes a coupon-list request with a JSONStringer, as {"input_code": pass code,
 * "input_datas": [{"updatetime": ..., optional "lat" and "lon"}]}. Both constructors only store
 * values, and getJSONResult reads them when it is called. On a JSONException the stack trace is
 * printed and null is returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class CouponInfoList extends WebPostImpl {
	
	String mUpdateTime = "";
	/**
	 * Zero in either coordinate means there is no position, and the one-argument constructor sets
	 * both coordinates to zero.
	 */
	int mLat, mLon;
	
	public CouponInfoList(String updateTime){
		this.mUpdateTime = updateTime;
		mLat = 0;
		mLon = 0;
	}
	
	public CouponInfoList(String updateTime, int lat, int lon){
		this.mUpdateTime = updateTime;
		this.mLat = lat;
		this.mLon = lon;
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
			
			// Start Object
			jsonStringer.object();

				jsonStringer.key("updatetime");
				jsonStringer.value(this.mUpdateTime);

				// Position is only sent when both coordinates are set
                if (mLat != 0 && mLon != 0 ){
                    // For example, (t, 25, 0) sends only updatetime, because a single zero
                    // coordinate drops both keys.
                    jsonStringer.key("lat").value(this.mLat);
                    jsonStringer.key("lon").value(this.mLon);
                }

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

	public String getUpdateTime() {
		return mUpdateTime;
	}

	
}
