/*
 * Parses the reply to copying a trip plan. The new plan id and its last update time are taken from
 * the first JSON object, and the error code comes from the inherited result fields.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class TripCopyPlanResult extends WebResultAbstract {

	private int mUtcTime;
	private String mPlanId;
	private final String TAG = "TripCopyPlanResult";

	public TripCopyPlanResult(String strResult) {
		super(strResult);
	}

	/**
	 * If API responds without a plan id, returns null.
	 */
	public String getAddedSuccessPlanId() {
		return mPlanId;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getLastUpdateUtcTime() {
		return mUtcTime;
	}

	@Override
	public void parsingData(JSONArray json) {
		try {
			// An empty array makes getJSONObject(0) throw a JSONException, which is caught below,
			// so the plan id stays null and the time stays 0.
			if (json != null && json.getJSONObject(0) != null) {
				if(!json.getJSONObject(0).isNull("planid"))
					mPlanId = json.getJSONObject(0).getString("planid");
				
				if(!json.getJSONObject(0).isNull("updatetime_utc"))
					mUtcTime = json.getJSONObject(0).getInt("updatetime_utc");
				
			} else {
				DebugHelper.debugLog(TAG, "output_data is null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
