/*
 * Builds the JSON body for account creation: input_code from the inherited mPassCode, then one
 * input_datas object combining the package name and hardware key passed to the constructor with
 * the profile fields read from the UserInfo.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CreateAccountPost extends WebPostImpl {

	Context mContext;
	String mAppPackageName, mHardwareKey;
	UserInfo mUserInfo;
	
	public CreateAccountPost(Context context, String appPackageName, String hardwayKey, UserInfo userInfo) {
		this.mContext = context;
		this.mAppPackageName = appPackageName;
		this.mHardwareKey = hardwayKey;
		this.mUserInfo = userInfo;
	}
	
	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("app_packagename").value(mAppPackageName);
			// mUserInfo must be non-null; a NullPointerException here is not a JSONException, so
			// the catch below does not handle it.
			jsonText.key("account").value(mUserInfo.getAccount());
			jsonText.key("password").value(mUserInfo.getPassword());
			jsonText.key("hardwarekey").value(mHardwareKey);
			jsonText.key("username").value(mUserInfo.getUserName());
			// Birthday and sex use the ForServer getters, so their formatting is decided in
			// UserInfo, not here.
			jsonText.key("birthday").value(mUserInfo.getBirthdayForServer());
			jsonText.key("sex").value(mUserInfo.getGenderForServer());
			jsonText.key("email").value(mUserInfo.getEmail());
			jsonText.key("living").value(mUserInfo.getLiving());
			jsonText.key("carbrands").value(mUserInfo.getCarBrands());
			jsonText.key("cartype").value(mUserInfo.getCarType());
			jsonText.key("caryear").value(mUserInfo.getCarYear());
			// The VehicleLicense key keeps its mixed case, unlike the other keys in this object.
			jsonText.key("VehicleLicense").value(mUserInfo.getVehicleLicense());

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			
			requestJSONData = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}

}
