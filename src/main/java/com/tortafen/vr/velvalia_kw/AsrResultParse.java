/*
 * Parses a cloud ASR response string as JSON into an AsrResult. A null or empty string, or a JSON
 * error, leaves the result null, which callers treat as a failed recognition.
 */
package com.tortafen.vr.velvalia_kw;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrResultParse {

	AsrResult mAsrResult;
	
	public AsrResultParse(String sResultData) {
		try {
			if (checkStringNotEmpty(sResultData)) {
				JSONObject jsonData = new JSONObject(sResultData);
				parsingData(jsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void parsingData(JSONObject jsonObj) {
		// The code defaults to -1 when absent, so a response without it counts as an error
		// wherever 0 means success.
		int nResCode = jsonObj.optInt("rescode", -1);

		String sResMessage = jsonObj.optString("resmessage");

		String sResponseInfo = jsonObj.optString("responseinfo");
		
		// Kept as raw text; KkboxDataAgent later reads it as a JSON array.
		String sKkboxInfo = jsonObj.optString("kkbox");

		mAsrResult = new AsrResult(nResCode, sResMessage, sResponseInfo);

		mAsrResult.setKkboxInfo(sKkboxInfo);
	}

	public static boolean checkStringNotEmpty(String keyString) {
		// Whitespace-only strings pass this check and go on to JSON parsing.
		if (keyString == null || keyString.length() <= 0 || keyString.equals(null)) {
			return false;
		} else {
			return true;
		}
	}

	public AsrResult getAsrResult() {
		return mAsrResult;
	}
}
