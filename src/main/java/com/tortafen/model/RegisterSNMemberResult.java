/*
 * Parses the reply to a serial-number member registration into one integer status. parsingData
 * reads "result" from the first JSON object, and the status constants name the values a caller can
 * compare getResultStatus against. Whether the call itself succeeded is judged apart from that, by
 * the inherited result code.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSNMemberResult extends WebResultAbstract {

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_NOT_RELEASED = -1;
	public static final int RESULT_NOT_ACTIVIATED = -2;
	public static final int RESULT_HAS_BEEN_USED = -3;	
	public static final int RESULT_FORMAT_ERROR = -4;
	public static final int RESULT_NOT_EXIST = -5;
	
	public static final int RESULT_ACTIVATED = 1;
	
	private final String TAG = "RegisterNfcResult";

	// status used when the response carries no result
	private final int UNINIT = -99;
	
	public RegisterSNMemberResult(String strResult) {
		super(strResult);
	}	
	
	/**
	 * This checks the inherited result code, not mResultStatus, so a successful call can still
	 * carry a negative status such as RESULT_HAS_BEEN_USED.
	 */
	public static boolean isResultCodeSuccess(RegisterSNMemberResult r) {
		if (r == null)
			return false;

		if (r.getResultCode() == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	int mResultStatus;
	
	public int getResultStatus() {
		return mResultStatus;
	}

	@Override
	public void parsingData(JSONArray json) {
		// A null or empty array returns early and leaves the status at 0, which equals
		// RESULT_ERROR.
		if(json == null)
			return;
		if(json.length() == 0)
			return;
		try {
			JSONObject jResultStatus = json.getJSONObject(0);

			if(!jResultStatus.isNull("result")){
				mResultStatus = jResultStatus.getInt("result");
			}
			else{
				// A present but null "result" gives UNINIT, so it can be told apart from the error
				// status 0.
				mResultStatus = UNINIT;
			}
		} catch (JSONException e) {			
			// A non-integer "result" ends up here and leaves the status unchanged.
			e.printStackTrace();
		}		
	}
}
