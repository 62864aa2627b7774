/*
 * Builds a purchase request
 * {"input_code":mPassCode,"input_datas":[{"NavikingSN":…,"VoiceSN":…,"HardwareID":…}]}. The pass
 * code is inherited from WebPostImpl and is not set by the constructor.
 */
package com.tortafen.model.json;

import org.json.JSONStringer;

public class VRPurchasedInfo extends WebPostImpl {
	String mNavikingSN;
    String mVoiceSN;
    String mHardwareID;
	
	public VRPurchasedInfo ( String navikingsn, String voicesn, String hardwareid ) {
        mNavikingSN = navikingsn;
        mVoiceSN = voicesn;
        mHardwareID = hardwareid;
	}
	
	@Override
	public String getJSONResult() {
		// Any exception during building is printed and the empty string is returned, so an empty
		// result rather than null signals the failure.
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			
			jsonText.object();
			jsonText.key("NavikingSN").value(mNavikingSN);
			jsonText.key("VoiceSN").value(mVoiceSN);
            jsonText.key("HardwareID").value(mHardwareID);
			jsonText.endObject();
			
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString( );
		}catch ( Exception e ) {
			e.printStackTrace ( );
		}
		
		return requestJSONData;
	}
}
