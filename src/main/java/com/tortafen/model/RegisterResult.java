/*
 * Wraps the registration reply and gives its result text as a list of items. parsingData keeps the
 * "result" string of the first JSON object, and getResultMessageData splits that string on commas
 * and accepts only the expected number of parts. isResultCodeSuccess judges the call by the
 * inherited result code.
 */
package com.tortafen.model;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResult extends WebResultAbstract {

	private final String TAG = "LoginCodeResult";	

	public RegisterResult(String strResult) {
		super(strResult);		
	}

	/**
	 * Returns true only for a non-null result whose inherited result code is 1.
	 */
	public static boolean isResultCodeSuccess(RegisterResult r) {
		if (r == null)
			return false;

		if (r.getResultCode() == 1) {
			return true;
		} else {
			return false;
		}
	}	

	String mResultMessage;
	
	/**
	 * 此回傳值是註冊結果回傳的各個訊息，以","區隔
	 * 
	 * @return 以","分割後的訊息陣列
	 * @throws NullPointerException 訊息為空或數量不符時
	 */
	public String[] getResultMessageData() {
		// String.split drops trailing empty parts, so "a,b," gives two parts, not three, and is
		// rejected just like "a,b"; "a,b,c" gives three and is returned.
		String[] result = Objects.requireNonNull(getResultMsg()).split(",");
		if (result != null && result.length == getResultSize()) {
			return result;
		} else {
			throw new NullPointerException();
		}
	}
	
	public int RESULT_SIZE;

	public int getResultSize() {		
		// Returns 3 on every call, and stores it in RESULT_SIZE each time.
		RESULT_SIZE = 3;
		return RESULT_SIZE;
	}
	
	public String getResultMsg() {
		return mResultMessage;
	}
	
	@Override
	public void parsingData(JSONArray json) {
		if(json == null)
			return;
		if(json.length() == 0)
			return;
		try {
			JSONObject jResultStatus = json.getJSONObject(0);

			// A missing or null "result" leaves the message as it was, null for a new object.
			if(!jResultStatus.isNull("result")){
				mResultMessage = jResultStatus.getString("result");
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
	}
}
