/*
 * Serializes the hardware id, serial number and software version into a request of the form
 * {"input_datas":[{"HardwareID":…,"SN":…,"SoftVer":…}]}, with no input_code key.
 */
package com.tortafen.model.json;

import org.json.JSONStringer;

public class CheckCarNaviActiveCode extends WebPostImpl {
	String mHardwareId;
    String mSerialNumber;
    String mSoftVersion;

	public CheckCarNaviActiveCode(String hardwareId, String serialNumber, String softVersion) {
		mHardwareId = hardwareId;
        mSerialNumber = serialNumber;
        mSoftVersion = softVersion;
	}

	@Override
	public String getJSONResult() {
		// Starts as the empty string, so a building failure returns "" rather than null.
		// JSONStringer writes a null field as JSON null.
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
			jsonText.key ( "input_datas" );
			jsonText.array ();
			
			jsonText.object ();
			jsonText.key ( "HardwareID" ).value(mHardwareId);
            jsonText.key ( "SN" ).value(mSerialNumber);
            jsonText.key ( "SoftVer" ).value(mSoftVersion);
			jsonText.endObject ();
			
			jsonText.endArray ();
			jsonText.endObject ();

			requestJSONData = jsonText.toString();
		}catch ( Exception e ) {
			e.printStackTrace ();
		}
		
		return requestJSONData;
	}
}
