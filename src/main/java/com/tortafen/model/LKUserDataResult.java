/*
 * Parses a user-profile web response into fields read by getters. It also keeps the first object's
 * JSON text and exposes the inherited error code.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LKUserDataResult extends WebResultAbstract {
	private final String TAG = LKUserDataResult.class.getSimpleName();
	
	String mBirthday;
	String mUserName;
	String mUserimage;
	String mEmail;
	String mSex;
	/**
	 * Stays 0 when "score" is absent or null.
	 */
	int mScore;
	
	String mOutputData;
	
	public int getErrorCode() {
		return mErrorCode;
	}

	public LKUserDataResult(String jsonStr) {
		super(jsonStr);
	}

	/**
	 *  Reads username, userimage, birthday, sex, email and score from the first object
	 */
	@Override
	public void parsingData(JSONArray jsonArray) {
		
		// 如果結果為空
		if (jsonArray.length() == 0 && DebugHelper.checkOpen()) {
			// An empty array is only logged, and only when debug is on. getJSONObject(0) then
			// throws, the catch prints it, and every field stays unset.
			Log.i(TAG, "_jsonResult == null");
		}
		
		try {
			
			JSONObject jsObj = jsonArray.getJSONObject(0);

			// Captured before any field is read, so getResultString has the text even if a later
			// read throws.
			mOutputData = jsObj.toString();
			// isNull is true for a missing key as well as for JSON null, so either case leaves the
			// field null.
			if (!jsObj.isNull("username"))
				mUserName = jsObj.getString("username");
			
			if (!jsObj.isNull("userimage"))
				mUserimage = jsObj.getString("userimage");
			
			if (!jsObj.isNull("birthday"))
				mBirthday = jsObj.getString("birthday");
			
			if (!jsObj.isNull("sex"))
				mSex = jsObj.getString("sex");
			
			if (!jsObj.isNull("email"))
				mEmail = jsObj.getString("email");
			
			// getInt also accepts numeric strings. A non-numeric value throws after the earlier
			// fields are already set.
			if (!jsObj.isNull("score"))
				mScore = jsObj.getInt("score");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getResultString() {
		return mOutputData;
	}
	
	public String getUserName() {
		return mUserName;
	}
	public String getUserimage() {
		return mUserimage;
	}
	public String getBirthday() {
		return mBirthday;
	}
	public String getSex() {
		return mSex;
	}
	public String getEmail() {
		return mEmail;
	}
	public int getScore() {
		return mScore;
	}
}
