/*
 * Builds a UserInfo from the first reply element. It copies name, image, email, birthday, sex
 * (stored through setGender) and living place through the UserInfo setters.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLKUserDataParse extends WebResultAbstract{
	
	public static final String JSON_KEY_USER_NAME = "username";
	public static final String JSON_KEY_USER_IMAGE = "userimage";
	public static final String JSON_KEY_EMAIL = "email";
	public static final String JSON_KEY_BIRTHDAY = "birthday";
	public static final String JSON_KEY_SEX = "sex";
	public static final String JSON_KEY_LIVING = "living";
	public static final String JSON_KEY_SCORE = "score";
	
	UserInfo mUserInfo;

	public GetLKUserDataParse(String jsonData) {
		super(jsonData, true);
	}
	public GetLKUserDataParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {

		try {
			JSONObject result = jsonResult.getJSONObject(0);
			
			// The UserInfo is created only after element 0 is obtained. A missing element leaves
			// mUserInfo null, so getUserInfo returns null. An exception after this point leaves a
			// partly filled object.
			mUserInfo = new UserInfo();
			mUserInfo.setUserName(getJsonString(result, JSON_KEY_USER_NAME));
			mUserInfo.setUserImage(getJsonString(result, JSON_KEY_USER_IMAGE));
			mUserInfo.setEmail(getJsonString(result, JSON_KEY_EMAIL));
			mUserInfo.setBirthday(getJsonString(result, JSON_KEY_BIRTHDAY));
			mUserInfo.setGender(getJsonString(result, JSON_KEY_SEX));
			mUserInfo.setLiving(getJsonString(result, JSON_KEY_LIVING));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null before parsingData(JSONArray) has run.
	 */
	public UserInfo getUserInfo(){
		return mUserInfo;
	}

}
