/*
 * Parses the server reply to a price pre-calculation into a message, a status code and a price.
 * parsingData receives the result array and reads these from it.
 */
package com.tortafen.lib.telematics.model.web.reponse.market;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreCalculatePriceResult extends BaseWebResponseData {
	
	private String mMessage;
	
	public static final int TYPE_NO_PURCHASE_REQUIRED = 0;
	public static final int TYPE_AVAILABLE = 1;
	public static final int TYPE_NOT_APPLICABLE_TO_SCHEME = -1;
	
	private int mStatus;
	private int mPrice;
	
	public PreCalculatePriceResult(String jsonData) {
		super(jsonData);
	}
	
	public PreCalculatePriceResult(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			this.mMessage = jsonResult.optString("message");
			this.mStatus = jsonResult.optInt("status");
			this.mPrice = jsonResult.optInt("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return mMessage;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	public int getStatus() {
		return this.mStatus;
	}

	public int getPrice() {
		return this.mPrice;
	}
}
