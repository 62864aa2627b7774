/*
 * Packages one tracking record, made of an op string, an argument and a timestamp, as
 * {"input_code": code, "input_datas": [{"op", "arg", "logtime"}]}. getJSONResult opens the array,
 * and addUploadData writes the single record into it.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class InsertNavikingTrackingInfo extends WebPostImpl {
	
	public static final String TAG = "InsertNavikingTrackingInfo";
	String mOption;
	String mArg;
	long mUtcTime;
	String mLogTime;
	
	public InsertNavikingTrackingInfo(String op, String arg){
		this.mOption = op;
		this.mArg = arg;
		// The time is taken at construction in whole seconds, so logtime records when the object
		// was made, not when it is serialized.
		this.mUtcTime = System.currentTimeMillis()/1000;
	}
	
    /**
     * Writes a complete object, so it must be called while an array or a value position is open in
     * the stringer.
     */
    public void addUploadData(JSONStringer jsonStringer){
    	try {
			jsonStringer.object();
			jsonStringer.key("op").value(this.mOption);   /*op*/
			jsonStringer.key("arg").value(this.mArg); /* arg */
			jsonStringer.key("logtime").value(this.mUtcTime); /* seconds since epoch */
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public String getJSONResult() {

		JSONStringer jsonStringer;
		String jsonString = null;

		try {
			jsonStringer = new JSONStringer();

			jsonStringer.object();

			jsonStringer.key("input_code");
			jsonStringer.value(mPassCode);
		
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
				this.addUploadData(jsonStringer);

			// End Array
			jsonStringer.endArray();

			jsonStringer.endObject();

			jsonString = jsonStringer.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}
}
