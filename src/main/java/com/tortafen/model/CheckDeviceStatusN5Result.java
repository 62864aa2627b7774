/*
 * Parses a device-status reply by reading the "result" string from the first element of the
 * response array and returning it through getVerifyNumber.
 */
package com.tortafen.model;

import com.tortafen.n5.WebResultAbstract_N5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceStatusN5Result extends WebResultAbstract_N5 {
    String mResult;

    public CheckDeviceStatusN5Result (String jsonData) {
        super ( jsonData, true );
    }

    public CheckDeviceStatusN5Result (JSONObject jsonData) {
        super (jsonData, true);
    }

    /**
     * A missing first element or a missing "result" key throws JSONException, which is printed and
     * leaves mResult null.
     */
    @Override
    public void parsingData(JSONArray _jsonResult) {
        try {
            JSONObject jsonCheckStatus = _jsonResult.getJSONObject ( 0 );
            mResult = jsonCheckStatus.getString ( "result" );
        }catch ( JSONException e ) {
            e.printStackTrace ();
        }
    }

	@Override
	public void parsingData(JSONObject jsonResult) {}

    public String getVerifyNumber () {
        return mResult;
    }
}
