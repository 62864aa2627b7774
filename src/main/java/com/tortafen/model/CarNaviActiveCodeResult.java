package com.tortafen.model;

import com.tortafen.account.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNaviActiveCodeResult extends WebResultAbstract {

	String mActiveCode;
	String mLimitDate;
	
	public CarNaviActiveCodeResult(String json) {
		super(json);
	}

	public CarNaviActiveCodeResult(JSONObject json) {
		super(json);
	}

	@Override
	public void parsingData(JSONArray jsonArray) {

		try {
			// Only the first element is read. A missing key leaves that field and the ones after
			// it unset. The getters pass the values through UtilityApi.adjustNull.
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			
			mActiveCode = jsonObj.getString("ActiveCode");
			mLimitDate = jsonObj.getString("LimitDate");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getActiveCode() {
		return UtilityApi.adjustNull(mActiveCode);
	}
	
	public String getLimitDate() {
		return UtilityApi.adjustNull(mLimitDate);
	}
	
}
