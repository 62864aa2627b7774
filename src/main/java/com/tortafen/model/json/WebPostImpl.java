package com.tortafen.model.json;

/**
 * Base of the request bodies posted by web.WebAgent: each subclass writes its own JSON, carrying
 * the pass code as "input_code".
 */
public abstract class WebPostImpl {

	protected String mPassCode;

	public abstract String getJSONResult();

	public boolean hasPassCode() {
		return mPassCode != null && mPassCode.length() > 0;
	}

	public void setPassCode(String passCode) {
		mPassCode = passCode;
	}
}
