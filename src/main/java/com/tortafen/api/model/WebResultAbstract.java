/*
 * The reply envelope is parsed once, in the constructor. output_code and output_msg go into
 * fields, and output_data goes to one of the two abstract parsingData overloads. parsingData
 * therefore runs during the superclass constructor, before the subclass's own field initializers,
 * and those initializers can overwrite what it set.
 */
package com.tortafen.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the account module's results shaped as {output_code, output_msg, output_data}. With
 * bArrayData the output_data goes to parsingData(JSONArray), otherwise to parsingData(JSONObject).
 */
public abstract class WebResultAbstract {
	public static final String JSON_KEY_OUTPUT_CODE = "output_code";
	public static final String JSON_KEY_OUTPUT_MSG = "output_msg";
	public static final String JSON_KEY_OUTPUT_DATA = "output_data";

	/**
	 * -2 is kept when the text is not JSON or is null. A parsed reply with no output_code gets
	 * optInt's 0 instead.
	 */
	protected int mResultCode = -2;
	protected String mErrorMsg = "";
	protected String mOriginJsonString;

	public WebResultAbstract(String jsonData, boolean bArrayData) {
		mOriginJsonString = jsonData;
		try {
			// A null jsonData makes the JSONObject constructor throw NullPointerException. Like a
			// JSONException, it is only logged, so the fields keep their defaults.
			parse(new JSONObject(jsonData), bArrayData);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public WebResultAbstract(JSONObject jsonData, boolean bArrayData) {
		// A null object leaves mOriginJsonString null and the result code at -2, and no
		// parsingData runs.
		if (jsonData != null) {
			mOriginJsonString = jsonData.toString();
			parse(jsonData, bArrayData);
		}
	}

	void parse(JSONObject json, boolean bArrayData) {
		mResultCode = json.optInt(JSON_KEY_OUTPUT_CODE);
		mErrorMsg = json.optString(JSON_KEY_OUTPUT_MSG);
		if (bArrayData) {
			JSONArray array = json.optJSONArray(JSON_KEY_OUTPUT_DATA);
			// In array mode a single object is wrapped, so {"output_data":{"a":1}} reaches
			// parsingData as [{"a":1}]. When output_data is missing or of another type, an empty
			// array is passed, never null.
			if (array == null) {
				array = new JSONArray();
				JSONObject obj = json.optJSONObject(JSON_KEY_OUTPUT_DATA);
				if (obj != null)
					array.put(obj);
			}
			parsingData(array);
		} else {
			// In object mode parsingData gets null when output_data is missing or is not an
			// object.
			parsingData(json.optJSONObject(JSON_KEY_OUTPUT_DATA));
		}
	}

	public abstract void parsingData(JSONArray jsonResult);

	public abstract void parsingData(JSONObject jsonResult);

	public int getResultCode() {
		return mResultCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public String getOriginJsonString() {
		return mOriginJsonString;
	}

	/** A missing key throws, so a parser can skip the entry it was reading. */
	protected String getJsonString(JSONObject obj, String key) throws JSONException {
		return obj.getString(key);
	}

	protected int getJsonInt(JSONObject obj, String key) throws JSONException {
		return obj.getInt(key);
	}

	protected long getJsonLong(JSONObject obj, String key) throws JSONException {
		return obj.getLong(key);
	}

	protected boolean getJsonBoolean(JSONObject obj, String key) throws JSONException {
		return obj.getBoolean(key);
	}
}
