/*
 * Builds an NFC registration request from a pass code, a tag id, a checksum and a hardware key, as
 * {"input_code": code, "input_datas": [{"NFC_ID", "Checksum", "HardwareKey"}]}. Every value comes
 * from the constructor and is written unchanged; on a JSONException null is returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class RegisterNFCInfo extends WebPostImpl {
	String mNfcTagId = "";
	String mChecksum = null;
	String mHardwareKey = null;
	
	public RegisterNFCInfo(String passCode, String nfcTagId, String checkSum, String hwKey){
		mPassCode = passCode;
		mNfcTagId = nfcTagId;
		mChecksum = checkSum;
		mHardwareKey = hwKey;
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
			
				// Start Object   
				jsonStringer.object();
					// All three values share one object, so the array has exactly one element.
					jsonStringer.key("NFC_ID");			
					jsonStringer.value(mNfcTagId);
					
					jsonStringer.key("Checksum");			
					jsonStringer.value(mChecksum);
					
					jsonStringer.key("HardwareKey");			
					jsonStringer.value(mHardwareKey);	
				
				jsonStringer.endObject();
				// End Object
					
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
