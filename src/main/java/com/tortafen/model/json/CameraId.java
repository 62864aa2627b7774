/*
 * Holds one camera ID and serializes it, with the inherited pass code, as
 * {"input_code":…,"input_datas":[{"Camera_ID":…}]}. getJSONResult returns null if the JSON writer
 * reports an error.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class CameraId extends WebPostImpl {
	String mCameraId = "";

	public CameraId(String cameraId) {
		mCameraId = cameraId;
	}

	public String getId() {
		return mCameraId;
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer writer = new JSONStringer();
			writer.object();
			writer.key("input_code");
			writer.value(mPassCode);
			writer.key("input_datas");
			writer.array();
			writer.object();
			writer.key("Camera_ID");
			writer.value(mCameraId);
			writer.endObject();
			writer.endArray();
			writer.endObject();
			jsonResult = writer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
}
