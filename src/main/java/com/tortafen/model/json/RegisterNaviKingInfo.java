/*
 * Builds the JSON request body for a group of account and settings services, chosen by a service
 * code. Every body is an object with "input_code" set to the pass code and an "input_datas" array,
 * and the service code picks which private helper writes the single object inside that array. The
 * String[] constructor feeds the account helpers by position. The HomeOrOffice[] constructor feeds
 * the home and office upload, which hands each entry to SyncHomeAndOffice.putDestinationValuse. A
 * JSONException that reaches getJSONResult is printed and leaves the result null.
 */
package com.tortafen.model.json;

import com.tortafen.ui.settings.HomeOrOffice;

import com.tortafen.utility.DebugHelper;

import org.json.JSONException;
import org.json.JSONStringer;

public class RegisterNaviKingInfo extends WebPostImpl {

	public static final String TAG = "RegisterNaviKingInfo";

	/**
	 * Positional values read at fixed indexes by each helper. The array must be at least as long
	 * as the highest index read, for example eight entries for CREATE_PHONE_ACCOUNT. A shorter
	 * array throws ArrayIndexOutOfBoundsException, which only-JSONException catch blocks do not
	 * stop.
	 */
	private String[] mParameter;
	/**
	 * Two entries are expected: index 0 is sent as "Home" and index 1 as "Company".
	 */
	private HomeOrOffice[] mDestinationArray;
	
	/**
	 * Service codes passed as the service argument. Each code selects one branch in getJSONResult.
	 */
	public static final int CREATE_PHONE_ACCOUNT = 0;
	public static final int REGISTER_PHONE_NUMBER = 1;
	public static final int SEND_REGISTER_CPTCHA = 2;
	public static final int CHECK_REGISTER_CAPTCHA = 3;
	public static final int CHECK_ALL_REGISTER_STATUS = 4;
	public static final int REGISTER_FB_ACCOUNT = 5;
	public static final int FORGET_PASSWORD = 6;
	public static final int COMFIRM_FORGET_PASSWORD = 7;
	public static final int CHANGE_NEW_PW = 8;
	public static final int GET_LK_USER_DATA = 9;
	public static final int UPLOAD_SETTING_VALUES = 10;
	public static final int DOWNLOAD_SETTING_VALUES = 11;
	public static final int UPLOAD_HOME_AND_OFFICE = 12;    
	public static final int DOWNLOAD_HOME_AND_OFFICE = 13;
	public static final int GET_USER_OPTIONS = 14;
	
	/**
	 * Set once by a constructor and only compared in getJSONResult.
	 */
	private int mService;
	
	/**
	 * Leaves mDestinationArray null, so only services that read mParameter work with this
	 * constructor.
	 */
	public RegisterNaviKingInfo(String passCode, int service, String[] parameter) {
		mPassCode = passCode;
		mService = service;
		mParameter = parameter;
		mDestinationArray = null;
	}
	
	/**
	 * Leaves mParameter null, so this constructor suits UPLOAD_HOME_AND_OFFICE and the services
	 * that send no input data.
	 */
	public RegisterNaviKingInfo(String passCode, int service, HomeOrOffice[] destinationArray) {
		mPassCode = passCode;
		mService = service;
		mParameter = null;
		mDestinationArray = destinationArray;
	}
	
	@Override
	public String getJSONResult() {

		JSONStringer jSONStringer;
		String strResult = null;

		try {
			jSONStringer = new JSONStringer();
			
			jSONStringer.object();
			// The pass code is written before the service-specific data, so each body starts with
			// "input_code".
			jSONStringer.key("input_code").value(mPassCode);
			jSONStringer.key("input_datas").array();
			
			if (mService == CREATE_PHONE_ACCOUNT) {
				addInputDataForCreatePhoneAccount(jSONStringer);
			} else if (mService == CHECK_REGISTER_CAPTCHA) {
				addInputDataForCheckRegisterCaptcha(jSONStringer);
			} else if (mService == CHECK_ALL_REGISTER_STATUS || mService == REGISTER_PHONE_NUMBER || mService == SEND_REGISTER_CPTCHA || mService == FORGET_PASSWORD) {
				//The service has common data.
				addCommonInputData(jSONStringer);
			} else if (mService == REGISTER_FB_ACCOUNT) {
				// REGISTER_FB_ACCOUNT fills seven fields, from username through appid.
				addInputDataForCreateLocalPlayAccount(jSONStringer);
			} else if (mService == COMFIRM_FORGET_PASSWORD) {
				addInputDataForCheckForgetPasswordCaptcha(jSONStringer);
			} else if (mService == CHANGE_NEW_PW) {
				addInputDataForChangeNewPassword(jSONStringer);
			} else if (mService == GET_LK_USER_DATA || mService == DOWNLOAD_SETTING_VALUES || mService == DOWNLOAD_HOME_AND_OFFICE || mService == GET_USER_OPTIONS) {
				// These services send no input data.
			} else if (mService == UPLOAD_HOME_AND_OFFICE) {
				addInputDataForUploadHomeAndOffice(jSONStringer);
			} else if (mService == UPLOAD_SETTING_VALUES) {
				// The prepared settings string is sent as is.
				if (mParameter != null) {
					// Returns mParameter[0] unchanged and skips closing the stringer and the debug
					// log. When mParameter is null, this branch falls through and the body gets an
					// empty "input_datas" array.
					return mParameter[0];
				}
			} 
			
			// Service codes with no matching branch also get here, so they send an empty array.
			jSONStringer.endArray();
			jSONStringer.endObject();
			
			strResult = jSONStringer.toString();
			// The two services whose body holds a "password" field are kept out of the debug log.
			if (mService != CREATE_PHONE_ACCOUNT && mService != CHANGE_NEW_PW) {
				DebugHelper.debugLog(TAG, strResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strResult;
	}

	/**
	 * Writes a single "account" field from mParameter[0]. Four services share it.
	 */
	private void addCommonInputData(JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("account").value(mParameter[0]);	
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs mParameter[0] as the account and mParameter[1] as the captcha.
	 */
	private void addInputDataForCheckForgetPasswordCaptcha(
			JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("account").value(mParameter[0]);	
			jSONStringer.key("captcha").value(mParameter[1]);	
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs three entries: account, captcha and the new password, in that order.
	 */
	private void addInputDataForChangeNewPassword(
			JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("account").value(mParameter[0]);	
			jSONStringer.key("captcha").value(mParameter[1]);	
			jSONStringer.key("password").value(mParameter[2]);	
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces {"Address":{"Home":{...},"Company":{...}}}, the same shape that
	 * SyncHomeAndOffice.getCurrentUploadString builds.
	 */
	private void addInputDataForUploadHomeAndOffice(
			JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("Address").object();
		
			jSONStringer.key("Home");
			// May overwrite the region of the HomeOrOffice passed in (see putDestinationValuse).
			SyncHomeAndOffice.putDestinationValuse(jSONStringer, mDestinationArray[0], SyncHomeAndOffice.DESTINATION_HOME);
	
			jSONStringer.key("Company");
			SyncHomeAndOffice.putDestinationValuse(jSONStringer, mDestinationArray[1], SyncHomeAndOffice.DESTINATION_OFFICE);
		
			jSONStringer.endObject();
			jSONStringer.endObject();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same two fields as the forget-password captcha check, account then captcha.
	 */
	private void addInputDataForCheckRegisterCaptcha(
			JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("account").value(mParameter[0]);	
			jSONStringer.key("captcha").value(mParameter[1]);	
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads mParameter[0] through mParameter[7] in this fixed order: sourceid, username, phonenum,
	 * password, birthday, sex, email, did.
	 */
	private void addInputDataForCreatePhoneAccount(
			JSONStringer jSONStringer) {
		try {
			int index = 0;
			jSONStringer.object();
			jSONStringer.key("sourceid").value(mParameter[index++]);	
			jSONStringer.key("username").value(mParameter[index++]);	
			jSONStringer.key("phonenum").value(mParameter[index++]);	
			jSONStringer.key("password").value(mParameter[index++]);
			jSONStringer.key("birthday").value(mParameter[index++]);
			jSONStringer.key("sex").value(mParameter[index++]);	
			jSONStringer.key("email").value(mParameter[index++]);
			jSONStringer.key("did").value(mParameter[index++]);
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads mParameter[0] through mParameter[6]: username, fb_name, birthday, sex, email, openid,
	 * appid.
	 */
	private void addInputDataForCreateLocalPlayAccount(
			JSONStringer jSONStringer) {
		try {
			int index = 0;
			jSONStringer.object();
			jSONStringer.key("username").value(mParameter[index++]);	
			jSONStringer.key("fb_name").value(mParameter[index++]);	
			jSONStringer.key("birthday").value(mParameter[index++]);	
			jSONStringer.key("sex").value(mParameter[index++]);
			jSONStringer.key("email").value(mParameter[index++]);
			jSONStringer.key("openid").value(mParameter[index++]);	
			jSONStringer.key("appid").value(mParameter[index++]);
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
