/*
 * Builds the JSON body for an activation request: the pass code plus one object holding the
 * hardware ID and serial number, and the software version and options when they apply.
 */
package com.tortafen.model.json;

import org.json.JSONStringer;

public class CarNaviActiveCode extends WebPostImpl {
	public static final String LIMIT_DATE_RENEW = "-1";
	String mHardwareId;
	String mSerialNumber;
	String mOption;
	String mSoftVersion;

	public CarNaviActiveCode(String passCode, String deviceId,
			String serialNum, String softVersion, String option) {
		mPassCode = passCode;
		mHardwareId = deviceId;
		mSerialNumber = serialNum;
		mSoftVersion = softVersion;
		mOption = option;
	}

	@Override
	public String getJSONResult() {
		// Starts as "" rather than null, so any failure below returns an empty string.
		String jsonResult = "";
		try {
			JSONStringer writer = new JSONStringer();
			writer.object();
			writer.key("input_code").value(mPassCode);
			writer.key("input_datas");
			writer.array();

			writer.object();
			writer.key("HardwareID").value(mHardwareId);
			writer.key("SN").value(mSerialNumber);
			// mSoftVersion and mOption must not be null: length() or equals() would throw, and the
			// catch below would then return "". An empty version omits SoftVer.
			if (mSoftVersion.length() > 0)
				writer.key("SoftVer").value(mSoftVersion);
			// Only the sentinel "-1" omits the Options key; any other value, including "", is
			// sent.
			if (!mOption.equals(LIMIT_DATE_RENEW))
				writer.key("Options").value(mOption);
			writer.endObject();

			writer.endArray();
			writer.endObject();

			jsonResult = writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonResult;
	}
}
