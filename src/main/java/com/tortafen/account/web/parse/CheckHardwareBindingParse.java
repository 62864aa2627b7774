/*
 * Reads a hardware-binding check reply. The array overload of parsingData takes the first element
 * and builds a DeviceInfo from the user id, the register and expiry times and the expired flag. It
 * keeps the owner, active and status values in their own fields for the getters. The JSONObject
 * overload is empty, so only the array form fills any state.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.DeviceInfo;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHardwareBindingParse extends WebResultAbstract{
	
	public static final String JSON_KEY_USER_ID = "UserId";
	public static final String JSON_KEY_REGISTER_TIME_MILLS = "registerTimeMillis";
	public static final String JSON_KEY_EXPIRY_TIME_MILLS = "expiryTimeMillis";
	public static final String JSON_KEY_IS_EXPIRED = "isExpired";
	public static final String JSON_KEY_IS_OWNER = "isOwner";
	public static final String JSON_KEY_IS_ACTIVE = "isActive";
	public static final String JSON_KEY_STATUS = "status";
	
	/**
	 * Compare getStatus against this value. A reply without a status key reads as 0 through
	 * optInt, which matches this value.
	 */
	public static int STATUS_UNREGISTERED = 0;
	public static int STATUS_REGISTERED = 1;
	public static int STATUS_UNREGISTERED_FROM_SERVER = 2;
	
	DeviceInfo mDeviceInfo;
	boolean mIsOwner;
	boolean mIsActive;
	int mStatus;
	
	public CheckHardwareBindingParse(String jsonData) {
		super(jsonData, true);
	}
	public CheckHardwareBindingParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		try {
			
			// getJSONObject throws JSONException when the array is empty or element 0 is not an
			// object. The catch then leaves every field at its previous value, which is false, 0
			// or null on a fresh instance.
			JSONObject result = jsonResult.getJSONObject(0);
			
			int UserId = getJsonInt(result, JSON_KEY_USER_ID);
			long registerTimeMillis = getJsonLong(result, JSON_KEY_REGISTER_TIME_MILLS);
			long expiryTimeMillis = getJsonLong(result, JSON_KEY_EXPIRY_TIME_MILLS);
			boolean isExpired = getJsonBoolean(result, JSON_KEY_IS_EXPIRED);
			mIsOwner = getJsonBoolean(result, JSON_KEY_IS_OWNER);
			mIsActive = getJsonBoolean(result, JSON_KEY_IS_ACTIVE);
			mStatus = result.optInt(JSON_KEY_STATUS);
			
			// DeviceInfo is built last. If an exception is raised by an earlier step, mDeviceInfo
			// stays unset while the flags assigned before it keep their new values.
			mDeviceInfo = new DeviceInfo(UserId, registerTimeMillis, expiryTimeMillis, isExpired);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public DeviceInfo getDeviceInfo(){
		return mDeviceInfo;
	}

	public boolean isOwner() {
		return mIsOwner;
	}

	public boolean isActive() {
		return mIsActive;
	}
	
	public int getStatus(){
		return mStatus;
	}

}
