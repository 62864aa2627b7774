package com.tortafen.api.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message as it arrives in the GCM extras: the alert shown to the user ("alert": title and
 * body) and the push server's own data ("lk": push id and push type), each a JSON string.
 */
public class PushData {

	public static class AlertData {
		public String title;
		public String body;
	}

	public static class LKPushData {
		public String pushid;
		public int pushtype;
	}

	AlertData mAlertData;
	LKPushData mLKPushData;

	/**
	 * A part that is missing or not valid JSON is left null.
	 */
	public static PushData parsingData(Bundle extras) {
		PushData pushData = new PushData();
		try {
			String alert = extras.getString("alert");
			if (alert != null) {
				JSONObject json = new JSONObject(alert);
				pushData.mAlertData = new AlertData();
				pushData.mAlertData.title = json.optString("title");
				pushData.mAlertData.body = json.optString("body");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String lk = extras.getString("lk");
			if (lk != null) {
				JSONObject json = new JSONObject(lk);
				pushData.mLKPushData = new LKPushData();
				pushData.mLKPushData.pushid = json.optString("pushid");
				pushData.mLKPushData.pushtype = json.optInt("pushtype");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushData;
	}

	public AlertData getAlertData() {
		return mAlertData;
	}

	public LKPushData getLKPushData() {
		return mLKPushData;
	}
}
