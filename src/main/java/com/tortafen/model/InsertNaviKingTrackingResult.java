/*
 * Wraps a web response and ignores its data array. Only the inherited error code is exposed.
 */
package com.tortafen.model;

import org.json.JSONArray;

public class InsertNaviKingTrackingResult extends WebResultAbstract {
	private final String TAG = InsertNaviKingTrackingResult.class.getSimpleName();
	
	public InsertNaviKingTrackingResult(String jsonStr) {
		super(jsonStr);
	
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public void parsingData(JSONArray jsonArray) {

	}

}
