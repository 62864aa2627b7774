/*
 * Reads device registration details (serial, activation code, software version and limit date)
 * from the first element of a web response's output array. The getters pass the values through
 * UtilityApi.adjustNull.
 */
package com.tortafen.model;

import com.tortafen.account.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNaviRegisterInfoResult extends WebResultAbstract {

	String mSN;
	String mActiveCode;
	String mSoftVer;
	String mLimitDate;

	public CarNaviRegisterInfoResult(String json) {
		super(json);
	}

	public CarNaviRegisterInfoResult(JSONObject json) {
		super(json);
	}

	@Override
	public void parsingData(JSONArray jsonArray) {

		try {

			JSONObject jsonObj = jsonArray.getJSONObject(0);
			mSN = jsonObj.getString("SN");
			// The activation code comes from the key Active. A missing key throws, leaving that
			// field and every later one unset.
			mActiveCode = jsonObj.getString("Active");
			mSoftVer = jsonObj.getString("SoftVer");
			mLimitDate = jsonObj.getString("LimitDate");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getSN() {
		return UtilityApi.adjustNull(mSN);
	}

	public String getActiveCode() {
		return UtilityApi.adjustNull(mActiveCode);
	}

	public String getLimitDate() {
		return UtilityApi.adjustNull(mLimitDate);
	}
}
