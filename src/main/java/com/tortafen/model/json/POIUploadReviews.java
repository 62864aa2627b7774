/*
 * Builds a point-of-interest review upload from a uk code, four integer ranks and free text on top
 * of UKInfo. The inherited mPassCode and mUbcode fields are written as input_code and uk.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class POIUploadReviews extends UKInfo{
	String mRank1;
	String mRank2;
	String mRank3;
	String mRank4;
	String mContent;
	
	/**
	 * Stores each rank as its decimal string: a rank1 of 4 becomes "4", so the request carries
	 * "rank1":"4" as a JSON string rather than a number. Negative values keep their sign, so -1
	 * becomes "-1".
	 */
	public POIUploadReviews(String ukCode, int rank1, int rank2, int rank3, int rank4, String content) {
		super ( "", ukCode );

		try {
			mRank1 = String.valueOf ( rank1 );
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			mRank2 = String.valueOf ( rank2 );
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			mRank3 = String.valueOf ( rank3 );
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			mRank4 = String.valueOf ( rank4 );
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Keeps the content as given, and a null content becomes a JSON null in the request.
		mContent = content;
	}

	/**
	 * Sends uk, the four ranks and the content in one object under input_datas; returns null if
	 * building fails.
	 */
	@Override
	public String getJSONResult() {
		String result = null;
		
		try{
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
				jsonText.key ( "input_code" );
				jsonText.value ( mPassCode );
				
				jsonText.key ( "input_datas" );
				jsonText.array ();
					jsonText.object ();
					jsonText.key ( "uk" );
					jsonText.value ( mUbcode );
					jsonText.key ( "rank1" );
					jsonText.value ( mRank1 );
					jsonText.key ( "rank2" );
					jsonText.value ( mRank2 );
					jsonText.key ( "rank3" );
					jsonText.value ( mRank3 );
					jsonText.key ( "rank4" );
					jsonText.value ( mRank4 );
					jsonText.key ( "content" );
					jsonText.value ( mContent );
					jsonText.endObject ();
            jsonText.endArray ();
			jsonText.endObject ();
			result = jsonText.toString ();
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
}
