package com.tortafen.lib.telematics.model;

import com.tortafen.model.WebResultAbstract;

import org.json.JSONObject;

/**
 * Base of the telematics results: the app's {output_code, output_msg, output_data} result.
 */
public abstract class BaseWebResponseData extends WebResultAbstract {

	public BaseWebResponseData(String jsonData) {
		super(jsonData);
	}

	public BaseWebResponseData(JSONObject jsonData) {
		super(jsonData);
	}
}
