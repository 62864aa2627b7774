/*
 * Builds {"input_code":mPassCode,"input_datas":[{"str_SN":auth number,"did":hardware id}]}. The
 * pass code is the field inherited from WebPostImpl, and this constructor does not set it.
 */
package com.tortafen.model.json;

import org.json.JSONStringer;

public class CheckDeviceStatusN5 extends WebPostImpl {
	String mAuthNumber;
	String mHardwareID;
	
	public CheckDeviceStatusN5 (String authNumber, String hardwareId) {
		mAuthNumber = authNumber;
		mHardwareID = hardwareId;
	}
	
	@Override
	public String getJSONResult() {
		// If any step throws, the method returns an empty string rather than null.
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer ( );
			jsonText.object ( );
			jsonText.key ( "input_code" ).value ( mPassCode );
			jsonText.key ( "input_datas" );
			jsonText.array ( );
			
			jsonText.object ( );
			jsonText.key ( "str_SN" ).value ( mAuthNumber );
			jsonText.key ( "did" ).value ( mHardwareID );
			jsonText.endObject ( );
			
			jsonText.endArray ( );
			jsonText.endObject ( );

			requestJSONData = jsonText.toString( );
		}catch ( Exception e ) {
			e.printStackTrace ( );
		}
		
		return requestJSONData;
	}
}
