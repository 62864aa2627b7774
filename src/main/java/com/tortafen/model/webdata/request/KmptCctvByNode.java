/*
 * Builds the JSON body of a request keyed by a node id. input_code carries the inherited
 * mPassCode, and input_datas holds one object with NodeID. If building fails, the method returns
 * null.
 */
package com.tortafen.model.webdata.request;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 取得沿線監視器資料請求
 */
public class KmptCctvByNode extends WebPostImpl {

	String mNodeId;

	/**
	 * The id is stored as text, so it is sent as a JSON string: 42 becomes "42", not 42.
	 */
	public KmptCctvByNode(int nodeId) {
		mNodeId = String.valueOf(nodeId);
	}

	@Override
	public String getJSONResult() {
		String jsonResult = null;
		try {
			JSONStringer jBuilder = new JSONStringer();
			jBuilder.object();
			jBuilder.key("input_code").value(mPassCode);
			jBuilder.key("input_datas");
			jBuilder.array();
			jBuilder.object();
			jBuilder.key("NodeID").value(mNodeId);
			jBuilder.endObject();
			jBuilder.endArray();
			jBuilder.endObject();
			jsonResult = jBuilder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResult;
	}
}
