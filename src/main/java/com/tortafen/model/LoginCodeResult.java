/*
 * Extracts one message string from the first object of a web result's data array; getResultMsg
 * returns it.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeResult extends WebResultAbstract {
	
	private final String TAG = "LoginCodeResult";
	
	public LoginCodeResult(String jsonString) {
		super(jsonString);
	}
	
	// Member Variable
	private String mCode;
	
	/**
	 * An empty array gives "finished" when the inherited error code is 1, and a fixed notice
	 * string otherwise. Otherwise msg wins over register. If neither key is present, code 1 gives
	 * the object's whole JSON text. A JSONException leaves the message unchanged, which is null at
	 * first.
	 */
	@Override
	public void parsingData(JSONArray jsonResult) {
		
		//No result
		if (jsonResult.length() == 0)
		{
			if (DebugHelper.checkOpen()) {
				Log.i(TAG, "_jsonResult == null");
			}
			
			if (mErrorCode == 1) {
				mCode = "finished";
			} else {
				mCode = "[伺服器無資料回傳，請檢查輸入及裝置系統時間設定，或稍候再試。]";
			}
 
			return;
		}
		
		//Get web msg
		try {		
			JSONObject obj = jsonResult.getJSONObject(0);
			
			if (!obj.isNull("msg")) {
				mCode = obj.getString("msg");
			} else if (!obj.isNull("register")) {
				mCode = obj.getString("register");
			} else {
				if (mErrorCode == 1) {
					mCode = obj.toString();
				} else {
					mCode = "[伺服器無資料回傳，請檢查輸入及裝置系統時間設定，或稍候再試。]";
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getResultMsg() {
		return mCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
