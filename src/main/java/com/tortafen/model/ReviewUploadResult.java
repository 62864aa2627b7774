/*
 * Reads the server's "msg" text from the first object of a review-upload reply into mMessage.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewUploadResult extends WebResultAbstract{
	String mMessage;
	
	public ReviewUploadResult(String jsonData) {
		super (jsonData);
	}
	
	public ReviewUploadResult(JSONObject jsonData) {
		super (jsonData);
	}

	/**
	 * On an empty array or a missing "msg" key, the JSONException is printed and mMessage stays
	 * null.
	 */
	@Override
	public void parsingData(JSONArray _jsonResult) {
		try{
			JSONObject jsonReview = _jsonResult.getJSONObject ( 0 );
			mMessage = jsonReview.getString ( "msg" );
		}catch (JSONException e) {
			e.printStackTrace ();
		}
	}

}
