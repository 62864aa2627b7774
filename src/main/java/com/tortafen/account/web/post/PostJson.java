package com.tortafen.account.web.post;

import org.json.JSONException;
import org.json.JSONStringer;

/** The body every account request posts: the pass code and one object of key/value pairs. */
class PostJson {

	static String build(String passCode, String... keyValues) {
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(passCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				jsonText.key(keyValues[i]).value(keyValues[i + 1]);
			}
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			requestJSONData = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}
