/*
 * Parses the reply to a plan upload, taking the new plan id and its UTC update time from the first
 * output_data entry while the inherited constructor runs.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class TripUploadPlanResult extends WebResultAbstract {
	private final String TAG = "TripUploadPlanResult";
	
	/**
	 * Neither field has an initializer, so the values parsingData sets inside the super
	 * constructor are kept; missing keys leave null and 0.
	 */
	private String newPlanid;
	private int mUtcTime; //上次更新UTC時間
	
	public TripUploadPlanResult(String rawData) {
		super(rawData);
	}
	
	@Override
	public void parsingData(JSONArray jsObjs) {
		try {
			if(jsObjs != null && jsObjs.getJSONObject(0) != null) {
				if(!jsObjs.getJSONObject(0).isNull("planid")) {
					newPlanid = jsObjs.getJSONObject(0).getString("planid");
				}
				
				if(!jsObjs.getJSONObject(0).isNull("updatetime_utc")) {
					mUtcTime = jsObjs.getJSONObject(0).getInt("updatetime_utc");
				}
			} else {
				DebugHelper.debugLog(TAG, "output_data is null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getNewPlanId() {
		return newPlanid;
	}
	
	public int getLastUpdateUtcTime() {
		return mUtcTime;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
