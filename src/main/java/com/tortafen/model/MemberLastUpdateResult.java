/*
 * Reads the server's last upload time and favourite count from the first object of a web result's
 * data array.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberLastUpdateResult extends WebResultAbstract {
	// Member Variable
	private long mLastUploadTime;
	private int mCount;

	public MemberLastUpdateResult(String jsonString) {
		super(jsonString);
	}

	// create from already json
	public MemberLastUpdateResult(JSONArray jsonResult) {
		super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}");
		parsingData(jsonResult);
	}

	/**
	 * A missing or null key leaves its field at 0. An empty array makes getJSONObject throw; the
	 * exception is printed and both fields stay 0.
	 */
	@Override
	public void parsingData(JSONArray jsonResult) {
		try {
			final JSONObject obj = jsonResult.getJSONObject(0);

			if (!obj.isNull("lastuploadtime")) {
				mLastUploadTime = obj.getLong("lastuploadtime");
			} 
			
			if (!obj.isNull("count")) {				
				mCount = obj.getInt("count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getLastUploadTime() {
		return mLastUploadTime;
	}
	
	public int getServerFavCount() {
		return mCount;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
