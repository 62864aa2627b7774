/*
 * Builds a tracking-log request that carries one object holding the op, arg and logtime strings
 * given to the constructor, plus the inherited pass code as input_code. It debug-logs the finished
 * JSON.
 */
package com.tortafen.model.json;

import com.tortafen.utility.DebugHelper;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetInsertNavikingTrackingInfo extends WebPostImpl {
	String mOption;
	String mArg;
	String mLogTime;

	public static final String TAG = "GetInsertNavikingTrackingInfo";

	
	public GetInsertNavikingTrackingInfo(String op, String arg, String logTime) {
		mOption = op;
		mArg=arg;
		mLogTime=logTime;
		
	}

	@Override
	public String getJSONResult() {
		String result = null;
		
		
		try{
		
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
				jsonText.key ( "input_code" );
				jsonText.value ( mPassCode );
				jsonText.key ( "input_datas" );
				jsonText.array ();
					addUploadData(jsonText);
                jsonText.endArray ();
			jsonText.endObject ();
			result = jsonText.toString ();
			DebugHelper.debugLog (TAG, result);
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
	
	/**
	 * Writes one object, so it must be called where jsonText accepts a value, such as inside the
	 * input_datas array. A misplaced call makes JSONStringer throw, and the exception is only
	 * printed.
	 */
	public void addUploadData(JSONStringer jsonText) {
		try {
				jsonText.object();
				jsonText.key ( "op" ).value (mOption);
				jsonText.key ( "arg" ).value (mArg);
				jsonText.key ( "logtime" ).value (mLogTime);
				jsonText.endObject();
			
		}catch (JSONException e){
			e.printStackTrace ();
		}
	}
}
