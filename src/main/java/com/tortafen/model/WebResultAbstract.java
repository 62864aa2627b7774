package com.tortafen.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for web results shaped as {output_code, output_msg, output_data}. Subclasses read
 * output_data in parsingData.
 */
public abstract class WebResultAbstract {
	public static final String JSON_KEY_OUTPUT_CODE = "output_code";
	public static final String JSON_KEY_OUTPUT_MSG = "output_msg";
	public static final String JSON_KEY_OUTPUT_DATA = "output_data";

	/**
	 * -2 means no response was parsed, and isConnectFail checks for it. A parsed response without
	 * output_code gets 0 from optInt.
	 */
	protected int mErrorCode = -2;
	String mResultMessage = "";
	String mRawData;

	// ===============
	protected void init() {
	}

	/**
	 * parsingData runs here, before subclass field initializers. A null or unparsable rawData is
	 * caught, so mErrorCode stays -2. This path sets mResultMessage when output_msg is present.
	 */
	public WebResultAbstract(String rawData) {
		this.mRawData = rawData;
		init();
		try {
			JSONArray jArray = getJSONOutputObject(rawData);
			parsingData(jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from parsingData are not caught here. A null object passes a null array to
	 * parsingData.
	 */
	public WebResultAbstract(JSONObject objJSON) {
		init();
		JSONArray jArray = getJSONOutputObject(objJSON);
		parsingData(jArray);
	}

	public WebResultAbstract(Parcel in) {
	}

	public WebResultAbstract(int outputCode, ArrayList<ReviewInfoResult.ReviewsDatas> myReviews) {

	}

	/**
	 * Overwrite this method to parsing data
	 */
	public abstract void parsingData(JSONArray jsObjs);

	/**
	 * Override this method if the special case has some difference.
	 */
	JSONArray createJsonArrayIfSpecailCase(JSONObject jObj) {
		// Wraps a single output_data object as a one-element array. The element is null when
		// output_data is absent or not an object.
		JSONArray array = new JSONArray();
		array.put(jObj.optJSONObject("output_data"));
		return array;
	}

	/**
	 * Get the JSONArray Object parsed from rawData.
	 * 
	 * @param rawData
	 * @return JSONArray
	 * @throws JSONException
	 */
	public JSONArray getJSONOutputObject(String rawData) throws JSONException {
		// Throws NullPointerException, which the String constructor catches.
		Objects.requireNonNull(rawData, "JSON data cant not be null");
		JSONObject json = new JSONObject(rawData);
		mErrorCode = json.optInt(JSON_KEY_OUTPUT_CODE);
		if (checkObjNotEmpty(json, JSON_KEY_OUTPUT_MSG))
			mResultMessage = json.optString(JSON_KEY_OUTPUT_MSG);
		JSONArray ary = json.optJSONArray(JSON_KEY_OUTPUT_DATA);
		if (ary == null) {
			return createJsonArrayIfSpecailCase(json);
		}
		return ary;
	}

	// ================
	public JSONArray getJSONOutputObject(JSONObject obj) {
		JSONArray ary = null;
		if (obj != null) {
			mErrorCode = obj.optInt(JSON_KEY_OUTPUT_CODE);
			if (checkObjNotEmpty(obj, JSON_KEY_OUTPUT_MSG))
				mResultMessage = obj.optString(JSON_KEY_OUTPUT_MSG);

			ary = obj.optJSONArray(JSON_KEY_OUTPUT_DATA);
			if (ary == null) {
				ary = createJsonArrayIfSpecailCase(obj);
			}
		}
		return ary;
	}

	public static boolean checkObjNotEmpty(JSONObject obj, String key) {
		return obj.has(key) && !obj.isNull(key);
	}

	// ==============================
	/**
	 * @return Is result code be success
	 */
	public boolean isSuccess() {
		// Only code 1 counts as success.
		return mErrorCode == 1;
	}

	/**
	 * Whether the web request failed to connect.
	 * 
	 * @return boolean
	 */
	public boolean isConnectFail() {
		// True only for -2 with null or empty raw data. Unparsable non-empty data is not reported
		// as a connection failure.
		if (-2 == WebResultAbstract.this.mErrorCode) {
			if (mRawData == null || mRawData.length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the original raw data from web, typical it is a JSON Object String.
	 * 
	 * @return String
	 */
	public String getRawData() {
		return mRawData;
	}

	public int getResultCode() {
		return mErrorCode;
	}

	public String getMessage() {
		return mResultMessage;
	}
}
