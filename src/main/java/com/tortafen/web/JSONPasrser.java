/*
 * Builds the JSON request bodies for the three login variants using org.json's JSONStringer. Each
 * method writes an object whose "input_code" is an empty string and whose "input_datas" array
 * holds exactly one object of credential fields. In that object, sourceid is always written as a
 * string, for example 2 becomes "2". If JSONStringer throws a JSONException, the stack trace is
 * printed and the method returns null instead of a string. The methods share no state.
 */
package com.tortafen.web;

import org.json.JSONException;
import org.json.JSONStringer;

public class JSONPasrser {

	/**
	 * Candidate values for the sourceID argument; they are sent as the "sourceid" text.
	 */
	public static final int SOURCE_ID_FACEBOOK = 1;
	public static final int SOURCE_ID_PHONE = 2;
	public static final int SOURCE_ID_DEMO = 3;

	/**
	 * Builds a device-based request: opid is included only when an open id is given, and did and
	 * sourceid are always written.
	 */
	public static String getPassRequest(String openIdStr, String deviceIdstr,
			int sourceID) {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value("");
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			// With a null open id the "opid" key is left out entirely rather than written as null.
			if (openIdStr != null) {
				jsonText.key("opid");
				jsonText.value(openIdStr);
			}

			jsonText.key("did");
			jsonText.value(deviceIdstr);

			jsonText.key("sourceid");
			jsonText.value(String.valueOf(sourceID));

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds an account and password request. Unlike the other two builders, this one makes the
	 * device id optional.
	 */
	public static String getPassRequestByPhone(String phoneStr,
			String passwordStr, String deviceIdstr, int sourceID) {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value("");
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			// The "did" key is written only for a non-null device id; account, password and
			// sourceid are always written.
			if (deviceIdstr != null) {
				jsonText.key("did");
				jsonText.value(deviceIdstr);
			}

			jsonText.key("account");
			jsonText.value(phoneStr);

			jsonText.key("password");
			jsonText.value(passwordStr);

			jsonText.key("sourceid");
			jsonText.value(String.valueOf(sourceID));

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the same fields as getPassRequest, with "appid" added after sourceid.
	 */
	public static String getPassRequestByFb(String openIdStr,
			String deviceIdstr, int sourceID, String appId) {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value("");
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			if (openIdStr != null) {
				jsonText.key("opid");
				jsonText.value(openIdStr);
			}

			jsonText.key("did");
			jsonText.value(deviceIdstr);

			jsonText.key("sourceid");
			jsonText.value(String.valueOf(sourceID));

			jsonText.key("appid");
			jsonText.value(appId);

			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
