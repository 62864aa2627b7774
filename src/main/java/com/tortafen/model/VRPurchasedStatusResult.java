/*
 * Wraps a purchase-status reply through WebResultAbstract_N5 with the same true flag as the other
 * N5 result, but reads no fields of its own because both parsing overrides are empty.
 */
package com.tortafen.model;

import com.tortafen.n5.WebResultAbstract_N5;

import org.json.JSONArray;
import org.json.JSONObject;

public class VRPurchasedStatusResult extends WebResultAbstract_N5 {
	
	public VRPurchasedStatusResult (String jsonData) {
		super ( jsonData, true );
	}

    public VRPurchasedStatusResult (JSONObject jsonData) {
        super (jsonData, true);
    }

	@Override
	public void parsingData(JSONArray _jsonResult) {}

	@Override
	public void parsingData(JSONObject jsonResult) {}
}
