package com.tortafen.model;

import com.tortafen.utility.Cht4GPassAgent;

/**
 * The reply of the 4G pass authentication: the result code, the subscriber number and type, and
 * the SAC that Cht4GPassAgent.verifySac checks against them.
 */
public class Cht4gPassData {
	public String mAuthResult;
	public String mSubNo;
	public String mSubType;
	public String mSac;

	public static Cht4gPassData createByXmlResponse(String xmlResponse) {
		Cht4gPassData data = new Cht4gPassData();
		data.mAuthResult = Cht4GPassAgent.parseResult(xmlResponse);
		data.mSubNo = Cht4GPassAgent.MyXmlParser.findTag(xmlResponse, "SubNo");
		data.mSubType = Cht4GPassAgent.MyXmlParser.findTag(xmlResponse, "SubType");
		data.mSac = Cht4GPassAgent.MyXmlParser.findTag(xmlResponse, "SAC");
		return data;
	}

	/** The authentication passed when its result code is 0. */
	public boolean isSuccess() {
		return "0".equals(mAuthResult);
	}
}
