/*
 * Collects every car in the reply array into a list of UserOwnCarsInfo. The array overload resets
 * the list and passes each element to the object overload. The object overload reads one record
 * into the shared private fields and appends a new UserOwnCarsInfo built from them. After a parse
 * those fields therefore hold the last element read, and mJsonResultStr keeps the raw array text.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.api.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserOwnCarsParse extends WebResultAbstract{
	
	public static final String JSON_KEY_USER_ID = "UserId";
	public static final String JSON_KEY_HARDWAREKEY = "HardwareKey";
	public static final String JSON_KEY_BRAND = "Brand";
	public static final String JSON_KEY_MODEL = "Model";
	public static final String JSON_KEY_MANUFACTURE_YEAR = "ManufactureYear";
	public static final String JSON_KEY_VEHICLE_LICENSE = "VehicleLicense";
	public static final String JSON_KEY_CREATED_TIME = "CreatedTime";
	public static final String JSON_KEY_UPDATE_TIME = "UpdateTime";
	public static final String JSON_KEY_CREATE_EPOCH = "CreateEpoch";
	public static final String JSON_KEY_UPDATE_EPOCH = "UpdateEpoch";
	
	private int mUserId;
	private String mHardwareKey;
	private String mBrand;
	private String mModel;
	private String mManufactureYear;
	private String mVehicleLicense;
	private String mCreatedTime;
	private String mUpdateTime;
	private int mCreateEpoch;
	private int mUpdateEpoch;
	public String mJsonResultStr;
	
	ArrayList<UserOwnCarsInfo> mUserOwnCarsInfoList;
	
	public GetUserOwnCarsParse(String jsonData) {
		super(jsonData, true);
	}
	
	public GetUserOwnCarsParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {

		try {
			
			mJsonResultStr = jsonResult.toString();
			
			// A new list is made on each call, so a second parse replaces the earlier results
			// instead of extending them.
			mUserOwnCarsInfoList = new ArrayList<UserOwnCarsInfo>();
			
			for(int i = 0; i < jsonResult.length(); i++){
				// A JSONException from one element's reads is caught inside the object overload,
				// so the loop goes on. Only a non-object at index i ends the loop here and skips
				// the remaining elements.
				parsingData(jsonResult.getJSONObject(i));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void parsingData(JSONObject jsonResult) {
		
		// Precondition: mUserOwnCarsInfoList must already exist, which the array overload ensures.
		// If this overload is called on its own first, add throws NullPointerException, and this
		// catch does not handle it.
		try {
			
			mUserId = getJsonInt(jsonResult, JSON_KEY_USER_ID);
			mHardwareKey = getJsonString(jsonResult, JSON_KEY_HARDWAREKEY);
			mBrand = getJsonString(jsonResult, JSON_KEY_BRAND);
			mModel = getJsonString(jsonResult, JSON_KEY_MODEL);
			mManufactureYear = getJsonString(jsonResult, JSON_KEY_MANUFACTURE_YEAR);
			mVehicleLicense = getJsonString(jsonResult, JSON_KEY_VEHICLE_LICENSE);
			mCreatedTime = getJsonString(jsonResult, JSON_KEY_CREATED_TIME);
			mUpdateTime = getJsonString(jsonResult, JSON_KEY_UPDATE_TIME);
			mCreateEpoch = getJsonInt(jsonResult, JSON_KEY_CREATE_EPOCH);
			mUpdateEpoch = getJsonInt(jsonResult, JSON_KEY_UPDATE_EPOCH);
			
			UserOwnCarsInfo mUserOwnCarsInfo = 
					new UserOwnCarsInfo(mUserId, mHardwareKey, mBrand, mModel, mManufactureYear, mVehicleLicense, mCreatedTime, mUpdateTime, mCreateEpoch, mUpdateEpoch);
			
			mUserOwnCarsInfoList.add(mUserOwnCarsInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<UserOwnCarsInfo> getUserOwnCarsInfoList(){
		// Never returns null. Before any parse it returns a fresh empty list; after a parse it
		// returns the live list itself.
		return mUserOwnCarsInfoList == null ? new ArrayList<UserOwnCarsInfo>() : mUserOwnCarsInfoList;
	}
	
}
