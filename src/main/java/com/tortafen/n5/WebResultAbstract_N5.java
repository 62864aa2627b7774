package com.tortafen.n5;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONObject;

/**
 * Base of the N5 results that parse output_data both as an array and as an object; the same base
 * as api.model.WebResultAbstract.
 */
public abstract class WebResultAbstract_N5 extends WebResultAbstract {

	public WebResultAbstract_N5(String jsonData, boolean bArrayData) {
		super(jsonData, bArrayData);
	}

	public WebResultAbstract_N5(JSONObject jsonData, boolean bArrayData) {
		super(jsonData, bArrayData);
	}
}
