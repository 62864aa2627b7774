/*
 * Builds the intro request {"input_code":…,"input_datas":[{"int_Ver":version,"OS_Type":osType}]},
 * with the version sent as a string. The getters return the constructor's values unchanged.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class IntroInfo extends WebPostImpl {
	String mVer = null;
	String mOSType = null;
	
	public IntroInfo(String passCode, String version, String osType) {
		mPassCode = passCode;
		mVer = version;
		mOSType = osType;
	}

	@Override
	public String getJSONResult() {
		// Stays null when JSONStringer throws, and the exception is printed.
		String result = null;
		
		try{
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
			
			jsonText.key ( "input_code" );
			jsonText.value ( mPassCode );
			
			jsonText.key ( "input_datas" );
			jsonText.array ();
			jsonText.object ();
			jsonText.key ( "int_Ver" );
			jsonText.value ( mVer );
			jsonText.key ( "OS_Type" );
			jsonText.value ( mOSType );
			jsonText.endObject ();
      jsonText.endArray ();
      jsonText.endObject ();

			result = jsonText.toString();
		
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
	
	public String getVer() {
		return mVer;
	}
	
	public String getOSType() {
		return mOSType;
	}
}
