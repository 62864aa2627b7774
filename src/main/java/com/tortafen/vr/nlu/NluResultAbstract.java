/*
 * Base for NLU results: the constructor parses the JSON string, stores its top-level result text
 * in mResult and hands the answer's intention object to the subclass's parsingData, or null when
 * there is no answer. On a JSON error it prints the error and skips parsingData.
 */
package com.tortafen.vr.nlu;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NluResultAbstract {

	// for json key
	public static final String JSON_KEY_ANSWER = "answer";
	public static final String JSON_KEY_INTENTION = "intention";
	public static final String JSON_KEY_RESULT = "result";

	// json field
	public String mResult;
	public String mContent;

	public abstract void parsingData(JSONObject json);

	public NluResultAbstract(String string) {
		try {
			JSONObject output = getJSONOutputObject(string);
			parsingData(output);
		} catch (JSONException e1) {

			e1.printStackTrace();
			// mResult is still null only when the outer JSON text failed to parse, since optString
			// has set it otherwise.
			if (mResult == null) {
				mResult = "";
			}
		}
	}

	public JSONObject getJSONOutputObject(String josnString)
			throws JSONException {
		JSONObject retVal = null;
		JSONObject jObj = new JSONObject(josnString);
		mResult = jObj.optString(JSON_KEY_RESULT);
		JSONObject jAnswer = jObj.optJSONObject(JSON_KEY_ANSWER);
		retVal = getAnswerData(jAnswer);
		return retVal;
	}

	public JSONObject getAnswerData(JSONObject jAnswer) throws JSONException {
		JSONObject retVal = null;

		if (jAnswer != null) {
			// getJSONObject throws when intention is absent or not an object, so the constructor's
			// catch skips parsingData.
			retVal = jAnswer.getJSONObject(JSON_KEY_INTENTION);
		} else {
			retVal = null;
		}
		return retVal;
	}
}
