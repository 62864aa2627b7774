package com.tortafen.lib.telematics.model;

import com.tortafen.model.json.WebPostImpl;

/**
 * Base of the telematics request bodies: the same request base as the app's (pass code as
 * "input_code"), with the body written by getJsonResult.
 */
public abstract class BaseWebPostData extends WebPostImpl {

	public abstract String getJsonResult();

	@Override
	public String getJSONResult() {
		return getJsonResult();
	}
}
